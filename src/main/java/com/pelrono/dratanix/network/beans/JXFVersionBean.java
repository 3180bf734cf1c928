/*
 * Holds firmware data for ten entries, each named by a prefix such as s1, s3_at or s7_210 and each
 * made of the same four members: a switch string, a version string, a URL string and a
 * JXVersionBean with ios and android strings. The three strings per entry are private and reached
 * only through getters and setters, while each JXVersionBean member is public, so callers may use
 * it directly as well as through its accessors. No method validates or relates these values;
 * toString is the only method that combines them, nesting each JXVersionBean's own toString in its
 * output.
 */
package com.pelrono.dratanix.network.beans;

public class JXFVersionBean {

    /**
     * The s1 entry; getters, setters and toString all pair members by this prefix, so adding an
     * entry takes four fields, eight accessors and matching toString lines.
     */
    private String firmware_s1_switch;
    private String firmware_s1_version;
    private String firmware_s1_url;
    /**
     * Public, unlike the three strings above it, so direct assignment and
     * setFirmware_s1_minAppVersion write the same slot; it stays null until one of them runs.
     */
    public JXVersionBean firmware_s1_minAppVersion;
    /**
     * The s3_at entry, in the same four-member shape as s1; toString prints it right after the s1
     * values.
     */
    private String firmware_s3_at_switch;
    private String firmware_s3_at_version;
    private String firmware_s3_at_url;
    public JXVersionBean firmware_s3_at_minAppVersion;
    /**
     * The s3_st entry; like every String here, its switch, version and URL stay null until their
     * setters run.
     */
    private String firmware_s3_st_switch;
    private String firmware_s3_st_version;
    private String firmware_s3_st_url;
    public JXVersionBean firmware_s3_st_minAppVersion;
    /**
     * The s3_208 entry; the number is only part of the member names and is not stored as a value
     * anywhere in this class.
     */
    private String firmware_s3_208_switch;
    private String firmware_s3_208_version;
    private String firmware_s3_208_url;
    public JXVersionBean firmware_s3_208_minAppVersion;
    /**
     * The s3_207 entry, declared after s3_208; getters and setters list 207 first because they are
     * sorted by name.
     */
    private String firmware_s3_207_switch;
    private String firmware_s3_207_version;
    private String firmware_s3_207_url;
    public JXVersionBean firmware_s3_207_minAppVersion;
    /**
     * The s7_210 entry, with the same switch, version, URL and JXVersionBean layout as the groups
     * above.
     */
    private String firmware_s7_210_switch;
    private String firmware_s7_210_version;
    private String firmware_s7_210_url;
    public JXVersionBean firmware_s7_210_minAppVersion;
    /**
     * The s7_214 entry; its accessors sit between the s7_210 and s8_212 ones in the sorted getter
     * and setter blocks.
     */
    private String firmware_s7_214_switch;
    private String firmware_s7_214_version;
    private String firmware_s7_214_url;
    public JXVersionBean firmware_s7_214_minAppVersion;
    /**
     * The s8_212 entry, read and written only through its own accessors or, for the JXVersionBean
     * member, directly.
     */
    private String firmware_s8_212_switch;
    private String firmware_s8_212_version;
    private String firmware_s8_212_url;
    public JXVersionBean firmware_s8_212_minAppVersion;
    /**
     * The s9_213 entry; its getters close the getter block and its setters close the class's
     * setter block.
     */
    private String firmware_s9_213_switch;
    private String firmware_s9_213_version;
    private String firmware_s9_213_url;
    public JXVersionBean firmware_s9_213_minAppVersion;
    /**
     * The s2_211 entry, declared last but sorted right after s1 in the accessor blocks, since they
     * go by name.
     */
    private String firmware_s2_211_switch;
    private String firmware_s2_211_version;
    private String firmware_s2_211_url;
    public JXVersionBean firmware_s2_211_minAppVersion;

    /**
     * Getters run in name order (s1, s2_211, s3_207, s3_208, s3_at, ...) rather than field order.
     * This one returns the stored JXVersionBean itself, so setAndroid or setIos on the result
     * changes what this bean holds and later prints.
     */
    public JXVersionBean getFirmware_s1_minAppVersion() {
        return firmware_s1_minAppVersion;
    }

