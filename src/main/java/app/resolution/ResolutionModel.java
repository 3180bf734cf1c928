/*
 * Describes the resolution and frame-rate choices of one function on one camera: the selected
 * entry, a fallback entry, the frame-rate groups and the resolution entries. Its queries scan
 * those lists in order. Several of them fall back to currentModel when no list entry answers, so
 * they expect currentModel to be set.
 */
package app.resolution;

import androidx.annotation.Nullable;
import app.buffer.LogUtils;
import app.log.LogHelper;
import app.model.CameraFrameParams;
import app.model.FrameRateGroup;
import app.util.ResolutionUtils;

import java.util.ArrayList;

public class ResolutionModel {
    public static final String TAG = "a";

    public boolean enabled;
    public int functionType;
    public String description;
    public int cameraType;
    public int cameraDirection;
    public CameraFrameParams currentModel;
    public CameraFrameParams fallbackModel;
    public ArrayList<FrameRateGroup> cameraModels;
    public ArrayList<CameraFrameParams> resolutionModels;
    public boolean autoMode;

    /**
     * Returns the first entry that matches both the frame rate type and the resolution type, or
     * null when none does.
     */
    public @Nullable
    CameraFrameParams findResolutionModel(int frameRate, int resolution) {
        for (CameraFrameParams model : resolutionModels) {
            if (model.frameRateType == frameRate && model.resolutionType == resolution) {
                return model;
            }
        }

        return null;
    }

    public @Nullable
    FrameRateGroup findCameraModel(int frameRate) {
        for (FrameRateGroup model : cameraModels) {
            if (model.frameRateType == frameRate) {
                return model;
            }
        }

        return null;
    }

    public boolean isCurrentModelAvailable() {
        if (currentModel == null) {
            return false;
        }

        return currentModel.isAvailable();
    }

    /**
     * Returns true as soon as any entry in resolutionModels shares both types with the argument,
     * and compares the argument with currentModel only when none does. Example: if an entry with
     * frame rate 2 and resolution 3 is listed, an argument of 2 and 3 gives true whatever
     * currentModel holds.
     */
    public boolean isCurrentModel(CameraFrameParams model) {
        for (CameraFrameParams iter : resolutionModels) {
            if (iter.frameRateType == model.frameRateType && iter.resolutionType == model.resolutionType) {
                return true;
            }
        }

        return currentModel.frameRateType == model.frameRateType && currentModel.resolutionType == model.resolutionType;
    }

    public boolean isCurrentLocked() {
        if (currentModel == null) {
            return false;
        }

        return currentModel.locked;
    }

    /**
     * True when any frame-rate group reports type two; otherwise the answer is whether the current
     * entry's frame rate type is 2. The type four and type eight checks below follow the same
     * pattern with 4 and 8.
     */
    public boolean isTypeTwoEnabled() {
        for (FrameRateGroup model : cameraModels) {
            if (model.isTypeTwo()) {
                return true;
            }
        }

        return currentModel.frameRateType == 2;
    }

    public boolean isTypeFourEnabled() {
        for (FrameRateGroup model : cameraModels) {
            if (model.isTypeFour()) {
                return true;
            }
        }

        return currentModel.frameRateType == 4;
    }

    public boolean isTypeEightEnabled() {
        for (FrameRateGroup model : cameraModels) {
            if (model.isTypeEight()) {
                return true;
            }
        }

        return currentModel.frameRateType == 8;
    }

    /**
     * A null current entry gives false. Otherwise the result is true for frame rate type 8 or
     * resolution type 4, so an entry with frame rate 2 and resolution 4 counts.
     */
    public boolean isCurrentSpecial() {
        if (currentModel == null) {
            return false;
        }

        if (currentModel.frameRateType == 8) {
            return true;
        }

        return currentModel.resolutionType == 4;
    }

    public boolean hasLockedResolution() {
        for (CameraFrameParams model : resolutionModels) {
            if (model.locked) {
                return true;
            }
        }

        return false;
    }

    public boolean hasCameras() {
        return !cameraModels.isEmpty();
   }

    /**
     * The header lines go through LogUtils, while the closing list of entry descriptions, each
     * followed by a separator, is written through LogHelper.
     */
    public void logModelInfo() {
        LogUtils.debug(TAG, "------------------------ 功能模型的分辨率帧率信息模型");
        LogUtils.debug(TAG, "log-功能类型： " + ResolutionUtils.getFunctionTypeName(functionType));
        LogUtils.debug(TAG, "log-摄像头类型： " + ResolutionUtils.getCameraTypeName(cameraType));
        LogUtils.debug(TAG, "log-摄像头方向： " + (cameraDirection == 111 ? "前置" : "后置"));
        LogUtils.debug(TAG, "log-正在使用的分辨率帧率模型： " + currentModel.getDescription());

        StringBuilder smodels = new StringBuilder();
        for (CameraFrameParams model : resolutionModels) {
            smodels.append(String.format("%s、", model.getDescription()));
        }

        LogHelper.log("log-支持选择的分辨率帧率模型： ", smodels.toString(), TAG);
    }

}
