/*
 * Holds one store's upgrade entry: a version string and an integer upgrade type.
 */
package com.pelrono.dratanix.network.model;

public class JXAppUpgradeModel {
    public String version;
    public int upgradeType;
}
