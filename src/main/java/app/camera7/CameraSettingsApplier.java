/*
 * Builds one camera2 capture request from a list of setting items and hands it back to the
 * session. applySettings obtains a pending request keyed by REQUEST_KEY and sorts the group's
 * items into six slots by their type. It then calls at most one apply method, chosen by index.
 * Each apply method writes into the shared request builder, except applyZoom, which changes the
 * zoom object instead. The message is dispatched after that call whether or not the apply method
 * changed anything.
 */
package app.camera7;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;

import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;

import java.util.ArrayList;

import app.camera.whitebalance.WhiteBalanceManager;
import app.exposure.ExposureCompensator;
import app.exposure.ExposureOption;
import app.exposuretime.ExposureTimeManager;
import app.exposuretime.ExposureTimeOption;
import app.settings.SettingItem;
import app.settings.SettingUtil;
import camera.IsoOption;
import camera.IsoSettings;
import camera2.CameraSession;
import camera2.request.SessionMessage;
import focus.FocusManager;

public class CameraSettingsApplier {

    public static final String REQUEST_KEY = "a";

    /**
     * group为SettingItem列表
     * index为要应用的设置类型
     */
    public static void applySettings(ArrayList<SettingItem> group, int index, JXCameraManager mViewModel){
        CameraSession cameraSession = mViewModel.getCameraSession();
        // Nothing is built or dispatched until the session reports ready, and a null message also
        // ends the call, so a setting change made at that point is simply dropped.
        if (!cameraSession.isReady()) return;
        SessionMessage message = cameraSession.obtainRequest(REQUEST_KEY);
        if (message == null) return;
        CaptureRequest.Builder builder = message.builder;
        ExposureCompensator exposure = mViewModel.getExposureManager();
        ExposureTimeManager shutter = mViewModel.getExposureTimeManager();
        IsoSettings iso = mViewModel.getIsoManager();
        FocusManager focus = mViewModel.getFocusManager();
        JXZoom zoom = mViewModel.getZoomManager();
        WhiteBalanceManager wb = mViewModel.getWhiteBalanceManager();
        SettingItem exposureItem = null;
        SettingItem shutterItem = null;
        SettingItem isoItem = null;
        SettingItem wbItem = null;
        SettingItem focusItem = null;
        SettingItem zoomItem = null;
        // Items are matched by type 0 to 5 and any other type is ignored; if two items share a
        // type the later one in the list wins, because each assignment overwrites the slot.
        for (int i = 0; i < group.size(); i++) {
            SettingItem item = group.get(i);
            switch (item.type){
                case 0:
                    exposureItem = item;
                    break;
                case 1:
                    shutterItem = item;
                    break;
                case 2:
                    isoItem = item;
                    break;
                case 3:
                    wbItem = item;
                    break;
                case 4:
                    focusItem = item;
                    break;
                case 5:
                    zoomItem = item;
                    break;
            }
        }
        // Only the setting named by index is applied, and the other slots serve as context: for
        // example, index 1 (shutter) also reads the ISO slot to pick a sensitivity. An index
        // outside 0 to 5 applies nothing but still dispatches.
        switch (index){
            case 0:
                applyExposure(exposureItem, isoItem, exposure, builder);
                break;
            case 1:
                applyExposureTime(shutterItem, shutter, isoItem, iso, builder);
                break;
            case 2:
                applyIso(isoItem, shutterItem, iso, shutter, builder);
                break;
            case 3:
                applyWhiteBalance(wbItem, wb, builder, mViewModel);
                break;
            case 4:
                applyFocus(focusItem, focus, builder);
                break;
            case 5:
                applyZoom(zoomItem, zoom, builder);
                break;
        }
        // Dispatch runs even when the chosen apply method returned early, so the request goes out
        // with whatever the builder already held.
        cameraSession.dispatchAction(19, message);
    }

