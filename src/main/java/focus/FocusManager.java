/*
 * Drives camera2 focus through capture requests built by a CameraSessionManager: manual lens
 * distance in fixed steps or as a percentage, continuous autofocus, and one-shot AF scans at the
 * centre or at a tapped point. Each public action first checks listener readiness and focus
 * support, then gets a CaptureContext from createRequestBuilder, sets request keys and hands it to
 * dispatchActionWithCallback with action 19. The manual range [focusDistanceFloor,
 * focusDistanceLimit] comes from updateCharacteristics, and clampFocusDistance bounds both manual
 * paths to it. For tap focus, focusAtWithCallback builds or reuses a PreviewCoordinateMapper.
 * buildMeteringRectangle then stores the tap in touchX/touchY, createMeteringRectangle turns it
 * into a clamped square in sensor coordinates, and applyFocusRegions sends it.
 */
package focus;

import app.gl.Logger;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import camera.capture.CameraCapabilities;
import camera.capture.CaptureContext;
import camera2.CameraSessionManager;
import camera4.CameraInfoHolder;

public class FocusManager extends CameraInfoHolder {

    /**
     * Upper end of the manual distance range, taken from LENS_INFO_MINIMUM_FOCUS_DISTANCE. While
     * it stays 0, clampFocusDistance pins every manual request to 0.
     */
    public float focusDistanceLimit = 0.0f;
    /**
     * Lower end of the manual range; updateCharacteristics resets it to 0 whenever non-null
     * characteristics arrive.
     */
    public float focusDistanceFloor = 0.0f;
    /**
     * Tracked locally and never read back from capture results. Only stepFocus and
     * setCurrentFocusDistance change it, so setFocusPercent leaves it untouched and a later step
     * starts from the last stored value.
     */
    public float currentFocusDistance = 0.0f;
    /**
     * Increment used by stepFocus, 0.2 until setFocusStepLevel replaces it.
     */
    public float focusStep = FocusLevels.STEP_2;

    /**
     * Built lazily by focusAtWithCallback for the current view size and cleared by
     * updateCharacteristics; createMeteringRectangle needs it non-null.
     */
    public PreviewCoordinateMapper coordinateMapper;
    /**
     * Tap position in view coordinates, written by buildMeteringRectangle and read by
     * createMeteringRectangle, so it must be set before each createMeteringRectangle call.
     */
    public float touchX;
    public float touchY;

    /**
     * Lets a caller choose the AF mode that startContinuousAutoFocus sends instead of
     * CONTINUOUS_VIDEO.
     */
    public interface AfModeProvider {
        int getAfMode();
    }

    public static final String LOG_PREFIX = "聚焦管理器 - ";
    public static final String LOG_TAG = "b";

    /**
     * Held weakly, so once the provider has been collected, startContinuousAutoFocus falls back to
     * CONTINUOUS_VIDEO.
     */
    public WeakReference<AfModeProvider> afModeProviderRef;

    public FocusManager(CameraSessionManager cameraSessionManager) {
        super(cameraSessionManager);
    }

    @Override
    public void updateCharacteristics(CameraCharacteristics characteristics) {
        // The mapper depends on sensor geometry, so it is dropped and rebuilt on the next tap. If
        // the minimum focus distance key is absent, focusDistanceLimit keeps its previous value.
        this.characteristics = characteristics;
        this.coordinateMapper = null;
        if (characteristics != null) {
            Float newMinFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            if (newMinFocusDistance != null) {
                focusDistanceLimit = newMinFocusDistance.floatValue();
            }
            focusDistanceFloor = 0.0f;
            Logger.log(LOG_TAG, LOG_PREFIX + "更新设备， 最新聚焦值：" + focusDistanceLimit + " 最大聚焦值：" + focusDistanceFloor);
        }
    }

    public final MeteringRectangle createMeteringRectangle(int areaSize, Rect activeRegion, int meteringRegionWeight) {
        // Centres a square of areaSize on the tap and clamps its corner so the square stays inside
        // activeRegion. Example: region 0..1000 wide, areaSize 200 and touchX 50 give left =
        // clamp(-50, 0, 800) = 0, so the square spans 0..200.
        int left = clamp(((int) touchX) - (areaSize / 2), activeRegion.left, (activeRegion.right - areaSize));
        int top = clamp(((int) touchY) - (areaSize / 2), activeRegion.top, (activeRegion.bottom - areaSize));
        RectF preview_r = new RectF((float) left, (float) top, (float) (left + areaSize), (float) (top + areaSize));
        // Calling this with a null coordinateMapper throws, which is why focusAtWithCallback
        // creates the mapper before building rectangles.
        RectF sensor_r = this.coordinateMapper.mapToSensor(preview_r);
        // Sensor edges are rounded to whole pixels because MeteringRectangle takes an integer
        // Rect.
        return new MeteringRectangle(new Rect(Math.round(sensor_r.left), Math.round(sensor_r.top), Math.round(sensor_r.right), Math.round(sensor_r.bottom)), meteringRegionWeight);
    }

