/*
 * Keeps a static, in-memory list of DeviceTypeModel entries, one per device MAC, mirrored as JSON
 * in a file in the app's external files directory. loadDeviceTypes refills the list from that
 * file. cacheDevice classifies a connected device into one firmware-type flag, appends it if its
 * MAC is new and rewrites the whole file through saveDeviceTypes. Because that rewrite serializes
 * only what is in memory, loadDeviceTypes must run before cacheDevice, or earlier entries in the
 * file are lost. The file also holds helpers for comparing version strings, downloading a URL on a
 * background thread through readAll, exporting JSON to the Download folder and adapting a
 * VersionApi observer to a simple callback.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.google.gson.JsonParseException;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.model.upgrade.DeviceTypeModel;
import com.pelrono.dratanix.network.beans.JXFVersionBean;

import app.network.api.VersionApi;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import androidx.annotation.Nullable;
import app.gl.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DeviceTypeCache {

    public static final String TAG = "m";
    public static final boolean DEBUG = true;

    public static String DEVICE_TYPE_FILE = "device_type_list";
    /**
     * Shared by every caller: loadDeviceTypes clears it and then swaps in the parsed list, and
     * cacheDevice appends to it. Entries may be null, which cacheDevice skips.
     */
    public static List<DeviceTypeModel> deviceTypes = new ArrayList<>();
    /**
     * Delegates to readAll, so a read error is not thrown here; the bytes read before the error
     * are returned.
     */
    public static byte[] readBytes(InputStream inputStream) {
        // 使用ByteArrayOutputStream来装下所有字节，然后再把字节数据全部取出
        return readAll(inputStream);
    }

    /**
     * latestVersion must be "<firmware>_<framework>". The result is true when either part is
     * greater than the current value, comparing dot-separated parts as numbers (a non-numeric
     * part is compared as text). For example, "2.1_1.0" against "2.0" and "1.0" gives true
     * because "2.1" is greater than "2.0".
     */
    public static boolean isNewerVersion(String currentVersion,String currentFrameworkVersion, String latestVersion) {
        // Any null or empty argument is treated as "not newer".
        if (currentVersion == null || currentFrameworkVersion == null || latestVersion == null
                || currentVersion.isEmpty() || currentFrameworkVersion.isEmpty() || latestVersion.isEmpty()) {
            return false;
        }
        String[] arrayLatest = latestVersion.split("_");
        // Exactly one underscore is required, so "2.1" and "2.1_1.0_3" both give false.
        if(arrayLatest.length != 2) {
            return false;
        }
        // Either part being newer is enough: "2.0_1.1" against "2.0" and "1.0" gives true through
        // the framework part alone.
        return MarketUtils.compareVersions(arrayLatest[0], currentVersion) > 0 || MarketUtils.compareVersions(arrayLatest[1], currentFrameworkVersion) > 0;
    }

    public static void loadDeviceTypes(Context context) {
        // Clearing first means a missing, empty or unparsable file leaves the list empty rather
        // than holding stale entries.
        deviceTypes.clear();
        // Same directory and file name as saveDeviceTypes, so both methods work on one file.
        String path = context.getExternalFilesDir("").getAbsolutePath();
        String filePath = new File(path, DEVICE_TYPE_FILE + ".json").getAbsolutePath();
        File file = new File(filePath);
        if(file.exists()) {
            String json = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                json= FileSaver.readFileText(file);
            }else {
                json= FileSaver.readFileText(file);
            }
            if(json != null && !json.isEmpty()) {
                com.google.gson.Gson gsonHelper = new com.google.gson.Gson();
                try {
                    Type type = new com.google.gson.reflect.TypeToken<List<DeviceTypeModel>>(){}.getType();
                    // Gson returns a new list object, so any reference a caller kept to the old
                    // list no longer sees later additions.
                    deviceTypes = (List<DeviceTypeModel>) gsonHelper.fromJson(json, type);
                    Logger.info("FirmwareUpgradeActivity", " ------- deviceTypeModels.size = " + deviceTypes.size());
                }
                catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Used by downloadFile: onDownloaded gets the whole response body, and onDownloadFailed gets
     * URL or I/O errors.
     */
    public interface DownloadCallback {

        void onDownloaded(byte[] content) throws FileNotFoundException;

        void onDownloadFailed(IOException e);
    }

    /**
     * Each call starts its own thread, and the callback runs on that thread, not the main thread.
     * On failure the error is printed and passed to onDownloadFailed.
     */
    public static void downloadFile(String url, DownloadCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL requestUrl = new URL(url);
                    URLConnection urlConnection = requestUrl.openConnection();
                    // http的连接类
                    HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                    httpURLConnection.setRequestMethod("GET");
                    // 设置读取超时
                    httpURLConnection.setReadTimeout(5000);

                    // 输入流
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // Because readAll swallows read errors, a body cut off mid-transfer still
                    // reaches onDownloaded as a shorter array.
                    byte[] bytes = readBytes(inputStream);
                    inputStream.close();
                    System.out.println("下载完毕！");
                    if (callback != null) {
                        // A FileNotFoundException thrown by the callback is an IOException, so the
                        // catch below passes it to onDownloadFailed too.
                        callback.onDownloaded(bytes);
                    }
                }
                catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onDownloadFailed(e1);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onDownloadFailed(e);
                    }
                }

            }
        }).start();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. An empty stream gives an empty
     * array. An IOException ends the loop and returns whatever was read so far. The stream is not
     * closed here; downloadFile closes it itself.
     */
    public static byte[] readAll(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Both the model and its connection listener are required, because the listener supplies
     * deviceLevel and the device model text used below.
     */
    public static void cacheDevice(Context context, JXDeviceModel deviceModel) {
        if (deviceModel == null) {
            return;
        }
        if(deviceModel.connectionListener == null){
            return;
        }
        DeviceTypeModel deviceTypeModel = new DeviceTypeModel();
        // 0:s1 1:s3 2:s7 3:s8 4:s9 5:s2 7:未知
        int type = 7;
        String strDevMac = deviceModel.address;
        if (deviceModel.isClass1()) {
            type = 0;
        }
        else if (deviceModel.isClass4()) {
            type = 1;
        }
        else if (deviceModel.isClass8() || deviceModel.isClass16()) {
            type = 2;
        }
        else if (deviceModel.isClass64()) {
            type = 4;
        }
        else if (deviceModel.isClass2()) {
            type = 5;
        }
        deviceTypeModel.setDevice_mac(strDevMac);
        // The level is turned into text so it can be matched against the string literals below.
        String deviceClass = String.valueOf(deviceModel.connectionListener.deviceLevel);
        if (type == 0) {
            deviceTypeModel.setFirmwareType_s1(true);
        }
        else if (type == 2) {
            if(deviceClass.equals("210")) {
                deviceTypeModel.setFirmwareType_s7_210(true);
            }else if(deviceClass.equals("214")){
                deviceTypeModel.setFirmwareType_s7_214(true);
            }
        }
        else if (type == 3) {
            deviceTypeModel.setFirmwareType_s8(true);
        }
        else if (type == 4) {
            deviceTypeModel.setFirmwareType_s9(true);
        }
        else if (type == 5) {
            deviceTypeModel.setFirmwareType_s2(true);
        }
        else { //s3
            if (deviceClass.equals("208")) {
                deviceTypeModel.setFirmwareType_s3_208(true);
            }
            else if (deviceClass.equals("207")) {
                deviceTypeModel.setFirmwareType_s3_207(true);
            }
            else if (type == 1) {
                if (!deviceModel.connectionListener.deviceModel.isEmpty()) {
                    if(deviceModel.connectionListener.deviceModel.toLowerCase().contains("a")){
                        deviceTypeModel.setFirmwareType_s3_at(true);
                    }else{//st
                        deviceTypeModel.setFirmwareType_s3_st(true);
                    }

                }
            }
        }
        // Deduplicates by MAC. An existing entry is kept unchanged even if its flags differ, and
        // nothing is written.
        boolean exist = false;
        for (int i = 0; i < deviceTypes.size(); i++) {
            if (deviceTypes.get(i) == null) {
                continue;
            }
            if (deviceTypes.get(i).getDevice_mac().equals(deviceTypeModel.getDevice_mac())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            // The whole list is serialized and the file is overwritten, so the file ends up
            // matching memory exactly.
            deviceTypes.add(deviceTypeModel);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            Type headDateType = new com.google.gson.reflect.TypeToken<ArrayList<DeviceTypeModel>>() {}.getType();
            String headData = gson.toJson(deviceTypes, headDateType);

            DeviceTypeCache.saveDeviceTypes(context, headData);

            Logger.info("JXBlueToothManager", "缓存云台版本号完毕");
        }
    }

    /**
     * Writes the given JSON to the same path that loadDeviceTypes reads.
     */
    public static void saveDeviceTypes(Context context, String data) {

        String path =
                context.getExternalFilesDir("").getAbsolutePath() + File.separator + DEVICE_TYPE_FILE + ".json";
        FileSaver.writeTextFile(path, data);
    }

    public static void exportToDownloads(Context context,String data){

        // mkdir creates only the last folder, so this relies on the Download folder already
        // existing under external storage.
        String path=Environment.getExternalStorageDirectory()+ File.separator+"Download"+ File.separator+"JXDrataNix_Files";
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdir();
        }

        String filePath= Environment.getExternalStorageDirectory()+ File.separator+"Download"+ File.separator+"JXDrataNix_Files"+File.separator+DEVICE_TYPE_FILE+".json";
        // Above API 29, the text goes through FileSaver.saveTextToDownloads with the context;
        // otherwise it is written directly to the path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            FileSaver.saveTextToDownloads(context,filePath,data);
        }else {
            FileSaver.writeTextFile(filePath,data);
        }
    }

    public interface VersionCallback{
        void onVersion(JXFVersionBean version);
        void onVersionError(@Nullable Throwable e);

    }
    /**
     * A null emission is reported as onVersionError(null), and a stream error passes its
     * throwable. The Disposable is not kept, so the request cannot be cancelled through this
     * method.
     */
    public static void fetchLatestVersion(VersionCallback callback){
        VersionApi.getInstance().fetchFeatureVersion(new Observer<JXFVersionBean>() {
            @Override
            public void onSubscribe(@Nullable Disposable d) {

            }

            @Override
            public void onNext(@Nullable JXFVersionBean versionBean) {
                if (callback != null){
                    if (versionBean != null){
                        callback.onVersion(versionBean);
                    }else {
                        callback.onVersionError(null);
                    }
                }
            }

            @Override
            public void onError(@Nullable Throwable e) {
                if (callback != null){
                    callback.onVersionError(e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
