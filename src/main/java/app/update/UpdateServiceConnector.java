/*
 * Binds to JXUpdateService and, once connected, hands it the download key, a Messenger for replies
 * and a BluetoothDeviceHandler, then starts its update check. bind must be called first, because
 * it stores the key and the Messenger that the connection callback reads; unbind releases the
 * binding. Device packets pass through onPacketReceived, which answers version replies through a
 * weakly held UpdateCallback and forwards the bytes to the same handler.
 */
package app.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import app.ble.BleManager;
import app.bluetooth.BluetoothDeviceHandler;
import app.gl.Logger;
import app.util.DeviceTypeCache;
import data.DeviceCodecInfo;
import protocol.FrameInfo;

import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.network.JXUpdateService;

import java.lang.ref.WeakReference;
import java.util.List;

public class UpdateServiceConnector {
    public static final String TAG = "a";

    public static String getTag() {
        return TAG;
    }

    public JXUpdateService updateService = null;
    public boolean bound = false;
    public String serviceKey;
    /**
     * Wraps the Handler given to bind, so messages the service sends through it are delivered on
     * that Handler's thread.
     */
    public Messenger messenger;
    public WeakReference<UpdateCallback> callback;
    public BluetoothDeviceHandler packetParser;

    public void unbind(Context context) {
        // The flag prevents a second unbindService call, which Android rejects with an exception
        // when the connection is not bound.
        if (bound) {
            Logger.log(TAG, "unbindService");
            bound = false;
            context.unbindService(serviceConnection);
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.log(UpdateServiceConnector.getTag(), "onServiceConnected");
            // bound is already set by bind(), so unbind() releases the connection even before
            // this callback has arrived.
            bound = true;
            JXUpdateService.LocalBinder binder = (JXUpdateService.LocalBinder) service;
            updateService = binder.getService();
            updateService.setDownloadUrl(serviceKey);
            updateService.setClientMessenger(messenger);
            updateService.setUpdater(packetParser);
            updateService.checkUpdate();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.log(UpdateServiceConnector.getTag(), "onServiceDisconnected");
            // Android calls this only when the connection is lost unexpectedly, not after unbind.
            if (packetParser != null) packetParser.connect();
        }
    };

    public UpdateServiceConnector() {
        packetParser = new BluetoothDeviceHandler();
        packetParser.disconnect();
        packetParser.release();
    }

    public void onPacketReceived(int cmdType, JXDeviceModel deviceModel, byte[] rawData, FrameInfo frameInfo) {
        String address = deviceModel.address;
        // For command type 0x0050, a reply shorter than 77 bytes, or one whose third byte is not
        // 2, is answered with empty version and model strings. Because of the early return, such a
        // reply is never forwarded to the handler.
        if (cmdType == 0x0050) {
            if (rawData.length < 77) {
                Logger.log(TAG, "应用查询的是横滚版本号，但却得到手柄或网关的版本号回复...");
                if (callback != null && callback.get() != null) callback.get().onResult("", "");
                return;
            }
            if (rawData.length >= 3 && rawData[2] != 0x0002) {
                Logger.log(TAG, "应用查询的是横滚版本号，但却得到手柄或网关的版本号回复...");
                if (callback != null && callback.get() != null) callback.get().onResult("", "");
                return;
            }
            // check if already connected
            List<JXDeviceModel> deviceModels = BleManager.getInstance().copyConnectedModels();
            boolean found = false;
            for (JXDeviceModel model : deviceModels) {
                if (address.equals(model.address)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                DeviceTypeCache.cacheDevice(JXApplication.getAppContext(), deviceModel);
            }
            if (callback != null && callback.get() != null) {
                // The version and model come from the device model's DeviceCodecInfo, and a
                // versionCode of 12 is reported as "12". Without that info, both are reported as
                // empty strings.
                DeviceCodecInfo info = deviceModel.connectionListener;
                String version = "";
                String codeName = "";
                if (info != null) {
                    version = String.valueOf(info.versionCode);
                    codeName = info.deviceModel;
                }
                callback.get().onResult(version, codeName);
            }
        }
        // Every packet except a rejected version reply reaches onRawData, including accepted
        // 0x0050 replies.
        if (packetParser != null) {
            packetParser.onRawData(rawData);
        }
    }

    public interface UpdateCallback {
        void onResult(String versionCode, String deviceModel);
    }

    public void bind(Context context, String serviceKey, Handler handler) {
        this.serviceKey = serviceKey;
        messenger = new Messenger(handler);
        Intent intent = new Intent(context, JXUpdateService.class);
        bound = true;
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passing null clears the callback. Otherwise only a weak reference is kept, so the caller
     * must hold the callback itself for results to arrive.
     */
    public void setCallback(UpdateCallback callback) {
        if (callback != null) {
            this.callback = new WeakReference<>(callback);
        } else {
            this.callback = null;
        }
    }
}
