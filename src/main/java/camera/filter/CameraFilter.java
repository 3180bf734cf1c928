/*
 * Decides which of the device's cameras the app will offer, and reports that list to a listener on
 * the main thread. startScan returns the in-memory list if it is already filled. Failing that, it
 * rebuilds the list from ids saved in SharedPreferences; failing that, it enumerates every camera
 * id, filters them by focal length, preview aspect ratio, frame-rate ranges and facing, keeps the
 * first two survivors as normal cameras and classifies the rest. The remaining cameras are then
 * opened one after another on a background HandlerThread. The state callback records each
 * successful open, and each close moves on to the next id until onScanFinished saves, scans
 * resolutions and notifies. The scanning flag, currentIndex, pendingCameras and cameras are shared
 * between startScan and that callback chain; the dump methods are separate diagnostics that only
 * read characteristics.
 */
package camera.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.EncoderProfiles;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.catalog.ItemTable;
import app.device2.DeviceType;
import app.model2.CameraInfo;
import app.model2.LabeledCounter;
import app.util.AppInfoUtils;
import app.util.SdkVersion;
import app.util.StringUtils;
import app.util.ThreadUtils;
import app.util.LogUtil;
import device.DeviceUtil;
import app.gl.Logger;
import video.config.VideoSizeUtils;

public class CameraFilter {
    public static final String TAG = "e";
    public static final String logPrefix = "摄像头过滤 - ";

    /**
     * Held weakly, so the scanner does not keep the listener alive; the caller must keep its own
     * strong reference or the callbacks are silently skipped.
     */
    public WeakReference<CameraFilter.ScanListener> listener;

    // 有效摄像头列表
    public List<CameraInfo> cameras = new ArrayList<>();
    // 待尝试打开校验的摄像头列表
    public List<CameraInfo> pendingCameras = new ArrayList<>();
    // 默认至少有 2 个普通摄像头
    public final int expectedCount = 2;
    /**
     * Position in pendingCameras of the camera currently being opened; openPendingCameras resets
     * it to 0 and openNextCamera advances it.
     */
    public int currentIndex = 0;
    /**
     * Set only on the paths that do real work, so a second startScan call returns early until
     * onScanFinished or the stored-list path clears it.
     */
    public boolean scanning = false;

