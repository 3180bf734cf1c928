/*
 * Carries a device's MAC string and a set of firmware-type flags, with one getter and one setter
 * per field. It can be built empty, with every flag false, or filled from a parsed JSON object or
 * any map keyed by the field names. Nothing ties the flags together, so several of them, or none,
 * can be true at once.
 */
package com.pelrono.dratanix.model.upgrade;

import java.io.Serializable;
import java.util.Map;

import net.minidev.json.JSONObject;

/**
 * Every field is a boolean or a String, so default Java serialization covers the whole state
 * without custom hooks.
 */
public class DeviceTypeModel implements Serializable {

    /**
     * Each flag defaults to false, and the no-argument constructor leaves all of them that way.
     */
    private boolean firmwareType_s1 = false;
    private boolean firmwareType_s3_at = false;
    private boolean firmwareType_s3_st = false;
    private boolean firmwareType_s3_208 = false;
    private boolean firmwareType_s3_207 = false;
    private boolean firmwareType_s7_210 = false;
    private boolean firmwareType_s7_214 = false;
    private boolean firmwareType_s8 = false;
    private boolean firmwareType_s9 = false;

    private boolean firmwareType_s2 = false;
    /**
     * This starts non-null, but both map constructors set it to null when the device_mac key is
     * absent, because Map.get returns null for a missing key.
     */
    private String device_mac = "";

    public DeviceTypeModel() {
    }

    public String getDevice_mac() {
        return device_mac;
    }

    public boolean isFirmwareType_s1() {
        return firmwareType_s1;
    }

    public boolean isFirmwareType_s2() {
        return firmwareType_s2;
    }

    public boolean isFirmwareType_s3_207() {
        return firmwareType_s3_207;
    }

    public boolean isFirmwareType_s3_208() {
        return firmwareType_s3_208;
    }

    public boolean isFirmwareType_s3_at() {
        return firmwareType_s3_at;
    }

    public boolean isFirmwareType_s3_st() {
        return firmwareType_s3_st;
    }

    public boolean isFirmwareType_s7_210() {
        return firmwareType_s7_210;
    }

    public boolean isFirmwareType_s7_214() {
        return firmwareType_s7_214;
    }

    public boolean isFirmwareType_s8() {
        return firmwareType_s8;
    }

    public boolean isFirmwareType_s9() {
        return firmwareType_s9;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public void setFirmwareType_s1(boolean firmwareType_s1) {
        this.firmwareType_s1 = firmwareType_s1;
    }

    public void setFirmwareType_s2(boolean firmwareType_s2) {
        this.firmwareType_s2 = firmwareType_s2;
    }

    public void setFirmwareType_s3_207(boolean firmwareType_s3_207) {
        this.firmwareType_s3_207 = firmwareType_s3_207;
    }

    public void setFirmwareType_s3_208(boolean firmwareType_s3_208) {
        this.firmwareType_s3_208 = firmwareType_s3_208;
    }

    public void setFirmwareType_s3_at(boolean firmwareType_s3_at) {
        this.firmwareType_s3_at = firmwareType_s3_at;
    }

    public void setFirmwareType_s3_st(boolean firmwareType_s3_st) {
        this.firmwareType_s3_st = firmwareType_s3_st;
    }

    public void setFirmwareType_s7_210(boolean firmwareType_s7_210) {
        this.firmwareType_s7_210 = firmwareType_s7_210;
    }

    public void setFirmwareType_s7_214(boolean firmwareType_s7_214) {
        this.firmwareType_s7_214 = firmwareType_s7_214;
    }

    public void setFirmwareType_s8(boolean firmwareType_s8) {
        this.firmwareType_s8 = firmwareType_s8;
    }

    public void setFirmwareType_s9(boolean firmwareType_s9) {
        this.firmwareType_s9 = firmwareType_s9;
    }

    /**
     * The json-smart JSONObject is a HashMap of String to Object, so each get returns an Object,
     * and the boolean cast unboxes a Boolean. A missing flag key throws NullPointerException, and
     * a value of another type, such as the string "true", throws ClassCastException. When the
     * argument is a JSONObject, this overload is chosen over the Map one because it is more
     * specific.
     */
    public DeviceTypeModel(JSONObject jsonObject) {
        this.firmwareType_s1 = (boolean) jsonObject.get("firmwareType_s1");
        this.firmwareType_s3_at = (boolean) jsonObject.get("firmwareType_s3_at");
        this.firmwareType_s3_st = (boolean) jsonObject.get("firmwareType_s3_st");
        this.firmwareType_s3_208 = (boolean) jsonObject.get("firmwareType_s3_208");
        this.firmwareType_s3_207 = (boolean) jsonObject.get("firmwareType_s3_207");
        this.firmwareType_s7_210 = (boolean) jsonObject.get("firmwareType_s7_210");
        this.firmwareType_s7_214 = (boolean) jsonObject.get("firmwareType_s7_214");
        this.firmwareType_s8 = (boolean) jsonObject.get("firmwareType_s8");
        this.firmwareType_s9 = (boolean) jsonObject.get("firmwareType_s9");
        this.firmwareType_s2 = (boolean) jsonObject.get("firmwareType_s2");
        this.device_mac = (String) jsonObject.get("device_mac");
    }

    /**
     * Reads the same ten flag keys and device_mac with the same casts, so the same failures on
     * missing keys and wrong types apply. For example, a map holding only firmwareType_s8 = true
     * fails on the first lookup, firmwareType_s1, with a NullPointerException.
     */
    public DeviceTypeModel(Map<String, Object> jsonObject) {
        this.firmwareType_s1 = (boolean) jsonObject.get("firmwareType_s1");
        this.firmwareType_s3_at = (boolean) jsonObject.get("firmwareType_s3_at");
        this.firmwareType_s3_st = (boolean) jsonObject.get("firmwareType_s3_st");
        this.firmwareType_s3_208 = (boolean) jsonObject.get("firmwareType_s3_208");
        this.firmwareType_s3_207 = (boolean) jsonObject.get("firmwareType_s3_207");
        this.firmwareType_s7_210 = (boolean) jsonObject.get("firmwareType_s7_210");
        this.firmwareType_s7_214 = (boolean) jsonObject.get("firmwareType_s7_214");
        this.firmwareType_s8 = (boolean) jsonObject.get("firmwareType_s8");
        this.firmwareType_s9 = (boolean) jsonObject.get("firmwareType_s9");
        this.firmwareType_s2 = (boolean) jsonObject.get("firmwareType_s2");
        this.device_mac = (String) jsonObject.get("device_mac");
    }
}
