/*
 * Builds one ResolutionModel for each camera and function type from the camera's capability lists
 * and the VideoProfiles tables, then tracks which model and which frame-rate params are active.
 * initModels must fill models first; until then applyDefaultFrameRate would fail, and the other
 * lookups return null or do nothing. switchCamera picks the current model by function type and
 * device id and stores the device. updateFrameRate and applyDefaultFrameRate change a model's
 * currentModel params. Change notices reach a listener held only through a WeakReference.
 */
package app.framerate;

import android.content.Context;
import android.hardware.camera2.CameraDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import androidx.annotation.Nullable;
import app.buffer.LogUtils;
import app.camera.CameraFrameParams;
import app.camera.FrameRateGroup;
import app.camera.FrameRateTable;
import app.camera.ModeKey;
import app.resolution.CameraModel;
import app.resolution.ResolutionModel;
import app.util.ResolutionUtils;
import camera2.CameraSession;
import video.profile.VideoProfiles;

/**
 * Manages the different resolution/framerate models of every camera
 * (and every function mode) together with the currently active model.
 */
public class FrameRateManager {
    public static final String LOG_PREFIX = "分辨率帧率 - ";
    public static final String TAG;

    static {
        TAG = "a";
    }

    /** Callback for frame rate change / model switch events. */
    public interface FrameRateCallback {
        int getSupportedCount();

        void onFrameRateChanged(ResolutionModel resolutionModel, CameraFrameParams cameraFrameParams);

        void onModelSwitched(int i);
    }

    public Context context;
    /**
     * Set only by switchCamera after a matching model is found; updateFrameRate does nothing while
     * it is null.
     */
    public CameraDevice cameraDevice;
    /**
     * Weak, so the listener's owner must keep its own strong reference or notifications are
     * silently dropped.
     */
    public WeakReference<FrameRateCallback> callbackRef;
    public WeakReference<CameraSession> ownerRef;
    /**
     * Null until initModels completes; each entry is keyed by functionType plus the camera id
     * stored in description.
     */
    public ArrayList<ResolutionModel> models;
    public ResolutionModel currentModel;

    public FrameRateManager(Context context) {
        this.context = context;
    }

    /**
     * For every model whose current params are experimental, switch back to the params with the
     * same resolution and the fallback frame rate. With force false, models whose current params
     * have keepExperimental true are left alone. Requires initModels to have set models.
     */
    public void applyDefaultFrameRate(boolean force) {
        CameraFrameParams cameraFrameParams;
        LogUtils.debug(TAG,LOG_PREFIX + "纠正60帧实验功能 为 默认帧率 - 准备");
        Iterator<ResolutionModel> it = this.models.iterator();
        while (it.hasNext()) {
            ResolutionModel model = it.next();
            CameraFrameParams currentParams = model.currentModel;
            // A null keepExperimental counts as not keeping, so such params are reset even when
            // force is false.
            if (currentParams != null && currentParams.experimental && (force || model.currentModel.keepExperimental == null || !model.currentModel.keepExperimental.booleanValue())) {
                // Linear search for the first params with the current resolution and the fallback
                // frame rate, e.g. current 1080p at 60 with fallback 30 looks for 1080p at 30; if
                // none exists, the experimental params stay in place.
                Iterator<CameraFrameParams> paramsIt = model.resolutionModels.iterator();
                while (true) {
                    if (!paramsIt.hasNext()) {
                        cameraFrameParams = null;
                        break;
                    }
                    cameraFrameParams = paramsIt.next();
                    if (cameraFrameParams.resolution == model.currentModel.resolution && cameraFrameParams.frameRate == model.fallbackModel.frameRate) {
                        break;
                    }
                }
                if (cameraFrameParams != null) {
                    LogUtils.debug(TAG,
                            new StringBuilder(LOG_PREFIX + "纠正60帧实验功能 为 默认帧率：")
                            .append(cameraFrameParams.describe()).toString());
                    model.currentModel = cameraFrameParams;
                }
            }
        }
        LogUtils.debug(TAG,LOG_PREFIX + "纠正60帧实验功能 为 默认帧率 - 完毕");
    }

