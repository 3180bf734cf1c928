/*
 * Describes the resolution and frame-rate choices of one feature on one camera: the model in use,
 * the models offered, task configurations, and the camera and feature types. Lookups match models
 * on the pair of size mode and frame-rate mode, and match configs on their state field, returning
 * null when nothing matches. The hasType checks look through configs first and then fall back to
 * the current model, so they need currentModel set whenever no config matches. dump logs the
 * profile and also requires a current model.
 */
package app.camera.profile;

import androidx.annotation.Nullable;

import camera.CameraModes;
import app.util.LogUtil;

import download.model.CameraRfModel;
import download.model.TaskInfo;

import java.util.ArrayList;
import java.util.Iterator;

import app.gl.Logger;

public class ResolutionProfile {

    public static final String TAG = "a";
    // 摄像头方向
    public int direction;
    public String title;
    public CameraRfModel defaultModel;
    public CameraRfModel currentModel; // 正在使用的拍摄分辨率帧率模式
    public ArrayList<CameraRfModel> models; // 支持选择的分辨率帧率模式
    public ArrayList<TaskInfo> configs;
    // 摄像头类型
    public int cameraType;
    // 功能类型
    public int functionType;
    public boolean enabled;
    public boolean selected;

    @Nullable
    public CameraRfModel findModel(int type, int frameRate) {
        for (CameraRfModel next : models) {
            if (next.sizeMode == type && next.fpsMode == frameRate) return next;
        }
        return null;
    }

    @Nullable
    public TaskInfo findConfig(int sortId) {
        for (TaskInfo next : configs) {
            if (next.state == sortId) return next;
        }
        return null;
    }

    /**
     * A missing current model counts as not enabled rather than failing.
     */
    public boolean isCurrentEnabled() {
        if (currentModel == null) return false;
        return currentModel.isEnabled();
    }

    /**
     * Returns true as soon as any config reports paused; only when none does is the current
     * model's sizeMode compared with 2, so an empty configs list relies solely on currentModel.
     */
    public boolean hasType2() {
        for (TaskInfo next : configs) {
            if (next.isPaused()) return true;
        }
        return currentModel.sizeMode == 2;
    }

    /**
     * Same pattern as hasType2, with a running config or sizeMode 4.
     */
    public boolean hasType4() {
        for (TaskInfo next : configs) {
            if (next.isRunning()) return true;
        }
        return currentModel.sizeMode == 4;
    }
    /**
     * Same pattern again, with a finished config or sizeMode 8.
     */
    public boolean hasType8() {
        for (TaskInfo next : configs) {
            if (next.isFinished()) return true;
        }
        return currentModel.sizeMode == 8;
    }
    public boolean hasFlagged() {
        Iterator<CameraRfModel> it = models.iterator();
        while (it.hasNext()) {
            if (it.next().forced) return true;
        }
        return false;
    }

    /**
     * Compares on sizeMode and fpsMode only, not identity; a model absent from models still counts
     * when its pair equals currentModel's, for example sizeMode 4 with fpsMode 30 in both.
     */
    public boolean containsModel(CameraRfModel model) {
        Iterator<CameraRfModel> it = models.iterator();
        while (it.hasNext()) {
            CameraRfModel next = it.next();
            if (next.sizeMode == model.sizeMode && next.fpsMode == model.fpsMode) return true;
        }
        return currentModel.sizeMode == model.sizeMode && currentModel.fpsMode == model.fpsMode;
    }

    public boolean isCurrentFlagged() {
        if (currentModel == null) return false;
        return currentModel.forced;
    }

    public boolean hasConfigs() {
        return configs.size() > 0;
    }

    /**
     * True when the current model has sizeMode 8 or fpsMode 4, so sizeMode 2 with fpsMode 4 gives
     * true; no current model gives false.
     */
    public boolean isSpecialMode() {
        if (currentModel == null) return false;
        if (currentModel.sizeMode == 8) return true;
        return currentModel.fpsMode == 4;
    }

    public void dump() {

        Logger.log(TAG, "------------------------ 功能模型的分辨率帧率信息模型");
        Logger.log(TAG, "log-功能类型： " + CameraModes.describeFeature(functionType));
        Logger.log(TAG, "log-摄像头类型： " +  CameraModes.describeLens(cameraType));
        Logger.log(TAG, "log-摄像头方向： " + (direction == 111 ? "前置" : "后置"));
        // currentModel is read without a null check, so dump must only run once a current model is
        // chosen.
        Logger.log(TAG, "log-正在使用的分辨率帧率模型： " + currentModel.getDescription());
        StringBuilder stringBuilder = new StringBuilder();
        for (CameraRfModel next : models) {
            stringBuilder.append(String.format("%s、", next.getDescription()));
        }
        // The list is passed to LogUtil with the tag last, and no closing divider line is logged
        // after it.
        LogUtil.logMessage("log-支持选择的分辨率帧率模型： ", stringBuilder.toString(), TAG);
    }
}
