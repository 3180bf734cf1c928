/*
 * Defines the byte layout of camera-gimbal frames and works both ways on it. The static parsers
 * read fields at fixed offsets, the describe and validation helpers check received frames, and the
 * builders pass a channel pair, a 16-bit command code and a payload to Command.create. The offsets
 * used by isValidFrame match the extractors: the A5 5A header is at bytes 0–1, the command code at
 * bytes 4–5, the payload length at bytes 6–7, the payload from byte 8 on, and a two-byte sum at
 * the end. Setting codes here start with 0x4, and their query twins start with 0x8.
 */
package camera.protocol;

import annotation.CanBeNull;

import app.common.ByteConverter;

import app.model.CaptureConfig;
import app.model.DeviceStatus;
import packet.Command;

public class CameraCommands {

    // ========== 1. 静态工具方法 ==========
    public static Command buildPacket(byte channel1, byte channel2, int code, @CanBeNull byte[] payload, int payloadLen) {
        // Passes its arguments straight to Command.create; payload may be null, as the annotation
        // allows.
        return Command.create(channel1,channel2,code, payload, payloadLen);
    }

    /**
     * Returns -5 when there are too few bytes to hold the code at indices 4–5. Since -5 matches no
     * code in describeFunction, such input there yields the unknown-type text.
     */
    public static int getCommandCode(byte[] data) {
        if (data == null || data.length < 6) return -5;
        return ByteConverter.bytesToUnsignedShort(new byte[]{data[4], data[5]});
    }

    /**
     * 根据命令码，输出功能描述
     */
    public static String describeFunction(byte[] data) {
        // 输入为空的，直接返回未知功能码
        if (data == null || data.length == 0) {
            return "未知功能码";
        }
        // 是否带有帧头 A5 5A
        boolean type = false;
        // Every match below also needs this header, so a frame with a known code but no A5 5A
        // header still falls through to the unknown-type result.
        if (data[0] == (byte) 0xA5 && data[1] == (byte) 0x5A) {
            type = true;
        }
        // 命令码
        int type_cl = getCommandCode(data);
        // 姿态查询
        if (type && type_cl == 0x8002) {
            return "姿态查询";
        }
        // 切换横竖屏

        else if (type && type_cl == 0x4004) {
            return "切换横竖屏";
        }
        // 回正
        else if (type && type_cl == 0x4005) {
            return "回正";
        }
        // 盗梦空间
        else if (type && type_cl == 0x4006) {
            return "盗梦空间";
        }
        // 模式设置
        else if (type && type_cl == 0x400B) {
            return "模式设置";
        }
        // 模式查询
        else if (type && type_cl == 0x800B) {
            return "模式查询";
        }
        // 聚焦/对焦
        else if (type && type_cl == 0x400C) {
            return "聚焦/对焦";
        }
        // 设置摇杆方向和速度
        else if (type && type_cl == 0x400D) {
            return "设置摇杆方向和速度";
        }
        // 查询摇杆方向和速度
        else if (type && type_cl == 0x800D) {
            return "查询摇杆方向和速度";
        }
        // 系统状态
        else if (type && type_cl == 0X800F) {
            return "系统状态";
        }
        // 设置水平微调
        else if (type && type_cl == 0X4016) {
            return "设置水平微调";
        }
        // 查询水平微调
        else if (type && type_cl == 0x8016) {
            return "查询水平微调";
        }
        // 云台电量
        else if (type && type_cl == 0x8018) {
            return "云台电量";
        }
        // 拍照/录像
        else if (type && type_cl == 0x401A) {
            return "拍照/录像";
        }
        // 切换前/后置摄像头
        else if (type && type_cl == 0x401B) {
            return "切换前/后置摄像头";
        }
        // 全景
        else if (type && type_cl == 0x4025) {
            return "全景";
        }
        // 中心跟随
        else if (type && type_cl == 0x4026) {
            return "中心跟随";
        }
        // 云台版本
        else if (type && type_cl == 0x801C) {
            return "云台版本";
        }
        // 按键板版本
        else if (type && type_cl == 0x801D) {
            return "按键板版本";
        }

        // 轨迹延时
        else if (type && type_cl == 0x4027) {
            return "轨迹延时";
        }

        // app通知按键板进入产测
        else if (type && type_cl == 0x4044) {
            return "APP通知按键板进入产测";
        }
        // Reached for unlisted codes, for frames without the header, and for the -5 that
        // getCommandCode returns on short input.
        return "未知类型(央果) ";
    }

