/*
 * Wraps one received frame and turns its raw payload into typed results on demand. parseState runs
 * at most once per message. Depending on which Frame predicates hold, it stores a JSON map in
 * metadata, a CameraState in state, a bitmap, or a packet info object. When magic equals 0x01, the
 * enum-like integers go through TypeConverter before being stored; otherwise parsed values are
 * kept as they arrive.
 */
package device.protocol;

import app.camera3.PacketCodec;
import app.frame3.Frame;
import java.util.Map;
import convert.TypeConverter;

public class CameraMessage extends Frame {
    public static final String TAG = "c";

    public CameraState state;

    public CameraMessage(int magic, int dataType, int payLength, byte[] data) {
        super(magic, dataType, payLength, data);
    }

    /**
     * The three static helpers only forward to TypeConverter, each to a different conversion,
     * despite their shared parameter name.
     */
    public static int toFixedTimeType(int fixedTimeType) {
        return TypeConverter.toFixedTimeType(fixedTimeType);
    }

    public static int toSwitchFuncType(int fixedTimeType) {
        return TypeConverter.toSwitchFuncType(fixedTimeType);
    }

    public static int toPanoramaNormalType(int fixedTimeType) {
        return TypeConverter.toPanoramaNormalType(fixedTimeType);
    }

    public void parseState() {
        // ready is set before any parsing starts, so a second call returns immediately even if the
        // first one threw partway through.
        if (ready) {
            return;
        }
        ready = true;
        boolean isJson = (magic == 0x01);

        if (data != null) {
            // The four type checks are separate ifs, not else-ifs, so every predicate that holds
            // produces its own result from the same data.
            if (isText()) {
                // Only the first key found is converted, checked in the order SwitchFuncType,
                // Track, SwitchPanoramaNormalType, SwitchFixedTimeType, so a map holding two of
                // them keeps the second one raw. Each cast unboxes an Integer, so a non-integer
                // value throws ClassCastException.
                Map<String, Object> map = PacketCodec.parseJsonMap(data);
                // 处理枚举值
                if (map != null && isJson) {
                    // 处理 SwitchFuncType
                    if (map.get("SwitchFuncType") != null) {
                        int switchFuncType = (int) map.get("SwitchFuncType");
                        map.put("SwitchFuncType", TypeConverter.toSwitchFuncType(switchFuncType));
                    } else if (map.get("Track") != null) { // 处理 Track
                        int track = (int) map.get("Track");
                        map.put("Track", TypeConverter.toTrackType(track));
                    } else if (map.get("SwitchPanoramaNormalType") != null) { // 处理 SwitchPanoramaNormalType
                        int type = (int) map.get("SwitchPanoramaNormalType");
                        map.put("SwitchPanoramaNormalType", TypeConverter.toPanoramaNormalType(type));
                    } else if (map.get("SwitchFixedTimeType") != null) { // 处理 SwitchFixedTimeType
                        int type = (int) map.get("SwitchFixedTimeType");
                        map.put("SwitchFixedTimeType", TypeConverter.toFixedTimeType(type));
                    }
                }

                this.metadata = map;
            }
            if (isImage()) {
                Map<String, Object> map = PacketCodec.parseJsonMap(data);
                if (map != null) {
                    CameraState cameraState = CameraState.fromMap(map);
                    // All five enum-like fields are converted only for frames whose magic is 0x01.
                    if (cameraState != null && isJson) {
                        cameraState.funcType = TypeConverter.toSwitchFuncType(cameraState.funcType);
                        cameraState.value = TypeConverter.toDeviceOrientation(cameraState.value);
                        cameraState.state = TypeConverter.toTrackType(cameraState.state);
                        cameraState.panoramaNormalType = TypeConverter.toPanoramaNormalType(cameraState.panoramaNormalType);
                        cameraState.fixedTimeType = TypeConverter.toFixedTimeType(cameraState.fixedTimeType);
                    }
                    this.state = cameraState;
                }
            }
            if (isAudio()) {
                this.bitmap = PacketCodec.decodeBitmap(data);
            }
            if (isVideo()) {
                // dataType 41 is the only value that sets parsePacket's boolean flag.
                boolean is41Type = (dataType == 41);
                this.info = PacketCodec.parsePacket(data, is41Type);
            }
        }
    }
}
