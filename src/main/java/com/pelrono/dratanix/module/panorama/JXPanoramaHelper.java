/*
 * Runs a panorama shoot by moving a gimbal through a fixed number of positions, then stitches the
 * saved shots into one image with the opencv-panorama native library. startCapture resets state,
 * picks the position count from the ratio type and calls moveToNextPosition, which advances index
 * and, after moveDelay, asks the listener to move and starts a Timer poll. handleDeviceModel stops
 * the poll when the gimbal reports arrival and, after captureDelay, asks the listener to shoot.
 * Nothing here moves past a shot by itself: moveToNextPosition must be called again for each
 * further position, and it reports onAllPositionsDone once index reaches total. startComposing
 * stitches tempFiles on a worker thread, and finishCapture clears timers, files and native data.
 */
package com.pelrono.dratanix.module.panorama;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelrono.dratanix.managers.blueTooth.mode.JXDeviceModel;

import config.PanoramaConfig;

import gimbal.GimbalState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.gl.Logger;

import protocol.ProtocolValues;

import text.UnitFormatter;

import utils.AlbumPathUtil;
import app.util.ThreadUtils;

/**
 * 全景助手 - 负责管理设备云台转动、拍摄图片的临时保存以及全景图片合成等流程的调度。
 */
    public class JXPanoramaHelper {

        /**
 * 全景拍摄图片的本地临时文件列表
 */
public ArrayList<File> tempFiles;

    /**
 * 本地缓存文件
 */
public File cachedFile;

    /**
 * 加载全景合成的native库
 */
static {
    // Runs once, when the class is initialized; if the library cannot be loaded, the class cannot
    // be used and no native method below can run.
    System.loadLibrary("opencv-panorama");
}

    public static final String LOG_PREFIX = "全景助手 - ";

    /**
 * 当前全景拍摄的流程状态 - 是否正在进行中
 */
public boolean capturing = false;

    /**
 * 当前是否正处于图片合成阶段
 */
public boolean composing = false;

    /**
 * 是否正在用定时器轮询检测云台是否到达拍照位置
 */
public boolean polling = false;

    /**
 * 轮询定时器
 */
public Timer timer;

    /**
 * 轮询定时任务
 */
public TimerTask timerTask;

    /**
     * Reflects only capturing, so this stays true from startCapture until finishCapture, including
     * between positions and while composing.
     */
    public boolean isRunning() {
        return capturing;
    }

    /**
 * 用于定时器累加 - 记录时间
 */
public long elapsed = 0;

    /**
 * 当前拍照位置序号
 */
public int index = 0;

    /**
 * 当前这次全景分为多少个位置，要拍多少张照？
 */
public int total = 0;

    /**
 * 全局配置 - 超时时间，轮询间隔等
 */
public PanoramaConfig config;

    /**
 * 上下文
 */
public Context context;

    public static final String TAG = JXPanoramaHelper.class.getSimpleName();

    // 代理回调 - 弱引用持有
    public WeakReference<CaptureCallback> listenerRef;

    /**
 * 上下文构造函数 - 传参绑定
 *
 * @param context 上下文
 */
public JXPanoramaHelper(Context context, CaptureCallback listener) {
    this.context = context;
    // Held weakly, so once the listener is collected every callback in this class is silently
    // skipped, because each call site checks get() for null first.
    this.listenerRef = new WeakReference<>(listener);
    // Must run before any resetState, because clearCache iterates tempFiles without a null check.
    initTempFiles();
}

    /**
 * 全景助手拍摄流程回调接口
 */
public interface CaptureCallback {
    /**
     * A full run usually calls these in this order: started, then per position move, poll or
     * timeout, capture at position; then all done, compose loading, compose success or failure,
     * and finished.
     */
    void onCaptureStarted();
    void onCaptureAtPosition(int index, int total);
    void onPollTriggered(int index, int total);
    void onTimeout(int index, int total);
    void onMoveToPosition(int index, int total);
    void onAllPositionsDone();
    void onCaptureFinished();
    void onComposeLoading();
    void onComposeSuccess(Bitmap result);
    void onComposeFailed();
    void onPictureDataEmpty();
}

    /**
 * 全景助手开始拍摄流程 - 这里不直接拍照，等到设备返回数据并解析出云台到达拍照位置后，
 * 再回调代理层进行拍照
 *
 * @param ratioType 画布比例类型
 * @param config 全景配置
 */
public void startCapture(int ratioType, PanoramaConfig config) {
    // A second call while capturing is ignored; otherwise resetState deletes the previous
    // session's files and native data before the new config is stored.
    Logger.info(TAG, LOG_PREFIX + "开始全景拍照流程");
    // 已在进行中则直接返回
    if (capturing) return;

    // 重置数据
    resetState();

    // 初始化配置
    this.config = config;
    // An unknown ratioType gives 0 positions, so the first moveToNextPosition finds index 0 >= 0
    // and reports all positions done at once.
    this.total = getPositionCount(ratioType);

    // 设置全景拍摄状态为运行中
    Logger.info(TAG, LOG_PREFIX + "调用代理 - 全景拍照流程开始");
    // Must be set before moveToNextPosition, which returns early while capturing is false.
    capturing = true;
    if (listenerRef != null && listenerRef.get() != null) {
        listenerRef.get().onCaptureStarted();
    }

    // 第一次进来，执行移动到下一个位置的逻辑
    moveToNextPosition();
}

    /**
 * 停止轮询检测是否到达位置的定时器
 */
public final synchronized void stopPolling() {
    if (timer != null) {
        Logger.info(TAG, LOG_PREFIX + "结束 轮询检测是否到达位置的定时器");
        timer.cancel();
        timer.purge();
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
        // schedulePolling builds new ones.
        timer = null;
    }
    if (timerTask != null) {
        timerTask.cancel();
        timerTask = null;
    }
    polling = false;
}

    /**
 * 轮询触发 - 超时则停止轮询并回调超时，否则回调轮询触发
 */
public final void checkPosition(long elapsed) {
    // Called on the Timer's background thread, so listeners receive these callbacks off the UI
    // thread. Example with pollInterval 200 and pollTimeout 1000: ticks at 200 through 1000
    // trigger a poll, and the tick at 1200 times out. A timeout only stops polling; capturing
    // stays true.
    if (elapsed > config.pollTimeout) {
        Logger.debug(TAG, LOG_PREFIX + "轮询检测是否到达位置的定时器 超时");
        stopPolling();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTimeout(index, total);
        }
    } else {
        Logger.debug(TAG, LOG_PREFIX + "轮询检测是否到达位置的定时器 触发");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPollTriggered(index, total);
        }
    }
}

    /**
 * 开启定时器轮询检测当前是否到达指定位置
 */