    public static void applyExposure(SettingItem item, SettingItem isoItem, ExposureCompensator exposure, CaptureRequest.Builder builder){
        if (item.data == null) return;
        if (builder == null) return;
        if (isoItem.value != 0) return; // iso非Auto时不调整曝光补偿
        ExposureOption ev = (ExposureOption)item.data;
        // Compensation only acts while AE is on, and the lock is cleared in the same request so
        // auto exposure keeps adjusting with the new step.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        // The option's value is truncated to a whole number of compensation steps, so 1.7 becomes
        // 1 and -1.7 becomes -1.
        int step = (int)ev.value;
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, step);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
    }

    public static void applyIso(SettingItem isoItem, SettingItem shutterItem, IsoSettings iso, ExposureTimeManager shutter, CaptureRequest.Builder builder){
        if (isoItem.data == null) return;
        if (builder == null) return;
        if (isoItem.value == 0) { // =0 为Auto
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        } else {
            IsoOption isoOption = (IsoOption) isoItem.data;
            // With AE off the device takes both exposure time and sensitivity from the request, so
            // the shutter manager's current time is written alongside the chosen ISO.
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            long exposureTime = shutter.getExposureTime();
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
            // Fractional ISO values are truncated by the cast.
            int isoValue = (int)isoOption.value;
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, isoValue);
        }
    }

    public static void applyExposureTime(SettingItem shutterItem, ExposureTimeManager shutter, SettingItem isoItem, IsoSettings iso, CaptureRequest.Builder builder){
        if (shutterItem.data == null) return;
        if (builder == null) return;
        // Zero switches AE back on and writes no time or sensitivity; with AE on, the device
        // chooses those itself.
        if (shutterItem.value == 0F) { // =0 为Auto
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        } else {
            ExposureTimeOption mCurrentExposureTime = (ExposureTimeOption)shutterItem.data;
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, mCurrentExposureTime.value);
            // With AE off the sensor also needs a sensitivity: the ISO item's, or iso's while ISO
            // is Auto.
            if (isoItem != null && isoItem.value != 0 && isoItem.data != null) {
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, (int)((IsoOption)isoItem.data).value);
            } else {
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, iso.getIso());
            }
        }
    }

    public static void applyWhiteBalance(SettingItem wbItem, WhiteBalanceManager wb, CaptureRequest.Builder builder, JXCameraManager mViewModel){
        if (wbItem == null) return;
        if (builder == null) return;
        // Values 0, 4, 8, 12 and 16 select preset modes, with 16 giving full auto; every other
        // value is treated as manual and converted to a colour temperature.
        if (wbItem.value == 0){
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT);
        } else if (wbItem.value == 4){
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT);
        } else if (wbItem.value == 8){
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
        } else if (wbItem.value == 12){
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
        } else if (wbItem.value == 16){
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        } else {
            int power = SettingUtil.toColorTemperature(wbItem.value);
            // A negative conversion result leaves the builder untouched.
            if (power < 0) return;
            int color = power;
            RggbChannelVector gains = WhiteBalanceManager.colorTemperatureToGains(color);
            // Manual gains only take effect while AWB is off and colour correction uses the
            // transform matrix mode, so all three keys are set together.
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
            builder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gains);
        }
    }

    public static void applyFocus(SettingItem focusItem, FocusManager focus, CaptureRequest.Builder builder){
        if (focusItem == null) return;
        if (builder == null) return;
        // Zero selects continuous autofocus. Any other value is converted to a percentage, and a
        // negative result means no focus change.
        if (focusItem.value == 0){
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        } else {
            int power = SettingUtil.toFocusPercent(focusItem.value);
            if (power < 0) return;
            float distance = focus.focusAtPercent(power);
            // The lens is switched to manual only when the target distance differs from the
            // current one; when they match, the builder keeps whatever AF settings it already had.
            if (focus.getCurrentFocus() != distance) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, distance);
            }
        }
    }

    public static void applyZoom(SettingItem zoomItem, JXZoom zoom, CaptureRequest.Builder builder){
        if (zoomItem == null) return;
        if (builder == null) return;
        // Zoom bypasses the request builder: the ratio is pushed to the zoom object directly, and
        // only when it differs, so repeating the same value does nothing. The builder must still
        // be non-null for the call to get this far.
        float ratio = zoom.getZoomRatio(zoomItem.value);
        if (zoom.getCurrentRatio() != ratio) {
            zoom.setZoomRatio(ratio);
        }
    }

}
