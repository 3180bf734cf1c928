/*
 * Sends gimbal commands and interprets replies according to a mode set by setMode. MODE_PANORAMA
 * routes to PanoramaModeHandler and MODE_STANDARD to StandardModeHandler. Any other value,
 * including the initial 0, makes every dispatch method do nothing and makes handleCommand return
 * false. Both handlers reach the device through a BleManager held by WeakReference and look up the
 * connected JXDeviceModel on each call. The panorama handler wraps a value key and bytes with
 * CommandBuilder.setPanorama, and the standard handler sends FrameCodec frames plus MoveRequest
 * messages.
 */
package app.panorama;

import app.ble.BleManager;

import app.gl.Logger;

import app.camera.move.MoveRequest;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.WeakReference;

import protocol.CommandBuilder;
import protocol.FrameCodec;
import protocol.FrameInfo;

/**
 * 全景模式控制器。
 * <p>
 * 根据当前模式，把启动、停止、发送数据、查询和回包处理派发给全景模式或标准模式处理器。
 */
public class PanoramaController {

    /**
     * Log tag returned by getTag and used by the panorama handler's log lines.
     */
    public static final String TAG = "a";

    public WeakReference<BleManager> viewRef;

    public static String getTag() {
        return TAG;
    }

//    analysis logic

    /**
     * 按当前模式处理设备回包
     *
     * @param packet 数据包
     * @return 是否要进行后续业务逻辑处理
     */
    public boolean handleCommand(int command, JXDeviceModel deviceModel, byte[] packet, FrameInfo messageInfo) {
        if (mode == MODE_PANORAMA) {
            return panoramaHandler.handleCommand(command, deviceModel, packet, messageInfo);
        } else if (mode == MODE_STANDARD) {
            return standardHandler.handleCommand(command, deviceModel, packet, messageInfo);
        }
        return false;
    }

//    mode

    // 模式常量定义
    public static final int MODE_STANDARD = 1;  // 标准模式
    public static final int MODE_PANORAMA = 2;  // 全景模式

    // 命令码
    private static final int CMD_PANORAMA = 16421;
    private static final int CMD_STATUS_REPLY = 81;

    // 全景回包中结果值的键
    private static final String TAG_PANORAMA = "panorama_valueKey";

    // 模式控制核心字段
    public int mode;

    // 全景模式处理器
    public PanoramaModeHandler panoramaHandler;

    /**
     * Builds panorama frames with CommandBuilder.setPanorama: value key 3 with four zero bytes
     * enters panorama, 0 with four zero bytes exits, and 1 carries caller data.
     */
    public class PanoramaModeHandler {

        public WeakReference<BleManager> viewRef;

        public PanoramaModeHandler(BleManager view) {
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * 处理全景模式相关命令
         *
         * @param command     命令码
         * @param deviceModel 设备模型
         * @param packet      数据包
         * @param messageInfo 消息信息
         * @return 是否要进行后续业务逻辑处理
         */
        public boolean handleCommand(int command, JXDeviceModel deviceModel, byte[] packet, FrameInfo messageInfo) {
            switch (command) {
                case CMD_PANORAMA:
                    Integer valueKey = (Integer) messageInfo.extras.get(TAG_PANORAMA);
                    // Only value 1, reaching the set target position, returns true. Values 0, 2
                    // and 3 only log, any other value does nothing, and all of them end in false.
                    switch (valueKey) {
                        case 0:
                            Logger.log(getTag(), "全景 - yg - 设置成功");
                            break;
                        case 1:
                            Logger.log(getTag(), "全景 - yg - 到达设置目标位置");
                            return true;
                        case 2:
                            Logger.log(getTag(), "全景 - yg - 退出全景");
                            break;
                        case 3:
                            Logger.log(getTag(), "全景 - yg - 错误码：直接退出");
                            break;
                    }
                    break;
            }
            return false;
        }

        /**
         * Looks up the connected model on every call instead of caching it, so a model connected
         * later is used.
         */
        public void sendHandshake(@Nullable MoveRequest cmd) {
            BleManager view = viewRef.get();
            JXDeviceModel deviceModel = view.findConnectedModel();

            view.sendHandshake(deviceModel, cmd);
        }

        /**
         * Wraps valueKey and data in one panorama frame and sends it to the connected model with
         * no callback.
         */
        public void sendCommand(int valueKey, byte[] data) {
            BleManager view = viewRef.get();
            JXDeviceModel deviceModel = view.findConnectedModel();

            view.sendCommand(deviceModel, CommandBuilder.setPanorama(valueKey, data), null);
        }

        /**
         * Sends a handshake with no MoveRequest; PanoramaController.start uses it in panorama
         * mode.
         */
        public void notifyIdle() {
            sendHandshake(null);
        }

        public void enterPanorama() {
            sendCommand(0x03, new byte[]{0x00, 0x00, 0x00, 0x00});
        }

        public void sendPayload(byte[] payload) {
            sendCommand(0x01, payload);
        }

        public void exitPanorama() {
            // Exit is value key 0 with four zero bytes; PanoramaController.reset sends it.
            sendCommand(0x00, new byte[]{0x00, 0x00, 0x00, 0x00});
        }

    }

    // 标准模式处理器
    public StandardModeHandler standardHandler;

    /**
     * Drives standard mode with FrameCodec frames and MoveRequest messages. Unlike the panorama
     * handler, it also sends a status query.
     */
    public class StandardModeHandler {

        public WeakReference<BleManager> viewRef;

