/*
 * Builds permission request plans and per-group dialog settings for storage, camera/audio and
 * Bluetooth features. The three *Permissions methods return a PermissionCombo whose codeGroups is
 * a list of integer code lists chosen by SDK level. createDialogs turns each code list into
 * PermissionItems through getPermissionItem, which drops codes that the running SDK does not
 * support. It then builds one PermissionGroup per list through createDialog. Resource ids set on
 * combos and groups become text only later, when resolveGroupStrings and resolveDialogStrings run
 * with a Context.
 */
package permission;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import java.util.ArrayList;

import app.util.SdkVersion;

import permission2.PermissionCombo;
import permission2.PermissionGroup;
import permission2.PermissionItem;

public class PermissionHelper {
    /**
     * Returns one or two groups depending on SDK: on SDK 29 or lower [[9],[10]], on 30 to 32 only
     * [[10]], and on 33 and up [[11,12]]. getPermissionItem maps 9 to WRITE_EXTERNAL_STORAGE and
     * 10 to READ_EXTERNAL_STORAGE, and its SDK gates match the ones here, so none of these codes
     * is dropped later.
     */
    public static PermissionCombo storagePermissions() {
        ArrayList<ArrayList<Integer>> groups = new ArrayList<>();
        //写入
        if (SdkVersion.isSdkAtMost29()) {
            ArrayList<Integer> write = new ArrayList<>();
            write.add(9);
            groups.add(write);
        }
        // 读取
        if (SdkVersion.isSdkAtLeast33()) {
            ArrayList<Integer> read = new ArrayList<>();
            read.add(11);
            read.add(12);
            groups.add(read);
        } else {
            ArrayList<Integer> read = new ArrayList<>();
            read.add(10);
            groups.add(read);
        }
        PermissionCombo ds = new PermissionCombo(groups);
        // The combo carries resource ids only; resolveGroupStrings must run before its title,
        // message or hint text can be read.
        ds.titleRes = R.string.permission_need_title;
        ds.messageRes = R.string.permission_need_save_subset;
        ds.hintRes = R.string.to_set;
        ds.colorRes = Color.BLACK;
        ds.isExclusive = false;
        return ds;
    }

    /**
     * 申请CAMERA和AUDIO权限，以及存储权限
     */
    public static PermissionCombo cameraAudioPermissions() {
        ArrayList<ArrayList<Integer>> groups = new ArrayList<>();
        // Camera and audio each get their own group, so each gets its own dialog. The storage
        // groups follow, so on SDK 33 the result is [[7],[8],[11,12]].
        ArrayList<Integer> ca = new ArrayList<>();
        ca.add(7);
        groups.add(ca);
        // CAMERA和AUDIO分成两组
        ArrayList<Integer> au = new ArrayList<>();
        au.add(8);
        groups.add(au);
        PermissionCombo st = storagePermissions();
        // Only the storage combo's codeGroups are reused; its title and message are dropped in
        // favour of the camera/audio message set below.
        if (st.codeGroups.size() > 0) {
            groups.addAll(st.codeGroups);
        }
        PermissionCombo ds = new PermissionCombo(groups);
        ds.titleRes = R.string.permission_need_title;
        ds.messageRes = R.string.permission_need_camera_audio_subset;
        ds.hintRes = R.string.to_set;
        ds.colorRes = Color.BLACK;
        ds.isExclusive = false;
        return ds;
    }

