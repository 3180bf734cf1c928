/*
 * Reads the inherited data payload back as a JXLoginModel by serialising the stored map to JSON
 * and parsing it into that class.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXLoginModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JXLoginBean extends JXMessageBean {

    @Override
    public void setData(Object data) {
        // The cast throws ClassCastException for any other non-null type; null is stored as null.
        this.data = (JXLoginModel) data;
    }

    @Override
    public JXLoginModel getData() {
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        Gson gsonHelper = builder.create();
        JXLoginModel JXLoginModel = gsonHelper.fromJson(gsonHelper.toJson((LinkedTreeMap) data), JXLoginModel.class);
        return JXLoginModel;
    }

}
