/*
 * Listens for the system broadcast sent when location providers are switched on or off, logs the
 * current GPS and network provider states, and passes a bare notification to a registered
 * listener. A caller registers this receiver with the filter from getIntentFilter and sets the
 * listener through setCallBack. The listener is held weakly, so it stops hearing changes once
 * collected. The provider states are only logged and not passed on, so the listener must query
 * them itself.
 */
package com.pelrono.dratanix.managers.locationAbout.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import java.lang.ref.WeakReference;

import app.buffer.LogUtils;

/**
 * 定位服务广播接收
 */
public class JXAppLocationReceiver extends BroadcastReceiver {

    public static final String TAG = "JXAppLocationReceiver";

    //日志前缀
    public static final String LOG_PREFIX = "定位服务监听类 - ";

    public interface LocationSwitchListener {
        void onLocationSwitched();
    }

    /**
     * Null until setCallBack runs, which is why onReceive checks both the reference and its
     * referent.
     */
    public WeakReference<LocationSwitchListener> callBack;

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        return intentFilter;
    }

    public void setCallBack(LocationSwitchListener callBack) {
        // Each call replaces the previous listener; passing null leaves a reference whose get()
        // returns null, so notifications stop.
        this.callBack = new WeakReference<>(callBack);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Drops any other action that reaches this receiver through a wider filter.
        if (!action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        LogUtils.debug(TAG, LOG_PREFIX + "定位服务开关发生改变 - gpsEnabled:" + gpsEnabled + "  netEnabled:" + netEnabled);

        // The listener is told on every provider change, whatever on/off states result.
        if (callBack!=null && callBack.get()!=null) {
            callBack.get().onLocationSwitched();
        }

    }
}
