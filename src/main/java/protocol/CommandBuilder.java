/*
 * Builds command frames for a device protocol and reads fields out of received frames, which
 * arrive as raw byte arrays. Each builder except buildFrame passes Frame.createType2 a driver byte
 * of 1 or 4, a function byte of 3, a 16-bit function code and an optional payload. The codes pair
 * a 0x4xxx setter with a 0x8xxx query that shares the low bits, such as 0x4016 and 0x8016 for
 * horizontal trim. On receive, a frame should first pass isValidFrame. getFunctionCode then picks
 * out its code, and the getters and parse methods read fixed offsets from byte 8 onward, where the
 * payload begins.
 */
package protocol;

import androidx.annotation.Nullable;

import app.util.ByteUtils;

import app.protocol2.Frame;

import data.DeviceCodecInfo;
import data.DeviceState;

public class CommandBuilder {

    /**
     * Sends the offset as little-endian bytes, and the payload length is taken from whatever array
     * shortToBytesLE returns.
     */
    public static Frame setHorizontalTrim(int offset) {
        byte[] bytes = ByteUtils.shortToBytesLE(offset);
        return Frame.createType2((byte) 1,(byte) 3,0x4016, bytes, bytes.length);
    }

    /**
     * The payload is three bytes in this order: option in the high nibble OR'd with direction,
     * then the low byte of sourceAddress, then the low byte of speed. Direction is not masked, so
     * a value above 15 spills into the option bits. For example, option 1 with direction 2 gives
     * 0x12.
     */
    public static Frame setJoystickSpeed(int option, int direction, int speed,int sourceAddress) {
        byte joystickByte = (byte) ((option << 4) | (direction));
        byte speedHigh = (byte) speed;
        byte speedLow = (byte) sourceAddress;

        return Frame.createType2((byte) 4,(byte) 3,0x400D,new byte[]{joystickByte,speedLow,speedHigh},3);
    }

    /**
     * The payload is direction, then motor as a little-endian short, then delay, then every byte
     * of timeParams appended unchanged. A null timeParams gives the bare 4-byte payload, and three
     * time bytes give 7.
     */
    public static Frame setTrackDelay(int direction,int motor,int delay,@Nullable byte[] timeParams) {

        byte directionByte = (byte) direction;
        byte[] motorBytes = ByteUtils.shortToBytesLE(motor);
        byte delayByte = (byte) delay;

        int timeLength = (timeParams != null) ? timeParams.length : 0;
        byte[] payload = new byte[4 + timeLength];

        payload[0] = directionByte;
        payload[1] = motorBytes[0];
        payload[2] = motorBytes[1];
        payload[3] = delayByte;

        for (int i = 0; i < timeLength; i++) {
            payload[4 + i] = timeParams[i];
        }

        return Frame.createType2((byte) 1, (byte) 3, 0x4027, payload, payload.length);
    }

    /**
     * Queries carry no payload: null with length 0 goes straight to createType2, and the battery
     * query is addressed to driver 4.
     */
    public static Frame queryBattery( ) {

        return Frame.createType2((byte) 4,(byte) 3,0x8018,null,0);

    }

    public static Frame queryLevelTrim( ) {

        return Frame.createType2((byte) 1,(byte) 3,0x8016,null,0);

    }

    public static Frame queryJoystickSpeed( ) {
        return Frame.createType2((byte) 4,(byte) 3,0x800D,null,0);
    }

    public static Frame queryMode( ) {
        return Frame.createType2((byte) 1,(byte) 3,0x800B,null,0);
    }

    /**
     * Unlike the other queries, the status query sends one zero byte as its payload.
     */
    public static Frame queryStatus( ) {
        return Frame.createType2((byte) 1,(byte) 3,0x800F,new byte[]{0x00},1);
    }

    public static Frame queryCloudVersion() {
        return Frame.createType2((byte) 1,(byte) 3,0x801C,null,0);
    }

    public static Frame queryKeyboardVersion() {
        return Frame.createType2((byte) 4,(byte) 3,0x801D,null,0);
    }

