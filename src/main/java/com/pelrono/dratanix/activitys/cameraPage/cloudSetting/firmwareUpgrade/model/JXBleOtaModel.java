/*
 * Holds the mutable state of a firmware over-the-air upgrade: the upgrade state, a callback frame,
 * an auto-upgrade flag, a packet size and a progress value. Each value is a public field that also
 * has a getter and setter. The class is Serializable, so serializing it only succeeds when the
 * MoveRequest and Frame it holds are serializable too.
 */
package com.pelrono.dratanix.activitys.camerapage.cloudSetting.firmwareUpgrade.model;

import java.io.Serializable;

import app.camera.move.MoveRequest;

import app.protocol2.Frame;

public class JXBleOtaModel implements Serializable {
    /**
     * Starts from MoveRequest.createDefault() instead of null, so getUpgradeState returns a value
     * before any setter runs.
     */
    public MoveRequest upgradeState = MoveRequest.createDefault();
    /**
     * Stays null until setUpgradeCallback is called.
     */
    public Frame upgradeCallback;
    public boolean autoUpgrade = false;

    /**
     * Defaults to 500, and setPacketSize stores any int without a range check.
     */
    public int packetSize = 500;

    /**
     * Starts at 0, and setProgress does no clamping.
     */
    public int progress = 0;

    public MoveRequest getUpgradeState() {
        return upgradeState;
    }

    public Frame getUpgradeCallback() {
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

    public void setUpgradeState(MoveRequest upgradeState) {
        this.upgradeState = upgradeState;
    }

    public void setUpgradeCallback(Frame upgradeCallback) {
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
