/*
 * Turns raw Bluetooth bytes from a device into parsed commands and drives a four-step handshake
 * through a weakly held CommandCallback. sendInitCommand sends the first handshake frame.
 * onDataReceived answers 0xFF 0xFF replies of length 16 and 6 with the next handshake frames, then
 * reports the device ready. Data frames start with 0x55 and carry their payload length in byte 4;
 * onDataReceived either handles a whole frame directly or merges partial data through the device's
 * dataBuffer and splitCommands. handleCompleteCommand decodes each frame by command code, updates
 * the device model for some codes, and passes a DeviceMessage to onCommand.
 */
package app.bluetooth3;

import androidx.annotation.Nullable;

import app.common.ByteConverter;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import command.BaseChannel;
import command.Channel;

import camera.protocol.CommandBuilder;
import camera.protocol.DeviceMessage;
import device.bluetooth.CommandCodes;
import net.dortavo.StreamSession;
import app.model.CaptureConfig;
import app.model.DeviceStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.buffer.LogUtils;

/**
 * 蓝牙指令解析调度器：握手指令、完整指令、不完整指令、数据缓存
 */
public class BluetoothCommandParser {
    /**
     * Held weakly, so the parser does not keep the listener alive; every callback goes through
     * get().
     */
    public WeakReference<CommandCallback> listenerRef;
    public static final String LOG_TAG = "蓝牙日志" ;
    public static final String LOG_PREFIX = "示例厂商蓝牙解析 - " ;

    // 指令回调
    public interface CommandCallback {

        /**
         * Called once per decoded frame with the command code, the frame bytes and a DeviceMessage
         * whose params hold any values read for that code.
         */
        void onCommand(int code, JXDeviceModel deviceModel, byte[] buffer, DeviceMessage message);

        /**
         * Asks the listener to transmit a channel for the device; this parser always passes a null
         * session.
         */
        void onSendCommand(JXDeviceModel deviceModel, BaseChannel channel, @Nullable StreamSession session);

        /**
         * Called right after the fourth handshake frame is handed to onSendCommand, without
         * waiting for that send to finish.
         */
        void onDeviceReady(JXDeviceModel deviceModel);
    }

    /**
     * Only a weak reference is kept, so the caller must hold its own strong reference to the
     * listener for callbacks to keep arriving.
     */
    public BluetoothCommandParser(CommandCallback listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * 生成初始化指令(第一次握手)
     */
    public static byte[] buildInitCommand() {
        // Returns a new array on every call, so a caller may modify the bytes without affecting
        // later handshakes; the same holds for the other build methods.
        return new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x02, (byte) 0x01, (byte) 0xF7};
    }

