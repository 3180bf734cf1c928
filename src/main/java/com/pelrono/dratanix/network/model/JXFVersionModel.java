/*
 * Converts a parsed JSON map into a firmware release record. For several firmware prefixes it
 * holds a switch string, a version string, a download URL and a nested minimum-app-version model.
 * analysisInfo reads every key into locals first and hands each nested object to
 * JXVersionModel.analysisInfo. It then copies the values into a new instance, turning absent or
 * empty strings into "". An exception during the reads is caught, so the caller still receives an
 * instance, with its fields unset. toString renders the result as one line of text.
 */
package com.pelrono.dratanix.network.model;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;

public class JXFVersionModel {

    /**
     * Fields come in groups of four per prefix, and each field name is also the exact JSON key it
     * is read from. Renaming one side without the other leaves the value as "" after parsing.
     */
    public String firmware_s1_switch, firmware_s1_version, firmware_s1_url;
    /**
     * Holds whatever JXVersionModel.analysisInfo returned for the nested object. Unlike the string
     * fields it gets no "" default, so it can be null after parsing.
     */
    public JXVersionModel firmware_s1_minAppVersion;
    public String firmware_s3_at_switch, firmware_s3_at_version, firmware_s3_at_url;
    public JXVersionModel firmware_s3_at_minAppVersion;
    public String firmware_s3_st_switch, firmware_s3_st_version, firmware_s3_st_url;
    public JXVersionModel firmware_s3_st_minAppVersion;
    public String firmware_s3_208_switch, firmware_s3_208_version, firmware_s3_208_url;
    public JXVersionModel firmware_s3_208_minAppVersion;
    public String firmware_s3_207_switch, firmware_s3_207_version, firmware_s3_207_url;
    public JXVersionModel firmware_s3_207_minAppVersion;
    public String firmware_s7_210_switch, firmware_s7_210_version, firmware_s7_210_url;
    public JXVersionModel firmware_s7_210_minAppVersion;
    public String firmware_s7_214_switch, firmware_s7_214_version, firmware_s7_214_url;
    public JXVersionModel firmware_s7_214_minAppVersion;
    public String firmware_s8_212_switch, firmware_s8_212_version, firmware_s8_212_url;
    public JXVersionModel firmware_s8_212_minAppVersion;
    public String firmware_s9_213_switch, firmware_s9_213_version, firmware_s9_213_url;
    public JXVersionModel firmware_s9_213_minAppVersion;
    public String firmware_s2_211_switch, firmware_s2_211_version, firmware_s2_211_url;
    public JXVersionModel firmware_s2_211_minAppVersion;
    public String firmware_g1_211_switch, firmware_g1_211_version, firmware_g1_211_url;
    public JXVersionModel firmware_g1_211_minAppVersion;

