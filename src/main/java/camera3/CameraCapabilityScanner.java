/*
 * Builds, for one camera described by its CameraCharacteristics, a catalogue of the video
 * resolution and frame-rate combinations it supports, along with its focal data and diagonal field
 * of view. Callers set characteristics, cameraId, lensType and kind first. readCharacteristics
 * then fills the focal lengths, the physical camera ids and fieldOfView. scanResolutionsAndFps
 * combines the stream configuration map, the AE target fps ranges and the encoder capabilities
 * into CameraFrameParams entries, adds a tracking (YUV) size and a photo (JPEG) size per
 * aspect-ratio code, and groups the entries per resolution code into the CameraModel kept in
 * scanResult.
 */
package camera3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodecInfo;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.SurfaceHolder;

import app.common.DeviceCheck;

import com.aochuan.dratanix.R;

import app.log.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import video.profile.VideoProfiles;

import codec.CodecUtils;

import app.resolution.CameraModel;

import framemodel.CameraFrameParams;
import framemodel.FrameRateGroup;

import app.buffer.LogUtils;

import policy.FastFpsPolicy;

/**
 * 摄像头分辨率帧率扫描器
 *
 */
public class CameraCapabilityScanner
{
    public static final String TAG = "b";
    
    /**
     * 摄像头的特征
     */
    public                  CameraCharacteristics characteristics;
    
    /**
     * 无效的视角值
     */
    public static final double INVALID_VALUE = -9999.0;
    
    /**
     * 视角值（计算出来的视觉扇形度数）
     */
    public double fieldOfView = INVALID_VALUE;
    
    /**
     * 支持的所有焦距
     */
    public float[]         focalLengths;
    
    /**
     * 某个摄像头的最大焦距
     */
    public float           maxFocalLength;
    
    /**
     * 子物理镜头列表（针对某个摄像头）
     */
    public ArrayList<String> physicalCameraIds;
    
    /**
     * 摄像头id
     */
    public String                 cameraId;
    
    /**
     * 镜头类型
     */
    public int                    lensType;
    
    /**
     * 摄像头组合类型（111、222 等）
     */
    public int                    kind;
    
    /**
     * 摄像头分辨率帧率扫描结果
     */
    public CameraModel scanResult;
    
    
    /**
     * 是否是"222"组合类型的摄像头
     *
     * @return 如果是"222"组合类型的摄像头返回true，否则返回false
     */
    public boolean isKind222()
    {
        return this.kind == 222;
    }
    
    /**
     * 是否是"111"组合类型的摄像头
     *
     * @return 如果是"111"组合类型的摄像头返回true，否则返回false
     */
    public boolean isKind111()
    {
        return this.kind == 111;
    }
    
    /**
     * 是否是前置镜头
     *
     * @return 如果是前置镜头返回true，否则返回false
     */
    public boolean isFrontLens()
    {
        return this.lensType == 1;
    }
    
    /**
     * 是否是前置、广角或长焦镜头
     *
     * @return 如果是前置、广角或长焦镜头返回true，否则返回false
     */
    public boolean isSpecialLens()
    {
        // Lens types 1, 2 and 3 count as special; main (0) and macro (4) lenses do not.
        return this.isFrontLens() || isWideAngleLens() || isTelephotoLens();
    }
    
    /**
     * 是否是普通的主镜头
     *
     * @return 如果是普通的主镜头返回true，否则返回false
     */
    public boolean isMainLens()
    {
        return this.lensType == 0;
    }
    
    /**
     * 是否是长焦镜头
     *
     * @return 如果是长焦镜头返回true，否则返回false
     */
    public boolean isTelephotoLens()
    {
        return this.lensType == 3;
    }
    
    /**
     * 是否是微距镜头
     *
     * @return 如果是微距镜头返回true，否则返回false
     */
    public boolean isMacroLens()
    {
        return this.lensType == 4;
    }
    
    /**
     * 是否是广角镜头
     *
     * @return 如果是广角镜头返回true，否则返回false
     */
    public boolean isWideAngleLens()
    {
        return this.lensType == 2;
    }
    
