/*
 * Keeps the current camera settings in one shared instance whose defaults are set when it is first
 * created. Changes go through a CameraParams snapshot that is edited and applied back.
 * notifyChange turns an integer type code into one SettingsListener callback carrying the current
 * value. Only one listener is held; setListener replaces the previous one, and notifyChange does
 * nothing while none is set.
 */
package app.camera5;

public class CameraSettingsManager {
    public final String TAG = CameraSettingsManager.class.getSimpleName();
    // 单例
    public static volatile CameraSettingsManager instance;
    
    // 闪光灯，0~2
    public int flashMode;
    // 延迟计时器
    public int timerMode;
    // 比例
    public int ratio;
    // 网格
    public boolean gridOn;
    // 声音
    public boolean soundOn;
    // HDR模式
    public boolean hdrOn;
    // 缩放级
    public int zoomMax;
    // 缩放步长
    public int step;
    // 最小计量单位
    public int minValue;
    // 最大计量单位
    public int maxValue;
    // 缩放偏移
    public int offset;
    // 图片尺寸(清晰度)
    public int quality;
    // 夜景模式，0=关闭，1=开启
    public int nightMode;
    // 对焦模式
    public int focusMode;
    // 曝光锁定
    public boolean lockExposure;
    // 对焦锁定
    public boolean lockFocus;
    // 图像稳定
    public boolean stabilize;
    // 快门音效
    public boolean shutterSound;

    // 自动对焦
    public boolean autoFocus;
    // 自动曝光
    public boolean autoExposure;
    // 自动白平衡
    public boolean autoWhite;

    // 变更监听器
    public SettingsListener listener;

    /**
     * isSendEvent is passed through unchanged from notifyChange; acting on it is left to the
     * listener.
     */
    public interface SettingsListener {
        void onFlashChanged(int val, boolean isSendEvent);
        void onTimerChanged(int val, boolean isSendEvent);
        void onRatioChanged(int val, boolean isSendEvent);
        void onGridChanged(boolean val, boolean isSendEvent);
        void onSoundChanged(boolean val, boolean isSendEvent);
        void onHdrChanged(boolean val, boolean isSendEvent);
        void onZoomChanged(int min, int max, int offset, boolean isSendEvent);
        void onSizeChanged(int min, int max, int offset, boolean isSendEvent);
        void onNightModeChanged(boolean isSendEvent);
        void onFocusChanged(boolean isSendEvent);
        void onCaptureToggled(boolean isSendEvent);
    }

