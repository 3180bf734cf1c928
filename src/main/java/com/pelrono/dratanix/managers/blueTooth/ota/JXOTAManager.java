/*
 * Runs a Bluetooth firmware update for up to three addressed units by splitting a firmware file
 * into segments and driving a step machine that waits for replies. prepareUpgrade reads the
 * 16-byte header into segments and checks the file length. It then either starts at once or first
 * asks the device for its frame number. startUpgrade can send a restart first, then sends a ready
 * command for every segment, and then, segment by segment, a start, 108-byte data packets and a
 * complete. Each step sets sendState and posts it to a main-looper Handler that builds and sends
 * the packet; onPacketReceived validates incoming frames and posts a reply state back through the
 * same Handler, where a confirm from the expected address moves on to the next step. A 10 ms Timer
 * measures the wait for the packet in flight and, on timeout, resends, fails or skips ahead
 * depending on the step, and initHandlers must run before anything else because every step goes
 * through messageHandler.
 */
package com.pelrono.dratanix.managers.blueTooth.ota;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.camerapage.cloudSetting.firmwareUpgrade.model.JXBleOtaModel;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ble.BleManager;

import session.Session;

import protocol.OtaPacketFactory;

import firmware.FirmwareSegment;

import app.util.ByteUtils;

import resource.StringResolver;

import app.gl.Logger;

/**
 * All state lives in public mutable fields shared by the main-looper handler, the Timer thread and
 * whichever thread calls onPacketReceived; sendState together with the expectedReplies and
 * receivedReplies counters decides which step an incoming reply belongs to.
 */
public class JXOTAManager {
    /**
     * Retry limit for ready packets, stored in the model's progress field; retryOrFailModel fails
     * once retryCount exceeds it, so a ready command is sent at most 41 times (the first send plus
     * 40 resends).
     */
    public final static int REPLY_WAIT_COUNT = 40;
    /**
     * Reply timeout in milliseconds for start, data and complete packets, stored in each model's
     * packetSize field.
     */
    public final static int LONG_TIMEOUT_MS = 10000;
    /**
     * Reply timeout in milliseconds for ready and device-version packets.
     */
    public final static int SHORT_TIMEOUT_MS = 500;
    public final static int ACK_TIMEOUT_MS = 500;
    /**
     * Reply timeout for the frame-number query; if it passes with no reply, the timer starts a
     * manual upgrade without the frame check.
     */
    public final static int VERSION_TIMEOUT_MS = 1000;
    public final static int DELAY_TIMEOUT_MS = 500;
    public final static int PROTOCOL_VERSION = 1;
    /**
     * 两次发送之间的最小间隔（毫秒）
     */
    public final static int MIN_SEND_INTERVAL_MS = 150;
    public final String logTag = JXOTAManager.class.getSimpleName();
    public static final boolean DEBUG_MODE = false;
    /**
     * Link used for every transmission and resend; supportsLegacyUpgrade, supportsHallSensor and
     * retryOrFailModel also ask it for the currently connected device.
     */
    public BleManager bleConnection;
    /**
     * Device passed to every sendCommand call; its deviceKind chooses commandInterval in
     * prepareUpgrade.
     */
    public JXDeviceModel deviceModel;
    /**
     * Private copy of the whole file, header included, so segment offsets index into it directly.
     */
    public byte[] firmwareData;
    public int commandInterval = 50;
    /**
     * Mode chosen in prepareUpgrade; onFrameVersionReply reuses it when starting, and startUpgrade
     * reports it to the UI.
     */
    public boolean autoUpgrade;
    /*需要刷新的固件段*/
    public List<FirmwareSegment> firmwareSegments = new ArrayList<>();
    /**
     * 这是固件中第几段
     */
    public int segmentIndex = 0;
    /**
     * Position inside the current segment of the next data packet; it grows by packetSize after
     * each acknowledged packet and is sent to the device as the packet's offset.
     */
    public int segmentOffset = 0;
    /**
     * 每个数据包的固件字节数
     */
    public int packetSize = 108;
    /**
     * 回复中的地址
     */
    public byte receivedAddress;
    /**
     * Version read from bytes 6-7 of a 0x50 reply and handed to OtaVersionCallback.
     */
    public int deviceVersion;
    /**
     * 设备的内部机架号
     */
    public int deviceFrameVersion;
    /**
     * 固件的内部机架号
     */
    public int firmwareFrameVersion;
    /**
     * 目标地址
     */
    public byte targetAddress;
    /*是否于发送状态*/
    public boolean isSending = false;
    /*是否正在升级*/
    public boolean isUpgrading = false;
    /**
     * Resends of the current packet since its last fresh send; sendModel and a matching confirm
     * reset it, and each resend raises it.
     */
    public int retryCount = 0;
    /**
     * 经过的时间，触发动作的为一次超时，10mS一次计时
     */
    public int timeoutElapsed = 0;
    /**
     * Wall-clock time of the last fresh send; it starts at 0, so the first packet is never
     * delayed.
     */
    public long lastSendTime = 0;
    /**
     * 发送的包数
     */
    public int sentPacketCount = 0;
    /**
     * 总包数
     */
    public int totalPacketCount = 0;
    /**
     * 预计的回复数量
     */
    public int expectedReplies = 0;
    /**
     * 回复的数量
     */
    public int receivedReplies = 0;
    /**
     * Last model actually transmitted by sendModel; the timer reads its timeout and the retry
     * methods resend its packet.
     */
    public JXBleOtaModel currentModel;
    /**
     * Ticks every 10 ms while it exists; cancelSendTimer stops it and clears it.
     */
    public Timer sendTimer;
    /**
     * Held weakly so this manager does not keep the UI alive; every use checks both the reference
     * and its target.
     */
    public WeakReference<OtaUiListener> uiListener;
    /**
     * Receives the result of startVersionCheck; when it is null, version results and failures are
     * dropped.
     */
    public OtaVersionCallback callback;
    /**
     * Main-looper handler carrying JXOTASendState messages (transmit this step) and
     * JXOTAReplyState messages (process this reply), so the step logic runs on the main thread.
     */
    public Handler messageHandler;
    /**
     * Main-looper handler used only to re-post sends that were throttled.
     */
    public Handler delayHandler;
    /**
     * Step most recently dispatched; replies, denies and timeouts are all read against it, so it
     * must be set before its packet goes out.
     */
    public JXOTASendState sendState;

    /**
     * 请求设备复位
     */
    public final void requestDeviceRestart() {
        // Unlike the dispatchSegment methods, this does not set sendState; sendDeviceRestartPacket
        // sets it when the message is handled.
        postSendState(JXOTASendState.DEVICE_RESTART);
    }

    /**
     * 横滚机构：发送准备
     */
    public final void requestRollWheelReady() {
        postSendState(JXOTASendState.ROLL_WHEEL_UPGRADE_READY);
    }

