/*
 * Stores any payload unchanged, and getData returns the String stored under the "data" key of that
 * payload map.
 */
package com.pelrono.dratanix.network.beans;

import com.google.gson.internal.LinkedTreeMap;

public class JXMsgBean extends JXMessageBean {

    @Override
    public Object getData() {
        LinkedTreeMap linkedTreeMap = (LinkedTreeMap) data;
        // Gson maps JSON numbers to Double, so a non-string "data" entry fails this cast, while a
        // missing key gives null.
        return (String) linkedTreeMap.get("data");
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }
}
