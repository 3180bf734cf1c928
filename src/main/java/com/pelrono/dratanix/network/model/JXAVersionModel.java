/*
 * Builds a version record from the nested "data" object of a parsed JSON map, using "" for absent
 * or empty strings and 0 for an absent force value.
 */
package com.pelrono.dratanix.network.model;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;

public class JXAVersionModel {

    public String ios,android;
    public String iosUrl,androidUrl;
    public int force;

    public static JXAVersionModel analysisInfo(LinkedTreeMap<String, Object> map){
        if (map == null){
            return null;
        }
        JXAVersionModel model = new JXAVersionModel();
        try{
            // Without a "data" object the strings stay null and force stays 0. Every cast runs
            // before any field is set, so a wrongly typed value also leaves every field unset, and
            // the model is still returned.
            LinkedTreeMap data = (LinkedTreeMap) map.get("data");
            if (data != null) {
                String ios = (String) data.get("ios");
                String android = (String) data.get("android");
                Number force = (Number) data.get("force");
                String iosUrl = (String) data.get("iosUrl");
                String androidUrl = (String) data.get("androidUrl");

                model.ios = TextUtils.isEmpty(ios) ? "":ios;
                model.android = TextUtils.isEmpty(android) ? "":android;
                // A JSON number can arrive as a Double. intValue() truncates it, so 1.0 and 1.9
                // both give 1.
                model.force = force == null ? 0 : force.intValue();
                model.iosUrl = TextUtils.isEmpty(iosUrl) ? "":iosUrl;
                model.androidUrl = TextUtils.isEmpty(androidUrl) ? "":androidUrl;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return model;
    }

}