    /**
     * 俯仰机构：发送准备
     */
    public final void requestPitchWheelReady() {
        postSendState(JXOTASendState.PITCH_WHEEL_UPGRADE_READY);
    }

    /**
     * 航向机构：发送准备
     */
    public final void requestHeadingAxisReady() {
        postSendState(JXOTASendState.HEADING_AXIS_UPGRADE_READY);
    }

    /**
     * 向横滚机构发送数据B包
     */
    public final void requestRollWheelDataB() {
        postSendState(JXOTASendState.ROLL_WHEEL_UPGRADE_DATA_B);
    }

    /**
     * 向俯仰机构发送数据B包
     */
    public final void requestPitchWheelDataB() {
        postSendState(JXOTASendState.PITCH_WHEEL_UPGRADE_DATA_B);
    }

    /**
     * 向航向机构发送数据B包
     */
    public final void requestHeadingAxisDataB() {
        postSendState(JXOTASendState.HEADING_AXIS_UPGRADE_DATA_B);
    }

    /**
     * 向横滚机构发送传输开始
     */
    public final void requestRollWheelStart() {
        postSendState(JXOTASendState.ROLL_WHEEL_UPGRADE_START);
    }

    /**
     * 向俯仰机构发送传输开始
     */
    public final void requestPitchWheelStart() {
        postSendState(JXOTASendState.PITCH_WHEEL_UPGRADE_START);
    }

    /**
     * 向航向机构发送传输开始
     */
    public final void requestHeadingAxisStart() {
        postSendState(JXOTASendState.HEADING_AXIS_UPGRADE_START);
    }

    /**
     * 向横滚机构发送传输结束
     */
    public final void requestRollWheelUpgradeComplete() {
        postSendState(JXOTASendState.ROLL_WHEEL_UPGRADE_COMPLETE);
    }

    /**
     * 向俯仰机构发送传输结束
     */
    public final void requestPitchWheelUpgradeComplete() {
        postSendState(JXOTASendState.PITCH_WHEEL_UPGRADE_COMPLETE);
    }

    /**
     * 向航向机构发送传输结束
     */
    public final void requestHeadingAxisUpgradeComplete() {
        postSendState(JXOTASendState.HEADING_AXIS_UPGRADE_COMPLETE);
    }

    /**
     * 请求查询帧版本
     */
    public final void requestFrameVersionQuery() {
        // sendState is set before posting so that a 0x76 reply or a timeout is matched to the
        // query.
        sendState = JXOTASendState.FRAME_VERSION_QUERY;
        postSendState(sendState);
    }

    public final void postSendState(JXOTASendState sendState) {
        // Posting instead of sending directly moves the transmission onto the main looper, so a
        // reply handler that calls this returns before the next packet is built. messageHandler is
        // null until initHandlers has run.
        Message message = new Message();
        message.obj = sendState;
        messageHandler.sendMessage(message);
    }

    /**
     * 向当前固件段发送准备
     */
    public void dispatchSegmentReady() {
        // Does nothing when segmentIndex is past the last segment or the segment type is not 1, 2
        // or 3.
        if (firmwareSegments.size() > segmentIndex) {
            byte type = firmwareSegments.get(segmentIndex).getType();
            // The segment type picks the unit: 3 is roll at address 0x03, 2 is pitch at 0x02, 1 is
            // heading at 0x01. sendState is set before posting so the reply is matched to this
            // step.
            switch (type) {
                case 3:
                    sendState = JXOTASendState.ROLL_WHEEL_UPGRADE_READY;
                    requestRollWheelReady();
                    break;
                case 2:
                    sendState = JXOTASendState.PITCH_WHEEL_UPGRADE_READY;
                    requestPitchWheelReady();
                    break;
                case 1:
                    sendState = JXOTASendState.HEADING_AXIS_UPGRADE_READY;
                    requestHeadingAxisReady();
                    break;
            }
        }
    }

    /**
     * 根据当前发送状态，处理确认回复
     */
    public final void dispatchCurrentState() {
        // Runs only for a confirm from the expected address. States not listed here, such as
        // DEVICE_VERSION and FRAME_VERSION_QUERY, do nothing; their confirms only clear isSending
        // and retryCount in onConfirmReply.
        switch (sendState) {
            case PITCH_WHEEL_UPGRADE_READY:
            case HEADING_AXIS_UPGRADE_READY:
            case ROLL_WHEEL_UPGRADE_READY:
                handleReadyAck();
                break;
            case PITCH_WHEEL_UPGRADE_START:
            case HEADING_AXIS_UPGRADE_START:
            case ROLL_WHEEL_UPGRADE_START:
                handleStartAck();
                break;
            case PITCH_WHEEL_UPGRADE_DATA_B:
            case HEADING_AXIS_UPGRADE_DATA_B:
            case ROLL_WHEEL_UPGRADE_DATA_B:
                handleDataAck();
                break;
            case PITCH_WHEEL_UPGRADE_COMPLETE:
            case HEADING_AXIS_UPGRADE_COMPLETE:
            case ROLL_WHEEL_UPGRADE_COMPLETE:
                onUpgradeFinished();
                break;
            case DEVICE_RESTART:
                handleDeviceRestart();
                break;
        }
    }

    /**
     * 向当前固件段发送传输开始
     */
    public final void dispatchSegmentStart() {
        // Same guards and type mapping as dispatchSegmentReady. It runs for segment 0 after all
        // ready acks, and for each later segment after the previous segment's complete ack.
        if (firmwareSegments.size() > segmentIndex) {
            byte type = firmwareSegments.get(segmentIndex).getType();
            switch (type) {
                case 3:
                    sendState = JXOTASendState.ROLL_WHEEL_UPGRADE_START;
                    requestRollWheelStart();
                    break;
                case 2:
                    sendState = JXOTASendState.PITCH_WHEEL_UPGRADE_START;
                    requestPitchWheelStart();
                    break;
                case 1:
                    sendState = JXOTASendState.HEADING_AXIS_UPGRADE_START;
                    requestHeadingAxisStart();
                    break;
            }
        }
    }

    /**
     * 向当前固件段发送数据包
     */
    public final void dispatchSegmentData() {
        // Used for the first packet after a start ack and for each following packet after a data
        // ack; the packet's bytes come from segmentIndex and segmentOffset at the moment it is
        // sent.
        if (firmwareSegments.size() > segmentIndex) {
            byte type = firmwareSegments.get(segmentIndex).getType();
            switch (type) {
                case 3:
                    sendState = JXOTASendState.ROLL_WHEEL_UPGRADE_DATA_B;
                    requestRollWheelDataB();
                    break;
                case 2:
                    sendState = JXOTASendState.PITCH_WHEEL_UPGRADE_DATA_B;
                    requestPitchWheelDataB();
                    break;
                case 1:
                    sendState = JXOTASendState.HEADING_AXIS_UPGRADE_DATA_B;
                    requestHeadingAxisDataB();
                    break;
            }
        }
    }

