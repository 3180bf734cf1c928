/*
 * Turns device tilt angles into screen orientation states and passes them to registered listeners.
 * The lazily built singleton holds the listener list; startListening creates one
 * OrientationEventListener, which reports nothing until enable() is called. Each known angle maps
 * to a state and rotation (0 near 0°, 3 near 90°, 1 near 180°, 2 near 270°), with in-between
 * angles marked 4 and ignored. A change of state updates the shared fields, records the turn
 * direction in ViewRotationUtils.rotationMode and calls onStateChanged on every listener; each
 * known angle also calls onAngleChanged.
 */
package app.device;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import app.util.ViewRotationUtils;

/**
 * 姿态方向管理器
 * <p>
 * 用于管理屏幕姿态方向变化的单例类
 * 监听设备旋转并通知注册的监听器
 * <p>
 * 主要功能：
 * - 检测屏幕旋转（横屏/竖屏）
 * - 固定的监听角度检测
 * - 管理多个姿态监听器
 * - 计算旋转角度
 */
public class OrientationManager {

    public static final String logTag = "f";

    /**
     * 单例实例
     */
    public volatile static OrientationManager instance;

    public static final int ROTATION_0 = 0;

    public static final int ROTATION_1 = 1;

    public static final int ROTATION_2 = 2;

    // 常量取值注解
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationTag {
    }

    // 当前姿态状态（0/1 竖屏，2/3 横屏）
    public int orientationState = ROTATION_0;

    public interface OrientationListener {
        /**
         * 角度变化方法
         *
         * @param orientation 当前角度
         */
        void onAngleChanged(int orientation);

        /**
         * 状态改变触发方法
         *
         * @param state    姿态状态（0/1 竖屏，2/3 横屏）
         * @param rotation 旋转角度
         */
        void onStateChanged(int state, int rotation);
    }

    // 当前屏幕旋转角度（0, 90, 180, 270）
    public int rotationDegrees = 0;

    // 方向类型：0表示正向旋转，1表示反向旋转
    public int orientationType = ROTATION_2;

    // 记录上一次的角度值
    public int lastAngle = -1;

    // 是否启用姿态监听
    public boolean enabled;

    // 姿态监听器列表
    public ArrayList<OrientationListener> listeners;