    /**
     * Double-checked locking: the outer check avoids locking on every call once the instance
     * exists, and the inner check stops two threads that both saw null from each creating an
     * instance.
     */
    public static CameraSettingsManager getInstance() {
        if (instance == null) {
            synchronized (CameraSettingsManager.class) {
                if (instance == null) {
                    instance = new CameraSettingsManager();
                    instance.resetDefaults();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new object on every call, so edits to it reach the manager only through
     * applyParams.
     */
    public CameraParams toCameraParams() {
        CameraParams params = new CameraParams();
        params.flashMode = this.flashMode;
        params.timerMode = this.timerMode;
        params.ratio = this.ratio;
        params.autoFocus = this.autoFocus;
        params.autoExposure = this.autoExposure;
        params.autoWhite = this.autoWhite;
        params.gridOn = this.gridOn;
        params.soundOn = this.soundOn;
        params.hdrOn = this.hdrOn;
        params.quality = this.quality;
        params.zoomMax = this.zoomMax;
        params.step = this.step;
        params.minValue = this.minValue;
        params.maxValue = this.maxValue;
        params.offset = this.offset;
        params.lockExposure = this.lockExposure;
        params.lockFocus = this.lockFocus;
        params.stabilize = this.stabilize;
        params.shutterSound = this.shutterSound;
        params.nightMode = this.nightMode;
        params.focusMode = this.focusMode;
        return params;
    }

    /**
     * Defaults: flash, timer, ratio and night mode 0; quality 1; focusMode 1; autofocus, auto
     * exposure and focus lock on; zoom range -100..100 with offset 0, step 20 and zoomMax 100;
     * everything else off.
     */
    public final void resetDefaults() {
        this.flashMode = 0;
        this.timerMode = 0;
        this.ratio = 0;
        this.autoFocus = true;
        this.autoExposure = true;
        this.autoWhite = false;
        this.gridOn = false;
        this.soundOn = false;
        this.hdrOn = false;
        this.quality = 1;
        this.zoomMax = 100;
        this.step = 20;
        this.minValue = -100;
        this.maxValue = 100;
        this.offset = 0;
        this.lockExposure = false;
        this.lockFocus = true;
        this.stabilize = false;
        this.shutterSound = false;
        this.nightMode = 0;
        this.focusMode = 1;
    }

    /**
     * Copies every field from params, so params must not be null; this is the reverse of
     * toCameraParams.
     */
    public void applyParams(CameraParams params) {
        this.flashMode = params.flashMode;
        this.timerMode = params.timerMode;
        this.ratio = params.ratio;
        this.autoFocus = params.autoFocus;
        this.autoExposure = params.autoExposure;
        this.autoWhite = params.autoWhite;
        this.gridOn = params.gridOn;
        this.soundOn = params.soundOn;
        this.hdrOn = params.hdrOn;
        this.quality = params.quality;
        this.zoomMax = params.zoomMax;
        this.step = params.step;
        this.minValue = params.minValue;
        this.maxValue = params.maxValue;
        this.offset = params.offset;
        this.lockExposure = params.lockExposure;
        this.lockFocus = params.lockFocus;
        this.stabilize = params.stabilize;
        this.shutterSound = params.shutterSound;
        this.nightMode = params.nightMode;
        this.focusMode = params.focusMode;
    }

    /**
     * Type codes: 0 flash, 1 timer, 2 focus, 3 night mode, 4 ratio, 5 grid, 6 sound, 7 capture
     * toggle, 8 HDR, 9 size, 10 zoom; any other code, such as 11, sends nothing. For type 9 the
     * callback receives quality, zoomMax and step in its min, max and offset parameters, and for
     * type 10 it receives minValue, maxValue and offset.
     */
    public void notifyChange(int type, boolean isSendEvent) {
        // One snapshot is taken per call, and whichever branch runs reads its values from it.
        CameraParams params = toCameraParams();
        if (type == 0) {
            // 闪光灯
            if (listener != null) { listener.onFlashChanged(params.flashMode, isSendEvent); }
        } else if (type == 1) {
            // 定时器
            if (listener != null) { listener.onTimerChanged(params.timerMode, isSendEvent); }
        } else if (type == 4) {
            // 拍摄比例
            if (listener != null) { listener.onRatioChanged(params.ratio, isSendEvent); }
        } else if (type == 5) {
            // 网格
            if (listener != null) { listener.onGridChanged(params.gridOn, isSendEvent); }
        } else if (type == 6) {
            // 声音
            if (listener != null) { listener.onSoundChanged(params.soundOn, isSendEvent); }
        } else if (type == 7) {
            // 拍照 ｜ 录像
            if (listener != null) { listener.onCaptureToggled(isSendEvent); }
        } else if (type == 8) {
            // HDR
            if (listener != null) { listener.onHdrChanged(params.hdrOn, isSendEvent); }
        } else if (type == 10) {
            // 缩放
            if (listener != null) { listener.onZoomChanged(params.minValue, params.maxValue, params.offset, isSendEvent); }
        } else if (type == 9) {
            // 尺寸
            if (listener != null) { listener.onSizeChanged(params.quality, params.zoomMax, params.step, isSendEvent); }
        } else if (type == 3) {
            // 夜景模式
            if (listener != null) { listener.onNightModeChanged(isSendEvent); }
        } else if (type == 2) {
            // 对焦模式状态变更
            if (listener != null) { listener.onFocusChanged(isSendEvent); }
        }
    }

    /**
     * Kept as a strong reference, so the listener stays reachable while this shared instance holds
     * it; passing null stops all notifications.
     */
    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Goes through a snapshot and applyParams so only minValue and maxValue change; e.g.
     * setSizeRange(-50, 50) leaves offset as it was. No listener is told; these are the values
     * notifyChange(10, ...) reports.
     */
    public void setSizeRange(int start, int end) {
        CameraParams params = toCameraParams();
        params.minValue = start;
        params.maxValue = end;
        applyParams(params);
    }
}