    /**
     * Returns the switch string exactly as stored, with no conversion to a boolean or number;
     * callers interpret it themselves.
     */
    public String getFirmware_s1_switch() {
        return firmware_s1_switch;
    }

    /**
     * The URL comes back as a plain String with no format check; null if never set.
     */
    public String getFirmware_s1_url() {
        return firmware_s1_url;
    }

    public String getFirmware_s1_version() {
        return firmware_s1_version;
    }

    public JXVersionBean getFirmware_s2_211_minAppVersion() {
        return firmware_s2_211_minAppVersion;
    }

    public String getFirmware_s2_211_switch() {
        return firmware_s2_211_switch;
    }

    public String getFirmware_s2_211_url() {
        return firmware_s2_211_url;
    }

    public String getFirmware_s2_211_version() {
        return firmware_s2_211_version;
    }

    public JXVersionBean getFirmware_s3_207_minAppVersion() {
        return firmware_s3_207_minAppVersion;
    }

    public String getFirmware_s3_207_switch() {
        return firmware_s3_207_switch;
    }

    public String getFirmware_s3_207_url() {
        return firmware_s3_207_url;
    }

    public String getFirmware_s3_207_version() {
        return firmware_s3_207_version;
    }

    public JXVersionBean getFirmware_s3_208_minAppVersion() {
        return firmware_s3_208_minAppVersion;
    }

    public String getFirmware_s3_208_switch() {
        return firmware_s3_208_switch;
    }

    public String getFirmware_s3_208_url() {
        return firmware_s3_208_url;
    }

    public String getFirmware_s3_208_version() {
        return firmware_s3_208_version;
    }

    public JXVersionBean getFirmware_s3_at_minAppVersion() {
        return firmware_s3_at_minAppVersion;
    }

    public String getFirmware_s3_at_switch() {
        return firmware_s3_at_switch;
    }

    public String getFirmware_s3_at_url() {
        return firmware_s3_at_url;
    }

    public String getFirmware_s3_at_version() {
        return firmware_s3_at_version;
    }

    public JXVersionBean getFirmware_s3_st_minAppVersion() {
        return firmware_s3_st_minAppVersion;
    }

    public String getFirmware_s3_st_switch() {
        return firmware_s3_st_switch;
    }

    public String getFirmware_s3_st_url() {
        return firmware_s3_st_url;
    }

    public String getFirmware_s3_st_version() {
        return firmware_s3_st_version;
    }

    public JXVersionBean getFirmware_s7_210_minAppVersion() {
        return firmware_s7_210_minAppVersion;
    }

    public String getFirmware_s7_210_switch() {
        return firmware_s7_210_switch;
    }

    public String getFirmware_s7_210_url() {
        return firmware_s7_210_url;
    }

    public String getFirmware_s7_210_version() {
        return firmware_s7_210_version;
    }

    public JXVersionBean getFirmware_s7_214_minAppVersion() {
        return firmware_s7_214_minAppVersion;
    }

    public String getFirmware_s7_214_switch() {
        return firmware_s7_214_switch;
    }

    public String getFirmware_s7_214_url() {
        return firmware_s7_214_url;
    }

    public String getFirmware_s7_214_version() {
        return firmware_s7_214_version;
    }

    public JXVersionBean getFirmware_s8_212_minAppVersion() {
        return firmware_s8_212_minAppVersion;
    }

    public String getFirmware_s8_212_switch() {
        return firmware_s8_212_switch;
    }

    public String getFirmware_s8_212_url() {
        return firmware_s8_212_url;
    }

    public String getFirmware_s8_212_version() {
        return firmware_s8_212_version;
    }

    public JXVersionBean getFirmware_s9_213_minAppVersion() {
        return firmware_s9_213_minAppVersion;
    }

    public String getFirmware_s9_213_switch() {
        return firmware_s9_213_switch;
    }

    public String getFirmware_s9_213_url() {
        return firmware_s9_213_url;
    }

    public String getFirmware_s9_213_version() {
        return firmware_s9_213_version;
    }

