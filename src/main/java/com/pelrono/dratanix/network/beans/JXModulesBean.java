package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXVideoModulesModel;

import n9.e_2;
import n9.f_2;

import t9.a_2;

public class JXModulesBean extends JXMessageBean{

    /**
     * A non-null argument that is not a JXVideoModulesModel throws ClassCastException; null is
     * stored.
     */
    @Override
    public void setData(Object data) {
        this.data = (JXVideoModulesModel) data;
    }

    /**
     * data must hold a LinkedTreeMap, and any other type throws ClassCastException. The result is
     * cast to JXVideoModulesModel and rebuilt on every call.
     */
    @Override
    public JXVideoModulesModel getData() {
        f_2 builder = new f_2();
        builder.k = true;
        e_2 gsonHelper = builder.d();
        JXVideoModulesModel JXModulesModel = (JXVideoModulesModel) gsonHelper.l(gsonHelper.y((LinkedTreeMap) data), new a_2<JXVideoModulesModel>(){}.getType());
        return JXModulesModel;
    }

}
