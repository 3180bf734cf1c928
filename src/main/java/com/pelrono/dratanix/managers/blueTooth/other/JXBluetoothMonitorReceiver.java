/*
 * Broadcast receiver that turns Bluetooth adapter on and off broadcasts into calls on a weakly
 * held listener. createIntentFilter supplies the matching filter for registration. onReceive reads
 * the new adapter state, logs each of the four states, and calls the listener only for the settled
 * on and off states.
 */
package com.pelrono.dratanix.managers.blueTooth.other;

import app.gl.Logger;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class JXBluetoothMonitorReceiver extends BroadcastReceiver {

    //==========================================================TOOLS==========================================================//
    public IntentFilter createIntentFilter() {
        //添加默认的过滤器.
        IntentFilter filter = new IntentFilter();
        // Only the adapter state change action is added, which is the one action onReceive
        // handles.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }


    //===================================================<传递>==========================================================>//

    public WeakReference<BluetoothStateListener> stateListener;

    public static final String TAG  = JXBluetoothMonitorReceiver.class.getSimpleName();

    //==========================================================TOOLS==========================================================//
    public void setStateListener(BluetoothStateListener stateListener) {
        // Held weakly, so the caller must keep the listener alive; once it is collected,
        // broadcasts are only logged.
        this.stateListener = new WeakReference<>(stateListener);
    }


    /**
     * 处理蓝牙开关状态变化的广播
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action==null) return;
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
            // A missing extra defaults to 0, which matches none of the adapter state constants, so
            // such a broadcast does nothing.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0)){
                case BluetoothAdapter.STATE_OFF:

                    Logger.debug(TAG,"蓝牙开关 - 蓝牙已经关闭");

                    if (null != stateListener && null!=stateListener.get()){
                        stateListener.get().onBluetoothOff();
                    }
                    break;
                // Transitional states only log; the listener hears about a change only once the
                // adapter has settled at on or off.
                case BluetoothAdapter.STATE_TURNING_OFF:

                    Logger.debug(TAG,"蓝牙开关 - 蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_ON:

                    Logger.debug(TAG,"蓝牙开关 - 蓝牙已经打开");
                    if (null != stateListener && null!=stateListener.get()){
                        stateListener.get().onBluetoothOn();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:

                    Logger.debug(TAG,"蓝牙开关 - 蓝牙正在打开");

                    break;
            }
        }
    }




    //==========================================================NESTED INTERFACES==========================================================//
    public static interface  BluetoothStateListener{

        /**
         * 蓝牙已打开
         */
        void onBluetoothOn();


        /**
         * 蓝牙已关闭
         */
        void onBluetoothOff();
    }
}
