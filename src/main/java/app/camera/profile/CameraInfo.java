/*
 * Describes one camera: its id, direction, type, every resolution and frame-rate model it offers,
 * and the task configurations it supports. Two lookups pick a model by size mode and frame-rate
 * id, and dump writes the whole description to the log.
 */
package app.camera.profile;

import androidx.annotation.Nullable;

import camera.CameraModes;

import download.model.CameraRfModel;
import download.model.TaskInfo;

import java.util.ArrayList;
import java.util.Iterator;

import app.gl.Logger;

public class CameraInfo {

    public static final String TAG = "b";
    // 摄像头方向
    public int cameraDirection;
    // 摄像头ID
    public String cameraId;
    public ArrayList<CameraRfModel> models; // 所有分辨率帧率
    public int cameraType;
    public ArrayList<TaskInfo> configs;

    /**
     * Scans models in order and returns the first with sizeMode 2 and fpsMode equal to id, or null
     * when none matches; models must already be set, since the loop dereferences it.
     */
    @Nullable
    public CameraRfModel findFrontModel(int id) {
        Iterator<CameraRfModel> it = models.iterator();
        while (it.hasNext()) {
            CameraRfModel next = it.next();
            if (next.sizeMode == 2 && next.fpsMode == id) return next;
        }
        return null;
    }

    /**
     * Same scan as findFrontModel but for sizeMode 4, so id 30 returns the first model with
     * sizeMode 4 and fpsMode 30, or null.
     */
    @Nullable
    public CameraRfModel findRearModel(int id) {
        Iterator<CameraRfModel> it = models.iterator();
        while (it.hasNext()) {
            CameraRfModel next = it.next();
            if (next.sizeMode == 4 && next.fpsMode == id) return next;
        }
        return null;
    }


    public void dump() {
        Logger.log(TAG, "------------------------ 摄像头的分辨率帧率信息");
        Logger.log(TAG, "log-摄像头id： " + cameraId);
        Logger.log(TAG, "log-摄像头类型： " + CameraModes.describeLens(cameraType));
        // Only a direction of exactly 111 is logged as front; every other value, including 0, is
        // logged as rear.
        Logger.log(TAG, "log-摄像头方向： " + (cameraDirection == 111 ? "前置" : "后置"));
        StringBuilder stringBuilder = new StringBuilder();
        // Each config url is followed by the 、 separator, so the logged list keeps a trailing one;
        // configs must be non-null.
        for (TaskInfo next : configs) {
            stringBuilder.append(String.format("%s、", next.url));
        }
        Logger.log(TAG, "log-支持选择的分辨率帧率数量： " + configs.size() + " " + stringBuilder.toString());
        Logger.log(TAG, "------------------------");
    }
}
