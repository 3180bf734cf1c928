/*
 * Groups the state of one OTA upgrade: a stream session, a Command, an upgrading flag, a packet
 * delay of 500 by default, and a retry count that starts at zero.
 */
package com.pelrono.dratanix.activitys.cameraAbout.cloudSetting.wbznFirmwareUpgrade.model;

import net.dortavo.StreamSession;

import command.Command;

import java.io.Serializable;

/**
 * OTA 升级专用模型
 */
public class JXBleOtaModel implements Serializable {

    public StreamSession otaState = StreamSession.create();
    public Command device;
    public boolean upgrading = false;
    public int packetDelayMs = 500;
    public int retryCount = 0;
}
