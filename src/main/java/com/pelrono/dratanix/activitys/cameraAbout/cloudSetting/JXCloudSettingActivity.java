/*
 * Shows a two-entry settings menu and opens a different screen for each entry, chosen by the
 * transport mode of the connected device. The list view and its adapter are built in onCreate over
 * the shared menuItems list, and onResume refills that list, so the adapter must exist before the
 * first resume. onStart registers the activity with the orientation and BLE connection singletons,
 * and onDestroy removes those registrations. Of all the callbacks, only the orientation change and
 * device deletion do anything: the first requests the matching screen orientation, the second
 * returns to the camera screen.
 */
package com.pelrono.dratanix.activitys.cameraAbout.cloudSetting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraAbout.cloudSetting.wbznFirmwareUpgrade.JXWbznFirmwareUpgradeActivity;
import com.pelrono.dratanix.activitys.cameraAbout.cloudSetting.wbznParameterSetting.JXWbznParameterSettingActivity;
import com.pelrono.dratanix.activitys.cameraAbout.cloudSetting.ygFirmwareUpgrade.JXYgFirmwareUpgradeActivity;
import com.pelrono.dratanix.activitys.cameraAbout.cloudSetting.ygParameterSetting.JXYgParameterSettingActivity;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.net.NetworkUtils;

import app.pause.OrientationManager;

import camera.protocol.DeviceMessage;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The many interface callbacks are needed by the connection manager, but only
 * onOrientationStateChanged and onDeviceDeleted act on them here.
 */
