/*
 * Wraps a single LanguageItemAdapter delegate around a list of LanguageItem rows; the selected
 * item and click listener are fixed at construction, and updateItems replaces only the rows.
 */
package com.pelrono.dratanix.activitys.me.account.language;

import java.util.List;

import app.model.LanguageItem;

import adapter.DelegateHolder;

public class LanguageListAdapter extends DelegateHolder<List<LanguageItem>> {
    public LanguageListAdapter(List<LanguageItem> items, LanguageItem selectedItem, LanguageItemAdapter.ItemClickListener listener) {
        super();
        LanguageItemAdapter itemAdapter=new LanguageItemAdapter(selectedItem, listener);
        delegatesManager.addDelegate(itemAdapter);
        setItems(items);
    }
    public void updateItems(List<LanguageItem> items){
        setItems(items);
    }
}
