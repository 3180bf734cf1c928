/*
 * Builds and caches the repeating preview CaptureRequest.Builder for the current camera device.
 * buildPreviewRequest creates the builder lazily from a template chosen by the flags' mode. It can
 * discard the cached builder and rebuild it, copying exposure, focus, white balance, crop, flash
 * and stabilization settings from the old one. On every call it asks the SurfaceProvider for up to
 * five output surfaces and swaps the builder's targets to match. The surfaces list records the
 * last target set, so the next call can remove those targets, and resetRequest clears the builder,
 * the mode and that list together. setDevice must have supplied a camera device before the first
 * build.
 */
package camera.session;

import android.graphics.Rect;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.gl.Logger;

import app.util.LogUtil;
import camera.capture.CameraStateFlags;
import camera.capture.SurfaceEntry;
import camera2.CameraCaptureUtils;

import java.util.ArrayList;

public class PreviewRequestBuilder extends CameraSessionBase {

    //获取数据的持有者
    public interface SurfaceProvider {
        /**
         * opengl预览的surface
         *
         * @return SurfaceEntry
         */
        @NonNull
        SurfaceEntry getGlPreviewSurface();

        /**
         * 预览组件SurfaceTexture创建的surface
         *
         * @return SurfaceEntry
         */
        @NonNull
        SurfaceEntry getPreviewTextureSurface();

        /**
         * 视频编码器的Surface
         *
         * @return SurfaceEntry
         */
        @NonNull
        SurfaceEntry getVideoSurface();

        /**
         * 获取 "图像跟踪" ImageReader的Surface
         *
         * @return SurfaceEntry
         */
        @NonNull
        SurfaceEntry getTrackingSurface();

        /**
         * 获取 "拍照" ImageReader的Surface
         *
         * @return SurfaceEntry
         */
        @NonNull
        SurfaceEntry getPhotoSurface();
    }

    /**
     * The provider is queried on every build, and each getter must return a non-null entry,
     * although the entry's surface may be null.
     */
    public final SurfaceProvider surfaceProvider;

    //当前builder持有的输出surface
    public final ArrayList<SurfaceEntry> surfaces;

    /**
     * This flag is only stored and returned here; request building does not read it.
     */
    public boolean enabled;

    // 创建builder时的模式（1或2），0表示尚未创建
    public int templateType;

    /**
     * The cached builder stays null until the first build and again after resetRequest.
     */
    public CaptureRequest.Builder requestBuilder;

    public PreviewRequestBuilder(SurfaceProvider provider) {
        surfaceProvider = provider;
        // 最大为5个不同数据输出端
        surfaces = new ArrayList<>(5);
        templateType = 0;
    }

