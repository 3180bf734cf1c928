/*
 * Carries a single public avatar URL string and has no behavior.
 */
package com.pelrono.dratanix.network.model;

public class JXAvatarModel {
    public String avatar_url;
}