    /**
     * 向当前固件段发送传输结束
     */
    public final void dispatchSegmentComplete() {
        // Reached from handleDataAck once segmentOffset has covered the segment size.
        if (firmwareSegments.size() > segmentIndex) {
            byte type = firmwareSegments.get(segmentIndex).getType();
            switch (type) {
                case 3:
                    sendState = JXOTASendState.ROLL_WHEEL_UPGRADE_COMPLETE;
                    requestRollWheelUpgradeComplete();
                    break;
                case 2:
                    sendState = JXOTASendState.PITCH_WHEEL_UPGRADE_COMPLETE;
                    requestPitchWheelUpgradeComplete();
                    break;
                case 1:
                    sendState = JXOTASendState.HEADING_AXIS_UPGRADE_COMPLETE;
                    requestHeadingAxisUpgradeComplete();
                    break;
            }
        }
    }

    /**
     * 解析固件文件并开始升级流程
     */
    public boolean prepareUpgrade(BleManager bleConnection, JXDeviceModel deviceModel, byte[] firmware, boolean isAutoUpgrade, OtaUiListener listener) {
        // Parsed segments are appended to firmwareSegments; only resetUpgradeState clears that
        // list.
        this.autoUpgrade = isAutoUpgrade;
        this.bleConnection = bleConnection;
        this.deviceModel = deviceModel;
        this.uiListener = new WeakReference<>(listener);
        // Device type 0x77 sends commands with no interval, while every other type uses 50. The
        // value is copied into each model's upgradeState.delay.
        if (deviceModel.deviceKind == 0x77) {
            commandInterval = 0;
        } else {
            commandInterval = 50;
        }
        Logger.log(logTag, "CMD_INTERVAL_TIME = " + commandInterval);
        // A shorter file cannot hold the header, which is bytes 0-3 (compared below against a
        // fixed pattern) followed by three 4-byte segment lengths at offsets 4, 8 and 12.
        if (firmware.length < 16) {
            if (uiListener != null && uiListener.get() != null)
                uiListener.get()
                        .showMessage(JXApplication.getInstance().getResources().getString(R.string.upgrade_file_size_too_small));
            return false;
        } else {
            byte[] lengthBuf = new byte[4];
            int segmentStart = 0;
            // Reads the lengths at bytes 4, 8 and 12 in that order as types 3, 2 and 1, and a zero
            // length skips that unit. Segments lie back to back after the header: lengths 200, 0
            // and 100 give a type 3 segment at offset 16 of size 200 and a type 1 segment at
            // offset 216 of size 100, with segmentStart ending at 300.
            for (int i = 0; i <= 2; i++) {
                System.arraycopy(firmware, (i + 1) * Integer.BYTES, lengthBuf, 0, lengthBuf.length);
                if (ByteUtils.littleEndianToUnsignedInt(lengthBuf) != 0) {
                    FirmwareSegment segment = new FirmwareSegment();
                    byte type = 0x01;
                    switch (i) {
                        case 0:
                            type = 0x03;
                            break;
                        case 1:
                            type = 0x02;
                            break;
                        case 2:
                            type = 0x01;
                            break;
                    }
                    segment.type = type;
                    segment.size = ByteUtils.littleEndianToUnsignedInt(lengthBuf);
                    segment.offset = 16 + segmentStart;
                    firmwareSegments.add(segment);
                    segmentStart += ByteUtils.littleEndianToUnsignedInt(lengthBuf);
                }
            }
            // When bytes 0-3 match this fixed pattern the length is not checked. Otherwise the
            // file must be exactly header plus segments, or that plus a 4-byte frame number; in
            // the example above only 316 or 320 bytes are accepted.
            if (firmware[0] == (byte) 0xFF &&
                    firmware[1] == (byte) 0xCC &&
                    firmware[2] == (byte) 0xAA &&
                    firmware[3] == (byte) 0x88) {
                //带文件头标识，不校验长度
            } else if ((16 + segmentStart != firmware.length) &&
                    16 + segmentStart + Integer.BYTES != firmware.length) {
                if (uiListener != null && uiListener.get() != null) {
                    uiListener.get()
                            .showMessage(JXApplication.getInstance().getResources().getString(R.string.upgrade_file_illegal));
                }
                return false;
            }
            // The upgrade reads packets from this copy, so later changes to the caller's array do
            // not reach the device.
            firmwareData = new byte[firmware.length];
            System.arraycopy(firmware, 0, firmwareData, 0, firmware.length);
            // -1 marks firmware without a frame number; deny and failure messages use the non-hall
            // text when it is -1, and onFrameVersionReply compares against it.
            firmwareFrameVersion = -1;
            // The frame check applies whenever the length is exactly header plus segments plus 4,
            // including files whose header matches the pattern.
            if (16 + segmentStart + Integer.BYTES == firmware.length) {//末尾带机架号
                //读取固件中的机架版本号
                byte[] frameArray = new byte[]{0x00, 0x00, 0x00, 0x00};
                // The last four bytes are the frame number, read little-endian like the segment
                // lengths.
                frameArray[0] = firmware[firmware.length - 4];
                frameArray[1] = firmware[firmware.length - 3];
                frameArray[2] = firmware[firmware.length - 2];
                frameArray[3] = firmware[firmware.length - 1];
                firmwareFrameVersion = ByteUtils.littleEndianToUnsignedInt(frameArray);
                Logger.log(logTag, "固件机架号：" + firmwareFrameVersion);
                // Auto mode compares against deviceFrameVersion, which must already be known from
                // an earlier 0x50 version reply (bytes 8-9). On a mismatch the upgrade does not
                // start, yet true is still returned.
                if (isAutoUpgrade) {
                    if (firmwareFrameVersion == deviceFrameVersion) {
                        startUpgrade(true);
                    } else {
                        if (uiListener != null && uiListener.get() != null) {
                            uiListener.get()
                                    .showMessage(JXApplication.getInstance().getResources()
                                                    .getString(R.string.frame_version_not_the_same_hint));
                        }
                    }
                } else {
                    //手动升级,读取版本后会继续；
                    requestFrameVersionQuery();
                }
            } else {//无机架号
                // With no frame number there is nothing to compare, so the upgrade starts in the
                // requested mode straight away.
                startUpgrade(isAutoUpgrade);
            }
        }

        // true only means the file was accepted; the upgrade may still be waiting on a frame query
        // or be stopped by a mismatch.
        return true;
    }

