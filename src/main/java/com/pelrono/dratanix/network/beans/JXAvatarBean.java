/*
 * Converts the inherited data payload into a JXAvatarModel on each getData call, going through
 * JSON text rather than copying fields by hand.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXAvatarModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JXAvatarBean extends JXMessageBean {

    @Override
    public void setData(Object data) {
        this.data = (JXAvatarModel) data;
    }

    @Override
    public JXAvatarModel getData() {
        GsonBuilder builder = new GsonBuilder();
        // This only changes output for maps with non-primitive keys; a parsed JSON object has
        // String keys, so it is still written as a plain JSON object.
        builder.enableComplexMapKeySerialization();
        Gson gsonHelper = builder.create();
        JXAvatarModel JXAvatarModel = gsonHelper.fromJson(gsonHelper.toJson((LinkedTreeMap) data), JXAvatarModel.class);
        return JXAvatarModel;
    }

}