    /**
     * 转为镜头信息
     *
     * @return CameraInfo 镜头信息
     */
    public CameraInfo toCameraInfo()
    {
        // Only id, lens type and kind are copied; scan results and focal data stay with the
        // scanner.
        CameraInfo info = new CameraInfo();
        info.cameraId = this.cameraId;
        info.lensType = this.lensType;
        info.kind = this.kind;
        return info;
    }
    
    
    /**
     * 扫描摄像头的分辨率帧率信息
     */
    @SuppressLint("DefaultLocale")
    public void scanResolutionsAndFps()
    {
        // Characteristics must be set before scanning; without them nothing is scanned and
        // scanResult stays null.
        if ( characteristics == null )
        {
            return;
        }
        // A non-null scanResult means an earlier scan finished, so the body runs at most once
        // until scanResult is cleared.
        if ( scanResult != null )
        {
            return;
        }
        
        LogUtils.debug( TAG, "扫描摄像头分辨率帧率信息 - 开始  摄像头id:" + cameraId + " -------------------------------------------- " );
        
        
        // 摄像头支持的硬件等级
        final Integer hardwareLevel = characteristics.get( CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL );
        LogUtils.debug( TAG, "摄像头支持的硬件等级：" + hardwareLevel + " - 0:LIMITED < 1:FULL < 2:LEGACY < 3:3 < 4:EXTERNAL" );
        
        // 流配置映射
        StreamConfigurationMap configMap = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        
        MediaCodecInfo.VideoCapabilities videoCapabilities = CodecUtils.getVideoCapabilities();
        // Without encoder capabilities the whole scan is abandoned and scanResult stays null, so a
        // later call can try again.
        if ( videoCapabilities == null )
        {
            LogUtils.error( TAG, "获取的 视频类型的编码能力对象 是空的 - 异常" );
            return;
        }
        
        // SurfaceHolder 支持的输出尺寸
        final Size[] sizes = configMap.getOutputSizes( SurfaceHolder.class );
        // The SurfaceHolder output sizes are the candidate resolutions; each one later yields one
        // entry per usable fps code.
        if ( sizes == null )
        {
            return;
        }
        
        // 高速帧率范围
        Range<Integer>[] highSpeedFpsRanges = configMap.getHighSpeedVideoFpsRanges();
        // High-speed ranges are only logged here; each size's own high-speed ranges are queried
        // again inside the size loop.
        if ( highSpeedFpsRanges != null )
        {
            StringBuilder highSpeedFpsRangeInfo = new StringBuilder();
            for ( Range<Integer> fpsRange : highSpeedFpsRanges )
            {
                highSpeedFpsRangeInfo.append( String.format( "%dx%d、", fpsRange.getLower(), fpsRange.getUpper() ) );
            }
            LogHelper.log( "摄像头支持的高帧率：", highSpeedFpsRangeInfo.toString(), TAG );
        }
        
        // 获取在高帧率下所支持的分辨率
        Size[] highSpeedSizes = configMap.getHighSpeedVideoSizes();
        // Besides being logged, this array decides in the size loop which sizes count as
        // high-speed, by exact width and height match.
        StringBuilder highSpeedSizesInfo = new StringBuilder();
        for ( Size highSpeedSize : highSpeedSizes )
        {
            highSpeedSizesInfo.append( String.format( "%dx%d、", highSpeedSize.getWidth(), highSpeedSize.getHeight() ) );
        }
        LogHelper.log( "摄像头支持高帧率的分辨率：", highSpeedSizesInfo.toString(), TAG );
        
        // 系统可筛选出来的帧率
        ArrayList<Integer> systemSupportedFpsCodes = VideoProfiles.supportedFps(characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES));
        
        // 系统帧率中是否缺少帧率编码 4
        boolean isSystemNotSupport480Hz = true;
        // Records whether the AE target ranges already produced fps code 4 before anything is
        // added; the flag later marks code-4 entries that were added here rather than reported by
        // the device.
        for (Integer fpsCode : systemSupportedFpsCodes)
        {
            if ( fpsCode == 4 ) {
                isSystemNotSupport480Hz = false;
                break;
            }
        }
        // Code 4 is appended only when it was absent and the hardware level is LEVEL_3 or higher
        // (so level 4 also qualifies); a null level never adds it.
        if ( isSystemNotSupport480Hz && hardwareLevel != null && hardwareLevel >= CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 )
        {
            // 硬件等级足够时补上帧率编码 4
            systemSupportedFpsCodes.add(4);
        }
        
