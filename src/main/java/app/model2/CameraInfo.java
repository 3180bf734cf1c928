/*
 * Describes one camera2 device through public fields and derives two results from its
 * CameraCharacteristics: a field-of-view angle and a scan of usable video resolution and
 * frame-rate combinations. A caller sets cameraId, facing, hardwareLevel and characteristics, then
 * calls loadSensorInfo. That call stores the focal lengths and physical sub-camera ids and ends by
 * computing fieldOfView. scanResolutionFrameRates reads the stream configuration map and turns
 * each output size and frame-rate mode into a CameraRfModel. It attaches tracking and photo sizes
 * per aspect category, then groups the models by preferred size mode into TaskInfo entries kept in
 * scanResult. The facing and hardware-level predicates and toBasicInfo only read the stored
 * fields.
 */
package app.model2;

import app.util.LogUtil;

import app.gl.Logger;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodecInfo;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;


import download.model.CameraRfModel;
import download.model.TaskInfo;

import app.util.SdkVersion;

import video.config.VideoSizeUtils;

import codec.VideoCodecUtil;

import device.DeviceUtil;

/**
 * State is held in public mutable fields written by callers, by loadSensorInfo and by
 * scanResolutionFrameRates. scanResult also marks that the scan has already run, so setting it
 * back to null allows a rescan.
 */
public class CameraInfo
{
    /**
     * Log tag passed to every Logger and LogUtil call in this class.
     */
    public static final  String TAG                  = "b";
    // 视角无效值
    public static final  double INVALID_VALUE        = -9999;
    /**
     * 摄像头id
     */
    public               String cameraId;
    /**
     * 摄像头朝向（111：前置，222：后置）
     */
    public               int    facing;
    /**
     * 支持的硬件等级（INFO_SUPPORTED_HARDWARE_LEVEL）
     */
    public               int    hardwareLevel;

    /**
     * 所有的焦距
     */
    public float[] focalLengths;
    /**
     * 最大的焦距
     */
    public float   maxFocalLength;

    /**
     * 视场角度数
     */
    public double fieldOfView = INVALID_VALUE;
    /**
     * 子物理相机id列表
     */
    public ArrayList<String> physicalCameraIds;

    /**
     * loadSensorInfo reads this without a null check. calculateFieldOfView catches the failure and
     * returns INVALID_VALUE. scanResolutionFrameRates returns early when it is null.
     */
    public CameraCharacteristics characteristics;

    /**
     * Output of scanResolutionFrameRates; while it is non-null, later scan calls return at once,
     * so the first completed scan is kept.
     */
    public app.camera.profile.CameraInfo scanResult;

