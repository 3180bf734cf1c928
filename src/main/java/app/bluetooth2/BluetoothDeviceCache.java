/*
 * Keeps an in-memory list of Bluetooth addresses connected before and mirrors it as a JSON string
 * array in private SharedPreferences. The constructor loads the stored list once. addDevice,
 * removeDevice and clear change the list and then write a fresh copy back, so memory and storage
 * agree after each call. Lookups read only the in-memory list.
 */
package app.bluetooth2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.log.LogHelper;
import app.buffer.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class BluetoothDeviceCache {
    public static final String LOG_TAG = "蓝牙日志";
    /**
     * Used as the SharedPreferences file name; devicesKey is the entry inside that file holding
     * the JSON.
     */
    public String devicesNameKey = "connected_DevicesName";
    public String devicesKey = "connected_devices";
    public ArrayList<String> cachedAddresses = new ArrayList<>();
    public Context context;

    public BluetoothDeviceCache(Context context){
        this.context = context;
        cachedAddresses = new ArrayList<>();
        // A missing or empty stored string yields null, so the empty list made above is kept.
        ArrayList<String> addresses = loadFromPrefs();
        if(addresses != null){
            cachedAddresses = addresses;
        }
    }

    public void addDevice(String address){
        // Skipping known addresses keeps the list free of duplicates and avoids a write when
        // nothing changes.
        boolean contains = contains(address);
        if(contains){
            return;
        }
        LogHelper.log("蓝牙设备缓存 - 添加设备到本地连接过的缓存 - ",address,LOG_TAG);
        cachedAddresses.add(address);
        saveToPrefs(new ArrayList<>(cachedAddresses));
    }

    public boolean contains(String address){
        // Wraps the address in a one-element list; the filtered result is non-empty only when that
        // address is cached.
        return !filterCached(new ArrayList<>(Collections.singletonList(address))).isEmpty();
    }
    public ArrayList<String> filterCached(ArrayList<String> addresses) {
        ArrayList<String> cached = new ArrayList<>();
        if(addresses == null || addresses.isEmpty()){
            return cached;
        }
        ArrayList<String> cachedAddresses = this.cachedAddresses;
        for (String address:addresses) {
            if(cachedAddresses.contains(address)){
                cached.add(address);
            }
        }
        return cached;
    }


    @Nullable
    public final ArrayList<String> loadFromPrefs() {
        SharedPreferences pref = context.getSharedPreferences(devicesNameKey, Context.MODE_PRIVATE);
        String json = pref.getString(devicesKey, "");
        if(!json.isEmpty()){
            ArrayList<String> addresses = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
            return addresses;
        }
        return null;
    }

    public void clear() {
        LogUtils.debug(LOG_TAG,"蓝牙设备缓存 - 清除所有从本地连接过的缓存");
        cachedAddresses.clear();
        // Writes an empty JSON array rather than removing the key, so a later load returns an
        // empty list, not null.
        saveToPrefs(new ArrayList<>());
    }


    public void removeDevice(String address){
        boolean contains = contains(address);
        if(!contains){
            return;
        }
        LogHelper.log("蓝牙设备缓存 - 设备从本地连接过的缓存中删除 - ",address,LOG_TAG);
        cachedAddresses.remove(address);
        saveToPrefs(new ArrayList<>(cachedAddresses));
    }

    public final void saveToPrefs(ArrayList<String> addresses) {
        Gson gson = new Gson();
        String json = gson.toJson(addresses, new TypeToken<ArrayList<String>>() {}.getType());
        SharedPreferences pref = context.getSharedPreferences(devicesNameKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(devicesKey, json);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // not used here.
        editor.commit();
    }

}