        // For kind 111, or when FastFpsPolicy is disabled, every code 4 is removed from the shared
        // list, whether it was reported or added above; collecting the codes first avoids changing
        // the list while iterating it. A size can still get code 4 through its own high-speed
        // ranges below.
        if( isKind111() || FastFpsPolicy.isDisabled() )
        {
            ArrayList<Integer> removeFps = new ArrayList<>();
            for ( int fpsCode : systemSupportedFpsCodes )
            {
                if ( fpsCode == 4 )
                {
                    removeFps.add( fpsCode );
                }
            }
            systemSupportedFpsCodes.removeAll( removeFps );
        }
        
        // 搜索到的分辨率帧率
        ArrayList<CameraFrameParams> supportedModels = new ArrayList<>();
        // Sizes whose size code or ratio code is 1 are skipped, so every stored entry has both
        // codes different from 1.
        for ( Size size : sizes )
        {
            final int sizeWidth = size.getWidth();
            final int sizeHeight = size.getHeight();
            // 分辨率编码
            final int sizeCode = VideoProfiles.codeOfSize( sizeWidth, sizeHeight );
            if ( sizeCode == 1 ) continue;// 排除掉不支持的分辨率！
    
            // 分辨率比例编码
            final int ratioCode = VideoProfiles.ratioOfCode( sizeCode );
            if ( ratioCode == 1 ) continue;// 排除掉不支持的比例！
    
            // 分辨率标签
            final String sizeLabel = VideoProfiles.resolutionLabel( sizeCode );
    
            // 是否需要判断：视频类型的分辨率和帧率是否支持
            boolean needAreSizeAndRateSupported = sizeCode == 8;
    
            // Starts empty, so sizes that are not high-speed get only the shared system codes.
            ArrayList<Integer> highSpeedFpsCodes = new ArrayList<>();
            boolean isHighSpeedSize = false;
    
            // 先判断在不在"高帧率的分辨率"里面，如果在里面就是高速，其它的就不是高速
            for ( Size highSpeedSize : highSpeedSizes )
            {
                if ( highSpeedSize.getWidth() == sizeWidth && highSpeedSize.getHeight() == sizeHeight )
                {
                    isHighSpeedSize = true;
                    break;
                }
            }
            // Only sizes listed by getHighSpeedVideoSizes have their own fps ranges queried; these
            // are converted to codes the same way as the AE ranges.
            if ( isHighSpeedSize )
            {
                Range<Integer>[] sizeToFps = configMap.getHighSpeedVideoFpsRangesFor( size );
                if ( sizeToFps != null )
                {
                    highSpeedFpsCodes = VideoProfiles.supportedFps( sizeToFps );
                }
            }
            
    
            // Shared codes come first, then this size's high-speed codes. A code present in both
            // lists is kept twice and produces two entries; the grouping step later keeps only the
            // first.
            ArrayList<Integer> fpss = new ArrayList<>();
            if (!systemSupportedFpsCodes.isEmpty()) {
                fpss.addAll(systemSupportedFpsCodes);// 系统帧率
            }
            if (!highSpeedFpsCodes.isEmpty()) {
                fpss.addAll(highSpeedFpsCodes);// 高速帧率
            }
            
            StringBuilder fpsInfo = new StringBuilder();
            for ( Integer fps : fpss )
            {
                fpsInfo.append( String.format( "%d、", VideoProfiles.fpsOf( fps ) ) );
            }
            LogUtils.debug( TAG, "分辨率：" + size + " 筛选出来的支持的系统帧率：" + fpsInfo.toString() );
            
    
            // Each fps code becomes one CameraFrameParams, unless its fps equals
            // VideoProfiles.defaultFps.
            for ( int fpsCode : fpss )
            {
                // 帧率
                final int fps = VideoProfiles.fpsOf( fpsCode );
                if ( fps == VideoProfiles.defaultFps ) continue;// 跳过该帧率
    
                // 帧率标签
                final String fpsLabel = VideoProfiles.fpsLabel( fpsCode );
    
                // 60fps以上
                final boolean fpsAtLeast60 = VideoProfiles.isFpsAtLeast60( fpsCode );
                
                // 是否高帧率
                final boolean isHighFps = VideoProfiles.isHighFps( fpsCode );
                
                // 极速/高帧
                final boolean fastFps = fpsCode == 4;
    
                // Defaults to supported. Only size code 8 is checked against the encoder with the
                // real width, height and fps, and the result is stored on the entry rather than
                // used to drop it.
                boolean sizeAndRateSupported = true;
                // 需要时判断编码器是否支持当前的分辨率和帧率
                if ( needAreSizeAndRateSupported )
                {
                    sizeAndRateSupported = videoCapabilities.areSizeAndRateSupported( size.getWidth(), size.getHeight(), fps );
                }
    
                // Tracking and photo fields are left unset here and filled per ratio code below.
                // isHighSpeed ends up true only for code 4 when the AE ranges lacked it, for
                // example on a level-3 device whose ranges yielded no code 4.
                CameraFrameParams model = new CameraFrameParams();
                // 摄像头id
                model.cameraId = cameraId;
                // 镜头类型
                model.lensType = lensType;
                // 摄像头组合类型
                model.kind = kind;
    
                // 分辨率宽
                model.width = sizeWidth;
                // 分辨率高
                model.height = sizeHeight;
                // 分辨率编码
                model.sizeCode = sizeCode;
                // 分辨率比例类型
                model.ratioCode = ratioCode;
                // 分辨率标签
                model.ratioLabel = sizeLabel;
                // 帧率
                model.fps = fps;
                // 帧率编码
                model.fpsCode = fpsCode;
                // 帧率标签
                model.fpsLabel = fpsLabel;
                // 补上的帧率编码 4
                model.isHighSpeed = fastFps && isSystemNotSupport480Hz;
                // 高帧率
                model.highFps = isHighFps;
                // 分辨率帧率组合是否支持
                model.sizeAndRateSupported = sizeAndRateSupported;
                // 连拍
                model.burst = false;
                // 帧率是否>=60fps
                model.atLeast60 = fpsAtLeast60;
    
                supportedModels.add( model );
            }
    
        }
    
