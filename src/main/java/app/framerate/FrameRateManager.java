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
    public CameraDevice cameraDevice;
    public WeakReference<FrameRateCallback> callbackRef;
    public WeakReference<CameraSession> ownerRef;
    /**
     * Stays null until initModels receives a non-null list.
     */
    public ArrayList<ResolutionModel> models;
    /**
     * Stays null until switchCamera finds a match or setCurrentModel is called.
     */
    public ResolutionModel currentModel;

    public FrameRateManager(Context context) {
        this.context = context;
    }

    /**
     * For every model whose current params are experimental, switch back to the params with the
     * same resolution and the fallback frame rate. With z false, models whose current params have
     * keepExperimental true are left alone. Requires initModels to have set models.
     */
    public void applyDefaultFrameRate(boolean z) {
        CameraFrameParams cameraFrameParams;
        LogUtils.debug(TAG,LOG_PREFIX + "纠正60帧实验功能 为 默认帧率 - 准备");
        Iterator<ResolutionModel> it = this.models.iterator();
        while (it.hasNext()) {
            ResolutionModel next = it.next();
            CameraFrameParams cameraFrameParams2 = next.currentModel;
            if (cameraFrameParams2 != null && cameraFrameParams2.experimental && (z || next.currentModel.keepExperimental == null || !next.currentModel.keepExperimental.booleanValue())) {
                Iterator<CameraFrameParams> it2 = next.resolutionModels.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        cameraFrameParams = null;
                        break;
                    }
                    cameraFrameParams = it2.next();
                    // The first match wins; when none exists the experimental params stay current.
                    if (cameraFrameParams.resolution == next.currentModel.resolution && cameraFrameParams.frameRate == next.fallbackModel.frameRate) {
                        break;
                    }
                }
                if (cameraFrameParams != null) {
                    LogUtils.debug(TAG,
                            new StringBuilder(LOG_PREFIX + "纠正60帧实验功能 为 默认帧率：")
                            .append(cameraFrameParams.describe()).toString());
                    next.currentModel = cameraFrameParams;
                }
            }
        }
        LogUtils.debug(TAG,LOG_PREFIX + "纠正60帧实验功能 为 默认帧率 - 完毕");
    }

    /**
     * A null list returns early and leaves any earlier models in place.
     */
    public void initModels(ArrayList<CameraModel> arrayList) {
        List asList;
        if (arrayList == null) {
            return;
        }
        LogUtils.debug(TAG,LOG_PREFIX + "初始化每个摄像头每个功能模型支持使用的分辨率帧率信息 - 开始");
        LogUtils.debug(TAG,LOG_PREFIX + "传入的摄像头分辨率帧率信息模型总数：" + arrayList.size());
        // One ResolutionModel is built per camera for each function type in this list, in this
        // order.
        asList = Arrays.asList(new Integer[]{Integer.valueOf(2), Integer.valueOf(4), Integer.valueOf(16), Integer.valueOf(32), Integer.valueOf(64), Integer.valueOf(128), Integer.valueOf(256), Integer.valueOf(512), Integer.valueOf(1024), Integer.valueOf(4096), Integer.valueOf(8192)});
        ArrayList<ResolutionModel> arrayList2 = new ArrayList<>(10);
        Iterator<CameraModel> it = arrayList.iterator();
        while (it.hasNext()) {
            CameraModel next = it.next();
            String str = next.cameraId;
            int i = next.cameraType;
            int i2 = next.cameraDirection;
            ArrayList<CameraFrameParams> arrayList3 = next.resolutionModels;
            // A camera without params is logged and gets no models at all.
            if (arrayList3 == null) {
                LogUtils.error(TAG,LOG_PREFIX + "摄像头没有任何可使用的分辨率帧率模型 - 异常 - 摄像头 id:" + str);
            } else {
                Iterator<Integer> it2 = asList.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    int intValue = it2.next().intValue();
                    ResolutionModel resolutionModel = new ResolutionModel();
                    resolutionModel.description = str;
                    resolutionModel.cameraType = i;
                    resolutionModel.cameraDirection = i2;
                    resolutionModel.functionType = intValue;
                    resolutionModel.enabled = ResolutionUtils.isEnabled(intValue);
                    resolutionModel.autoMode = ResolutionUtils.isAutoMode(intValue);
                    // The pairs are tried in order, so the first one this camera supports becomes
                    // both the current and the fallback params.
                    List<ModeKey> modeKeys = VideoProfiles.resolutionFpsPairs(intValue, i2);
                    CameraFrameParams cameraFrameParams = null;
                    Iterator<ModeKey> it3 = modeKeys.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        ModeKey next2 = it3.next();
                        Iterator<CameraFrameParams> it4 = arrayList3.iterator();
                        while (true) {
                            if (!it4.hasNext()) {
                                break;
                            }
                            CameraFrameParams next3 = it4.next();
                            if (next3.resolution == next2.resolution && next3.frameRate == next2.frameRate) {
                                cameraFrameParams = next3;
                                break;
                            }
                        }
                        if (cameraFrameParams != null) {
                            break;
                        }
                    }
                    // When no pair matches, this camera gets no model for this function type, and
                    // findModel and switchCamera will miss it.
                    if (cameraFrameParams != null) {
                        resolutionModel.currentModel = cameraFrameParams;
                        resolutionModel.fallbackModel = cameraFrameParams;
                        // cameraModels holds one filtered group per resolution; resolutionModels
                        // is the flat list of the same params, ordered by resolution code, then by
                        // profile mode, then by the group's own order.
                        ArrayList<FrameRateGroup> arrayList5 = new ArrayList<>(3);
                        ArrayList<CameraFrameParams> arrayList6 = new ArrayList<>(3);
                        FrameRateTable buildProfile = VideoProfiles.buildProfile(intValue, i2);
                        if (buildProfile != null) {
                            Iterator<Integer> it5 = VideoProfiles.resolutionCodes().iterator();
                            while (it5.hasNext()) {
                                Integer next4 = it5.next();
                                List<ModeKey> modes = buildProfile.modesFor(next4);
                                if (modes != null) {
                                    FrameRateGroup frameRateGroup = null;
                                    Iterator<FrameRateGroup> it6 = next.cameraModels.iterator();
                                    while (true) {
                                        if (!it6.hasNext()) {
                                            break;
                                        }
                                        FrameRateGroup next5 = it6.next();
                                        if (next5.resolution == next4.intValue()) {
                                            frameRateGroup = next5;
                                            break;
                                        }
                                    }
                                    if (frameRateGroup != null) {
                                        ArrayList<CameraFrameParams> arrayList7 = new ArrayList<>(modes.size());
                                        for (ModeKey modeKey : modes) {
                                            for (CameraFrameParams cameraFrameParams2 : frameRateGroup.params) {
                                                if (cameraFrameParams2.frameRate == modeKey.frameRate) {
                                                    // A disabled model keeps every frame-rate match; an
                                                    // enabled one keeps only params marked available.
                                                    if (!resolutionModel.enabled) {
                                                        arrayList7.add(cameraFrameParams2);
                                                        arrayList6.add(cameraFrameParams2);
                                                    } else if (cameraFrameParams2.available) {
                                                        arrayList7.add(cameraFrameParams2);
                                                        arrayList6.add(cameraFrameParams2);
                                                    }
                                                }
                                            }
                                        }
                                        // Resolutions with no surviving params are dropped, and
                                        // the filtered list is set on the copy so
                                        // frameRateGroup.params itself is not reassigned.
                                        if (!arrayList7.isEmpty()) {
                                            FrameRateGroup groupCopy = frameRateGroup.copy();
                                            groupCopy.params = arrayList7;
                                            arrayList5.add(groupCopy);
                                        }
                                    }
                                }
                            }
                        }
                        resolutionModel.cameraModels = arrayList5;
                        resolutionModel.resolutionModels = arrayList6;
                        arrayList2.add(resolutionModel);
                    }
                }
            }
        }
        LogUtils.debug(TAG,
                new StringBuilder(LOG_PREFIX + "分辨率帧率信息模型总数量：")
                .append(arrayList2.size()).toString());
        LogUtils.debug(TAG,LOG_PREFIX + "初始化每个摄像头每个功能模型支持使用的分辨率帧率信息 - 结束");
        // Replaces the whole list; currentModel keeps whatever it pointed to before.
        this.models = arrayList2;
    }

    @Nullable
    public ResolutionModel getCurrentModel() {
        return this.currentModel;
    }

    @Nullable
    public ResolutionModel findModel(int i, String str) {
        if (this.models == null) {
            return null;
        }
        Iterator<ResolutionModel> it = this.models.iterator();
        while (it.hasNext()) {
            ResolutionModel next = it.next();
            if (next.functionType == i && next.description.equals(str)) {
                return next;
            }
        }
        return null;
    }

    public void setCurrentModel(ResolutionModel resolutionModel) {
        this.currentModel = resolutionModel;
    }

    /**
     * On a miss neither cameraDevice nor currentModel changes, so the previous camera and model
     * stay active.
     */
    public void switchCamera(int i, CameraDevice cameraDevice2) {
        if (this.models == null) {
            LogUtils.debug(TAG,LOG_PREFIX + "不同摄像头、不同功能模型下 正在使用和支持使用的 分辨率帧率模型为 null");
            return;
        }
        String id = cameraDevice2.getId();
        ResolutionModel resolutionModel = null;
        Iterator<ResolutionModel> it = this.models.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolutionModel next = it.next();
            if (next.functionType == i && next.description.equals(id)) {
                resolutionModel = next;
                break;
            }
        }
        if (resolutionModel == null) {
            LogUtils.debug(TAG,LOG_PREFIX + "更新功能模型和摄像头环境时找不到对应的分辨率帧率信息模型⚠️ - 异常 - 功能模型：" + i + " 摄像头id: " + id);
            return;
        }
        this.cameraDevice = cameraDevice2;
        this.currentModel = resolutionModel;
        LogUtils.debug(TAG,LOG_PREFIX + "切换功能模型或摄像头完成 - 信息如下：");
        resolutionModel.logModelInfo();
        LogUtils.debug(TAG,LOG_PREFIX + "------------------------");
    }

    /**
     * Does nothing until switchCamera has set a camera device, or when isCurrentModel rejects the
     * params.
     */
    public void updateFrameRate(int i, CameraFrameParams cameraFrameParams) {
        if (cameraFrameParams == null || this.cameraDevice == null) {
            return;
        }
        ResolutionModel findModel = findModel(i, this.cameraDevice.getId());
        if (findModel == null || !findModel.isCurrentModel(cameraFrameParams)) {
            return;
        }
        // A model of another function type only stores the params, with no callback; they are what
        // that model holds once switchCamera selects it.
        if (findModel.functionType != this.currentModel.functionType) {
            findModel.currentModel = cameraFrameParams;
            return;
        }
        LogUtils.debug(TAG,
                new StringBuilder(LOG_PREFIX + "将要修改摄像头的分辨率帧率: ")
                .append(cameraFrameParams.describe()).toString());
        findModel.currentModel = cameraFrameParams;
        // Listener notified only for the active function type and only while the weakly held
        // callback is still reachable.
        if (this.callbackRef == null || this.callbackRef.get() == null) {
            return;
        }
        this.callbackRef.get().onFrameRateChanged(findModel, cameraFrameParams);
    }

    public void notifyModelSwitched(int i) {
        if (this.callbackRef == null || this.callbackRef.get() == null) {
            return;
        }
        this.callbackRef.get().onModelSwitched(i);
    }

    /**
     * Only a weak reference is kept; the caller must hold its own strong reference or events stop
     * once the callback is collected.
     */
    public void setCallback(FrameRateCallback frameRateCallback) {
        this.callbackRef = new WeakReference<>(frameRateCallback);
    }

    /**
     * Held weakly as well, so this does not keep the session reachable.
     */
    public void setOwner(CameraSession cameraSession) {
        this.ownerRef = new WeakReference<>(cameraSession);
    }
}
