/*
 * Builds a fixed list of capture modes from string resources. For a given camera it works out
 * which of those modes to offer, and it maps each mode value to the class that implements it.
 * getFilteredModules starts from the mask returned by computeModuleMask. It clears the 0x2000 and
 * 8 bits when the picker or the frame-rate manager lacks support, then keeps each loaded mode
 * whose bit value is fully contained in the mask. Results are cached per camera id in a map that
 * loadModules resets, so the constructor must run loadModules before any filtering can happen.
 * isModuleAvailable answers the same support questions for a single mode value.
 */
package app.modulemanager;

import android.content.Context;
import android.content.res.Resources;

import app.catalog.ItemTable;
import app.camera.fps.CameraFpsManager;
import app.device2.DeviceConfig;
import app.model2.CameraInfo;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.module.base.module.VideoModeInfo;

import app.camera2.CameraModule;
import face.FaceModule;
import app.live.LiveBroadcastModule;
import timelapse.move.MoveTimeLapseModule;
import movie.MovieModule;
import panorama.PanoramaModule;
import app.camera.panorama.PanoramaTrackingModule;
import app.photo2.PhotoModule;
import galvirix.RecordActivity;
import app.stealth.StealthRecordPage;
import app.timelapse.TimeLapseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ModuleFilter {
    public static final String TAG = "b";

    /** 加载的所有模块列表 */
    public ArrayList<VideoModeInfo> modules;
    /** 缓存所有摄像头处理过的结果 */
    public HashMap<String, ArrayList<VideoModeInfo>> cache;

    /** 根据环境条件过滤模式项
     * @param context 上下文环境
     * */
    public ModuleFilter(Context context) {
        // loadModules must run here because getFilteredModules reads both modules and cache
        // without null checks.
        loadModules(context);
    }

    /**
     * 计算功能模型对应的掩码值
     * @param normalCamera 普通摄像头
     * @return 结果值
     */
    public final int computeModuleMask(CameraInfo normalCamera) {
        int mask;

        // 判断网格跨度是否与 1 相等
        int grid = DeviceConfig.getGridSpan();
        // Traced against the mode values in loadModules, 9702 keeps 2, 4, 32, 64, 128, 256, 1024
        // and 8192, while 13798 is the same set plus 4096. So mode 4096 is offered only when the
        // grid span is not 1, which matches isModuleAvailable.
        if (grid == 1) {
            // 形如：0010 0101 1110 0110
            mask = 9702;
        } else {
            // 形如：0011 0101 1110 0110
            mask = 13798;
        }

        return mask;
    }

    /** 获取被过滤后的功能模块列表
     * @param fpsManager 帧率管理
     * @param normalCamera 普通摄像头
     * @param picker 筛选后的摄像头集合
     * */
    @Nullable
    public ArrayList<VideoModeInfo> getFilteredModules(CameraFpsManager fpsManager,
                                                       CameraInfo normalCamera,
                                                       ItemTable picker) {
        // A null camera yields null and stores nothing in the cache, so callers must handle a null
        // result.
        if (normalCamera == null) return null;

        // 获取普通摄像头的 id
        String cameraId = normalCamera.cameraId;
        // 获取集合是否有缓存
        ArrayList<VideoModeInfo> cachedModules = cache.get(cameraId);
        // A hit returns the stored list itself. Later changes in picker or frame-rate support are
        // not seen for that camera id until loadModules resets the cache, and any change a caller
        // makes to the returned list alters the cached entry.
        if (cachedModules != null) {
            // 如果有缓存，直接返回缓存的内容
            return cachedModules;
        }

        // 走到这里，意味着没有缓存命中，需要重新计算
        // 计算用户功能模型对应的结果掩码值
        int mask = computeModuleMask(normalCamera);

        // Mode 8192 is dropped when picker.findFirstWithType2 finds nothing for this camera's
        // facing.
        if (picker.findFirstWithType2(normalCamera.facing) == null) {
            // 去掉 0x2000 位
            if ((mask & 0x2000) == 0x2000) {
                mask &= ~0x2000;
            }
        }
        // Bit 8 is cleared when the frame-rate manager has no model of kind 8 for this camera id.
        if (fpsManager.findModel(8, cameraId) == null) {
            // 去掉 8 位
            if ((mask & 8) == 8) {
                mask &= ~8;
            }
        }

        ArrayList<VideoModeInfo> categories = new ArrayList<>(15);
        // Filter modules by mask
        for (int i = 0; i < modules.size(); i++) {
            VideoModeInfo moduleType = modules.get(i);
            // 模块编号
            int moduleBit = moduleType.mode;
            // A mode is kept only if all of its bits are set in the mask; every loaded mode is a
            // single bit, so 8192 survives only while bit 0x2000 is still set. The resulting list
            // follows load order, not bit order.
            if ((mask & moduleBit) == moduleBit) {
                categories.add(moduleType);
            }
        }

        // Stored under the camera id so that the next call for the same camera returns this same
        // list.
        cache.put(cameraId, categories);

        return categories;
    }

    /** 模块是否可用
     */
    public boolean isModuleAvailable(CameraFpsManager fpsManager,
                                     CameraInfo normalCamera,
                                     ItemTable picker,
                                     final int type) {
        // A null manager or null camera reports the mode as unavailable before any lookup.
        if (fpsManager == null) {
            return false;
        }
        if (normalCamera == null) {
            return false;
        }
        // 获取普通摄像头的标识
        String cameraId = normalCamera.cameraId;
        // Only the values 8, 4096 and 8192 are checked; every other mode value is reported
        // available, including values loadModules never adds.
        if (type == 8) {
            return fpsManager.findModel(type, cameraId) != null;
        }
        if (type == 4096) {
            // 判断网格跨度是否不等于 1
            return DeviceConfig.getGridSpan() != 1;
        }
        if (type == 8192) {
            return picker.findFirstWithType2(normalCamera.facing) != null;
        }
        return true;
    }

    /**
     * 获取指定的功能模块类
     * @param mode 功能模式
     * @return 对应的功能模块类
     */
    public Class<?> getModuleClass(int mode) {
        // Values with no case, such as 1 or 16, fall back to PhotoModule, so callers always
        // receive a class.
        switch (mode) {
            // 拍照
            case 2:
                return PhotoModule.class;
            // 录像
            case 4:
                return CameraModule.class;
            case 8:
                return FaceModule.class;
            // 移动延时摄影
            case 32:
                return MoveTimeLapseModule.class;
            // 延时摄影
            case 64:
                return TimeLapseFragment.class;
            // 全景
            case 128:
                return PanoramaModule.class;
            // 希区柯克
            case 256:
                return PanoramaTrackingModule.class;
            case 512:
                return LiveBroadcastModule.class;
            case 1024:
                return StealthRecordPage.class;
            case 4096:
                return RecordActivity.class;
            // 电影
            case 8192:
                return MovieModule.class;
        }
        return PhotoModule.class;
    }

    /**
     * Replaces modules and cache together, discarding every cached camera result. The order of the
     * add calls is the order in which filtered lists and the menu present the modes.
     */
    public final void loadModules(Context context) {
        final Resources res = context.getResources();
        final ArrayList<VideoModeInfo> categories
                = new ArrayList<>();

        categories.add(new VideoModeInfo(32,
                res.getString(R.string.camera_funcTextMenu_moveTimeLapse)));
        categories.add(new VideoModeInfo(64,
                res.getString(R.string.camera_funcTextMenu_timeLapse)));
        categories.add(new VideoModeInfo(4,
                res.getString(R.string.camera_funcTextMenu_video)));
        categories.add(new VideoModeInfo(2,
                res.getString(R.string.camera_funcTextMenu_photo)));

        categories.add(new VideoModeInfo(128,
                res.getString(R.string.camera_funcTextMenu_panorama)));
        categories.add(new VideoModeInfo(256,
                res.getString(R.string.camera_funcTextMenu_hitchcock)));

        categories.add(new VideoModeInfo(1024,
                res.getString(R.string.camera_funTextMenu_dmVideo)));

        categories.add(new VideoModeInfo(8192,
                res.getString(R.string.camera_funcTextMenu_movie)));
        categories.add(new VideoModeInfo(4096,
                res.getString(R.string.camera_funTextMenu_mireLor)));

        this.modules = categories;
        this.cache = new HashMap<>();
    }
}
