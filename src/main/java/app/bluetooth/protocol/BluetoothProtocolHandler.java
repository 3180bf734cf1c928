/*
 * Turns raw Bluetooth notifications from a device into parsed command frames, and drives a
 * byte-level connect exchange. Replies that begin with two 0xFF bytes advance that exchange
 * according to their length, sending fixed packets through the callback. All other data is treated
 * as frame data: it is either parsed at once or kept in the device's dataBuffer until
 * splitCommands can cut it into frames of 7 bytes plus a length byte. Each complete frame goes to
 * parseCommand, which updates some device fields for a few command codes, builds a FrameInfo with
 * optional extras and hands it to Callback.onParsed. The exchange starts with sendInit; later
 * steps are sent only in response to received replies.
 */
package app.bluetooth.protocol;

import app.gl.Logger;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.camera.move.MoveRequest;
import app.protocol2.Packet2;
import app.protocol2.RawPacket;

import device.ControlParams;
import data.DeviceCodecInfo;
import data.DeviceState;
import protocol.FrameCodec;
import protocol.FrameInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.ByteUtils;

public class BluetoothProtocolHandler {

    /**
     * Receiver of everything the handler produces: outgoing packets, parsed frames and the
     * connected-state change. The handler calls it directly from within onReceive.
     */
    public interface Callback {
        void sendCommand(JXDeviceModel device, Packet2 packet, @Nullable MoveRequest request);
        void onParsed(int command, JXDeviceModel device, byte[] payload, FrameInfo frame);

        void onConnectStateChanged(JXDeviceModel device, JXDeviceModel.JXDeviceConnectType connected);
    }

    public static final String TAG = "a";
    public static final String LOG_PREFIX = "示例厂商蓝牙解析 - ";

    /**
     * Held weakly, so the handler does not keep the callback alive. The owner must keep its own
     * strong reference, because get() yields null once the callback is collected, and every send
     * or dispatch calls it without checking.
     */
    public WeakReference<Callback> callbackRef;

