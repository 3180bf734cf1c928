/*
 * Runs a panorama capture over several gimbal positions and stitches the captured images into one
 * bitmap through native code. startCapture picks a position count from the configure.
 * moveToNextPosition then advances the 1-based currentIndex, passes a move payload from
 * buildMoveCommand to the listener after a delay, and starts a Timer that polls until
 * triggerDelayedCapture or a timeout; photos come back through addCapturedImage.
 * composePanoramaAsync copies the images, can mark the largest body found in each, and calls
 * composeBitmap on a background task. The capturing, composing and polling flags, imageList and
 * configure are the shared state, and stopCapture and resetData clear it.
 */
package com.pelrono.dratanix.module.panorama.other;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Bitmap;

import app.debug.LogUtils;
import app.util.ByteUtils;
import app.util.FileSaver;
import app.util.TaskRunner;
import app.util.ThreadUtils;

import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPose;
import com.pelrono.dratanix.module.panorama.model.JXPanoramaImageModel;

import app.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One flow runs at a time per helper, and every listener event goes through listenerRef, so events
 * are dropped without error once the listener has been collected.
 */
public class JXPanoramaHelper {
    public static final String TAG = JXPanoramaHelper.class.getSimpleName();
    public final static String LOG_PREFIX = "全景助手 - ";
    /**
     * Milliseconds added by polling ticks since the last startPolling; each tick adds
     * timerPollingTime, so this counts scheduled ticks, not measured wall time.
     */
    public long elapsedTime = 0;
    public Context context;
    public File cacheFile;
    public ArrayList<JXPanoramaImageModel> imageList;
    /**
     * Weak references keep the helper from holding the framework or the listener alive, and each
     * use checks get() for null first.
     */
    public WeakReference<JXNcnnFramework> frameworkRef;
    public WeakReference<PanoramaListener> listenerRef;
    public boolean capturing = false;// 全景拍摄状态标识
    public boolean composing = false;// 合成标识
    public boolean polling = false;// 轮询状态标识
    public TimerTask pollingTask;
    public Timer pollingTimer;// 全景拍照流程中轮询检测是否到达设定位置的计时器
    /**
     * Incremented before the move for a position is sent, so it is 1 while moving to and shooting
     * the first position, and it equals totalPositions at the last one.
     */
    public int currentIndex = 0;// 全景拍照流程中, 当前已拍摄的位置个数
    public int totalPositions = 0;// 全景拍照流程中, 总共要拍摄的位置个数
    /**
     * Set by startCapture and set to null by stopCapture, so callbacks that pass this field after
     * stopCapture pass null.
     */
    public JXPanoramaConfigure configure;

    public JXPanoramaHelper(Context ctx, JXNcnnFramework framework, PanoramaListener listener) {
        this.context = ctx;
        this.frameworkRef = new WeakReference<>(framework);
        this.listenerRef = new WeakReference<>(listener);
        // Starts with an empty list so clearCacheFiles and addCapturedImage can use imageList
        // without a null check.
        this.initImageList();
    }

    /**
     * These static accessors read or write one field, or forward one call, for code that holds a
     * helper reference; they add no checks of their own.
     */
    public static boolean isCaptureActive(JXPanoramaHelper helper) {
        return helper.capturing;
    }

    public static Bitmap composePanoramaBitmap(ArrayList<JXPanoramaImageModel> baseArr, JXPanoramaConfigure configure) {
        return composeBitmap(baseArr, configure);
    }

    public static boolean setComposing(JXPanoramaHelper helper, boolean value) {
        helper.composing = value;
        return value;
    }

    public static long getElapsedTime(JXPanoramaHelper helper) {
        return helper.elapsedTime;
    }

    public static long addElapsedTime(JXPanoramaHelper helper, long delta) {
        helper.elapsedTime += delta;
        return helper.elapsedTime;
    }

    public static void dispatchPollTick(JXPanoramaHelper helper, long delayMillis) {
        helper.onPollTick(delayMillis);
    }

    public static JXPanoramaConfigure getConfigure(JXPanoramaHelper helper) {
        return helper.configure;
    }

    public static int getCurrentIndex(JXPanoramaHelper helper) {
        return helper.currentIndex;
    }

