/*
 * Holds one upgrade entry per app store and builds them from an already parsed map.
 */
package com.pelrono.dratanix.network.model;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

public class JXAppUpgradesModel {
    public JXAppUpgradeModel GooglePlayer;
    public JXAppUpgradeModel App_Store;
    public JXAppUpgradeModel YYB;
    public JXAppUpgradeModel Huawei;
    public JXAppUpgradeModel Xiaomi;
    public JXAppUpgradeModel Samsung;
    public JXAppUpgradeModel vivo;
    public JXAppUpgradeModel Oppo;

    /**
     * Reads the store entries straight from the given map.
     */
    public static JXAppUpgradesModel analysisInfo(LinkedTreeMap<String, Object> map) {
        // The map is turned into JSON and read back, so Gson binds keys to fields by exact name,
        // such as "App_Store". Keys with no matching field are ignored, and absent keys leave
        // their fields null.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(map), JXAppUpgradesModel.class);
    }
}
