/*
 * Describes one camera operation: a front/back switch, a lens switch, a normal open, a camera
 * close, a session reset or a session close. Each constructor first resets the defaults, then sets
 * the type, then may copy resolution, fps and picture settings from a CameraRfModel or a
 * SessionResolutionInfo. The is...Progress helpers sort the object into open, close or session
 * work by its type. progress_hadStart and progress_hadFinish share one start timestamp, so the
 * start call must come first for the duration to be logged. JXCameraSwitchProgress queues these
 * objects.
 */
package com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress;

import app.util.LogUtil;

import app.gl.Logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.capture.SessionResolutionInfo;

import download.model.CameraRfModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JXCameraSwitchInfo {

    /**
     * Kept only in source, so it documents which ints are meant but enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JXCameraSwitchType {}

    public static final int JXCameraSwitchTypeUnKnow = 0; //未知流程
    public static final int JXCameraSwitchTypeCameraRotate = 1; //前后摄像头切换流程
    public static final int JXCameraSwitchTypeCameraLens = 2; //多镜头切换流程
    public static final int JXCameraSwitchTypeCameraNormal = 3; //普通摄像头打开流程
    public static final int JXCameraSwitchTypeCloseCamera = 4; //关闭摄像头流程
    public static final int JXCameraSwitchTypeResetSession = 5; //重启session流程
    public static final int JXCameraSwitchTypeCloseSession = 6; //关闭session流程


    @Retention(RetentionPolicy.SOURCE)
    public @interface JXCameraStatusType {}

    public static final int JXCameraStatusType_WaitStartProgress = 0; //等待开始
    public static final int JXCameraStatusType_Device_WillOpen = 1; //device将要打开
    public static final int JXCameraStatusType_Device_OpenComplete = 2; //device打开完成
    public static final int JXCameraStatusType_Device_WillClose = 3; //device将要关闭
    public static final int JXCameraStatusType_Device_CloseComplete = 4; //device关闭完成
    public static final int JXCameraStatusType_Session_WillCreate = 5; //session将要打开
    public static final int JXCameraStatusType_Session_CreateComplete = 6; //session打开完成
    public static final int JXCameraStatusType_Session_WillClose = 7; //session将要关闭
    public static final int JXCameraStatusType_Session_CloseComplete = 8; //session关闭完成

    private static final String TAG = JXCameraSwitchInfo.class.getSimpleName();
    private static final String LogTag = "相机信息流程对象 - ";

    /**
     * Every constructor sets this from its argument after initDefaultValues has set it to Unknown.
     */
    public int cameraSwitchType = 0;  //当前操作的类型
    /**
     * May stay null; nothing in this class calls it.
     */
    @Nullable
    public JXCameraSwitchIgnoreInterface ignoreListener; //对于当前这个流程  检查，是否能够忽略关闭摄像头
    /**
     * Starts at WaitStartProgress (0); no method in this class changes it afterwards.
     */
    public int cameraStatusType = 0;
    public String newCameraId; //新的相机id
    /**
     * The field initializer and initDefaultValues both set 333; the single-argument constructor
     * leaves it at that value.
     */
    public int newCameraFacing = 333; //新的摄像头方向
    public int presetWidth; //预设大小
    public int presetHeight; //预设大小
    public int resolutionType; //按照分辨率的类型
    public int fps; //要打开的摄像头的 schedulerFps
    public int fpsType; //要打开的摄像头 fps类型
    public int followPresetWidth; //跟随动态大小
    public int followPresetHeight; //跟随动态大小
    public int followResolutionType; //按照分辨率的类型
    public int nativePictureWidth; //原身拍照大小
    public int nativePictureHeight; //原身拍照大小
    public boolean isHighFps; //要打开的摄像头是高清平衡 还是高清影像
    public boolean isHaveToNeedVideoNativePreview; //是否一定需要走原生预览才行

    /**
     * Set to false by initDefaultValues; no constructor sets it to true.
     */
    public boolean isCanIgnoreWhenSessionOrDeviceRunning; //如果【当前相机设备session打开状态】|| 【当前相机设备device打开状态】，是否能够忽略这个操作
    public boolean isNeedTakeNativePicture; //普通摄像头打开后，是否需要立刻拍一张照
    public boolean isExperiment60Fps; //普通摄像头打开后流程,当前摄像头是否支持里面开关参数显示 60帧

    public boolean isShowVisualEffect = true; //相机切换流程完成后,是否展示视觉反馈

    /**
     * True only when fpsType is 4. fpsType is copied from rfModel.fpsMode or from the info's
     * fpsType, and otherwise stays 0, which gives false.
     */
    public boolean judge_is60Fps() {
        return fpsType == 4;
    }

    /**
     * True only when the type is ResetSession (5).
     */
    public boolean isWantToResetSessionProgress() {
        return cameraSwitchType == JXCameraSwitchTypeResetSession;
    }

    public boolean isWantToCloseSessionProgress() {
        return cameraSwitchType == JXCameraSwitchTypeCloseSession;
    }

    public boolean isWantToCloseCameraProgress() {
        return cameraSwitchType == JXCameraSwitchTypeCloseCamera;
    }

    /**
     * True for Unknown (0), Rotate, Lens, Normal and any value outside 0 to 6; false only for
     * CloseCamera (4), ResetSession (5) and CloseSession (6).
     */
    public boolean isWantToOpenCameraProgress() {
        return cameraSwitchType != JXCameraSwitchTypeCloseCamera
                && cameraSwitchType != JXCameraSwitchTypeResetSession
                && cameraSwitchType != JXCameraSwitchTypeCloseSession;
    }

    /**
     * Zero means the operation has not started; progress_hadStart and progress_hadFinish both test
     * for this.
     */
    private long mProgressStartMillTime = 0; //流程开始时间 (耗时)

    /**
     * Only the fields reset by initDefaultValues get values; sizes, fps and the follow and native
     * fields keep Java defaults of 0 or false.
     */
    public JXCameraSwitchInfo(int cameraSwitchType) {

        //初始化默认值
        initDefaultValues();

        this.cameraSwitchType = cameraSwitchType;
    }

    /**
     * The model's values are copied after the type is set, so they replace the defaults that
     * initDefaultValues assigned to newCameraId, newCameraFacing and isExperiment60Fps.
     */
    public JXCameraSwitchInfo(int cameraSwitchType, @NonNull CameraRfModel rfModel) {

        //初始化默认值
        initDefaultValues();

        this.cameraSwitchType = cameraSwitchType;
        initWithRfModel(rfModel);
    }

    /**
     * Same order as the model constructor, but the values come from a SessionResolutionInfo.
     */
    public JXCameraSwitchInfo(int cameraSwitchType, @NonNull SessionResolutionInfo sessionResolutionFpsInfo) {

        //初始化默认值
        initDefaultValues();

        this.cameraSwitchType = cameraSwitchType;
        initWithSessionResolutionFpsInfo(sessionResolutionFpsInfo);
    }

    /**
     * Must run before anything else in each constructor. It overwrites cameraSwitchType with
     * Unknown, so each constructor sets the real type after calling it.
     */
    private void initDefaultValues() {
        cameraSwitchType = JXCameraSwitchTypeUnKnow;
        newCameraId = null;
        newCameraFacing = 333;
        isExperiment60Fps = false;
        isCanIgnoreWhenSessionOrDeviceRunning = false;
        cameraStatusType = JXCameraStatusType_WaitStartProgress;
        isNeedTakeNativePicture = false;
        isShowVisualEffect = true;
    }

    /**
     * Several fields are copied under different names: sizeMode becomes resolutionType, the
     * tracking fields become the follow fields, photo becomes native picture, highSpeed becomes
     * isHaveToNeedVideoNativePreview, and forced becomes isExperiment60Fps.
     */
    private void initWithRfModel(@NonNull CameraRfModel rfModel) {
        newCameraId = rfModel.cameraId;
        newCameraFacing = rfModel.facing;
        presetWidth = rfModel.width;
        presetHeight = rfModel.height;
        fps = rfModel.fps;
        resolutionType = rfModel.sizeMode;
        fpsType = rfModel.fpsMode;
        followPresetWidth = rfModel.trackingWidth;
        followPresetHeight = rfModel.trackingHeight;
        followResolutionType = rfModel.trackingMode;
        nativePictureWidth = rfModel.photoWidth;
        nativePictureHeight = rfModel.photoHeight;
        isHighFps = rfModel.highFps;
        isHaveToNeedVideoNativePreview = rfModel.highSpeed;
        isExperiment60Fps = rfModel.forced;
    }

    /**
     * Field names match one to one, so this copy mirrors initWithRfModel.
     */
    private void initWithSessionResolutionFpsInfo(@NonNull SessionResolutionInfo sessionResolutionFpsInfo) {
        newCameraId = sessionResolutionFpsInfo.newCameraId;
        newCameraFacing = sessionResolutionFpsInfo.newCameraFacing;
        presetWidth = sessionResolutionFpsInfo.presetWidth;
        presetHeight = sessionResolutionFpsInfo.presetHeight;
        fps = sessionResolutionFpsInfo.fps;
        resolutionType = sessionResolutionFpsInfo.resolutionType;
        fpsType = sessionResolutionFpsInfo.fpsType;
        followPresetWidth = sessionResolutionFpsInfo.followPresetWidth;
        followPresetHeight = sessionResolutionFpsInfo.followPresetHeight;
        followResolutionType = sessionResolutionFpsInfo.followResolutionType;
        nativePictureWidth = sessionResolutionFpsInfo.nativePictureWidth;
        nativePictureHeight = sessionResolutionFpsInfo.nativePictureHeight;
        isHighFps = sessionResolutionFpsInfo.isHighFps;
        isHaveToNeedVideoNativePreview = sessionResolutionFpsInfo.isHaveToNeedVideoNativePreview;
        isExperiment60Fps = sessionResolutionFpsInfo.isExperiment60Fps;
    }


    /*** 操作流程耗时打印 - start  ***/
    public void progress_hadStart() {
        // A second call keeps the first start time and logs nothing. The timestamp is never
        // cleared, so the same object can only be started once.
        if (mProgressStartMillTime > 0) {
            return;
        }
        mProgressStartMillTime = System.currentTimeMillis();
        LogUtil.logMessage(JXCameraSwitchInfo.LogTag + "流程已经开始：", JXCameraSwitchInfo.GetCameraSwitchTypeString(cameraSwitchType), JXCameraSwitchInfo.TAG);
    }

    /**
     * Does not clear the start time. Example: start at 1000 ms, then finish at 1350 ms and again
     * at 1500 ms, logs 350 and then 500.
     */
    public void progress_hadFinish() {
        String typeString = JXCameraSwitchInfo.GetCameraSwitchTypeString(cameraSwitchType);
        //流程完成
        {
            // Zero here means progress_hadStart was never called, so there is no duration and an
            // error is logged instead.
            if (mProgressStartMillTime == 0) {
                Logger.error(TAG, LogTag + "流程已经完成：" + typeString + " - 但没有流程开始时间 - 异常");
            } else {
                long costMillTime = System.currentTimeMillis() - mProgressStartMillTime;
                Logger.info(TAG, JXCameraSwitchInfo.LogTag + "流程已经完成：" + typeString + " - 时长(毫秒)：" + costMillTime);
            }
        }
    }

    /*** 操作流程耗时打印 - end  ***/

    //用于对于当前这个流程，当session和device运行打开中时，是否可以忽略
    public interface JXCameraSwitchIgnoreInterface {

        //返回：是否可以忽略
        default boolean isCanIgnore(@NonNull JXCameraSwitchInfo otherNeedInsertCameraSwitchInfo) { return false; }

    }


    /**
     * Maps 0 to 6 to their labels and any other int to the undefined-flow label; both logging
     * methods here and the queue's add log use it.
     */
    public static String GetCameraSwitchTypeString(@JXCameraSwitchType int type) {
        if (type == JXCameraSwitchInfo.JXCameraSwitchTypeUnKnow) {
            return "未知流程";
        } else if (type == JXCameraSwitchInfo.JXCameraSwitchTypeCameraRotate) {
            return "前后摄像头切换流程";
        } else if (type == JXCameraSwitchInfo.JXCameraSwitchTypeCameraLens) {
            return "多镜头切换流程";
        } else if (type == JXCameraSwitchInfo.JXCameraSwitchTypeCameraNormal) {
            return "普通摄像头打开流程";
        } else if (type == JXCameraSwitchInfo.JXCameraSwitchTypeCloseCamera) {
            return "关闭摄像头流程";
        } else if (type == JXCameraSwitchInfo.JXCameraSwitchTypeResetSession) {
            return "重启session流程";
        } else if (type == JXCameraSwitchInfo.JXCameraSwitchTypeCloseSession) {
            return "关闭session流程";
        } else {
            return "未定义流程";
        }
    }
}
