/*
 * Drives a multi-position panorama capture on a gimbal and stitches the photos through a native
 * library. startCapture works out how many positions to shoot and calls moveToNextPosition, which
 * after a delay gives the listener a move command from buildMoveCommand and starts a Timer that
 * polls until triggerDelayedCapture or a timeout stops it. triggerDelayedCapture then asks the
 * listener for a photo after a further delay. Photos enter the shared images list through
 * addImage, and composeAsync stitches a copy of a list on a background executor, optionally
 * masking detected people first. The running and composing flags gate these steps, and resetState
 * defers deleting files while a compose may still be reading them.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.panorama.other;

import android.content.Context;
import android.graphics.Bitmap;

import app.common.AsyncExecutor;
import app.common.ByteConverter;
import app.common.ImageSaver;

import app.buffer.LogUtils;

import com.pelrono.dratanix.functionModuleAbout.functionModules.panorama.model.JXPanoramaImageModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPose;

import app.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.report.ReportHelper;

import app.util.ThreadUtils;

/**
 * 全景助手类 - 提供全景拍照核心功能
 */
public class JXPanoramaHelper {

    public static final String TAG = "JXPanoramaHelper";
    public static final String LOG_PREFIX = "全景助手 - ";

    static {
        // Every native method below depends on this library, so it must load before the class is
        // used; a load failure surfaces as an UnsatisfiedLinkError when the class initialises.
        System.loadLibrary("opencv-panorama");
    }

    // 弱引用
    public WeakReference<PanoramaListener> listenerRef;
    /**
     * The framework is held weakly, so pose detection in composeAsync is simply skipped once it
     * has been collected.
     */
    public WeakReference<JXNcnnFramework> frameworkRef;
    public Context context;

    // 图片数据
    public ArrayList<JXPanoramaImageModel> images;

    // 配置
    public JXPanoramaConfigure configure;

    // 状态标记
    public boolean running = false;
    /**
     * Set by composeAsync and cleared only in onPostResult or on the not-enough-images path. While
     * it is set, resetState moves images into pendingReleaseImages instead of deleting their
     * files.
     */
    public boolean composing = false;  // 合成中标志
    // Images from a stopped run whose files are removed once the running compose posts its result
    private ArrayList<JXPanoramaImageModel> pendingReleaseImages;
    /**
     * True only between startPolling and stopPolling. triggerDelayedCapture ignores calls while it
     * is false, so a capture can only follow an active poll.
     */
    public boolean polling = false;    // 轮询中标志
    /**
     * 1-based index of the position being handled: 0 before the first move, then raised by
     * moveToNextPosition before its delayed command runs.
     */
    public int currentIndex = 0;
    public int totalPositions = 0;

    // 临时文件
    public File tempFile;

    // 定时器（轮询）
    public Timer pollingTimer; // 轮询定时器
    public TimerTask pollingTask;        // 轮询任务
    /**
     * Sum of polling intervals since polling started, compared against timerTimeOut in
     * onPollingCheck.
     */
    public long pollingElapsed = 0;             // 轮询已用时间（毫秒）

    /**
     * 全景事件回调接口
     */
    public interface PanoramaListener {
        /**
         * 全景拍照流程开始
         *
         * @param configure 配置对象
         */
        void onCaptureStarted(JXPanoramaConfigure configure);

        /**
         * 需要移动到下一个位置
         *
         * @param currentIndex   当前位置索引（从1开始）
         * @param totalPositions 总位置数
         * @param command        移动指令
         * @param configure      配置对象
         */
        void onMoveCommand(int currentIndex, int totalPositions, byte[] command, JXPanoramaConfigure configure);

        /**
         * 轮询触发
         *
         * @param currentIndex   当前位置索引（从1开始）
         * @param totalPositions 总位置数
         * @param configure      配置对象
         */
        void onPollingTrigger(int currentIndex, int totalPositions, JXPanoramaConfigure configure);

        /**
         * 轮询超时回调
         *
         * @param currentIndex   当前位置索引（从1开始）
         * @param totalPositions 总位置数
         * @param configure      配置对象
         */
        void onPollingTimeout(int currentIndex, int totalPositions, JXPanoramaConfigure configure);

