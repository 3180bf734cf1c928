/*
 * Plain profile fields: nickname, avatar URL, signature, gender defaulting to 0, and age.
 */
package com.pelrono.dratanix.network.model;

public class JXProfileModel {
    public String nickname;
    public String avatar_url;
    public String signature;
    public int gender = 0;
    public int age;
}
