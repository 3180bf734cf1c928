/*
 * Reads the auto-exposure compensation range and step from camera characteristics and turns a
 * requested compensation into a capture request. updateCharacteristics must run first; until it
 * stores a range, the query methods return 0, null or false and setExposureCompensation does
 * nothing. The range can be read as a count, a float array or labelled ExposureStep items, all in
 * integer index units rather than EV. applyStep and stepExposure both end in
 * setExposureCompensation, which clamps the value, records it in exposureIndex and hands a request
 * to the CameraSessionManager through onAction.
 */
package app.camera.exposure;

import app.gl.Logger;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.util.Rational;

import java.util.ArrayList;

import app.util.StringUtils;
import camera2.CameraSessionManager;
import camera.capture.CaptureContext;
import camera4.CameraInfoHolder;

public class ExposureCompensationManager extends CameraInfoHolder {
    public static final String LOG_TAG = "a";
    public static final String LOG_PREFIX = "曝光补偿管理器 - ";
    /**
     * Last index sent by setExposureCompensation, truncated toward zero from the clamped float;
     * setExposureIndex can overwrite it without sending anything.
     */
    public int exposureIndex; // 当前曝光索引值
    /**
     * Null means unsupported; every range-based method checks it before reading the bounds.
     */
    public Range<Integer> compensationRange;
    public Rational compensationStep; // ev步长

    public ExposureCompensationManager(CameraSessionManager listener) {
        super(listener);
    }


    @Override
    public void updateCharacteristics(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
        // The characteristics field is cleared even on null, but the range and step keep whatever
        // an earlier call stored.
        if (characteristics == null) {
            return;
        }
        this.compensationRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        this.compensationStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
    }


    public int getValueCount() {
        if (compensationRange == null) {
            return 0;
        }
        // Inclusive count of indices, e.g. a range of [-12, 12] gives 25.
        return compensationRange.getUpper() - compensationRange.getLower() + 1;
    }

    public float[] getAvailableValues() {
        if (compensationRange == null) {
            return null;
        }
        int uppder = compensationRange.getUpper();
        int lower = compensationRange.getLower();
        int count = getValueCount();
        float[] values = new float[count];
        // Entries are consecutive indices starting at the lower bound, not scaled by the step,
        // e.g. [-2, 2] gives -2, -1, 0, 1, 2.
        for (int i = 0; i < count; i++) {
            float scale = i;
            float val = scale + lower;
            values[i] = val;
        }
        return values;
    }

    public ArrayList<ExposureStep> getExposureSteps() {
        if (compensationRange == null) {
            return null;
        }
        int upper = compensationRange.getUpper();
        int lower = compensationRange.getLower();
        ArrayList<ExposureStep> steps = new ArrayList<>();
        // One step per index, labelled with one decimal place using the "%.1f" pattern, so index
        // -2 is shown as the index value, not its EV.
        for (int i = lower; i <= upper; i++) {
            ExposureStep exposureStep = new ExposureStep();
            exposureStep.label = StringUtils.format("%.1f", (float) i);
            exposureStep.value = i;
            steps.add(exposureStep);
        }
        return steps;
    }

    /**
     * 是否支持曝光补偿
     *
     * @return bool
     */
    public boolean isSupported() {
        // Support needs both a ready listener and a range from updateCharacteristics.
        if (!isListenerReady()) {
            return false;
        }
        return compensationRange != null;
    }

    /**
     * 重置请求
     *
     * @param builder 请求Builder {@code null}-不处理
     */
    public void resetRequest(CaptureRequest.Builder builder) {
        if (builder == null) {
            return;
        }
        // Restores auto-exposure with zero compensation and the AE lock released.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
    }

    public float setExposureCompensation(float value) {
        // Every early exit returns 0, which callers cannot tell apart from a real request for 0.
        if (!isListenerReady()) {
            return 0;
        }
        if (!isSupported()) {
            return 0;
        }
        CameraSessionManager cameraListener = getListener();
        if (cameraListener == null) {
            return 0;
        }
        final CaptureContext captureContext = cameraListener.createRequestBuilder(LOG_TAG);
        if (captureContext == null) {
            return 0;
        }
        CaptureRequest.Builder builder = captureContext.requestBuilder;
        if (builder == null) {
            Logger.log(LOG_TAG, LOG_PREFIX + "设置曝光补偿值 - 捕捉请求builder是空的！");
            return 0;
        }
        // 1. 限制在范围内
        int upper = compensationRange.getUpper();
        int lower = compensationRange.getLower();
        // Clamping example with range [-12, 12]: 15 becomes 12, and -3.7 stays -3.7 but
        // exposureIndex becomes -3, so the returned value can differ from the index actually sent.
        float delta = Math.min(value, upper);
        float pos = Math.max(delta, lower);
        // 2. 设置曝光值
        exposureIndex = (int) pos;
        Logger.log(LOG_TAG, LOG_PREFIX + "发送修改曝光补偿值请求，新的值" + pos);

        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        // The AE lock is set to true together with the new compensation, unlike resetRequest,
        // which unlocks it.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureIndex);
        captureContext.label = "修改曝光补偿值";
        // The request goes to the session manager under action code 19 with no callback.
        cameraListener.onAction(19, captureContext, null);

        return pos;
    }

    /**
     * 将曝光值映射为进度
     */
    public float normalizeValue(Integer value) {
        if (value == null) {
            return 0.0f;
        }
        if (compensationRange == null) {
            return 0.0f;
        }
        int upper = compensationRange.getUpper();
        int lower = compensationRange.getLower();
        // 2. 映射
        int pos = value + Math.abs(lower);
        int span = upper + Math.abs(lower);
        float progress = (float) pos / span;
        return progress;
    }

    public void applyStep(ExposureStep step) {
        setExposureCompensation(step.value);
    }

    public float stepExposure(boolean isNext, int currentIndex, float percent) {
        int count = getValueCount();
        // The step is a fraction of the range size, e.g. count 25 and percent 0.1 give 2.5; from
        // index 3 forward that requests 5.5, which sends 5 and returns 5.5.
        float step = count * percent;
        float value = isNext ? (currentIndex + step) : (currentIndex - step);
        return setExposureCompensation(value);
    }

    public int getExposureIndex() {
        return exposureIndex;
    }

    public void setExposureIndex(int exposureIndex) {
        this.exposureIndex = exposureIndex;
    }

}
