/*
 * Holds one camera status snapshot and converts it between Java fields and a flat string-keyed
 * map. fromMap reads a fixed set of C_-prefixed keys, and toMap writes the same keys back, so a
 * map produced by toMap round-trips through fromMap. copy and copyFrom duplicate the scalar
 * fields. The mode predicates compare funcType against fixed constants.
 */
package device.protocol;

import app.buffer.LogUtils;
import app.frame3.ProcessingState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 相机状态类，用于管理和跟踪相机的各种运行状态。
 * 继承自ProcessingState，包含相机的功能模式、连接状态、录制状态等信息。
 * 该类提供了状态的序列化和反序列化功能，以及状态的拷贝和日志记录功能。
 */
public class CameraState extends ProcessingState {
    public static final String TAG = "d";

    // 相机功能类型，默认为1
    public int funcType = 1;
    // 固定时间类型，默认为0
    public int fixedTimeType = 0;
    // 是否连接设备，默认为false
    public boolean connectedDevice = false;
    // 是否正在录制，默认为false
    public boolean recording = false;
    // 录制是否暂停，默认为false
    public boolean recordPausing = false;
    // 是否支持追踪功能，默认为false
    public boolean canTrack = false;
    // 是否正在全景拍摄，默认为false
    public boolean panoramaing = false;
    // 全景拍摄类型，默认为1
    public int panoramaNormalType = 1;
    // 缩放视图点列表
    public ArrayList<Integer> zoomViewPoints = new ArrayList<>();
    // 是否为前置摄像头，默认为false
    public boolean frontCamera = false;

