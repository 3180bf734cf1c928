/*
 * Applies one manual camera parameter, chosen by an index, to a fresh capture request for the
 * current session. applyCaptureSettings gets a request builder context from the session and sorts
 * the given slots into six roles by each slot's own index. It then calls the one apply method that
 * matches the requested index and passes the context back to the session with action code 19. The
 * apply methods read a slot's state and payload and write camera2 request keys. Exposure time and
 * ISO are coupled: when either one turns AE off, it writes both exposure time and sensitivity.
 * Zoom goes through the zoom manager rather than the builder.
 */
package camera.request;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;

import app.camera.exposure.ExposureCompensationManager;
import app.camera.exposure.ExposureStep;
import app.camera.manual.ItemSlot;
import app.camera.manual.ManualParamValues;

import camera.capture.CaptureContext;
import camera.exposure.ExposureItem;
import camera.exposure.ExposureManager;

import camera2.CameraSessionManager;

import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;

import focus.FocusManager;

import iso.IsoItem;
import iso.IsoManager;

import java.util.ArrayList;

import whitebalance.WhiteBalanceManager;

public class CameraSettingsApplier {

    public static final String PREVIEW_KEY = "a";

    /**
     * Returns without dispatching if the session is not ready or no builder context can be
     * created. Slots are matched by their index field, not by their list position. A later slot
     * with the same index replaces an earlier one, and a role with no slot leaves its variable
     * null. An index outside 0–5 matches no case, so the request is dispatched unchanged.
     */
    public static void applyCaptureSettings(ArrayList<ItemSlot> items, int index, JXCameraManager cameraManager) {
        CameraSessionManager sessionManager = cameraManager.getCameraSession();
        if (!sessionManager.isSessionReady()) {
            return;
        }

        CaptureContext captureContext = sessionManager.createRequestBuilder(PREVIEW_KEY);
        if (captureContext == null) {
            return;
        }

        CaptureRequest.Builder builder =captureContext.requestBuilder;

        ExposureCompensationManager exposureCompManager = cameraManager.getExposureManager();
        ExposureManager exposureManager = cameraManager.getExposureTimeManager();
        IsoManager isoManager = cameraManager.getIsoManager();
        FocusManager focusManager = cameraManager.getFocusManager();
        JXZoom zoomManager = cameraManager.getZoomManager();
        WhiteBalanceManager whiteBalanceManager = cameraManager.getWhiteBalanceManager();

        ItemSlot expSlot = null;
        ItemSlot expCompSlot = null;
        ItemSlot isoSlot = null;
        ItemSlot afSlot = null;
        ItemSlot wbSlot = null;
        ItemSlot zoomSlot = null;

        // Pick the slot of each manual parameter by its index
        for (int i = 0; i < items.size(); i++) {
            ItemSlot slot = items.get(i);
            int itemIndex = slot.index;
            if (itemIndex == 0) {
                expCompSlot = slot;
            } else if (itemIndex == 1) {
                expSlot = slot;
            } else if (itemIndex == 2) {
                isoSlot = slot;
            } else if (itemIndex == 3) {
                wbSlot = slot;
            } else if (itemIndex == 4) {
                afSlot = slot;
            } else if (itemIndex == 5) {
                zoomSlot = slot;
            }
        }

        // The case numbers match the slot indices: 0 exposure compensation, 1 exposure time, 2
        // ISO, 3 white balance, 4 focus, 5 zoom. Case 2 passes the ISO slot first, because
        // applyAutoExposure is driven by the ISO state.
        switch (index) {
            case 0:
                applyExposureCompensation(expCompSlot,isoSlot, exposureCompManager, builder);
                break;
            case 1:
                applyExposureTime(expSlot,exposureManager,isoSlot,isoManager, builder);
                break;
            case 2:
                applyAutoExposure(isoSlot, expSlot,isoManager,exposureManager, builder);
                break;
            case 4:
                applyFocus(afSlot, focusManager, builder);
                break;
            case 3:
                applyWhiteBalance(wbSlot, whiteBalanceManager, builder,cameraManager);
                break;
            case 5:
                applyZoom(zoomSlot, zoomManager, builder);
                break;
        }

        // Hand the updated request back to the session
        sessionManager.dispatchActionWithCallback(19, captureContext);
    }

