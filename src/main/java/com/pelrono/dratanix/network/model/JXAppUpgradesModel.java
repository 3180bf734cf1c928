package com.pelrono.dratanix.network.model;

/**
 * One upgrade entry per store. Any store left unset stays null, so check each one before reading
 * it.
 */
public class JXAppUpgradesModel {
    public JXAppUpgradeModel GooglePlayer;
    public JXAppUpgradeModel App_Store;
    public JXAppUpgradeModel YYB;
    public JXAppUpgradeModel Huawei;
    public JXAppUpgradeModel Xiaomi;
    public JXAppUpgradeModel Samsung;
    public JXAppUpgradeModel vivo;
    public JXAppUpgradeModel Oppo;
}
