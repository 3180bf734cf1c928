/*
 * Each subclass decides in getData and setData how the untyped data value becomes its own model.
 */
package com.pelrono.dratanix.network.beans;

/**
 * The server's response envelope {"code":int, "msg":String, "data":...}; code 0 means success.
 * Gson fills data with the raw JSON value (a LinkedTreeMap, a list or a string), and each bean
 * converts it in getData.
 */
public abstract class JXMessageBean {
    public int code;
    public String msg;
    /**
     * Typed as Object so one envelope class can carry any payload shape.
     */
    public Object data;

    public int getCode() {
        return code;
    }

    public abstract Object getData();

    public abstract void setData(Object data);
}
