/*
 * Serializable bean holding firmware-upgrade state: a MoveRequest state, an enabled flag, a
 * timeout, a progress value and a Frame of firmware data, each with a plain getter and setter. A
 * new instance starts disabled, with timeout 500, progress 0, an empty Frame and a null state
 * until setState is called.
 */
package com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznFirmwareUpgrade.model;

import app.camera.move.MoveRequest;

import app.protocol2.Frame;

import java.io.Serializable;

/**
 * Serialization only succeeds at runtime if MoveRequest and Frame are themselves serializable,
 * because both are non-transient fields.
 */
public class JXBleOtaModel implements Serializable {
    public MoveRequest state;
    public boolean enabled = false;
    public int timeout = 500;
    public int progress = 0;
    public Frame firmware = new Frame();

    public MoveRequest getState() {
        return this.state;
    }

    public Frame getFirmware() {
        return this.firmware;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getProgress() {
        return this.progress;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setState(MoveRequest state) {
        this.state = state;
    }

    public void setFirmware(Frame firmware) {
        this.firmware = firmware;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
