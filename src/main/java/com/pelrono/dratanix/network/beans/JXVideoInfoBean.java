package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXVideoInfoModel;

import n9.e_2;
import n9.f_2;

public class JXVideoInfoBean extends JXMessageBean {

    /**
     * A non-null argument that is not a JXVideoInfoModel throws ClassCastException; null is
     * stored.
     */
    @Override
    public void setData(Object data) {
        this.data = (JXVideoInfoModel) data;
    }

    /**
     * data must hold a LinkedTreeMap, and any other type throws ClassCastException. The model is
     * rebuilt on every call.
     */
    @Override
    public JXVideoInfoModel getData() {
        f_2 builder = new f_2();
        builder.k = true;
        e_2 gsonHelper = builder.d();
        JXVideoInfoModel JXVideoInfoModel = gsonHelper.k(gsonHelper.y((LinkedTreeMap) data), JXVideoInfoModel.class);
        return JXVideoInfoModel;
    }

}
