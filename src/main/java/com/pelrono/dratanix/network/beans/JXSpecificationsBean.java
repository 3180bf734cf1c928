/*
 * Builds a JXSpecificationsModel from a payload that is a list of parsed JSON objects, converting
 * each object into a JXSpecificationModel through a JSON round trip and collecting the results in
 * list order.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXSpecificationModel;
import com.pelrono.dratanix.network.model.JXSpecificationsModel;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.reflect.TypeToken;

public class JXSpecificationsBean extends JXMessageBean {

    @Override
    public void setData(Object data) {
        this.data = (JXSpecificationsModel) data;
    }

    @Override
    public JXSpecificationsModel getData() {
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        Gson gsonHelper = builder.create();

        // An unchecked cast: element types are only checked inside the loop, where a
        // non-LinkedTreeMap element throws ClassCastException; a null data makes the loop throw
        // NullPointerException.
        ArrayList<LinkedTreeMap> datalist = (ArrayList<LinkedTreeMap>) data;
        JXSpecificationsModel model = new JXSpecificationsModel();
        // Set before the loop, so an empty payload yields a model whose list is empty rather than
        // null.
        model.specifications = new ArrayList<>();


        for (LinkedTreeMap linkedTreeMap : datalist) {

            // Each element becomes its own model and is added in order, so a two-map payload gives
            // specifications of size 2 in the same order.
            JXSpecificationModel specificationModels = (JXSpecificationModel) gsonHelper.fromJson(gsonHelper.toJson(linkedTreeMap), new TypeToken<JXSpecificationModel>() {
            }.getType());
            model.specifications.add(specificationModels);

        }
        return model;
    }

}