        LogUtils.debug( TAG, "筛选出来的分辨率帧率模型总数量：" + supportedModels.size() );
    
        // The YUV_420_888 output sizes are the candidates for each ratio's tracking size.
        Size[] trackSizes = configMap.getOutputSizes( ImageFormat.YUV_420_888 );
    
        LogUtils.debug( TAG, "--------------------------系统支持的跟踪的尺寸--------------------------" );
        for ( Size trackSize : trackSizes )
        {
            LogUtils.debug( TAG, "尺寸 " + trackSize.getWidth() + "x" + trackSize.getHeight() + " 比例：" + ( trackSize.getWidth() * 1.0f / trackSize.getHeight() ) );
        }
        LogUtils.debug( TAG, "----------------------------------------------------------------------" );
    
        // 分辨率比例
        List<Integer> ratioCodes = VideoProfiles.ratioCodes();
        // For each ratio code, codesForRatio is walked in its own order, and the first code whose
        // exact width and height appears among the YUV sizes wins, so the order of that list sets
        // the preference.
        for ( int ratioCode : ratioCodes )
        {
            // 分辨率
            List<Integer> codes = VideoProfiles.codesForRatio( ratioCode );
            if ( codes == null ) continue;
    
            // 找到可以支持的一个跟踪的分辨率
            int canTrackCode = 1;
            Size tycAvailableSize = null;
            ai:
            for ( int code : codes )
            {
                Size availableSize = VideoProfiles.sizeOf( code );
                if ( availableSize == null ) continue;
    
                // 判断该分辨率(code)，在系统支持的可跟踪尺寸中，是否有
                boolean hasTrackSize = false;
                for ( Size trackSize : trackSizes )
                {
                    if ( trackSize.getWidth() == availableSize.getWidth() && trackSize.getHeight() == availableSize.getHeight() )
                    {
                        hasTrackSize = true;
                        break;
                    }
                }
                if ( hasTrackSize )
                {
                    canTrackCode = code;
                    tycAvailableSize = availableSize;
                    break ai;
                }
            }
    
            // canTrackCode stays 1 when nothing matched, the same value the size loop treats as
            // unsupported; entries of that ratio then get no tracking size.
            if ( canTrackCode == 1 )
            {
                LogUtils.error( TAG, "找不到跟踪分辨率,异常！！！  分辨率比例类型" + ratioCode );
            }
            else
            {
                String sizeLabel = VideoProfiles.resolutionLabel( canTrackCode );
                // Every entry with this ratio code, across all resolutions and fps codes, receives
                // the same tracking size.
                for ( CameraFrameParams model : supportedModels )
                {
                    if ( model.ratioCode == ratioCode )
                    {
                        // 跟踪的尺寸 宽度、高度
                        model.trackWidth = tycAvailableSize.getWidth();
                        model.trackHeight = tycAvailableSize.getHeight();
                        // 分辨率标签
                        model.trackLabel = sizeLabel;
                        // 分辨率编码
                        model.trackCode = canTrackCode;
                    }
                }
            }
        }
    
    
        // 拍照支持的分辨率
        Size[] renderSizes = configMap.getOutputSizes( ImageFormat.JPEG );
        // 分辨率比例
        for ( Integer ratioCode : ratioCodes )
        {
            // Aspect ratios are compared as floats. Code 3 allows a 0.01 difference, while other
            // codes allow 1e-6, so only near-exact matches count for them.
            float delta = ratioCode == 3 ? 0.01f : 1e-6f; // 比例编码 3 使用较大的容差
            final float ratio = VideoProfiles.ratioValue( ratioCode );
    
            Size bazaarSize = null;// 最终选定的拍照分辨率
            // Among JPEG sizes within tolerance the widest wins, and the first one seen keeps
            // ties. For example, if the ratio value is 4/3 and the sizes are 4000x3000 then
            // 1600x1200, 4000x3000 is chosen.
            for ( Size photoSize : renderSizes )
            {
                if ( Math.abs( ratio - ( photoSize.getWidth() * 1.0f / photoSize.getHeight() ) ) < delta )
                {
                    if ( bazaarSize == null ) bazaarSize = photoSize;
                    if ( photoSize.getWidth() > bazaarSize.getWidth() )
                    {
                        bazaarSize = photoSize;
                    }
                }
            }
    
            // With no matching JPEG size, entries of that ratio keep their photo size unset after
            // a fresh scan.
            if ( bazaarSize == null )
            {
                LogUtils.error( TAG, "分辨率比例：" + ratio + " 找不到拍照分辨率 - 异常！！！" );
            }
            else
            {
                for ( CameraFrameParams model : supportedModels )
                {
                    if ( model.ratioCode == ratioCode )
                    {
                        model.photoWidth = bazaarSize.getWidth();
                        model.photoHeight = bazaarSize.getHeight();
                    }
                }
            }
        }
    
    
        // lensType is stored as cameraType and kind as cameraDirection in the result.
        CameraModel scanResult = new CameraModel();
        scanResult.cameraId = cameraId;
        scanResult.cameraType = lensType;
        scanResult.cameraDirection = kind;
        // 最终配置的摄像头分辨率帧率信息
        ArrayList<FrameRateGroup> cameraModels = new ArrayList<>( 3 );
    
