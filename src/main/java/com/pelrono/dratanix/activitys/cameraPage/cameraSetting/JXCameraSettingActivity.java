/*
 * Shows six camera switches in a list and writes each change back to the shared app configuration.
 * The activity reads a parameter snapshot from AppConfigManager, builds one ViewSettings row per
 * option and hands them to a CameraSettingAdapter, which reports toggles to onSettingSwitched.
 * When the external-storage switch is turned on and folder access is still needed, a system access
 * request is started. Its result persists the granted tree permission and creates a DCIM
 * subfolder. Device orientation changes arrive through OrientationManager, which is registered in
 * onStart and unregistered in onDestroy.
 */
package com.pelrono.dratanix.activitys.cameraPage.cameraSetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.camera.setting.CameraSettingAdapter;
import app.config4.AppConfigManager;
import app.device.OrientationManager;
import app.model.ViewSettings;
import app.util.AppInfoUtils;
import app.util.DocumentFileUtils;
import app.util.SdkVersion;
import app.util.StoragePaths;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.cameraSetting.view.JXCameraSettingRecyclerSwitchItem;
import com.pelrono.dratanix.components.common.JXSwitch;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import java.io.File;
import java.util.ArrayList;

/**
 * 相机设置界面，提供镜像、画面比例、蓝牙麦克风、拍照声音、人脸锁定和外部存储等开关选项。
 * 通过 {@link OrientationManager} 监听设备方向，动态调整屏幕方向。
 */
public class JXCameraSettingActivity extends BaseActivity implements OrientationManager.OrientationListener, CameraSettingAdapter.SwitchListener {
    public static final String TAG = "JXCameraSettingActivity";
    public static final int REQUEST_CODE_DEFAULT = 1;

    /**
     * Shared orientation source. setupAdapter assigns it, so onStart and onDestroy depend on
     * onCreate having run first.
     */
    public OrientationManager cameraManager;
    public CameraSettingAdapter adapter;

    /**
     * Shared configuration store. Each toggle reads a fresh parameter object from it and writes
     * that object back with applyParam.
     */
    public AppConfigManager configStore;

    // --- SD卡 支持 ---
    public String sdCardPath = "";


