/*
 * Passes screen-on, screen-off and unlock broadcasts to one listener. start stores the listener,
 * registers the receiver for the three actions, then reports the current on/off state from
 * PowerManager, so the listener gets an initial state without waiting for a broadcast. stop
 * unregisters that same receiver, so it must follow a start.
 */
package app.screen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * @description :锁屏状态的管理模块
 */
public class ScreenStateMonitor {
    public ScreenReceiver receiver;
    public Context context;
    public ScreenStateListener listener;
    public interface ScreenStateListener {
        public void onScreenOn();
        public void onScreenOff();
        public void onUserPresent();
    }

    public class ScreenReceiver extends BroadcastReceiver {
        /**
         * 记录上一次接收到的action
         */
        public String lastAction=null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the latest action string, including actions that match none of the three
            // branches.
            lastAction=intent.getAction();
            if(Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                // listener is used unchecked here; only start sets it, before registering the
                // receiver.
                listener.onScreenOn();
            }else if(Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                listener.onScreenOff();
            }else if(Intent.ACTION_USER_PRESENT.equals(lastAction)) {   //解锁屏幕
                listener.onUserPresent();
            }
        }

    }
    public ScreenStateMonitor(Context context) {
        this.context=context;
        receiver = new ScreenReceiver();
    }

    public void stop() {
        unregisterReceiver();
    }
    public void start(ScreenStateListener listener) {
        this.listener=listener;
        registerReceiver();
        dispatchScreenState();
    }

    @SuppressLint("NewApi")
    public final void dispatchScreenState() {
        if(context==null) {
            return;
        }
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The initial dispatch reports only on or off; unlock reaches the listener only through
        // the receiver.
        if(pm.isScreenOn()) {
            if(listener!=null) {
                listener.onScreenOn();
            }
        }else {
            if(listener!=null) {
                listener.onScreenOff();
            }
        }
    }

    public final void registerReceiver() {
        if(context!=null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Registering the same receiver instance lets unregisterReceiver remove it without
            // keeping the filter.
            context.registerReceiver(receiver, filter);
        }
    }

    public final void unregisterReceiver() {
        if(context!=null){
            context.unregisterReceiver(receiver);
        }
    }
}