public final synchronized void schedulePolling() {
    // 先暂停轮询
    stopPolling();
    // Polling starts only while a shoot is running.
    if (!capturing) return;
    Logger.info(TAG, LOG_PREFIX + "开始 轮询检测是否到达位置的定时器");

    // 开始请求定时轮询检测是否到达指定位置（位置：index)
    elapsed = 0;
    polling = true;

    // 获取配置
    final int interval = config.pollInterval;
    int delay = config.startDelay;

    // 开启定时器（延时delay ms)
    timer = new Timer();
    // stopPolling has just set timerTask to null, so a fresh task is always created here.
    if (timerTask == null) {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsed = elapsed + interval;
                checkPosition(elapsed);
            }
        };
    }
    // Fixed-delay schedule: the first tick comes after startDelay ms, then one tick every
    // pollInterval ms until stopPolling.
    timer.schedule(timerTask, delay, interval);
}

    /**
 * 获取设备拍照的位置总数目
 *
 * @param ratioType 画布比例类型
 * @return int 拍摄位置数目
 */
public final int getPositionCount(int ratioType) {
    // For example, ratioType 2 gives 9 shots and ratioType 3 gives 15.
    if (ratioType == 0) {
        return 5;
    } else if (ratioType == 1) {
        return 9;
    } else if (ratioType == 2) {
        return 9;
    } else if (ratioType == 3) {
        return 15;
    }

    return 0;
}

    /**
 * 全景助手处理设备数据模型指令
 *
 * @param model 设备面板模型数据
 */