        // 所有分辨率的所有帧率
        ArrayList<CameraFrameParams> allResolutionModels = new ArrayList<>( 10 );
    
        // 以分辨率顺序来"仔细"地抓出所有帧率
        ArrayList<Integer> allFpsCodes = VideoProfiles.allFpsCodes();
        // Grouping walks resolution codes, then fps codes, in VideoProfiles order, so groups and
        // their entries follow that order regardless of the order in which the device reported
        // sizes.
        List<Integer> allResolutionCodes = VideoProfiles.resolutionCodes();
        // 抓出支持的分辨率的帧率
        for ( Integer sizeCode : allResolutionCodes )
        {
            // 帧率与分辨率的组合
            ArrayList<CameraFrameParams> sizeToFps = new ArrayList<>( 3 );
            for ( int i = 0; i < allFpsCodes.size(); i++ )
            {
                Integer fpsCode = allFpsCodes.get( i );
    
                // 去找找，之前的已搜索到的帧率集合中有没有"当前的分辨率+帧率"
                CameraFrameParams targetModel = null;
                // Only the first entry with this size code and fps code is taken. Later
                // duplicates, from a repeated fps code or from another size with the same code,
                // are left out of the grouped result.
                for ( CameraFrameParams model : supportedModels )
                {
                    if ( model.sizeCode == sizeCode && model.fpsCode == fpsCode )
                    {
                        targetModel = model;
                        break;
                    }
                }
    
                // 如果已达标
                if ( targetModel != null )
                {
                    sizeToFps.add( targetModel );
                }
            }
    
            // 如果匹配到了数据
            if ( !sizeToFps.isEmpty() )
            {
                // 全部分辨率 合并
                allResolutionModels.addAll( sizeToFps );
    
                // 每组（即分辨率）的代表
                FrameRateGroup cameraModel = new FrameRateGroup();
                // The group's width, height and labels are copied from its first entry, which is
                // the one for the earliest fps code in VideoProfiles order.
                CameraFrameParams mt = sizeToFps.get( 0 );
                // 摄像头id
                cameraModel.cameraId = cameraId;
                // 镜头类型
                cameraModel.lensType = lensType;
                // 摄像头组合类型
                cameraModel.kind = kind;
    
                //  分辨率宽
                cameraModel.width = mt.width;
                //  分辨率高
                cameraModel.height = mt.height;
                // 分辨率编码
                cameraModel.sizeCode = mt.sizeCode;
                // 分辨率比例类型
                cameraModel.ratioCode = mt.ratioCode;
                // 分辨率标签
                cameraModel.ratioLabel = mt.ratioLabel;
                // 帧率组合
                cameraModel.models = sizeToFps;
    
                cameraModels.add( cameraModel );
            }
        }
    