    /**
     * 从Map对象中创建CameraState实例
     *
     * @param map 包含相机状态信息的Map对象
     * @return 新创建的CameraState实例
     */
    public static CameraState fromMap(Map<String, Object> map) {
        // Every key except C_ZoomViewPoints is mandatory. A missing key makes get return null, and
        // casting null to boolean or int throws NullPointerException on unboxing; a value of the
        // wrong boxed type throws ClassCastException.
        CameraState state = new CameraState();
        // flagged, enabled, value and state are inherited from ProcessingState and carry
        // C_IsInCamera, C_IsAICameraOnLine, C_DeviceOrientation and C_TrackingType respectively;
        // toMap, copy, copyFrom and logState use the same pairing.
        state.flagged = (boolean) map.get("C_IsInCamera");
        state.funcType = (int) map.get("C_FuncType");
        state.fixedTimeType = (int) map.get("C_FixedTimeType");
        state.connectedDevice = (boolean) map.get("C_IsConnectedDevice");
        state.enabled = (boolean) map.get("C_IsAICameraOnLine");
        state.recording = (boolean) map.get("C_Recording");
        state.recordPausing = (boolean) map.get("C_IsRecordPauseing");
        state.value = (int) map.get("C_DeviceOrientation");
        state.canTrack = (boolean) map.get("C_IsCanTrack");
        state.state = (int) map.get("C_TrackingType");
        state.panoramaing = (boolean) map.get("C_IsPanoramaing");
        state.panoramaNormalType = (int) map.get("C_PanoramaNormalType");
        state.frontCamera = (boolean) map.get("C_IsFrontCamera");

        // 处理缩放视图点数据
        JSONArray zoomViewPoints = (JSONArray) map.get("C_ZoomViewPoints");
        // A missing C_ZoomViewPoints gives an empty list. A present value must be an org.json
        // JSONArray, and a single non-integer element aborts the whole parse with a
        // RuntimeException wrapping the JSONException.
        ArrayList<Integer> pointsList = new ArrayList<>();
        if (zoomViewPoints != null) {
            for (int i = 0; i < zoomViewPoints.length(); i++) {
                try {
                    pointsList.add(zoomViewPoints.getInt(i));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        state.zoomViewPoints = pointsList;
        return state;
    }

    /**
     * 将当前相机状态转换为Map对象
     *
     * @return 包含相机状态信息的Map对象
     */
    public Map<String, Object> toMap() {
        // Integer division truncates to whole seconds, so 5,999 ms gives 5. fromMap never reads
        // UpdateContextTime back.
        long sec = (System.currentTimeMillis() / 1000);
        Map<String, Object> map = new HashMap<>();
        map.put("UpdateContextTime", sec);
        map.put("C_IsInCamera", flagged);
        map.put("C_FuncType", funcType);
        map.put("C_FixedTimeType", fixedTimeType);
        map.put("C_IsConnectedDevice", connectedDevice);
        map.put("C_IsAICameraOnLine", enabled);
        map.put("C_Recording", recording);
        map.put("C_IsRecordPauseing", recordPausing);
        map.put("C_DeviceOrientation", value);
        map.put("C_IsCanTrack", canTrack);
        map.put("C_TrackingType", state);
        map.put("C_IsPanoramaing", panoramaing);
        map.put("C_PanoramaNormalType", panoramaNormalType);
        map.put("C_IsFrontCamera", frontCamera);

        // 处理缩放视图点数据
        JSONArray viewpoints = new JSONArray();
        // The list is rebuilt as a fresh JSONArray so the map holds the same type that fromMap
        // casts C_ZoomViewPoints to.
        for (Integer item : this.zoomViewPoints) {
            viewpoints.put(item);
        }
        map.put("C_ZoomViewPoints", viewpoints);
        return map;
    }

    /**
     * 创建当前相机状态的拷贝
     *
     * @return 新的CameraState实例，包含当前状态的所有属性
     */
    public CameraState copy() {
        // All scalars are copied, but zoomViewPoints is the same list object, so adding to the
        // copy's list also changes the original's.
        CameraState newState = new CameraState();
        newState.flagged = this.flagged;
        newState.funcType = this.funcType;
        newState.fixedTimeType = this.fixedTimeType;
        newState.connectedDevice = this.connectedDevice;
        newState.enabled = this.enabled;
        newState.recording = this.recording;
        newState.recordPausing = this.recordPausing;
        newState.value = this.value;
        newState.canTrack = this.canTrack;
        newState.state = this.state;
        newState.panoramaing = this.panoramaing;
        newState.panoramaNormalType = this.panoramaNormalType;
        newState.zoomViewPoints = this.zoomViewPoints;
        newState.frontCamera = this.frontCamera;
        return newState;
    }

    /**
     * 从另一个CameraState实例拷贝状态
     *
     * @param other 要拷贝状态的源CameraState实例
     */
    public void copyFrom(CameraState other) {
        // Mirrors copy field by field and shares the zoomViewPoints list in the same way; other
        // must not be null.
        this.flagged = other.flagged;
        this.funcType = other.funcType;
        this.fixedTimeType = other.fixedTimeType;
        this.connectedDevice = other.connectedDevice;
        this.enabled = other.enabled;
        this.recording = other.recording;
        this.recordPausing = other.recordPausing;
        this.value = other.value;
        this.canTrack = other.canTrack;
        this.state = other.state;
        this.panoramaing = other.panoramaing;
        this.panoramaNormalType = other.panoramaNormalType;
        this.zoomViewPoints = other.zoomViewPoints;
        this.frontCamera = other.frontCamera;
    }

    /**
     * 检查当前是否为全景功能模式
     *
     * @return 如果是全景模式返回true，否则返回false
     */
    public boolean isPanoramaFunc() {
        // funcType is compared exactly, so with the default funcType of 1 all four mode checks
        // return false. A state that came through CameraMessage with magic 0x01 has already had
        // funcType passed through TypeConverter.toSwitchFuncType.
        return funcType == 1024;
    }

    /**
     * 检查当前是否为目标追踪功能模式
     *
     * @return 如果是目标追踪模式返回true，否则返回false
     */
    public boolean isTrackFunc() {
        return funcType == 128;
    }

    /**
     * 检查当前是否为功能切换模式
     *
     * @return 如果是功能切换模式返回true，否则返回false
     */
    public boolean isSwitchFunc() {
        return funcType == 2;
    }

    /**
     * 检查当前是否为固定时间录制模式
     *
     * @return 如果是固定时间录制模式返回true，否则返回false
     */
    public boolean isFixedTimeFunc() {
        return funcType == 4;
    }

    /**
     * 获取当前的固定时间类型
     *
     * @return 固定时间类型值
     */
    public int getFixedTimeType() {
        return fixedTimeType;
    }

    /**
     * 获取当前的功能类型
     *
     * @return 功能类型值
     */
    public int getFuncType() {
        return funcType;
    }

    /**
     * 获取当前的全景拍摄类型
     *
     * @return 全景拍摄类型值
     */
    public int getPanoramaNormalType() {
        return panoramaNormalType;
    }

    /**
     * 记录当前相机状态的详细信息到日志
     */
    public void logState() {
        LogUtils.debug(TAG, "context打印" + " - funcType:" + funcType + " isInCamera:" + this.flagged
                + " isAICameraOnLine:" + this.enabled + " isRecording:" + this.recording
                + " isRecordPausing:" + this.recordPausing + " deviceOrientation:" + this.value
                + " trackingType:" + this.state + " fixedTimeType:"
                + fixedTimeType
                + " isConnectedDevice:" + this.connectedDevice
                + " isRecording:" + this.recording
                + " isPanoramaing:" + this.panoramaing
                + " panoramaNormalType:" + this.panoramaNormalType
                + " zoomViewPoints:" + this.zoomViewPoints
                + " isFrontCamera:" + this.frontCamera);
    }
}