    /**
     * Returns null only for a null map; otherwise it returns a new instance even when parsing
     * fails. Keys are looked up directly on the given map, not inside a "data" entry as
     * JXAVersionModel.analysisInfo does, so callers must pass the object that itself contains the
     * firmware_ keys.
     */
    public static JXFVersionModel analysisInfo(LinkedTreeMap<String, Object> map){
        if (map == null){
            return null;
        }
        // Created outside the try so that the catch can fall through to the return with this same
        // object.
        JXFVersionModel model = new JXFVersionModel();
        try{
            // Every value is read into a local before any field is set. Suppose
            // firmware_s1_version is sent as the JSON number 2, which Gson stores as a Double. The
            // String cast then throws ClassCastException, control jumps to the catch, and no field
            // at all is assigned.
            String firmware_s1_switch = (String) map.get("firmware_s1_switch");
            String firmware_s1_version = (String) map.get("firmware_s1_version");
            String firmware_s1_url = (String) map.get("firmware_s1_url");
            // A missing key gives null, and casting null succeeds. A present value must be a JSON
            // object, which Gson parses into a LinkedTreeMap. An array or a string here makes the
            // cast throw and aborts the whole parse.
            LinkedTreeMap firmware_s1_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s1_minAppVersion");
            // Whatever this returns, including for a null argument, is stored unchanged; no
            // default is substituted.
            JXVersionModel firmware_s1_minAppVersion = JXVersionModel.analysisInfo(firmware_s1_jsonMinAppVersion);

            // The switch value is read as a String, so a JSON boolean such as true arrives as a
            // Boolean and fails the cast. That voids every group, not only this one.
            String firmware_s3_at_switch = (String) map.get("firmware_s3_at_switch");
            String firmware_s3_at_version = (String) map.get("firmware_s3_at_version");
            String firmware_s3_at_url = (String) map.get("firmware_s3_at_url");
            LinkedTreeMap firmware_s3_at_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s3_at_minAppVersion");
            JXVersionModel firmware_s3_at_minAppVersion = JXVersionModel.analysisInfo(firmware_s3_at_jsonMinAppVersion);

            // On success the groups are independent: a prefix whose four keys are all missing ends
            // with three empty strings and whatever JXVersionModel.analysisInfo returns for null.
            String firmware_s3_st_switch = (String) map.get("firmware_s3_st_switch");
            String firmware_s3_st_version = (String) map.get("firmware_s3_st_version");
            String firmware_s3_st_url = (String) map.get("firmware_s3_st_url");
            LinkedTreeMap firmware_s3_st_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s3_st_minAppVersion");
            JXVersionModel firmware_s3_st_minAppVersion = JXVersionModel.analysisInfo(firmware_s3_st_jsonMinAppVersion);

            // The version string is kept exactly as sent, such as "1.2.3"; nothing here parses or
            // compares it.
            String firmware_s3_208_switch = (String) map.get("firmware_s3_208_switch");
            String firmware_s3_208_version = (String) map.get("firmware_s3_208_version");
            String firmware_s3_208_url = (String) map.get("firmware_s3_208_url");
            LinkedTreeMap firmware_s3_208_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s3_208_minAppVersion");
            JXVersionModel firmware_s3_208_minAppVersion = JXVersionModel.analysisInfo(firmware_s3_208_jsonMinAppVersion);

            // The URL is stored verbatim with no format check, so any string passes.
            String firmware_s3_207_switch = (String) map.get("firmware_s3_207_switch");
            String firmware_s3_207_version = (String) map.get("firmware_s3_207_version");
            String firmware_s3_207_url = (String) map.get("firmware_s3_207_url");
            LinkedTreeMap firmware_s3_207_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s3_207_minAppVersion");
            JXVersionModel firmware_s3_207_minAppVersion = JXVersionModel.analysisInfo(firmware_s3_207_jsonMinAppVersion);

            // Adding a prefix needs a field declaration, these four reads and the four matching
            // assignments below. A read without its assignment leaves the field null.
            String firmware_s7_210_switch = (String) map.get("firmware_s7_210_switch");
            String firmware_s7_210_version = (String) map.get("firmware_s7_210_version");
            String firmware_s7_210_url = (String) map.get("firmware_s7_210_url");
            LinkedTreeMap firmware_s7_210_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s7_210_minAppVersion");
            JXVersionModel firmware_s7_210_minAppVersion = JXVersionModel.analysisInfo(firmware_s7_210_jsonMinAppVersion);

            String firmware_s7_214_switch = (String) map.get("firmware_s7_214_switch");
            String firmware_s7_214_version = (String) map.get("firmware_s7_214_version");
            String firmware_s7_214_url = (String) map.get("firmware_s7_214_url");
            LinkedTreeMap firmware_s7_214_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s7_214_minAppVersion");
            JXVersionModel firmware_s7_214_minAppVersion = JXVersionModel.analysisInfo(firmware_s7_214_jsonMinAppVersion);

            String firmware_s8_212_switch = (String) map.get("firmware_s8_212_switch");
            String firmware_s8_212_version = (String) map.get("firmware_s8_212_version");
            String firmware_s8_212_url = (String) map.get("firmware_s8_212_url");
            LinkedTreeMap firmware_s8_212_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s8_212_minAppVersion");
            JXVersionModel firmware_s8_212_minAppVersion = JXVersionModel.analysisInfo(firmware_s8_212_jsonMinAppVersion);

            String firmware_s9_213_switch = (String) map.get("firmware_s9_213_switch");
            String firmware_s9_213_version = (String) map.get("firmware_s9_213_version");
            String firmware_s9_213_url = (String) map.get("firmware_s9_213_url");
            LinkedTreeMap firmware_s9_213_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s9_213_minAppVersion");
            JXVersionModel firmware_s9_213_minAppVersion = JXVersionModel.analysisInfo(firmware_s9_213_jsonMinAppVersion);

            String firmware_s2_211_switch = (String) map.get("firmware_s2_211_switch");
            String firmware_s2_211_version = (String) map.get("firmware_s2_211_version");
            String firmware_s2_211_url = (String) map.get("firmware_s2_211_url");
            LinkedTreeMap firmware_s2_211_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_s2_211_minAppVersion");
            JXVersionModel firmware_s2_211_minAppVersion = JXVersionModel.analysisInfo(firmware_s2_211_jsonMinAppVersion);

            // The g1 and s2 groups share the 211 suffix but read distinct keys, so their values
            // never overwrite each other.
            String firmware_g1_211_switch = (String) map.get("firmware_g1_211_switch");
            String firmware_g1_211_version = (String) map.get("firmware_g1_211_version");
            String firmware_g1_211_url = (String) map.get("firmware_g1_211_url");
            LinkedTreeMap firmware_g1_211_jsonMinAppVersion = (LinkedTreeMap) map.get("firmware_g1_211_minAppVersion");
            JXVersionModel firmware_g1_211_minAppVersion = JXVersionModel.analysisInfo(firmware_g1_211_jsonMinAppVersion);

            // TextUtils.isEmpty is true for both null and "", so a missing key and an empty value
            // both end as "". After a successful parse no string field is null.
            model.firmware_s1_switch = TextUtils.isEmpty(firmware_s1_switch) ? "" : firmware_s1_switch;
            model.firmware_s1_version = TextUtils.isEmpty(firmware_s1_version) ? "" : firmware_s1_version;
            model.firmware_s1_url = TextUtils.isEmpty(firmware_s1_url) ? "" : firmware_s1_url;
            // Assigned without a default, so this is the one field per group that may still be
            // null after a successful parse, depending on what JXVersionModel.analysisInfo
            // returned.
            model.firmware_s1_minAppVersion = firmware_s1_minAppVersion;

            model.firmware_s3_at_switch = TextUtils.isEmpty(firmware_s3_at_switch) ? "" : firmware_s3_at_switch;
            model.firmware_s3_at_version = TextUtils.isEmpty(firmware_s3_at_version) ? "" : firmware_s3_at_version;
            model.firmware_s3_at_url = TextUtils.isEmpty(firmware_s3_at_url) ? "" : firmware_s3_at_url;
            model.firmware_s3_at_minAppVersion = firmware_s3_at_minAppVersion;

            model.firmware_s3_st_switch = TextUtils.isEmpty(firmware_s3_st_switch) ? "" : firmware_s3_st_switch;
            model.firmware_s3_st_version = TextUtils.isEmpty(firmware_s3_st_version) ? "" : firmware_s3_st_version;
            model.firmware_s3_st_url = TextUtils.isEmpty(firmware_s3_st_url) ? "" : firmware_s3_st_url;
            model.firmware_s3_st_minAppVersion = firmware_s3_st_minAppVersion;

            model.firmware_s3_208_switch = TextUtils.isEmpty(firmware_s3_208_switch) ? "" : firmware_s3_208_switch;
            model.firmware_s3_208_version = TextUtils.isEmpty(firmware_s3_208_version) ? "" : firmware_s3_208_version;
            model.firmware_s3_208_url = TextUtils.isEmpty(firmware_s3_208_url) ? "" : firmware_s3_208_url;
            model.firmware_s3_208_minAppVersion = firmware_s3_208_minAppVersion;

            model.firmware_s3_207_switch = TextUtils.isEmpty(firmware_s3_207_switch) ? "" : firmware_s3_207_switch;
            model.firmware_s3_207_version = TextUtils.isEmpty(firmware_s3_207_version) ? "" : firmware_s3_207_version;
            model.firmware_s3_207_url = TextUtils.isEmpty(firmware_s3_207_url) ? "" : firmware_s3_207_url;
            model.firmware_s3_207_minAppVersion = firmware_s3_207_minAppVersion;

            model.firmware_s7_210_switch = TextUtils.isEmpty(firmware_s7_210_switch) ? "" : firmware_s7_210_switch;
            model.firmware_s7_210_version = TextUtils.isEmpty(firmware_s7_210_version) ? "" : firmware_s7_210_version;
            model.firmware_s7_210_url = TextUtils.isEmpty(firmware_s7_210_url) ? "" : firmware_s7_210_url;
            model.firmware_s7_210_minAppVersion = firmware_s7_210_minAppVersion;

            model.firmware_s7_214_switch = TextUtils.isEmpty(firmware_s7_214_switch) ? "" : firmware_s7_214_switch;
            model.firmware_s7_214_version = TextUtils.isEmpty(firmware_s7_214_version) ? "" : firmware_s7_214_version;
            model.firmware_s7_214_url = TextUtils.isEmpty(firmware_s7_214_url) ? "" : firmware_s7_214_url;
            model.firmware_s7_214_minAppVersion = firmware_s7_214_minAppVersion;

            model.firmware_s8_212_switch = TextUtils.isEmpty(firmware_s8_212_switch) ? "" : firmware_s8_212_switch;
            model.firmware_s8_212_version = TextUtils.isEmpty(firmware_s8_212_version) ? "" : firmware_s8_212_version;
            model.firmware_s8_212_url = TextUtils.isEmpty(firmware_s8_212_url) ? "" : firmware_s8_212_url;
            model.firmware_s8_212_minAppVersion = firmware_s8_212_minAppVersion;

            model.firmware_s9_213_switch = TextUtils.isEmpty(firmware_s9_213_switch) ? "" : firmware_s9_213_switch;
            model.firmware_s9_213_version = TextUtils.isEmpty(firmware_s9_213_version) ? "" : firmware_s9_213_version;
            model.firmware_s9_213_url = TextUtils.isEmpty(firmware_s9_213_url) ? "" : firmware_s9_213_url;
            model.firmware_s9_213_minAppVersion = firmware_s9_213_minAppVersion;

            model.firmware_s2_211_switch = TextUtils.isEmpty(firmware_s2_211_switch) ? "" : firmware_s2_211_switch;
            model.firmware_s2_211_version = TextUtils.isEmpty(firmware_s2_211_version) ? "" : firmware_s2_211_version;
            model.firmware_s2_211_url = TextUtils.isEmpty(firmware_s2_211_url) ? "" : firmware_s2_211_url;
            model.firmware_s2_211_minAppVersion = firmware_s2_211_minAppVersion;

            // Nothing in this assignment block can throw once the reads have passed, so the order
            // of the assignments carries no meaning.
            model.firmware_g1_211_switch = TextUtils.isEmpty(firmware_g1_211_switch) ? "" : firmware_g1_211_switch;
            model.firmware_g1_211_version = TextUtils.isEmpty(firmware_g1_211_version) ? "" : firmware_g1_211_version;
            model.firmware_g1_211_url = TextUtils.isEmpty(firmware_g1_211_url) ? "" : firmware_g1_211_url;
            model.firmware_g1_211_minAppVersion = firmware_g1_211_minAppVersion;
        } catch (Exception e){
            // No assignment has run when control reaches here, so every string field stays null. A
            // caller can use this to tell a failed parse from a successful one, where the strings
            // are at least "".
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Builds one line of text from the listed groups. It quotes the switch, version and URL
     * strings and appends each listed nested model through String.valueOf. A string field prints
     * as null only when the model came from a failed parse or the field was never set.
     */
    @Override
    public String toString() {
        // A listed minAppVersion may be null; String.valueOf() prints it as "null".
        return "FVersionBean{" +
                "firmware_s1_switch='" + firmware_s1_switch + '\'' +
                ", firmware_s1_version='" + firmware_s1_version + '\'' +
                ", firmware_s1_url='" + firmware_s1_url + '\'' +
                ", firmware_s1_minAppVersion=" + String.valueOf(firmware_s1_minAppVersion) +

                ", firmware_s3_at_switch='" + firmware_s3_at_switch + '\'' +
                ", firmware_s3_at_version='" + firmware_s3_at_version + '\'' +
                ", firmware_s3_at_url='" + firmware_s3_at_url + '\'' +
                ", firmware_s3_at_minAppVersion=" + String.valueOf(firmware_s3_at_minAppVersion) +

                ", firmware_s3_st_switch='" + firmware_s3_st_switch + '\'' +
                ", firmware_s3_st_version='" + firmware_s3_st_version + '\'' +
                ", firmware_s3_st_url='" + firmware_s3_st_url + '\'' +
                ", firmware_s3_st_minAppVersion=" + String.valueOf(firmware_s3_st_minAppVersion) +

                ", firmware_s3_208_switch='" + firmware_s3_208_switch + '\'' +
                ", firmware_s3_208_version='" + firmware_s3_208_version + '\'' +
                ", firmware_s3_208_url='" + firmware_s3_208_url + '\'' +
                ", firmware_s3_208_minAppVersion=" + String.valueOf(firmware_s3_208_minAppVersion) +

                ", firmware_s3_207_switch='" + firmware_s3_207_switch + '\'' +
                ", firmware_s3_207_version='" + firmware_s3_207_version + '\'' +
                ", firmware_s3_207_url='" + firmware_s3_207_url + '\'' +
                ", firmware_s3_207_minAppVersion=" + String.valueOf(firmware_s3_207_minAppVersion) +

                ", firmware_s7_210_switch='" + firmware_s7_210_switch + '\'' +
                ", firmware_s7_210_version='" + firmware_s7_210_version + '\'' +
                ", firmware_s7_210_url='" + firmware_s7_210_url + '\'' +
                ", firmware_s7_210_minAppVersion=" + String.valueOf(firmware_s7_210_minAppVersion) +

                ", firmware_s9_213_switch='" + firmware_s9_213_switch + '\'' +
                ", firmware_s9_213_version='" + firmware_s9_213_version + '\'' +
                ", firmware_s9_213_url='" + firmware_s9_213_url + '\'' +
                ", firmware_s9_213_minAppVersion=" + String.valueOf(firmware_s9_213_minAppVersion) +

                ", firmware_s2_211_switch='" + firmware_s2_211_switch + '\'' +
                ", firmware_s2_211_version='" + firmware_s2_211_version + '\'' +
                ", firmware_s2_211_url='" + firmware_s2_211_url + '\'' +
                ", firmware_s2_211_minAppVersion=" + String.valueOf(firmware_s2_211_minAppVersion) +
                '}';
    }
}
