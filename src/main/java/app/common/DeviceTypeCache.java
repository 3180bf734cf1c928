/*
 * Keeps a per-MAC record of each connected device's firmware family, held in the static list
 * deviceTypeModels and in a JSON file under the app's external files directory. loadDeviceTypes
 * replaces the list with the file's contents. cacheDeviceType classifies a device, appends it if
 * its MAC is new, and rewrites the whole file from the list, so loading should come first;
 * otherwise the file is replaced with only the entries cached since start. It also compares
 * version strings, exports JSON to public Download storage, and asks the account API for the
 * latest firmware version.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.model.upgrade.DeviceTypeModel;
import com.pelrono.dratanix.network.model.JXFVersionModel;

import app.buffer.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import zm.AccountApi;

public class DeviceTypeCache {
    public static final String TAG = "m";
    public static final boolean ENABLED = true;
    public static String deviceTypeFileName = "device_type_list";
    public static List<DeviceTypeModel> deviceTypeModels = new ArrayList<>();

    /**
     * Returns true when either part of includeVersions, split on "_", is greater than the matching
     * current version. The comparison is lexicographic, so "10" sorts before "9". Empty input, or
     * anything other than exactly two parts, counts as not outdated. Example: "1.2_3.0" against
     * fpcb "1.1" and cloud "3.0" gives true, because "1.2" > "1.1".
     */
    public static boolean isVersionOutdated(String fpcb_version, String cloudVers, String includeVersions) {
        if (TextUtils.isEmpty(fpcb_version) || TextUtils.isEmpty(cloudVers) || TextUtils.isEmpty(includeVersions)) {
            return false;
        }
        String[] versionzz = includeVersions.split("_");
        if (versionzz.length != 2) {
            return false;
        }
        if (versionzz[0].compareTo(fpcb_version) <= 0 && versionzz[1].compareTo(cloudVers) <= 0) {
            return false;
        }
        return true;
    }

    public static void loadDeviceTypes(Context context) {
        // The list is cleared first, so a missing file, empty text or a JSON parse failure leaves
        // it empty rather than holding stale entries.
        deviceTypeModels.clear();
        String filesDir = context.getExternalFilesDir("").getAbsolutePath();
        File file =
                new File(filesDir, deviceTypeFileName + ".json");
        if (file.exists()) {
            String deviceTypeStr = "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                deviceTypeStr = ImageSaver.readFileText(file);
            } else {
                deviceTypeStr = ImageSaver.readFileText(file);
            }
            if (deviceTypeStr == null || deviceTypeStr.isEmpty()) return;
            com.google.gson.Gson de = new com.google.gson.Gson();
            try {
                deviceTypeModels = de.fromJson(deviceTypeStr,new com.google.gson.reflect.TypeToken<List<DeviceTypeModel>>(){}.getType());
                LogUtils.debug("FirmwareUpgradeActivity"," ------- deviceTypeModels.size = "+deviceTypeModels.size());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    // 缓存设备类型
    public static void cacheDeviceType(Context context, JXDeviceModel jxDeviceModel) {
        if (jxDeviceModel == null || jxDeviceModel.firmwareInfo == null) return;
        DeviceTypeModel model = new DeviceTypeModel();
        String macAddress = jxDeviceModel.mac;
        // Family codes are 0 for S1, 1 for S3, 2 for S7 and its variant, 4 for S9, 5 for S2, and 7
        // when no check matches. Checks run in this order, so the first match wins.
        int deviceType = 7;
        if (jxDeviceModel.isS1()) {
            deviceType = 0;
        } else if (jxDeviceModel.isS3()) {
            deviceType = 1;
        } else if (jxDeviceModel.isS7() || jxDeviceModel.isS7Variant()) {
            deviceType = 2;
        } else if (jxDeviceModel.isS9()) {
            deviceType = 4;
        } else if (jxDeviceModel.isS2()) {
            deviceType = 5;
        }
        model.device_mac = macAddress;
        String productCode = String.valueOf(jxDeviceModel.firmwareInfo.productCode);
        // Each branch sets at most one firmwareType flag. A device whose product code fits none of
        // its family's cases keeps only its MAC, for example an S7 with product code 212.
        if (deviceType == 0) {
            //s1
            model.firmwareType_s1 = true;
        } else if (deviceType == 2) {
            //s7
            if (productCode.equals("210")) {
                model.firmwareType_s7_210 = true;
            } else if (productCode.equals("214")) {
                model.firmwareType_s7_214 = true;
            }
        } else if (deviceType == 3) {
            //s8
            model.firmwareType_s8 = true;
        } else if (deviceType == 4) {
            //s9
            model.firmwareType_s9 = true;
        } else if (deviceType == 5) {
            //s2
            model.firmwareType_s2 = true;
        } else {
            // Reached for codes 1 and 7. Product codes 208 and 207 are tested before the family,
            // so they set s3 flags even for an unmatched device. Otherwise only code 1 reads
            // versionString: any "a" or "A" selects s3_at, other text selects s3_st, and empty
            // text sets no flag.
            if (productCode.equals("208")) {
                model.firmwareType_s3_208 = true;
            } else if (productCode.equals("207")) {
                model.firmwareType_s3_207 = true;
            } else if (deviceType == 1) {
                if (!jxDeviceModel.firmwareInfo.versionString.isEmpty()) {
                    if (jxDeviceModel.firmwareInfo.versionString.toLowerCase().contains("a")) {
                        model.firmwareType_s3_at = true;
                    } else {
                        model.firmwareType_s3_st = true;
                    }
                }
            }
        }

        // 检查重复缓存，不存在的mac地址才重新添加
        boolean isExits = false;
        // Matching is by exact MAC and null entries are skipped. An existing entry is never
        // updated, so a device keeps its first cached record.
        for (int i = 0; i < deviceTypeModels.size(); i++) {
            if (deviceTypeModels.get(i) == null) continue;
            if (deviceTypeModels.get(i).device_mac.equals(model.device_mac)) {
                isExits = true;
                break;
            }
        }
        if (!isExits) {
            deviceTypeModels.add(model);
            com.google.gson.Gson jsonObj = new com.google.gson.Gson();
            String deviceTypeJsonArray = jsonObj.toJson(deviceTypeModels, new com.google.gson.reflect.TypeToken<ArrayList<DeviceTypeModel>>() {
            }.getType());
            // 更新到缓存文件
            saveDeviceTypes(context, deviceTypeJsonArray);
            LogUtils.debug("JXBlueToothManager","缓存云台版本号完毕");
        }
    }

    /**
     * Writes the text to device_type_list.json in the app's external files directory, the same
     * path loadDeviceTypes reads.
     */
    public static void saveDeviceTypes(Context context, String speedCache) {

        String filesDir = context.getExternalFilesDir("").getAbsolutePath();

        String path = filesDir + File.separator + deviceTypeFileName + ".json";

        ImageSaver.writeFileText(path, speedCache);
    }

    public static void exportDeviceTypes(Context context, String speedCache) {

        String deviceCu = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator + "JXDrataNix_Files";
        File file = new File(deviceCu);
        if (!file.exists()) {
            // mkdir creates only the last folder, so this depends on Download already existing in
            // external storage.
            file.mkdir();
        }
        String path = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator + "JXDrataNix_Files" + File.separator
                + deviceTypeFileName + ".json";
        // Above Android 10 the scoped-storage writer is used for this shared location; older
        // versions write straight to the path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ImageSaver.writeFileTextScoped(context, path, speedCache);
        } else {
            ImageSaver.writeFileText(path, speedCache);
        }
    }

    public static void checkFirmwareUpdate(Context context, UpgradeListener listener) {
        // With a null listener both outcomes are ignored and the response map is not parsed.
        AccountApi.UpgradeRequests.checkVersion(null, new AccountApi.ApiCallback() {
            @Override
            public void onResponse(int code, @NonNull LinkedTreeMap<String, Object> map) {
                // Code 0 calls onSuccess. Any other code calls onFailure.
                if (code == 0) {
                    if (listener != null) {
                        JXFVersionModel jxfVersionModel = JXFVersionModel.analysisInfo(map);
                        listener.onSuccess(jxfVersionModel);
                    }
                } else if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onError() {
                if (listener != null) listener.onFailure();
            }
        });
    }

    public interface ByteWriter {
        void write(byte[] data) throws FileNotFoundException;
    }

    /**
     * onFailure carries no detail and is called both for a non-zero response code and for a
     * request error.
     */
    public interface UpgradeListener {
        void onSuccess(JXFVersionModel jxfVersionModel);

        void onFailure();
    }

}
