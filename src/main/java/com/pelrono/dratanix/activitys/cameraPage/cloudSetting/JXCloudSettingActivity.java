/*
 * Shows a two-entry device settings menu in a ListView and sends each tap to a parameter or
 * firmware screen chosen by the category of the connected BLE device. onCreate builds the layout
 * and list, onResume fills the list, and onStart takes the OrientationManager and BleManager
 * singletons and registers this activity with them. onDestroy unregisters from the managers that
 * onStart stored, so those fields must be set before the activity is destroyed. Of the many
 * listener callbacks, only disconnection and orientation state changes do anything: a disconnect
 * returns to the camera screen.
 */
package com.pelrono.dratanix.activitys.cameraPage.cloudSetting;

import app.ble.BleManager;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznFirmwareUpgrade.JXWbznFirmwareUpgradeActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznParameterSetting.JXWbznParameterSettingActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.ygFirmwareUpgrade.JXYgFirmwareUpgradeActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.ygParameterSetting.JXYgParameterSettingActivity;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.ArrayList;
import java.util.List;

import protocol.FrameInfo;

import app.net.NetworkUtils;

import toast.ToastUtils;

/**
 * Implements the list click, orientation and both BLE listener interfaces itself, so one object is
 * registered with each manager and removed from each in onDestroy.
 */
public class JXCloudSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, OrientationManager.OrientationListener, BleManager.DeviceListener, BleManager.DeviceStateListener {
    public static final String TAG = JXCloudSettingActivity.class.getCanonicalName();
    public ArrayAdapter adapter;
    /**
     * Set in onStart and null before it, so checkConnected, the open methods and onDestroy all
     * rely on onStart having run.
     */
    public BleManager connectionManager;
    public OrientationManager deviceManager;
    public ListView listView;
    public ConstraintLayout rootLayout;
    /**
     * Backing list shared with the adapter; onItemClick treats index 0 as parameter setting and
     * index 1 as firmware info, matching the order refreshMenu adds them.
     */
    public List<String> items = new ArrayList<>();

    @Override
    public String getTitleText(TextView textView) {
        // The title comes from a fixed string resource; the passed TextView is not used.
        return getResources().getString(R.string.settingMenu_deviceSetting);
    }

    @Override
    public void onDeviceBonded(JXDeviceModel device) {
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel device) {
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> arrayList) {
    }

    @Override
    public void onSwitchCleared() {
    }

    @Override
    public void onSwitchReset() {
    }

    @Override
    public void lockPortrait() {
    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel device, boolean isBonding) {
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel device) {
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel device, ArrayList<JXDeviceModel> devices) {
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel device) {
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel device) {
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel device) {
    }

    @Override
    public void onBeforeConnect() {
    }

    @Override
    public void onDeviceData(int category, JXDeviceModel device, byte[] buffer, FrameInfo info) {
    }

    @Override
    public void onDeviceLinked(JXDeviceModel device, ArrayList<JXDeviceModel> devices) {
    }

    @Override
    public void onDeviceReady(JXDeviceModel device) {
    }

