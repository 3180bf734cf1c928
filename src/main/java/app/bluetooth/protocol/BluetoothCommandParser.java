/*
 * Reassembles incoming Bluetooth bytes into frames that begin with 0xA5 0x5A, decodes each
 * complete frame by its function code, and passes the result to a listener. parseBytes keeps
 * partial frames between calls in the device's dataBuffer. splitCommands cuts a byte run into
 * whole and partial frames, and parseBytes passes the whole ones to handleCommand. handleCommand
 * builds a FrameInfo with an extras map for that code, updates some device fields for certain
 * codes, and calls dispatchToListener. The listener is held through a weak reference, so events
 * stop reaching it once it has been collected.
 */
package app.bluetooth.protocol;

import app.gl.Logger;

import app.util.ByteUtils;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import protocol.CommandBuilder;
import protocol.FrameInfo;
import data.DeviceCodecInfo;
import data.DeviceState;

/**
 * 蓝牙命令解析器
 */
public class BluetoothCommandParser {

    /**
     * Tag used by every log call here; LOG_PREFIX starts each message text.
     */
    public static final String TAG = "蓝牙日志";
    public static final String LOG_PREFIX = "青禾蓝牙解析 - ";

    /**
     * A weak reference, so the parser does not keep the listener alive.
     */
    public WeakReference<CommandListener> listener;

