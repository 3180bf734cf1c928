/*
 * Turns tilt readings from an OrientationEventListener into coarse orientation states and fans
 * them out to listeners, with one shared instance from getInstance. getInstance runs init to
 * create the listener list; start or startWithRate creates the sensor once, and enable or disable
 * switch it on and off, so start must come first. Each reading is snapped to 0, 90, 180 or 270;
 * listeners hear about a state only when it changes, but get the raw angle on every reading.
 */
package app.pause;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import views.ViewHelper;

/**
 * 屏幕方向传感器及其监听
 */
public class OrientationManager {

    public static final String TAG = "f";
    public static volatile OrientationManager instance;

    public static final int MODE_PORTRAIT = 0;
    public static final int MODE_LANDSCAPE = 1;
    public static final int MODE_REVERSE = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationMode{}

    public interface OrientationListener {
        /**
         * 方向状态变化时回调
         * @param orientation
         * @param angle
         */
        public void onOrientationStateChanged(int orientation, int angle);

        /**
         * 每次角度变化时回调
         * @param angle
         */
        public void onAngleChanged(int angle);
    }

    /**
     * Non-static, so each reading writes the manager's lastAngle, direction, orientation and angle
     * fields directly.
     */
    public class OrientationSensor extends OrientationEventListener {

        public OrientationSensor(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // Readings the platform cannot resolve, such as with the device lying flat, change
            // nothing.
            if (degrees == ORIENTATION_UNKNOWN) return;

            if (lastAngle != -1) {
                // A plain comparison, so wrapping past zero reads backwards: 350 then 10 records
                // 1.
                direction = degrees > lastAngle? 0 : 1;//0代表顺时针， 1代表逆时针
            }

            lastAngle = degrees; // 按实际值 纪录一下角度，然后对其进行处理。

            int newOrientation;
            // Each 60-degree band around a quarter turn maps to one state, with 30-degree gaps
            // between. Example: 100 gives state 3 and angle 90, while 45 lands in a gap and keeps
            // the previous state and angle.
            if (degrees <= 30 || degrees >= 330) {
                newOrientation = 0;
                angle = 0;
            }
            else if (degrees >= 60 && degrees <= 120) {
                //不一样的角度 返回不一样的状态
                newOrientation = 3;
                angle = 90;
            }
            else if (degrees >= 150 && degrees <= 210) {
                newOrientation = 1;
                angle = 180;
            }
            else if (degrees >= 240 && degrees <= 300) {
                newOrientation = 2;
                angle = 270;
            }
            else {
                newOrientation = 4; // 过渡区间，不改变方向状态
            }

            // 如果变化了
            if (orientation != newOrientation && newOrientation != 4) {
                orientation = newOrientation;
                ViewHelper.mRotation = direction;
                for(OrientationListener listener : listeners) {
                    listener.onOrientationStateChanged(orientation, angle);
                }
            }

            // Fires for every resolved reading, gaps included, with the raw degrees rather than
            // the snapped angle.
            for(OrientationListener listener : listeners) {
                listener.onAngleChanged(degrees);
            }
        }
    }

    public ArrayList<OrientationListener> listeners;
    public int orientation = MODE_PORTRAIT;
    public int angle = 0;

    /**
     * Starts at 2, a value the sensor never writes, until two readings have been compared.
     */
    public int direction = MODE_REVERSE;

    public boolean enabled;
    public OrientationSensor sensor;

    public int lastAngle = -1;

    public OrientationManager(){
    }

    public static OrientationManager getInstance() {
        if (instance == null) {
            synchronized (OrientationManager.class) {
                if (instance == null) {
                    instance = new OrientationManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    public void addListener(OrientationListener listener) {
        if (listener == null) return;

        // Checked by identity, so one listener object is registered at most once.
        for (int i = 0; i < listeners.size(); i++) {
            OrientationListener registered = listeners.get(i);
            if (registered == listener) { // 已经注册过 直接返回，避免重复添加
                return;
            }
        }

        listeners.add(listener);
    }

    public void removeListener(OrientationListener listener) {
        if (listener == null) return;

        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void notifyListeners() {
        for(OrientationListener listener : listeners) {
            listener.onOrientationStateChanged(orientation, angle);
        }
    }

    public void notifyListenerOf(OrientationListener listener) {
        for(OrientationListener l : listeners) {
            if (listener == l) {
                l.onOrientationStateChanged(orientation, angle);
                break;
            }
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public int getAngle() {
        return angle;
    }

    public int getDirection() {return direction;}

    public void enable() {
        enabled = true;
        sensor.enable();
    }

    public void disable() {
        enabled = false;
        sensor.disable();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final void init() {
        listeners = new ArrayList<>();
        enabled = false;
    }

    /**
     * @param context
     */
    public void start(Context context) {
        startWithRate(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void startWithRate(Context context, int rate) {
        if (context == null) return;
        // A second start is ignored, even with another context or rate.
        if (sensor != null) return;

        // Creating the sensor does not begin readings; enable must be called.
        sensor = new OrientationSensor(context, rate);
    }

    /**
     * 是否能检测方向
     * @return
     */
    public boolean isDetectable() {
        return sensor.canDetectOrientation();
    }

    public boolean isUpright() {
        return orientation == MODE_PORTRAIT || orientation == MODE_LANDSCAPE;
    }

    public boolean isReversed() {
        return orientation == MODE_REVERSE || orientation == 3;
    }
}
