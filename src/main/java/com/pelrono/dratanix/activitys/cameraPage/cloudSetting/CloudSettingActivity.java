/*
 * Shows a two-row device settings list, parameter setting and firmware upgrade, and opens the
 * matching screen on tap. onCreate binds the list view below the top bar with an empty adapter,
 * and onResume fills the shared items list so positions 0 and 1 line up with the branches in
 * onItemClick. Firmware upgrade needs a connected Bluetooth device and an enabled network, checked
 * in that order. onStart registers with AppSettings and BlueToothManager, onDestroy unregisters,
 * and among the Bluetooth callbacks only onDeviceReady acts.
 */
package com.pelrono.dratanix.activitys.camerapage.cloudSetting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.camerapage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.camerapage.cloudSetting.firmwareUpgrade.FirmwareUpgradeActivity;
import com.pelrono.dratanix.activitys.camerapage.cloudSetting.parameterSetting.ParameterSettingActivity;
import com.pelrono.dratanix.managers.blueTooth.mode.JXDeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.BlueToothManager;

import app.net.NetworkUtils;

import settings.AppSettings;

import toast.ToastUtils;

public class CloudSettingActivity extends BaseActivity implements ListView.OnItemClickListener,
        AppSettings.DeviceManagerListener,
        BlueToothManager.BlueToothConnectionListener,
        BlueToothManager.BlueToothStateListener {

    public static final String CLASS_NAME = CloudSettingActivity.class.getCanonicalName();

    /**
     * Backs listAdapter directly, so refreshItems must call notifyDataSetChanged after editing it;
     * the order of entries fixes what each row position opens.
     */
    public List<String> items = new ArrayList<>();
    public ArrayAdapter listAdapter;
    public ListView lvSettings;

    /**
     * Both managers are fetched in onStart, so they are null until the activity first starts.
     */
    public AppSettings deviceManager;
    public BlueToothManager bluetoothManager;

    @Override
    public void applyScreenOrientation(int perspective, int orientation) {
        // Codes 0 to 3 map to portrait, reverse portrait, landscape and reverse landscape; other
        // values leave the orientation unchanged.
        if (perspective == 0) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if (perspective == 1) {
            //反竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        }else if (perspective == 2) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if (perspective == 3) {
            //反横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        }
    }

    @Override
    public String getTitleText(TextView jxTitle) {
        return getResources().getString(R.string.settingMenu_deviceSetting);
    }

    /**
     * The argument is the tapped row's label text, taken from items.
     */
    public final void openParameterSetting(String device) {
        ParameterSettingActivity.start(this, device);
    }

    public final void openFirmwareUpgrade(String device) {
        // Without a network only a toast appears and no screen opens.
        if (NetworkUtils.isNetworkEnabled(this)){
            FirmwareUpgradeActivity.start(this, device);
        }else {
            ToastUtils.show(this, getResources().getString(R.string.network_not_turned_on));
        }
    }

    public final void refreshItems() {
        // Clearing first keeps repeated onResume calls from appending duplicate rows.
        items.clear();
        items.add(getResources().getString(R.string.parameter_setting));
        items.add(getResources().getString(R.string.firmware_upgrade));

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Set in onCreate before initListView, which reads its id.
     */
    public ConstraintLayout rootLayout;

    public final void initListView() {

        int parentId = rootLayout.getId();
        int toolbarId = getTopBarId();

        // The list view comes from the inflated layout; its layout params are replaced so it fills
        // the space below the top bar.
        lvSettings = findViewById(R.id.lvSettingItems);

        ConstraintLayout.LayoutParams lvParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lvParams.leftToLeft = parentId;
        lvParams.topToBottom = toolbarId;
        lvParams.rightToRight = parentId;
        lvParams.bottomToBottom = parentId;

        lvSettings.setLayoutParams(lvParams);
        // The adapter wraps items itself, and the list is empty here until onResume calls
        // refreshItems.
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        lvSettings.setAdapter(listAdapter);
        lvSettings.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNoActionBar();
        hideStatusBar();
        setFullscreenImmersive();
        setContentView(R.layout.activity_cloud_setting);
        rootLayout = findViewById(R.id.cloudSetting_root);
        // initTopBar must run before initListView, which constrains the list to getTopBarId.
        initTopBar(rootLayout);
        initListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made in onStart.
        deviceManager.removeListener(this);
        bluetoothManager.removeStateListener(this);
        bluetoothManager.removeConnectionListener(this);
    }

    @Override
    public void onDeviceStateChanged(int state) {

    }

    @Override
    public void onTopBarAction() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions follow the order in refreshItems; any other position is ignored.
        if (i == 0) {
            openParameterSetting(items.get(i));
        }else if (i == 1) {
            // Firmware upgrade is blocked with a warning toast while no device is connected; the
            // network check follows in openFirmwareUpgrade.
            JXDeviceModel device = bluetoothManager.getConnectedDevice();
            if (device == null) {
                ToastUtils.showWarning(this, getResources().getString(R.string.toast_connect_pleaseConnectDevice));
            }else {
                openFirmwareUpgrade(items.get(i));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The managers are looked up on every start and this activity registers again each time;
        // AppSettings reloads only when needsRefresh is true.
        deviceManager = AppSettings.getInstance();
        deviceManager.addListener(this);
        if (deviceManager.needsRefresh()) {
            deviceManager.reload();
        }
        bluetoothManager = BlueToothManager.getInstance();
        bluetoothManager.addConnectionListener(this);
        bluetoothManager.addStateListener(this);
    }

    /**
     * The remaining listener callbacks are required by the interfaces and are left empty, so those
     * events do nothing here.
     */
    @Override
    public void onDeviceCreated(JXDeviceModel jxDeviceModel, ArrayList<JXDeviceModel> arrayList) {

    }

    @Override
    public void onDeviceFound(JXDeviceModel jxDeviceModel) {

    }

    @Override
    public void onDeviceLost(JXDeviceModel jxDeviceModel) {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel jxDeviceModel, ArrayList<JXDeviceModel> arrayList) {

    }

    @Override
    public void onDeviceConnectStateChanged(JXDeviceModel jxDeviceModel, boolean b) {

    }

    @Override
    public void onDeviceDisconnected(JXDeviceModel jxDeviceModel, ArrayList<JXDeviceModel> arrayList) {

    }

    @Override
    public void onDeviceDataReceived(int i, JXDeviceModel jxDeviceModel, byte[] bytes, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onDeviceConnecting(JXDeviceModel jxDeviceModel) {

    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanFinished() {

    }

    @Override
    public void onDeviceReady(JXDeviceModel jxDeviceModel, ArrayList<JXDeviceModel> arrayList) {
        //设备准备完成回调，进入相机拍摄界面
        openActivityIfNotOnTop(CameraActivity.class);
    }

    @Override
    public void onDeviceListChanged(ArrayList<JXDeviceModel> arrayList) {

    }

    @Override
    public void onDeviceConnectFailed(JXDeviceModel jxDeviceModel) {

    }

    @Override
    public void onBluetoothClosed() {

    }

    @Override
    public void onDeviceUpdated(JXDeviceModel jxDeviceModel) {

    }

    @Override
    public void onDeviceRemoved(JXDeviceModel jxDeviceModel) {

    }

    @Override
    public void onDeviceInfoReceived(JXDeviceModel jxDeviceModel) {

    }
}
