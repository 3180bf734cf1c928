/*
 * Wraps a single ChoiceButtonAdapter delegate around a list of menu label strings and passes each
 * row click to the given listener; updateItems replaces the labels.
 */
package com.pelrono.dratanix.activitys.me.account.setting;

import java.util.List;

import adapter.DelegateHolder;

public class AccountMenuAdapter extends DelegateHolder<List<String>> {
    public AccountMenuAdapter(List<String> items, ChoiceButtonAdapter.OnItemClickListener listener) {
        super();
        ChoiceButtonAdapter  choiceButtonAdapter=new ChoiceButtonAdapter( listener);
        delegatesManager.addDelegate(choiceButtonAdapter);
        setItems(items);
    }
    public void updateItems(List<String> items){
        setItems(items);
    }
}