    /**
     * Launches this screen without extras; all state comes from the configuration store.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, JXCameraSettingActivity.class);
        context.startActivity(intent);
    }

    // 获取标题文字
    @Override
    public String getTitleText(TextView textView) {
        return getResources().getString(R.string.settingMenu_cameraSetting);
    }

    // 设置适配器
    public final void setupAdapter() {

        // Assigned here rather than in onCreate, so onStart's addListener relies on setupAdapter
        // having been called.
        cameraManager = OrientationManager.getInstance();

        configStore = AppConfigManager.getInstance();
        JXAppConfigureParam params_config_flag_i = configStore.toParam();

        // sortType is the row id that onSettingSwitched branches on. The ids 0 to 5 must stay
        // matched with the branches there.
        ViewSettings cameraSetting_item_1 = new ViewSettings();
        cameraSetting_item_1.sortType = 0;
        cameraSetting_item_1.sortOrder = 0;
        cameraSetting_item_1.label = getResources().getString(R.string.settingMenu_cameraSetting_takeMirror);
        cameraSetting_item_1.enabled = params_config_flag_i.flagD;

        ViewSettings cameraSetting_item_2 = new ViewSettings();
        cameraSetting_item_2.sortType = 1;
        cameraSetting_item_2.sortOrder = 0;
        cameraSetting_item_2.label = getResources().getString(R.string.settingMenu_cameraSetting_pictureRatio);
        // The picture-ratio switch shows on only when sortOrder is 3. Turning it on writes 3 and
        // turning it off writes 2; any other stored value shows off.
        cameraSetting_item_2.enabled = params_config_flag_i.sortOrder == 3;

        ViewSettings cameraSetting_item_3 = new ViewSettings();
        cameraSetting_item_3.sortType = 2;
        cameraSetting_item_3.sortOrder = 0;
        cameraSetting_item_3.label = getResources().getString(R.string.settingMenu_cameraSetting_bleMicrophone);
        cameraSetting_item_3.enabled = params_config_flag_i.flagF;

        ViewSettings cameraSetting_item_4 = new ViewSettings();
        cameraSetting_item_4.sortType = 3;
        cameraSetting_item_4.sortOrder = 0;
        cameraSetting_item_4.label = getResources().getString(R.string.settingMenu_cameraSetting_cameraSound);
        cameraSetting_item_4.enabled = params_config_flag_i.flagG;

        ViewSettings cameraSetting_item_5 = new ViewSettings();
        cameraSetting_item_5.sortType = 4;
        cameraSetting_item_5.sortOrder = 0;
        cameraSetting_item_5.label = getResources().getString(R.string.settingMenu_cameraSetting_faceLock);
        cameraSetting_item_5.enabled = params_config_flag_i.flagH;

        ViewSettings cameraSetting_item_6 = new ViewSettings();
        cameraSetting_item_6.sortType = 5;
        cameraSetting_item_6.sortOrder = 0;
        cameraSetting_item_6.label = getResources().getString(R.string.settingMenu_cameraSetting_media_external_storage);
        cameraSetting_item_6.enabled = params_config_flag_i.flagI;

        // Rows appear in the order they are added, so the display order follows the sortType order
        // 0 to 5.
        ArrayList<ViewSettings> settingsItems = new ArrayList<>();
        settingsItems.add(cameraSetting_item_1);
        settingsItems.add(cameraSetting_item_2);
        settingsItems.add(cameraSetting_item_3);
        settingsItems.add(cameraSetting_item_4);
        settingsItems.add(cameraSetting_item_5);
        settingsItems.add(cameraSetting_item_6);

        adapter = new CameraSettingAdapter(this, settingsItems);
        adapter.setListener(this);
    }

    public final void setupRecyclerView() {
        ConstraintLayout rootLayout = findViewById(R.id.cameraSetting_root);
        int layoutId = rootLayout.getId();
        int toolbarId = getToolbarId();
        RecyclerView recyclerView = new RecyclerView(this);

        ViewRotationUtils.ensureViewId(recyclerView); // 确保 ID 有效

        // Disable item change animations
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // A height of 0 with top and bottom constraints stretches the list from under the toolbar
        // to the bottom of the root layout.
        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.leftToLeft = layoutId;
        layoutParams.rightToRight = layoutId;
        layoutParams.topToBottom = toolbarId;
        layoutParams.bottomToBottom = layoutId;

        rootLayout.addView(recyclerView, layoutParams);

        // A vertical layout manager, so the six rows stack top to bottom.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        recyclerView.setAdapter(adapter);
    }

    // 申请SD卡访问权限
    public final void requestStorageAccess() {
        Intent intent = null;

        // When SdkVersion.isSdk29 holds, the system folder picker is used. Otherwise an access
        // intent is created for the storage volume behind the SD card path.
        if (SdkVersion.isSdk29())
        {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
        else
        {
            // This local path is separate from the sdCardPath field, which onActivityResult reads.
            String sdCardPath = StoragePaths.getExternalSdCardPath(this);

            StorageManager storageManager = getSystemService(StorageManager.class);

            File sdCardFile = new File(sdCardPath);
            StorageVolume sdCardVolume = storageManager.getStorageVolume(sdCardFile);

            if (sdCardVolume != null)
            {
                // A null directory name requests access to the whole volume.
                intent = sdCardVolume.createAccessIntent(null /* directoryName */);
            }
        }

        // No volume found for the path: nothing to request
        if (intent != null)
        {
            // Request code 8000 is the value onActivityResult checks before persisting the grant.
            startActivityForResult(intent, 8000);
        }
    }

    // 动态切换屏幕横竖
    @Override
    public void onStateChanged(int newState, int oldState) {
        // Maps OrientationManager states 0 to 3 to portrait, reverse portrait, landscape and
        // reverse landscape. Any other value leaves the requested orientation unchanged.
        if (newState == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else if (newState == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        } else if (newState == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (newState == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    // 动态旋转布局角度
    @Override
    public void onAngleChanged(int newAngle) {
    }

    // 锁定竖屏
    @Override
    public void lockPortrait() {
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled or failed picker returns here, so no permission is stored and no folder is
        // created.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        if (requestCode == 8000)
        {
            if (resultData == null)
            {
                return;
            }

            Uri treeUri = resultData.getData();
            if (treeUri == null)
            {
                return;
            }

            // Stores the tree grant against the sdCardPath field. That field is set in
            // onSettingSwitched before the request, and otherwise stays empty.
            DocumentFileUtils.persistTreePermission(this, sdCardPath, treeUri);

            // Persist access permissions.
            int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Only the read and write bits that the result actually granted are persisted. Calling
            // this with a bit that was not granted would throw.
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

            // Builds the SD card path plus DCIM and the brand folder, then creates that directory
            // through the granted tree.
            String path = StoragePaths.getExternalSdCardPath(this) + File.separator + "DCIM" + File.separator + StoragePaths.BRAND_FOLDER;
            DocumentFileUtils.createDirectory(this, new File(path));
        }
    }

    @Override
    public void onSettingSwitched(JXCameraSettingRecyclerSwitchItem view, ViewSettings data, JXSwitch aSwitch, boolean isOn, int adapterPosition) {
        // The row's sortType selects which configuration field changes. The row's enabled flag is
        // updated too, so a rebind shows the new state.
        int id = data.sortType;
        // Takes a fresh snapshot of the configuration. Only the one field changed below differs
        // when it is saved back at the end.
        JXAppConfigureParam params = configStore.toParam();

        if (id == 0) {
            data.enabled = isOn;
            params.flagD = isOn;

        } else if (id == 1) {
            data.enabled = isOn;
            // Maps the switch onto two stored values, for example on gives 3 and off gives 2,
            // matching the check in setupAdapter.
            params.sortOrder = isOn ? 3 : 2;

        } else if (id == 2) {
            data.enabled = isOn;
            params.flagF = isOn;

        } else if (id == 3) {
            data.enabled = isOn;
            params.flagG = isOn;

        } else if (id == 4) {
            data.enabled = isOn;
            params.flagH = isOn;

        } else if (id == 5) {
            data.enabled = isOn;
            params.flagI = isOn;

            if (isOn) {
                // The access check runs only when SdkVersion.isSdkAtMost29 holds. On other
                // versions only the flag is saved.
                if (SdkVersion.isSdkAtMost29() ) {
                    sdCardPath = StoragePaths.getExternalSdCardPath(this);
                    if (sdCardPath == null || sdCardPath.isEmpty())
                    { // bail out if no external storage path is available
                        // This early return also skips applyParam below, so the flagI change is
                        // not saved even though the row already shows the switch on.
                        return;
                    }

                    // An access request is started only when DocumentFileUtils reports that tree
                    // access is still needed for the path.
                    if (DocumentFileUtils.needsTreeAccess(this, sdCardPath)) {
                        requestStorageAccess();
                    }
                }
            }

        }
        // Saves the modified snapshot. Every branch except the early return above reaches this
        // line.
        configStore.applyParam(params);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();

        setContentView(R.layout.activity_camerasetting);
        setupTopNav((ConstraintLayout) findViewById(R.id.cameraSetting_root));
        // The adapter must exist before setupRecyclerView attaches it to the list.
        setupAdapter();
        setupRecyclerView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from the shared orientation manager so that it no longer calls back into a
        // destroyed activity.
        cameraManager.removeListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();

        cameraManager.addListener(this);
        // When the device is already in landscape, the current state is dispatched at once so this
        // screen rotates without waiting for the next change.
        if (cameraManager.isLandscape()) {
            cameraManager.dispatchState(this);  // 分发位置
        }
    }
}