    /**
     * Created together with scanThread in startScanThread and passed to CameraManager.openCamera,
     * so the stateCallback methods run on that background thread.
     */
    public Handler scanHandler;
    public HandlerThread scanThread;
    public final Context context;
    /**
     * Drives the sequential open test: every outcome ends with camera.close(), and onClosed is the
     * only callback that advances to the next pending camera.
     */
    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        // 打开成功回调
        public void onOpened(@NonNull CameraDevice camera) {
            // currentIndex still points at the camera being opened here, because only onClosed
            // increments it, and onClosed comes after the close below.
            Logger.info(TAG, logPrefix + "尝试打开摄像头成功 - 摄像头id：" + camera.getId());
            cameras.add(pendingCameras.get(currentIndex));
            camera.close();
        }
        public void onDisconnected(@NonNull CameraDevice camera) {
            // A disconnect counts as a failure: the camera is not added, and closing it still
            // leads to onClosed, which moves on.
            Logger.info(TAG, logPrefix + "尝试打开摄像头onDisconnected - 摄像头id：" + camera.getId());
            camera.close();
        }
        // 打开失败回调
        public void onError(@NonNull CameraDevice camera, int error) {
            // Nothing is added on error; closing the device triggers onClosed, so the scan
            // continues rather than stalling on a camera that failed to open.
            Logger.info(TAG, logPrefix + "尝试打开摄像头Error - 摄像头id：" + camera.getId());
            camera.close();
        }
        public void onClosed(@NonNull CameraDevice camera) {
            Logger.info(TAG, logPrefix + "已关闭摄像头 - 摄像头id：" + camera.getId());
            // Advancing only here keeps one camera open at a time: the next open starts after the
            // previous device has released.
            openNextCamera();
        }
    };
    // Constructor
    public CameraFilter(Context context) {
        // The context is used for the camera service and for the SharedPreferences file that holds
        // the saved list.
        this.context = context;
    }

    /**
     * Both callbacks are posted through ThreadUtils.runOnMainThread, so implementations may touch
     * UI; onScanStart is posted before any scanning work begins.
     */
    public interface ScanListener {
        void onScanStart();
        void onScanComplete(List<CameraInfo> cameras);
    }

    public void startScan() {
        if (scanning) {
            return;
        }

        // Posted even when the cached list is returned straight away, so a listener sees
        // onScanStart followed by onScanComplete on every path that is not blocked by the scanning
        // flag.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, logPrefix + "将要开始扫描所有摄像头");
                if (listener != null && listener.get() != null) {
                    listener.get().onScanStart();
                }
            }
        });

        // 有效摄像头列表不为空，直接回调
        if (cameras.isEmpty() == false) {
            // Fast path: once cameras holds entries, the same list is reported again without
            // rescanning, and scanning is never set on this path.
            StringBuilder cameraIds = new StringBuilder();
            for (CameraInfo info : cameras) {
                cameraIds.append(info.cameraId).append("，");
            }
            Logger.info(TAG, logPrefix + "所有摄像头扫描完成 - 位置标识1 - 有效摄像头id: " + cameraIds);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && listener.get() != null) {
                        listener.get().onScanComplete(cameras);
                    }
                }
            });
            return;
        }

        // Set before the stored-list and enumeration work, so a repeated call during the
        // asynchronous open chain is ignored.
        scanning = true;

        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        // 尝试获取本地保存的已筛序过的镜头数据
        List<CameraInfo> list = loadValidCameras();
        // Ids restored from storage are kept only if CameraManager still returns characteristics
        // for them; any exception drops that id silently, and if none survive, the code falls
        // through to a full enumeration.
        if (list != null) {
            List<CameraInfo> wanted = new ArrayList<>();
            for (CameraInfo info : list) {
                try {
                    CameraCharacteristics sc = manager.getCameraCharacteristics(info.cameraId);
                    info.characteristics = sc;
                    info.loadSensorInfo();
                    wanted.add(info);
                } catch (Exception ignore) {}
            }
            if (wanted.isEmpty() == false) {
                for (CameraInfo info : wanted) {
                    // Run only after characteristics and sensor info have been attached to each
                    // restored entry, matching the order used in onScanFinished.
                    info.scanResolutionFrameRates();
                }

                StringBuilder cameraIds = new StringBuilder();
                for (CameraInfo info : wanted) {
                    cameraIds.append(info.cameraId).append("，");
                }
                LogUtil.logMessage(logPrefix + "所有摄像头扫描完成 - 位置标识2 - 有效摄像头id: ", cameraIds.toString(), TAG);
                // The stored path finishes synchronously: no open test and no background thread,
                // and the list is not saved again.
                cameras = wanted;
                scanning = false;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null) {
                            listener.get().onScanComplete(cameras);
                        }
                    }
                });
                return;
            }
        }

        String[] allCameras;
        // 遍历所有 摄像头 id
        List<CameraInfo> normalRearCameras = new ArrayList<>();
        try {
            allCameras = manager.getCameraIdList();
            // In trial mode on API 28 or higher, the real id list is replaced by the strings "0"
            // to "511", so ids the manager does not report are probed through
            // getCameraCharacteristics.
            if (DeviceType.isTrialMode() && SdkVersion.isSdkAtLeast28()) {
                allCameras = new String[512];
                for (int i = 0; i < allCameras.length; i++) {
                    allCameras[i] = String.valueOf(i);
                }
            }
            Logger.info(TAG, "----- getCameraIdList size = " + allCameras.length);
            for (int i = 0; i < allCameras.length; i++) {
                try {
                    String cameraId = allCameras[i];
                    // 找到所有普通摄像头
                    CameraCharacteristics sc = manager.getCameraCharacteristics(cameraId);
                    // - 过滤掉 所有焦距都为 0 的摄像头id
                    float[] fs = sc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    // Only a present, non-empty focal length array in which every value is 0
                    // rejects a camera; a null or empty array lets it pass this check.
                    if (fs != null && fs.length > 0) {
                        boolean allZero = true;
                        for (float f : fs) {
                            if (f != 0) {
                                allZero = false;
                                break;
                            }
                        }
                        if (allZero) {
                            continue;
                        }
                    }
                    // - 预览尺寸中需要同时存在 4:3 和 16:9 两类比例
                    StreamConfigurationMap scMap = sc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (scMap != null) {
                        // Each preview size is mapped to a mode and then an aspect category by
                        // VideoSizeUtils; mode 1 and category 1 are ignored, and the camera must
                        // show both category 2 and category 3 among its sizes.
                        Size[] sizes = scMap.getOutputSizes(SurfaceHolder.class);
                        boolean hasA43 = false;
                        boolean hasA169 = false;
                        for (Size s : sizes) {
                            int mode = VideoSizeUtils.getModeForSize(s.getWidth(), s.getHeight());
                            if (mode != 1) {
                                int aspect = VideoSizeUtils.getAspectCategory(mode);
                                if (aspect != 1) {
                                    if (aspect == 2) {
                                        hasA43 = true;
                                    }
                                    if (aspect == 3) {
                                        hasA169 = true;
                                    }
                                }
                            }
                        }
                        // For example, a camera whose preview sizes all fall in category 2 is
                        // skipped, as is one with no stream configuration map at all.
                        if (hasA43 == false || hasA169 == false) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    // - fps ranges 需要存在
                    Range<Integer>[] fpsRanges = sc.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    // Rejects a camera when the FPS ranges key is missing or when
                    // VideoSizeUtils.filterFpsByRanges leaves nothing usable.
                    if (fpsRanges == null || VideoSizeUtils.filterFpsByRanges(fpsRanges).isEmpty()) {
                        continue;
                    }
                    // - 朝向应该存在
                    Integer facingRaw = sc.get(CameraCharacteristics.LENS_FACING);
                    if (facingRaw == null) {
                        continue;
                    }
                    CameraInfo info = new CameraInfo();
                    info.cameraId = cameraId;
                    // Facing is stored as 111 for front lenses and 222 for every other facing
                    // value, including external; hardwareLevel depends on the position in the id
                    // list, not among accepted cameras. So if id "0" is rejected, id "1" still
                    // gets 0 and id "2" gets 4.
                    info.facing = facingRaw == CameraCharacteristics.LENS_FACING_FRONT ? 111 : 222;
                    info.hardwareLevel = i < 2 ? 0 : 4;
                    info.characteristics = sc;
                    info.loadSensorInfo();
                    normalRearCameras.add(info);
                } catch (Exception e) {
                    Logger.error(TAG, logPrefix + "遍历镜头异常：" + e.getMessage());
                    e.printStackTrace();
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // total counts the cameras that passed every filter; falling below expectedCount only logs
        // an error, and the scan carries on with what it found.
        int total = normalRearCameras.size();
        Logger.info(TAG, "遍历所有摄像头id后镜头数量大小：" + total);
        if (total < expectedCount) {
            Logger.error(TAG, logPrefix + "普通摄像头数量严重异常！");
        }

        // 前两个摄像头作为普通摄像头
        List<CameraInfo> validNormalCameras = new ArrayList<>();
        // The first one or two accepted cameras, in id-list order, become the normal cameras,
        // regardless of their facing.
        if (total >= 1) {
            validNormalCameras.add(normalRearCameras.get(0));
        }
        if (total >= 2) {
            validNormalCameras.add(normalRearCameras.get(1));
        }

        // On devices with logical camera support, the first normal camera may be swapped for one
        // of its physical cameras, if that physical camera was itself accepted by the filters
        // above.
        boolean multiCamera = DeviceUtil.isLogicalCameraSupported();
        CameraInfo multiNormalCameraInfo = null;
        if (multiCamera && validNormalCameras.isEmpty() == false) {
            // 逻辑后置普通摄像头 和 物理摄像头 的 maxFocalLength、fieldOfView 都相同时，用物理摄像头替换
            CameraInfo logicNormalRear = validNormalCameras.get(0);
            ArrayList<String> physicalIds = logicNormalRear.physicalCameraIds;
            if (physicalIds.size() > 0) {
                for (String id : physicalIds) { // id 是一个个物理摄像头
                    CameraInfo candidate = null;
                    // 遍历所有摄像头，找到这个id 对应的Camera
                    for (CameraInfo camera : normalRearCameras) {
                        if (camera.cameraId.equals(id)) {
                            candidate = camera;
                            break;
                        }
                    }
                    if (candidate != null) {
                        // A physical camera qualifies only when maxFocalLength is exactly equal
                        // and the field of view differs by less than 0.000001; the first
                        // qualifying id in physicalCameraIds order wins.
                        boolean equalFocal = candidate.maxFocalLength == logicNormalRear.maxFocalLength;
                        boolean equalFov = Math.abs(candidate.fieldOfView - logicNormalRear.fieldOfView) < 0.000001;
                        if (equalFocal && equalFov) {
                            // 设置 物理摄像头 的硬件等级 为 0
                            candidate.hardwareLevel = 0;
                            // 使用 物理摄像头 替换 逻辑摄像头
                            validNormalCameras.set(0, candidate);
                            Logger.error(TAG, logPrefix + "* 替换华为 逻辑后置普通摄像头 为 物理普通后置摄像头 * ");
                            multiNormalCameraInfo = candidate;
                            break;
                        }
                    }
                }
            }
        }

        // The chosen normal cameras go into cameras straight away, without the open test that the
        // leftover cameras go through.
        int validNormalSize = validNormalCameras.size();
        if (validNormalSize > 0) {
            cameras.addAll(validNormalCameras);
        }

        // 除去普通摄像头后剩余的摄像头，不一定是 普通摄像头
        List<CameraInfo> theLeftOthers = new ArrayList<>();
        // Leftovers are the accepted cameras after the first two in normalRearCameras; the
        // physical camera used as a substitute is excluded, so it is not listed twice.
        if (normalRearCameras.size() > validNormalCameras.size()) {
            for (int i = validNormalCameras.size(); i < normalRearCameras.size(); i++) {
                CameraInfo camera = normalRearCameras.get(i);
                if ((multiNormalCameraInfo != null) && (multiNormalCameraInfo.cameraId.equals(camera.cameraId))) {
                    continue;
                }
                theLeftOthers.add(camera);
            }
        }

        // _1：前置，_2：后置
        float normalFocal_1 = -9999, normalFocal_2 = -9999;
        // -9999 marks a facing with no normal camera. For example, with no front normal camera,
        // normalFov_1 stays -9999, so any front camera with a known field of view counts as a
        // position outlier and can never fall within the distance limit.
        double normalFov_1 = -9999, normalFov_2 = -9999;
        // 当前添加的所有普通摄像头，分别 前、后置
        for (int i = 0; i < validNormalCameras.size(); i++) {
            // If both normal cameras share a facing, the second one overwrites the first one's
            // field of view and focal length as the reference for that facing.
            CameraInfo info = validNormalCameras.get(i);
            if (info.isFrontFacing()) {
                normalFov_1 = info.fieldOfView;
                normalFocal_1 = info.maxFocalLength;
            } else {
                normalFocal_2 = info.maxFocalLength;
                normalFov_2 = info.fieldOfView;
            }
        }

        // 检查每个摄像头位置异常
        if (theLeftOthers.size() > 0) {
            // The checks run in priority order: a depth-capable camera gets level 1 even if it
            // would also be an outlier. An outlier gets 2, a narrower field of view than the
            // same-facing normal camera gets 3, and otherwise the level set during enumeration is
            // kept.
            for (int i = 2; i < total; i++) {
                CameraInfo info = normalRearCameras.get(i);
                if (isDepthCamera(info)) {
                    info.hardwareLevel = 1;
                } else if (isPositionOutlier(manager, info, normalFov_1, normalFov_2, normalFocal_1, normalFocal_2)) {
                    info.hardwareLevel = 2;
                } else if (isWithinDistanceLimit(manager, info, normalFov_1, normalFov_2)) {
                    info.hardwareLevel = 3;
                }
            }
        }

        // 从剩余的摄像头中，移除未知类型的摄像头
        List<CameraInfo> noFovCameras = new ArrayList<>();
        // Cameras whose isExternal() is true are dropped here, before any open attempt; they stay
        // out of the final list.
        for (CameraInfo camera : theLeftOthers) {
            if (camera.isExternal()) {
                Logger.info(TAG, logPrefix + "未知摄像头类型 - 丢弃 - 摄像头id: " + camera.cameraId);
                noFovCameras.add(camera);
            }
        }
        theLeftOthers.removeAll(noFovCameras);

        // 尝试打开每个摄像头，过滤掉不可开启的摄像头
        pendingCameras = theLeftOthers;
        // From here the scan continues asynchronously: completion is reported from onScanFinished,
        // reached through the open/close callback chain or directly when nothing is pending.
        openPendingCameras();
    }

    public void setListener(ScanListener listener) {
        // Each call replaces the previous listener; only one listener is notified.
        this.listener = new WeakReference<>(listener);
    }

    @Nullable
    public CameraInfo getCameraByIndex(int index) {
        // Index 333 returns null without building a table; other indexes are looked up through a
        // fresh ItemTable wrapping cameras.
        if (index == 333) {
            return null;
        }
        ItemTable collection = buildCameraCollection();
        if (collection == null) {
            return null;
        }
        return collection.findFirstWithType2(index);
    }

    @Nullable
    public CameraInfo getCameraById(String cameraId) {
        ItemTable collection = buildCameraCollection();
        if (collection == null) {
            return null;
        }
        // getGroupOf returning 333 is treated as not found, and the method returns null.
        int index = collection.getGroupOf(cameraId);
        if (index == 333) {
            return null;
        }
        CameraInfo camera = collection.findFirstWithType2(index);
        return camera;
    }

    @Nullable
    public ItemTable buildCameraCollection() {
        // The table's entries field is assigned the cameras list itself, not a copy, so later
        // changes to cameras are visible through it.
        if (cameras == null) {
            return null;
        }
        ItemTable col = new ItemTable();
        col.entries = cameras;
        return col;
    }

    public String dumpPhotoSizes(Context context) {
        // Lists the native JPEG output sizes of every camera id; returns null if the camera
        // service is unavailable, no ids exist, or any call throws.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return null;
        }

        try {
            String[] ids = manager.getCameraIdList();
            String content = "";
            if (ids.length > 0) {
                for (String s : ids) {
                    CameraCharacteristics sc = manager.getCameraCharacteristics(s);
                    // 获取拍照分辨率大小
                    StreamConfigurationMap scMap = sc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    Size[] stillSizes = scMap.getOutputSizes(ImageFormat.JPEG);
                    if (stillSizes != null) {
                        content += "镜头 " + s + " 支持的原生拍照尺寸：\n";
                        for (Size size : stillSizes) {
                            // Ratio is width divided by height, printed to three decimals; for
                            // example, 4000x3000 gives 1.333.
                            float rate = 1.0f * size.getWidth() / size.getHeight();
                            String rateStr = StringUtils.format("%.3f", rate);
                            content += size + " - 比率：" + rateStr + "\n";
                        }
                    }
                }
                // If ids exist but none report JPEG sizes, the result is an empty string rather
                // than null.
                return content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String dumpPreviewSizes(Context context) {
        // Same format as dumpPhotoSizes, but for SurfaceHolder preview sizes; for example,
        // 1920x1080 is printed with ratio 1.778.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return null;
        }

        try {
            String[] ids = manager.getCameraIdList();
            String content = "";
            if (ids.length > 0) {
                for (String s : ids) {
                    CameraCharacteristics sc = manager.getCameraCharacteristics(s);
                    // 获取预览分辨率大小
                    StreamConfigurationMap scMap = sc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    Size[] previewSizes = scMap.getOutputSizes(SurfaceHolder.class);
                    if (previewSizes != null) {
                        content += "镜头 " + s + " 支持可预览尺寸：\n";
                        for (Size size : previewSizes) {
                            float rate = 1.0f * size.getWidth() / size.getHeight();
                            String rateStr = StringUtils.format("%.3f", rate);
                            content += size + " - 比率：" + rateStr + "\n";
                        }
                    }
                }
                return content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void dumpAllCameraInfo(Context context) {
        // Logs the characteristics of every camera id for diagnosis and returns nothing; the
        // single catch at the end means one failing camera stops the logging of all later ones.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            Logger.info(TAG, "******************** 扫描所有摄像头信息 ********************");
            Logger.info(TAG, "摄像头资源 - sdk版本：" + Build.VERSION.SDK_INT);

            // 获取所有的 摄像头id 列表
            String[] cameraIdList = manager.getCameraIdList();
            Logger.info(TAG, "所有普通摄像头：" + Arrays.toString(cameraIdList));

            // - 当前大于等于安卓30，所有可同时使用的摄像头组合(如多摄像头视频会议)
            if (SdkVersion.isSdkAtLeast30()) {
                // getConcurrentCameraIds exists only from API 30, hence the version check; each
                // set is printed as one group of ids.
                Set<Set<String>> concurrentCameraIds = manager.getConcurrentCameraIds();
                StringBuilder sb = new StringBuilder();
                for (Set<String> set : concurrentCameraIds) {
                    StringBuilder group = new StringBuilder(" 组合：");
                    for (String cid : set) {
                        group.append(cid).append("、");
                    }
                    sb.append(group);
                }
                Logger.info(TAG, "当前大于等于安卓30，所有可同时使用的摄像头组合(如多摄像头视频会议)：" + sb.toString());
            }

            if (cameraIdList.length > 0) {
                // 遍历每个摄像头，查看状态
                for (String id : cameraIdList) {
                    Logger.info(TAG, "单个摄像头信息////////////////////////////  摄像头id: " + id);
                    // 根据id，获取每个摄像头的 CameraCharacteristics
                    CameraCharacteristics sc = manager.getCameraCharacteristics(id);
                    StreamConfigurationMap scMap = sc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    Integer level = sc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    Logger.info(TAG, id + "摄像头支持的硬件等级：" + level + " - 0:LIMITED < 1:FULL < 2:LEGACY < 3:3 < 4:EXTERNAL");
                    Integer facingRaw = sc.get(CameraCharacteristics.LENS_FACING);
                    Logger.info(TAG, id + "摄像头方向：" + (facingRaw == CameraCharacteristics.LENS_FACING_FRONT ? "前置" : "后置"));
                    // 普通摄像头的帧率
                    Range<Integer>[] fpsRanges = sc.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    Logger.info(TAG, id + "摄像头普通帧率：" + Arrays.toString(fpsRanges));
                    // 高帧率
                    Range<Integer>[] fpsRanges2 = scMap.getHighSpeedVideoFpsRanges();
                    Logger.info(TAG, id + "摄像头高帧率：" + Arrays.toString(fpsRanges2));
                    if (fpsRanges2 != null) {
                        for (Range<Integer> range : fpsRanges2) {
                            // Sizes are looked up only for fixed high-speed ranges whose lower and
                            // upper bounds are equal, for example [120, 120].
                            if (range.getLower().equals(range.getUpper())) {
                                Size[] sizes = scMap.getHighSpeedVideoSizesFor(range);
                                Logger.info(TAG, id + "摄像头支持的高帧率：" + range + " 对应支持的尺寸： " + Arrays.toString(sizes));
                            }
                        }
                    }
                    Set<String> physicalIds = null;
                    // getPhysicalCameraIds needs API 28; below that, physicalIds stays null and
                    // the per-physical-camera block is skipped.
                    if (SdkVersion.isSdkAtLeast28()) {
                        physicalIds = sc.getPhysicalCameraIds();
                    }
                    Logger.info(TAG, id + "摄像头物理id：" + physicalIds);
                    if (physicalIds != null) {
                        for (String physicalId : physicalIds) {
                            CameraCharacteristics subInfo = manager.getCameraCharacteristics(physicalId);
                            StreamConfigurationMap subScMap = subInfo.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            if (subScMap == null) {
                                continue;
                            }
                            // Minimum frame durations are in nanoseconds for YUV_420_888 at
                            // 1280x720 and 1920x1080; a physical camera without a stream
                            // configuration map is skipped.
                            long t1 = subScMap.getOutputMinFrameDuration(ImageFormat.YUV_420_888, new Size(1280, 720));
                            long t2 = subScMap.getOutputMinFrameDuration(ImageFormat.YUV_420_888, new Size(1920, 1080));
                            Logger.info(TAG, id + "子物理镜头id:" + physicalId + " 1280最小帧时长：" + t1 + " 1920最小帧时长：" +t2);
                            Range<Integer>[] subFpsRanges = subInfo.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                            Logger.info(TAG, id + "子物理镜头id:" + physicalId + " 摄像头普通帧率：" + Arrays.toString(subFpsRanges));
                        }
                    }
                    long t1 = scMap.getOutputMinFrameDuration(ImageFormat.YUV_420_888, new Size(1280, 720));
                    long t2 = scMap.getOutputMinFrameDuration(ImageFormat.YUV_420_888, new Size(1920, 1080));
                    Logger.info(TAG, id + "MinFrameDuration: 1280最小帧时长：" + t1 + " 1920最小帧时长：" + t2);
                    long stallTime1 = scMap.getOutputStallDuration(ImageFormat.YUV_420_888, new Size(1280, 720));
                    long stallTime2 = scMap.getOutputStallDuration(ImageFormat.YUV_420_888, new Size(1920, 1080));
                    Logger.info(TAG, id + "StallDuration: 1280最小帧时长：" + stallTime1 + " 1920最小帧时长：" + stallTime2);
                    // 摄像头镜头焦距
                    float[] floats = sc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    Logger.info(TAG, id + "摄像头焦距：" + Arrays.toString(floats));
                    // 摄像头自动聚焦模式列表
                    int[] afModes = sc.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                    Logger.info(TAG, id + "摄像头自动聚焦模式列表：" + Arrays.toString(afModes) + " - 0:off 1:auto 2:macro 3:video 4:picture 5:edof ");
                    // 摄像头控制模式列表
                    int[] ctrlModes = sc.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES);
                    Logger.info(TAG, id + "摄像头控制模式列表：" + Arrays.toString(ctrlModes) + " - 0:off 1:auto 2:scan 3:keep 4:extended_scan");
                    // 摄像头视频稳定模式列表
                    int[] videoModes = sc.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                    Logger.info(TAG, id + "摄像头视频稳定模式列表：" + Arrays.toString(videoModes) + " - 0:off 1:on 2:preview_stabilization");
                    // 摄像头畸变矫正模式列表
                    int[] distortionModes = new int[0];
                    // Defaults to an empty array below API 28, so the log shows [] rather than
                    // null there.
                    if (SdkVersion.isSdkAtLeast28()) {
                        distortionModes = sc.get(CameraCharacteristics.DISTORTION_CORRECTION_AVAILABLE_MODES);
                    }
                    Logger.info(TAG, id + "摄像头畸变矫正模式列表：" + Arrays.toString(distortionModes));
                    // 摄像头光圈大小列表
                    float[] apertures = sc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
                    Logger.info(TAG, id + "摄像头光圈大小列表：" + Arrays.toString(apertures));
                    // 摄像头光学稳像列表
                    int[] opticalStab = sc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    Logger.info(TAG, id + "摄像头光学稳像列表：" + Arrays.toString(opticalStab) + " - 0:off 1:on");
                    // 摄像头镜头焦距校准质量
                    Integer focusDistCalibration = sc.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
                    Logger.info(TAG, id + "摄像头镜头焦距校准质量：" + focusDistCalibration);
                    // 摄像头镜头的超焦距
                    Float hyperDist = sc.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
                    Logger.info(TAG, id + "摄像头镜头的超焦距：" + hyperDist);
                    // 摄像头镜头聚焦的最短距离
                    Float minFocusDist = sc.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                    Logger.info(TAG, id + "摄像头镜头聚焦的最短距离：" + minFocusDist);
                    // 摄像头相机设备的内部标定参数（相机内参)
                    float[] lensIntrinsicCalib = sc.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION);
                    Logger.info(TAG, id + "摄像头相机设备的内部标定参数（相机内参)：" + Arrays.toString(lensIntrinsicCalib));
                    // 摄像头镜头的引用位置
                    String poseReference = SdkVersion.isSdkAtLeast28() ? String.valueOf(sc.get(CameraCharacteristics.LENS_POSE_REFERENCE)) : null;
                    Logger.info(TAG, "摄像头镜头的引用位置：" + poseReference);
                    // 摄像头降噪模式列表
                    int[] noiseReductions = sc.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);
                    Logger.info(TAG, id + "摄像头降噪模式列表：" + Arrays.toString(noiseReductions) + " - 0:off 1:fast 2:high quality 3: minimal 4:zero shutter lag");
                    // 摄像头支持的裁剪类型
                    Integer scalerCroppingType = sc.get(CameraCharacteristics.SCALER_CROPPING_TYPE);
                    Logger.info(TAG, id + "摄像头支持的裁剪类型：" + scalerCroppingType + " - 0:CENTER_ONLY 1:FREEFORM");
                    // 摄像头最大的帧间隔时间
                    Long maxFrameDuration = sc.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
                    Logger.info(TAG, id + "摄像头最大的帧间隔时间：" + maxFrameDuration);
                    // 摄像头支持的敏感度范围
                    Range<Integer> sensitivityRange = sc.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                    Logger.info(TAG, id + "摄像头支持的敏感度范围：" + sensitivityRange);
                    // 摄像头使输出图像在设备屏幕上以本机方向垂直，顺时针方向旋转的角度
                    Integer sensorOrientation = sc.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    Logger.info(TAG, id + "摄像头使输出图像在设备屏幕上以本机方向垂直，顺时针方向旋转的角度：" + sensorOrientation);
                    // 摄像头的传感器的物理尺寸
                    SizeF sensorRect = sc.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                    Size pixelSize = sc.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE); // 摄像头全像素阵列的尺寸
                    Logger.info(TAG, id + "摄像头的传感器的物理尺寸：" + sensorRect + " 摄像头全像素阵列的尺寸：" + pixelSize);
                    // Android11以上
                    if (SdkVersion.isSdkAtLeast30()) {
                        // 镜头支持的最小和最大缩放比例
                        Range<Float> zoomRatioRange = sc.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                        Logger.info(TAG, id + "当前大于等于安卓30，摄像头支持的最小和最大缩放比例：" + zoomRatioRange);
                    }
                    // 可配置的不同类型的输出流的最大数量
                    Integer notStallingCount = sc.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC);
                    Integer stallingCount = sc.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC_STALLING);
                    Logger.info(TAG, id + "可配置的不同类型的输出流的最大数量 not-stalling：" + notStallingCount + " stalling：" + stallingCount);
                    // Android12以上，扩展功能
                    if (SdkVersion.isSdkAtLeast31()) {
                        // Camera extensions need API 31; each supported extension id is appended
                        // to one log line.
                        CameraExtensionCharacteristics extensionCharacteristics = manager.getCameraExtensionCharacteristics(id);
                        List<Integer> extensions = extensionCharacteristics.getSupportedExtensions();
                        if (extensions != null) {
                            String tag = "扩展功能列表大小: ";
                            StringBuilder log = new StringBuilder(id + tag + extensions.size() + " [");
                            for (int extension : extensions) {
                                log.append(extension + ", ");
                            }
                            log.substring(0, log.length() - 1);
                            log.append("]");
                            Logger.info(TAG, log.toString());
                        }
                    }
                    
                    // 摄像头设备完全支持的功能列表
                    int[] capabilities = sc.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    Logger.info(TAG, id + "摄像头设备完全支持的功能列表：" + Arrays.toString(capabilities) + "\n");
                    
                    // VideoProfile 只有Android12 以上才有
                    if (SdkVersion.isSdkAtLeast31()) {

                        //获取音频/视频编码配置参数
                        EncoderProfiles profiles1 = CamcorderProfile.getAll(id, CamcorderProfile.QUALITY_720P);
                        // CamcorderProfile.getAll is used only from API 31; a null result means
                        // that quality is not offered for this id, so it is left out of the list.
                        EncoderProfiles profiles2 = CamcorderProfile.getAll(id, CamcorderProfile.QUALITY_1080P);
                        EncoderProfiles profiles3 = CamcorderProfile.getAll(id,CamcorderProfile.QUALITY_2160P);

                        List<EncoderProfiles> encoderProfilesList = new ArrayList<>();
                        if (profiles1 != null) encoderProfilesList.add(profiles1);
                        if (profiles2 != null) encoderProfilesList.add(profiles2);
                        if (profiles3 != null) encoderProfilesList.add(profiles3);

                        for (EncoderProfiles encoderProfiles : encoderProfilesList) {
                            for (EncoderProfiles.VideoProfile videoProfile : encoderProfiles.getVideoProfiles()) {
                                String mediaType = videoProfile.getMediaType();
                                int bitrate = videoProfile.getBitrate();
                                int frameRate = videoProfile.getFrameRate();
                                int width = videoProfile.getWidth();
                                int height = videoProfile.getHeight();
                                Logger.info(TAG, "VideoProfile信息：" + width + "x" + height+ " mediaType: " + mediaType + " bitrate: " + bitrate + " frameRate: " + frameRate);
                            }


                        }

                    }
                    // 计算摄像头视觉扇形度数
                    CameraInfo info = new CameraInfo();
                    // A throwaway CameraInfo is filled only to let loadSensorInfo compute the
                    // field of view for the log; it is not added to cameras.
                    info.cameraId = id;
                    info.characteristics = sc;
                    info.loadSensorInfo();
                    double angle = info.fieldOfView;
                    Logger.info(TAG,  id + "摄像头视觉扇形度数: " + angle);

                    Size[] previewSizes = scMap.getOutputSizes(SurfaceHolder.class);
                    if (previewSizes != null) {
                        for (Size size : previewSizes) {
                            Logger.info(TAG, id + "摄像头可预览尺寸：" + size);
                        }
                    }
                }
                Logger.info(TAG, "----------------------------------------------");
            }
            Logger.info(TAG, "******************** 扫描所有摄像头信息 - 完毕 ******************** ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public final void openCamera(String cameraId) {
        // The CAMERA permission lint warning is suppressed, so callers must have the permission
        // before a scan reaches this point.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            Logger.info(TAG, logPrefix + "尝试打开摄像头 - 摄像头id: " + cameraId);
            // Success or asynchronous failure arrives through stateCallback on scanHandler; only
            // synchronous failures are handled in the catches below.
            manager.openCamera(cameraId, stateCallback, scanHandler);
        } catch (CameraAccessException e) {
            // A synchronous failure produces no callback, so the chain is advanced directly here;
            // the IllegalArgumentException catch must stay ahead of RuntimeException, its
            // superclass.
            Logger.info(TAG, logPrefix + "摄像头尝试打开失败 - 错误1 - 摄像头id: " + cameraId);
            openNextCamera();
        } catch (IllegalArgumentException ee) {
            Logger.info(TAG, logPrefix + "摄像头尝试打开失败 - 错误2 - 摄像头id: " + cameraId);
            openNextCamera();
        } catch (RuntimeException eee) {
            Logger.info(TAG, logPrefix + "摄像头尝试打开失败 - 错误3 - 摄像头id: " + cameraId);
            openNextCamera();
        }
    }

    public final void openNextCamera() {
        Logger.info(TAG, logPrefix + "开始尝试打开下一个摄像头");
        // Increment first, then test. For example, with three pending cameras, finishing index 2
        // makes currentIndex 3, which is not less than 3, so onScanFinished runs.
        currentIndex ++;
        if (currentIndex < pendingCameras.size()) {
            openCamera(pendingCameras.get(currentIndex).cameraId);
        } else {
            // 所有摄像头都已筛选完成
            onScanFinished();
        }
    }

    public final void openPendingCameras() {
        // With nothing to test, the scan finishes at once without starting the background thread.
        if (pendingCameras.size() == 0) {
            onScanFinished();
        } else {
            currentIndex = 0;
            // The thread must exist before openCamera, which passes scanHandler to CameraManager
            // for the callbacks.
            startScanThread();
            openCamera(pendingCameras.get(currentIndex).cameraId);
        }
    }

    public final void onScanFinished() {
        // Clearing pendingCameras also empties the leftover list built in startScan, since the
        // field refers to that same list.
        Logger.info(TAG, logPrefix + "所有摄像头扫描完成 - 位置标识3");
        pendingCameras.clear();
        stopScanThread();

        // 保存到本地
        saveValidCameras(cameras);

        // The list is saved before resolutions are scanned, so only the basic fields from
        // toBasicInfo are persisted.
        for (CameraInfo info : cameras) {
            info.scanResolutionFrameRates();
        }

        scanning = false;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onScanComplete(cameras);
                }
            }
        });
    }

    public final boolean isDepthCamera(CameraInfo info) {
        boolean isDepthCamera = false;
        String id = info.cameraId;
        try {
            // Any exception, such as missing characteristics or a null capability array, is logged
            // and the camera is treated as not depth-capable.
            int []capabilities = info.characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            for (int capability : capabilities) {
                if (capability == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) {
                    isDepthCamera = true;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, logPrefix + "判断摄像头是否景深摄像头失败 - 摄像头id:" + id);
        }
        return isDepthCamera;
    }

    // 距离限制：视角度数小于同朝向的普通摄像头
    public final boolean isWithinDistanceLimit(CameraManager manager, CameraInfo info, double normalFov_1, double normalFov_2) {
        boolean ret = false;
        // A field of view of -9999 means unknown and never passes; otherwise, the camera passes
        // when its field of view is strictly smaller than the normal camera's for the same facing.
        if (info.fieldOfView == -9999) {
            return ret;
        }
        if (info.isFrontFacing()) {
            if (info.fieldOfView < normalFov_1) {
                ret = true;
            }
        } else {
            if (info.fieldOfView < normalFov_2) {
                ret = true;
            }
        }
        return ret;
    }

    // 位置限制：视角大于同朝向普通摄像头，或 角度大于 90度 且焦距比同朝向普通摄像头小，属于异常
    public final boolean isPositionOutlier(CameraManager manager, CameraInfo info, double normalFov_1, double normalFov_2, float normalFocal_1, float normalFocal_2) {
        boolean ret = false;
        // For example, with a rear normal camera at 75 degrees, a rear camera at 100 degrees is an
        // outlier. With the normal camera at 100 degrees and focal 5.0, a camera at 95 degrees
        // with focal 2.0 is also one, because 95 exceeds angleThreshold. At 80 degrees, it is not,
        // whatever its focal length.
        if (info.fieldOfView == -9999) {
            return ret;
        }
        float maxfocal = info.maxFocalLength;
        if (info.isFrontFacing()) {
            // 视角度数 与 同类型 正常摄像头 比较
            if (info.fieldOfView > normalFov_1) { // 大于前摄像头的视角度数，属于异常
                ret = true;
            } else {
                if (info.fieldOfView > angleThreshold) {
                    if (maxfocal < normalFocal_1) { // 焦距小于前摄像头，属于异常
                        ret = true;
                    }
                }
            }
        } else {
            if (info.fieldOfView > normalFov_2) { // 大于后摄像头的视角度数，属于异常
                ret = true;
            } else {
                if (info.fieldOfView > angleThreshold) {
                    if (maxfocal < normalFocal_2) { // 焦距小于后摄像头，属于异常
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    @Nullable
    public final List<CameraInfo> loadValidCameras() {
        // The preferences file name is the app id followed by "_ValidCameraLocal", and
        // saveValidCameras writes to the same file and key.
        final String sharedPreferenceKey = "validCameraList";
        List<CameraInfo> cameras = null;
        String name_root = AppInfoUtils.getAppId(context);
        String local_saved_data_sp = name_root + "_ValidCameraLocal";
        SharedPreferences prefs = context.getSharedPreferences(local_saved_data_sp, Context.MODE_PRIVATE);
        String jsonStr = prefs.getString(sharedPreferenceKey, null);
        if (jsonStr == null) {
            Logger.info(TAG, "摄像头过滤 - 本地(沙盒)没有读取到筛序后的镜头数据");
            return cameras;
        }

        Type listType = new TypeToken<List<LabeledCounter>>(){}.getType();
        Gson gson = new Gson();
        // Only three fields come back from storage: label becomes cameraId, count becomes
        // hardwareLevel and index becomes facing. startScan then re-reads characteristics for each
        // restored camera.
        List<LabeledCounter> list = gson.fromJson(jsonStr, listType);
        if (list != null) {
            // 转化成真实的数组
            cameras = new ArrayList<>();
            for (LabeledCounter item : list) {
                CameraInfo info = new CameraInfo();
                info.cameraId = item.label;
                info.hardwareLevel = item.count;
                info.facing = item.index;
                cameras.add(info);
            }
        }
        Logger.info(TAG, logPrefix + "读取本地保存的 筛序后的镜头数据 完成 - 数组长度：" + cameras.size());
        return cameras;
    }

    public final void saveValidCameras(List<CameraInfo> cameras) {
        // A null or empty list is not written, so a scan that finds no cameras leaves any earlier
        // stored list in place.
        if (cameras == null) {
            return;
        }
        if (cameras.isEmpty()) {
            return;
        }
        List<LabeledCounter> counters = new ArrayList<>();
        for (CameraInfo info : cameras) {
            counters.add(info.toBasicInfo());
        }
        // 序列化到 本地
        Type listType = new TypeToken<List<LabeledCounter>>(){}.getType();
        Gson gson = new Gson();
        // Serialized as JSON of LabeledCounter items from toBasicInfo, the same shape
        // loadValidCameras parses.
        String json = gson.toJson(counters, listType);
        final String sharedPreferenceKey = "validCameraList";
        String name_root = AppInfoUtils.getAppId(context);
        String local_saved_data_sp = name_root + "_ValidCameraLocal";
        SharedPreferences prefs = context.getSharedPreferences(local_saved_data_sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(sharedPreferenceKey, json);
        // apply() writes in the background and returns at once; the in-memory cameras list is
        // already final at this point.
        editor.apply();
        Logger.info(TAG, logPrefix + "保存 筛序后的镜头数据 到本地完成 - 数组长度：" + counters.size());
    }

    public final void startScanThread() {
        // Returns early if a thread already exists, so repeated calls reuse the same thread and
        // handler.
        if (scanThread != null) {
            return;
        }

        scanThread = new HandlerThread("CameraIdValidScanThread");
        scanThread.start();
        scanHandler = new Handler(scanThread.getLooper());
        Logger.info(TAG, logPrefix + "开启异步线程");
    }

    public final void stopScanThread() {
        if (scanThread != null) {
            // quitSafely lets already queued messages run before the looper stops; clearing both
            // fields lets the next scan create a fresh thread.
            scanThread.quitSafely();
            scanThread = null;
            scanHandler = null;
            Logger.info(TAG, logPrefix + "关闭异步线程");
        }
    }

    public static final double maxPercent = 100;
    /**
     * Field-of-view limit in degrees used by isPositionOutlier: above it, a shorter focal length
     * than the same-facing normal camera marks an outlier.
     */
    public static final double angleThreshold = 90;
}
