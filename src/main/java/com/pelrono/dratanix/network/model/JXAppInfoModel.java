/*
 * Turns a Gson map of an app info response into a model holding upgrade and company contact
 * details, read from the "app_version" and "contact_phone" maps under "data".
 */
package com.pelrono.dratanix.network.model;

import contact.ContactPhoneInfo;

import com.google.gson.internal.LinkedTreeMap;

/**
 * 应用信息数据模型类
 */
public class JXAppInfoModel {
    public JXAppUpgradesModel appUpgradesModel;

    public ContactPhoneInfo companyContactPhoneInfo;

    /**
     * Returns null only for null input; a missing "data" map gives an empty model, and any
     * exception, such as a ClassCastException when a value is not a map, is printed and the partly
     * filled model is returned.
     */
    public static JXAppInfoModel analysisInfo(LinkedTreeMap<String, Object> infoMap) {
        if (infoMap == null) {
            return null;
        }

        JXAppInfoModel model = new JXAppInfoModel();
        try {
            LinkedTreeMap<String, Object> dataMap = (LinkedTreeMap<String, Object>) infoMap.get("data");

            if (dataMap == null) {
                return model;
            }

            LinkedTreeMap<String, Object> appVersionMap = (LinkedTreeMap<String, Object>) dataMap.get("app_version");
            LinkedTreeMap<String, Object> contactPhoneMap = (LinkedTreeMap<String, Object>) dataMap.get("contact_phone");

            if (appVersionMap != null) {
                model.appUpgradesModel = JXAppUpgradesModel.analysisInfo(appVersionMap);
            }

            if (contactPhoneMap != null) {
                model.companyContactPhoneInfo = ContactPhoneInfo.analysisInfo(contactPhoneMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
