package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXSpecificationModel;
import com.pelrono.dratanix.network.model.JXSpecificationsModel;

import java.util.ArrayList;

import n9.e_2;
import n9.f_2;

import t9.a_2;

public class JXSpecificationsBean extends JXMessageBean {

    /**
     * A non-null argument that is not a JXSpecificationsModel throws ClassCastException; null is
     * stored.
     */
    @Override
    public void setData(Object data) {
        this.data = (JXSpecificationsModel) data;
    }

    /**
     * data must hold an ArrayList of LinkedTreeMap. Each element becomes one JXSpecificationModel,
     * in list order.
     */
    @Override
    public JXSpecificationsModel getData() {
        f_2 builder = new f_2();
        builder.k = true;
        e_2 gsonHelper = builder.d();

        // This unchecked cast checks only for ArrayList. A wrong element type fails inside the
        // loop below, and null data throws NullPointerException there.
        ArrayList<LinkedTreeMap> datalist = (ArrayList<LinkedTreeMap>) data;
        JXSpecificationsModel model = new JXSpecificationsModel();
        // The list starts empty, so an empty data list gives a model with no specifications rather
        // than null.
        model.specifications = new ArrayList<>();


        for (LinkedTreeMap linkedTreeMap : datalist) {

            JXSpecificationModel specificationModels = (JXSpecificationModel) gsonHelper.l(gsonHelper.y(linkedTreeMap), new a_2<JXSpecificationModel>() {
            }.getType());
            model.specifications.add(specificationModels);

        }
        return model;
    }

}