    public static Frame queryDisplayStatus() {
        return Frame.createType2((byte) 1,(byte) 3,0x8002,null,0);
    }

    /**
     * Reads the function code big-endian from bytes 4 and 5, so 0x40 followed by 0x16 gives
     * 0x4016. Null and frames shorter than 6 bytes return -5, which matches no code in
     * describeFunctionCode.
     */
    public static int getFunctionCode(byte[] frame) {
        if (frame == null || frame.length < 6) {
            return -5;
        }

        byte[] functionBytes = new byte[] { frame[4], frame[5] };
        return ByteUtils.bigEndianToUnsignedShort(functionBytes);
    }

    /**
     * Returns a label only when the frame starts with the 0xA5 0x5A header. Any other header, an
     * unlisted code, or the -5 from a short frame falls through to the unknown-type label.
     */
    public static String describeFunctionCode(byte[] frame) {
        if (frame == null || frame.length == 0) {
            return "未知功能码";
        }

        boolean isPtk = (frame[0] == (byte)0xA5 && frame[1] == 0x5A);

        int functionCode = getFunctionCode(frame);

        return isPtk && functionCode == 0x8002 ? "姿态查询" :
                isPtk && functionCode == 0x4004 ? "切换横竖屏" :
                        isPtk && functionCode == 0x4005 ? "回正" :
                                isPtk && functionCode == 0x4006 ? "盗梦空间" :
                                        isPtk && functionCode == 0x400B ? "模式设置" :
                                                isPtk && functionCode == 0x800B ? "模式查询" :
                                                        isPtk && functionCode == 0x400C ? "聚焦/对焦" :
                                                                isPtk && functionCode == 0x400D ? "设置摇杆方向和速度" :
                                                                        isPtk && functionCode == 0x800D ? "查询摇杆方向和速度" :
                                                                                isPtk && functionCode == 0x800F ? "系统状态" :
                                                                                        isPtk && functionCode == 0x4016 ? "设置水平微调" :
                                                                                                isPtk && functionCode == 0x8016 ? "查询水平微调" :
                                                                                                        isPtk && functionCode == 0x8018 ? "云台电量" :
                                                                                                                isPtk && functionCode == 0x401A ? "拍照/录像" :
                                                                                                                        isPtk && functionCode == 0x401B ? "切换前/后置摄像头" :
                                                                                                                                isPtk && functionCode == 0x4025 ? "全景" :
                                                                                                                                        isPtk && functionCode == 0x4026 ? "中心跟随" :
                                                                                                                                                isPtk && functionCode == 0x801C ? "云台版本" :
                                                                                                                                                        isPtk && functionCode == 0x801D ? "按键板版本" :
                                                                                                                                                                isPtk && functionCode == 0x4027 ? "轨迹延时" :
                                                                                                                                                                        isPtk && functionCode == 0x4044 ? "APP通知按键板进入产测" : "未知类型(央果) ";
    }

    /**
     * Checks the minimum size, then the header, then the declared length, then the checksum,
     * returning false at the first failure.
     */
    public static boolean isValidFrame(byte[] frame) {
        if (frame == null) return false;

        int len = frame.length;
        if (len < 10) return false;

        if (frame[0] != (byte) 0xA5 || frame[1] != (byte) 0x5A) return false;

        // Bytes 6 and 7 hold the payload length big-endian. Adding 10 covers the 8-byte header and
        // 2-byte checksum, so a declared length of 2 requires exactly 12 bytes.
        int expectedTotalLength = ByteUtils.bigEndianToUnsignedShort(new byte[]{frame[6], frame[7]}) + 10; // header (8) + checksum (2)
        if (len != expectedTotalLength) return false;

        // The checksum is the plain sum of the unsigned payload bytes from index 8 through len-3,
        // compared with the last two bytes read big-endian. For example, payload bytes 0x10 and
        // 0x20 need a trailer of 0x00 0x30.
        int sum = 0;
        for (int i = 8; i <= len - 3; i++) {
            sum += (frame[i] & 0xFF);
        }

        int receivedChecksum = ByteUtils.bigEndianToUnsignedShort(new byte[]{frame[len - 2], frame[len - 1]});
        return sum == receivedChecksum;
    }