    @Override
    public void onDeviceConnected(JXDeviceModel device, ArrayList<JXDeviceModel> devices) {
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel device, ArrayList<JXDeviceModel> connectedDevices) {
        // Any disconnect report leads back to the camera screen, whatever device is named (it may
        // be null) or whatever devices are still connected.
        startActivityUnlessTop(CameraActivity.class);
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    // Maps the reported orientation state to a screen orientation
    @Override
    public void onStateChanged(int state, int orientation) {
        if (state == 0) {
            // A state outside 0..3 leaves the orientation unchanged.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (state == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (state == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (state == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * Guard used by both open methods: with no connected model it shows an alert toast and returns
     * false, so callers stop before touching a null model.
     */
    public final boolean checkConnected() {
        if (this.connectionManager.findConnectedModel() == null) {
            ToastUtils.showAlertToast(this, getResources().getString(R.string.toast_connect_pleaseConnectDevice));
            return false;
        }
        return true;
    }

    /**
     * Category-1 devices also need a network connection before the Wbzn upgrade screen opens, and
     * without one only a toast is shown. Every other connected device goes to the Yg upgrade
     * screen with no network check.
     */
    public final void openFirmwareUpgrade(String title) {
        if (!checkConnected()) {
            return;
        }
        // Looks the connected model up again instead of reusing the one checkConnected found, so
        // it assumes the device is still connected between the two calls.
        if (this.connectionManager.findConnectedModel().isCategory1()) {
            if (NetworkUtils.isNetworkConnected(this)) {
                JXWbznFirmwareUpgradeActivity.launch(this, title);
            } else {
                ToastUtils.showToast(this, getResources().getString(R.string.network_not_turned_on));
            }
        } else {
            JXYgFirmwareUpgradeActivity.launch(this, title);
        }
    }

    /**
     * Unlike the firmware path, a device that is neither category 1 nor category 2 gets no screen
     * and no toast, so the tap has no visible effect.
     */
    public final void openParameterSetting(String title) {
        if (!checkConnected()) {
            return;
        }
        JXDeviceModel device = this.connectionManager.findConnectedModel();
        if (device.isCategory1()) {
            JXWbznParameterSettingActivity.launch(this, title);
        } else if (device.isCategory2()) {
            JXYgParameterSettingActivity.launch(this, title);
        }
    }

    /**
     * Clearing first keeps the menu at exactly two entries however many times onResume runs.
     * notifyDataSetChanged is needed because the adapter wraps this same list and is not told when
     * it is edited.
     */
    public final void refreshMenu() {
        this.items.clear();
        this.items.add(getResources().getString(R.string.parameter_setting));
        this.items.add(getResources().getString(R.string.firmware_info_title));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Needs rootLayout and the toolbar to exist, so onCreate calls it after setupTopNav. With
     * MATCH_CONSTRAINT height and top-to-toolbar and bottom-to-root constraints, the list fills
     * the space below the toolbar.
     */
    public final void initList() {
        int rootId = this.rootLayout.getId();
        int toolbarId = getToolbarId();
        this.listView = (ListView) findViewById(R.id.lvSettingItems);
        ConstraintLayout.LayoutParams layoutParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParam.leftToLeft = rootId;
        layoutParam.rightToRight = rootId;
        layoutParam.topToBottom = toolbarId;
        layoutParam.bottomToBottom = rootId;
        this.listView.setLayoutParams(layoutParam);
        // Wraps this.items itself rather than a copy, which is why refreshMenu only has to edit
        // items and notify.
        this.adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();
        setContentView(R.layout.activity_cloud_setting);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.cloudSetting_root);
        // Stored before initList runs, because initList reads its id for the list constraints.
        this.rootLayout = constraintLayout;
        setupTopNav(constraintLayout);
        initList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the managers stored in onStart, not fresh getInstance calls.
        this.deviceManager.removeListener(this);
        this.connectionManager.removeSwitchProxy(this);
        this.connectionManager.removeConnectProxy(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions other than 0 and 1 are ignored, and the tapped entry's text is passed on as
        // the next screen's title.
        if (position == 0) {
            openParameterSetting(this.items.get(position));
        } else if (position == 1) {
            openFirmwareUpgrade(this.items.get(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list stays empty until the first resume, and it is rebuilt on each return to this
        // screen.
        refreshMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        OrientationManager instance = OrientationManager.getInstance();
        this.deviceManager = instance;
        instance.addListener(this);
        // dispatchState is called with this listener only when the manager reports landscape, so
        // in portrait nothing is dispatched at start.
        if (this.deviceManager.isLandscape()) {
            this.deviceManager.dispatchState(this);
        }
        BleManager bleManager = BleManager.getInstance();
        this.connectionManager = bleManager;
        // Registered as both switch proxy and connect proxy on each start, and both are removed
        // only in onDestroy.
        bleManager.addSwitchProxy(this);
        this.connectionManager.addConnectProxy(this);
    }
}
