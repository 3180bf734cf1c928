/*
 * Converts the inherited data payload into a JXProfileModel by writing the stored map out as JSON
 * and reading it back as that class.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXProfileModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JXUpdateProfileBean extends JXMessageBean {

    @Override
    public void setData(Object data) {
        this.data = (JXProfileModel) data;
    }

    @Override
    public JXProfileModel getData() {
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        Gson gsonHelper = builder.create();
        // Gson's toJson on null yields "null", and reading that back gives a null model, so an
        // unset data returns null instead of throwing.
        JXProfileModel JXProfileModel = gsonHelper.fromJson(gsonHelper.toJson((LinkedTreeMap) data), JXProfileModel.class);
        return JXProfileModel;
    }

}