    /**
     * 仅开始获取设备版本号
     *
     * @param bleConnection 蓝牙连接
     * @param deviceModel   设备
     * @param callback      回调
     */
    public void startVersionCheck(BleManager bleConnection, JXDeviceModel deviceModel, OtaVersionCallback callback) {
        this.bleConnection = bleConnection;
        this.deviceModel = deviceModel;
        this.callback = callback;
        // isUpgrading must be true, or onPacketReceived drops the version reply.
        isUpgrading = true;
        // Reset to -1 so that a version reply without bytes 8-9 leaves the device frame number
        // unknown instead of stale.
        deviceFrameVersion = -1;
        firmwareFrameVersion = -1;
        retryCount = 0;
        // The version query is resent once after 500 ms without a reply, and the next timeout
        // reports onVersionQueryFailed.
        sendState = JXOTASendState.DEVICE_VERSION;
        postSendState(sendState);
    }

    /**
     * 根据发送状态，分发结果
     *
     * @param replyState 要分发的回复状态
     */
    public final void dispatchReplyState(JXOTAReplyState replyState) {
        // Runs on the main looper for each reply state posted by onPacketReceived.
        switch (replyState) {
            case REPLY_CONFIRM:
                onConfirmReply();
                break;
            case REPLY_DENY:
                onDenyReply();
                break;
            case REPLY_VERSION:
                onVersionReply();
                break;
            case REPLY_FRAME_VERSION:
                onFrameVersionReply();
                break;
        }
    }

    /**
     * 接带的设备，接收到了：确认指令
     */
    public final void onConfirmReply() {
        // receivedAddress is byte 2 of the reply, and targetAddress is the unit of the last step
        // sent. Only a matching confirm clears isSending and moves on, which also stops the timer
        // from treating the packet as timed out.
        if (this.targetAddress == this.receivedAddress) {
            this.retryCount = 0;
            isSending = false;
            dispatchCurrentState();
        } else {
            Logger.log(logTag, "确认指令，但发送地址与目的地址不一致");
            // A confirm from a different unit during the data stage stops the timer, so no further
            // timeouts or resends happen. In other stages it is only logged and the timeout keeps
            // running.
            if (sendState == JXOTASendState.ROLL_WHEEL_UPGRADE_DATA_B ||
                    sendState == JXOTASendState.PITCH_WHEEL_UPGRADE_DATA_B ||
                    sendState == JXOTASendState.HEADING_AXIS_UPGRADE_DATA_B) {
                Logger.log(logTag, "cancelSendTimer");
                /*取消发送*/
                cancelSendTimer();
                if (uiListener != null && uiListener.get() != null) {
                    uiListener.get()
                            .showMessage(JXApplication.getInstance().getResources().getString(
                                    firmwareFrameVersion == -1 ? R.string.upgrade_deny_abnormal_upgrade_process
                                            : R.string.upgrade_deny_abnormal_upgrade_process_hall));
                }
            }
        }
    }

    /**
     * 接收到了机架号回复
     */
    public final void onFrameVersionReply() {
        // deviceFrameVersion has just been parsed from bytes 6-7 of the 0x76 reply.
        isSending = false;
        // On a mismatch the process stops here: no upgrade starts, and with isSending false no
        // timeout follows.
        if (firmwareFrameVersion == deviceFrameVersion) {
            startUpgrade(autoUpgrade);
        } else {
            if (uiListener != null && uiListener.get() != null) {
                uiListener.get()
                        .showMessage(JXApplication.getInstance().getResources()
                                .getString(R.string.frame_version_not_the_same_hint));
            }
        }
    }

