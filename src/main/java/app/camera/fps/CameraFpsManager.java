/*
 * Builds and tracks, per camera and per function type, the resolution and frame-rate models that
 * camera may use. initModels turns each CameraInfo into one ResolutionProfile for each code in a
 * fixed list, keeping it only if a default model is found, and groups supported models by
 * preferred mode. switchModel then picks the profile for a function type and camera, storing both
 * cameraDevice and currentModel. applyFps changes a profile's selected model and calls the weakly
 * held callback only for the current function type, and calibrate moves forced selections back to
 * the default frame rate. initModels must run first, and applyFps does nothing until switchModel
 * has set cameraDevice.
 */
package app.camera.fps;

import app.gl.Logger;

import android.content.Context;
import android.hardware.camera2.CameraDevice;

import androidx.annotation.Nullable;

import camera.CameraModes;
import camera2.CameraSessionManager;
import video.config.VideoSizeUtils;
import download.model.CameraRfModel;
import download.model.FormatKey;
import download.model.ItemLists;
import download.model.TaskInfo;
import app.camera.profile.CameraInfo;
import app.camera.profile.ResolutionProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相机的高低帧率信息管理
 * 需要调用方指定是哪个功能模式
 */
public class CameraFpsManager {
    public static final String logTag = "a";
    //tag
    public static final String fpsPrefix = "分辨率帧率 - ";
    /**
     * Null until initModels runs; calibrate iterates it without a null check.
     */
    public ArrayList<ResolutionProfile> models;
    public ResolutionProfile currentModel;
    public WeakReference<FpsCallback> callbackRef;
    public Context context;
    public WeakReference<CameraSessionManager> viewRef;
    public CameraDevice cameraDevice;
    public CameraFpsManager(Context context) {
        this.context = context;
    }

    /**
     * 把启用实验帧率的模型切回默认帧率。
     *
     * @param bfkp 为 false 时跳过带 bfkp 标记的模型
     */
    public void calibrate(boolean bfkp) {
        Logger.debug(logTag, fpsPrefix + "纠正60帧实验功能 为 默认帧率 - 准备");
        //在这里切换帧率
        for (ResolutionProfile model : models) {
            if (model.currentModel == null) {
                continue;
            }
            if (!model.currentModel.forced) {
                continue;
            }
            // bfkp is a Boolean, so a null value counts as unmarked and is corrected.
            if (!bfkp && model.currentModel.bfkp != null && model.currentModel.bfkp) {
                continue;
            }
            CameraRfModel find = null;
            for (CameraRfModel rfModel : model.models) {
                if (rfModel.sizeMode != model.currentModel.sizeMode) {
                    continue;
                }
                if (rfModel.fpsMode != model.defaultModel.fpsMode) {
                    continue;
                }
                find = rfModel;
                break;
            }
            if (find != null) {
                Logger.debug(logTag, fpsPrefix + "纠正60帧实验功能 为 默认帧率："
                        + find.getDescription());
                model.currentModel = find;
            }
        }
        Logger.debug(logTag, fpsPrefix + "纠正60帧实验功能 为 默认帧率 - 完毕");
    }

    /**
     * A null list leaves models untouched; otherwise the whole list is rebuilt and replaced at the
     * end.
     */
    public void initModels(ArrayList<CameraInfo> list) {
        if (list == null) {
            return;
        }
        Logger.debug(logTag, fpsPrefix + "初始化每个摄像头每个功能模型支持使用的分辨率帧率信息 - 开始");
        Logger.debug(logTag, fpsPrefix + "传入的摄像头分辨率帧率信息模型总数：" + list.size());
        // Every camera with models yields at most one profile per code here, so at most 11
        // profiles per camera.
        List<Integer> collect = Arrays.asList(2, 4, 16, 32, 64, 128, 256, 512, 1024, 4096, 8192);
        ArrayList<ResolutionProfile> resolutionProfiles = new ArrayList<>(10);
        for (CameraInfo item : list) {
            final String title = item.cameraId;
            int cameraType = item.cameraType;
            final int direction = item.cameraDirection;
            ArrayList<CameraRfModel> models = item.models;
            // Cameras with no model list contribute no profiles at all.
            if (models == null) {
                Logger.error(logTag, fpsPrefix + "摄像头没有任何可使用的分辨率帧率模型 - 异常 - 摄像头 id:" + title);
                continue;
            }
            for (Integer value : collect) {
                ResolutionProfile model = new ResolutionProfile();
                model.title = title;
                model.cameraType = cameraType;
                model.direction = direction;
                model.functionType = value;
                // An enabled profile later keeps only entries with sizeAndRateSupported; a
                // disabled one keeps every frame-rate match.
                model.enabled = CameraModes.isVideoFeature(value);
                model.selected = CameraModes.isUltraWide(value);
                //默认模型
                List<FormatKey> flat = VideoSizeUtils.getEncoderProfiles(value, direction);
                CameraRfModel defaultModel = null;
                for (FormatKey dimension : flat) {
                    for (CameraRfModel candidate : models) {
                        if (candidate.sizeMode != dimension.resolution
                                || candidate.fpsMode != dimension.frameRate) {
                            continue;
                        }
                        defaultModel = candidate;
                        break;
                    }
                    if (defaultModel != null) {
                        break;
                    }
                }
                // Without a default model, the profile is not added, so findModel and switchModel
                // cannot find this camera and function type.
                if (defaultModel != null) {
                    model.currentModel = defaultModel;
                    model.defaultModel = defaultModel;

                    ArrayList<TaskInfo> result = new ArrayList<>(3);
                    ArrayList<CameraRfModel> allModel = new ArrayList<>(3);
                    //对支持模型按模式分类
                    ItemLists pool = VideoSizeUtils.createProfile(value, direction);
                    if (null != pool) {
                        // The preferred-mode order decides the order of the profile's configs.
                        for (Integer mode : VideoSizeUtils.getPreferredModes()) {
                            List<FormatKey> items = pool.getItemsForFlag(mode);
                            if (items == null) {
                                continue;
                            }
                            TaskInfo model1 = null;
                            // Only the first TaskInfo whose state equals the mode is used.
                            for (TaskInfo item1 : item.configs) {
                                if (item1.state == mode) {
                                    model1 = item1;
                                    break;
                                }
                            }
                            if (model1 == null) {
                                continue;
                            }
                            ArrayList<CameraRfModel> modesList = new ArrayList<>(items.size());
                            //在指定模式中找出支持的例表
                            for (FormatKey item1 : items) {
                                // Entries are matched on frame rate alone, not on sizeMode.
                                for (CameraRfModel model2 : model1.entries) {
                                    if (model2.fpsMode != item1.frameRate) {
                                        continue;
                                    }
                                    //支持的项添加到模式中。
                                    if (model.enabled) {
                                        if (model2.sizeAndRateSupported) {
                                            modesList.add(model2);
                                            allModel.add(model2);
                                        }
                                    } else {
                                        modesList.add(model2);
                                        allModel.add(model2);
                                    }
                                }
                            }
                            if (modesList.size() > 0) {
                                //此模式有项有效
                                TaskInfo task = model1.copy();
                                task.entries = modesList;
                                result.add(task);
                            }
                        }
                    }
                    model.configs = result;
                    // The union of entries from all modes; calibrate searches this list for the
                    // default frame rate.
                    model.models = allModel;
                    resolutionProfiles.add(model);
                }

            }
        }
        Logger.debug(logTag, fpsPrefix + "分辨率帧率信息模型总数量：" + resolutionProfiles.size());
        Logger.debug(logTag, fpsPrefix + "初始化每个摄像头每个功能模型支持使用的分辨率帧率信息 - 结束");
        // currentModel is not reset here, so it can still point at a profile from the previous
        // list.
        models = resolutionProfiles;
    }

