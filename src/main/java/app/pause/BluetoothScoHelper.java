/*
 * Routes audio over a Bluetooth SCO link through the platform AudioManager, with one shared
 * instance from getInstance. init must run first with a Context, since every other path returns
 * early while audioManager is null. startScoIfSupported checks off-call SCO support, then startSco
 * tears down any earlier link, registers a receiver for SCO state updates and asks the system to
 * start SCO. When the connected state arrives, the receiver turns the SCO route on; release
 * reverses all of this through releaseSco.
 */
package app.pause;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.buffer.LogUtils;

public class BluetoothScoHelper {

    public static final String TAG = "a";
    public static volatile BluetoothScoHelper instance; // 双重锁 创建变量

    public AudioManager audioManager;


    public Context context;
    public BroadcastReceiver scoReceiver;

    public BluetoothScoHelper() {
    }

    public void release() {
        if (audioManager == null) { // 如果从来没有调用初始化方法 直接返回
            return;
        }

        // The same availability check as startScoIfSupported, so teardown only happens where a
        // start could have run.
        if (!isScoAvailable()) { // 在下面调用 audioManager 前提是 audioManager 必须不为null
            return;
        }

        releaseSco();
    }

    /**
     * initialize runs inside the lock but does nothing, so callers must still call init with a
     * Context before SCO can be used.
     */
    public static BluetoothScoHelper getInstance() {
        if (instance == null) {//双重锁
            synchronized (BluetoothScoHelper.class) {
                if (instance == null) {
                    instance = new BluetoothScoHelper();
                    instance.initialize(); // 把初始化后置

                }

            }
        }

        return instance;
    }

    public final BroadcastReceiver createScoReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the connected state is acted on; every other state, including the -1
                // default, leaves the receiver registered.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    LogUtils.debug(TAG, "蓝牙录音 - 连接sco成功");

                    if (!audioManager.isBluetoothScoOn()) {
                        audioManager.setBluetoothScoOn(true);
                    }

                    // After this, releaseSco's unregister of the same receiver throws
                    // IllegalArgumentException, which its catch swallows.
                    BluetoothScoHelper.this.context.unregisterReceiver(this);

                }
            }
        };

        return receiver;
    }

    public final void initialize() {
    }

    /**
     * @param context 指的是 上下文
     */
    public void init(Context context) {//初始化方法 可以多次调用
        if (this.context != null) { // 只需要初始化一次 就够了
            return;
        }

        // Later calls with another Context are ignored, so the first Context is used for every
        // register and unregister.
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isScoAvailable() { // 当前蓝牙耳机是否可以使用sco
        if (audioManager == null) {
            return false;
        }

        return audioManager.isBluetoothScoAvailableOffCall();

    }

    public void startScoIfSupported() {

        if (!isScoAvailable()) { // 当前蓝牙耳机的状态不可用 就直接返回
            LogUtils.debug(TAG,"蓝牙录音 - 当前不支持使用sco蓝牙录音 或 未初始化完毕");
            return;
        }

        startSco();
    }

    public final void releaseSco() {
        LogUtils.debug(TAG, "蓝牙录音 - 释放蓝牙收音资源");

        if (audioManager != null) {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
            }

            audioManager.stopBluetoothSco();
        }

        try {
            if (scoReceiver != null) {
                context.unregisterReceiver(scoReceiver);
            }
        } catch (IllegalArgumentException e) {

        }
    }

    public final void startSco() {
        if (audioManager == null) { // 如果从来没有调用初始化方法 直接返回
            return;
        }

        LogUtils.debug(TAG, "蓝牙录音 - 准备开启sco");

        releaseSco(); // 先停一遍

        // The receiver is made once and reused; releaseSco above has just unregistered it, so
        // registering again adds no duplicate.
        if (scoReceiver == null) { // 创建广播器
            scoReceiver = createScoReceiver(); // 创建一个sco的广播器 BroadcastReceiver，sco状态更新时调用
        }

        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED); // 意图过滤器
        context.registerReceiver(scoReceiver, intentFilter); //广播接受者
        // Registering before this call means the connected broadcast cannot arrive unheard.
        audioManager.startBluetoothSco();
    }
}