    public static byte[] getMoveCommand(JXPanoramaConfigure configure, int currentIndex) {
        return buildMoveCommand(configure, currentIndex);
    }

    public static WeakReference getListenerRef(JXPanoramaHelper helper) {
        return helper.listenerRef;
    }

    public static int getTotalPositions(JXPanoramaHelper helper) {
        return helper.totalPositions;
    }

    public static void startPollingOf(JXPanoramaHelper helper) {
        helper.startPolling();
    }

    /**
     * The native crop returns [width, height], unlike the compose call, which puts a status code
     * first. nativeGetBitmap fills the new bitmap and a nonzero copy code gives null; a size that
     * Bitmap.createBitmap rejects, such as a width of 0, throws IllegalArgumentException, which is
     * printed, and null is returned.
     */
    public static Bitmap cropImageWithFile(String imageFilePath) {
        int[] resultInts = JXPanoramaHelper.nativeCropImageWithFile(imageFilePath);
        int width = resultInts[0];
        int height = resultInts[1];
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                int logCode_CopyBitmap = JXPanoramaHelper.nativeGetBitmap(bitmap);
                if (logCode_CopyBitmap == 0) {
                    Logger.debug(TAG, "cropImageWithFile: ok");
                    return bitmap;
                } else {
                    return null;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs the native stitcher on the caller's thread; composePanoramaAsync calls it from its
     * background step. It returns null for a null or empty list, any nonzero status, a
     * non-positive size or a failed pixel copy.
     */
    public static Bitmap composeBitmap(ArrayList<JXPanoramaImageModel> baseArr, JXPanoramaConfigure configure) {
        if (baseArr == null || baseArr.size() == 0) {
            return null;
        }
        Bitmap bitmap = null;
        // [logCode, width, height]
        int[] resultInts = JXPanoramaHelper.nativeComposePanoramaWithFiles(baseArr, configure);
        // Status 0 means stitched, 1 means more images are needed, and 2 or any other value is a
        // failure; only status 0 can produce a bitmap.
        int logCode = resultInts[0];
        int sucWidth = resultInts[1];
        int sucHeight = resultInts[2];
        if (logCode == 0) {// 合成成功
            if (sucWidth <= 0 || sucHeight <= 0) {// 异常
                Logger.debug(TAG, LOG_PREFIX + "合成核心 - 合成失败");
                return null;
            }
            Logger.debug(TAG, LOG_PREFIX + "合成核心 - 合成成功");
            try {
                // The stitched result stays on the native side; nativeGetBitmap copies it into
                // this newly allocated ARGB_8888 bitmap of the reported size and returns 0 on
                // success.
                bitmap = Bitmap.createBitmap(sucWidth, sucHeight, Bitmap.Config.ARGB_8888);
                if (bitmap != null) {
                    int logCode_CopyBitmap = JXPanoramaHelper.nativeGetBitmap(bitmap);
                    if (logCode_CopyBitmap == 0) {
                        return bitmap;
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, LOG_PREFIX + "合成核心 - 合成后的全景图片数据读取失败");
            return null;
        } else if (logCode == 1) {//"需要更多的图片"
            Logger.debug(TAG, LOG_PREFIX + "合成核心 - 需要更多图片");
        } else if (logCode == 2) {
            Logger.debug(TAG, LOG_PREFIX + "合成核心 - 合成失败");
        } else {// 未知
            Logger.debug(TAG, LOG_PREFIX + "合成核心 - 合成失败");
        }
        // bitmap is still null on these paths, so every nonzero status returns null.
        return bitmap;
    }

    /**
     * contents is copied into baseArr so later changes to the caller's list do not affect the
     * background work, but the model objects are shared and doInBackground writes
     * notAllowFeatureRect into them. onComposeStart fires before the size check, so with fewer
     * than two images the listener gets onComposeStart and then onCaptureFailed.
     */
    public void composePanoramaAsync(TaskRunner taskRunner, ArrayList<JXPanoramaImageModel> contents) {
        // composing blocks a second composition until onSuccess clears it.
        if (this.composing) {
            return;
        }
        this.composing = true;
        Logger.debug(TAG, LOG_PREFIX + "准备开始合成全景图片 - 调用代理 - 显示loading框，发送指令让设备回正等");
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onComposeStart(this.configure);
        }
        ArrayList<JXPanoramaImageModel> baseArr = new ArrayList<>();
        if (contents != null && contents.size() > 0) {
            baseArr.addAll(contents);
        }
        if (baseArr.size() < 2) {// 异常
            this.composing = false;
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onCaptureFailed(this.configure);
            }
            return;
        }
        // Captured now because stopCapture sets configure to null during the background work and
        // resetData can swap imageList; onSuccess compares the captured list with the current one
        // to detect that swap.
        final JXPanoramaConfigure composeConfigure = this.configure;
        final ArrayList<JXPanoramaImageModel> composeList = this.imageList;
        TaskRunner.TaskCallback<Bitmap> tc = new TaskRunner.TaskCallback<Bitmap>() {

            @Override
            public Bitmap doInBackground() {
                Logger.debug(getTag(), LOG_PREFIX + "开始异步合成全景图片");

                JXNcnnFramework framework = null;

                if (frameworkRef != null && frameworkRef.get() != null) {
                    framework = frameworkRef.get();
                }
                // Pose detection runs only for the separated theme, with separated_isDetectPose
                // set and the framework still alive; init and release enclose the whole loop, so
                // the pose model is loaded once per composition.
                if (composeConfigure.judge_isThemeTypeSeparated()) {
                    if (composeConfigure.separated_isDetectPose && framework != null) {
                        Logger.debug(TAG, "开始检测人体");
                        framework.nativeNcnnPoseInit(context.getAssets());
                        int count = baseArr.size();
                        for (int i = 0; i < count; i++) {
                            JXPanoramaImageModel temp = baseArr.get(i);
                            String path = temp.imageFile.getAbsolutePath();
                            JXNcnnPose[] objects = framework.nativeNcnnPoseDetectFilePath(path);
                            int noc = (objects == null) ? 0 : objects.length;
                            LogUtils.log("图片下标：", i, " 识别出来的人体数 ", noc, TAG);
                            // The body with the largest getSize wins: sizes 40, 120 and 90 pick
                            // the second. Because maxSize starts at 0, a body of size 0 or less is
                            // never chosen. Its rect goes into notAllowFeatureRect, which reaches
                            // the native stitcher with baseArr; images with no pick keep their
                            // earlier value.
                            if (noc > 0) {
                                JXNcnnPose poseDetectObj = null;
                                int maxSize = 0;
                                for (int j = 0; j < noc; j++) {
                                    JXNcnnPose pose = objects[j];
                                    int thisSize = pose.getSize();
                                    if (thisSize > maxSize) {
                                        maxSize = thisSize;
                                        poseDetectObj = pose;
                                    }
                                }
                                if (poseDetectObj != null) {
                                    Logger.debug(TAG, "不允许提取特征范围：" + poseDetectObj.getRect());
                                    temp.notAllowFeatureRect = poseDetectObj.getRect();
                                }
                            }
                        }
                        framework.nativeNcnnPoseRelease();
                    }
                }
                return composeBitmap(baseArr, composeConfigure);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // composing is cleared here and not when doInBackground returns, so a second
                // composePanoramaAsync call is refused until this callback has run.
                composing = false;// 合成工作结束了
                // If resetData ran during composition, it replaced imageList and left the old
                // files on disk; composeList still holds them, so they are deleted now.
                if (imageList != composeList) {// The flow was reset during composition.
                    for (int i = 0; i < composeList.size(); i++) {
                        deleteFile(composeList.get(i).imageFile);
                    }
                }
                Logger.debug(TAG, LOG_PREFIX + "异步合成全景图片已完成 - 现在回主线程调用代理");
                if (bitmap != null) {
                    Logger.debug(TAG, LOG_PREFIX + "图片合成成功：" + capturing);
                    if (JXPanoramaHelper.this.listenerRef != null && JXPanoramaHelper.this.listenerRef.get() != null) {
                        // A stitched bitmap reaches the listener only while the flow is still
                        // capturing, and after stopCapture it is dropped without a callback, while
                        // a failure is always reported. Both pass the current configure field, not
                        // composeConfigure.
                        if (capturing) {
                            JXPanoramaHelper.this.listenerRef.get().onComposeSuccess(bitmap, configure);
                        }
                    }
                } else {// 合成失败
                    Logger.debug(TAG, LOG_PREFIX + "图片合成失败");
                    if (JXPanoramaHelper.this.listenerRef != null && JXPanoramaHelper.this.listenerRef.get() != null) {
                        JXPanoramaHelper.this.listenerRef.get().onComposeFailed(configure);
                    }
                }
            }
        };
        taskRunner.execute(tc);
    }

    public final void initImageList() {
        this.imageList = new ArrayList<>();
    }

    /**
     * Resets the counters and stops polling but leaves capturing and configure as they are;
     * stopCapture and startCapture handle those two.
     */
    public final void resetData() {
        Logger.debug(TAG, LOG_PREFIX + "清除所有全景数据");
        this.currentIndex = 0;
        this.totalPositions = 0;
        this.elapsedTime = 0;
        boolean wasComposing = this.composing;
        this.composing = false;
        this.stopPollingTimer();
        // clearCacheFiles also calls nativePanoramaRelease, so while a composition is running both
        // the file deletion and the native release are skipped, and only the list reference is
        // swapped.
        if (wasComposing) {
            // The running composition still reads these files; it deletes them when it ends.
            this.imageList = new ArrayList<>();
        } else {
            this.clearCacheFiles();
        }
    }

    /**
     * 清除所有关于全景拍照的流程数据
     * 如果全景拍摄流程正在进行中，则直接终止
     */
    public void stopCapture() {
        Logger.debug(TAG, LOG_PREFIX + "结束全景拍照，开始准备清除数据等流程操作");
        // capturing is cleared first so pending delayed move and capture runnables see false and
        // do nothing; onFlowReset then gets the configure that was active before the reset.
        this.capturing = false;
        this.resetData();
        JXPanoramaConfigure oldConfigure = this.configure;
        this.configure = null;
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onFlowReset(oldConfigure);
        }
    }

    public boolean isComposing() {
        return this.composing;
    }

    public boolean isCapturing() {
        return this.capturing;
    }

    /**
     * 开始全景拍照流程
     */
    public void startCapture(JXPanoramaConfigure newConfigure) {
        Logger.debug(TAG, LOG_PREFIX + "开始全景拍照流程");
        if (this.capturing) {// 如果全景拍摄流程正在进行中，则直接忽略
            return;
        }
        // resetData deletes the files of the previous run (after any running composition ends)
        // and releases native state when no composition is running. It leaves
        // capturing and configure as they are, so configure is replaced just below.
        this.resetData();
        int newThemeType = newConfigure.themeType;
        int newNormalType = newConfigure.normalType;
        int newSeparatedType = newConfigure.separatedType;
        this.configure = newConfigure;
        JXPanoramaHelper.this.totalPositions = 0;
        // themeType 2 takes separatedType as the count, and themeType 1 maps normalType through
        // getPositionCount (normalType 4 gives 15). Any other theme leaves 0, so
        // moveToNextPosition reports onAllPositionsDone at once.
        if (newThemeType == 2) {
            this.totalPositions = newSeparatedType;
        } else if (newThemeType == 1) {
            int totalPositions = getPositionCount(newNormalType);
            this.totalPositions = totalPositions;
        }
        this.capturing = true;
        Logger.debug(TAG, LOG_PREFIX + "调用代理 - 全景拍照流程开始");
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onCaptureStart(newConfigure);// 回调代理
        }
        // Runs after capturing is set, which moveToNextPosition requires; it raises currentIndex
        // from 0 to 1 and schedules the first move.
        this.moveToNextPosition();
    }

