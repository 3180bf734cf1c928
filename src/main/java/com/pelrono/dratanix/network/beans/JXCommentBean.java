/*
 * Exposes the inherited data payload as a JXCommentModel, rebuilt from that payload every time
 * getData is called.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXCommentModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JXCommentBean extends JXMessageBean {

    @Override
    public void setData(Object data) {
        this.data = (JXCommentModel) data;
    }

    @Override
    public JXCommentModel getData() {
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        Gson gsonHelper = builder.create();
        // A new Gson and a new model are made on each call, so editing the returned model never
        // changes data, and two calls return separate objects.
        JXCommentModel JXCommentModel = gsonHelper.fromJson(gsonHelper.toJson((LinkedTreeMap) data), JXCommentModel.class);
        return JXCommentModel;
    }

}