    /**
     * A null list returns early and leaves any earlier models untouched.
     */
    public void initModels(ArrayList<CameraModel> cameraModels) {
        List functionTypes;
        if (cameraModels == null) {
            return;
        }
        LogUtils.debug(TAG,LOG_PREFIX + "初始化每个摄像头每个功能模型支持使用的分辨率帧率信息 - 开始");
        LogUtils.debug(TAG,LOG_PREFIX + "传入的摄像头分辨率帧率信息模型总数：" + cameraModels.size());
        // Fixed function-type codes, tried in this order for every camera, so a camera yields at
        // most eleven models.
        functionTypes = Arrays.asList(new Integer[]{Integer.valueOf(2), Integer.valueOf(4), Integer.valueOf(16), Integer.valueOf(32), Integer.valueOf(64), Integer.valueOf(128), Integer.valueOf(256), Integer.valueOf(512), Integer.valueOf(1024), Integer.valueOf(4096), Integer.valueOf(8192)});
        ArrayList<ResolutionModel> newModels = new ArrayList<>(10);
        Iterator<CameraModel> it = cameraModels.iterator();
        while (it.hasNext()) {
            CameraModel camera = it.next();
            String cameraId = camera.cameraId;
            int cameraType = camera.cameraType;
            int cameraDirection = camera.cameraDirection;
            ArrayList<CameraFrameParams> cameraParams = camera.resolutionModels;
            // A camera with no params list is logged and contributes no models.
            if (cameraParams == null) {
                LogUtils.error(TAG,LOG_PREFIX + "摄像头没有任何可使用的分辨率帧率模型 - 异常 - 摄像头 id:" + cameraId);
            } else {
                Iterator<Integer> functionTypeIt = functionTypes.iterator();
                while (true) {
                    if (!functionTypeIt.hasNext()) {
                        break;
                    }
                    int functionType = functionTypeIt.next().intValue();
                    ResolutionModel resolutionModel = new ResolutionModel();
                    resolutionModel.description = cameraId;
                    resolutionModel.cameraType = cameraType;
                    resolutionModel.cameraDirection = cameraDirection;
                    resolutionModel.functionType = functionType;
                    resolutionModel.enabled = ResolutionUtils.isEnabled(functionType);
                    resolutionModel.autoMode = ResolutionUtils.isAutoMode(functionType);
                    // The pairs are tried in the order VideoProfiles returns them, and the first
                    // one the camera offers becomes the default; the inner search stops at the
                    // first params with equal resolution and frame rate.
                    List<ModeKey> modeKeys = VideoProfiles.resolutionFpsPairs(functionType, cameraDirection);
                    CameraFrameParams cameraFrameParams = null;
                    Iterator<ModeKey> pairIt = modeKeys.iterator();
                    while (true) {
                        if (!pairIt.hasNext()) {
                            break;
                        }
                        ModeKey pair = pairIt.next();
                        Iterator<CameraFrameParams> paramsIt = cameraParams.iterator();
                        while (true) {
                            if (!paramsIt.hasNext()) {
                                break;
                            }
                            CameraFrameParams params = paramsIt.next();
                            if (params.resolution == pair.resolution && params.frameRate == pair.frameRate) {
                                cameraFrameParams = params;
                                break;
                            }
                        }
                        if (cameraFrameParams != null) {
                            break;
                        }
                    }
                    // With no matching pair, no model is added for this camera and function type,
                    // so findModel and switchCamera later find nothing for it.
                    if (cameraFrameParams != null) {
                        resolutionModel.currentModel = cameraFrameParams;
                        // The same params start as both current and fallback;
                        // applyDefaultFrameRate later reverts to the fallback frame rate.
                        resolutionModel.fallbackModel = cameraFrameParams;
                        ArrayList<FrameRateGroup> groups = new ArrayList<>(3);
                        ArrayList<CameraFrameParams> flatParams = new ArrayList<>(3);
                        FrameRateTable profile = VideoProfiles.buildProfile(functionType, cameraDirection);
                        // Without a profile, the model is still added but with empty group and
                        // flat lists.
                        if (profile != null) {
                            // Groups are appended in the order of resolutionCodes, and only for
                            // resolutions that both the profile and the camera list.
                            Iterator<Integer> resolutionIt = VideoProfiles.resolutionCodes().iterator();
                            while (resolutionIt.hasNext()) {
                                Integer resolutionCode = resolutionIt.next();
                                List<ModeKey> modes = profile.modesFor(resolutionCode);
                                if (modes != null) {
                                    FrameRateGroup frameRateGroup = null;
                                    // Takes the first camera group whose resolution matches; a
                                    // resolution the camera lacks is skipped.
                                    Iterator<FrameRateGroup> groupIt = camera.cameraModels.iterator();
                                    while (true) {
                                        if (!groupIt.hasNext()) {
                                            break;
                                        }
                                        FrameRateGroup group = groupIt.next();
                                        if (group.resolution == resolutionCode.intValue()) {
                                            frameRateGroup = group;
                                            break;
                                        }
                                    }
                                    if (frameRateGroup != null) {
                                        ArrayList<CameraFrameParams> groupParams = new ArrayList<>(modes.size());
                                        for (ModeKey modeKey : modes) {
                                            for (CameraFrameParams candidate : frameRateGroup.params) {
                                                if (candidate.frameRate == modeKey.frameRate) {
                                                    // A model that is not enabled keeps every frame-rate
                                                    // match, while an enabled model keeps only available
                                                    // candidates; e.g. a 60 fps candidate with available
                                                    // false is dropped only when enabled is true.
                                                    if (!resolutionModel.enabled) {
                                                        groupParams.add(candidate);
                                                        flatParams.add(candidate);
                                                    } else if (candidate.available) {
                                                        groupParams.add(candidate);
                                                        flatParams.add(candidate);
                                                    }
                                                }
                                            }
                                        }
                                        // Groups with no surviving params are omitted, and the
                                        // narrowed list is set on the object returned by copy()
                                        // rather than on frameRateGroup.
                                        if (!groupParams.isEmpty()) {
                                            FrameRateGroup groupCopy = frameRateGroup.copy();
                                            groupCopy.params = groupParams;
                                            groups.add(groupCopy);
                                        }
                                    }
                                }
                            }
                        }
                        resolutionModel.cameraModels = groups;
                        resolutionModel.resolutionModels = flatParams;
                        newModels.add(resolutionModel);
                    }
                }
            }
        }
        LogUtils.debug(TAG,
                new StringBuilder(LOG_PREFIX + "分辨率帧率信息模型总数量：")
                .append(newModels.size()).toString());
        LogUtils.debug(TAG,LOG_PREFIX + "初始化每个摄像头每个功能模型支持使用的分辨率帧率信息 - 结束");
        // Assigned only after the full build, replacing the previous list as a whole.
        this.models = newModels;
    }