    /**
     * 验证帧数据合法性
     */
    public static boolean isValidFrame(byte[] data) {
        if (data == null) return false;
        int totalLen = data.length;
        // Ten bytes is the smallest frame: header, two type bytes, code, length and checksum, with
        // an empty payload.
        if (totalLen < 10) return false;

        // 验证帧头
        if (data[0] != (byte) 0xA5 || data[1] != (byte) 0x5A) return false;

        int payloadLen = ByteConverter.bytesToUnsignedShort(new byte[]{data[6], data[7]});
        // The declared payload length must account for every byte. For example, a length field of
        // 3 requires exactly 13 bytes.
        if (totalLen != 10 + payloadLen) return false;

        int sum = 0;
        // Loops from index 8 to totalLen-3, which is exactly the payload. Each byte is masked to
        // 0–255, so a payload of 0x10, 0xF0 sums to 256 and not to -0x10+16.
        for (int i = 8; i <= totalLen - 3; i++) sum += data[i] & 0xFF;
        int expectedSum = ByteConverter.bytesToUnsignedShort(new byte[]{data[totalLen - 2], data[totalLen - 1]});

        // The checksum covers only the payload. The header, code and length bytes are not checked
        // beyond the tests above.
        return sum == expectedSum;
    }

    // 判断是不是回复帧
    public static boolean isReply(byte[] data) {
        // Does no null or length check, so the caller must pass at least 3 bytes.
        return data[2] == 0x04;
    }

    // 第4个字节是否为0x03
    public static boolean isTypeThree(byte[] data) {
        // Like isReply, this needs at least 4 bytes and does no bounds check.
        return data[3] == 0x03;
    }

    // ========== 2. 数据提取（仅解析，无业务逻辑） ==========
    // 原始数据，基础方法
    public static int getValue(byte[] mjReceive) {
        // Reads the first two payload bytes, at indices 8–9. The frame must have at least 10
        // bytes.
        return ByteConverter.bytesToInt(new byte[]{mjReceive[8], mjReceive[9]});
    }

    // 档位，模/子模，其他
    public static void parseTriple(byte[] mjReceive, CaptureConfig captureConfig) {
        // Three two-byte fields at 8–9, 10–11 and 12–13 go into level, mode and type. This
        // overwrites those fields of the passed config and needs at least 14 bytes.
        int gear = ByteConverter.bytesToShort(new byte[]{mjReceive[8], mjReceive[9]});
        int mode = ByteConverter.bytesToShort(new byte[]{mjReceive[10], mjReceive[11]});
        int other = ByteConverter.bytesToShort(new byte[]{mjReceive[12], mjReceive[13]});
        captureConfig.level = gear;
        captureConfig.mode = mode;
        captureConfig.type = other;
    }

    // 解析2个数据
    public static void parsePair(byte[] mjReceive, CaptureConfig captureConfig) {
        // Two two-byte fields at 8–9 and 10–11 become the config's min and max. This needs at
        // least 12 bytes.
        int zoomMin = ByteConverter.bytesToShort(new byte[]{mjReceive[8],mjReceive[9]});
        int zoomMax = ByteConverter.bytesToShort(new byte[]{mjReceive[10],mjReceive[11]});
        captureConfig.minValue = zoomMin;
        captureConfig.maxValue = zoomMax;
    }

    // 取第16~19字节，四个字节的数据
    public static byte[] extractFourBytes(byte[] mjReceive) {
        // Copies bytes 16–19 unchanged into a new array. The input must have at least 20 bytes.
        byte[] DATA_BYTES = new byte[4];
        DATA_BYTES[0] = mjReceive[16];
        DATA_BYTES[1] = mjReceive[17];
        DATA_BYTES[2] = mjReceive[18];
        DATA_BYTES[3] = mjReceive[19];
        return DATA_BYTES;
    }

