/*
 * Rebuilds the inherited data payload as a JXVideoInfoModel each time getData is called, by
 * round-tripping the stored map through JSON.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXVideoInfoModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JXVideoInfoBean extends JXMessageBean {

    @Override
    public void setData(Object data) {
        this.data = (JXVideoInfoModel) data;
    }

    @Override
    public JXVideoInfoModel getData() {
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        Gson gsonHelper = builder.create();
        // Fields present in the map but absent from JXVideoInfoModel are skipped by Gson, and
        // model fields with no matching key keep their defaults.
        JXVideoInfoModel JXVideoInfoModel = gsonHelper.fromJson(gsonHelper.toJson((LinkedTreeMap) data), JXVideoInfoModel.class);
        return JXVideoInfoModel;
    }

}
