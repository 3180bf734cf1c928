/*
 * Holds an integer uid and a long exp value, with no logic.
 */
package com.pelrono.dratanix.network.model;

public class JXVerifyTokenModel {
    public int uid;
    public long exp;
}