    /**
     * 全景拍照流程中轮询检测是否到达设定位置的计时器停止指令执行
     */
    public final synchronized void stopPollingTimer() {
        if (this.pollingTimer != null) {
            Logger.debug(TAG, LOG_PREFIX + "结束 轮询检测是否到达位置的定时器");
            // A cancelled Timer cannot schedule again, so it is nulled and startPolling creates a
            // new one each time.
            this.pollingTimer.cancel();
            this.pollingTimer.purge();
            this.pollingTimer = null;
        }
        if (this.pollingTask != null) {
            // java.util.Timer refuses to schedule a cancelled TimerTask, so the task is dropped
            // too and startPolling builds a new one.
            this.pollingTask.cancel();
            this.pollingTask = null;
        }
        // With polling false, triggerDelayedCapture ignores calls until the next startPolling.
        this.polling = false;
    }

    /**
     * 轮询步长执行
     */
    public final void onPollTick(long delayMillis) {
        // When called by the polling task, this runs on the Timer thread, so onPollingTick and
        // onPollingTimeout reach the listener on that thread. configure is read once into a local,
        // and the method returns quietly when no flow is configured.
        JXPanoramaConfigure configure = this.configure;
        if (configure == null) return;
        // The comparison is strict: with timerPollingTime 200 and timerTimeOut 1000, the ticks at
        // 200 through 1000 call onPollingTick, and the tick at 1200 stops the timer and calls
        // onPollingTimeout.
        if (delayMillis > configure.timerTimeOut) {// 超时
            Logger.warn(TAG, LOG_PREFIX + "轮询检测是否到达位置的定时器 超时!!!");
            this.stopPollingTimer();
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onPollingTimeout(this.currentIndex, this.totalPositions, this.configure);
            }
        } else {
            Logger.warn(TAG, LOG_PREFIX + "轮询检测是否到达位置的定时器 触发");
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onPollingTick(this.currentIndex, this.totalPositions, this.configure);
            }
        }
    }

    /**
     * 全景拍照流程中轮询检测是否到达设定位置的计时器执行
     */
    public final synchronized void startPolling() {
        // Stopping first keeps at most one polling task scheduled; if the flow has already ended,
        // no new timer starts.
        this.stopPollingTimer();
        if (!JXPanoramaHelper.this.capturing) return;
        Logger.debug(TAG, LOG_PREFIX + "开始 轮询检测是否到达位置的定时器");
        this.elapsedTime = 0;
        this.polling = true;
        JXPanoramaConfigure configure = this.configure;
        long timerDelay = configure.timerPollingDelayTime;
        long timerRepeat = configure.timerPollingTime;
        this.pollingTimer = new Timer();
        // stopPollingTimer has just set pollingTask to null, so a new task is built on every call.
        if (this.pollingTask == null) {
            this.pollingTask = new TimerTask() {
                @Override
                public void run() {
                    addElapsedTime(JXPanoramaHelper.this, timerRepeat);
                    onPollTick(JXPanoramaHelper.this.elapsedTime);
                }
            };
        }
        // The first tick comes after timerPollingDelayTime milliseconds, then one every
        // timerPollingTime milliseconds with fixed-delay scheduling.
        this.pollingTimer.schedule(this.pollingTask, timerDelay, timerRepeat);
    }

    /**
     * Acts only while capturing and polling, so a trigger after polling has stopped or timed out
     * is ignored. Polling stops at once, so no timeout can fire during the capture delay.
     */
    public void triggerDelayedCapture() {
        if (!this.capturing) return;
        if (!this.polling) {// 如果没有在轮询时间段内，则直接忽略
            return;
        }
        this.stopPollingTimer();
        ThreadUtils.runOnMainThreadDelayed(configure.delayToTakePicture, new Runnable() {
            @Override
            public void run() {
                Logger.debug(getTag(), LOG_PREFIX + "延时拍照任务触发 - 调用代理进行开始拍照");
                // capturing is checked again because stopCapture can run during
                // delayToTakePicture; onTakePicture gets currentIndex as it is when the runnable
                // runs.
                if (!JXPanoramaHelper.this.capturing) {// 全景拍摄流程已结束，则直接忽略
                    Logger.debug(TAG, LOG_PREFIX + "全景拍照流程已结束，不进行拍照");
                    return;
                }
                if (JXPanoramaHelper.this.listenerRef != null && JXPanoramaHelper.this.listenerRef.get() != null) {
                    JXPanoramaHelper.this.listenerRef.get().onTakePicture(JXPanoramaHelper.this.currentIndex, totalPositions, configure);
                }
            }
        });
    }

    public void moveToNextPosition() {
        Logger.debug(TAG, LOG_PREFIX + "全景拍照流程需要移动到下一个位置");
        if (!this.capturing) {// 如果全景拍摄流程未在进行中，则直接忽略
            return;
        }
        // Once the index has reached the total, polling stops and onAllPositionsDone fires instead
        // of a move; e.g. with 5 positions, the call after shooting index 5 ends up here.
        if (this.currentIndex >= this.totalPositions) {// 全景拍摄流程已经完成所有位置的拍摄
            Logger.debug(TAG, LOG_PREFIX + "全景拍照已经完成所有位置的拍摄");
            this.stopPollingTimer();
            Logger.debug(TAG, LOG_PREFIX + "调用代理 - 所有位置拍摄完成");
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onAllPositionsDone(configure);
            }
        } else {
            this.currentIndex = this.currentIndex + 1;
            long delay = configure.delayToMoveTime;
            Logger.debug(TAG, LOG_PREFIX + "开始延时执行 - 发送云台移动到下个位置的指令");
            ThreadUtils.runOnMainThreadDelayed(delay, new Runnable() {
                @Override
                public void run() {
                    Logger.debug(getTag(), LOG_PREFIX + "延时移动任务触发 - 调用代理发送指令告知云台移动到下一个位置");
                    if (!JXPanoramaHelper.this.capturing) {// 全景拍摄流程已结束，则直接忽略
                        Logger.debug(TAG, LOG_PREFIX + "全景拍照流程已结束，不进行移动");
                        return;
                    }
                    // Reads currentIndex when the runnable fires, and buildMoveCommand expects it
                    // 1-based; polling starts only after the move payload has gone to the
                    // listener.
                    byte[] moveData = buildMoveCommand(configure, currentIndex);
                    if (JXPanoramaHelper.this.listenerRef != null && JXPanoramaHelper.this.listenerRef.get() != null) {
                        JXPanoramaHelper.this.listenerRef.get().onMoveCommand(JXPanoramaHelper.this.currentIndex, totalPositions, moveData, configure);
                    }
                    startPolling();
                }
            });
        }
    }

    /**
     * 清除相关缓存文件(如合成的图片，拍摄的图片等数据)
     */
    public final void clearCacheFiles() {
        // Deletes the cache and image files, empties the list and releases native panorama state;
        // resetData skips this while a composition still reads the files.
        Logger.debug(TAG, LOG_PREFIX + "清除相关缓存文件(如合成的图片，拍摄的图片等数据)");
        if (this.cacheFile != null) {
            this.deleteFile(this.cacheFile);
            this.cacheFile = null;
        }
        for (int i = 0; i < this.imageList.size(); i++) {
            JXPanoramaImageModel temp = this.imageList.get(i);
            File imageFile = temp.imageFile;
            if (imageFile != null) {
                this.deleteFile(imageFile);
            }
        }
        this.imageList.clear();
        JXPanoramaHelper.nativePanoramaRelease();
    }

    /**
     * Null, missing files and directories are ignored, and the result of delete is not checked.
     */
    public void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 保存图片到本地缓存文件夹中
     */
    public File saveBitmapToCache(Bitmap bitmap) {
        // Writes the bitmap as JPEG at quality 100 to the app cache directory, named from
        // FileSaver.timestampMillis(). A create or write failure is only logged, and the File is
        // returned anyway, so it may be missing or incomplete.
        if (bitmap == null) {
            return null;
        }
        Logger.debug(TAG, LOG_PREFIX + "开始保存拍摄的图片到本地文件夹(临时存储)");
        String fileName = FileSaver.timestampMillis();
        File file = new File(this.context.getCacheDir(), StringUtils.concat(fileName, ".jpg"));
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.debug(TAG, LOG_PREFIX + "保存拍摄的图片到本地文件夹失败(1)");
                e.printStackTrace();
            }
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            Logger.debug(TAG, LOG_PREFIX + "保存拍摄的图片到本地文件夹失败(2)");
            e.printStackTrace();
        }
        Logger.debug(TAG, LOG_PREFIX + "完成保存拍摄的图片到本地文件夹(临时存储)");
        return file;
    }

    /**
     * A null model reports onCaptureFailed even when no flow is running, while a non-null model is
     * stored only while capturing and is otherwise ignored.
     */
    public void addCapturedImage(JXPanoramaImageModel imageInfoModel) {
        if (imageInfoModel != null) {
            if (!this.capturing) {// 如果全景拍摄流程未在进行中，则直接忽略
                return;
            }
            this.imageList.add(imageInfoModel);
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onImageAdded(imageInfoModel, this.configure);
            }
        } else {
            Logger.warn(TAG, LOG_PREFIX + "全景拍摄图片数据是空的 - 异常！");
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().onCaptureFailed(this.configure);
            }
        }
    }

    /**
     * Returns the live list, not a copy; resetData may replace it during composition, so a
     * reference held by a caller can go stale.
     */
    public ArrayList<JXPanoramaImageModel> getImageList() {
        return this.imageList;
    }

    static {
        // Loads the native library when the class is initialized, before any native method here
        // can run.
        System.loadLibrary("opencv-panorama");// 加载库文件
    }

    /**
     * normalType 1 gives 5 positions, 2 and 3 give 9, 4 gives 15, and any other value gives 0.
     */
    public static int getPositionCount(int normalType) {
        int totalPositions = 0;
        if (normalType == 1) {
            return 5;
        } else if (normalType == 2) {
            return 9;
        } else if (normalType == 3) {
            return 9;
        } else if (normalType == 4) {
            return 15;
        }
        return totalPositions;
    }

    /**
     * @param configure 配置信息
     * @param index     当前拍摄的图片下标(注意：不是以0开始的)
     */
    public static byte[] buildMoveCommand(JXPanoramaConfigure configure, int index) {
        // bleProgramType 2 scales degrees by 10 and flips the horizontal sign; any other value
        // scales by 100.
        boolean isConvert = configure.bleProgramType == 2;
        int symbol = 1;
        if (isConvert) {
            symbol = 10;
        } else {
            symbol = 100;
        }
        byte[] dataBytes = null;
        if (!configure.judge_isThemeTypeNormal()) {// 拼接图
            int angle = configure.isDeviceOrientationPortrait ? configure.separated_portrait_positionOffsetAngle : configure.separated_landscape_positionOffsetAngle;
            int total = configure.separatedType;
            // Wraps the 1-based index into 1..total: with total 3, index 4 gives idx 1. A total of
            // 0 throws ArithmeticException here.
            int idx = (index - 1) % total + 1;
            // Offsets are symmetric around the middle: total 3 and angle 30 give +30, 0 and -30
            // for idx 1, 2 and 3, and total 4 gives 1.5, 0.5, -0.5 and -1.5 times the angle.
            float offset = ((total + 1) / 2f - idx) * angle * 1.0f;
            if (isConvert) {
                offset = -offset;
            }
            // The cast binds to offset before the multiply, so the fraction is cut toward zero
            // first: with symbol 100, offset 45.0 gives 4500 and offset 22.5 gives 2200.
            int realValue = (int) offset * symbol;
            byte[] zero = ByteUtils.shortToBytesLE(0);
            byte[] verticalBytes = ByteUtils.shortToBytesLE(0);
            byte[] horizontalBytes = ByteUtils.shortToBytesLE(realValue);
            // Type 2 gives four bytes, vertical then horizontal; type 1 puts a zero value in front
            // for six bytes; any other type returns null. In this branch the vertical value is
            // always 0.
            if (configure.bleProgramType == 2) {
                dataBytes = new byte[]{verticalBytes[0], verticalBytes[1], horizontalBytes[0], horizontalBytes[1]};
            } else if (configure.bleProgramType == 1) {
                dataBytes = new byte[]{zero[0], zero[1], verticalBytes[0], verticalBytes[1], horizontalBytes[0], horizontalBytes[1]};
            }
        } else {// 常规图
            boolean isHorizontal = configure.isDeviceOrientationPortrait;
            // The portrait flag picks the portrait or the landscape angles for both axes.
            int horizontalOffsetAngle = isHorizontal ? configure.normal_portrait_horizontal_positionOffsetAngle : configure.normal_landscape_horizontal_positionOffsetAngle;
            int verticalOffsetAngle = isHorizontal ? configure.normal_portrait_vertical_positionOffsetAngle : configure.normal_landscape_vertical_positionOffsetAngle;
            int normalType = configure.normalType;
            int totalPositions = JXPanoramaHelper.getPositionCount(normalType);
            // normalType 1 and 2 are single rows of 5 and 9 columns, and 3 and 4 are three rows of
            // 3 and 5 columns. Any other normalType leaves fieldNumber at 0, and the division
            // below throws ArithmeticException.
            int fieldNumber = 0;
            if (normalType == 1) {
                fieldNumber = totalPositions;
            }
            if (normalType == 2) {
                fieldNumber = totalPositions;
            }
            if (normalType == 3) {
                fieldNumber = totalPositions / 3;
            }
            if (normalType == 4) {
                fieldNumber = totalPositions / 3;
            }
            int memberNumber = totalPositions / fieldNumber;
            // Indexes run row by row: with normalType 3, index 5 is row 2, column 2, the center,
            // where both offsets are 0, and index 1 is row 1, column 1, with offsets of plus one
            // vertical and plus one horizontal angle.
            int rowIdx = ((index - 1) / fieldNumber) + 1;
            int columnIdx = ((index - 1) % fieldNumber) + 1;
            float verticalOffset = (((memberNumber + 1) / 2f) - rowIdx) * verticalOffsetAngle * 1.0f;
            float horizontalOffset = (((fieldNumber + 1) / 2f) - columnIdx) * horizontalOffsetAngle * 1.0f;
            // Only the horizontal axis is flipped for bleProgramType 2, and both values are cut to
            // integers before scaling, as in the separated branch.
            if (isConvert) {
                horizontalOffset = -horizontalOffset;
            }
            int verticalValue = (int) verticalOffset * symbol;
            int horizontalValue = (int) horizontalOffset * symbol;
            byte[] zero = ByteUtils.shortToBytesLE(0);
            byte[] verticalBytes = ByteUtils.shortToBytesLE(verticalValue);
            byte[] horizontalBytes = ByteUtils.shortToBytesLE(horizontalValue);
            if (configure.bleProgramType == 2) {
                dataBytes = new byte[]{verticalBytes[0], verticalBytes[1], horizontalBytes[0], horizontalBytes[1]};
            } else if (configure.bleProgramType == 1) {
                dataBytes = new byte[]{zero[0], zero[1], verticalBytes[0], verticalBytes[1], horizontalBytes[0], horizontalBytes[1]};
            }
        }
        return dataBytes;
    }

    /**
     * These native methods come from the opencv-panorama library loaded above; sizes and status
     * come back as int arrays, and pixels come out only through nativeGetBitmap.
     */
    private static native int[] nativeCropImageWithFile(String imageFilePath);

    private static native int[] nativeComposePanoramaWithFiles(ArrayList<JXPanoramaImageModel> baseArr, JXPanoramaConfigure configure);

    private static native int nativeGetBitmap(Bitmap bitmap);

    private static native void nativePanoramaRelease();

    public static int identity(int num) {
        return num;
    }

    public static String getTag() {
        return TAG;
    }

    public static WeakReference getFrameworkRef(JXPanoramaHelper helper) {
        return helper.frameworkRef;
    }

    public static Context getContext(JXPanoramaHelper helper) {
        return helper.context;
    }

    /**
     * Receives every flow event; polling ticks and timeouts arrive on the Timer thread, delayed
     * move and capture events through ThreadUtils.runOnMainThreadDelayed, and index arguments are
     * 1-based.
     */
    public interface PanoramaListener {
        void onCaptureStart(JXPanoramaConfigure configure);

        void onTakePicture(int index, int total, JXPanoramaConfigure configure);

        void onImageAdded(JXPanoramaImageModel imageInfoModel, JXPanoramaConfigure configure);

        /**
         * commandData is the 4- or 6-byte payload from buildMoveCommand, or null when
         * bleProgramType is neither 1 nor 2.
         */
        void onMoveCommand(int index, int total, byte[] commandData, JXPanoramaConfigure configure);

        void onComposeStart(JXPanoramaConfigure configure);

        void onComposeSuccess(Bitmap bitmap, JXPanoramaConfigure configure);

        void onComposeFailed(JXPanoramaConfigure configure);

        void onAllPositionsDone(JXPanoramaConfigure configure);

        void onPollingTimeout(int index, int total, JXPanoramaConfigure configure);

        void onPollingTick(int index, int total, JXPanoramaConfigure configure);

        void onCaptureFailed(JXPanoramaConfigure configure);

        void onFlowReset(JXPanoramaConfigure oldConfigure);
    }
}