    /**
     * The parameter is a variable named JXVersionBean that shadows the class name inside this
     * setter; it stores that reference, not a copy, so later edits through the caller's object
     * show up here and in toString.
     */
    public void setFirmware_s1_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s1_minAppVersion = JXVersionBean;
    }

    /**
     * Setters, like getters, follow name order and accept any value, including null or an empty
     * string.
     */
    public void setFirmware_s1_switch(String firmware_s1_switch) {
        this.firmware_s1_switch = firmware_s1_switch;
    }

    public void setFirmware_s1_url(String firmware_s1_url) {
        this.firmware_s1_url = firmware_s1_url;
    }

    public void setFirmware_s1_version(String firmware_s1_version) {
        this.firmware_s1_version = firmware_s1_version;
    }

    public void setFirmware_s2_211_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s2_211_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s2_211_switch(String firmware_s2_211_switch) {
        this.firmware_s2_211_switch = firmware_s2_211_switch;
    }

    public void setFirmware_s2_211_url(String firmware_s2_211_url) {
        this.firmware_s2_211_url = firmware_s2_211_url;
    }

    public void setFirmware_s2_211_version(String firmware_s2_211_version) {
        this.firmware_s2_211_version = firmware_s2_211_version;
    }

    public void setFirmware_s3_207_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s3_207_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s3_207_switch(String firmware_s3_207_switch) {
        this.firmware_s3_207_switch = firmware_s3_207_switch;
    }

    public void setFirmware_s3_207_url(String firmware_s3_207_url) {
        this.firmware_s3_207_url = firmware_s3_207_url;
    }

    public void setFirmware_s3_207_version(String firmware_s3_207_version) {
        this.firmware_s3_207_version = firmware_s3_207_version;
    }

    public void setFirmware_s3_208_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s3_208_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s3_208_switch(String firmware_s3_208_switch) {
        this.firmware_s3_208_switch = firmware_s3_208_switch;
    }

    public void setFirmware_s3_208_url(String firmware_s3_208_url) {
        this.firmware_s3_208_url = firmware_s3_208_url;
    }

    public void setFirmware_s3_208_version(String firmware_s3_208_version) {
        this.firmware_s3_208_version = firmware_s3_208_version;
    }

    public void setFirmware_s3_at_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s3_at_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s3_at_switch(String firmware_s3_at_switch) {
        this.firmware_s3_at_switch = firmware_s3_at_switch;
    }

    public void setFirmware_s3_at_url(String firmware_s3_at_url) {
        this.firmware_s3_at_url = firmware_s3_at_url;
    }

    public void setFirmware_s3_at_version(String firmware_s3_at_version) {
        this.firmware_s3_at_version = firmware_s3_at_version;
    }

    public void setFirmware_s3_st_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s3_st_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s3_st_switch(String firmware_s3_st_switch) {
        this.firmware_s3_st_switch = firmware_s3_st_switch;
    }

    public void setFirmware_s3_st_url(String firmware_s3_st_url) {
        this.firmware_s3_st_url = firmware_s3_st_url;
    }

    public void setFirmware_s3_st_version(String firmware_s3_st_version) {
        this.firmware_s3_st_version = firmware_s3_st_version;
    }

    public void setFirmware_s7_210_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s7_210_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s7_210_switch(String firmware_s7_210_switch) {
        this.firmware_s7_210_switch = firmware_s7_210_switch;
    }

    public void setFirmware_s7_210_url(String firmware_s7_210_url) {
        this.firmware_s7_210_url = firmware_s7_210_url;
    }

    public void setFirmware_s7_210_version(String firmware_s7_210_version) {
        this.firmware_s7_210_version = firmware_s7_210_version;
    }

    public void setFirmware_s7_214_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s7_214_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s7_214_switch(String firmware_s7_214_switch) {
        this.firmware_s7_214_switch = firmware_s7_214_switch;
    }

    public void setFirmware_s7_214_url(String firmware_s7_214_url) {
        this.firmware_s7_214_url = firmware_s7_214_url;
    }

    public void setFirmware_s7_214_version(String firmware_s7_214_version) {
        this.firmware_s7_214_version = firmware_s7_214_version;
    }

    public void setFirmware_s8_212_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s8_212_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s8_212_switch(String firmware_s8_212_switch) {
        this.firmware_s8_212_switch = firmware_s8_212_switch;
    }

    public void setFirmware_s8_212_url(String firmware_s8_212_url) {
        this.firmware_s8_212_url = firmware_s8_212_url;
    }

    public void setFirmware_s8_212_version(String firmware_s8_212_version) {
        this.firmware_s8_212_version = firmware_s8_212_version;
    }

    public void setFirmware_s9_213_minAppVersion(JXVersionBean JXVersionBean) {
        this.firmware_s9_213_minAppVersion = JXVersionBean;
    }

    public void setFirmware_s9_213_switch(String firmware_s9_213_switch) {
        this.firmware_s9_213_switch = firmware_s9_213_switch;
    }

    public void setFirmware_s9_213_url(String firmware_s9_213_url) {
        this.firmware_s9_213_url = firmware_s9_213_url;
    }

    public void setFirmware_s9_213_version(String firmware_s9_213_version) {
        this.firmware_s9_213_version = firmware_s9_213_version;
    }

    /**
     * Builds one line by string concatenation: each String field appears in single quotes, a null
     * one as 'null', and each JXVersionBean appears through its own toString, so each one printed
     * must be non-null. Example: s1 with switch "1", version "1.2", url "u" and a version bean of
     * ios "3" and android "4" starts FVersionBean{firmware_s1_switch='1',
     * firmware_s1_version='1.2', firmware_s1_url='u',
     * firmware_s1_minAppVersion=VersionBean{ios='3', android='4'}, and the remaining entries
     * follow in the same four-part form.
     */
    @Override
    public String toString() {
        return "FVersionBean{" +
                "firmware_s1_switch='" + firmware_s1_switch + '\'' +
                ", firmware_s1_version='" + firmware_s1_version + '\'' +
                ", firmware_s1_url='" + firmware_s1_url + '\'' +
                ", firmware_s1_minAppVersion=" + firmware_s1_minAppVersion.toString() +
                ", firmware_s3_at_switch='" + firmware_s3_at_switch + '\'' +
                ", firmware_s3_at_version='" + firmware_s3_at_version + '\'' +
                ", firmware_s3_at_url='" + firmware_s3_at_url + '\'' +
                ", firmware_s3_at_minAppVersion=" + firmware_s3_at_minAppVersion.toString() +
                ", firmware_s3_st_switch='" + firmware_s3_st_switch + '\'' +
                ", firmware_s3_st_version='" + firmware_s3_st_version + '\'' +
                ", firmware_s3_st_url='" + firmware_s3_st_url + '\'' +
                ", firmware_s3_st_minAppVersion=" + firmware_s3_st_minAppVersion.toString() +
                ", firmware_s3_208_switch='" + firmware_s3_208_switch + '\'' +
                ", firmware_s3_208_version='" + firmware_s3_208_version + '\'' +
                ", firmware_s3_208_url='" + firmware_s3_208_url + '\'' +
                ", firmware_s3_208_minAppVersion=" + firmware_s3_208_minAppVersion.toString() +
                ", firmware_s3_207_switch='" + firmware_s3_207_switch + '\'' +
                ", firmware_s3_207_version='" + firmware_s3_207_version + '\'' +
                ", firmware_s3_207_url='" + firmware_s3_207_url + '\'' +
                ", firmware_s3_207_minAppVersion=" + firmware_s3_207_minAppVersion.toString() +
                ", firmware_s7_210_switch='" + firmware_s7_210_switch + '\'' +
                ", firmware_s7_210_version='" + firmware_s7_210_version + '\'' +
                ", firmware_s7_210_url='" + firmware_s7_210_url + '\'' +
                ", firmware_s7_210_minAppVersion=" + firmware_s7_210_minAppVersion.toString() +
                ", firmware_s9_213_switch='" + firmware_s9_213_switch + '\'' +
                ", firmware_s9_213_version='" + firmware_s9_213_version + '\'' +
                ", firmware_s9_213_url='" + firmware_s9_213_url + '\'' +
                ", firmware_s9_213_minAppVersion=" + firmware_s9_213_minAppVersion.toString() +
                ", firmware_s2_211_switch='" + firmware_s2_211_switch + '\'' +
                ", firmware_s2_211_version='" + firmware_s2_211_version + '\'' +
                ", firmware_s2_211_url='" + firmware_s2_211_url + '\'' +
                ", firmware_s2_211_minAppVersion=" + firmware_s2_211_minAppVersion.toString() +
                '}';
    }
}