    /**
     * On SDK 31 and up the result is [[2,3],[0],[1]]: the scan and connect runtime permissions
     * first, then the Bluetooth toggle and location-service screens. Below 31 it is
     * [[0],[1],[4,5]], with fine and coarse location last. Codes 2 and 3 are only used where
     * getPermissionItem accepts them.
     */
    public static PermissionCombo bluetoothPermissions() {
        ArrayList<ArrayList<Integer>> groups = new ArrayList<>();
        if (SdkVersion.isSdkAtLeast31()) {
            ArrayList<Integer> scanConnect = new ArrayList<>();
            scanConnect.add(2);
            scanConnect.add(3);
            groups.add(scanConnect);
            ArrayList<Integer> bluetoothService = new ArrayList<>();
            bluetoothService.add(0);
            groups.add(bluetoothService);
            ArrayList<Integer> locationService = new ArrayList<>();
            locationService.add(1);
            groups.add(locationService);
        } else {
            ArrayList<Integer> bluetoothService = new ArrayList<>();
            bluetoothService.add(0);
            groups.add(bluetoothService);
            ArrayList<Integer> locationService = new ArrayList<>();
            locationService.add(1);
            groups.add(locationService);
            // Codes 4 and 5 share a group, so createDialog picks the type-4 location dialog for
            // both.
            ArrayList<Integer> lo = new ArrayList<>();
            lo.add(4);
            lo.add(5);
            groups.add(lo);
        }
        PermissionCombo ds = new PermissionCombo(groups);
        ds.titleRes = R.string.permission_need_title;
        ds.messageRes = R.string.permission_need_bluetooth_subset;
        ds.hintRes = R.string.to_set;
        ds.colorRes = Color.BLACK;
        ds.isExclusive = false;
        return ds;
    }

