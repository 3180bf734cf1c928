/*
 * Manages camera2 auto-exposure compensation for a CameraSession. setCharacteristics caches the
 * device's compensation range and step, and every other method reads them, so it must run before
 * any query or change returns real data. setExposure clamps a requested index to that range, locks
 * AE, and sends the change through the session's request queue. The step, option and normalize
 * helpers convert between seek-bar positions, indices and EV values, all funnelling back into
 * setExposure.
 */
package app.exposure;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.util.Rational;

import app.buffer.LogUtils;
import app.common.ByteUtil;
import app.manager.BaseManager;
import app.session.SessionMessage;
import camera2.CameraSession;

import java.util.ArrayList;

public class ExposureCompensator extends BaseManager {

    public static final String TAG = "a";

    public static final String LOG_PREFIX = "曝光补偿管理器 - ";
    public int exposureIndex;
    public Range<Integer> evRange;
    public Rational evStep;

    public ExposureCompensator(final CameraSession session) {
        super(session);
    }

    @Override
    public void setCharacteristics(CameraCharacteristics c) {
        this.characteristics = c;
        // With null characteristics the previous range and step are kept, while the
        // characteristics field itself becomes null.
        if (c != null) {
            evRange = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            evStep = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        }
    }

    /**
     * Maps an index to a 0–1 fraction by shifting by the lower bound's magnitude. With range [-12,
     * 12], brightness 0 gives 12/24 = 0.5, and 12 gives 1.0.
     */
    public float normalize(Integer brightness) {
        if (brightness == null) {
            return 0;
        }
        if (evRange == null) {
            return 0;
        }
        final int max = evRange.getUpper();
        final int min = evRange.getLower();
        int range = max + Math.abs(min);
        int fraction = brightness + Math.abs(min);
        return (float) fraction / (float) range;
    }

    public int getExposureIndex() {
        return exposureIndex;
    }

    /**
     * 所有的步进值
     *
     * @return 所有的步进值
     */
    public float[] getStepValues() {
        if (evRange == null) {
            return null;
        }
        final int max = evRange.getUpper();
        final int min = evRange.getLower();
        final int stepCount = getStepCount();
        float[] exposureCompensations = new float[stepCount];
        for (int i = 0; i < exposureCompensations.length; i++) {
            // Converts each index to EV as index × numerator / denominator. With range [-12, 12]
            // and step 1/3, entry 0 is -4.0 and entry 24 is 4.0.
            exposureCompensations[i] = (float) ((min + i) * evStep.getNumerator()) / (float) evStep.getDenominator();
        }
        return exposureCompensations;
    }

    /**
     * 步进总数
     *
     * @return 步进总数
     */
    public int getStepCount() {
        if (evRange == null) {
            return 0;
        }
        // Counts both ends of the range, so [-12, 12] gives 25.
        return evRange.getUpper() - evRange.getLower() + 1;
    }

    /**
     * 获取所有的曝光补偿参数
     *
     * @return 参数列表
     */
    public ArrayList<ExposureOption> getOptions() {
        if (evRange == null) {
            return null;
        }
        final int max = evRange.getUpper();
        final int min = evRange.getLower();
        final ArrayList<ExposureOption> arrayList = new ArrayList<>();
        // Labels and values are the raw compensation indices, not EV. With step 1/3, option "3.0"
        // means one EV, and its value goes straight to setExposure.
        for (int i = min; i <= max; i++) {
            final ExposureOption option = new ExposureOption();
            option.label = ByteUtil.format("%.1f", (float) i);
            option.value = (float) i;
            arrayList.add(option);
        }
        return arrayList;
    }

    /**
     * 是否支持曝光补偿
     *
     * @return true支持
     */
    public boolean isSupported() {
        if (! isReady()) {
            return false;
        }
        return evRange != null;
    }

    /**
     * 应用自动曝光
     *
     * @param builder 设置器
     */
    public void applyAutoExposure(final CaptureRequest.Builder builder) {
        if (builder == null) {
            return;
        }
        // Restores automatic exposure: AE on, compensation 0 and AE unlocked, which undoes the
        // lock that setExposure applies.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
    }

    /**
     * 修改亮度补偿值
     *
     * @param exposure 修改亮度补偿值
     */
    public float setExposure(final float exposure) {
        if (! isReady()) {
            return 0;
        }
        if (! isSupported()) {
            return 0;
        }
        final CameraSession ss = getSession();
        if (ss == null) {
            return 0;
        }
        // The request comes from the session keyed by TAG, and is sent back with code 19 after the
        // builder is filled. Each early return yields 0, which is indistinguishable from a real
        // zero setting.
        final SessionMessage outputModel = ss.obtainRequest(TAG);
        if (outputModel == null) {
            return 0;
        }
        if (outputModel.builder == null) {
            LogUtils.debug(TAG,
                    LOG_PREFIX + "设置曝光补偿值 - 捕捉请求builder是空的！");
            return 0;
        }
        final int max = evRange.getUpper();
        final int min = evRange.getLower();
        // Clamps to the device range, then truncates for the request. A request of 3.7 sets index
        // 3 but returns 3.7, and a request of 15 on [-12, 12] returns 12.
        final float exp = Math.max(Math.min(exposure, max), min);
        exposureIndex = (int) exp;
        LogUtils.debug(TAG,
                LOG_PREFIX + "发送修改曝光补偿值请求，新的值" + exp);
        outputModel.builder.set(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON);
        outputModel.builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        outputModel.builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                exposureIndex);// 这里做了类型转换，可能导致丢失精度
        outputModel.description = "修改曝光补偿值";
        ss.sendRequest(19, outputModel);
        return exp;
    }

    /**
     * 应用 选项值
     *
     * @param opt 自定义的选择值
     */
    public void applyOption(final ExposureOption opt) {
        setExposure(opt.value);
    }

    /**
     * 每次进一步退后步长
     *
     * @param isIncrease 是否增加
     * @return 曝光补偿值
     */
    public float stepExposure(final boolean isIncrease,
                              final int seekBarProgress, final float step) {
        float nextPos;
        // The step is a fraction of the total step count. With 25 steps and step 0.1 the move is
        // 2.5, so progress 10 increasing requests 12.5, which setExposure clamps and truncates.
        float s = getStepCount() * step;
        if (isIncrease) {
            nextPos = seekBarProgress + s;
        } else {
            nextPos = seekBarProgress - s;
        }
        return setExposure(nextPos);
    }



    public void setExposureIndex(int exposureIndex) {
        this.exposureIndex = exposureIndex;
    }
}
