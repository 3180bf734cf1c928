/*
 * Holds a specification list and registers one SpecificationAdapter delegate to render it,
 * forwarding clicks to the supplied listener. updateSpecifications replaces the list through
 * setItems.
 */
package spec;

import com.pelrono.dratanix.network.model.JXSpecificationModel;

import java.util.List;

import adapter.DelegateHolder;

public class SpecificationSection extends DelegateHolder<List<JXSpecificationModel>> {
    public SpecificationAdapter adapter;

    public static String tag = "a";

    public SpecificationSection(List<JXSpecificationModel> specifications, OnItemClickListener itemClickListener) {
        setItems(specifications);
        adapter = new SpecificationAdapter(itemClickListener);
        delegatesManager.addDelegate(adapter);
    }

    public void updateSpecifications(List<JXSpecificationModel> specifications) {
        setItems(specifications);
    }

}