    /**
     * Treats byte 2 equal to 4 as an acknowledgement. Like every reader below it, this does no
     * length check, so a too-short array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isAckFrame(byte[] frame) {
        return (frame[2] == (byte)0x04);
    }

    public static boolean hasFlagThree(byte[] frame) {
        return (frame[3] == (byte)0x03);
    }

    /**
     * Reads payload bytes 8 and 9 little-endian, the opposite order from the length and
     * function-code fields, so 0x34 followed by 0x12 gives 0x1234.
     */
    public static int getValue(byte[] frame) {
        byte[] valueBytes = new byte[]{frame[8],frame[9]};
        return ByteUtils.littleEndianToUnsignedInt(valueBytes);
    }

    /**
     * Fills three levels from consecutive little-endian shorts at bytes 8, 10 and 12, overwriting
     * those fields of info. The frame needs at least 14 bytes.
     */
    public static void parsePosition(byte[] frame, DeviceCodecInfo info) {
        int fpsLevel = ByteUtils.littleEndianToShort(new byte[]{frame[8], frame[9]});
        int sizeLevel = ByteUtils.littleEndianToShort(new byte[]{frame[10], frame[11]});
        int modeLevel = ByteUtils.littleEndianToShort(new byte[]{frame[12], frame[13]});

        info.fpsLevel = fpsLevel;
        info.sizeLevel = sizeLevel;
        info.modeLevel = modeLevel;
    }

    /**
     * Uses the same layout as parsePosition but reads two shorts, at bytes 8 and 10.
     */
    public static void parseSpeed(byte[] frame, DeviceCodecInfo info) {
        int lowLevel = ByteUtils.littleEndianToShort(new byte[]{frame[8], frame[9]});
        int highLevel = ByteUtils.littleEndianToShort(new byte[]{frame[10], frame[11]});

        info.lowLevel = lowLevel;
        info.highLevel = highLevel;
    }

    /**
     * Copies the four bytes starting at offset 16, so the frame must hold at least 20.
     */
    public static byte[] getPayloadBytes(byte[] frame) {
        return new byte[]{frame[16], frame[17], frame[18], frame[19]};
    }

    /**
     * The byte is widened with its sign, so values 0x80 and above come back negative. The same
     * holds for getStatusByte, getDeviceId and getSubType.
     */
    public static int getChannel(byte[] frame) {
        return frame[8];
    }

    /**
     * Mode comes from byte 8 and flag from bit 0 of byte 34, so a status frame must be at least 35
     * bytes long.
     */
    public static void parseStatus(byte[] frame,DeviceState state) {
        state.mode = frame[8];
        state.flag = (frame[34] & 0x01) > 0 ? 1 : 0;
    }

    public static int getStatusByte(byte[] frame) {
        return frame[8];
    }

    public static int getShortValue(byte[] frame) {
        return ByteUtils.littleEndianToShort(new byte[]{frame[8],frame[9]});
    }

    public static int getDeviceId(byte[] frame) {
        return frame[8];
    }

    /**
     * Splits byte 8 into its low nibble then its high nibble and appends bytes 9 and 10 unchanged.
     * For example, a byte 8 of 0x21 yields 1 then 2.
     */
    public static byte[] getVersionBytes(byte[] frame) {
        byte ver = frame[8];
        return new byte[]{
                (byte)(ver & 0x0F),
                (byte)((ver >> 4) & 0x0F),
                frame[9],
                frame[10]
        };
    }


    public static int getSubType(byte[] frame1) {
        return frame1[8];
    }


    /**
     * 构造 Type2 Frame
     *
     * @param functionCode 功能码
     * @param payload 负载
     * @param payloadLen 实际负载长度
     * @return Frame 对象
     */
    public static Frame buildFrame(byte driverAddress,
                                   byte functionAddress,
                                   int functionCode,
                                   @Nullable byte[] payload,
                                   int payloadLen) {
        return Frame.createType2(driverAddress, functionAddress, functionCode, payload, payloadLen);
    }

