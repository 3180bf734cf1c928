package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXCommentModel;

import n9.e_2;
import n9.f_2;

public class JXCommentBean extends JXMessageBean {

    /**
     * A non-null argument that is not a JXCommentModel throws ClassCastException; null is stored.
     */
    @Override
    public void setData(Object data) {
        this.data = (JXCommentModel) data;
    }

    /**
     * data must hold a LinkedTreeMap, and any other type throws ClassCastException. The conversion
     * runs again on each call.
     */
    @Override
    public JXCommentModel getData() {
        f_2 builder = new f_2();
        builder.k = true;
        e_2 gsonHelper = builder.d();
        JXCommentModel JXCommentModel = gsonHelper.k(gsonHelper.y((LinkedTreeMap) data), JXCommentModel.class);
        return JXCommentModel;
    }

}
