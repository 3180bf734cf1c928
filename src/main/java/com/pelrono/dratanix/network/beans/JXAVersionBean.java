/*
 * Plain holder for version data per platform: a version string and a URL string for each of
 * android and ios, plus an int force value, each read and written through its own getter and
 * setter without checks.
 */
package com.pelrono.dratanix.network.beans;

public class JXAVersionBean {
    private String android;
    private String androidUrl;
    /**
     * An int, so it reads 0 until setForce is called.
     */
    private int force;
    private String ios;
    private String iosUrl;

    public String getAndroid() {
        return android;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public int getForce() {
        return force;
    }

    public String getIos() {
        return ios;
    }

    public String getIosUrl() {
        return iosUrl;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setIos(String ios) {
        this.ios = ios;
    }

    public void setIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
    }
}