    /**
     * Copies a fixed set of keys one by one, skipping any key whose value in origin is null, so
     * the new builder keeps its template default for that key.
     */
    public final void copyRequestSettings(@NonNull CaptureRequest.Builder origin, @NonNull CaptureRequest.Builder newBuilder) {
        Integer value = origin.get(CaptureRequest.CONTROL_MODE);
        Integer cloneValue;
        if (value != null) {
            cloneValue = value;
            newBuilder.set(CaptureRequest.CONTROL_MODE, cloneValue);
        }

        // 每次重新获取预览的抓取构造，对于一些相机状态参数，需要保留住，
        // 如AF， AWB，Flash等参数，否则，每次重新打开预览，参数就会丢失
        value = origin.get(CaptureRequest.CONTROL_AF_MODE);
        if (value != null) {
            cloneValue = value;
            newBuilder.set(CaptureRequest.CONTROL_AF_MODE, cloneValue);
        }

        Float floatValue = origin.get(CaptureRequest.LENS_FOCUS_DISTANCE);
        if (floatValue != null) {
            // The "clone" locals hold the same references as origin; nothing is duplicated.
            Float cloneFloatValue = floatValue;
            newBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, cloneFloatValue);
        }
        MeteringRectangle[] rectangles = origin.get(CaptureRequest.CONTROL_AF_REGIONS);
        if (rectangles != null) {
            MeteringRectangle[] cloneRectangles = rectangles;
            newBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, cloneRectangles);
        }

        value = origin.get(CaptureRequest.CONTROL_AE_MODE);
        if (value != null) {
            cloneValue = value;
            newBuilder.set(CaptureRequest.CONTROL_AE_MODE, cloneValue);
        }
        value = origin.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
        if (value != null) {
            cloneValue = value;
            newBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, cloneValue);
        }

        // Carrying AE lock across keeps an exposure that the user locked from unlocking when the
        // preview builder is rebuilt.
        Boolean boolValue = origin.get(CaptureRequest.CONTROL_AE_LOCK);
        if (boolValue != null) {
            newBuilder.set(CaptureRequest.CONTROL_AE_LOCK, boolValue);
        }

        Long longValue = origin.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        if (longValue != null) {
            newBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, longValue);
        }

        value = origin.get(CaptureRequest.SENSOR_SENSITIVITY);
        if (value != null) {
            newBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, value);
        }

        rectangles = origin.get(CaptureRequest.CONTROL_AE_REGIONS);
        if (rectangles != null) {
            newBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, rectangles);
        }

        value = origin.get(CaptureRequest.CONTROL_AWB_MODE);
        if (value != null) {
            newBuilder.set(CaptureRequest.CONTROL_AWB_MODE, value);
        }

        value = origin.get(CaptureRequest.COLOR_CORRECTION_MODE);
        if (value != null) {
            newBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, value);
        }

        RggbChannelVector vector = origin.get(CaptureRequest.COLOR_CORRECTION_GAINS);
        if (vector != null) {
            newBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, vector);
        }

        // The crop region carries the current digital zoom over to the new builder.
        Rect rect = origin.get(CaptureRequest.SCALER_CROP_REGION);
        if (rect != null) {
            newBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
        }

        value = origin.get(CaptureRequest.FLASH_MODE);
        if (value != null) {
            newBuilder.set(CaptureRequest.FLASH_MODE, value);
        }

        // The target FPS range is kept, so a rebuilt request does not fall back to the template's
        // frame rate.
        Range<Integer> rangeValue = origin.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
        if (rangeValue != null) {
            newBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, rangeValue);
        }

        value = origin.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE);
        if (value != null) {
            newBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, value);
        }

        value = origin.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE);
        if (value != null) {
            newBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, value);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public CaptureRequest.Builder createPreviewRequest(String reason) {
        // Uses a newly constructed CameraStateFlags rather than flags supplied by the caller.
        return buildPreviewRequest(new CameraStateFlags(), reason);
    }

    @Nullable
    public CaptureRequest.Builder buildPreviewRequest(CameraStateFlags captureFlags, String reason) {
        LogUtil.logMessage("获取\"预览\"RequestBuilder - ", reason, TAG);
        // The old builder is kept in a local variable so its settings can still be copied after
        // resetRequest nulls the field.
        CaptureRequest.Builder tempBuilder = requestBuilder;
        if (tempBuilder != null) {
            // Only an enabled flag forces a rebuild; otherwise the cached builder is reused and
            // its template stays the same even if flags.mode has changed.
            if (captureFlags.enabled)
                resetRequest();
        }

        if (requestBuilder == null) {
            // 模式2使用录像模板，其余模式统一按1处理并使用预览模板
            int mode = captureFlags.mode;
            int tmpTemplateType = CameraDevice.TEMPLATE_PREVIEW;
            // For example, mode 2 gives TEMPLATE_RECORD with templateType 2, while mode 0 or 3
            // gives TEMPLATE_PREVIEW with templateType 1.
            if (mode == 2) {
                tmpTemplateType = CameraDevice.TEMPLATE_RECORD;
            } else {
                mode = 1;
            }

            Logger.debug(TAG, "第一次创建\"预览\"RequestBuilder  系统templateType类型：" + tmpTemplateType);
            requestBuilder = CameraCaptureUtils.createCaptureRequest(cameraDevice, tmpTemplateType);
            templateType = mode;

            // tempBuilder can only be non-null here when the enabled branch reset the builder, so
            // settings are copied only on a forced rebuild with flashOn set.
            if (tempBuilder != null && captureFlags.flashOn) {
                copyRequestSettings(tempBuilder, requestBuilder);
            }
        }
        String log = "";

        // 收集需要输出数据的surface
        ArrayList<SurfaceEntry> list = new ArrayList<>();

        // opengl渲染的Surface
        SurfaceEntry entry = this.surfaceProvider.getGlPreviewSurface();
        // Surfaces are checked in a fixed order: GL preview, preview texture, video, tracking,
        // photo. Any entry without a surface is skipped.
        if (entry.surface != null) {
            log += "\n opengl预览的surface";
            list.add(entry);
        }

        // 预览组件输出的Surface
        entry = this.surfaceProvider.getPreviewTextureSurface();
        if (entry.surface != null) {
            log += "\n 预览组件surfaceTexture创建的surface";
            list.add(entry);
        }

        // 启用视频的Surface
        entry = this.surfaceProvider.getVideoSurface();
        if (entry.surface != null) {
            log += "\n 视频编码器的Surface";
            list.add(entry);
        }

        // 启用图像跟踪的 ImageReader
        entry = this.surfaceProvider.getTrackingSurface();
        if (entry.surface != null) {
            log += "\n 跟踪的ImageReader的surface";
            list.add(entry);
        }

        // 启用拍照的 ImageReader
        entry = this.surfaceProvider.getPhotoSurface();
        if (entry.surface != null) {
            log += "\n 拍照的ImageReader的surface";
            list.add(entry);
        }

        // When no surface is available the method returns null, and the builder, which may just
        // have been created, keeps its previous targets.
        if (list.isEmpty())
            return null;

        Logger.info(TAG, "SessionBaseGather - builder包含的surface: -------- " + log + "\n ----------------");

        // Old targets are removed before the new ones are added, so a surface that has gone away
        // stops receiving frames, while surfaces that are still present are simply added back.
        synchronized (this) {
            // 从builder中移除旧的输出surface
            for (SurfaceEntry tmp : surfaces) {
                if (tmp.surface == null)
                    continue;
                requestBuilder.removeTarget(tmp.surface);
            }
            surfaces.clear();
            surfaces.addAll(list);
            for (SurfaceEntry tmp : list) {
                if (tmp.surface == null)
                    continue;
                requestBuilder.addTarget(tmp.surface);
            }
        }

        return requestBuilder;
    }

    /**
     * Calling this directly discards the previous settings, because the next build finds no old
     * builder to copy from.
     */
    public void resetRequest() {
        Logger.debug(TAG, LOG_PREFIX + "清除session的builder");
        requestBuilder = null;
        templateType = 0;
        surfaces.clear();
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public int getTemplateType() {
        return templateType;
    }

    /**
     * The answer reflects only the last successful build and is false after resetRequest, since
     * the list is then empty.
     */
    public boolean hasSpecialSurface() {
        for (SurfaceEntry surfaceEntry : surfaces) {
            if (surfaceEntry.type == 2) {
                return true;
            }
        }
        return false;
    }
}
