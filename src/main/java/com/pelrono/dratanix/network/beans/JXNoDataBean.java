/*
 * Keeps whatever data it is given but always reports null from getData.
 */
package com.pelrono.dratanix.network.beans;

public class JXNoDataBean extends JXMessageBean{

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public Object getData() {
        return null;
    }
}