    /**
     * 获取视场角
     *
     * @return double
     */
    public final double calculateFieldOfView()
    {
        // Starts at INVALID_VALUE so each early return and the catch path report -9999 rather than
        // a partial angle.
        double fov = INVALID_VALUE;
        try
        {
            // This is the last focal length stored by loadSensorInfo. Before that call, or with no
            // focal lengths, it is 0. The double division below then gives infinity, atan gives
            // π/2, and fov comes out as 180.
            float                maxFocusLength  = maxFocalLength;
            // 获取传感器的物理尺寸 mm
            SizeF                physicalSize    = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            // A missing physical size or pixel array size leaves the result at INVALID_VALUE
            // without logging.
            if (physicalSize == null)
            {
                return fov;
            }

            // 获取全像素阵列尺寸 px
            Size sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);

            if (sensorArraySize == null)
            {
                return fov;
            }

            Logger.debug(TAG, "摄像头id: " + cameraId + " 摄像头的传感器的物理尺寸：" + physicalSize + " 摄像头全像素阵列的尺寸：" + sensorArraySize);

            // 根据sensor的物理尺寸和像素阵列尺寸，计算单个像素的尺寸（乘以 1000）
            float pixelSize  = physicalSize.getWidth() / sensorArraySize.getWidth() * 1000.0f;
            // pixelSize and pixelSizeH only feed the log below; for example, a 6.4 mm width over
            // 4000 px gives 0.0016 mm, logged as 1.6.
            float pixelSizeH = physicalSize.getHeight() / sensorArraySize.getHeight() * 1000.0f;


            // This is the sensor diagonal in mm, taken from the physical dimensions.
            // A 6.4x4.8 mm sensor gives sqrt(6.4² + 4.8²) = 8.0, and with a
            // 4.0 focal length fov is 2·atan(1.0) = 90 degrees.
            double length = Math.sqrt( Math.pow(physicalSize.getWidth(), 2) + Math.pow(physicalSize.getHeight(), 2) );

            // 视场角（度数）= 2 * 反正切（尺寸 / (2 * 焦距)）
            fov = Math.toDegrees(Math.atan(length / (2 * maxFocusLength)) * 2);

            float  fieldOfViewHorizontal = (float)(Math.atan(physicalSize.getWidth() / (2 * maxFocusLength)) * 2);
            float  fieldOfViewVertical   = (float)(Math.atan(physicalSize.getHeight() / (2 * maxFocusLength)) * 2);
            double fov1                  = Math.toDegrees(fieldOfViewHorizontal);
            double fov2                  = Math.toDegrees(fieldOfViewVertical);

            Logger.debug(TAG
                    , "计算摄像头的视觉扇形度数" +
                            " - 摄像头id: " + cameraId +
                            "\n 焦距数组列表：" + Arrays.toString(focalLengths) +
                            "\n 最大焦距：" + maxFocalLength +
                            "\n 传感器的物理尺寸：" + physicalSize.toString() +
                            "\n 全像素阵列的尺寸：" +sensorArraySize.toString() +
                            "\n pixelSize：" + pixelSize + "\n pixelSizeH：" + pixelSizeH +
                            "\n 最终计算出来的视觉扇形度数：" + fov);
        }
        catch (Exception e)
        {
            // Any runtime failure, such as a null characteristics, is logged here, and the method
            // falls through to return INVALID_VALUE.
            Logger.error(TAG, "计算摄像头的视觉扇形度数失败 - 摄像头id:" + cameraId);
        }
        return fov;
    }

    /**
     * 摄像机是否朝后
     *
     * @return boolean
     */
    public boolean isBackFacing()
    {
        // 222 marks the back camera as documented on facing; any other value, including the
        // default 0, is neither back nor front.
        return facing == 222;
    }

    /**
     * 摄像机是否朝前
     *
     * @return boolean
     */
    public boolean isFrontFacing()
    {
        return facing == 111;
    }

    /**
     * 硬件级别是否为 FULL
     *
     * @return boolean
     */
    public boolean isFull()
    {
        return hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
    }

    /**
     * 硬件级别是否为 FULL、LEGACY 或 3
     *
     * @return boolean
     */
    public boolean isAdvancedLevel()
    {
        // True for FULL, LEGACY or LEVEL_3; LIMITED and EXTERNAL give false.
        return isFull() || isLegacy() || isLevel3();
    }

    /**
     * 硬件级别是否为 LIMITED
     *
     * @return boolean
     */
    public boolean isLimited()
    {
        return hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
    }

    /**
     * 硬件级别是否为 3
     *
     * @return boolean
     */
    public boolean isLevel3()
    {
        return hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3;
    }

    /**
     * 硬件级别是否为 EXTERNAL
     *
     * @return boolean
     */
    public boolean isExternal()
    {
        return hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL;
    }

    /**
     * 硬件级别是否为 LEGACY
     *
     * @return boolean
     */
    public boolean isLegacy()
    {
        return hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    /**
     * 加载信息
     */
    @SuppressLint("DefaultLocale")
    public void loadSensorInfo()
    {
        // 焦距
        float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        // A missing key is treated as an empty array, so the stored focalLengths is never null
        // after this method.
        if (focalLengths == null)
        {
            focalLengths = new float[0];
        }
        int   size        = focalLengths.length;
        // The last element becomes maxFocalLength, so {4.2, 6.0} gives 6.0 and an empty array
        // gives 0.
        float maxFocusLen = size > 0 ? focalLengths[size - 1] : 0;

        this.focalLengths    = focalLengths;
        this.maxFocalLength  = maxFocusLen;
        // 子物理摄像头id列表
        ArrayList<String> physicalCameraIds = new ArrayList<>();
        // getPhysicalCameraIds exists from API 28; on older releases the list stays empty, so
        // physicalCameraIds is never null after this method.
        if (SdkVersion.isSdkAtLeast28())
        {
            Set<String> ids = characteristics.getPhysicalCameraIds();
            if (ids.size() > 0)
            {
                physicalCameraIds.addAll(ids);
            }
        }
        this.physicalCameraIds = physicalCameraIds;

        // 拼接子物理摄像头id，用于日志
        StringBuilder builder = new StringBuilder();
        for (String cameraId : physicalCameraIds)
        {
            // Each id is followed by the 、 separator, so ids 2 and 3 give 2、3、 in the log line
            // only.
            String text = String.format("%s、", cameraId);
            builder.append(text);
        }
        String cameraIdsText = builder.toString();

        Logger.debug(TAG, "摄像头id: " + cameraId + " 子物理镜头数量：" + physicalCameraIds.size() + " 子物理镜头：" + cameraIdsText);

        // Must run after maxFocalLength is stored above, since calculateFieldOfView reads that
        // field.
        fieldOfView = calculateFieldOfView();
    }


    /**
     * 扫描摄像头支持的分辨率与帧率
     */
    @SuppressLint("DefaultLocale")
    public void scanResolutionFrameRates()
    {
        // Both guards return before any work: a missing characteristics, or a scan that already
        // completed.
        if (characteristics == null)
        {
            return;
        }
        if (scanResult != null)
        {
            return;
        }
        Logger.debug(TAG, "扫描摄像头分辨率帧率信息 - 开始  摄像头id:" + cameraId + " -------------------------------------------- ");

        // 摄像头支持硬件等级
        Integer hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        Logger.debug(TAG, "摄像头支持的硬件等级：" + hardwareLevel +" - 0:LIMITED < 1:FULL < 2:LEGACY < 3:3 < 4:EXTERNAL");

        // 摄像头stream 配置映射
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);



        // Encoder capabilities are only queried for is4K sizes further down, but a missing
        // capabilities object still aborts the whole scan.
        MediaCodecInfo.VideoCapabilities videoCapability = VideoCodecUtil.getVideoCapabilities();
        if (videoCapability == null)
        {
            Logger.error(TAG, "获取的 视频类型的编码能力对象 是空的 - 异常");
            return;
        }

        // Sizes usable with a SurfaceHolder output drive the main loop below; each one becomes
        // zero or more CameraRfModel entries.
        Size[] sizes = map.getOutputSizes(SurfaceHolder.class);
        if (sizes == null)
        {

            return;
        }



        // High-speed ranges are only logged here; per-size ranges are queried again inside the
        // size loop.
        Range<Integer>[] highSpeedFpsRanges = map.getHighSpeedVideoFpsRanges();
        if (highSpeedFpsRanges != null)
        {
            StringBuilder highFrameRateSb = new StringBuilder();
            for (Range<Integer> highSpeedFpsRange : highSpeedFpsRanges)
            {
                // Lower and upper bounds are joined with x, so a range [120,240] logs as 120x240、.
                String entry = String.format("%dx%d、", highSpeedFpsRange.getLower(), highSpeedFpsRange.getUpper());
                highFrameRateSb.append(entry);
            }
            LogUtil.logMessage("摄像头支持的高帧率：", highFrameRateSb.toString(), TAG);
        }

        // 支持高帧率的分辨率
        Size[] highSpeedSizes = map.getHighSpeedVideoSizes();
        StringBuilder highFrameSizeSb = new StringBuilder();
        for (Size size : highSpeedSizes)
        {
            String entry = String.format("%dx%d、", size.getWidth(), size.getHeight());
            highFrameSizeSb.append(entry);
        }
        LogUtil.logMessage("摄像头支持高帧率的分辨率：", highFrameSizeSb.toString(), TAG);


        Range<Integer>[] fpsRanges  = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        // filterFpsByRanges converts auto-exposure target ranges into fps mode codes; the same
        // helper converts the per-size high-speed ranges later.
        ArrayList<Integer> fpsModes = VideoSizeUtils.filterFpsByRanges(fpsRanges);
        // 帧率模式 4 不在列表中且硬件等级不低于 3 时，强制添加帧率模式 4
        boolean ignore4Fps = true;
        // ignore4Fps stays true only when mode 4 is absent from the range-derived list. It is kept
        // afterwards to flag models whose mode 4 was added by force.
        for (int mode : fpsModes)
        {
            if (mode == 4)
            {
                ignore4Fps = false;
                break;
            }
        }
        // A null hardware level never forces mode 4; the level must be known and numerically at
        // least LEVEL_3.
        boolean overlooked = ignore4Fps && hardwareLevel != null && hardwareLevel >= CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3;
        if (overlooked)
        {
            fpsModes.add(4);
        }
        // 前置摄像头或受限设备移除帧率模式 4
        if (isFrontFacing() || DeviceUtil.isRestrictedDevice())
        {
            // 收集帧率模式 4
            ArrayList<Integer> removeFps = new ArrayList<>();
            // Every 4 is collected first and removed afterwards with removeAll. Removing inside
            // the for-each would throw ConcurrentModificationException, and removeAll drops all
            // duplicates at once.
            for (Integer fps : fpsModes)
            {
                if (fps == 4)
                {
                    removeFps.add(fps);
                }
            }
            fpsModes.removeAll(removeFps);
        }

        ArrayList<CameraRfModel> rfModels = new ArrayList<>();
        for (Size size : sizes)
        {
            // 获取模式
            int width   = size.getWidth();
            int height  = size.getHeight();
            // Size mode 1, and aspect category 1 for the resulting mode, both cause the size to
            // get no models.
            int sizeMod = VideoSizeUtils.getModeForSize(width, height);
            if (sizeMod == 1)
            {
                continue;
            }
            // 比例类型
            int aspectCategory = VideoSizeUtils.getAspectCategory(sizeMod);
            if (aspectCategory == 1)
            {
                continue;
            }
            String resolutionName = VideoSizeUtils.getResolutionLabel(sizeMod);
            // 是4k的
            boolean is4K = sizeMod == 8;
            // 高帧率模式
            ArrayList<Integer> highSpeedFpsModes = new ArrayList<>();
            // 该尺寸支持高帧率时，获取其高帧率范围对应的帧率模式
            boolean file = false;
            // A size gets high-speed modes only when its exact width and height appear in
            // highSpeedSizes. Only such sizes are passed to getHighSpeedVideoFpsRangesFor.
            for (Size highSpeedSize : highSpeedSizes)
            {
                if (highSpeedSize.getWidth() == width && highSpeedSize.getHeight() == height)
                {
                    file = true;
                    break;
                }
            }
            if (file)
            {
                Range<Integer>[] fpsRange = map.getHighSpeedVideoFpsRangesFor(size);
                if (fpsRange != null)
                {
                    highSpeedFpsModes = VideoSizeUtils.filterFpsByRanges(fpsRange);
                }

            }

            // Regular modes come first and high-speed modes after. A mode present in both lists
            // therefore appears twice and yields two models for this size.
            ArrayList<Integer> fpsModesTemp = new ArrayList<>();
            if (fpsModes.size() > 0)
            {
                fpsModesTemp.addAll(fpsModes);
            }
            if (highSpeedFpsModes.size() > 0)
            {
                fpsModesTemp.addAll(highSpeedFpsModes);
            }


            StringBuilder fpsSb = new StringBuilder();
            for (int fpsMode : fpsModesTemp)
            {
                String entry = String.format("%d、", VideoSizeUtils.getFpsForMode(fpsMode));
                fpsSb.append(entry);
            }
            String fpsText = fpsSb.toString();
            Logger.debug(TAG, "分辨率：" + size + " 筛选出来的支持的系统帧率：" + fpsText);

            for (int fpsMode : fpsModesTemp)
            {
                int fps = VideoSizeUtils.getFpsForMode(fpsMode);
                // Modes that map to UNKNOWN_FPS still show in fpsText above but get no model.
                if (fps == VideoSizeUtils.UNKNOWN_FPS)
                {
                    continue;
                }
                String fpsName = VideoSizeUtils.getFpsLabel(fpsMode);

                boolean isHighFps   = VideoSizeUtils.isHighFpsMode(fpsMode);
                boolean isHighSpeed = VideoSizeUtils.isHighSpeedMode(fpsMode);
                // 仅 4K 需要查询编码器是否支持，其余默认支持
                boolean videoRs     = true;
                // Only the is4K size mode 8 asks the encoder through areSizeAndRateSupported;
                // every other size is marked supported.
                if (is4K)
                {
                    videoRs = videoCapability.areSizeAndRateSupported(size.getWidth(), size.getHeight(), fps);
                }
                // 实例模型
                CameraRfModel model = new CameraRfModel();
                model.cameraId = this.cameraId;
                model.hardwareLevel = this.hardwareLevel;
                model.facing = this.facing;

                model.width = width;
                model.height = height;
                model.sizeMode = sizeMod;
                model.aspectCategory = aspectCategory;
                model.resolutionName = resolutionName;

                model.fps = fps;
                model.fpsMode = fpsMode;
                model.highSpeed = isHighSpeed;
                model.fpsName = fpsName;
                // True only for a mode-4 model when mode 4 came from the forced addition rather
                // than the reported ranges. A front camera or restricted device never reaches
                // this, because mode 4 was removed.
                model.forced = fpsMode == 4 && ignore4Fps;

                model.sizeAndRateSupported = videoRs;


                model.selected = false;
                model.highFps = isHighFps;

                rfModels.add(model);
            }
        }


        Logger.debug(TAG, "筛选出来的分辨率帧率模型总数量：" + rfModels.size());

        // 跟踪的分辨率
        Size[] trackingSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        Logger.debug(TAG, "--------------------------系统支持的跟踪的尺寸--------------------------");
        for (Size trackingSize : trackingSizes)
        {
            Logger.debug(TAG, "尺寸 " + trackingSize.getWidth() + "x" + trackingSize.getHeight() + " 比例：" + trackingSize.getWidth() * 1f / trackingSize.getHeight());
        }
        Logger.debug(TAG, "----------------------------------------------------------------------");

        // 为每种分辨率比例类型找到系统支持的跟踪分辨率
        List<Integer> minWidthModes         = VideoSizeUtils.getAspectRatioModes();
        for (int mode : minWidthModes)
        {
            List<Integer> modes = VideoSizeUtils.getModesForCategory(mode);
            if (modes == null)
            {
                continue;
            }
            // 标记系统支持的
            Size    rsSize   = null;
            // Here 1 is the not-found marker. A category with no match is logged and its models
            // get no tracking values from this loop.
            int     modeTrak = 1;

            for (int sizeMode : modes)
            {
                Size targetSize = VideoSizeUtils.getSizeForMode(sizeMode);
                if (targetSize == null)
                {
                    continue;
                }
                // outerBreak carries an exact match out of the inner loop so the size-mode loop
                // can stop at the first supported mode.
                boolean outerBreak = false;
                for (Size traSize : trackingSizes)
                {
                    if (traSize.getWidth() == targetSize.getWidth() && traSize.getHeight() == targetSize.getHeight())
                    {
                        outerBreak = true;
                        break;
                    }
                }

                if (outerBreak)
                {
                    rsSize = targetSize;
                    modeTrak = sizeMode;
                    break;
                }
            }

            if (modeTrak == 1)
            {
                Logger.error(TAG, "找不到跟踪分辨率,异常！！！  分辨率比例类型" + mode);
                continue;
            }

            String rsName = VideoSizeUtils.getResolutionLabel(modeTrak);
            for (CameraRfModel model : rfModels)
            {
                if (model.aspectCategory == mode)
                {
                    model.trackingWidth = rsSize.getWidth();
                    model.trackingHeight = rsSize.getHeight();
                    model.trackingName = rsName;
                    model.trackingMode = modeTrak;
                }
            }
        }

        // 处理拍照分辨率
        Size[] photoSizes = map.getOutputSizes(ImageFormat.JPEG);
        // For each aspect category, the widest JPEG size whose ratio matches within the tolerance
        // becomes the photo size of that category's models.
        for (Integer cell : minWidthModes)
        {
            // 比例类型 3 的浮点结果与真实比例有偏差，放宽误差
            float minWidthRo = 0.000001f;
            if (cell == 3)
            {
                minWidthRo = 0.01f;
            }
            float ratio = VideoSizeUtils.getAspectRatio(cell);
            Size  maxRs = null;
            for (Size rsSize : photoSizes)
            {
                float rsRatio = rsSize.getWidth() * 1f / rsSize.getHeight();
                float absRoSub = Math.abs(ratio - rsRatio);
                if (absRoSub < minWidthRo)
                {
                    // The first match seeds maxRs and only a strictly wider size replaces it, so
                    // equal widths keep the earlier size in photoSizes order.
                    if (maxRs == null)
                    {
                        maxRs = rsSize;
                    }
                    if (rsSize.getWidth() > maxRs.getWidth())
                    {
                        maxRs = rsSize;
                    }
                }
            }
            if (maxRs == null)
            {
                Logger.error(TAG, "分辨率比例：" + ratio + " 找不到拍照分辨率 - 异常！！！");
                continue;
            }

            for (CameraRfModel model : rfModels)
            {
                if (model.aspectCategory == cell)
                {
                    model.photoWidth = maxRs.getWidth();
                    model.photoHeight = maxRs.getHeight();
                }
            }
        }


        // 处理分辨率帧率模型映射
        // 将筛选出来的模型按分辨率分组，并按帧率模式的优先级顺序组合
        app.camera.profile.CameraInfo profile = new app.camera.profile.CameraInfo();
        profile.cameraId = cameraId;
        profile.cameraType = this.hardwareLevel;
        profile.cameraDirection = facing;
        // 分辨率帧率模型
        ArrayList<TaskInfo> taskInfos = new ArrayList<>(3);

        // 直接增加原始总的
        ArrayList<CameraRfModel> sourceRfModels = new ArrayList<>(10);

        // 根据优先级分组
        ArrayList<Integer> fpsModePriorities = VideoSizeUtils.getAllFpsModes();
        // For each preferred size mode, fps modes are visited in getAllFpsModes priority order.
        // The first model matching both modes is taken, so each pair contributes at most one model
        // even when duplicates were built above.
        for (Integer mode : VideoSizeUtils.getPreferredModes())
        {
            ArrayList<CameraRfModel> models = new ArrayList<>(3);
            for (int i = 0; i < fpsModePriorities.size(); i++)
            {
                Integer priorityFpsMode = fpsModePriorities.get(i);
                // 通过分辨率模式和帧率模式找到对应的配置
                CameraRfModel targetModel = null;
                for (CameraRfModel rfModel : rfModels)
                {
                    if (rfModel.sizeMode == mode && rfModel.fpsMode == priorityFpsMode)
                    {
                        targetModel = rfModel;
                        break;
                    }
                }
                if (targetModel != null)
                {
                    models.add(targetModel);
                }

            }

            // Size modes with no matching model produce no TaskInfo. Otherwise the first model,
            // which has the highest-priority fps mode, supplies the shared size fields.
            if (models.size() > 0)
            {
                sourceRfModels.addAll(models);

                // 存储在分辨率 任务
                TaskInfo info = new TaskInfo();

                CameraRfModel source = models.get(0);
                info.cameraId = cameraId;
                info.hardwareLevel = this.hardwareLevel;
                info.facing = facing;

                info.width = source.width;
                info.height = source.height;
                // id and state both receive the size mode.
                info.id = info.state = source.sizeMode;
                info.aspectCategory = source.aspectCategory;
                info.url = source.resolutionName;

                // 增加该新的分辨率帧率模型
                info.entries = models;
                taskInfos.add(info);
            }
        }
        profile.configs = taskInfos;
        profile.models = sourceRfModels;
        // Assigned only at the very end, so any early return above leaves scanResult null and the
        // next call scans again.
        this.scanResult = profile;


        Logger.debug(TAG, "扫描摄像头分辨率帧率信息 - 结束");
    }

    /**
     * 转基本信息
     *
     * @return {@link LabeledCounter}<br>
     */
    public LabeledCounter toBasicInfo()
    {
        // The counter's fields are reused as carriers: count holds the hardware level and index
        // holds the facing code, so readers must interpret them that way.
        LabeledCounter info = new LabeledCounter();
        info.label = cameraId;
        info.count = hardwareLevel;
        info.index = facing;
        return info;
    }
}
