/*
 * Holds an ios string and an android string with plain accessors, and prints both in toString.
 */
package com.pelrono.dratanix.network.beans;

public class JXVersionBean {
    private String ios;
    private String android;

    public String getAndroid() {
        return android;
    }

    public String getIos() {
        return ios;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public void setIos(String ios) {
        this.ios = ios;
    }

    @Override
    public String toString() {
        // For ios "3" and android "4" this prints VersionBean{ios='3', android='4'}; an unset
        // field prints as 'null'.
        return "VersionBean{" +
                "ios='" + ios + '\'' +
                ", android='" + android + '\'' +
                '}';
    }
}