public void handleDeviceModel(JXDeviceModel model) {
    // Device models are acted on only while a shoot is running and a poll is active. Once arrival
    // stops polling, repeated models are ignored until the next schedulePolling.
    if (model == null) return;

    // 如果当前已经结束了，直接退出
    if (!capturing) return;

    // 如果当前不是轮询状态，直接退出
    if (!polling) return;

    // 必须确保云台状态有效
    GimbalState camera = model.primaryChannel;
    if (camera == null) return;

    Logger.info(TAG, LOG_PREFIX + "开始解析指令 - 当前云台是否到达拍照位置");

    // 判断action的值 - 没有解析出数据或者值为1时直接退出
    if (camera.action == ProtocolValues.NONE) {
        Logger.debug(TAG, LOG_PREFIX + "解析当前云台是否到达拍照位置错误 - 没有解析出数据");
        return;
    } else if (camera.action == 1) {
        return;
    }

    // 到达指定位置 - 停止定时器轮询
    stopPolling();
    Logger.info(TAG, LOG_PREFIX + "云台已经到达拍照位置，开始延时拍照(避免云台到达位置时晃动)");
    // capturing is checked again when the delay expires, because finishCapture may run in the
    // meantime. index is not advanced here.
    ThreadUtils.postDelayed(config.captureDelay, new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, LOG_PREFIX + "延时拍照任务触发 - 调用代理进行开始拍照");
            if (!capturing) {
                Logger.info(TAG, LOG_PREFIX + "全景拍照流程已结束，不进行拍照");
                return;
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCaptureAtPosition(index, total);
            }
        }
    });
}

    /**
 * 全景助手移动到下一个位置 - 延时回调代理发送指令给设备
 */
public void moveToNextPosition() {
    // index is incremented before each move, so positions are numbered from 1. With total 5, calls
    // one to five move to positions 1 to 5, and the sixth call reports done.
    Logger.info(TAG, LOG_PREFIX + "全景拍照流程需要移动到下一个位置");
    // 已经结束了，无须被重新调用
    if (!capturing) return;

    // 如果已经拍完所有位置，通知代理后退出
    if (index >= total) {
        Logger.info(TAG, LOG_PREFIX + "全景拍照已经完成所有位置的拍摄");
        stopPolling();
        Logger.info(TAG, LOG_PREFIX + "调用代理 - 所有位置拍摄完成");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAllPositionsDone();
        }
        return;
    }

    // 修改index指向的位置
    index = index + 1;

    Logger.info(TAG, LOG_PREFIX + "开始延时执行 - 发送云台移动到下个位置的指令");
    ThreadUtils.postDelayed(config.moveDelay, new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, LOG_PREFIX + "延时移动任务触发 - 调用代理发送指令告知云台移动到下一个位置");
            if (!capturing) {
                Logger.info(TAG, LOG_PREFIX + "全景拍照流程已结束，不进行移动");
                return;
            }
            if (listenerRef != null && listenerRef.get() != null) {
                // The runnable reads index when it runs, not when it is posted.
                listenerRef.get().onMoveToPosition(index, total);
            }

            // 开始轮询等待云台是否到达指定位置
            schedulePolling();
        }
    });
}

    /**
 * 清除缓存 - 硬盘缓存
 */
public final void clearCache() {
    Logger.info(TAG, LOG_PREFIX + "清除相关缓存文件(如合成的图片，拍摄的图片等数据)");

    // 删除缓存文件和拍摄的本地图片文件
    if (cachedFile != null) {
        // native data is released as well, even if nothing was composed.
        deleteFile(cachedFile);
        cachedFile = null;
    }
    for (int i = 0; i < tempFiles.size(); i++) {
        deleteFile(tempFiles.get(i));
    }
    tempFiles.clear();

    // 释放native层的全景数据
    nativePanoramaRelease();
}

    /**
 * 删除指定文件本地文件
 *
 * @param file 本地文件
 */
public void deleteFile(File file) {
    if (file == null) return;
    // Directories and missing paths are skipped, and the result of delete is not checked.
    if (file.exists() && file.isFile()) {
        file.delete();
    }
}

    /**
 * 将图片内存的bitmap数据保存到硬盘缓存文件夹上并返回文件 - 同步方法
 *
 * @param bitmap Bitmap位图对象
 * @return 保存完成的图片文件对象
 */