    @Nullable
    public ResolutionModel getCurrentModel() {
        return this.currentModel;
    }

    @Nullable
    public ResolutionModel findModel(int functionType, String cameraId) {
        if (this.models == null) {
            return null;
        }
        Iterator<ResolutionModel> it = this.models.iterator();
        while (it.hasNext()) {
            ResolutionModel model = it.next();
            if (model.functionType == functionType && model.description.equals(cameraId)) {
                return model;
            }
        }
        return null;
    }

    public void setCurrentModel(ResolutionModel resolutionModel) {
        this.currentModel = resolutionModel;
    }

    /**
     * Expects a non-null device, since its id is read; when models is null or no model matches,
     * cameraDevice and currentModel keep their previous values.
     */
    public void switchCamera(int functionType, CameraDevice device) {
        if (this.models == null) {
            LogUtils.debug(TAG,LOG_PREFIX + "不同摄像头、不同功能模型下 正在使用和支持使用的 分辨率帧率模型为 null");
            return;
        }
        String id = device.getId();
        ResolutionModel resolutionModel = null;
        Iterator<ResolutionModel> it = this.models.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolutionModel model = it.next();
            if (model.functionType == functionType && model.description.equals(id)) {
                resolutionModel = model;
                break;
            }
        }
        if (resolutionModel == null) {
            LogUtils.debug(TAG,LOG_PREFIX + "更新功能模型和摄像头环境时找不到对应的分辨率帧率信息模型⚠️ - 异常 - 功能模型：" + functionType + " 摄像头id: " + id);
            return;
        }
        this.cameraDevice = device;
        this.currentModel = resolutionModel;
        LogUtils.debug(TAG,LOG_PREFIX + "切换功能模型或摄像头完成 - 信息如下：");
        resolutionModel.logModelInfo();
        LogUtils.debug(TAG,LOG_PREFIX + "------------------------");
    }

    /**
     * Acts only on the model of the device last chosen by switchCamera and returns quietly when
     * that model is missing or isCurrentModel rejects the params.
     */
    public void updateFrameRate(int functionType, CameraFrameParams cameraFrameParams) {
        if (cameraFrameParams == null || this.cameraDevice == null) {
            return;
        }
        ResolutionModel model = findModel(functionType, this.cameraDevice.getId());
        if (model == null || !model.isCurrentModel(cameraFrameParams)) {
            return;
        }
        // A model whose function type differs from the active one gets the new params stored
        // without any callback, so the change shows up only when it is switched to.
        if (model.functionType != this.currentModel.functionType) {
            model.currentModel = cameraFrameParams;
            return;
        }
        LogUtils.debug(TAG,
                new StringBuilder(LOG_PREFIX + "将要修改摄像头的分辨率帧率: ")
                .append(cameraFrameParams.describe()).toString());
        model.currentModel = cameraFrameParams;
        // With no live listener, the new params stay stored but nobody is notified.
        if (this.callbackRef == null || this.callbackRef.get() == null) {
            return;
        }
        this.callbackRef.get().onFrameRateChanged(model, cameraFrameParams);
    }

    /**
     * Forwards i unchanged; dropped when the listener is unset or has been collected.
     */
    public void notifyModelSwitched(int i) {
        if (this.callbackRef == null || this.callbackRef.get() == null) {
            return;
        }
        this.callbackRef.get().onModelSwitched(i);
    }

    public void setCallback(FrameRateCallback frameRateCallback) {
        // Replaces any earlier listener; passing null wraps null, which stops all notifications.
        this.callbackRef = new WeakReference<>(frameRateCallback);
    }

    public void setOwner(CameraSession cameraSession) {
        // Stored weakly, so it does not keep the session alive.
        this.ownerRef = new WeakReference<>(cameraSession);
    }
}