    /**
     * 收到了拒绝指令
     */
    public final void onDenyReply() {
        /*取消正在发送的定时器*/
        cancelSendTimer();

        // Every deny ends the process: the timer is stopped and a message naming the step is
        // shown, using the hall variant when the firmware carried a frame number. States not
        // listed leave the text empty.
        String text = "";
        switch (sendState) {
            case DEVICE_RESTART:
                text = StringResolver.resolve(R.string.upgrade_deny_restart);
                break;
            case ROLL_WHEEL_UPGRADE_READY:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_roll_wheel_ready)
                        : StringResolver.resolve(R.string.upgrade_deny_roll_wheel_ready_hall);
                break;
            case PITCH_WHEEL_UPGRADE_READY:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_pitch_wheel_ready)
                        : StringResolver.resolve(R.string.upgrade_deny_pitch_wheel_ready_hall);
                break;
            case HEADING_AXIS_UPGRADE_READY:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_heading_axis_ready)
                        : StringResolver.resolve(R.string.upgrade_deny_heading_axis_ready_hall);
                break;
            case ROLL_WHEEL_UPGRADE_START:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_roll_wheel_start)
                        : StringResolver.resolve(R.string.upgrade_deny_roll_wheel_start_hall);
                break;
            case PITCH_WHEEL_UPGRADE_START:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_pitch_wheel_start)
                        : StringResolver.resolve(R.string.upgrade_deny_pitch_wheel_start_hall);
                break;
            case HEADING_AXIS_UPGRADE_START:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_heading_axis_start)
                        : StringResolver.resolve(R.string.upgrade_deny_heading_axis_start_hall);
                break;
            case ROLL_WHEEL_UPGRADE_DATA_B:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_roll_wheel_data)
                        : StringResolver.resolve(R.string.upgrade_deny_roll_wheel_data_hall);
                break;
            case PITCH_WHEEL_UPGRADE_DATA_B:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_pitch_wheel_data)
                        : StringResolver.resolve(R.string.upgrade_deny_pitch_wheel_data_hall);
                break;
            case HEADING_AXIS_UPGRADE_DATA_B:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_heading_axis_data)
                        : StringResolver.resolve(R.string.upgrade_deny_heading_axis_data_hall);
                break;
            case ROLL_WHEEL_UPGRADE_COMPLETE:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_roll_wheel_complete)
                        : StringResolver.resolve(R.string.upgrade_deny_roll_wheel_complete_hall);
                break;
            case PITCH_WHEEL_UPGRADE_COMPLETE:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_pitch_wheel_complete)
                        : StringResolver.resolve(R.string.upgrade_deny_pitch_wheel_complete_hall);
                break;
            case HEADING_AXIS_UPGRADE_COMPLETE:
                text = firmwareFrameVersion == -1 ? StringResolver.resolve(R.string.upgrade_deny_heading_axis_complete)
                        : StringResolver.resolve(R.string.upgrade_deny_heading_axis_complete_hall);
                break;
        }
        if (uiListener != null && uiListener.get() != null) {
            uiListener.get().showMessage(text);
        }
    }

    /**
     * 接收到了版本回复
     */
    public final void onVersionReply() {
        // Clearing isSending stops the timer from resending the version query.
        isSending = false;
        if (callback != null)
            callback.onVersionReceived(deviceVersion);
    }

    /**
     * 根据发送状态，分发发送
     *
     * @param sendState 要发送的状态
     */
    public final void dispatchSendState(JXOTASendState sendState) {
        // Each send method sets targetAddress before transmitting; the ready, start, data and
        // complete steps also raise expectedReplies.
        switch (sendState) {
            case DEVICE_VERSION:
                sendDeviceVersionPacket();
                break;
            case DEVICE_RESTART:
                sendDeviceRestartPacket();
                break;
            case ROLL_WHEEL_UPGRADE_READY:
                sendRollWheelReadyPacket();
                break;
            case PITCH_WHEEL_UPGRADE_READY:
                sendPitchWheelReadyPacket();
                break;
            case HEADING_AXIS_UPGRADE_READY:
                sendHeadingAxisReadyPacket();
                break;
            case ROLL_WHEEL_UPGRADE_START:
                sendRollWheelStartPacket();
                break;
            case PITCH_WHEEL_UPGRADE_START:
                sendPitchWheelStartPacket();
                break;
            case HEADING_AXIS_UPGRADE_START:
                sendHeadingAxisStartPacket();
                break;
            case ROLL_WHEEL_UPGRADE_DATA_B:
                sendRollWheelDataPacket();
                break;
            case PITCH_WHEEL_UPGRADE_DATA_B:
                sendPitchWheelDataPacket();
                break;
            case HEADING_AXIS_UPGRADE_DATA_B:
                sendHeadingAxisDataPacket();
                break;
            case ROLL_WHEEL_UPGRADE_COMPLETE:
                sendRollWheelCompletePacket();
                break;
            case PITCH_WHEEL_UPGRADE_COMPLETE:
                sendPitchWheelCompletePacket();
                break;
            case HEADING_AXIS_UPGRADE_COMPLETE:
                sendHeadingAxisCompletePacket();
                break;
            case FRAME_VERSION_QUERY:
                sendFrameVersionPacket();
                break;
        }
    }

    /**
     * 发送获取机架号
     */
    public final void sendFrameVersionPacket() {
        // The query goes to address 0x01 and is not counted in expectedReplies, because its reply
        // goes to onFrameVersionReply rather than the ack counters.
        targetAddress = 0x01;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.frameVersionQuery(targetAddress);
        // The model's packetSize field holds the reply timeout in milliseconds that the send timer
        // checks, not a byte count.
        jxBleOtaModel.packetSize = VERSION_TIMEOUT_MS;
        sendModel(jxBleOtaModel);
    }

    /**
     * 航向机构：发送结束
     */
    public final void sendHeadingAxisCompletePacket() {
        targetAddress = 0x01;
        // Each counted send raises expectedReplies by one and each ack raises receivedReplies, so
        // the two are equal only when the latest packet has been acknowledged.
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.upgradeComplete(targetAddress);
        jxBleOtaModel.packetSize = LONG_TIMEOUT_MS;
        sendModel(jxBleOtaModel);
    }

    /**
     * 航向机构：发送数据包
     */
    public final void sendHeadingAxisDataPacket() {
        // All three units build data packets through sendDataPacket; only the address differs.
        targetAddress = 0x01;
        expectedReplies++;
        sendDataPacket(targetAddress);
    }

    /**
     * 航向机构：发送准备
     */
    public final void sendHeadingAxisReadyPacket() {
        targetAddress = 0x01;
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.readyPacket(targetAddress);
        jxBleOtaModel.packetSize = SHORT_TIMEOUT_MS;
        jxBleOtaModel.autoUpgrade = true;
        // Ready packets get REPLY_WAIT_COUNT resends through the model's progress field, which
        // retryOrFailModel uses as its limit.
        jxBleOtaModel.progress = REPLY_WAIT_COUNT;
        sendModel(jxBleOtaModel);
    }

    /**
     * 航向机构：发送传输开始
     */
    public final void sendHeadingAxisStartPacket() {
        targetAddress = 0x01;
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.startPacket(targetAddress);
        jxBleOtaModel.packetSize = LONG_TIMEOUT_MS;
        sendModel(jxBleOtaModel);
    }

    /**
     * 俯仰机构：发送结束
     */
    public final void sendPitchWheelCompletePacket() {
        targetAddress = 0x02;
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.upgradeComplete(targetAddress);
        jxBleOtaModel.packetSize = LONG_TIMEOUT_MS;
        sendModel(jxBleOtaModel);
    }

    /**
     * 俯仰机构：发送数据包
     */
    public final void sendPitchWheelDataPacket() {
        targetAddress = 0x02;
        expectedReplies++;
        sendDataPacket(targetAddress);
    }

    /**
     * 俯仰机构：发送准备
     */
    public final void sendPitchWheelReadyPacket() {
        targetAddress = 0x02;
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.readyPacket(targetAddress);
        jxBleOtaModel.packetSize = SHORT_TIMEOUT_MS;
        jxBleOtaModel.autoUpgrade = true;
        jxBleOtaModel.progress = REPLY_WAIT_COUNT;
        sendModel(jxBleOtaModel);
    }

    /**
     * 俯仰机构：发送传输开始
     */
    public final void sendPitchWheelStartPacket() {
        targetAddress = 0x02;
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.startPacket(targetAddress);
        jxBleOtaModel.packetSize = LONG_TIMEOUT_MS;
        sendModel(jxBleOtaModel);
    }

    /**
     * 发送复位
     */
    public final void sendDeviceRestartPacket() {
        // The restart does not count towards expectedReplies. It is sent once with a 500 ms
        // timeout, after which the timer moves on to the ready step.
        sendState = JXOTASendState.DEVICE_RESTART;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.deviceRestart(new byte[]{(byte) 0xFF, (byte) 0x00});
        jxBleOtaModel.packetSize = 500;
        sendModel(jxBleOtaModel);
    }

    /**
     * 横滚机构：发送结束
     */
    public final void sendRollWheelCompletePacket() {
        targetAddress = 0x03;
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.upgradeComplete(targetAddress);
        jxBleOtaModel.packetSize = LONG_TIMEOUT_MS;
        sendModel(jxBleOtaModel);
    }

    /**
     * 横滚机构：发送数据包
     */
    public final void sendRollWheelDataPacket() {
        targetAddress = 0x03;
        expectedReplies++;
        sendDataPacket(targetAddress);
    }

    /**
     * 横滚机构：发送准备
     */
    public final void sendRollWheelReadyPacket() {
        // Address 0x03 belongs to segment type 3, whose length is the first one in the file
        // header.
        targetAddress = 0x03;
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.readyPacket(targetAddress);
        jxBleOtaModel.packetSize = SHORT_TIMEOUT_MS;
        jxBleOtaModel.autoUpgrade = true;
        jxBleOtaModel.progress = REPLY_WAIT_COUNT;
        sendModel(jxBleOtaModel);
    }

    /**
     * 横滚机构：发送传输开始
     */
    public final void sendRollWheelStartPacket() {
        targetAddress = 0x03;
        expectedReplies++;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.startPacket(targetAddress);
        jxBleOtaModel.packetSize = LONG_TIMEOUT_MS;
        sendModel(jxBleOtaModel);
    }

    /**
     * 发送获取版本号
     */
    public final void sendDeviceVersionPacket() {
        // The version query goes to address 0x02 and is not counted in expectedReplies; its 0x50
        // reply goes to onVersionReply.
        targetAddress = 0x02;
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.deviceVersion();
        jxBleOtaModel.packetSize = SHORT_TIMEOUT_MS;
        jxBleOtaModel.autoUpgrade = true;
        // A progress of 1 allows one resend before onVersionQueryFailed is called.
        jxBleOtaModel.progress = 1;
        sendModel(jxBleOtaModel);
    }

    public final void sendModel(JXBleOtaModel model) {
        // A null model, a missing packet, or a packet that encodes to zero bytes is dropped
        // silently, leaving isSending and currentModel unchanged.
        if (model != null && model.getUpgradeCallback() != null && model.getUpgradeCallback().encode().length != 0) {
            long timeNow = System.currentTimeMillis();
            long timeInterval = timeNow - lastSendTime;
            // Sends are kept at least MIN_SEND_INTERVAL_MS apart. If the last send was at 1000 ms
            // and it is now 1100 ms, the model is re-posted after 50 ms and this check runs again.
            if (timeInterval < MIN_SEND_INTERVAL_MS) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (model == null) return;
                        sendModel(model);
                    }
                }, MIN_SEND_INTERVAL_MS - timeInterval);
            } else {
                lastSendTime = timeNow;
                bleConnection.sendCommand(deviceModel, model.getUpgradeCallback(), model.getUpgradeState());
                // A fresh send restarts the retry count and the timeout window, and setting
                // isSending lets the timer start counting.
                retryCount = 0;
                timeoutElapsed = 0;
                isSending = true;
                currentModel = model;
            }
        }
    }


    /**
     * Once the Timer is stopped, no timeouts or resends happen until startSendTimer runs again.
     */
    public final void cancelSendTimer() {
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
        }
    }

    /**
     * Resends go straight to bleConnection with a null state and bypass sendModel, so they are not
     * throttled, not counted in expectedReplies, and leave currentModel as it is; the timer has
     * already reset timeoutElapsed.
     */
    public final void retryVersionQuery(JXBleOtaModel model) {
        retryCount += 1;
        if (retryCount > model.getProgress()) {
            retryCount = 0;
            if (callback != null) {
                callback.onVersionQueryFailed();
            }
        } else {
            bleConnection.sendCommand(deviceModel, model.getUpgradeCallback(), null);
        }
    }

    /**
     * Uses the same retry rule as retryVersionQuery, but going past the limit resets the whole
     * upgrade (timer, indexes and segment list) and shows a failure message.
     */
    public final void retryOrFailModel(JXBleOtaModel model) {
        retryCount += 1;
        if (retryCount > model.getProgress()) {
            resetUpgradeState();
            if (uiListener != null && uiListener.get() != null) {
                String text = "";
                // Without a frame number the plain text is used. Otherwise the connected device's
                // kind decides: kinds 2 and 128 get the plain text and every other kind gets the
                // hall text.
                if (firmwareFrameVersion == -1) {
                    text = StringResolver.resolve(R.string.upgrade_deny_abnormal_upgrade_process);
                } else {
                    if (bleConnection != null) {
                        JXDeviceModel deviceModel = this.bleConnection.getConnectedDevice();
                        // With no connected device the upgrade has still been reset, but no
                        // message is shown.
                        if (deviceModel == null) {
                            return;
                        }
                        switch (deviceModel.deviceKind) {
                            case 2:
                            case 128:
                                text = StringResolver.resolve(R.string.upgrade_deny_abnormal_upgrade_process);
                                break;
                            default:
                                text =
                                        StringResolver.resolve(R.string.upgrade_deny_abnormal_upgrade_process_hall);
                                break;
                        }
                    }
                }
                uiListener.get().showMessage(text);
            }
        } else {
            bleConnection.sendCommand(deviceModel, model.getUpgradeCallback(), null);
        }
    }

    /**
     * Copies length bytes starting at a file offset; System.arraycopy throws
     * IndexOutOfBoundsException if the range runs past the end of firmwareData.
     */
    public final byte[] copyFirmwareChunk(int offset, int length) {
        byte[] chunkData = new byte[length];
        System.arraycopy(firmwareData, offset, chunkData, 0, length);
        return chunkData;
    }

    /**
     * Counts the ack and, once it matches the last counted send, moves segmentOffset on by
     * packetSize. For a 250-byte segment the offsets are 0, 108 and 216; after the third ack the
     * offset is 324, which passes 250, so the complete step is sent.
     */
    public final void handleDataAck() {
        if (expectedReplies > 0) {
            receivedReplies++;
        }
        if (expectedReplies == receivedReplies) {
            segmentOffset += packetSize;
            if (segmentOffset >= firmwareSegments.get(segmentIndex).getSize()) {
                //发送的数据长度等于固件段的数据长度
                dispatchSegmentComplete();
            } else {
                dispatchSegmentData();
            }
        }
    }

    /**
     * A start ack always begins sending the segment from offset 0.
     */
    public final void handleStartAck() {
        //收到开始回复，则进入数据发送阶段
        receivedReplies++;
        if (expectedReplies == receivedReplies) {
            //收到开始回复，则进入数据发送阶段
            if (segmentIndex < firmwareSegments.size()) {
                segmentOffset = 0;
                dispatchSegmentData();
            }
        }
    }

    /**
     * Every segment is readied before any data moves. With segments of types 3 and 1, ready goes
     * to 0x03, then after its ack to 0x01; after that ack segmentIndex wraps to 0 and the start
     * step goes to 0x03.
     */
    public final void handleReadyAck() {
        receivedReplies++;
        if (expectedReplies == receivedReplies) {
            segmentIndex++;
            if (segmentIndex < firmwareSegments.size()) {
                dispatchSegmentReady();
            } else {
                //如果发送命令的index大于等于固件段长度，
                // 则说明这一条命令是最后一条命令，固件段已经不需再准备；
                // 开始传输；
                segmentIndex = 0;
                dispatchSegmentStart();
            }
        }
    }

    /**
     * 当前固件段传输结束的回复；全部结束时通知升级完成
     */
    public final void onUpgradeFinished() {
        // This log line is printed on every complete ack, including those that only move on to the
        // next segment.
        Logger.log(logTag, "====== 程序升级完毕 ======");
        receivedReplies++;
        if (expectedReplies == receivedReplies) {
            // After a complete ack the next segment goes straight to its start step, because its
            // ready was sent earlier.
            segmentIndex++;
            if (segmentIndex == firmwareSegments.size()) {
                // When the last segment is done, the timer stops, the indexes rewind, the UI is
                // told, and the session flag is cleared.
                cancelSendTimer();
                isUpgrading = false;
                segmentIndex = 0;
                segmentOffset = 0;
                if (uiListener != null && uiListener.get() != null) {
                    uiListener.get().onUpgradeComplete();
                }
                Logger.log(logTag, "====== 固件升级完毕 ======");
                Session.isFirmwareUpgrading = false;
            } else {
                dispatchSegmentStart();
            }
        }
    }

    /**
     * Clears the parsed segments, so prepareUpgrade must run again before another upgrade.
     * expectedReplies, receivedReplies and sendState are left for startUpgrade and the dispatch
     * methods to set.
     */
    public void resetUpgradeState() {
        /*取消正在发送的定时器*/
        cancelSendTimer();
        //重置所有状态参数
        this.isUpgrading = false;
        this.retryCount = 0;
        segmentIndex = 0;
        segmentOffset = 0;
        this.firmwareSegments.clear();
    }

    /**
     * Must run before any request, send or received packet, because postSendState, sendModel and
     * onPacketReceived use these handlers; repeated calls keep the handlers that already exist.
     */
    public void initHandlers() {
        if (messageHandler == null) {
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Messages without an obj are ignored, which includes replies with an
                    // unrecognised code.
                    if (msg.obj != null) {
                        if (msg.obj instanceof JXOTASendState) {
                            JXOTASendState sendState = (JXOTASendState) msg.obj;
                            dispatchSendState(sendState);
                        } else if (msg.obj instanceof JXOTAReplyState) {
                            JXOTAReplyState replyState = (JXOTAReplyState) msg.obj;
                            dispatchReplyState(replyState);
                        }
                    }
                }
            };
        }

        if (delayHandler == null) {
            delayHandler = new Handler(Looper.getMainLooper());
        }

    }

    /**
     * The timer ticks every 10 ms from the start, so timeoutElapsed is in milliseconds. For
     * example, LONG_TIMEOUT_MS of 10000 is 1000 ticks. The task counts on the Timer thread and
     * posts timeout handling to the main looper, where replies are handled.
     */
    public void startSendTimer() {
        sendTimer = new Timer();
        TimerTask sendTask = new TimerTask() {
            @Override
            public void run() {
                // Nothing is counted while no packet is waiting for a reply.
                if (!isSending) {
                    return;
                }
                if (currentModel == null)
                    return;

                //进行超时处理：
                if (timeoutElapsed >= currentModel.getPacketSize()) {
                    // The counter is reset on the Timer thread before posting, so the next timeout
                    // window starts at once while the handling runs later on the main looper.
                    timeoutElapsed = 0;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main looper, because a confirm may have arrived
                            // between the tick and this post.
                            if (!isSending) {
                                return;
                            }
                            // What a timeout does depends on the step. A version query resends up
                            // to its limit. A restart with no reply moves on to ready. A frame
                            // query with no reply starts a manual upgrade without the frame check.
                            // Every other step resends or fails.
                            if (sendState == JXOTASendState.DEVICE_VERSION) {
                                retryVersionQuery(currentModel);
                            } else if (sendState == JXOTASendState.DEVICE_RESTART) {
                                //不回复复位，则直接发送升级准备
                                dispatchSegmentReady();
                            } else if (sendState == JXOTASendState.FRAME_VERSION_QUERY) {
                                //没有机架号回复，则不检测
                                startUpgrade(false);
                            } else {
                                retryOrFailModel(currentModel);
                            }
                        }
                    });
                } else {
                    timeoutElapsed += 10;
                }
            }
        };
        // Starts immediately and repeats every 10 ms.
        sendTimer.schedule(sendTask, 0, 10);
    }

    public void onPacketReceived(byte[] data) {
        // Frames shorter than 7 bytes are always dropped, and every frame is dropped while no
        // upgrade or version check is active.
        if (data == null || data.length < 7) return;
        if (isUpgrading) {
            if ((byte) 0x55 != data[0]) return;
            // The checksum is the sum of every byte between the first and the last, cut to 8 bits,
            // and must equal the last byte. For 55 01 02 00 00 00 03, bytes 1-5 add up to 3, which
            // matches.
            int checkSum = 0;
            for (int i = 1; i <= data.length - 2; i++) {
                checkSum += data[i];
            }
            if ((byte) checkSum != data[data.length - 1]) {
                return;
            }
            // onConfirmReply compares this byte with targetAddress to decide whether the reply
            // belongs to the step in flight.
            receivedAddress = data[2];
            Message message = new Message();
            // Byte 3 is the reply code; any other code leaves message.obj null, so the handler
            // ignores the message.
            switch (data[3]) {
                case 0x00:
                    message.obj = JXOTAReplyState.REPLY_CONFIRM;
                    // A confirm restarts the timeout window right away on this thread, before the
                    // handler processes it.
                    this.timeoutElapsed = 0;
                    break;
                case 0x01:
                    message.obj = JXOTAReplyState.REPLY_DENY;
                    break;
                case 0x50:
                    byte[] deviceVersionData = new byte[]{(byte) 0x00, (byte) 0x00};
                    // Fields are read only when the frame is long enough, so a short 0x50 reply
                    // keeps the earlier deviceVersion and deviceFrameVersion.
                    if (data.length >= 8) {
                        deviceVersionData[0] = data[6];
                        deviceVersionData[1] = data[7];
                        deviceVersion = ByteUtils.littleEndianToUnsignedInt(deviceVersionData);
                    }
                    if (data.length >= 10) {
                        deviceVersionData[0] = data[8];
                        deviceVersionData[1] = data[9];
                        deviceFrameVersion = ByteUtils.littleEndianToUnsignedInt(deviceVersionData);
                    }
                    Logger.log(logTag, "设备机架号：" + deviceFrameVersion);
                    message.obj = JXOTAReplyState.REPLY_VERSION;
                    break;
                case 0x76:
                    byte[] frameVersionData = new byte[]{(byte) 0x00, (byte) 0x00};
                    if (data.length >= 8) {
                        frameVersionData[0] = data[6];
                        frameVersionData[1] = data[7];
                        deviceFrameVersion = ByteUtils.littleEndianToUnsignedInt(frameVersionData);
                    }
                    Logger.log(logTag, "设备机架号：" + deviceFrameVersion);
                    message.obj = JXOTAReplyState.REPLY_FRAME_VERSION;
                    break;
            }
            // Posting moves reply handling onto the main looper, where it runs one message at a
            // time alongside the step logic.
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Counters are reset before the first step is posted. The posted step runs later on the main
     * looper, so totalPacketCount below is set before any data packet reports progress.
     */
    public final void startUpgrade(boolean isAutoUpgrade) {
        this.retryCount = 0;
        isUpgrading = true; // 设置为升级中
        sentPacketCount = 0;
        segmentIndex = 0;
        expectedReplies = 0;
        receivedReplies = 0;
        // A restart goes out first only in auto mode on legacy devices; its ack or its timeout
        // then leads to the ready step.
        if (isAutoUpgrade) {
            if (supportsLegacyUpgrade()) {
                requestDeviceRestart();
            } else {
                dispatchSegmentReady();
            }
        } else {
            dispatchSegmentReady();
        }
        // The total is the sum of ceil(size / packetSize) over all segments: segments of 250 and
        // 100 bytes give 3 + 1 = 4 packets.
        totalPacketCount = 0;
        for (FirmwareSegment segment : firmwareSegments) {
            totalPacketCount += segment.getSize() / packetSize;
            if (segment.getSize() % packetSize != 0) totalPacketCount += 1;
        }
        if (uiListener != null && uiListener.get() != null) {
            uiListener.get()
                    .onUpgradeStart(autoUpgrade ? 0 : 1, supportsHallSensor());
        }
    }

    /**
     * True only for a connected device of kind 1 or 4; with no link or no device it returns false,
     * so no restart is sent.
     */
    public final boolean supportsLegacyUpgrade() {
        if (bleConnection == null) return false;
        JXDeviceModel deviceModel = this.bleConnection.getConnectedDevice();
        if (deviceModel == null) return false;

        switch (deviceModel.deviceKind) {
            case 1:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for device kinds 8, 16, 32 and 64; the result is passed to onUpgradeStart.
     */
    public final boolean supportsHallSensor() {
        if (bleConnection == null) return false;
        JXDeviceModel deviceModel = this.bleConnection.getConnectedDevice();
        if (deviceModel == null) return false;
        switch (deviceModel.deviceKind) {
            case 8:
            case 16:
            case 32:
            case 64:
                return true;
        }
        return false;
    }

    /**
     * A confirmed restart continues just like an unanswered one, with the ready step for the
     * current segment.
     */
    public final void handleDeviceRestart() {
        dispatchSegmentReady();
    }


    /**
     * Progress is reported before the packet is built: the third packet of 4 reports 75. The
     * offset sent with the packet is relative to the segment, while the bytes are copied using the
     * file offset.
     */
    public final void sendDataPacket(byte addr) {

        // 更新并回调进度
        sentPacketCount++;
        if (uiListener != null && uiListener.get() != null) {
            int progress = (int) ((sentPacketCount / (float) totalPacketCount) * 100);
            uiListener.get()
                    .onProgress(progress);
        }

        byte[] payload;
        int packetOffset = firmwareSegments.get(segmentIndex).getOffset() + segmentOffset;
        // The last packet of a segment is shortened to the bytes left: at segmentOffset 216 of a
        // 250-byte segment, 34 bytes are copied from the segment's file offset plus 216.
        if (segmentOffset + packetSize > firmwareSegments.get(segmentIndex).getSize()) {
            payload = copyFirmwareChunk(packetOffset,
                    firmwareSegments.get(segmentIndex).getSize() - segmentOffset);

        } else {
            payload = copyFirmwareChunk(packetOffset, packetSize);
        }
        JXBleOtaModel jxBleOtaModel = new JXBleOtaModel();
        jxBleOtaModel.upgradeState.delay = commandInterval;
        jxBleOtaModel.upgradeCallback = OtaPacketFactory.dataPacket(addr, segmentOffset, payload);
        jxBleOtaModel.packetSize = LONG_TIMEOUT_MS;
        sendModel(jxBleOtaModel);
    }
    /**
     * Most calls come from handler code on the main looper, but showMessage also fires directly
     * from prepareUpgrade on the caller's thread. onUpgradeStart receives 0 for auto or 1 for
     * manual, plus whether the device has a hall sensor.
     */
    public interface OtaUiListener {
        void showMessage(String message);

        void onUpgradeStart(int isAutoUpgrade, boolean supportHallSensor);

        void onProgress(int progress);

        void onUpgradeComplete();
    }

    /**
     * Results of startVersionCheck: the parsed version when a 0x50 reply arrives, or a failure
     * once the resend limit is passed.
     */
    public interface OtaVersionCallback {
        void onVersionReceived(int version);

        void onVersionQueryFailed();
    }

    /**
     * The step being sent or awaited; no switch in this class handles UNKNOWN.
     */
    public enum JXOTASendState {
        /**
         * 设备版本
         */
        DEVICE_VERSION,
        /**
         * 设备复位
         */
        DEVICE_RESTART,
        /**
         * 滚轮准备
         */
        ROLL_WHEEL_UPGRADE_READY,
        /**
         * 俯仰准备
         */
        PITCH_WHEEL_UPGRADE_READY,
        /**
         * 航向准备
         */
        HEADING_AXIS_UPGRADE_READY,
        /**
         * 滚轮传输开始
         */
        ROLL_WHEEL_UPGRADE_START,
        /**
         * 俯仰传输开始
         */
        PITCH_WHEEL_UPGRADE_START,
        /**
         * 航向传输开始
         */
        HEADING_AXIS_UPGRADE_START,
        /**
         * 滚轮传输中
         */
        ROLL_WHEEL_UPGRADE_DATA_B,
        /**
         * 俯仰传输中
         */
        PITCH_WHEEL_UPGRADE_DATA_B,
        /**
         * 航向传输中
         */
        HEADING_AXIS_UPGRADE_DATA_B,
        /**
         * 滚轮传输完成
         */
        ROLL_WHEEL_UPGRADE_COMPLETE,
        /**
         * 俯仰传输完成
         */
        PITCH_WHEEL_UPGRADE_COMPLETE,
        /**
         * 航向传输完成
         */
        HEADING_AXIS_UPGRADE_COMPLETE,
        /**
         * 帧版本查询
         */
        FRAME_VERSION_QUERY,
        /**
         * 未知
         */
        UNKNOWN,
    }

    /**
     * Reply kinds that onPacketReceived produces from codes 0x00, 0x01, 0x50 and 0x76; it never
     * produces UNKNOWN.
     */
    public enum JXOTAReplyState {
        /**
         * 确认
         */
        REPLY_CONFIRM,
        /**
         * 拒绝
         */
        REPLY_DENY,
        /**
         * 版本回复
         */
        REPLY_VERSION,
        /**
         * 帧版本回复
         */
        REPLY_FRAME_VERSION,
        /**
         * 未知
         */
        UNKNOWN,
    }
}