    // 状态字节
    public static int getStatusByte(byte[] data) {
        // The byte is widened with its sign, so a payload byte 0xFF returns -1, not 255.
        return data[8];
    }

    // 解析状态字节和第34字节最低位的标志位
    public static void parseFlags(byte[] mjReceive, DeviceStatus sheBei) {
        // The state keeps the signed first payload byte. The flag reduces bit 0 of byte 34 to 0 or
        // 1, so the frame must have at least 35 bytes.
        sheBei.state = mjReceive[8];
        sheBei.flag = ((mjReceive[34] & 0x01) > 0) ? 1 : 0;
    }

    // 一个字节的值
    public static int getCodeByte(byte[] data) {
        // Same read as getStatusByte: the first payload byte, sign-extended.
        return data[8];
    }

    // 2个字节的值
    public static int getShortValue(byte[] data) {
        // Reads the same two payload bytes as getValue, but through bytesToShort instead of
        // bytesToInt.
        return ByteConverter.bytesToShort(new byte[]{data[8],data[9]});
    }

    /**
     * Another read of the first payload byte; 0x80–0xFF come back negative.
     */
    public static int getModeByte(byte[] data) {
        return data[8]; // 返回模式字节
    }

    // 解析4个值
    public static byte[] splitNibbles(byte[] data) {
        byte byte8 = data[8];
        byte byte9 = data[9];
        byte byte10 = data[10];
        // Byte 8 is split into nibbles, and bytes 9–10 pass through. For 0xA7, the shift
        // sign-extends to 0xFFFFFFFA and the 0x0F mask leaves 10, so the result starts {7, 10, …}.
        return new byte[]{
                (byte) (byte8 & 0x0F),          // low
                (byte) ((byte8 >> 4) & 0x0F),   // high
                byte9,
                byte10
        };
    }

    // ========== 3. 业务命令构建（仅构建，无UI/网络依赖） ==========
    // --------------------------仅构建指令专用
    //通知按键板进入产测
    public static Command notifyProductionMode() {
        int code = 0x4044;
        byte[] payload = new byte[]{0x00};
        int len = payload.length;
        // Unlike most builders here, this uses 0x04 as the first channel byte, as do the joystick,
        // power and key-board-version builders below.
        return Command.create(
                (byte) 0x04,
                (byte) 0x03,
                code,  // 直接使用原生int编码
                payload,
                len
        );
    }

