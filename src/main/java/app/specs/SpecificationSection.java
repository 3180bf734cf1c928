/*
 * Wraps a list of specification models as a section rendered by one registered
 * SpecificationAdapter; the constructor sets the items before registering the adapter, and
 * setSpecifications replaces the list afterwards.
 */
package app.specs;

import com.pelrono.dratanix.network.model.JXSpecificationModel;

import app.callback.ItemViewCallback;

import db.BaseListAdapter;

import java.util.List;

public class SpecificationSection extends BaseListAdapter<List<JXSpecificationModel>> {

    public SpecificationAdapter adapter;
    public static String TAG = "a";

    public SpecificationSection(List<JXSpecificationModel> specs, ItemViewCallback listener) {
        setItems(specs);
        adapter = new SpecificationAdapter(listener);
        adapters.register(adapter);
    }

    public void setSpecifications(List<JXSpecificationModel> specs) {
        setItems(specs);
    }
}