        // resolutionModels is the flattened list of all grouped entries, in the same order as the
        // groups.
        scanResult.cameraModels = cameraModels;
        scanResult.resolutionModels = allResolutionModels;
        
        // Assigned only at the end, so any early return above leaves scanResult null.
        this.scanResult = scanResult;
        
        LogUtils.debug( TAG, "扫描摄像头分辨率帧率信息 - 结束" );
    }
    
    /**
     * 计算摄像头的视觉扇形度数
     * 摄像头的视觉扇形角度 = 2 * arctan(图像大小 / （2 * 焦距))，该结果为弧度，需将弧度角转化为摄像头的视觉扇形度数！！！
     *
     * @return 计算出来的摄像头的视觉扇形度数
     */
    public final double computeFieldOfView() {
        // Stays INVALID_VALUE when either sensor size is missing or any exception is raised, for
        // example when characteristics is unset.
        double visualFieldSectorDegrees = INVALID_VALUE;
        
        try {
    
            // Reads the maxFocalLength field, so readCharacteristics must have stored it first.
            // With a focal length of 0 the division gives infinity, atan gives π/2, and the result
            // is 180 degrees rather than INVALID_VALUE.
            float battedFocalLength = maxFocalLength;
            SizeF physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            if (physicalSize == null) return visualFieldSectorDegrees;
            Size pixelSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
            if (pixelSize == null) return visualFieldSectorDegrees;
    
            LogUtils.debug(TAG, "摄像头id: " + cameraId +
                    " 摄像头的传感器的物理尺寸：" + physicalSize +
                    " 摄像头全像素阵列的尺寸：" + pixelSize
            );
            
            
            // Physical size in millimetres divided by the pixel count, times 1000, gives the pixel
            // pitch in micrometres; it and the per-axis angles below are only logged.
            float pixelWidth = (physicalSize.getWidth() / pixelSize.getWidth()) * 1000;
            float pixelHeight = (physicalSize.getHeight() / pixelSize.getHeight()) * 1000;
            
            // The value is the physical sensor diagonal in millimetres. For a 6.4 x 4.8 mm sensor
            // this is sqrt(6.4² + 4.8²) = 8, and with focal length 4 the result is
            // 2·atan(8/8) = 90 degrees.
            double pixelSize2 = Math.sqrt(Math.pow(physicalSize.getWidth(), 2) + Math.pow(physicalSize.getHeight(), 2));
            
            visualFieldSectorDegrees = Math.toDegrees(2 * Math.atan(pixelSize2 / (2 * battedFocalLength)));
    
            // The same formula applied per axis, in radians before conversion; only the diagonal
            // value is returned.
            float fovHorizontal = (float) ( Math.atan(physicalSize.getWidth() / ( 2 * battedFocalLength )) * 2);
            float fovVertical = (float) ( Math.atan(physicalSize.getHeight() / ( 2 * battedFocalLength )) * 2);
            double fovHorizontal1 = Math.toDegrees(fovHorizontal);
            double fovVertical1 = Math.toDegrees(fovVertical);
            
            LogUtils.debug(TAG,
                    "计算摄像头的视觉扇形度数" +
                    " - 摄像头id: " + cameraId +
                    "\n 后置摄像头：" + this.isKind222() +
                    "\n 焦距数组列表：" + Arrays.toString(focalLengths) +
                    "\n 最大焦距：" + maxFocalLength +
                    "\n 传感器的物理尺寸：" + physicalSize.toString() +
                    "\n 全像素阵列的尺寸：" + pixelSize.toString() +
                    "\n pixelSize：" + pixelWidth +
                    "\n pixelSizeH：" + pixelHeight +
                    "\n 水平fov值：" + fovHorizontal1 +
                    "\n 垂直fov值：" + fovVertical1 +
                    "\n 最终计算出来的视觉扇形度数：" + visualFieldSectorDegrees
            );
        }
        catch (Exception e)
        {
            LogUtils.error(TAG,"计算摄像头的视觉扇形度数失败 - 摄像头id:" + cameraId );
        }
        return visualFieldSectorDegrees;
    }
    
    
    /**
     * 获取镜头类型的名称
     *
     * @param context 上下文
     * @param lensType     镜头类型
     * @return 镜头类型的名称，未知类型返回空字符串
     */
    public static String getLensName(Context context, int lensType)
    {
        // Only types 0, 2 and 3 have names; front (1), macro (4) and any other value return an
        // empty string.
        if ( lensType == 0 )
        {
            // 主镜头
            return context.getString(R.string.main_lens);
        }
        else if ( lensType == 2 )
        {
            // 广角
            return context.getString(R.string.wide_angle_lens);
        }
        else if ( lensType == 3 )
        {
            // 长焦
            return context.getString(R.string.telephoto_lens);
        }
        return "";
    }
    
    /**
     * 读取摄像头的特征
     */
    @SuppressLint("DefaultLocale")
    public void readCharacteristics()
    {
        // 摄像头支持的焦距
        float[] focalLengths = characteristics.get( CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS );
        // Characteristics must already be set, since this method has no null guard. A missing
        // focal-length key is treated as an empty array, which gives a maximum focal length of 0.
        if ( focalLengths == null )
        {
            // 默认焦距
            focalLengths = new float[0];
        }
        // The last array entry is taken as the maximum, without sorting.
        int focalLengthsCount = focalLengths.length;
        // 最大焦距（取最后一个焦距）
        float maxFocalLength = focalLengthsCount > 0 ? focalLengths[focalLengthsCount - 1] : 0;
        float[] finalFocalLengths = focalLengths;

        ArrayList<String> physicalCameraIds = new ArrayList<>();
        // 摄像头支持的物理相机id列表
        if ( DeviceCheck.isPhysicalCameraApiAvailable() )
        {
            // Reached only when DeviceCheck reports the physical-camera API as available;
            // otherwise the list stays empty.
            Set<String> physicalCameraIdsSet = characteristics.getPhysicalCameraIds();
            if ( !physicalCameraIdsSet.isEmpty() )
            {
                physicalCameraIds.addAll( physicalCameraIdsSet );
            }
        }
        
        
        StringBuilder physicalCameraIdsStr = new StringBuilder();
        for (String physicalCameraId : physicalCameraIds)
        {
            physicalCameraIdsStr.append( String.format( "%s、", physicalCameraId ) );
        }
        
        LogUtils.debug( TAG,
                "摄像头id: " + cameraId +
                        " 子物理镜头数量：" + physicalCameraIds.size() +
                        " 子物理镜头：" + physicalCameraIdsStr
        );
    
        // Fields are assigned before computeFieldOfView runs because it reads maxFocalLength from
        // the field, not from the local variable.
        this.focalLengths = finalFocalLengths;
        this.maxFocalLength = maxFocalLength;
        this.physicalCameraIds = physicalCameraIds;
        
        this.fieldOfView = computeFieldOfView();
    }
    
}