public File saveBitmapToCache(Bitmap bitmap) {
    // Writes a full-quality JPEG into the app cache dir under a name from
    // AlbumPathUtil.newFileName plus ".jpg". A null bitmap returns null before any file is
    // touched.
    if (bitmap == null) return null;
    Logger.info(TAG, LOG_PREFIX + "开始保存拍摄的图片到本地文件夹(临时存储)");

    // 定义文件名称
    String name = AlbumPathUtil.newFileName();

    // 定义文件
    File file = new File(context.getCacheDir(), UnitFormatter.concat(name, ".jpg"));

    // 文件不存在 - 创建
    if (!file.exists()) {
        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.info(TAG, LOG_PREFIX + "保存拍摄的图片到本地文件夹失败(1)");
            e.printStackTrace();
        }
    }

    // 创建文件流
    try {
        OutputStream fos = new FileOutputStream(file);

        // 压缩生成图片
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        // 刷新数据
        fos.flush();
        fos.close();
    } catch (IOException e) {
        Logger.info(TAG, LOG_PREFIX + "保存拍摄的图片到本地文件夹失败(2)");
        e.printStackTrace();
    }

    Logger.info(TAG, LOG_PREFIX + "完成保存拍摄的图片到本地文件夹(临时存储)");
    return file;
}

    /**
 * 全景助手添加拍摄图片文件到列表
 *
 * @param file 图片本地文件
 */
public void addPicture(File file) {
    // A null file is not added to the list; the listener is told through onPictureDataEmpty. Files
    // are kept in capture order and passed to native code in that order.
    if (file == null) {
        Logger.debug(TAG, LOG_PREFIX + "全景拍摄图片数据是空的 - 异常！");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPictureDataEmpty();
        }
        return;
    }
    tempFiles.add(file);
}

    /**
 * 获得当前全景的拍摄图片数组
 *
 * @return ArrayList<File> "拍摄的图片本地文件列表"
 */
public ArrayList<File> getPictures() {
    // Returns the live list, so changes by the caller affect what gets composed and what gets
    // deleted.
    return tempFiles;
}

    /**
 * 开始合成全景图片
 * 注意：该步骤有可能在另外一线程进行，如果要操作ui，必须使用主线程
 */
public final void composePanorama() {
    // 如果正在合成中，直接返回
    if (composing) return;

    // Set before the slow native call so that a second concurrent compose returns at once.
    composing = true;
    Logger.info(TAG, LOG_PREFIX + "开始异步合成全景图片");

    // 传递给native代码 - 合成图片 - 耗时操作
    final Bitmap result;
    // Holds the same lock as resetState, so finishCapture waits here until the native compose
    // returns and cannot delete the files while they are being stitched.
    synchronized (this) {
        final String[] paths = new String[tempFiles.size()];
        for (int i = 0; i < tempFiles.size(); i++) {
            paths[i] = tempFiles.get(i).getAbsolutePath();
        }
        result = composePanoramaFromFiles(paths);
        composing = false;
    }

    Logger.info(TAG, LOG_PREFIX + "异步合成全景图片已完成 - 现在回主线程调用代理");

    ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (result != null) {
                Logger.info(TAG, LOG_PREFIX + "图片合成成功");
                // Success is delivered only if the shoot is still running when the UI runnable
                // executes; failure is always delivered.
                if (listenerRef != null && listenerRef.get() != null && capturing) {
                    listenerRef.get().onComposeSuccess(result);
                }
            } else {
                Logger.info(TAG, LOG_PREFIX + "图片合成失败");
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onComposeFailed();
                }
            }
        }
    });
}

    /**
 * 在native层裁剪指定的本地图片文件
 *
 * @param filePath 本地图片文件路径
 * @return 裁剪后图片的宽、高
 */
private static native int[] nativeCropImageWithFile(String filePath);

    /**
 * 在native层从提供的本地图片文件中合成一张全景画布
 *
 * @param filePaths 本地离散图片文件路径
 * @return 错误码、合成后图片的宽、高
 */
private static native int[] nativeComposePanoramaWithFiles(String[] filePaths);

    /**
 * 从native层取回图片数据
 *
 * @param bitmap 用于写入图片数据的位图
 * @return 0 表示成功
 */
private static native int nativeGetBitmap(Bitmap bitmap);

    /**
 * 释放native层的全景数据
 */
