/*
 * Bound Android service that downloads an update package from a URL and hands its bytes, with the
 * currently connected BLE device model, to a BluetoothDeviceHandler. The handler's callbacks come
 * back to this service and are relayed to a client Messenger as Message codes 0 to 3. A client
 * binds, gets the service through LocalBinder, and must set the messenger, updater and URL before
 * calling checkUpdate. A finish or error message stops the service.
 */
package com.pelrono.dratanix.network;

import app.ble.BleManager;

import app.gl.Logger;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;

import app.util.DeviceTypeCache;

import com.aochuan.dratanix.R;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.bluetooth.BluetoothDeviceHandler;

public class JXUpdateService extends Service implements BluetoothDeviceHandler.DataListener {
    public static final String TAG = "JXUpdateService";

    /**
     * Returned from onBind so a local client can reach this instance and call its setters.
     */
    public LocalBinder binder = new LocalBinder();
    public BluetoothDeviceHandler updater;
    public String downloadUrl;
    public Messenger clientMessenger;
    /**
     * Relays status as what=0, with the state in arg1 and the reboot flag boxed into obj;
     * clientMessenger must be set before any callback arrives, and a failed send is only printed.
     */
    @Override
    public void onStatusChanged(int state, boolean isTempReboot) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = state;
        msg.obj = isTempReboot;

        try {
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int percentage) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = percentage;

        try {
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends what=2 and then stops the service, so no later callback is expected after finishing.
     */
    @Override
    public void onFinish() {
        Message msg = Message.obtain();
        msg.what = 2;

        try {
            clientMessenger.send(msg);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    /**
     * Sends what=3 with the text in obj and stops the service; also used for a failed download in
     * checkUpdate.
     */
    @Override
    public void onMessage(String errMsg) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = errMsg;

        try {
            clientMessenger.send(msg);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    public void checkUpdate() {
        // Download runs through a callback; on success, the connected model is looked up and a
        // connection is requested before processing.
        DeviceTypeCache.downloadFile(downloadUrl, new DeviceTypeCache.DownloadCallback() {
            @Override
            public void onDownloaded(byte[] packageBytes) {
                BleManager bleManager = BleManager.getInstance();
                JXDeviceModel currentModel = bleManager.findConnectedModel();
                updater.connectDevice(bleManager, currentModel, new BluetoothDeviceHandler.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        updater.processData(bleManager, currentModel, packageBytes, false, JXUpdateService.this);
                    }

                    @Override
                    public void onError(int errorMessage) {
                        // A connection error still sends the package, differing from onConnected
                        // only by passing true for the fourth argument.
                        updater.processData(bleManager, currentModel, packageBytes, true, JXUpdateService.this);
                    }
                });

            }

            @Override
            public void onDownloadFailed(IOException e) {
                onMessage(getString(R.string.upgrade_server_alert));
            }
        });

    }

    public class LocalBinder extends Binder {
        public JXUpdateService getService() {
            return JXUpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(TAG, "-- onBind --");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(TAG, "-- onUnbind --");
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "-- onCreate --");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(TAG, "-- onStartCommand --");

        // The system will not recreate this service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    public void setClientMessenger(Messenger clientMessenger) {
        this.clientMessenger = clientMessenger;
    }

    public void setUpdater(BluetoothDeviceHandler updater) {
        this.updater = updater;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
