/*
 * Keeps a list of device names in memory and saves it with Gson as a JSON string array under one
 * SharedPreferences key. The constructor loads the saved list first. addDevice and removeDevice
 * change the list in memory and then rewrite the whole stored array with commit(), so the stored
 * copy matches the list after each change. containsDevice only reads the list in memory.
 */
package bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

public class ConnectedDeviceStore {

    public Context context;
    public String prefsName = "connected_DevicesName";
    public String prefsKey = "connected_devices";
    /**
     * This list is replaced in the constructor and then again by the list that Gson parses in
     * loadDevices.
     */
    public List<String> devices = new ArrayList<>();
    public ConnectedDeviceStore(Context context){
        this.context = context;
        devices = new ArrayList<>();
        loadDevices();
    }

    public void addDevice(String deviceName){
        // Null or empty names are ignored, and the contains check below keeps each name stored at
        // most once.
        if (deviceName == null || deviceName.isEmpty()){
            return;
        }
        if (devices.contains(deviceName)){
            return;
        }
        devices.add(deviceName);
        Gson gsonHelper = new Gson();
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        String newItem = gsonHelper.toJson(devices,listType);
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefsKey, newItem);
        // commit() writes synchronously before returning, so the stored value is up to date when
        // addDevice returns.
        editor.commit();



    }
    public boolean containsDevice(String deviceName){

        if (deviceName == null || deviceName.isEmpty()){
            return false;
        }
        if (devices.size() == 0){
            return false;
        }
        return devices.contains(deviceName);
    }

    /**
     * The list is cleared first, so a missing or empty stored value leaves it empty. Otherwise it
     * is replaced by the parsed array; for example, a stored ["A","B"] loads as two names.
     */
    public final void loadDevices(){
        devices.clear();
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String items = preferences.getString(prefsKey,"");
        if (items == null || items.isEmpty()){
            return;
        }
        Gson gsonHelper = new Gson();
        Type listType = new TypeToken<List<String>>(){}.getType();
        devices = gsonHelper.fromJson(items,listType);
    }

    public void removeDevice(String deviceName){
        if (deviceName == null || deviceName.isEmpty()){
            return;
        }
        if (!devices.contains(deviceName)){
            return;
        }

        // remove(Object) drops the first equal entry, and addDevice keeps names unique, so this
        // drops the only one.
        devices.remove(deviceName);
        Gson gsonHelper = new Gson();
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        String newItem = gsonHelper.toJson(devices,listType);
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefsKey, newItem);
        editor.commit();

    }
}