    @Nullable
    public static PermissionGroup createDialog(ArrayList<PermissionItem> items) {
        PermissionItem pi0 = items.get(0);
        int type;
        type = pi0.type;
        ArrayList<Integer> codes = new ArrayList<>(items.size());
        for (PermissionItem item : items) codes.add(item.type);
        StringBuilder sBuilder = new StringBuilder();
        ArrayList<String> permissions = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            PermissionItem item = items.get(i);
            String name;
            // Intent items (codes 0 and 1) hold their action string in name; runtime-permission
            // items hold the manifest permission string in label.
            if (item.hasIntent) {
                name = item.name;
            } else {
                name = item.label;
            }
            permissions.add(name);
            sBuilder.append(name);
            // Names are joined with " | ". For example [2,3] gives
            // "android.permission.BLUETOOTH_SCAN | android.permission.BLUETOOTH_CONNECT", and that
            // string fills group.type and appears inside customName.
            if (i < items.size() - 1) sBuilder.append(" | ");
        }
        String name = sBuilder.toString();
        // Types 0 and 1 are the service toggles. They get their own request codes, 337 and 338,
        // and Yes/No buttons with a red confirm; every runtime-permission branch below uses 339.
        if (type == 0) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 337;
            group.customName = "蓝牙服务(蓝牙总开关)";
            group.rejectTitleRes = R.string.message_dlg_title;
            group.rejectContentRes = R.string.need_ble_service_for_function;
            group.confirmButtonRes = R.string.yes;
            group.cancelButtonRes = R.string.no;
            group.confirmTextColor = Color.RED;
            group.cancelTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        if (type == 1) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 338;
            group.customName = "定位服务(定位总开关)";
            group.rejectTitleRes = R.string.message_dlg_title;
            group.rejectContentRes = R.string.bluetooth_need_location_service;
            group.confirmButtonRes = R.string.yes;
            group.cancelButtonRes = R.string.no;
            group.confirmTextColor = Color.RED;
            group.cancelTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        if (type == 2) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 339;
            group.customName = "APP蓝牙扫描权限(" + name + ")";
            group.rejectTitleRes = R.string.permission_need_title;
            group.rejectContentRes = R.string.permission_need_bluetooth_connect;
            // This branch sets no cancelButtonRes, so resolveDialogStrings leaves cancelButtonName
            // unset. The same holds for types 7, 8, 9, 10 and 11.
            group.confirmButtonRes = R.string.to_set;
            group.confirmTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        // Types 4 and 6 also get Yes/No buttons, unlike the camera, audio and storage branches,
        // which offer only the to_set confirm button.
        if (type == 4) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 339;
            group.customName = "APP定位权限(" + name + ")";
            group.rejectTitleRes = R.string.permission_need_title;
            group.rejectContentRes = R.string.bluetooth_need_location_service;
            group.confirmButtonRes = R.string.yes;
            group.cancelButtonRes = R.string.no;
            group.confirmTextColor = Color.RED;
            group.cancelTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        if (type == 6) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 339;
            group.customName = "APP后台定位权限(" + name + ")";
            group.rejectTitleRes = R.string.permission_need_title;
            group.rejectContentRes = R.string.bluetooth_need_location_service;
            group.confirmButtonRes = R.string.yes;
            group.cancelButtonRes = R.string.no;
            group.confirmTextColor = Color.RED;
            group.cancelTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        if (type == 7) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 339;
            group.customName = "相机权限(" + name + ")";
            group.rejectTitleRes = R.string.permission_need_title;
            group.rejectContentRes = R.string.permission_need_camera;
            group.confirmButtonRes = R.string.to_set;
            group.confirmTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        if (type == 8) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 339;
            group.customName = "声音权限(" + name + ")";
            group.rejectTitleRes = R.string.permission_need_title;
            group.rejectContentRes = R.string.permission_need_audio;
            group.confirmButtonRes = R.string.to_set;
            group.confirmTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        if (type == 9) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 339;
            group.customName = "写入权限(" + name + ")";
            group.rejectTitleRes = R.string.permission_need_title;
            group.rejectContentRes = R.string.permission_need_save;
            group.confirmButtonRes = R.string.to_set;
            group.confirmTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        if (type == 11) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 339;
            group.customName = "外部图片视频读取权限(" + name + ")";
            group.rejectTitleRes = R.string.permission_need_title;
            group.rejectContentRes = R.string.need_read_write_permission_for_function;
            group.confirmButtonRes = R.string.to_set;
            group.confirmTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        if (type == 10) {
            PermissionGroup group = new PermissionGroup();
            group.permissionNames = permissions;
            group.codes = codes;
            group.items = items;
            group.type = name;
            group.requestCode = 339;
            group.customName = "旧读取权限(" + name + ")";
            group.rejectTitleRes = R.string.permission_need_title;
            group.rejectContentRes = R.string.need_read_write_permission_for_function;
            group.confirmButtonRes = R.string.to_set;
            group.confirmTextColor = Color.BLACK;
            group.touchOutsideHidden = false;
            return group;
        }
        // Reached for type 3, 5, 12 or any code with no branch; createDialogs skips null results.
        return null;
    }

    /**
     * Maps each code group to items and then to a dialog, keeping the order of codeGroups. Groups
     * whose dialog comes back null are left out, so the result can be shorter than the input.
     */
    public static ArrayList<PermissionGroup> createDialogs(ArrayList<ArrayList<Integer>> codeGroups) {
        ArrayList<ArrayList<PermissionItem>> itemGroups = new ArrayList<>();
        for (int i = 0; i < codeGroups.size(); i++) {
            itemGroups.add(PermissionHelper.getPermissionItems(codeGroups.get(i)));
        }
        ArrayList<PermissionGroup> ds = new ArrayList<>();
        for (int i = 0; i < itemGroups.size(); i++) {
            PermissionGroup dialog = PermissionHelper.createDialog(itemGroups.get(i));
            if (dialog != null) ds.add(dialog);
        }
        return ds;
    }

    @Nullable
    public static PermissionItem getPermissionItem(int code) {
        // 定位服务
        if (code == 1) {
            PermissionItem item = new PermissionItem();
            item.type = 1;
            item.name = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
            // The Intent is built from the action string kept in name, so name and intent match.
            item.intent = new Intent(item.name);
            item.hasIntent = true;
            return item;
        }
        // 蓝牙服务
        if (code == 0) {
            PermissionItem item = new PermissionItem();
            item.type = 0;
            item.name = BluetoothAdapter.ACTION_REQUEST_ENABLE;
            item.intent = new Intent(item.name);
            item.hasIntent = true;
            return item;
        }
        // 蓝牙扫描权限
        if (SdkVersion.isSdkAtLeast31()) {
            if (code == 2) {
                PermissionItem item = new PermissionItem();
                item.type = 2;
                item.label = Manifest.permission.BLUETOOTH_SCAN;
                item.hasIntent = false;
                return item;
            }
            // 蓝牙连接权限
            if (code == 3) {
                PermissionItem item = new PermissionItem();
                item.type = 3;
                item.label = Manifest.permission.BLUETOOTH_CONNECT;
                item.hasIntent = false;
                return item;
            }
        }
        // ACCESS_FINE_LOCATION 定位权限
        if (code == 4) {
            PermissionItem item = new PermissionItem();
            item.type = 4;
            item.label = Manifest.permission.ACCESS_FINE_LOCATION;
            item.hasIntent = false;
            return item;
        }
        // ACCESS_COARSE_LOCATION 定位权限
        if (code == 5) {
            PermissionItem item = new PermissionItem();
            item.type = 5;
            item.label = Manifest.permission.ACCESS_COARSE_LOCATION;
            item.hasIntent = false;
            return item;
        }
        // ACCESS_BACKGROUND_LOCATION 后台定位权限
        if (SdkVersion.isSdkAtLeast29()) {
            if (code == 6) {
                PermissionItem item = new PermissionItem();
                item.type = 6;
                String bl = "android.permission.ACCESS_BACKGROUND_LOCATION";
                item.label = bl;
                item.hasIntent = false;
                return item;
            }
        }
        // 相机权限
        if (code == 7) {
            PermissionItem item = new PermissionItem();
            item.type = 7;
            item.label = Manifest.permission.CAMERA;
            item.hasIntent = false;
            return item;
        }
        // 声音权限
        if (code == 8) {
            PermissionItem item = new PermissionItem();
            item.type = 8;
            item.label = Manifest.permission.RECORD_AUDIO;
            item.hasIntent = false;
            return item;
        }
        // 写入权限
        if (SdkVersion.isSdkAtMost29()) {
            if (code == 9) {
                PermissionItem item = new PermissionItem();
                item.type = 9;
                item.label = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                item.hasIntent = false;
                return item;
            }
        }
        // 图片、视频读取权限
        if (SdkVersion.isSdkAtLeast33()) {
            if (code == 11) {
                PermissionItem item = new PermissionItem();
                item.type = 11;
                item.label = Manifest.permission.READ_MEDIA_IMAGES;
                item.hasIntent = false;
                return item;
            }
            if (code == 12) {
                PermissionItem item = new PermissionItem();
                item.type = 12;
                item.label = Manifest.permission.READ_MEDIA_VIDEO;
                item.hasIntent = false;
                return item;
            }
        } else {
            if (code == 10) {
                PermissionItem item = new PermissionItem();
                item.type = 10;
                item.label = Manifest.permission.READ_EXTERNAL_STORAGE;
                item.hasIntent = false;
                return item;
            }
        }
        // Any code outside 0 to 12, or one excluded by the current SDK level, ends here.
        return null;
    }

    /**
     * Keeps the input order and silently drops codes that getPermissionItem rejects. For example
     * [9] on SDK 33 gives an empty list.
     */
    public static ArrayList<PermissionItem> getPermissionItems(ArrayList<Integer> codeGroup) {
        ArrayList<PermissionItem> itemGroup = new ArrayList<>();
        for (int j = 0; j < codeGroup.size(); j++) {
            int code = codeGroup.get(j);
            PermissionItem item = getPermissionItem(code);
            if (item != null) itemGroup.add(item);
        }
        return itemGroup;
    }

    /**
     * Fills display strings from the resource ids. Each field is set only when its id is non-null,
     * so an unset id leaves the matching string at whatever value it already had. Does nothing
     * without a context or a dialog.
     */
    public static void resolveDialogStrings(Context context, PermissionGroup dialog) {
        if (context == null || dialog == null) return;
        Resources resources = context.getResources();
        if (dialog.rejectTitleRes != null) dialog.rejectTitle = resources.getString(dialog.rejectTitleRes);
        if (dialog.rejectContentRes != null) dialog.rejectContent = resources.getString(dialog.rejectContentRes);
        if (dialog.confirmButtonRes != null) dialog.confirmButtonName = resources.getString(dialog.confirmButtonRes);
        if (dialog.cancelButtonRes != null) dialog.cancelButtonName = resources.getString(dialog.cancelButtonRes);
    }

    /**
     * Resolves the combo's title, message and hint in the same way. The message text passes
     * through a placeholder replacement before it is stored.
     */
    public static void resolveGroupStrings(Context context, PermissionCombo group) {
        if (context == null || group == null) return;
        Resources resources = context.getResources();
        String placeholder = "EXAMPLECO";
        String replacement = "EXAMPLECO";
        if (group.titleRes != null) group.title = resources.getString(group.titleRes);
        if (group.messageRes != null) group.message = resources.getString(group.messageRes).replace(placeholder, replacement);
        if (group.hintRes != null) group.hint = resources.getString(group.hintRes);
    }
}
