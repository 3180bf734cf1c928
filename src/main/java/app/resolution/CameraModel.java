/*
 * Holds one camera's id, type, facing, frame-rate groups and resolution entries, with lookups over
 * the resolution entries and a debug dump of the rest. The lookups scan resolutionModels in list
 * order and return the first match, so a later duplicate is never reached.
 */
package app.resolution;

import androidx.annotation.Nullable;
import app.buffer.LogUtils;
import app.model.CameraFrameParams;
import app.model.FrameRateGroup;
import app.util.ResolutionUtils;

import java.util.ArrayList;

public class CameraModel {
    public static final String TAG = "b";

    public String cameraId;
    public int cameraType;
    public int cameraDirection;
    public ArrayList<FrameRateGroup> cameraModels;
    public ArrayList<CameraFrameParams> resolutionModels;

    /**
     * Matches entries whose frameRateType is 2 and whose resolutionType equals the argument, and
     * returns null when none matches, including on an empty list.
     */
    public @Nullable
    CameraFrameParams findVideoModel(int resolution) {
        for (CameraFrameParams model : resolutionModels) {
            if (model.frameRateType == 2
                    && model.resolutionType == resolution) {
                return model;
            }
        }

        return null;
    }

    /**
     * Same scan as findVideoModel, but it matches frameRateType 4 instead.
     */
    public @Nullable
    CameraFrameParams findPhotoModel(int resolution) {
        for (CameraFrameParams model : resolutionModels) {
            if (model.frameRateType == 4
                    && model.resolutionType == resolution) {
                return model;
            }
        }

        return null;
    }

    public void logCameraInfo() {
        LogUtils.debug(TAG, "------------------------ 摄像头的分辨率帧率信息");
        LogUtils.debug(TAG, "log-摄像头id： " + cameraId);
        LogUtils.debug(TAG, "log-摄像头类型： " + ResolutionUtils.getCameraTypeName(cameraType));
        // A direction of 111 prints the front-facing label, and every other value prints the
        // rear-facing one.
        LogUtils.debug(TAG, "log-摄像头方向： " + (cameraDirection == 111 ? "前置" : "后置"));

        StringBuilder smodels = new StringBuilder();
        for (FrameRateGroup model : cameraModels) {
            smodels.append(String.format("%s、", model.name));
        }

        LogUtils.debug(TAG, "log-支持选择的分辨率帧率数量： " + cameraModels.size() +
                " " + smodels.toString());

        LogUtils.debug(TAG, "------------------------");
    }
}