private static native void nativePanoramaRelease();

    /**
 * 从给定文件中提取图片数据流信息（如裁剪图片）
 *
 * @param filePath 本地离散图片文件路径
 * @return Bitmap 解析图片数据流后的图片对象位图数据
 */
public static Bitmap cropImageFromFile(String filePath) {
    // Native code returns width and height, and nativeGetBitmap then fills a bitmap of that size;
    // a return of 0 means the copy worked. Non-positive sizes make createBitmap throw, which is
    // caught and gives null.
    int[] datas = nativeCropImageWithFile(filePath);

    final int width = datas[0];
    final int height = datas[1];

    Bitmap bitmap = null;
    try {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int row = nativeGetBitmap(bitmap);

        if (row == 0) {
            Logger.info(TAG, "cropImageWithFile: ok");
            return bitmap;
        }
    } catch (IllegalArgumentException e) {
        e.printStackTrace();
    }

    return null;
}

    /**
 * 从给定的多张图片文件中合成一张全景画布
 *
 * @param filePaths 本地离散图片文件路径
 * @return Bitmap 合成后的Bitmap数据
 */
public static Bitmap composePanoramaFromFiles(String[] filePaths) {
    // An empty list returns null without calling native code.
    if (filePaths == null || filePaths.length == 0) {
        return null;
    }

    int[] datas = nativeComposePanoramaWithFiles(filePaths);

    // 合成图片错误码
    final int errorCode = datas[0];

    // 合成画面的数据尺寸大小
    final int width = datas[1];
    final int height = datas[2];

    // Error code 1 means more shots are needed; any non-zero code returns null.
    if (errorCode != 0) {
        if (errorCode == 1) {
            Logger.info(TAG, LOG_PREFIX + "合成核心 - 需要更多图片");
            return null;
        } else {
            Logger.info(TAG, LOG_PREFIX + "合成核心 - 合成失败");
            return null;
        }
    }

    if (width <= 0 || height <= 0) {
        Logger.info(TAG, LOG_PREFIX + "合成核心 - 合成失败");
        return null;
    }

    Logger.info(TAG, LOG_PREFIX + "合成核心 - 合成成功");
    try {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int row = nativeGetBitmap(bitmap);

        if (row == 0) {
            return bitmap;
        }
    } catch (IllegalArgumentException e) {
        e.printStackTrace();
    }

    // 合成图片数据读取失败
    Logger.info(TAG, LOG_PREFIX + "合成核心 - 合成后的全景图片数据读取失败");
    return null;
}

    /**
 * 全景助手开始异步合成全景图片
 */
public void startComposing() {
    // onComposeLoading fires on the calling thread before the worker thread starts.
    Logger.info(TAG, LOG_PREFIX + "准备开始合成全景图片 - 调用代理 - 显示loading框，发送指令让设备回正等");
    if (listenerRef != null && listenerRef.get() != null) {
        listenerRef.get().onComposeLoading();
    }

    // 将合成图片过程放在异步线程
    new Thread(new Runnable() {
        @Override
        public void run() {
            composePanorama();
        }
    }).start();
}

    /**
 * 初始化拍摄图片文件列表
 */
public final void initTempFiles() {
    tempFiles = new ArrayList<>();
}

    /**
 * 重置状态
 */
public final synchronized void resetState() {
    // capturing and config are left as they are; only startCapture and finishCapture change
    // capturing.
    Logger.info(TAG, LOG_PREFIX + "清除所有全景数据");

    // 拍照位置
    index = 0;
    total = 0;

    // 定时器
    elapsed = 0;

    // 图片合成
    composing = false;

    // 停止轮询
    stopPolling();

    // 清除缓存
    clearCache();
}

    /**
 * 全景助手结束全景拍摄流程
 */
public void finishCapture() {
    Logger.info(TAG, LOG_PREFIX + "结束全景拍照，开始准备清除数据等流程操作");

    // 结束标记
    capturing = false;

    // 重置数据
    resetState();

    // 结束
    if (listenerRef != null && listenerRef.get() != null) {
        listenerRef.get().onCaptureFinished();
    }
}

    /**
 * 查询当前是否处于空闲状态（未在轮询）
 *
 * @return boolean 是否处于空闲状态
 */
public boolean isIdle() {
    // Reflects only the poll timer. It can be true while capturing or composing.
    return !polling;
}
}
