/*
 * Routes audio over a Bluetooth SCO link for recording. The lazily built singleton needs
 * init(context) first, which stores the context and AudioManager; until then the start and release
 * paths return early. tryStartSco checks availability and calls startSco, which tears down any
 * earlier link, registers a receiver for SCO state broadcasts and asks AudioManager to start SCO.
 * On the connected broadcast the receiver turns SCO routing on and unregisters itself. releaseSco
 * goes through stopSco, which turns routing off, stops SCO and unregisters the receiver if it is
 * still registered.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.gl.Logger;

/**
 * 蓝牙录音管理器
 * <p>
 * 使用sco连接蓝牙
 * <p>
 * 打开录音开关后调用"tryStartSco()"即可打开sco通道
 * 不录音时调用"releaseSco()"即可关闭sco通道
 */
public class BluetoothScoManager {

    public static final String logTag = "a";
    public static String getLogTag(){
        return logTag;
    }

    /**
     * 单例实例
     */
    public volatile static BluetoothScoManager instance;

    /**
     * -------------------------------------------------------
     * ------------------------成员变量------------------------
     * -------------------------------------------------------
     */
    public Context context;
    public AudioManager audioManager;
    public BroadcastReceiver scoReceiver;

    /**
     * -------------------------------------------------------
     * ---------------------初始化及单例获取----------------------
     * -------------------------------------------------------
     */

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static BluetoothScoManager getInstance() {
        // Double-checked locking: the outer check keeps later calls lock-free, and the inner one
        // stops two threads that both saw null from each building an instance; the field is
        // volatile so the assignment is seen by other threads.
        if (instance == null) {
            synchronized (BluetoothScoManager.class) {
                if (instance == null) {
                    instance = new BluetoothScoManager();
                    instance.setup();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public final void setup() {
    }

    /**
     * 初始化 用来获取 Context 和 AudioManager
     * 必须初始化成功 才能正常使用
     *
     * @param context 应用context
     */
    public void init(Context context) {
        // 防止重复设置
        if (this.context != null) return;

        // Until this runs audioManager is null, so isScoAvailable returns false and startSco and
        // releaseSco do nothing; the first context passed in is kept for good.
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * -------------------------------------------------------
     * --------------------------操作--------------------------
     * -------------------------------------------------------
     */

    /**
     * 是否支持sco录音
     *
     * @return true 支持 false 不支持
     */
    public boolean isScoAvailable() {
        if (audioManager == null) return false;
        return audioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * 尝试启动sco
     */
    public void tryStartSco() {
        // 防空指针问题
        if (!isScoAvailable()) {
            Logger.debug(getLogTag(), "蓝牙录音 - 当前不支持使用sco蓝牙录音 或 未初始化完毕");
            return;
        }

        this.startSco();
    }

    /**
     * 释放录音资源
     */
    public void releaseSco() {
        // 防空指针问题
        if (audioManager == null) return;
        if (!isScoAvailable()) return;

        // 停止录音
        stopSco();
    }

    /**
     * -------------------------------------------------------
     * -----------------------内部工具方法-----------------------
     * -------------------------------------------------------
     */

    /**
     * 停止sco录音
     */
    public final void stopSco() {
        Logger.debug(getLogTag(), "蓝牙录音 - 释放蓝牙收音资源");

        // 防空指针问题
        if (audioManager != null) {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
            }
            audioManager.stopBluetoothSco();
        }

        // The receiver may already be unregistered, either by its own onReceive after connecting
        // or by an earlier stopSco; unregisterReceiver then throws IllegalArgumentException, which
        // the catch swallows.
        try {
            // 防止重复注销异常
            if (scoReceiver != null) {
                context.unregisterReceiver(scoReceiver);
            }
        } catch (IllegalArgumentException e) {
            // 异常直接忽略即可
        }
    }

    /**
     * 开启sco通道
     */
    public final void startSco() {
        // 防空指针问题
        if (audioManager == null) return;

        Logger.debug(getLogTag(), "蓝牙录音 - 准备开启sco");

        // 防止重复开启之后再次开启sco出问题
        stopSco();

        // The receiver is built once and reused; stopSco has just unregistered it, so the
        // registration below never leaves it registered twice.
        if (scoReceiver == null) {
            scoReceiver = createScoReceiver();
        }

        // 注册sco状态广播
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // Registered before startBluetoothSco so the connected-state broadcast that the start may
        // trigger is not missed; context is set here because audioManager, checked above, is only
        // set together with it.
        context.registerReceiver(scoReceiver, intentFilter);

        // 开启sco
        audioManager.startBluetoothSco();
    }

    /**
     * -------------------------------------------------------
     * -----------------------广播接收器-------------------------
     * -------------------------------------------------------
     */

    /**
     * 创建一个 sco 广播接收器
     *
     * @return sco 广播接收器
     */
    public final BroadcastReceiver createScoReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as -1; only the connected state is acted on, so any other
                // state leaves routing unchanged and the receiver registered.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

                // 正常连接
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    Logger.debug(getLogTag(), "蓝牙录音 - 连接sco成功");

                    if (!audioManager.isBluetoothScoOn()) {
                        audioManager.setBluetoothScoOn(true);
                    }
                    // 取消注册接收器
                    BluetoothScoManager.this.context.unregisterReceiver(this);
                }
            }
        };
    }
}
