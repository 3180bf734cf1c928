/*
 * Turns the generic parsed payload in the inherited data field into a typed JXAppUpgradesModel by
 * writing it back to JSON text and reading that text as the model class.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXAppUpgradesModel;
import com.pelrono.dratanix.network.model.JXLoginModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JXAppUpgradeBean extends JXMessageBean {

    @Override
    public void setData(Object data) {
        this.data = (JXLoginModel) data;
    }

    @Override
    public JXAppUpgradesModel getData() {
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        Gson gsonHelper = builder.create();
        // data must hold a LinkedTreeMap, the map Gson builds for a JSON object read without a
        // target type; the round trip matches its keys to the model's fields.
        JXAppUpgradesModel JXAppUpgradesModel = gsonHelper.fromJson(gsonHelper.toJson((LinkedTreeMap) data), JXAppUpgradesModel.class);
        return JXAppUpgradesModel;
    }

}