        /**
         * 需要拍摄照片
         *
         * @param currentIndex   当前位置索引（从1开始）
         * @param totalPositions 总位置数
         * @param configure      配置对象
         */
        void onTakePicture(int currentIndex, int totalPositions, JXPanoramaConfigure configure);

        /**
         * 图片已添加到列表
         *
         * @param model     图片模型
         * @param configure 配置对象
         */
        void onImageAdded(JXPanoramaImageModel model, JXPanoramaConfigure configure);

        /**
         * 所有位置拍摄完成
         *
         * @param configure 配置对象
         */
        void onAllPositionsDone(JXPanoramaConfigure configure);

        /**
         * 全景拍照流程结束（已经重置所有数据）
         *
         * @param configure 配置对象
         */
        void onCaptureStopped(JXPanoramaConfigure configure);

        /**
         * 合成开始
         *
         * @param configure 配置对象
         */
        void onComposeStart(JXPanoramaConfigure configure);

        /**
         * 合成完成 - 成功
         *
         * @param panorama  合成后的全景图片
         * @param configure 配置对象
         */
        void onComposeSuccess(Bitmap panorama, JXPanoramaConfigure configure);

        /**
         * 合成完成 - 失败
         *
         * @param configure 配置对象
         */
        void onComposeFailed(JXPanoramaConfigure configure);

        /**
         * 图片数据不足或图片数据异常
         *
         * @param configure 配置对象
         */
        void onComposeNotReady(JXPanoramaConfigure configure);
    }

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param framework ncnn框架引用
     * @param listener  事件监听器
     */
    public JXPanoramaHelper(Context context, JXNcnnFramework framework, PanoramaListener listener) {
        this.context = context;
        this.frameworkRef = new WeakReference<>(framework);
        // Holding the listener weakly means callbacks silently stop once the caller drops it. That
        // is why every notification re-checks listenerRef.get().
        this.listenerRef = new WeakReference<>(listener);

        // 初始化图片列表
        initImageList();
    }

    /**
     * 初始化图片列表
     */
    public final void initImageList() {
        images = new ArrayList<>();
    }

    /**
     * 开始全景拍照流程
     */
    public void startCapture(JXPanoramaConfigure configure) {
        LogUtils.debug(TAG, LOG_PREFIX + "开始全景拍照流程");

        // A second start during a run is ignored. The log line above still prints.
        if (running) return;

        // Clears the index, the position count and the cached images from any earlier run before
        // the new configuration is stored.
        resetState();

        int themeType = configure.themeType;
        int normalType = configure.normalType;
        int separatedType = configure.separatedType;

        this.configure = configure;

        // 计算总位置数
        int totalPositions = 0;
        // themeType 1 uses the fixed grid size (normalType 3 gives 9 positions). themeType 2 uses
        // separatedType directly. Any other theme leaves 0 positions, so the moveToNextPosition
        // call below immediately reports onAllPositionsDone.
        if (themeType == 1) {
            totalPositions = getNormalTypeCount(normalType);
        } else if (themeType == 2) {
            totalPositions = separatedType;
        }

        this.totalPositions = totalPositions;

        running = true;

        // 通知代理全景拍照流程开始
        LogUtils.debug(TAG, LOG_PREFIX + "调用代理 - 全景拍照流程开始");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCaptureStarted(configure);
        }