    /**
     * Takes effect only while the ISO slot's state is 0, which is the state in which
     * applyAutoExposure keeps AE on. The step value is truncated to an int count of compensation
     * steps, so 2.0 becomes 2. AE lock is cleared so that auto exposure keeps adapting with the
     * new bias.
     */
    public static void applyExposureCompensation( ItemSlot slot, ItemSlot isoSlot,ExposureCompensationManager manager, CaptureRequest.Builder builder) {
        Object payload = slot.payload;
        if (payload == null || builder == null) {
            return;
        }

        // With manual ISO, the AE-off path owns exposure, so compensation is not written at all.
        if (isoSlot.state != 0) {
            return;
        }

        ExposureStep step = (ExposureStep) payload;
        builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int) step.value);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
    }

    /**
     * ISO state 0 returns the request to auto exposure. Any other state switches AE off. With AE
     * off, the sensor needs both values, so the ISO payload supplies the sensitivity and the
     * exposure manager's current exposure time is written alongside it.
     */
    public static void applyAutoExposure(ItemSlot isoSlot, ItemSlot slot, IsoManager isoManager, ExposureManager exposureManager, CaptureRequest.Builder builder) {
        Object payload = isoSlot.payload;
        if (payload == null || builder == null) {
            return;
        }

        if (isoSlot.state == 0) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        } else {
            IsoItem item = (IsoItem) payload;
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureManager.getExposureTime());
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, (int) item.value);
        }
    }

    /**
     * Focus state 0 selects continuous-video autofocus. Any other state is converted by
     * ManualParamValues.getSubIndex into a percent, and a negative result means no usable value,
     * so nothing is set. The lens distance is written only when it differs from the current focus
     * distance. When they are equal, the builder keeps whatever AF mode it already had.
     */
    public static void applyFocus(ItemSlot slot, FocusManager manager, CaptureRequest.Builder builder) {
        if (slot == null || builder == null) {
            return;
        }

        int state = slot.state;
        if (state == 0) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        } else {
            int percent = ManualParamValues.getSubIndex(state);
            if (percent < 0) {
                return;
            }

            float distance = manager.distanceForPercent(percent);
            if (manager.getCurrentFocusDistance() != distance) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, distance);
            }
        }
    }

    public static void applyExposureTime(ItemSlot slot, ExposureManager manager,ItemSlot isoSlot,IsoManager isoManager, CaptureRequest.Builder builder) {
        Object payload = slot.payload;
        if (payload == null || builder == null) {
            return;
        }

        // State 0 hands exposure back to AE. The manual branch below mirrors applyAutoExposure,
        // seen from the exposure-time side.
        if (slot.state == 0) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        } else {
            ExposureItem item = (ExposureItem) payload;
            // With AE off the sensor uses both exposure time and sensitivity, so the sensitivity
            // is taken from the ISO slot, or from isoManager while ISO is AUTO.
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, item.value);
            // The ISO slot may be absent or in auto, so the sensitivity falls back to isoManager's
            // current value rather than the slot payload.
            if (isoSlot != null && isoSlot.state != 0 && isoSlot.payload != null) {
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, (int) ((IsoItem) isoSlot.payload).value);
            } else {
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, isoManager.getIso());
            }
        }
    }


    /**
     * States 0, 4, 8, 12 and 16 select fixed AWB presets. Any other state is passed through
     * getScaledValue, and a non-negative result is used as a colour temperature. That path turns
     * AWB off, switches colour correction to transform-matrix mode and writes the per-channel
     * gains computed by colorTempToGains. A negative result leaves the request unchanged.
     */
    public static void applyWhiteBalance(ItemSlot slot, WhiteBalanceManager manager, CaptureRequest.Builder builder,JXCameraManager cameraManager) {
        if (slot == null || builder == null) {
            return;
        }

        int state = slot.state;
        if (state == 0) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT);
        } else if (state == 4) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT);
        } else if (state == 8) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
        } else if (state == 12) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT);
        } else if (state == 16) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
        } else {
            int result = ManualParamValues.getScaledValue(state);
            if (result < 0) {
                return;
            }

            RggbChannelVector gains = WhiteBalanceManager.colorTempToGains(result);
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF);
            builder.set(CaptureRequest.COLOR_CORRECTION_MODE, CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gains);
        }

    }

    /**
     * The slot state is treated as a percent and converted to a zoom ratio by the zoom manager.
     * The zoom is applied at once through setZoomInstant, not through the builder, so the
     * dispatched request carries no zoom key from here. Nothing happens when the ratio already
     * equals the current zoom.
     */
    public static void applyZoom(ItemSlot slot, JXZoom manager, CaptureRequest.Builder builder) {
        if (slot == null || builder == null) {
            return;
        }

        float zoom = manager.percentToZoom(slot.state);
        if (manager.getCurrentZoom() != zoom) {
            manager.setZoomInstant(zoom);
        }

    }

}
