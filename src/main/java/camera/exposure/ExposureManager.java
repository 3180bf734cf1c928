/*
 * Reads the camera's supported exposure-time range from its characteristics and turns user choices
 * into capture requests. buildExposureItems makes an option list whose first entry, with value 0,
 * means auto. setExposureFromItem sends 0 to auto exposure and any other value as a manual sensor
 * exposure time. Each setter asks the session manager for a request builder, sets the exposure
 * keys and hands the builder back through onAction, and it does nothing until
 * updateCharacteristics has supplied a range and the listener is ready.
 */
package camera.exposure;

import app.gl.Logger;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import java.util.ArrayList;

import camera.capture.CaptureContext;
import camera2.CameraSessionManager;
import camera4.CameraInfoHolder;

/**
 * 曝光时间管理器
 */

public class ExposureManager extends CameraInfoHolder {

    public static final String TAG = "a";
    public static final String LOG_PREFIX = "曝光时间管理器 - ";

    /**
     * Null until updateCharacteristics receives characteristics that report a range; isAvailable
     * and buildExposureItems depend on it.
     */
    public Range<Long> exposureRange;

    /**
     * 曝光时间值
     */
    public long exposureTime = 0;

    public ExposureManager(CameraSessionManager sessionManager) {
        super(sessionManager);
    }

    @Override
    public void updateCharacteristics(CameraCharacteristics cs) {
        this.characteristics = cs;
        // With null characteristics, the range read earlier stays in place.
        if (cs != null) {
            // 曝光时间 - 系统范围
            this.exposureRange = cs.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            Logger.debug(TAG, "曝光时间 - 系统范围：  " + exposureRange);
        }
    }

    public long getExposureTime() {
        return exposureTime;
    }

    /**
     * 是否可用
     */
    public boolean isAvailable() {
        if (!isListenerReady()) {
            return false;
        }
        return this.exposureRange != null;
    }

    /**
     * 应用 自动曝光
     */
    public void applyAutoExposure(CaptureRequest.Builder requestBuilder) {
        if (requestBuilder == null) {
            return;
        }
        // Sets only this key on the given builder; it builds and sends nothing itself.
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
    }

    /**
     * 设置 自动 曝光时间值效果
     */
    public void setAutoExposure() {
        if (!isListenerReady()) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        CameraSessionManager listener = getListener();
        if (listener == null) {
            return;
        }
        CaptureContext p = listener.createRequestBuilder(TAG);
        if (p == null) return;
        CaptureRequest.Builder requestBuilder = p.requestBuilder;
        if (requestBuilder == null) {
            Logger.debug(TAG, LOG_PREFIX + "设置 自动 曝光时间值效果 - 捕捉请求builder是空的！");
            return;
        }

        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

        p.label = "设置 自动 曝光时间值效果";
        listener.onAction(19, p, null);
    }

    /**
     * 设置 手动 曝光时间值效果
     *
     * @param exposureTime 曝光时间，纳秒
     */
    public void setManualExposure(long exposureTime) {
        if (!isListenerReady()) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        CameraSessionManager listener = getListener();
        if (listener == null) {
            return;
        }
        CaptureContext p = listener.createRequestBuilder(TAG);
        if (p == null) return;
        CaptureRequest.Builder requestBuilder = p.requestBuilder;
        if (requestBuilder == null) {
            Logger.debug(TAG, LOG_PREFIX + "设置 自定义 曝光时间值 - 捕捉请求builder是空的！");
            return;
        }

        // Turning CONTROL_MODE off disables all automatic 3A control, including focus and white
        // balance, not just exposure. With AE off, the camera uses SENSOR_EXPOSURE_TIME, in
        // nanoseconds.
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_OFF);
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
        p.label = "设置 自定义 曝光时间值";
        // Same action code that setAutoExposure passes.
        listener.onAction(19, p, null);

    }

    public void setExposureFromItem(ExposureItem item) {
        // A value of 0 is the auto entry built by buildExposureItems; any other value goes out as
        // a manual exposure time in nanoseconds.
        if (item.value == 0) {
            this.setAutoExposure();
            return;
        }
        this.setManualExposure(item.value);
    }

    /**
     * Only stores the value; no capture request is sent.
     */
    public void setExposureTime(long exposureTime) {
        this.exposureTime = exposureTime;
    }

    /**
     * 生成曝光时间选项：第一个为自动，其余在系统范围内分两段均匀分布
     */
    public ArrayList<ExposureItem> buildExposureItems() {
        // Returns null, not an empty list, while no range has been read.
        if (exposureRange == null) {
            return null;
        }
        final long upper = exposureRange.getUpper();
        final long lower = exposureRange.getLower();
        String[] values = getExposureOptions();


        ArrayList<ExposureItem> sentry = new ArrayList<>();

        ExposureItem si = new ExposureItem();
        si.label = values[0];
        si.value = 0;
        sentry.add(si);


        // 曝光上限
        long limit1 = Math.min(upper, 300000000);
        // In nanoseconds. Times from limit1 down toward this split fill the first half, and times
        // from it down toward the sensor minimum fill the second.
        long bottom = 10000000; // 1/100

        // With the 41 labels from getExposureOptions, total is 40 and each half gets 20 entries;
        // an odd total would give the extra entry to the second half.
        int total = values.length - 1;
        int len1 = total / 2;
        int len2 = total - len1;

        // 上半部分 100~上限
        //      bottom - limit
        long area1 = limit1 - bottom;
        // Example with a sensor upper limit of 1 s: limit1 is 300,000,000 ns, area1 is 290,000,000
        // and step1 is 14,500,000, giving 300,000,000, 285,500,000 and so on down to 24,500,000 at
        // i = 19. The loop stops at i = len1 - 1, so bottom itself is left to start the second
        // half.
        long step1 = area1 / len1;
        for (int i = 0; i < len1; i++) {
            ExposureItem item = new ExposureItem();
            item.label = values[i + 1];
            item.value = limit1 - (i) * step1;
            sentry.add(item);
        }

        // 下半部分 100 ～ 0
        long area2 = bottom - lower;
        // Example with a sensor lower limit of 100,000 ns: area2 is 9,900,000 and step2 is
        // 495,000, giving 10,000,000, 9,505,000 and so on down to 595,000. Labels are taken from
        // the list in order and are not computed from these times.
        long step2 = area2 / len2;
        for (int i = 0; i < len2; i++) {
            ExposureItem item = new ExposureItem();
            item.label = values[i + 1 + len1];
            item.value = bottom - (i) * step2;
            sentry.add(item);
        }
        return sentry;
    }

    /**
     * Builds a new array on each call. Index 0 is the auto label, and buildExposureItems uses the
     * other 40 in order.
     */
    public final String[] getExposureOptions() {
        String[] values = {
                "AUTO",
                "1/2",
                "1/3",
                "1/4",
                "1/5",
                "1/6",
                "1/7",
                "1/8",
                "1/10",
                "1/14",
                "1/20",
                "1/24",

                "1/30",
                "1/40",
                "1/55",
                "1/70",
                "1/80",
                "1/90",
                "1/100",
                "1/150",
                "1/200",
                "1/300",
                "1/450",

                "1/500",
                "1/600",
                "1/750",
                "1/900",

                "1/1000",
                "1/1200",
                "1/1500",
                "1/1800",

                "1/2000",
                "1/2500",
                "1/3000",
                "1/3600",

                "1/4000",
                "1/4500",
                "1/5000",
                "1/6000",

                "1/7000",
                "1/8000"
        };
        return values;
    }
}