    // 回正
    public static Command recenter() {
        // The payload is the single byte 0x01.
        int code = 0x4005;
        byte[] payload = new byte[]{0x01};
        int len = payload.length;
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,  // 直接使用原生int编码
                payload,
                len
        );
    }

    // 盗梦空间
    public static Command setDreamSpace(int gear, int mode, int pitch, int roll) {
        int code = 0x4006;
        byte[] pitchBytes = ByteConverter.intToBytes(pitch); // [H8][L8]
        byte[] rollBytes = ByteConverter.intToBytes(roll);  // [H8][L8]
        // Six-byte payload: gear and mode keep only their low 8 bits, then pitch and roll follow
        // as two bytes each, in the order intToBytes returns.
        byte[] payload = new byte[6];
        payload[0] = (byte) gear;                 // Byte 1
        payload[1] = (byte) mode;                 // Byte 2
        payload[2] = pitchBytes[0];               // Byte 3 (俯仰高8位)
        payload[3] = pitchBytes[1];               // Byte 4 (俯仰低8位)
        payload[4] = rollBytes[0];                // Byte 5 (横滚高8位)
        payload[5] = rollBytes[1];                // Byte 6 (横滚低8位)
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,  // 直接使用原生int编码
                payload,
                payload.length
        );
    }

    // 设置摇杆方向和速度
    // 摇杆移动速度
    public static Command setJoystickDirectionSpeed(int panDir, int panSpeed, int tiltDir, int tiltSpeed) {
        int code = 0x400D;
        // panSpeed must stay within 0–15; larger values spill into the direction nibble. For
        // example, panDir 1 with panSpeed 5 gives 0x15. Note that tilt speed goes before tilt
        // direction in the payload.
        byte byte1 = (byte) ((panDir << 4) | panSpeed); // 高4位:方向 低4位:速度
        byte byte2 = (byte) (tiltSpeed & 0xFF);        // 俯仰速度
        byte byte3 = (byte) (tiltDir  & 0xFF);         // 俯仰方向
        byte[] payload = new byte[]{byte1, byte2, byte3};
        return Command.create(
                (byte) 0x04,
                (byte) 0x03,
                code,  // 直接使用原生int编码
                payload,
                payload.length
        );
    }


    //---------------设置摇杆方向+速度的值（带符号速度）
    public static Command setJoystickDirectionSpeedSigned(int speedH, int speedV) {
        int code = 0x400D;
        int directionH = speedH > 0 ? 1 : 0; // 方向：大于0为1，否则为0
        int directionV = speedV > 0 ? 1 : 0; // 方向：大于0为1，否则为0
        // Sign sets direction, and zero counts as direction 0. For speedH -20 and speedV 30, byte1
        // is 0x01, byte2 is 30 and byte3 is 20. Magnitudes above 255 keep only their low byte.
        byte byte1 = (byte) ((directionH << 4) | directionV); // 高4位:水平方向 低4位:俯仰方向
        byte byte2 = (byte) (Math.abs(speedV) & 0xFF);        // 俯仰速度（去符号）
        byte byte3 = (byte) (Math.abs(speedH) & 0xFF);        // 水平速度（去符号）
        byte[] payload = new byte[]{byte1, byte2, byte3};
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,
                payload,
                payload.length
        );
    }

    // 全景
    public static Command setPanorama(int mode, byte[] data) {
        int code = 0x4025;
        // data must not be null. The payload is the mode byte followed by a copy of data, so 3
        // data bytes give a 4-byte payload.
        byte[] payload = new byte[1 + data.length];
        payload[0] = (byte) mode;
        System.arraycopy(data, 0, payload, 1, data.length);
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,  // 直接使用原生int编码
                payload,
                payload.length
        );
    }

    // 切换横竖屏 1是横屏
    public static Command setLandscapeMode(int type) {
        // Only the low 8 bits of type are sent. setPortrait and setLandscape call this with 0 and
        // 1.
        int code = 0x4004;
        byte[] payload = new byte[]{(byte) type};
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,
                payload,
                payload.length
        );
    }

    // 设置为竖屏
    public static Command setPortrait() {
        return setLandscapeMode(0x00);
    }

    // 设置为横屏
    public static Command setLandscape() {
        return setLandscapeMode(0x01);
    }

    // 400B 模式设置
    public static Command setModeSetting(byte type) {
        int code = 0x400B;
        // The mode byte is padded with three zero bytes, for a fixed 4-byte payload.
        byte[] payload = new byte[]{type, 0x00, 0x00, 0x00};
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,
                payload,
                payload.length
        );
    }

    // 中心跟随（开启类型，X偏移，Y偏移，预留）
    public static Command setCenterFollow(int type, int offsetX, int offsetY, int reserved) {
        // Returns null when either offset is outside ±1000, so callers must check before sending.
        if (offsetX > 1000 || offsetX < -1000 || offsetY > 1000 || offsetY < -1000) {
            return null;
        }
        int code = 0x4026;
        byte[] reservedBytes = ByteConverter.intToBytes(reserved);
        byte[] xBytes = ByteConverter.intToBytes(offsetX);
        byte[] yBytes = ByteConverter.intToBytes(offsetY);
        // The wire order is type, reserved, X, Y, for 7 bytes in total, which differs from the
        // parameter order.
        byte[] payload = new byte[]{
                (byte) type,        // 1 字节模式
                reservedBytes[0], // 预留2字节: [H8][L8]
                reservedBytes[1],
                xBytes[0],        // X偏移2字节: [H8][L8]
                xBytes[1],
                yBytes[0],        // Y偏移2字节: [H8][L8]
                yBytes[1]
        };
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,  // 直接使用原生int编码
                payload,
                payload.length
        );
    }

    /**
     * With zero offsets the range check always passes, so this never returns null; the same holds
     * for disableCenterFollow.
     */
    public static Command enableCenterFollow() {
        return setCenterFollow(0x01, 0, 0, 0);
    }

    public static Command disableCenterFollow() {
        return setCenterFollow(0x00, 0, 0, 0);
    }

    /**
     * Mode 2 carries caller offsets, so this can return null for out-of-range values.
     */
    public static Command setCenterFollowOffset(int x, int y, int reserved) {
        return setCenterFollow(0x02, x, y, reserved);
    }

    // 水平微调
    public static Command setHorizontalTrim(int levels) {
        int code = 0x4016;
        // The payload is whatever intToBytes produces for levels, and its length is taken from
        // that array.
        byte[] payload = ByteConverter.intToBytes(levels);
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,  // 直接使用原生int编码
                payload,
                payload.length
        );
    }

    // 轨迹延时
    public static Command setTrajectoryDelay(int gear, int startCode, int endCode, byte[] trajectoryData) {
        // A null trajectory counts as empty, giving a 4-byte payload. With 10 trajectory bytes the
        // payload is 14 bytes.
        int code = 0x4027;
        // 处理可能为null的轨迹数据
        byte[] data = (trajectoryData != null) ? trajectoryData : new byte[0];
        // 构建payload: [档位][起始码2B][结束码] + [轨迹数据]
        byte speedByte = (byte) gear; // 档位字节
        // 起始码转换为2字节: [H8][L8]
        byte[] speedBytes = ByteConverter.intToBytes(startCode);
        // 创建payload数组
        byte[] payload = new byte[4 + data.length];
        // Gear and endCode keep only their low byte, while startCode takes two bytes.
        payload[0] = speedByte;                // Gear
        payload[1] = speedBytes[0];            // Start code high byte
        payload[2] = speedBytes[1];            // Start code low byte
        payload[3] = (byte) endCode;           // End code
        // 添加轨迹数据
        for (int i = 0; i < data.length; i++) {
            // Trajectory bytes are copied after the fixed 4-byte header, in order.
            payload[4 + i] = data[i];
        }
        return Command.create(
                (byte) 0x01,
                (byte) 0x03,
                code,  // 直接使用原生int编码
                payload,
                payload.length
        );
    }

    // ========== 4. 查询指令 ==========
    /**
     * 查询指令：无负载
     */
    public static Command queryStatus() {
        // Queries send a null payload with length 0, except querySystemStatus, which sends one
        // zero byte.
        return Command.create((byte) 0x01, (byte) 0x03, 0x8002, null, 0); // 查询状态0x8002
    }

    // 模式查询指令
    public static Command queryMode() {
        return Command.create((byte) 0x01, (byte) 0x03, 0x800B, null, 0);
    }

    // 查询系统状态
    public static Command querySystemStatus() {
        return Command.create((byte) 0x01, (byte) 0x03, 0x800F, new byte[]{0x00}, 1);
    }

    // 查询摇杆方向+速度的值
    public static Command queryJoystickDirectionSpeed() {
        // Joystick, power and key-board-version queries use channel byte 0x04; the other queries
        // use 0x01.
        return Command.create((byte) 0x04, (byte) 0x03, 0x800D, null, 0);
    }

    // 查询水平微调
    public static Command queryHorizontalTrim() {
        return Command.create((byte) 0x01, (byte) 0x03, 0x8016, null, 0);
    }

    // 查询云台电量
    public static Command queryCloudPower() {
        return Command.create((byte) 0x04, (byte) 0x03, 0x8018, null, 0);
    }

    // 查询云台版本
    public static Command queryCloudVersion() {
        return Command.create((byte) 0x01,(byte) 0x03, 0x801C, null, 0);
    }

    // 查询按键板版本
    public static Command queryKeyboardVersion() {
        return Command.create((byte) 0x04,(byte) 0x03, 0x801D, null,0);
    }
}