    // 姿态检测器
    public OrientationSensor sensor;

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
    public static OrientationManager getInstance() {
        if (instance == null) {
            // Double-checked locking on a volatile field; init() creates the listener list that
            // addListener and the sensor callbacks rely on.
            synchronized (OrientationManager.class) {
                if (instance == null) {
                    instance = new OrientationManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public final void init() {
        listeners = new ArrayList<>();
        enabled = false;
    }

    /**
     * 使用默认的速率开始姿态监听
     *
     * @param context 上下文
     */
    public void startWithDefaults(Context context) {
        startListening(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 使用指定的速率开始姿态监听
     *
     * @param context 上下文
     * @param delayUs 传感器速率
     */
    public void startListening(Context context, int delayUs) {
        if (context == null) return;

        // Only the first call creates the sensor; later calls keep it, even with a different rate.
        if (sensor != null) return;

        // Creating the listener does not start it; enable() does, and enable, disable and
        // canDetect all need this to have run first.
        sensor = new OrientationSensor(context, delayUs);
    }

    /**
     * 是否支持姿态检测
     ** @return 可以姿态检测
     */
    public boolean canDetect() {
        return sensor.canDetectOrientation();
    }

    /**---------------------------------------------------------*/
    /**------------------------操作方法------------------------*/
    /**---------------------------------------------------------*/

    /**
     * 获取姿态状态
     *
     * @return 返回状态（0/1 竖屏，2/3 横屏）
     */
    public int getState() {
        return orientationState;
    }

    /**
     * 获取旋转角度
     *
     * @return 角度
     */
    public int getRotation() {
        return rotationDegrees;
    }

    /**
     * 获取旋转方向
     *
     * @return 方向
     */
    public int getType() {
        return orientationType;
    }

    /**
     * 添加姿态监听器
     *
     * @param listener 要添加的监听器
     */
    public void addListener(OrientationListener listener) {
        if (listener == null) return;

        // 已添加过则忽略
        for (int index = 0; index < listeners.size(); ++index) {
            // Identity comparison, so one object is registered once; removeListener goes through
            // ArrayList.remove, which compares with equals.
            if (listeners.get(index) == listener) return;
        }

        listeners.add(listener);
    }

    /**
     * 移除指定的姿态监听器
     *
     * @param listener 要移除的监听器
     */
    public void removeListener(OrientationListener listener) {
        if (listener == null) return;

        listeners.remove(listener);
    }

    /**
     * 针对指定监听器触发事件进行回调
     *
     * @param listener 监听器
     */
    public void dispatchState(OrientationListener listener) {
        // Sends the current state and rotation to the given listener only if it is registered;
        // unregistered listeners get nothing.
        for (OrientationListener item : listeners) {
            if (listener == item) {
                item.onStateChanged(orientationState, rotationDegrees);
                break;
            }
        }
    }

    /**
     * 清除所有姿态监听器
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * 检查姿态监听器是否启用
     *
     * @return 如果启用返回true，否则返回false
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 启用姿态监听器
     */
    public void enable() {
        enabled = true;
        sensor.enable();
    }

    /**
     * 禁用姿态监听器
     */
    public void disable() {
        enabled = false;
        sensor.disable();
    }

    /**
     * 当前是否处于横屏模式
     *
     * @return 处于横屏模式
     */
    public boolean isLandscape() {
        // orientationState only ever holds 0 to 3, because state 4 is never stored, so exactly one
        // of isLandscape and isPortrait is true.
        return orientationState == 2 || orientationState == 3;
    }

    /**
     * 当前是否处于竖屏模式
     *
     * @return 处于竖屏模式
     */
    public boolean isPortrait() {
        return orientationState == 0 || orientationState == 1;
    }

    /**
     * 通知所有监听器当前姿态状态
     */
    public void notifyListeners() {
        // Listeners must not add or remove listeners inside these callbacks, since the for-each
        // iterator over the ArrayList would throw ConcurrentModificationException; the same holds
        // for the sensor callbacks.
        for (OrientationListener listener : listeners) {
            listener.onStateChanged(orientationState, rotationDegrees);
        }
    }

    /**---------------------------------------------------------*/
    /**------------------------内部操作-------------------------*/
    /**---------------------------------------------------------*/

    /**
     * 内部OrientationEventListener子类，处理传感器事件
     */
    public class OrientationSensor extends OrientationEventListener {
        public OrientationSensor(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int currentAngle) {
            // 忽略未知角度情况
            if (currentAngle == -1) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies about flat; such readings change nothing and reach no listener.
                return;
            }

            // 判定正反旋转
            if (lastAngle != -1) {
                // 0 when the angle grew since the last known reading, otherwise 1: 20 after 10
                // gives 0, 10 after 20 gives 1, an equal angle gives 1, and passing from 359 to 0
                // counts as a decrease.
                orientationType = (currentAngle > lastAngle) ? 0 : 1;
            }

            // 记录本次角度
            lastAngle = currentAngle;

            int localOrientation;

            // 根据角度确定旋转角度和姿态状态
            if (currentAngle > 30 && currentAngle < 330) {
                // Angles 31–59, 121–149, 211–239 and 301–329 fall in no band and give 4, leaving
                // rotationDegrees at its previous value; angles 0–30 and 330–359 take the outer
                // else as state 0 with rotation 0.
                if (currentAngle >= 60 && currentAngle <= 120) {
                    // 60-120度范围，横屏
                    localOrientation = 3;
                    rotationDegrees = 90;
                } else if (currentAngle >= 150 && currentAngle <= 210) {
                    // 150-210度范围，反向竖屏
                    localOrientation = 1;
                    rotationDegrees = 180;
                } else if (currentAngle >= 240 && currentAngle <= 300) {
                    // 240-300度范围，横屏
                    localOrientation = 2;
                    rotationDegrees = 270;
                } else {
                    // 过渡角度，无法判定
                    localOrientation = 4;
                }
            } else {
                // 正向竖屏
                rotationDegrees = 0;
                localOrientation = 0;
            }

            // 只有当姿态状态发生变化时才通知监听器，状态为4（无法判定）时不触发回调
            if (orientationState != localOrientation && localOrientation != 4) {
                // Only a change to a decided state reaches listeners: starting from 0, readings
                // 90, 45, 100 give one onStateChanged, for 90 as state 3, since 45 is state 4 and
                // 100 is state 3 again.
                orientationState = localOrientation;

                // 记录方向类型
                ViewRotationUtils.rotationMode = orientationType;

                // 通知所有注册的监听器
                for (OrientationListener item : listeners) {
                    // rotationMode is set before these callbacks run, so listeners reading it see
                    // the direction of the turn that caused this state.
                    item.onStateChanged(orientationState, rotationDegrees);
                }
            }

            // 通知所有注册的监听器
            for (OrientationListener item : listeners) {
                // Runs for every known angle, in-between ones included, after any state callbacks
                // of the same reading.
                item.onAngleChanged(currentAngle);
            }
        }
    }
}
