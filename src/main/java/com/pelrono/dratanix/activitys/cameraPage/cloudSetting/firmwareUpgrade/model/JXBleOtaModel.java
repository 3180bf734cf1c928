package com.pelrono.dratanix.activitys.camerapage.cloudSetting.firmwareUpgrade.model;

import java.io.Serializable;

import upgrade.UpgradeState;

import upgradecallback.UpgradeCallback;

/**
 * Serializable holder for one BLE OTA run's state, callback, auto-upgrade flag, packet size and
 * progress. The setters store values as given, with no range checks.
 */
public class JXBleOtaModel implements Serializable {
    public UpgradeState upgradeState = UpgradeState.initial();
    public UpgradeCallback upgradeCallback;
    public boolean autoUpgrade = false;

    /**
     * Stays at 500 unless setPacketSize replaces it.
     */
    public int packetSize = 500;

    public int progress = 0;

    public UpgradeState getUpgradeState() {
        return upgradeState;
    }

    public UpgradeCallback getUpgradeCallback() {
        return upgradeCallback;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isAutoUpgrade() {
        return autoUpgrade;
    }

    public void setUpgradeState(UpgradeState upgradeState) {
        this.upgradeState = upgradeState;
    }

    public void setUpgradeCallback(UpgradeCallback upgradeCallback) {
        this.upgradeCallback = upgradeCallback;
    }

    public void setAutoUpgrade(boolean autoUpgrade) {
        this.autoUpgrade = autoUpgrade;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