        public StandardModeHandler(BleManager view) {
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * 处理标准模式相关命令
         *
         * @param command     命令码
         * @param deviceModel 设备模型
         * @param packet      数据包
         * @param messageInfo 消息信息
         * @return 是否要进行后续业务逻辑处理
         */
        public boolean handleCommand(int command, JXDeviceModel deviceModel, byte[] packet, FrameInfo messageInfo) {
            switch (command) {
                case CMD_STATUS_REPLY:
                    // True only when the model has a state listener whose statusValue is anything
                    // but 1. For example, statusValue 0 gives true, while a missing listener gives
                    // false.
                    return deviceModel.stateListener != null && deviceModel.stateListener.statusValue != 1;
            }
            return false;
        }

        public void sendHandshake(@Nullable MoveRequest cmd) {
            BleManager view = viewRef.get();
            JXDeviceModel deviceModel = view.findConnectedModel();

            view.sendHandshake(deviceModel, cmd);
        }

        public void notifyIdle() {
            sendHandshake(null);
        }

        /**
         * Three sends in this order: frame 18 zero, an empty handshake, then MoveRequest(200)
         * through sendByStatus. PanoramaController.stop calls this in standard mode.
         */
        public void start() {
            BleManager view = viewRef.get();
            JXDeviceModel deviceModel = view.findConnectedModel();

            view.sendCommand(deviceModel, FrameCodec.buildFrame18Zero(), null);
            sendHandshake(null);

            MoveRequest cmd = new MoveRequest(200);
            view.sendByStatus(deviceModel, cmd);
        }

        /**
         * 向标准模式发送数据
         */
        public void sendPayload(byte[] payload) {
            BleManager view = viewRef.get();
            // Sent through sendCommandWithId; PanoramaController.sendData routes here in standard
            // mode.
            view.sendCommandWithId(view.findConnectedModel(), FrameCodec.buildFrame17(payload), 120);
        }

        /**
         * 查询设备状态
         */
        public void queryStatus() {
            BleManager view = viewRef.get();
            // Only PanoramaController.query calls this, and only in standard mode.
            view.sendCommand(view.findConnectedModel(), FrameCodec.buildFrame81(), null);
        }

        public void startWithStatus() {
            BleManager view = viewRef.get();
            JXDeviceModel deviceModel = view.findConnectedModel();
            // When no model is connected, nothing at all is sent.
            if (deviceModel == null) {
                return;
            }

            MoveRequest moveRequest = new MoveRequest(150);
            view.sendCommandMode0(deviceModel, moveRequest);

            // The MoveRequest(200) handshake is sent only when isClass64 returns true, between the
            // mode-0 command and frame 18 one.
            if (deviceModel.isClass64()) {
                MoveRequest handshakeRequest = new MoveRequest(200);
                sendHandshake(handshakeRequest);
            }

            view.sendCommandWithId(deviceModel, FrameCodec.buildFrame18One(), 150);
        }

    }

    /**
     * PanoramaController 的构造函数。
     *
     * @param view 当前的蓝牙设备管理器，用来访问设备连接和数据发送
     */
    public PanoramaController(BleManager view) {
        // 使用弱引用持有外部传入的 BleManager
        this.viewRef = new WeakReference<>(view);
        // 初始时未选择模式
        this.mode = 0;

        // 初始化子控制器
        panoramaHandler = new PanoramaModeHandler(view);
        // Both handlers take the same BleManager, each in its own WeakReference.
        standardHandler = new StandardModeHandler(view);
    }

    // 获取当前控制器所在模式
    public int getMode() {
        return mode;
    }

    /**
     * Both modes do the same here: a handshake with no MoveRequest.
     */
    public void start() {
        if (mode == MODE_PANORAMA) {
            panoramaHandler.notifyIdle();
        } else if (mode == MODE_STANDARD) {
            standardHandler.notifyIdle();
        }
    }

    /**
     * In panorama mode this sends the enter frame; in standard mode it runs
     * StandardModeHandler.start's three-send sequence.
     */
    public void stop() {
        if (mode == MODE_PANORAMA) {
            panoramaHandler.enterPanorama();
        } else if (mode == MODE_STANDARD) {
            standardHandler.start();
        }
    }

    /**
     * 向设备发送自定义数据。
     *
     * @param payload 要发送的原始字节数组数据
     */
    public void sendData(byte[] payload) {
        // 根据当前模式选择对应的数据发送方法
        if (mode == MODE_PANORAMA) {
            panoramaHandler.sendPayload(payload);
        } else if (mode == MODE_STANDARD) {
            standardHandler.sendPayload(payload);
        }
    }

    /**
     * 仅在标准模式下执行状态查询。
     */
    public void query() {
        // 只有标准模式会调用 queryStatus
        switch (mode) {
            // Panorama mode has no status query, so nothing is sent.
            case MODE_PANORAMA:
                break;
            case MODE_STANDARD:
                standardHandler.queryStatus();
                break;
        }
    }

    /**
     * Panorama mode sends the exit frame; standard mode runs startWithStatus.
     */
    public void reset() {
        if (mode == MODE_PANORAMA) {
            panoramaHandler.exitPanorama();
        } else if (mode == MODE_STANDARD) {
            standardHandler.startWithStatus();
        }
    }

    /**
     * 设置工作模式。
     *
     * @param mode 新的模式值，MODE_PANORAMA 或 MODE_STANDARD
     */
    public void setMode(int mode) {
        // Any int is stored. Values other than MODE_STANDARD and MODE_PANORAMA make the dispatch
        // methods do nothing and make handleCommand return false.
        this.mode = mode;
    }


}