    public float distanceForPercent(int progressPercent) {
        if (!isListenerReady()) {
            return 0.0f;
        }

        if (!isFocusSupported()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "该摄像头不支持聚焦 ");
            return 0.0f;
        }

        // Linear interpolation across the range. Floor 0, limit 10 and 30 percent give 10 × 0.3 +
        // 0 = 3.0. At 150 percent the result is 15, clamped to 10, and a negative percent clamps
        // to the floor.
        return this.clampFocusDistance((Math.abs(focusDistanceFloor - focusDistanceLimit) * (((float) progressPercent) / 100.0f)) + focusDistanceFloor);
    }

    /**
     * The upper bound is applied first, so when max < min (an area larger than the region) the
     * result is min.
     */
    public final int clamp(int x, int min, int max) {
        int x2 = Math.min(max, x);
        return Math.max(min, x2);
    }

    public final void stepFocus(boolean isNear) {
        if (!isListenerReady()) {
            return;
        }

        if (!isFocusSupported()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "该摄像头不支持聚焦 ");
            return;
        }

        CameraSessionManager cameraSessionManager = getListener();
        if (cameraSessionManager == null) {
            return;
        }

        CaptureContext context = cameraSessionManager.createRequestBuilder(LOG_TAG);
        if (context == null) {
            return;
        }

        CaptureRequest.Builder builder = context.requestBuilder;
        if (builder == null) {
            Logger.log(LOG_TAG, LOG_PREFIX + "聚焦近处一点或聚焦远处一点 - 捕捉请求builder是空的！");
            return;
        }
        // A step already at the bound in its direction is dropped before any key is set, so no
        // request is sent.
        float focusDistance = currentFocusDistance;
        if (isNear) {
            if (focusDistance <= focusDistanceFloor) {
                Logger.log(LOG_TAG, LOG_PREFIX + "达到最大聚焦值，不做处理");
                return;
            }
        } else {
            if (focusDistance >= focusDistanceLimit) {
                Logger.log(LOG_TAG, LOG_PREFIX + "达到最小聚焦值，不做处理");
                return;
            }
        }

        // Near subtracts the step and far adds it. Example: current 1.0 and step 0.2 give 0.8 near
        // or 1.2 far, then the value is clamped to [floor, limit].
        float dstDis = focusStep;
        if (isNear) {
            dstDis = -dstDis;
        }
        focusDistance = currentFocusDistance + dstDis;
        focusDistance = this.clampFocusDistance(focusDistance);
        // Stored before dispatch, so the next step builds on this value whatever the request's
        // outcome.
        currentFocusDistance = focusDistance;
        Logger.log(LOG_TAG, LOG_PREFIX + "发送固定聚焦请求，新的聚焦值：" + focusDistance);
        // AF must be OFF for the camera to apply LENS_FOCUS_DISTANCE.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
        builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
        context.label = "聚焦近处一点或聚焦远处一点的固定聚焦请求";
        cameraSessionManager.dispatchActionWithCallback(19, context);
    }

    public void stepFocusNear() {
        stepFocus(true);
    }

    public void stepFocusFar() {
        stepFocus(false);
    }

    /**
     * Leaves manual focus for automatic focus. It uses the same guard chain as stepFocus, then
     * sets control AUTO with the provider's AF mode or CONTINUOUS_VIDEO.
     */
    public void startContinuousAutoFocus() {
        Logger.log(LOG_TAG, LOG_PREFIX + "将要设置持续自动聚焦（1）");
        if (!isListenerReady()) {
            return;
        }

        if (!isFocusSupported()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "该摄像头不支持聚焦 ");
            return;
        }

        Logger.log(LOG_TAG, LOG_PREFIX + "将要设置持续自动聚焦（2）");
        CameraSessionManager cameraSessionManager = getListener();
        if (cameraSessionManager == null) {
            return;
        }

        CaptureContext context = cameraSessionManager.createRequestBuilder(LOG_TAG);
        if (context == null) {
            return;
        }

        CaptureRequest.Builder builder = context.requestBuilder;
        if (builder == null) {
            Logger.log(LOG_TAG, LOG_PREFIX + "设置持续自动聚焦 - 捕捉请求builder是空的！");
            return;
        }

        Logger.log(LOG_TAG, LOG_PREFIX + "将要设置持续自动聚焦（3）");

        // Exposure compensation is reset and AE unlocked together with the AF change, so
        // continuous AF starts from neutral exposure settings.
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(false));
        if (afModeProviderRef != null && afModeProviderRef.get() != null) {
            int afMode = afModeProviderRef.get().getAfMode();
            builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        } else {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        }
        // IDLE starts no one-shot scan; the continuous mode drives the lens itself.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        context.label = "持续自动聚焦";
        cameraSessionManager.dispatchActionWithCallback(19, context);
    }

    public void setFocusPercent(int progressPercent) {
        if (!isListenerReady()) {
            return;
        }

        if (!isFocusSupported()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "该摄像头不支持聚焦 ");
            return;
        }

        CameraSessionManager cameraSessionManager = getListener();
        if (cameraSessionManager == null) {
            return;
        }

        CaptureContext context = cameraSessionManager.createRequestBuilder(LOG_TAG);
        if (context == null) {
            return;
        }

        CaptureRequest.Builder builder = context.requestBuilder;
        if (builder == null) {
            Logger.log(LOG_TAG, LOG_PREFIX + "聚焦近处一点或聚焦远处一点 - 捕捉请求builder是空的！");
            return;
        }

        // distanceForPercent repeats the readiness and support checks and clamps the result into
        // the manual range.
        float dist = this.distanceForPercent(progressPercent);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
        builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, dist);
        context.label = "聚焦近处一点或聚焦远处一点的固定聚焦请求";
        cameraSessionManager.dispatchActionWithCallback(19, context);
    }

    public float getCurrentFocusDistance() {
        return currentFocusDistance;
    }

    public float getFocusDistanceFloor() {
        return focusDistanceFloor;
    }

    public float getFocusDistanceLimit() {
        return focusDistanceLimit;
    }

    /**
     * True only when the session manager and its CameraCapabilities exist and report
     * focusDistanceSupported. The public focus actions other than applyFocusRegions gate on this.
     */
    public boolean isFocusSupported() {
        if (!isListenerReady()) {
            return false;
        }

        CameraSessionManager cameraSessionManager = getListener();
        if (cameraSessionManager == null) {
            return false;
        }

        CameraCapabilities capabilities = cameraSessionManager.getCameraParams();
        if (capabilities == null) {
            return false;
        }

        return capabilities.focusDistanceSupported;
    }

    public float clampFocusDistance(float focusDistance) {
        if (!isListenerReady()) {
            return 0.0f;
        }

        if (!isFocusSupported()) {
            return 0.0f;
        }

        // Example: floor 0 and limit 10 turn 12 into 10 and -1 into 0. When not ready or
        // unsupported, 0 is returned instead of the input.
        return Math.max(this.focusDistanceFloor, Math.min(this.focusDistanceLimit, focusDistance));
    }

    public void focusToCenter() {
        focusToCenterWithCallback(null);
    }

    /**
     * Runs a one-shot AF scan with no regions after the usual checks; the callback may be null.
     */
    public void focusToCenterWithCallback(@Nullable CameraCaptureSession.CaptureCallback callback) {
        Logger.log(LOG_TAG, LOG_PREFIX + "聚焦到中心点");
        if (!isListenerReady()) {
            return;
        }

        if (!isFocusSupported()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "该摄像头不支持聚焦 ");
            return;
        }

        CameraSessionManager cameraSessionManager = getListener();
        if (cameraSessionManager == null) {
            return;
        }

        // Passing null for both rectangles clears any AF and AE regions, so the scan is not tied
        // to a tapped point.
        applyFocusRegions(null, null, callback);
    }

    /**
     * Starts a single AF scan (AUTO mode plus TRIGGER_START) with AE on and unlocked. A null
     * rectangle clears that region key. Regions are set only when the device reports at least one
     * supported region, and AE regions also need exposureCompensationSupported.
     */
    public final void applyFocusRegions(@Nullable MeteringRectangle focusRect, @Nullable MeteringRectangle evRect, @Nullable CameraCaptureSession.CaptureCallback captureCallback) {
        CameraSessionManager cameraSessionManager = getListener();
        if (cameraSessionManager == null) {
            return;
        }

        CaptureContext context = cameraSessionManager.createRequestBuilder(LOG_TAG);
        if (context == null) {
            return;
        }

        CaptureRequest.Builder builder = context.requestBuilder;
        if (builder == null) {
            Logger.log(LOG_TAG, LOG_PREFIX + "发送自动聚焦到某个点上 - 捕捉请求builder是空的！");
            return;
        }

        CameraCapabilities capabilities = cameraSessionManager.getCameraParams();
        if (capabilities == null) {
            return;
        }

        // Control AUTO lets the per-algorithm AF and AE modes below take effect, and AF AUTO is
        // the mode in which TRIGGER_START runs a single scan.
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(false));

        // When the device allows no AF region, the builder's existing AF region value is left as
        // it was.
        Integer maxF = this.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (maxF > 0) {
            if (focusRect != null) {
                MeteringRectangle[] meteringRectangles = new MeteringRectangle[]{focusRect};
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles);
            } else {
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
            }
        }

        if (capabilities.exposureCompensationSupported) {
            Integer maxE = this.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            if (maxE > 0) {
                if (evRect != null) {
                    MeteringRectangle[] meteringRectangles = new MeteringRectangle[]{evRect};
                    builder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangles);
                } else {
                    builder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
                }
            }
        }

        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        context.callback = captureCallback;
        context.label = "聚焦到指定点上";
        cameraSessionManager.dispatchActionWithCallback(19, context);
    }

    public void focusAt(float x, float y, Rect viewRect) {
        focusAtWithCallback(x, y, viewRect, null);
    }

    /**
     * Tap-to-focus entry. After the usual checks, it refreshes the mapper for viewRect's size and
     * sends an AF scan with focus and metering squares around the tap.
     */
    public void focusAtWithCallback(float x, float y, Rect viewRect, @Nullable CameraCaptureSession.CaptureCallback callback) {
        Logger.log(LOG_TAG, LOG_PREFIX + "聚焦到某个点:  x " + x + "  y " + y);
        if (!isListenerReady()) {
            return;
        }

        if (!isFocusSupported()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "该摄像头不支持聚焦 ");
            return;
        }

        CameraSessionManager cameraSessionManager = getListener();
        if (cameraSessionManager == null) {
            return;
        }

        float viewWidth = viewRect.width();
        float viewHeight = viewRect.height();
        // y is made relative to the view's top edge, while x is used unchanged.
        float tapY = y - ((float) viewRect.top);
        CameraCharacteristics cameraCharacteristics = this.characteristics;
        // Rebuild the mapper whenever the preview size changes
        if (this.coordinateMapper == null) {
            // The mapper's preview rect is anchored at (0,0) with the view's size, matching the
            // view-relative tap coordinates.
            this.coordinateMapper = new PreviewCoordinateMapper(cameraCharacteristics, new RectF(0.0f, 0.0f, viewWidth, viewHeight));
        } else {
            RectF previewRect = this.coordinateMapper.getPreviewRect();
            if ((previewRect.width() != viewWidth) || (previewRect.height() != viewHeight)) {
                this.coordinateMapper = new PreviewCoordinateMapper(cameraCharacteristics, new RectF(0.0f, 0.0f, viewWidth, viewHeight));
            }
        }

        // Focus and metering squares share the tap centre but differ in size. Each build writes
        // the same touchX/touchY before its own createMeteringRectangle call.
        applyFocusRegions(buildMeteringRectangle(cameraCharacteristics, x, tapY, viewWidth, viewHeight, true),
                buildMeteringRectangle(cameraCharacteristics, x, tapY, viewWidth, viewHeight, false), callback);
    }

    /* ---  setters/getters --- */

    public void setFocusStepLevel(@FocusLevels.FocusLevelDef int focusStepLevel) {
        // Takes effect on the next stepFocus; currentFocusDistance is not changed.
        float step = FocusLevels.stepForLevel(focusStepLevel);
        Logger.log(LOG_TAG, LOG_PREFIX + "设置聚焦梯度等级 " + step);
        this.focusStep = step;
    }

    public void setCurrentFocusDistance(float currentFocusDistance) {
        this.currentFocusDistance = currentFocusDistance;
    }

    // Focus area is a fifth of the view width, metering area a quarter
    public final MeteringRectangle buildMeteringRectangle(CameraCharacteristics cameraCharacteristics, float x, float viewHeightTapY, float viewWidth, float viewHeight, boolean isFocusRectRatio) {
        // Stores the tap for createMeteringRectangle, which reads it from fields rather than from
        // parameters.
        touchX = x;
        touchY = viewHeightTapY;
        // The clamping region is the whole view. Example: width 1080 gives a 216-pixel focus
        // square or a 270-pixel metering square, both at METERING_WEIGHT_MAX.
        Rect aaRect = new Rect(0, 0, (int) viewWidth, (int) viewHeight);
        float rectRatio;
        if (isFocusRectRatio) {
            rectRatio = viewWidth / 5.0f;
            return createMeteringRectangle((int) rectRatio, aaRect, MeteringRectangle.METERING_WEIGHT_MAX);
        } else {
            rectRatio = viewWidth / 4.0f;
        }
        return createMeteringRectangle((int) rectRatio, aaRect, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    public void setAfModeProvider(AfModeProvider provider) {
        // Replaces any earlier provider. The caller must keep its own strong reference, or the
        // provider may be collected.
        afModeProviderRef = new WeakReference<>(provider);
    }
}
