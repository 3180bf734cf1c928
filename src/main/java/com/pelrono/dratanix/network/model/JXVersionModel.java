/*
 * Turns a Gson-parsed map into an object holding iOS and Android version strings, with missing or
 * empty values stored as empty strings.
 */
package com.pelrono.dratanix.network.model;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;

public class JXVersionModel {
    public String ios;
    public String android;

    /**
     * Returns null only for a null map; otherwise it always returns an instance.
     */
    public static JXVersionModel analysisInfo(LinkedTreeMap<String, Object> map) {
        if (map == null) {
            return null;
        }

        JXVersionModel version = new JXVersionModel();
        try {
            String ios = (String) map.get("ios");
            String android = (String) map.get("android");
            version.ios = TextUtils.isEmpty(ios) ? "" : ios;
            version.android = TextUtils.isEmpty(android) ? "" : android;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    @Override
    public String toString() {
        return "VersionBean{" +
                "ios='" + ios + '\'' +
                ", android='" + android + '\'' +
                '}';
    }
}
