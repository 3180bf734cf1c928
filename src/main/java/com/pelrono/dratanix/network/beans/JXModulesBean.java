/*
 * Converts the inherited data payload into a JXVideoModulesModel, using a TypeToken-supplied Type
 * instead of a Class for the parse.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXVideoModulesModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.reflect.TypeToken;

public class JXModulesBean extends JXMessageBean{

    @Override
    public void setData(Object data) {
        this.data = (JXVideoModulesModel) data;
    }

    @Override
    public JXVideoModulesModel getData() {
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        Gson gsonHelper = builder.create();
        // The anonymous TypeToken subclass carries the target type; for this non-generic class the
        // result is the same as passing the class itself, and the explicit cast only fixes the
        // static type.
        JXVideoModulesModel JXModulesModel = (JXVideoModulesModel) gsonHelper.fromJson(gsonHelper.toJson((LinkedTreeMap) data), new TypeToken<JXVideoModulesModel>(){}.getType());
        return JXModulesModel;
    }

}