public class JXCloudSettingActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, OrientationManager.OrientationListener,
        BleConnectionManager.BluetoothConnectionProxy,BleConnectionManager.BluetoothSwitchListener {
    public ConstraintLayout rootLayout;
    public ListView listView;
    public static final String TAG = JXCloudSettingActivity.class.getCanonicalName();
    public ArrayAdapter adapter;
    /**
     * Backs the adapter, and the order of its entries matters: index 0 is parameter setting and
     * index 1 is firmware info, matching the positions checked in onItemClick.
     */
    public List<String> menuItems = new ArrayList<>();
    public OrientationManager orientationManager;
    /**
     * Assigned in onStart, so onDestroy and the open methods rely on onStart having run.
     */
    public BleConnectionManager deviceManager;

    @Override
    public void onOrientationStateChanged(int reversedDegrees, int usedOrientation) {
        // Maps the codes 0 to 3 onto portrait, reverse portrait, landscape and reverse landscape;
        // any other value leaves the requested orientation unchanged.
        if (reversedDegrees == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (reversedDegrees == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (reversedDegrees == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (reversedDegrees == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public void setOrientationPortrait() {

    }

    @Override
    public void onDeviceDeleted(@Nullable JXDeviceModel device) {
        startActivityIfNotTop(CameraActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();

        setFullscreenFlag();
        hideSystemBars();

        setContentView(R.layout.activity_cloud_setting);
        rootLayout = findViewById(R.id.cloudSetting_root);
        initTitleBar(rootLayout);
        // Must run after setContentView and initTitleBar, because it finds the list in the
        // inflated layout and anchors it below the title bar id.
        initListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationManager.removeListener(this);
        deviceManager.unregisterConnectionProxy(this);
        deviceManager.unregisterSwitchListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped entry's text is passed on as the next screen's title; positions other than 0
        // and 1 are ignored.
        if (position == 0) {
            openParameterSetting(menuItems.get(position));
        } else  if (position == 1) {
            openFirmwareUpgrade(menuItems.get(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, which is safe because onCreate has already created the adapter.
        refreshMenuItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        orientationManager = OrientationManager.getInstance();
        orientationManager.addListener(this);
        // If the manager is already reversed, this listener is notified right away, so the screen
        // takes the current orientation without waiting for the next change.
        if (orientationManager.isReversed()) {
            orientationManager.notifyListenerOf(this);
        }
        deviceManager = BleConnectionManager.getInstance();
        deviceManager.registerConnectionProxy(this);
        deviceManager.registerSwitchListener(this);
    }

    @Override
    public String getTitleText(TextView titleView) {
        return getResources().getString(R.string.settingMenu_deviceSetting);
    }


    /**
     * With no connected model, this shows a warning toast and returns false, and both open methods
     * stop there.
     */
    public final boolean checkDeviceConnected() {
        if (deviceManager.getConnectedModel() == null) {
            ToastUtils.showWarningToast(this, getResources().getString(R.string.toast_connect_pleaseConnectDevice));
            return false;
        }
        return true;
    }




    public final void openFirmwareUpgrade(String title) {
        if (!checkDeviceConnected()) {
            return;
        }
        JXDeviceModel cameraModel = deviceManager.getConnectedModel();
        // Mode one needs a network connection for the firmware screen and shows a toast without
        // one; any other mode opens the Yg firmware screen with no network check.
        if(cameraModel.isTransportModeOne()){
            if (NetworkUtils.isNetworkAvailable(this)) {
                JXWbznFirmwareUpgradeActivity.launch(this, title);
            } else {
                ToastUtils.showToast(this, getResources().getString(R.string.network_not_turned_on));
            }
        } else {
            JXYgFirmwareUpgradeActivity.start(this, title);
        }
    }




    /**
     * 参数设置
     */
    public final void openParameterSetting(String title) {
        if (!checkDeviceConnected()) {
            return;
        }

        JXDeviceModel deviceModel = deviceManager.getConnectedModel();

        // Mode one opens the Wbzn screen and mode two the Yg screen; a device in neither mode
        // opens nothing.
        if (deviceModel.isTransportModeOne()) {
            JXWbznParameterSettingActivity.start(this, title);
        } else if (deviceModel.isTransportModeTwo()) {
            JXYgParameterSettingActivity.start(this, title);
        }
    }



    public final void refreshMenuItems() {
        // Clearing first keeps the list at exactly two entries no matter how often the activity
        // resumes.
        menuItems.clear();
        menuItems.add(getResources().getString(R.string.parameter_setting));
        menuItems.add(getResources().getString(R.string.firmware_info_title));
        adapter.notifyDataSetChanged();
    }

    public final void initListView() {
        int rootLayoutId = rootLayout.getId();
        int topBarId = getTitleBarId();

        int startId = rootLayoutId;
        int endId = rootLayoutId;
        int topId = topBarId;
        int bottomId = rootLayoutId;

        listView = findViewById(R.id.lvSettingItems);
        // A MATCH_CONSTRAINT height, with the top tied below the title bar and the bottom to the
        // root, makes the list fill the space under the title bar.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );

        params.leftToLeft = startId;
        params.rightToRight = endId;
        params.topToBottom = topId;
        params.bottomToBottom = bottomId;

        listView.setLayoutParams(params);

        // ArrayAdapter keeps menuItems as its backing list, so changes made in refreshMenuItems
        // show up after notifyDataSetChanged.
        adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                menuItems
        );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The scan, connection, bond and Bluetooth switch callbacks from here to the end are
     * intentionally empty.
     */
    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> devices) {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel deviceModel) {
    }

    @Override
    public void onDeviceUpdated(JXDeviceModel device) {

    }

    @Override
    public void onDataReceived(int code, JXDeviceModel device, byte[] data, DeviceMessage deviceMessage) {

    }

    @Override
    public void onConnectingStart(JXDeviceModel device) {
    }

    @Override
    public void onDeviceDisconnected(JXDeviceModel device) {
    }

    @Override
    public void onServicesReady(JXDeviceModel device) {

    }

    @Override
    public void onDeviceDisconnecting(JXDeviceModel device) {

    }

    @Override
    public void onDeviceRemoved(JXDeviceModel device) {

    }

    @Override
    public void onDeviceBonded(JXDeviceModel device) {

    }

    @Override
    public void onBondRemoved(JXDeviceModel device) {

    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel device) {

    }

    @Override
    public void onBondCancelled(JXDeviceModel device) {

    }

    @Override
    public void onBluetoothOn() {

    }

    @Override
    public void onBluetoothOff() {

    }
}