    /**
     * Sends a single zero byte to driver 4 with code 0x4044.
     */
    public static Frame notifyProductionTest() {
        return Frame.createType2((byte) 4, (byte) 3, 0x4044, new byte[]{0x00}, 1);
    }

    public static Frame setReturnToCenter() {
        return Frame.createType2((byte) 1, (byte) 3, 0x4005, new byte[]{0x01}, 1);
    }

    /**
     * The payload is six bytes: the low bytes of sensitivity and acceleration, then angle and
     * angularSpeed as little-endian shorts.
     */
    public static Frame setDreamSpace(int sensitivity,int acceleration,int angle,int angularSpeed) {

        byte[] angleBytes = ByteUtils.shortToBytesLE(angle);
        byte[] angularSpeedBytes = ByteUtils.shortToBytesLE(angularSpeed);

        return Frame.createType2((byte) 1,(byte) 3,0x4006,new byte[]{
                (byte) sensitivity,
                (byte) acceleration,
                angleBytes[0],
                angleBytes[1],
                angularSpeedBytes[0],
                angularSpeedBytes[1],
        }, 6);
    }

    /**
     * Puts mode in front of a copy of config. config must not be null, and an empty config sends a
     * one-byte payload.
     */
    public static Frame setPanorama(int mode,byte[] config) {

        byte[] param = new byte[config.length + 1];
        param[0] = (byte) mode;
        for (int i = 0; i < config.length; i++) {
            param[i + 1] = config[i];
        }

        return Frame.createType2((byte) 1,
                (byte) 3,
                0x4025,
                param,
                param.length);
    }


    /**
     * flip is cast to a single byte, and the disable and enable wrappers send 0 and 1.
     */
    public static Frame setHorizontalFlip(int flip) {
        return Frame.createType2((byte) 1, (byte) 3, 0x4004, new byte[]{(byte) flip},1);
    }

    public static Frame disableHorizontalFlip() {
        return setHorizontalFlip(0);
    }

    public static Frame enableHorizontalFlip() {
        return setHorizontalFlip(1);
    }

    /**
     * Pads the setting with three zero bytes to a fixed 4-byte payload.
     */
    public static Frame setModeSetting(byte setting) {
        return Frame.createType2((byte) 1, (byte) 3, 0x400B, new byte[]{setting,0,0,0},4);
    }

    /**
     * Returns null when offsetX or offsetY is outside -1000..1000, so callers must handle null. In
     * the payload, speed comes before offsetX and offsetY, each as a little-endian short.
     */
    public static Frame setCenterFollow(int mode, int offsetX, int offsetY, int speed) {
        if (offsetX > 1000 || offsetX < -1000 || offsetY > 1000 || offsetY < -1000) {
            return null;
        }
        byte[] speedBytes = ByteUtils.shortToBytesLE(speed);
        byte[] offsetXBytes = ByteUtils.shortToBytesLE(offsetX);
        byte[] offsetYBytes = ByteUtils.shortToBytesLE(offsetY);
        return Frame.createType2((byte) 1, (byte) 3, 0x4026, new byte[]{(byte) mode, speedBytes[0], speedBytes[1], offsetXBytes[0], offsetXBytes[1], offsetYBytes[0], offsetYBytes[1]}, 7);
    }

    /**
     * Zero offsets always pass the range check, so this wrapper and disableCenterFollow never
     * return null.
     */
    public static Frame enableCenterFollow() {
        return setCenterFollow(1, 0, 0, 0);
    }

    public static Frame disableCenterFollow() {
        return setCenterFollow(0, 0, 0, 0);
    }

    /**
     * Sends mode 2. offsetX and offsetY are range-checked; speed is not.
     */
    public static Frame setCenterFollowSpeed(int offsetX, int offsetY, int speed) {
        return setCenterFollow(2, offsetX, offsetY, speed);
    }
}
