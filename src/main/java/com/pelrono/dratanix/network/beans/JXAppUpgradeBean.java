package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXAppUpgradesModel;
import com.pelrono.dratanix.network.model.JXLoginModel;

import n9.e_2;
import n9.f_2;

public class JXAppUpgradeBean extends JXMessageBean {

    /**
     * A non-null argument that is not of the cast type throws ClassCastException; null is stored
     * as is.
     */
    @Override
    public void setData(Object data) {
        this.data = (JXLoginModel) data;
    }

    /**
     * data must hold a LinkedTreeMap, and any other type throws ClassCastException. The model is
     * rebuilt on every call because nothing is cached.
     */
    @Override
    public JXAppUpgradesModel getData() {
        f_2 builder = new f_2();
        builder.k = true;
        e_2 gsonHelper = builder.d();
        JXAppUpgradesModel JXAppUpgradesModel = gsonHelper.k(gsonHelper.y((LinkedTreeMap) data), JXAppUpgradesModel.class);
        return JXAppUpgradesModel;
    }

}