    public BluetoothProtocolHandler(Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * Each make method returns a new array on every call, so a caller may change the bytes without
     * affecting later packets. This packet is sent by sendInit to open the exchange.
     */
    public static byte[] makeInitPacket() {
        return new byte[]{(byte) 0xFF, (byte) 0xFF, 0x00, 0x02, 0x01, (byte) 0xF7};
    }

    /**
     * Sent once a 6-byte reply starting with two 0xFF bytes arrives, just before the device is
     * reported connected.
     */
    public static byte[] makeQueryPacket() {
        return new byte[]{(byte) 0xFF, (byte) 0xFF, 0x00, 0x08, 0x03, 0x47, 0x57, 0x31, 0x30, 0x00, 0x00, (byte) 0x81};
    }

    /**
     * Sent, followed by makeHandshakePacket, when a 16-byte reply starting with two 0xFF bytes
     * arrives.
     */
    public static byte[] makeAckPacket() {
        return new byte[]{(byte) 0xFF, (byte) 0xFF, 0x00, 0x08, 0x03, 0x47, 0x57, 0x31, 0x30, 0x00, 0x30, (byte) 0xAC};
    }

    public static byte[] makeHandshakePacket() {
        return new byte[]{(byte) 0xFF, (byte) 0xFF, 0x00, 0x02, 0x08, (byte) 0xB1};
    }

    /**
     * First step of the connect exchange: the packet is wrapped as a raw packet and sent with no
     * MoveRequest.
     */
    public void sendInit(JXDeviceModel device) {
        Packet2 rawPacket = RawPacket.createRaw(makeInitPacket());
        this.callbackRef.get().sendCommand(device, rawPacket, null);
    }

    /**
     * Entry point for every notification. The device and its dataBuffer carry state between calls,
     * so the chunks of one frame must pass through this method in order, for the same device.
     */
    public void onReceive(byte[] data, JXDeviceModel device) {
        if (data == null || data.length == 0) {
            return;
        }
        // -1 is the signed value of 0xFF. Replies of this kind are matched only by total length;
        // any length other than 16 or 6 is ignored and nothing is buffered.
        if (data.length >= 2 && data[0] == -1 && data[1] == -1) {
            if (data.length == 16) {
                Logger.debug(TAG, LOG_PREFIX + "蓝牙连接 - 第一次握手成功，开始第二次和第三次握手");
                Packet2 packet = RawPacket.createRaw(makeAckPacket());
                // The two packets go out in this order, ack first, through separate sendCommand
                // calls.
                this.callbackRef.get().sendCommand(device, packet, null);
                Packet2 handshake = RawPacket.createRaw(makeHandshakePacket());
                this.callbackRef.get().sendCommand(device, handshake, null);
            } else if (data.length == 6) {
                Logger.debug(TAG, LOG_PREFIX + "蓝牙连接 - 第三次握手成功，开始第四次握手");
                Packet2 packet = RawPacket.createRaw(makeQueryPacket());
                this.callbackRef.get().sendCommand(device, packet, null);
                // Connected state is reported only after the query packet has been handed to
                // sendCommand.
                this.callbackRef.get().onConnectStateChanged(device, JXDeviceModel.JXDeviceConnectType.DeviceConnected);
            }

        } else if (data[0] == 0x55) {
            device.dataBuffer.clear();

            // Fewer than 7 bytes cannot hold a whole frame, so the chunk waits in the buffer for
            // the rest.
            if (data.length < 7) {
                ByteUtils.appendBytes(data, device.dataBuffer);
            } else {
                // A chunk that is already one valid frame is parsed directly, and the buffer stays
                // empty.
                if (FrameCodec.isValidFrame(data)) {
                    this.parseCommand(data, device);

                } else {
                    ByteUtils.appendBytes(data, device.dataBuffer);
                    // The chunk may hold several frames or be an invalid one, and splitting the
                    // buffer decides which. When splitCommands returns null, the buffer keeps the
                    // bytes just appended.
                    ArrayList<HashMap> commands = this.splitCommands(ByteUtils.toByteArray(device.dataBuffer), device);
                    if (commands != null) {
                        device.dataBuffer.clear();
                        for (HashMap command : commands) {
                            boolean integrity = (boolean) command.get("command_isIntegrity");
                            byte[] bytes = (byte[]) command.get("command_data");
                            if (integrity) {
                                this.parseCommand(bytes, device);
                            } else {
                                // Each item that is not a valid whole frame replaces the buffer
                                // content. After the loop the buffer therefore holds only the last
                                // failed item, whether that is a trailing partial frame or a
                                // full-length frame whose check failed.
                                device.dataBuffer.clear();
                                ByteUtils.appendBytes(bytes, device.dataBuffer);
                            }
                        }
                    }
                }
            }

        } else {
            // Bytes that start with neither 0xFF nor 0x55 are treated as the continuation of a
            // frame already in the buffer, and the whole buffer is split again.
            ByteUtils.appendBytes(data, device.dataBuffer);
            ArrayList<HashMap> commands = this.splitCommands(ByteUtils.toByteArray(device.dataBuffer), device);
            if (commands != null) {
                device.dataBuffer.clear();
                for (HashMap command : commands) {
                    boolean integrity = (boolean) command.get("command_isIntegrity");
                    byte[] bytes = (byte[]) command.get("command_data");
                    if (integrity) {
                        this.parseCommand(bytes, device);
                    } else {
                        device.dataBuffer.clear();
                        ByteUtils.appendBytes(bytes, device.dataBuffer);
                    }
                }
            }
        }
    }

    /**
     * Forwards a parsed frame to Callback.onParsed on the calling thread.
     */
    public final void dispatch(int command, JXDeviceModel device, byte[] payload, FrameInfo frame) {
        this.callbackRef.get().onParsed(command, device, payload, frame);
    }

    /**
     * Cuts a buffer into frames and returns a list of maps; command_data holds each frame's bytes
     * and command_isIntegrity tells whether they form a valid frame. A frame's length is 7 plus
     * the unsigned byte at index 4, so data[4] = 5 gives 12 bytes. Null is returned for null input
     * or when data of at least 7 bytes does not start with 0x55.
     */
    public final ArrayList<HashMap> splitCommands(byte[] data, JXDeviceModel device) {
        if (data == null) {
            return null;
        }

        int totalLength = data.length;

        // Too short to read the length byte, so the data is returned as one incomplete item and
        // the caller keeps it buffered.
        if (totalLength < 7) {
            ArrayList<HashMap> items = new ArrayList<>();
            HashMap item = new HashMap();
            item.put("command_data", data);
            item.put("command_isIntegrity", false);
            items.add(item);
            return items;
        }

        if (data[0] != (byte) 0x55) {
            String hex = ByteUtils.bytesToHex(data);
            Logger.error(TAG, LOG_PREFIX + "解析指令 - 异常 - 开头不是0x55   数据： " + hex);
            return null;
        }

        // & 0xFF reads the length byte as unsigned, so 0x80 gives a frame of 135 bytes rather than
        // a negative length.
        int actualLength = 7 + (data[4] & 0xFF);
        // Only part of the frame has arrived, so the caller keeps it and waits for more.
        if (totalLength < actualLength) {
            ArrayList<HashMap> items = new ArrayList<>();
            HashMap item = new HashMap();
            item.put("command_data", data);
            item.put("command_isIntegrity", false);
            items.add(item);
            return items;
        }

        if (totalLength == actualLength) {
            ArrayList<HashMap> items = new ArrayList<>();
            boolean integrity = FrameCodec.isValidFrame(data);
            HashMap item = new HashMap();
            item.put("command_data", data);
            item.put("command_isIntegrity", integrity);
            items.add(item);
            return items;
        }

        // Example: 20 bytes with data[4] = 5 yield a 12-byte first frame and an 8-byte remainder,
        // and the remainder is split by recursion in the same way.
        if (totalLength > actualLength) {
            Logger.debug(TAG, LOG_PREFIX + "蓝牙指令拆解 - 指令包含多条指令");
            ArrayList<HashMap> items = new ArrayList<>();
            byte[] validCommand = new byte[actualLength];
            for (int i = 0; i < actualLength; i++) {
                validCommand[i] = data[i];
            }
            boolean integrity = FrameCodec.isValidFrame(validCommand);
            HashMap item = new HashMap();
            item.put("command_data", validCommand);
            item.put("command_isIntegrity", integrity);
            byte[] remaining = new byte[totalLength - actualLength];
            for (int i = actualLength; i < data.length; i++) {
                remaining[i - actualLength] = data[i];
            }
            ArrayList<HashMap> remainingItems = this.splitCommands(remaining, device);
            // Null from the recursive call means the remainder is at least 7 bytes long and does
            // not start with 0x55. It is then kept as one incomplete item rather than dropped.
            if (remainingItems == null) {
                HashMap remainItem = new HashMap();
                remainItem.put("command_data", remaining);
                remainItem.put("command_isIntegrity", false);
                items.add(item);
                items.add(remainItem);
                return items;
            }

            if (remainingItems.size() == 0) {
                items.add(item);
                return items;
            } else {
                items.add(item);
                items.addAll(remainingItems);
                return items;
            }
        }

        return null;
    }

    /**
     * Decodes one complete frame, fills a FrameInfo and dispatches it. Every branch ends in
     * dispatch except three cases, which return silently: device is null, code 80's info cannot be
     * parsed, or a code 26 frame is shorter than 12 bytes.
     */
    public final void parseCommand(byte[] payload, JXDeviceModel device) {
        if (device == null) {
            return;
        }

        int commandCode = FrameCodec.commandCodeAt3(payload);
        // type and flags are the unsigned bytes at indexes 1 and 2, so the payload must hold at
        // least 3 bytes.
        int type = payload[1] & 0xFF;
        int flags = payload[2] & 0xFF;
        String commandName = FrameCodec.describeFunctionCode(payload);
        String hex = ByteUtils.bytesToHex(payload);
        Logger.debug(TAG, LOG_PREFIX + "接收到完整指令⭐️：slcs 指令类型：" + commandName + "  接收到的数据 ==> " + hex);

        FrameInfo frame = new FrameInfo();
        // sequence is fixed at 1, and the length field receives the command code.
        frame.sequence = 1;
        frame.length = commandCode;
        frame.type = type;
        frame.flags = flags;
        frame.payload = payload;

        // These codes carry no extras, so the frame goes out with an empty map, the same way
        // unknown codes do.
        if (commandCode == 0) {
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 1) {
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 2) {
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 16) {
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == -122) {
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == -124) {
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == -127) {
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 80) {
            // Device info is decoded only the first time. Once connectionListener holds a
            // DeviceCodecInfo, later code 80 frames are dispatched without being parsed again.
            if (device.connectionListener == null) {
                HashMap info = FrameCodec.parseDeviceInfo(payload);
                if (info == null) {
                    // Info that cannot be parsed drops the frame entirely, without dispatch.
                    return;
                }
                int versionCode = (int) info.get(FrameCodec.keyOne);
                int deviceLevel = (int) info.get(FrameCodec.keyTwo);
                String deviceName = (String) info.get(FrameCodec.keyThree);
                String deviceModel = (String) info.get(FrameCodec.keyFour);
                DeviceCodecInfo codecInfo = new DeviceCodecInfo();
                codecInfo.versionCode = versionCode;
                codecInfo.deviceLevel = deviceLevel;
                codecInfo.deviceName = deviceName;
                codecInfo.deviceModel = deviceModel;
                device.connectionListener = codecInfo;
            }

            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 81) {
            // The previous state object moves to secondaryListener before the new one replaces it,
            // so both the old and the new state are on the device when onParsed runs.
            device.secondaryListener = device.stateListener;
            DeviceState deviceState = new DeviceState();
            // deviceType is set on the new state before parseStatusFlags fills in the rest.
            deviceState.deviceType = device.deviceType;
            FrameCodec.parseStatusFlags(payload, deviceState);
            device.stateListener = deviceState;

            // statusLevel maps to device.status as follows: 4 to 192, 3 to 64, 2 to 0, 1 to 128,
            // and any other value to 254.
            if (deviceState.statusLevel == 4) {
                device.status = 192;
            } else if (deviceState.statusLevel == 3) {
                device.status = 64;
            } else if (deviceState.statusLevel == 2) {
                device.status = 0;
            } else if (deviceState.statusLevel == 1) {
                device.status = 128;
            } else {
                device.status = 254;
            }

            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 97) {
            // status is derived from the masked bits through ControlParams.mapShortMode.
            device.status = ControlParams.mapShortMode(FrameCodec.extractMaskBits(payload));
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 23) {
            int query_deadHeading = FrameCodec.parseValueAt6(payload);
            int query_deadPitch = FrameCodec.parseValueAt8(payload);
            int query_follow_speedHeading = FrameCodec.parseValueAt10(payload);
            int query_follow_speedPitch = FrameCodec.parseValueAt12(payload);

            HashMap result = new HashMap();
            result.put("query_deadHeading", query_deadHeading);
            result.put("query_deadPitch", query_deadPitch);
            result.put("query_follow_speedHeading", query_follow_speedHeading);
            result.put("query_follow_speedPitch", query_follow_speedPitch);
            frame.extras = result;
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 26) {
            // The reads below reach index 11, so shorter frames are dropped without dispatch.
            if (payload.length < 12) {
                return;
            }
            // Casting a byte to short keeps its sign, so 0xF6 is stored as -10, not 246.
            short query_joyStick_speedRoll = (short) payload[9];
            short query_joyStick_speedPitch = (short) payload[10];
            short query_joyStick_speedHeading = (short) payload[11];
            boolean query_joystick_rollReversion = FrameCodec.flagAt6(payload);
            boolean query_joystick_verticalReversion = FrameCodec.flagAt7(payload);
            boolean query_joystick_horizontalReversion = FrameCodec.flagAt8(payload);

            HashMap result = new HashMap();
            result.put("query_joyStick_speedRoll", (int) query_joyStick_speedRoll);
            result.put("query_joyStick_speedPitch", (int) query_joyStick_speedPitch);
            result.put("query_joyStick_speedHeading", (int) query_joyStick_speedHeading);
            result.put("query_joystick_rollReversion", query_joystick_rollReversion);
            result.put("query_joystick_verticalReversion", query_joystick_verticalReversion);
            result.put("query_joystick_horizontalReversion", query_joystick_horizontalReversion);
            frame.extras = result;
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 39) {
            int query_zeroPosition_roll = FrameCodec.intAt6Pair(payload);
            int query_zeroPosition_pitch = FrameCodec.intAt8Pair(payload);
            int query_zeroPosition_heading = FrameCodec.intAt10Pair(payload);

            HashMap result = new HashMap();
            result.put("query_zeroPosition_roll", query_zeroPosition_roll);
            result.put("query_zeroPosition_pitch", query_zeroPosition_pitch);
            result.put("query_zeroPosition_heading", query_zeroPosition_heading);
            frame.extras = result;
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == 21) {
            int query_attitudeTune_roll = FrameCodec.parseUnsignedAt6(payload);

            HashMap result = new HashMap();
            result.put("query_attitudeTune_roll", query_attitudeTune_roll);
            frame.extras = result;
            this.dispatch(commandCode, device, payload, frame);

        } else if (commandCode == -120) {
            // The function and switch values are read from the map under FrameCodec.keyOne and
            // keyTwo, then stored under new keys for the callback.
            HashMap map = FrameCodec.parseValueMap(payload);
            int function = (int) map.get(FrameCodec.keyOne);
            int switchStatus = (int) map.get(FrameCodec.keyTwo);

            HashMap result = new HashMap();
            result.put("appFunctionSwitch_function", function);
            result.put("appFunctionSwitch_switchStatus", switchStatus);

            frame.extras = result;
            this.dispatch(commandCode, device, payload, frame);

        } else {
            // Unknown codes are logged as errors but still dispatched with empty extras, so the
            // callback sees these frames too.
            Logger.error(TAG, LOG_PREFIX + "未补上的功能码：" + commandName);
            frame.extras = new HashMap();
            this.dispatch(commandCode, device, payload, frame);
        }
    }


}