        // 开始第一个位置
        moveToNextPosition();
    }

    /**
     * 停止全景拍照流程
     */
    public void stopCapture() {
        LogUtils.debug(TAG, LOG_PREFIX + "结束全景拍照，开始准备清除数据等流程操作");

        // Cleared first so that delayed runnables and polling ticks already queued see the stop
        // and return without acting.
        running = false;

        // 重置所有数据
        resetState();

        // 记录当前配置
        JXPanoramaConfigure tempConfig = configure;

        // 重置状态
        configure = null;

        // 通知代理全景拍照流程结束
        if (listenerRef != null && listenerRef.get() != null) {
            // The listener receives the configuration as it was before being nulled. The field
            // itself is already null here, so a listener that calls back into this helper sees no
            // configuration.
            listenerRef.get().onCaptureStopped(tempConfig);
        }
    }

    /**
     * 是否正在拍照
     */
    public boolean isActive() {
        return running;
    }

    /**
     * 是否正在合成
     */
    public boolean isComposing() {
        return composing;
    }

    /**
     * 移动到下一个位置
     */
    public void moveToNextPosition() {
        LogUtils.debug(TAG, LOG_PREFIX + "全景拍照流程需要移动到下一个位置");
        if (!running) return;

        // The check runs before the increment. With 9 positions, the call made after the ninth
        // capture finds currentIndex 9 and finishes instead of moving.
        if (currentIndex >= totalPositions) {
            // 所有位置拍摄完成
            LogUtils.debug(TAG, LOG_PREFIX + "全景拍照已经完成所有位置的拍摄");
            // 停止轮询
            stopPolling();

            // 通知代理所有位置拍摄完成
            LogUtils.debug(TAG, LOG_PREFIX + "调用代理 - 所有位置拍摄完成");
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onAllPositionsDone(configure);
            }
            return;
        }

        // 增加当前位置索引
        currentIndex++;

        // 获取延时时间
        long delayToMoveTime = configure.delayToMoveTime;

        // 执行延时后移动到下一个位置
        LogUtils.debug(TAG, LOG_PREFIX + "开始延时执行 - 发送云台移动到下个位置的指令");
        // delayToMoveTime is in milliseconds. If the run is stopped before this fires, the
        // runnable does nothing and polling is never started.
        ThreadUtils.postDelayed(delayToMoveTime, new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, LOG_PREFIX + "延时移动任务触发 - 调用代理发送指令告知云台移动到下一个位置");

                // 如果停止了，不再继续
                if (!running) {
                    LogUtils.debug(TAG, LOG_PREFIX + "全景拍照流程已结束，不进行移动");
                    return;
                }

                // 构建控制指令
                byte[] commandData = buildMoveCommand(configure, currentIndex);

                // 通知代理移动指令
                if (listenerRef != null && listenerRef.get() != null) {
                    // The command may be null when bleProgramType is neither 1 nor 2 (see
                    // buildMoveCommand).
                    listenerRef.get().onMoveCommand(currentIndex, totalPositions, commandData, configure);
                }

                // 启动轮询定时器
                startPolling();
            }
        });
    }

    /**
     * 异步合成全景图片
     */
    public void composeAsync(AsyncExecutor executor, final ArrayList<JXPanoramaImageModel> images) {
        // Only one compose at a time. A call made while one is in flight returns without any
        // callback.
        if (composing) {
            return;
        }
        composing = true;

        LogUtils.debug(TAG, LOG_PREFIX + "准备开始合成全景图片 - 调用代理 - 显示loading框，发送指令让设备回正等");

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onComposeStart(this.configure);
        }

        // 复制一份图片数据
        ArrayList<JXPanoramaImageModel> copyImages = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            copyImages.addAll(images);
        }

        // 检查是否有足够的图片
        if (copyImages.size() < 2) {
            composing = false;
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onComposeNotReady(this.configure);
            }
            return;
        }

        // 使用异步执行器执行合成
        final JXPanoramaConfigure composeConfigure = this.configure;
        executor.execute(new AsyncExecutor.Task<Bitmap>() {
            @Override
            public Bitmap doInBackground() {

                LogUtils.debug(TAG, LOG_PREFIX + "开始异步合成全景图片");

                JXNcnnFramework frameworkCore = null;
                if (frameworkRef != null && frameworkRef.get() != null) {
                    frameworkCore = frameworkRef.get();
                }

                // People are detected only for the separated theme with separated_isDetectPose set
                // and a live framework. The model is initialised once before the loop and released
                // after it.
                if (composeConfigure.judge_isThemeTypeSeparated() && composeConfigure.separated_isDetectPose && frameworkCore != null) {
                    LogUtils.debug(TAG, "开始检测人体");
                    frameworkCore.nativeNcnnPoseInit(context.getAssets());
                    for (int i = 0, size = copyImages.size(); i < size; i++) {
                        JXPanoramaImageModel model = copyImages.get(i);
                        // 遍历检测人体
                        JXNcnnPose[] detectResults = frameworkCore.nativeNcnnPoseDetectFilePath(model.imageFile.getAbsolutePath());
                        int humanSize = detectResults == null ? 0 : detectResults.length;
                        ReportHelper.report("图片下标：", i, " 识别出来的人体数 ", humanSize, TAG);
                        // 找到最大的一个人体，人体也可能是识别多个的 所以最后要找范围最大的一个
                        if (humanSize > 0) {
                            JXNcnnPose jxNcnnPose = null;
                            int maxSize = 0;
                            // Keeps the pose with the strictly largest getSize. On ties the first
                            // one wins, and if every size is 0 none is chosen and the image stays
                            // unmasked.
                            for (JXNcnnPose jxNcnnPose1 : detectResults) {
                                int size1 = jxNcnnPose1.getSize();
                                if (size1 > maxSize) {
                                    maxSize = size1;
                                    jxNcnnPose = jxNcnnPose1;
                                }
                            }
                            if (jxNcnnPose != null) {
                                LogUtils.debug(TAG, "不允许提取特征范围：" + jxNcnnPose.getRect());
                                // The stitcher receives this rectangle through the model, so
                                // features inside the largest person are excluded from matching.
                                model.notAllowFeatureRect = jxNcnnPose.getRect();
                            }
                        }
                    }
                    frameworkCore.nativeNcnnPoseRelease();
                }

                // 调用合成核心类执行合成（返回全景图片）
                return composePanorama(copyImages, composeConfigure);
            }

            @Override
            public void onPostResult(Bitmap result) {
                // 更新状态
                composing = false;
                // Runs before the callbacks, so files held back by a resetState during this
                // compose are deleted and native memory is freed even when the result is
                // discarded.
                releasePendingImages();

                LogUtils.debug(TAG, LOG_PREFIX + "异步合成全景图片已完成 - 现在回主线程调用代理");

                // 合成完成
                if (result != null) {
                    // 合成成功
                    LogUtils.debug(TAG, LOG_PREFIX + "图片合成成功：" + running);

                    // 通知代理合成成功（只有在全景拍照流程还在执行时才通知）
                    if (listenerRef != null && listenerRef.get() != null && running) {
                        listenerRef.get().onComposeSuccess(result, configure);
                    }
                } else {
                    // 合成失败
                    LogUtils.debug(TAG, LOG_PREFIX + "图片合成失败");

                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onComposeFailed(configure);
                    }
                }
            }
        });
    }

    /**
     * 重置所有状态数据
     */
    public final void resetState() {
        LogUtils.debug(TAG, LOG_PREFIX + "清除所有全景数据");
        // 停止状态
        currentIndex = 0;
        // composing is deliberately left alone here; only the onPostResult of the running compose
        // clears it.
        totalPositions = 0;
        pollingElapsed = 0;
        // composing stays set until a running compose posts its result

        // 停止轮询
        stopPolling();

        // 清除相关缓存
        if (composing) {
            // While a compose runs, the file list is handed over to pendingReleaseImages and the
            // live list is emptied, so a new run starts clean without deleting files the compose
            // may still open.
            if (pendingReleaseImages == null) {
                pendingReleaseImages = new ArrayList<>();
            }
            pendingReleaseImages.addAll(images);
            images.clear();
        } else {
            // With no compose running, files are deleted immediately and native memory is
            // released.
            clearCache();
        }
    }

    /**
     * Deletes the files that resetState held back during a compose, then frees native compose
     * memory. Setting the list to null makes a second call a no-op.
     */
    private void releasePendingImages() {
        if (pendingReleaseImages == null) return;
        for (JXPanoramaImageModel model : pendingReleaseImages) {
            if (model.imageFile != null) {
                deleteFile(model.imageFile);
            }
        }
        pendingReleaseImages = null;
        nativePanoramaRelease();
    }

    /**
     * 触发拍照（延时后执行拍照）
     */
    public void triggerDelayedCapture() {
        if (!running) return;
        // Acts only while polling, so repeated arrival signals after the first one are ignored
        // because stopPolling clears the flag.
        if (!polling) return;

        // 停止轮询
        stopPolling();

        // 获取延时拍照时间
        long delay = configure.delayToTakePicture;

        // 延时一定时间进行拍照
        ThreadUtils.postDelayed(delay, new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, LOG_PREFIX + "延时拍照任务触发 - 调用代理进行开始拍照");

                // 如果停止了，不再拍照
                if (!running) {
                    LogUtils.debug(TAG, LOG_PREFIX + "全景拍照流程已结束，不进行拍照");
                    return;
                }

                // 通知代理开始拍照
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onTakePicture(currentIndex, totalPositions, configure);
                }
            }
        });
    }

    /**
     * 启动轮询定时器
     */
    public final synchronized void startPolling() {
        // 先停止已有的轮询定时器
        stopPolling();

        // 未在拍照流程中则不启动
        if (!running) {
            return;
        }

        LogUtils.debug(TAG, LOG_PREFIX + "开始 轮询检测是否到达位置的定时器");

        // 重置已用时间
        pollingElapsed = 0;
        // Polling starts counting from zero for each position, so the timeout is measured per move
        // rather than per run.
        polling = true;

        // 获取配置
        long pollingTime = configure.timerPollingTime;      // 轮询间隔
        long delayTime = configure.timerPollingDelayTime;  // 延时时间

        pollingTimer = new Timer();

        // A cancelled TimerTask cannot be scheduled again. stopPolling above always nulls it, so a
        // fresh task is built for each start.
        if (pollingTask == null) {
            pollingTask = new TimerTask() {
                @Override
                public void run() {

                    // 累计已用时间
                    pollingElapsed += pollingTime;

                    // 轮询检测是否到达位置
                    onPollingCheck(pollingElapsed);
                }
            };
        }

        // 延时启动，然后按固定间隔调用
        pollingTimer.schedule(pollingTask, delayTime, pollingTime);
    }

    /**
     * 停止轮询定时器
     */
    public final synchronized void stopPolling() {
        if (pollingTimer != null) {
            LogUtils.debug(TAG, LOG_PREFIX + "结束 轮询检测是否到达位置的定时器");

            pollingTimer.cancel();
            // cancel stops future runs. purge drops the cancelled task from the timer's queue
            // before the reference is released.
            pollingTimer.purge();
            pollingTimer = null;
        }

        if (pollingTask != null) {
            pollingTask.cancel();
            pollingTask = null;
        }

        polling = false;
    }

    /**
     * 轮询检测是否到达位置
     */
    public final void onPollingCheck(long elapsed) {
        // A local copy is taken because stopCapture on another thread can null the field between
        // the check and its use.
        JXPanoramaConfigure configure = this.configure;
        if (configure == null) return;
        // The comparison is strict: elapsed equal to timerTimeOut still counts as a trigger.
        if (elapsed > configure.timerTimeOut) {
            // 超时了
            LogUtils.error(TAG, LOG_PREFIX + "轮询检测是否到达位置的定时器 超时!!!");

            // 停止计时器
            stopPolling();

            // 发出异常事件
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onPollingTimeout(currentIndex, totalPositions, configure);
            }
        } else {
            LogUtils.error(TAG, LOG_PREFIX + "轮询检测是否到达位置的定时器 触发");
            // 通知代理轮询触发
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onPollingTrigger(currentIndex, totalPositions, configure);
            }
        }
    }

    /**
     * 裁剪图片文件
     */
    public static Bitmap cropImage(String filePath) {
        // Jni 进行裁剪
        int[] imageInfo = nativeCropImageWithFile(filePath);
        // 创建 Bitmap
        int width = imageInfo[0], height = imageInfo[1];

        Bitmap bitmap = null;
        try {
            // createBitmap throws IllegalArgumentException for a width or height of 0 or less,
            // which is turned into a null result here.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (null == bitmap) return null;

        // Jni 拷贝图片数据到 Bitmap
        int result = nativeGetBitmap(bitmap);

        // Any nonzero code from the copy means the Bitmap is discarded and null is returned.
        if (result == 0) {
            // 成功，返回 Bitmap
            LogUtils.debug(TAG, "cropImageWithFile: ok");
            return bitmap;
        }

        return null;
    }

    /**
     * 删除文件（支持File对象）
     *
     * @param file 要删除的文件
     */
    public void deleteFile(File file) {
        if (file == null) {
            return;
        }

        // 文件存在就删除
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 保存Bitmap到本地文件
     *
     * @param bitmap Bitmap图片
     * @return 保存的文件对象，bitmap为空时返回null
     */
    public File saveBitmapToCache(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        LogUtils.debug(TAG, LOG_PREFIX + "开始保存拍摄的图片到本地文件夹(临时存储)");

        String fileName = ImageSaver.createFileName();

        // 在缓存目录创建文件
        File file = new File(this.context.getCacheDir(), StringUtils.concat(fileName, ".jpg"));
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.debug(TAG, LOG_PREFIX + "保存拍摄的图片到本地文件夹失败(1)");
                e.printStackTrace();
            }
        }

        // 将Bitmap写入文件
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 keeps the most detail for stitching at the cost of file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            LogUtils.debug(TAG, LOG_PREFIX + "保存拍摄的图片到本地文件夹失败(2)");
            e.printStackTrace();
        }

        LogUtils.debug(TAG, LOG_PREFIX + "完成保存拍摄的图片到本地文件夹(临时存储)");
        return file;
    }

    /**
     * 合成 360 度全景图片
     *
     * @param images  图片列表
     * @param configure 配置对象
     * @return 合成后的全景图片
     */
    public static Bitmap compose360Panorama(ArrayList<JXPanoramaImageModel> images, JXPanoramaConfigure configure) {
        if (images == null || images.isEmpty()) {
            return null;
        }

        // JNI 合成 360 全景图
        int[] result = nativeCompose360PanoramaWithFiles(images, configure);
        // The native result is laid out as [code, width, height]. Code 1 means more images are
        // needed, and 0 means success only if both dimensions are positive. Any other code is
        // treated as failure.
        int code = result[0];
        int width = result[1];
        int height = result[2];

        if (code == 1) {
            LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 需要更多图片");
            return null;
        }

        if (code == 0) {
            // 可以进行合成
            if (width > 0 && height > 0) {
                LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 合成成功");
            } else {
                LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 合成失败");
                return null;
            }
        } else {
            LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 合成失败");
            return null;
        }

        try {
            // The Bitmap must match the native panorama's size before nativeGetBitmap fills it. A
            // size that createBitmap rejects falls through to the read-failure log.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // 从 JNI 获取 Bitmap 数据
            if (nativeGetBitmap(bitmap) == 0) {
                return bitmap;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 合成后的全景图片数据读取失败");
        return null;
    }

    /**
     * JNI 方法 - 合成 360 度全景图（使用文件路径）
     *
     * @param images  图片列表
     * @param configure 配置对象
     * @return [resultCode(0成功/1需要更多图片), width, height]
     */
    private static native int[] nativeCompose360PanoramaWithFiles(ArrayList<JXPanoramaImageModel> images, JXPanoramaConfigure configure);

    public static int identityValue(int value) {
        return value;
    }

    /**
     * JNI 方法 - 合成全景图
     *
     * @return [resultCode(0成功/1需要更多图片), width, height]
     */
    private static native int[] nativeComposePanoramaWithFiles(ArrayList<JXPanoramaImageModel> model, JXPanoramaConfigure configure);

    /**
     * JNI 裁剪图片文件
     *
     * @return 图片信息 [width, height, ...]
     */
    private static native int[] nativeCropImageWithFile(String filePath);

    /**
     * JNI 释放合成相关的内存资源
     */
    private static native void nativePanoramaRelease();

    /**
     * JNI 获取处理后的Bitmap数据
     *
     * @param outBitmap 输出的 Bitmap
     * @return 0表示成功
     */
    private static native int nativeGetBitmap(Bitmap outBitmap);

    /**
     * 清除相关数据（如合成的图片，拍摄的图片等数据）
     */
    public final void clearCache() {
        LogUtils.debug(TAG, LOG_PREFIX + "清除相关缓存文件(如合成的图片，拍摄的图片等数据)");

        // 删除临时文件
        if (tempFile != null) {
            // The reference is nulled so that a later clear does not try the same path again.
            deleteFile(tempFile);
            tempFile = null;
        }

        // 删除所有图片文件
        for (int i = 0; i < images.size(); i++) {
            JXPanoramaImageModel model = images.get(i);
            if (model.imageFile != null) {
                deleteFile(model.imageFile);
            }
        }
        images.clear();

        // jni 清除
        nativePanoramaRelease();
    }

    /**
     * 添加图片到列表（拍摄完成后调用） 该方法用来接收拍摄的图片
     */
    public void addImage(JXPanoramaImageModel model) {
        // A null image is reported as onComposeNotReady even when no capture is running. A valid
        // image is dropped silently if the run has stopped.
        if (model == null) {
            LogUtils.error(TAG, LOG_PREFIX + "全景拍摄图片数据是空的 - 异常！");
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onComposeNotReady(configure);
            }
            return;
        }

        if (!running) return;

        // 添加到列表
        images.add(model);

        // 通知代理图片已添加到列表
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onImageAdded(model, configure);
        }
    }

    /**
     * 获取图片列表
     */
    public ArrayList<JXPanoramaImageModel> getImages() {
        // Returns the live list, not a copy, so the caller's changes affect what clearCache
        // deletes.
        return images;
    }

    /**
     * 合成全景图片
     *
     * @param images  图片列表
     * @param configure 配置对象
     * @return 合成后的全景图片
     */
    public static Bitmap composePanorama(ArrayList<JXPanoramaImageModel> images, JXPanoramaConfigure configure) {
        if (images == null || images.isEmpty()) {
            return null;
        }

        // JNI 合成图片
        int[] result = nativeComposePanoramaWithFiles(images, configure);
        int code = result[0];
        int width = result[1];
        int height = result[2];

        if (code == 1) {
            LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 需要更多图片");
            return null;
        }

        if (code == 0) {
            // 可以进行合成
            if (width > 0 && height > 0) {
                LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 合成成功");
            } else {
                LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 合成失败");
                return null;
            }
        } else {
            LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 合成失败");
            return null;
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // 从 JNI 获取 Bitmap 数据
            if (nativeGetBitmap(bitmap) == 0) {
                return bitmap;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        LogUtils.debug(TAG, LOG_PREFIX + "合成核心 - 合成后的全景图片数据读取失败");
        return null;
    }

    /**
     * 构建云台移动指令（相对中点的偏移角度）
     *
     * @param configure          配置对象
     * @param indexWithoutAdjust 当前位置索引（从1开始）
     * @return 指令数据，未知设备类型返回null
     */
    public static byte[] buildMoveCommand(JXPanoramaConfigure configure, int indexWithoutAdjust) {
        byte[] commandData = null;

        // 计算x和y偏移量，始终相对于中点
        int x = 0, y = 0;

        // 设备角度单位倍数
        int customDeviceTypeRadians = configure.bleProgramType == 2 ? 10 : 100;

        if (configure.judge_isThemeTypeNormal()) {
            // 普通模式
            {
                // 水平间隔角度
                int times_login = ((configure.isDeviceOrientationPortrait) ? configure.normal_portrait_horizontal_positionOffsetAngle : configure.normal_landscape_horizontal_positionOffsetAngle);

                // 垂直间隔角度
                int times_login2 = ((configure.isDeviceOrientationPortrait) ? configure.normal_portrait_vertical_positionOffsetAngle : configure.normal_landscape_vertical_positionOffsetAngle);

                // 总图片数
                int months = getNormalTypeCount(configure.normalType);

                // 计算需要拍摄几行，几列
                int horCount = 0;

                // Types 1 and 2 shoot a single row (5 or 9 columns). Types 3 and 4 shoot three
                // rows of 3 or 5 columns.
                if (configure.normalType == 1) {
                    horCount = months;
                }

                if (configure.normalType == 2) {
                    horCount = months;
                }

                if (configure.normalType == 3) {
                    horCount = months / 3;
                }

                if (configure.normalType == 4) {
                    horCount = months / 3;
                }

                int verCount = months / horCount;

                // 当前处在哪一行、哪一列（从1开始）
                int row = (indexWithoutAdjust - 1) / horCount + 1;
                int column = (indexWithoutAdjust - 1) % horCount + 1;

                // 计算相对中点的偏移角度
                float verticalOffset = ((verCount + 1) / 2.0f - row) * times_login2 * 1.0f;
                float horizontalOffset = ((horCount + 1) / 2.0f - column) * times_login * 1.0f;

                // 根据设备取负号
                if (configure.bleProgramType == 2) {
                    horizontalOffset = -horizontalOffset;
                }
                // The cast applies to the offset alone, so fractional degrees are truncated toward
                // zero before scaling. The index 1 example becomes y 2000 and x 3000 for type 1,
                // and y 200 and x -300 for type 2.
                y = (int) verticalOffset * customDeviceTypeRadians;
                x = (int) horizontalOffset * customDeviceTypeRadians;
            }
        } else {
            // 分离式的拍摄（此时只需要水平移动，垂直角度为0）
            y = 0; // 垂直角度始终为0

            {
                // 分离式模式水平移动
                int horizontalOffsetAngle = (configure.isDeviceOrientationPortrait) ? configure.separated_portrait_positionOffsetAngle : configure.separated_landscape_positionOffsetAngle;

                // 需要拍摄几个图，然后计算偏移量
                int photoCount = configure.separatedType;

                // With 4 photos the centre is 2.5. At 30 degrees, index 1 gives 1.5*30 = 45 and
                // index 4 gives -45. At 25 degrees, index 1 gives 37.5, which truncates to 37.
                float c = (photoCount + 1) / 2.0f;
                float f = (indexWithoutAdjust - 1) % photoCount + 1;
                float c2 = (c - f);
                c2 *= horizontalOffsetAngle * 1.0f;
                int c3 = (int) c2; // 强制转换，抹去小数点后面的数据，获得正式数据
                // 计算需要偏移的度数 - 根据设备取负号
                c3 = configure.bleProgramType == 2 ? -c3 : c3;
                x = c3 *= customDeviceTypeRadians;
            }
        }

        // 区分设备 - 构建不同的指令数据
        byte[] xb = ByteConverter.intToBytes(x);
        byte[] yb = ByteConverter.intToBytes(y);
        byte[] zb = ByteConverter.intToBytes(0);

        // Type 2 sends 4 bytes (y then x). Type 1 sends 6 bytes (a zero value, then y, then x).
        // Any other type returns null.
        if (configure.bleProgramType == 2) {
            // 设备类型2 - 4字节
            commandData = new byte[4];
            commandData[0] = yb[0];
            commandData[1] = yb[1];
            commandData[2] = xb[0];
            commandData[3] = xb[1];
        } else if (configure.bleProgramType == 1) {
            // 设备类型1 - 6字节
            commandData = new byte[6];
            commandData[0] = zb[0];
            commandData[1] = zb[1];
            commandData[2] = yb[0];
            commandData[3] = yb[1];
            commandData[4] = xb[0];
            commandData[5] = xb[1];
        }

        return commandData;
    }

    /**
     * 获取普通模式类型数量
     *
     * @param normalType 普通模式类型
     * @return 位置数量
     */
    public static int getNormalTypeCount(int normalType) {
        // Maps each grid type to its position count. Both 2 and 3 give 9, laid out as one row of 9
        // or three rows of 3 in buildMoveCommand. Unknown types give 0.
        if (normalType == 1) {
            return 5;
        } else if (normalType == 2) {
            return 9;
        } else if (normalType == 3) {
            return 9;
        } else if (normalType == 4) {
            return 15;
        }
        return 0;
    }

}