    @Nullable
    public ResolutionProfile getCurrentModel() {
        return currentModel;
    }

    @Nullable
    public ResolutionProfile findModel(int functionType, String title) {
        if (models == null) {
            return null;
        }
        ResolutionProfile find = null;
        for (ResolutionProfile model : models) {
            if (model.functionType == functionType
                    && model.title.equals(title)) {
                find = model;
                break;
            }
        }
        return find;
    }

    public void setCurrentModel(ResolutionProfile model) {
        currentModel = model;
    }

    /**
     * 当模式切换，相机切换时 更新
     *
     * @param functionType 模式
     * @param current      当前执行的相机
     */
    public void switchModel(int functionType, CameraDevice current) {
        if (models == null) {
            Logger.debug(logTag, fpsPrefix + "不同摄像头、不同功能模型下 正在使用和支持使用的 分辨率帧率模型为 null");
            return;
        }
        final String title = current.getId();
        ResolutionProfile model = null;
        for (ResolutionProfile item : models) {
            if (item.functionType == functionType
                    && item.title.equals(title)) {
                model = item;
                break;
            }
        }
        if (model == null) {
            final String message;
            message = fpsPrefix + "更新功能模型和摄像头环境时找不到对应的分辨率帧率信息模型" +
                    "⚠️ - 异常 - 功能模型：" + functionType + " 摄像头id: " + title;
            Logger.debug(logTag, message);
            return;
        }
        cameraDevice = current;
        currentModel = model;
        Logger.debug(logTag, fpsPrefix + "切换功能模型或摄像头完成 - 信息如下：");
        model.dump();
        Logger.debug(logTag, fpsPrefix + "------------------------");
    }

    /**
     * Any missing input, or an item not in the profile, makes the call return with nothing
     * changed.
     */
    public void applyFps(int function, CameraRfModel item) {
        if (item == null) {
            return;
        }
        if (cameraDevice == null) {
            return;
        }
        ResolutionProfile model = findModel(function, cameraDevice.getId());
        if (model == null) {
            return;
        }
        if (!model.containsModel(item)) {
            return;
        }
        // Only a change to the current function type fires onModelChanged; otherwise the choice is
        // stored silently and takes effect when switchModel selects that profile.
        if (model.functionType == currentModel.functionType) {
            Logger.debug(logTag, fpsPrefix + "将要修改摄像头的分辨率帧率: " + item.getDescription());
            model.currentModel = item;
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onModelChanged(model, item);
            }
        } else {
            model.currentModel = item;
        }
    }

    public void notifyFps(int fps) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onFpsChanged(fps);
        }
    }

    /**
     * Only a weak reference is held, so the caller must keep the callback reachable or
     * notifications stop.
     */
    public void setCallback(FpsCallback callback) {
        callbackRef = new WeakReference(callback);
    }

    public void setView(CameraSessionManager manager) {
        viewRef = new WeakReference(manager);
    }

    public interface FpsCallback {
        /**
         * @param model   新的模式
         * @param newRate 新的FPS
         */
        void onModelChanged(ResolutionProfile model, CameraRfModel newRate);

        /**
         * @param fps 帧率
         */
        void onFpsChanged(int fps);

        int getFps();
    }
}