    public BluetoothCommandParser(CommandListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Called once for each decoded frame. cmdType is the function code, cmdData is the whole
     * frame, and frameInfo holds header fields plus the extras map built for that code.
     */
    public interface CommandListener {
        void onCommand(int cmdType, JXDeviceModel device, byte[] cmdData, FrameInfo frameInfo);
    }

    /**
     * Feeds in one received chunk. A chunk that starts with the header clears the buffer first,
     * which discards any older partial frame. A chunk without the header is treated as a
     * continuation and appended to the buffer.
     */
    public void parseBytes(byte[] bytes, JXDeviceModel device) {
        int length = bytes.length;
        if (length >= 2 && bytes[0] == (byte) 0xA5 && bytes[1] == (byte) 0x5A) {
            device.dataBuffer.clear();
            // A header chunk of at least 10 bytes that passes isValidFrame is handled straight
            // away without buffering. Otherwise it is buffered and split, since it may hold
            // several frames or only part of one.
            if (length >= 10) {
                if (CommandBuilder.isValidFrame(bytes)) {
                    handleCommand(bytes, device);
                } else {
                    ByteUtils.appendBytes(bytes, device.dataBuffer);
                    ArrayList<HashMap> list = splitCommands(ByteUtils.toByteArray(device.dataBuffer), device);
                    // Each entry flagged as not intact replaces the buffer contents, whether it
                    // was too short or failed isValidFrame. After the loop, the buffer holds only
                    // the last such entry.
                    if (list != null) {
                        device.dataBuffer.clear();
                        for (HashMap map : list) {
                            boolean isIntegrity = (boolean) map.get("command_isIntegrity");
                            byte[] data = (byte[]) map.get("command_data");
                            if (isIntegrity) {
                                handleCommand(data, device);
                            } else {
                                device.dataBuffer.clear();
                                ByteUtils.appendBytes(data, device.dataBuffer);
                            }
                        }
                    }
                }
            } else {
                // Under 10 bytes a frame cannot be complete, so the fragment alone becomes the
                // buffer contents.
                ByteUtils.appendBytes(bytes, device.dataBuffer);
            }
        } else {
            // Without the header, the chunk is joined to the buffered bytes and the whole buffer
            // is split again from its start.
            ByteUtils.appendBytes(bytes, device.dataBuffer);
            ArrayList<HashMap> arrayList = splitCommands(ByteUtils.toByteArray(device.dataBuffer), device);
            // The handling matches the header path. A null result, from a buffer that does not
            // start with the header, leaves the buffer as it is.
            if (arrayList != null) {
                device.dataBuffer.clear();
                for (HashMap map : arrayList) {
                    boolean isIntegrity = (boolean) map.get("command_isIntegrity");
                    byte[] data = (byte[]) map.get("command_data");
                    if (isIntegrity) {
                        handleCommand(data, device);
                    } else {
                        device.dataBuffer.clear();
                        ByteUtils.appendBytes(data, device.dataBuffer);
                    }
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. If the listener has been collected, the event is
     * dropped without any error.
     */
    public final void dispatchToListener(int cmdType, JXDeviceModel device, byte[] cmdData, FrameInfo frameInfo) {
        CommandListener commandListener = listener.get();
        if (commandListener != null) {
            commandListener.onCommand(cmdType, device, cmdData, frameInfo);
        }
    }

    /**
     * Returns maps in stream order, each holding command_data and command_isIntegrity. The flag is
     * true only for a full-length frame that passes isValidFrame. Returns null for null input, or
     * for 10 or more bytes that do not start with the header.
     */
    public final ArrayList<HashMap> splitCommands(byte[] data, JXDeviceModel device) {
        if (data == null) return null;
        int length = data.length;
        // Fewer than 10 bytes cannot hold the header and length, so the whole run becomes one
        // partial entry.
        if (length < 10) {
            ArrayList<HashMap> list = new ArrayList<>();
            HashMap map = new HashMap();
            map.put("command_data", data);
            boolean isIntegrity = false;
            map.put("command_isIntegrity", isIntegrity);
            list.add(map);
            return list;
        }
        byte b1 = data[0];
        byte b2 = data[1];
        if (b1 == (byte) 0xa5 && b2 == (byte) 0x5a) {
            // Total frame length: payload length from bytes 6-7 plus 10
            byte[] lengthBytes = new byte[]{data[6], data[7]};
            int payloadLength = ByteUtils.bigEndianToUnsignedShort(lengthBytes);
            int commandLength = payloadLength + 10;
            // Example: bytes 6 and 7 of 0x00 0x04 give a payload of 4 and a frame length of 14.
            // Here 12 bytes is partial, 14 bytes is one frame, and 20 bytes splits into 14 and 6.
            if (length < commandLength) {
                ArrayList<HashMap> list = new ArrayList<>();
                HashMap map = new HashMap();
                map.put("command_data", data);
                boolean isIntegrity = false;
                map.put("command_isIntegrity", isIntegrity);
                list.add(map);
                return list;
            } else if (length == commandLength) {
                ArrayList<HashMap> list = new ArrayList<>();
                boolean isValid = CommandBuilder.isValidFrame(data);
                HashMap map = new HashMap();
                map.put("command_data", data);
                map.put("command_isIntegrity", isValid);
                list.add(map);
                return list;
            } else if (length > commandLength) {
                Logger.debug(TAG, LOG_PREFIX + "蓝牙指令拆解 - 指令包含多条指令");
                ArrayList<HashMap> list = new ArrayList<>();
                byte[] commandData1 = new byte[commandLength];
                for (int i=0; i<commandLength; i++) {
                    commandData1[i] = data[i];
                }
                boolean isValid = CommandBuilder.isValidFrame(commandData1);
                HashMap map = new HashMap();
                map.put("command_data", commandData1);
                map.put("command_isIntegrity", isValid);
                byte[] commandData2 = new byte[length - commandLength];
                for (int j=commandLength; j<data.length; j++) {
                    commandData2[j - commandLength] = data[j];
                }
                ArrayList<HashMap> list1 = splitCommands(commandData2, device);
                // A remainder of 10 or more bytes without the header yields null. It is kept as
                // one partial entry so that parseBytes buffers it.
                if (list1 == null) {
                    HashMap map1 = new HashMap();
                    map1.put("command_data", commandData2);
                    boolean isIntegrity = false;
                    map1.put("command_isIntegrity", isIntegrity);
                    list.add(map); list.add(map1);
                } else if (list1.size() == 0) {
                    list.add(map);
                } else {
                    list.add(map); list.addAll(list1);
                }
                return list;
            }
            return null;
        } else {
            Logger.error(TAG, LOG_PREFIX + "解析指令 - 异常 - 开头不是0xA55A   数据： " + ByteUtils.bytesToHex(data));
            return null;
        }
    }

    /**
     * Decodes one frame. A null device, or a frame under 10 bytes, is ignored. Unrecognised codes
     * are logged but not dispatched. The frame array itself is passed on as cmdData and also
     * stored as frameInfo.payload.
     */
    public final void handleCommand(byte[] data, JXDeviceModel device) {
        if (device == null) return;
        if (data == null || data.length < 10) return;
        
        int cmd = CommandBuilder.getFunctionCode(data);
        
        // Bytes 3 and 2 are masked to 0..255, so a raw 0xF0 gives 240 rather than -16.
        int cmdType = data[3] & 255;
        int cmdFlag = data[2] & 255;
        String describeFunctionCode = CommandBuilder.describeFunctionCode(data);

        Logger.debug(TAG, LOG_PREFIX + "接收到完整指令⭐️：qh 指令类型：" + describeFunctionCode + "  接收到的数据 ==> " + ByteUtils.bytesToHex(data));
        // These fields are set the same way for every code; each branch then attaches its own
        // extras map, which is left empty for codes that carry no decoded value.
        FrameInfo frameInfo = new FrameInfo();
        frameInfo.sequence = 2;
        frameInfo.length = cmd;
        frameInfo.type = cmdType;
        frameInfo.flags = cmdFlag;
        frameInfo.payload = data;

        if (cmd == 32770) {
            byte[] locationData = CommandBuilder.getPayloadBytes(data);
            HashMap extras = new HashMap();
            extras.put("deviceLocation_valueKey", locationData);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16389) {
            HashMap extras = new HashMap();
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16390) {
            // Single-byte values at offset 8 are widened with their sign, so a raw 0xFF reaches
            // the listener as -1.
            byte inceptionVal = data[8];
            HashMap extras = new HashMap();
            extras.put("inception_valueKey", (int) inceptionVal);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16395 || cmd == 32779) {
            byte modelVal = data[8];
            int runModel;
            if (modelVal == 0) {
                runModel = 0;
            } else if (modelVal == 1) {
                runModel = 1;
            } else if (modelVal == 2) {
                runModel = 2;
            } else if (modelVal == 3) {
                runModel = 3;
            } else if (modelVal == 4) {
                runModel = 4;
            } else {
                runModel = -2;
            }
            HashMap extras = new HashMap();
            extras.put("deviceRunModel_valueKey", runModel);
            frameInfo.extras = extras;
            device.status = runModel;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16396) {
            // The type is read at offset 8 and the value at offset 9. The 10-byte minimum checked
            // above guarantees that index 9 exists.
            byte btnType = data[8];
            byte btnVal = data[9];
            HashMap extras = new HashMap();
            extras.put("btn_type", (int) btnType);
            extras.put("btn_value", (int) btnVal);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 32783) {
            // The previous snapshot moves to secondaryListener before a newly parsed DeviceState
            // replaces stateListener, so the device holds both the old and the new state.
            // deviceType is copied in before parseStatus runs.
            DeviceState oldState = device.stateListener;
            device.secondaryListener = oldState;
            DeviceState newState = new DeviceState();
            newState.deviceType = device.deviceType;
            CommandBuilder.parseStatus(data, newState);
            device.stateListener = newState;

            // Uses the same 0 to 4 mapping as the run-mode branch; any other mode sets
            // device.status to -2.
            int state = newState.mode;
            int deviceState;
            if (state == 4) {
                deviceState = 4;
            } else if (state == 3) {
                deviceState = 3;
            } else if (state == 2) {
                deviceState = 2;
            } else if (state == 1) {
                deviceState = 1;
            } else if (state == 0) {
                deviceState = 0;
            } else {
                deviceState = -2;
            }
            device.status = deviceState;
            HashMap extras = new HashMap();
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 32792) {
            int batteryStatus = CommandBuilder.getValue(data);
            HashMap extras = new HashMap();
            extras.put("battery_valueKey", batteryStatus);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16410) {
            byte speakerVolume = data[8];
            HashMap extras = new HashMap();
            // Volume is reported under btn_value, the same key that button frames use for their
            // value.
            extras.put("btn_value", (int) speakerVolume);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16411) {
            HashMap extras = new HashMap();
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16421) {
            byte panoramaVal = data[8];
            HashMap extras = new HashMap();
            extras.put("panorama_valueKey", (int) panoramaVal);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16423) {
            byte moveTimeVal = data[8];
            HashMap extras = new HashMap();
            extras.put("moveTime_valueKey", (int) moveTimeVal);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16397) {
            byte rockerVal = data[8];
            HashMap extras = new HashMap();
            extras.put("rockerDirectionAndSpeed_controlValueKey", (int) rockerVal);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 32781) {
            // Needs at least four bytes: pitch and heading direction flags, where non-zero means
            // true, then pitch and heading speed as signed bytes. A shorter or null result drops
            // the frame without dispatch.
            byte[] directionSpeedBytes = CommandBuilder.getVersionBytes(data);
            if (directionSpeedBytes == null || directionSpeedBytes.length < 4) {
                return;
            }
            Boolean pitchDir = directionSpeedBytes[0] != 0;
            Boolean headingDir = directionSpeedBytes[1] != 0;
            Integer pitchSpeed = (int) directionSpeedBytes[2];
            Integer headingSpeed = (int) directionSpeedBytes[3];

            HashMap extras = new HashMap();
            extras.put("rockerDirectionAndSpeed_pitchDir_inquireValueKey", pitchDir);
            extras.put("rockerDirectionAndSpeed_headingDir_inquireValueKey", headingDir);
            extras.put("rockerDirectionAndSpeed_pitchSpeed_inquireValueKey", pitchSpeed);
            extras.put("rockerDirectionAndSpeed_headingSpeed_inquireValueKey", headingSpeed);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16406) {
            byte panFineVal = data[8];
            HashMap extras = new HashMap();
            extras.put("panFine_controlValueKey", (int) panFineVal);
            // This code and the next also put the function code and the raw frame into extras.
            extras.put("root_func", cmd);
            extras.put("command_data", data);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 32790) {
            int panFileGearVal = CommandBuilder.getShortValue(data);
            HashMap extras = new HashMap();
            extras.put("panFile_inquireValueKey", panFileGearVal);
            extras.put("root_func", cmd);
            extras.put("command_data", data);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16422) {
            boolean flag3Valid = CommandBuilder.hasFlagThree(data);
            boolean flag4Valid = CommandBuilder.isAckFrame(data);
            // Dispatched only when both checks hold; otherwise the frame is dropped after logging.
            if (flag3Valid && flag4Valid) {
                HashMap extras = new HashMap();
                extras.put("root_func", cmd);
                extras.put("command_data", data);
                frameInfo.extras = extras;
                dispatchToListener(cmd, device, data, frameInfo);
            }
        } else if (cmd == 32796) {
            // Position is parsed into the existing info, or into a new one if none exists yet.
            if (device.connectionListener == null) {
                DeviceCodecInfo codecInfo = new DeviceCodecInfo();
                CommandBuilder.parsePosition(data, codecInfo);
                device.connectionListener = codecInfo;
            } else {
                CommandBuilder.parsePosition(data, device.connectionListener);
            }
            frameInfo.extras = new HashMap();
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 32797) {
            // Speed frames go into the same DeviceCodecInfo as position frames, so both kinds of
            // frame build up one object in connectionListener.
            if (device.connectionListener == null) {
                DeviceCodecInfo codecInfo = new DeviceCodecInfo();
                CommandBuilder.parseSpeed(data, codecInfo);
                device.connectionListener = codecInfo;
            } else {
                CommandBuilder.parseSpeed(data, device.connectionListener);
            }
            frameInfo.extras = new HashMap();
            dispatchToListener(cmd, device, data, frameInfo);
        } else if (cmd == 16452) {
            byte workShopVal = data[8];
            HashMap extras = new HashMap();
            extras.put("workShop_valueKey", (int) workShopVal);
            frameInfo.extras = extras;
            dispatchToListener(cmd, device, data, frameInfo);
        }
    }
}