    /**
     * 生成第四次握手指令
     */
    public static byte[] buildHandshakeAckCommand() {
        return new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x08, (byte) 0x03, (byte) 0x47, (byte) 0x57, (byte) 0x31, (byte) 0x30, (byte) 0x00, (byte) 0x00, (byte) 0x81};
    }

    /**
    * 生成第二次握手指令
     */
    public static byte[] buildHandshakeCommand() {
        // Sent first of the two frames that answer a 16-byte handshake reply; buildSyncCommand is
        // sent right after it.
        return new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x08, (byte) 0x03, (byte) 0x47, (byte) 0x57, (byte) 0x31, (byte) 0x30, (byte) 0x00, (byte) 0x30, (byte) 0xac};
    }



    /**
     * 生成第三次握手指令
     */
    public static byte[] buildSyncCommand() {
        return new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x02, (byte) 0x08, (byte) 0xB1};
    }




    /**
     * 蓝牙回调： 可能是不完整的指令也可能是多个指令拼接在一起的数据
     */
    public void onDataReceived(byte[] buffer, JXDeviceModel connectDevice) {
        // Empty or null input is ignored and leaves any cached partial frame in dataBuffer
        // untouched.
        if (buffer == null || buffer.length == 0) {
            return;
        }
//      有FF字节的是握手指令
        if (buffer.length >= 2 && buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFF) {
//        发送第二次和第三次握手指令
            if (buffer.length == 16) {
                // Replies starting with 0xFF 0xFF whose length is neither 16 nor 6 are dropped
                // without sending anything or touching the cache.
                LogUtils.debug(LOG_TAG,LOG_PREFIX + "蓝牙连接 - 第一次握手成功，开始第二次和第三次握手" );
                Channel channel= Channel.fromBytes(buildHandshakeCommand());
                listenerRef.get().onSendCommand(connectDevice, channel, null);
                Channel channelTimeSync = Channel.fromBytes(buildSyncCommand());
                listenerRef.get().onSendCommand(connectDevice, channelTimeSync, null);
            }
//        发送第四次握手指令
            else if (buffer.length == 6) {
                LogUtils.debug(LOG_TAG,LOG_PREFIX + "蓝牙连接 - 第三次握手成功，开始第四次握手" );
                Channel channel= Channel.fromBytes(buildHandshakeAckCommand());
                listenerRef.get().onSendCommand(connectDevice, channel, null);
                // 不等待第四次发送的回调，直接通知设备就绪
                listenerRef.get().onDeviceReady(connectDevice);
            }
        }
//        以0x55开头的才是数据指令
        else if (buffer[0] == 0x55) {
            // A 0x55 byte marks the start of a new frame, so any cached partial data is discarded
            // before this buffer is examined.
            connectDevice.dataBuffer.clear();
//            长度一样的，如果是完整的执行，不一样的认为是不完整的指令
            if (buffer.length >= 7) {
                // Seven bytes is the smallest frame, with a payload length of zero; a buffer that
                // CommandBuilder.isIntegrity accepts as a whole is handled as a single frame
                // without splitting.
                if (CommandBuilder.isIntegrity(buffer)) {
//                明确是完整的并且是只有一条的指令
                    handleCompleteCommand(buffer, connectDevice);
                } else {
//                    buffer本来就是个不完整的指令，需要解析重组，在最后面
                    //重新叠加
                    ByteConverter.appendTo(buffer, connectDevice.dataBuffer);
                    //从缓存获取总数据，也就是前半部分数据拼接上buffer的数据
                    ArrayList<HashMap> commands = splitCommands(ByteConverter.drainBuffer(connectDevice.dataBuffer), connectDevice);

                    // Since the cache was cleared above, the split works on this buffer alone.
                    // Complete entries are handled in order; each incomplete entry replaces the
                    // cache contents, so only the last fragment is kept for the next packet.
                    if (commands != null) {
                        Iterator<HashMap> it = commands.iterator();
                        while (it.hasNext()) {
                            HashMap command = it.next();
                            boolean isIntegrity = (boolean) command.get("command_isIntegrity");
                            byte[] commandData = (byte[]) command.get("command_data");

                            if (isIntegrity) {
                                handleCompleteCommand(commandData, connectDevice);
                            } else {
//                            清空数据
                                connectDevice.dataBuffer.clear();
//                            把非完整的指令数据加入到缓存中
                                ByteConverter.appendTo(commandData, connectDevice.dataBuffer);
                            }
                        }

                    }
                }

            } else {
                //                数据不完整，需要重组
                ByteConverter.appendTo(buffer, connectDevice.dataBuffer);
            }

        }
//        两者都不是认为是上一个不完整被截断了
        else {
//            叠加数据
            ByteConverter.appendTo(buffer, connectDevice.dataBuffer);

//            缓存中有值，缓存中有完整的，也需要解析清理数据
            ArrayList<HashMap> commands = splitCommands(ByteConverter.drainBuffer(connectDevice.dataBuffer), connectDevice);
            // Bytes starting with neither 0xFF 0xFF nor 0x55 are taken as the tail of a cut-off
            // frame: they are appended to the cache and the whole cache is split. If the cached
            // bytes do not begin with 0x55, splitCommands returns null and nothing is handled.
            if (commands != null) {
                Iterator<HashMap> it = commands.iterator();
                while (it.hasNext()) {
                    HashMap command = it.next();
                    boolean isIntegrity = (boolean) command.get("command_isIntegrity");
                    byte[] commandData = (byte[]) command.get("command_data");

                    if (isIntegrity) {
                        handleCompleteCommand(commandData, connectDevice);
                    } else {
//                            清空数据
                        connectDevice.dataBuffer.clear();
//                            把非完整的指令数据加入到缓存中
                        ByteConverter.appendTo(commandData, connectDevice.dataBuffer);
                    }
                }
            }
        }
    }



    /**
     * 统一调用回调接口类型网络回调调用逻辑
     */
    public final void dispatchCommand(int code, JXDeviceModel deviceModel, byte[] buffer, DeviceMessage message) {
        // Forwards to the listener held by listenerRef; every dispatch in handleCompleteCommand
        // goes through here.
        listenerRef.get().onCommand(code, deviceModel, buffer, message);
    }





    /**
     * 从缓存中解析指令：buffer是拼接后的所有数据
     */
    public final ArrayList<HashMap> splitCommands(byte[] buffer, JXDeviceModel connectDevice) {
        // Returns maps in stream order, each with command_data (byte[]) and command_isIntegrity
        // (Boolean), or null when at least seven bytes are given and they do not start with 0x55.
        if (buffer == null) {
            return null;
        }
        ArrayList<HashMap> commands = null;
        int bufferLength = buffer.length;
        // Fewer than seven bytes cannot hold the length byte and a whole frame, so the buffer is
        // returned as one incomplete entry; this check must come before buffer[4] is read.
        if (bufferLength < 7) {
            commands = new ArrayList<>();
            HashMap<String, Object> command = new HashMap<>();
            command.put("command_data", buffer);
            command.put("command_isIntegrity", false);
            commands.add(command);
            return commands;
        }
        if (buffer[0] != 0x55) {
            LogUtils.error(LOG_TAG,LOG_PREFIX + "解析指令 - 异常 - 开头不是0x55" + "   数据： " + ByteConverter.toHexString(buffer));
            return null;
        }
        // Frame length is byte 4 read unsigned plus 7. Example: byte 4 = 0x05 gives 12 bytes; byte
        // 4 = 0xFF gives 262.
        int commandDataLength=(buffer[4] & 0xFF)+7;
        if (bufferLength < commandDataLength) {
//         一个指令都不完整，全部放回缓冲区,继续等新数据
            commands = new ArrayList<>();
            HashMap<String, Object> command = new HashMap<>();
            command.put("command_data", buffer);
            command.put("command_isIntegrity", false);
            commands.add(command);
            return commands;
        }
        if (bufferLength == commandDataLength) {
//        刚好一个的完整指令
            commands = new ArrayList<>();
            // An exact fit is still checked with isIntegrity, so a frame that fails the check is
            // returned marked incomplete and the caller caches it.
            boolean isIntegrity = CommandBuilder.isIntegrity(buffer);
            HashMap<String, Object> command = new HashMap<>();
            command.put("command_data", buffer);
            command.put("command_isIntegrity", isIntegrity);
            commands.add(command);
            return commands;
        }
        if (bufferLength > commandDataLength) {
            LogUtils.debug(LOG_TAG,LOG_PREFIX + "蓝牙指令拆解 - 指令包含多条指令");
            commands = new ArrayList<>();
            //        多条指令
            byte[] commandData = new byte[commandDataLength];
            for (int i = 0; i < commandDataLength; i++) {
                commandData[i] = buffer[i];
            }
            boolean isIntegrity = CommandBuilder.isIntegrity(commandData);
            HashMap<String, Object> command = new HashMap<>();
            command.put("command_data", commandData);
            command.put("command_isIntegrity", isIntegrity);

//        获取剩余的数据，需要再次获取总数据
            byte[] oddCommandData = new byte[bufferLength - commandDataLength];
            for (int i = commandDataLength; i < buffer.length; i++) {
                oddCommandData[i - commandDataLength] = buffer[i];
            }
            ArrayList<HashMap> oddCommands = splitCommands(oddCommandData, connectDevice);
            // A null result means the remainder does not start with 0x55; it is kept as a single
            // incomplete entry after the first frame so the caller caches it.
            if (oddCommands == null) {
//        当前指令是完整的，剩下的不完整的指令要放回缓冲区
                HashMap<String, Object> newCommand = new HashMap<>();
                newCommand.put("command_data", oddCommandData);
                newCommand.put("command_isIntegrity", false);
                commands.add(command);
                commands.add(newCommand);
            } else if (oddCommands.isEmpty()) {
                commands.add(command);
            } else {
                commands.add(command);
                commands.addAll(oddCommands);
            }
        }
        return commands;
    }

    /**
     * Decodes one frame: the command code comes from CommandBuilder, bytes 1 and 2 are read
     * unsigned into arg1 and arg2, and the whole frame is kept as message.data. Each listed code
     * fills message.params, empty when it has no extra values, before dispatch. A null device, a
     * null parse result for codes 80 or -120, or a code-26 frame under 12 bytes returns without
     * dispatching.
     */
    public final void handleCompleteCommand(byte[] buffer, JXDeviceModel deviceModel) {
        if(null==deviceModel){
            return;
        }
        DeviceMessage message;
        int code = CommandBuilder.getCommandCode(buffer);
        int typeCode = (buffer[1]) & 0xFF;
        int operationCode = (buffer[2]) & 0xFF;
        String name=CommandBuilder.getCommandName(buffer);
        LogUtils.debug(LOG_TAG,LOG_PREFIX + "接收到完整指令⭐️：slcs" + " 指令类型："+name+"  接收到的数据 ==> " + ByteConverter.toHexString(buffer));
        message = new DeviceMessage();
        message.protocolVersion = 1;
        message.commandCode = code;
        message.arg1 = typeCode;
        message.arg2 = operationCode;
        message.data = buffer;
        if (code ==0) {
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        }
        else if (code == 1) {
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        }
        else if (code == 2) {
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        }
        else if (code == 16) {
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        } else if (code == -122) {
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        } else if (code == -127) {
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        }
        else if (code == -124) {
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        }
        else if (code == 80) {
            // 设备信息只在首次收到时解析
            if(deviceModel.connectionHandle==null){
                // A null parse result returns before dispatch; otherwise KEY_FIRST to KEY_FOURTH
                // fill version, index, title and description of a new CaptureConfig, stored as
                // connectionHandle.
                HashMap<String, Object> deviceDetails = CommandBuilder.parseDeviceInfo(buffer);
                if (deviceDetails == null) {
                    return;
                }
                int serialNumber = (int) deviceDetails.get(CommandBuilder.KEY_FIRST);
                int modelIndex = (int) deviceDetails.get(CommandBuilder.KEY_SECOND);
                String version = (String) deviceDetails.get(CommandBuilder.KEY_THIRD);
                String hardwareVersion = (String) deviceDetails.get(CommandBuilder.KEY_FOURTH);
                CaptureConfig deviceInfo = new CaptureConfig();
                deviceInfo.version = serialNumber;
                deviceInfo.index = modelIndex;
                deviceInfo.title = version;
                deviceInfo.description = hardwareVersion;
                deviceModel.connectionHandle = deviceInfo;
            }
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        } else if (code == 81) {
//            将之前的消息保存起来
            deviceModel.bondTask = deviceModel.connectTask;
//            构建最新的
            DeviceStatus task = new DeviceStatus();
            // transportMode is copied from the device before parseDeviceStatus fills in the rest,
            // so the new status starts from the device's current mode.
            task.transportMode = deviceModel.transportMode;
            CommandBuilder.parseDeviceStatus(buffer, task);
            deviceModel.connectTask = task;
            // 按状态等级换算状态码
            int state2 =0xFE;
            // Levels 1 to 4 map to 0x80, 0x00, 0x40 and 0xC0; any other level leaves 0xFE.
            // Example: level 3 sets statusCode to 0x40, which is 64.
            switch (task.level) {
                case 4:
                    state2 = 0xc0;
                    break;
                case 3:
                    state2 = 0x40;
                    break;
                case 2:
                    state2 = 0x00;
                    break;
                case 1:
                    state2 = 0x80;
                    break;
            }
            deviceModel.statusCode = state2;
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        }
        else if (code == 97) {
            // The mode value is translated by CommandCodes.getModeCode; statusCode is written by
            // both code 81 and code 97 frames, so the latest such frame wins.
            int status = CommandBuilder.getModeValue(buffer);
            deviceModel.statusCode = CommandCodes.getModeCode(status);
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        }
        else if (code == 23) {
            int dead_heading = CommandBuilder.getDeadHeading(buffer);
            int dead_pitch = CommandBuilder.getDeadPitch(buffer);
            int follow_speed_heading = CommandBuilder.getFollowSpeedHeading(buffer);
            int follow_speed_pitch = CommandBuilder.getFollowSpeedPitch(buffer);
            HashMap<String, Object> params = new HashMap<>();
            params.put("query_deadHeading", dead_heading);
            params.put("query_deadPitch", dead_pitch);
            params.put("query_follow_speedHeading", follow_speed_heading);
            params.put("query_follow_speedPitch", follow_speed_pitch);
            message.params = params;
            dispatchCommand(code, deviceModel, buffer, message);
        } else if (code == 26) {
            // Bytes 9 to 11 are read directly, so shorter frames are dropped without dispatch.
            if (buffer.length < 12) {
                return;
            }
            // Casting a byte to short keeps its sign, so 0xFF becomes -1 and 0x80 becomes -128;
            // the values reach params as int.
            short joyStick_speed_roll = (short) buffer[9];
            short joyStick_speed_pitch = (short) buffer[10];
            short joyStick_speed_heading = (short) buffer[11];
            boolean joystick_rollReversion = CommandBuilder.isRollReversed(buffer);
            boolean joystick_verticalReversion = CommandBuilder.isVerticalReversed(buffer);
            boolean joystick_horizontalReversion = CommandBuilder.isHorizontalReversed(buffer);
            HashMap<String, Object> params = new HashMap<>();
            params.put("query_joyStick_speedRoll", (int) joyStick_speed_roll);
            params.put("query_joyStick_speedPitch", (int) joyStick_speed_pitch);
            params.put("query_joyStick_speedHeading", (int) joyStick_speed_heading);
            params.put("query_joystick_rollReversion", joystick_rollReversion);
            params.put("query_joystick_verticalReversion", joystick_verticalReversion);
            params.put("query_joystick_horizontalReversion", joystick_horizontalReversion);
            message.params = params;
            dispatchCommand(code, deviceModel, buffer, message);
        } else if (code == 39) {
            int zero_roll = CommandBuilder.getZeroRoll(buffer);
            int zero_pitch = CommandBuilder.getZeroPitch(buffer);
            int zero_heading = CommandBuilder.getZeroHeading(buffer);
            HashMap<String, Object> params = new HashMap<>();
            params.put("query_zeroPosition_roll", zero_roll);
            params.put("query_zeroPosition_pitch", zero_pitch);
            params.put("query_zeroPosition_heading", zero_heading);
            message.params = params;
            dispatchCommand(code, deviceModel, buffer, message);
        }
        // 姿态微调
        else if (code == 21) {
            int attitudeRoll = CommandBuilder.getAttitudeRoll(buffer);
            HashMap<String, Object> params = new HashMap<>();
            params.put("query_attitudeTune_roll", attitudeRoll);
            message.params = params;
            dispatchCommand(code, deviceModel, buffer, message);
        }
        // app功能开关
        else if (code == -120) {
            // A null result from parseFunctionSwitch returns without dispatch; otherwise KEY_FIRST
            // and KEY_SECOND give the function and its status.
            HashMap<String, Object> result = CommandBuilder.parseFunctionSwitch(buffer);
            if (result == null) {
                return;
            }
            int switchCode = (int) result.get(CommandBuilder.KEY_FIRST);
            int switchStatus = (int) result.get(CommandBuilder.KEY_SECOND);
            HashMap<String, Object> params = new HashMap<>();
            params.put("appFunctionSwitch_function", switchCode);
            params.put("appFunctionSwitch_switchStatus", switchStatus);
            message.params = params;
            dispatchCommand(code, deviceModel, buffer, message);
        } else {
            // Codes not listed above are logged by name and still dispatched with empty params, so
            // the listener sees every complete frame.
            LogUtils.error(LOG_TAG,LOG_PREFIX + "未补上的功能码：" + name);
            message.params = new HashMap<>();
            dispatchCommand(code, deviceModel, buffer, message);
        }
    }




    /**
     * Starts the handshake; the device's 16-byte 0xFF 0xFF reply then continues it in
     * onDataReceived.
     */
    public void sendInitCommand(JXDeviceModel connectDevice) {
        Channel channel= Channel.fromBytes(buildInitCommand());
        listenerRef.get().onSendCommand(connectDevice, channel, null);
    }
}
