/*
 * Screen that lists device parameters in a RecyclerView and adds a Reset button to the top bar.
 * onCreate builds the layout, then creates the presenter, which reports back through
 * onPresenterReady to build the adapter and load the parameters. While the screen is started, it
 * listens to AppSettings and BlueToothManager. Raw device data goes to the presenter, a ready
 * device switches the app to CameraActivity, and orientation events set the requested screen
 * orientation.
 */
package com.pelrono.dratanix.activitys.camerapage.cloudSetting.parameterSetting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.camerapage.camera.CameraActivity;
import com.pelrono.dratanix.managers.blueTooth.mode.JXDeviceModel;

import java.util.ArrayList;
import java.util.HashMap;

import bluetooth.BlueToothManager;

import settings.AppSettings;

import presenter.ParameterSettingPresenter;

import toast.ToastUtils;

public class ParameterSettingActivity extends BaseActivity implements AppSettings.DeviceManagerListener, BlueToothManager.BlueToothConnectionListener, BlueToothManager.BlueToothStateListener, ParameterSettingPresenter.ViewCallback {

    public static final String LOG_TAG = "ParameterSettingActivity";
    public ParameterSettingPresenter presenter;
    public AppSettings deviceManager;
    public BlueToothManager bleManager;
    public ConstraintLayout rootLayout;
    public RecyclerView recyclerView;
    public TextView resetButton;

    /**
     * The title goes in the "title" extra, which getTitleText reads back for the top bar.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, ParameterSettingActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setNoActionBar();
        hideStatusBar();
        setFullscreenImmersive();
        setContentView(R.layout.activity_parameter_setting);

        rootLayout = findViewById(R.id.parameterSetting_root);
        initTopBar(rootLayout);

        initRecyclerView();
        initPresenters();
    }


    @Override
    public void onTopBarReady(ConstraintLayout rootLayout) {
        int topBarId = getTopBarId();
        resetButton = new TextView(this);
        resetButton.setTextSize(16);
        resetButton.setTextColor(getResources().getColor(R.color.white));
        resetButton.setText(getResources().getString(R.string.reset));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation toast is shown right after resetParameters returns, with no
                // check of the outcome.
                presenter.resetParameters();
                ToastUtils.show(ParameterSettingActivity.this, getResources().getString(R.string.setting_finished));
            }
        });
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topToTop = topBarId;
        layoutParams.rightToRight = topBarId;
        layoutParams.bottomToBottom = topBarId;
        // LayoutParams margins are in pixels, so this is 20 px and does not scale with density.
        layoutParams.rightMargin = 20;
        rootLayout.addView(resetButton, layoutParams);
    }

    @Override
    public String getTitleText(TextView titleTextView) {
        return getIntent().getStringExtra("title");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the state listener is dropped here. It is registered again in onStart, not in
        // onResume, so a pause and resume without a stop leaves state events off.
        bleManager.unregisterStateListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown undoes every registration made in onStart and releases the presenter.
        deviceManager.removeListener(this);
        presenter.release();
        bleManager.unregisterConnectionListener(this);
        bleManager.unregisterStateListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers first and then pushes the current state to this listener when the manager is
        // available, so the screen does not wait for the next change.
        deviceManager.addListener(this);
        if (deviceManager.isAvailable()) {
            deviceManager.notifyListener(this);
        }
        // Refreshes the presenter on every start, including a return from another screen.
        presenter.refresh();
        bleManager.registerConnectionListener(this);
        bleManager.registerStateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public final void initRecyclerView() {
        int parentId = rootLayout.getId();
        int topBarId = getTopBarId();
        recyclerView = findViewById(R.id.rcParameterSetting);
        // A height of 0 means match constraints, so the list fills the space from the bottom of
        // the top bar to the bottom of the parent.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);
        lp.leftToLeft = parentId;
        lp.topToBottom = topBarId;
        lp.rightToRight = parentId;
        lp.bottomToBottom = parentId;
        recyclerView.setLayoutParams(lp);
        // Tells RecyclerView that adapter content changes do not resize the list itself, which
        // saves layout passes.
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views before they go to the recycled pool.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(1048576);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Must run after initRecyclerView, because onPresenterReady sets the adapter on recyclerView.
     */
    public final void initPresenters() {
        deviceManager = AppSettings.getInstance();
        bleManager = BlueToothManager.getInstance();
        presenter = new ParameterSettingPresenter(this);
        // The callback is set before start, so the presenter can reach onPresenterReady as soon as
        // it is ready.
        presenter.setViewCallback(this);
        presenter.start();
    }

    @Override
    public void onPresenterReady() {
        // The adapter is created and filled before it is attached, so the list first draws with
        // loaded parameters.
        presenter.createAdapter(this);
        presenter.loadParameters();
        recyclerView.setAdapter(presenter.getAdapter());
    }

    /**
     * This and the other empty callbacks are required by the listener interfaces, and this screen
     * ignores those events.
     */
    @Override
    public void onBluetoothDisabled() {

    }

    @Override
    public void onRssiChanged(int rssi) {

    }

    @Override
    public void onDeviceDiscovered(JXDeviceModel device) {

    }

    @Override
    public void onDeviceConnecting(JXDeviceModel device) {

    }

    @Override
    public void onVideoProduced(JXDeviceModel device, ArrayList<JXDeviceModel> recentlyProducedVideoDevices) {

    }

    @Override
    public void onConnectedDeviceAdded(JXDeviceModel device, ArrayList<JXDeviceModel> connectedDevices) {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel device) {

    }

    @Override
    public void setPortraitOrientation() {

    }

    @Override
    public void onExpertModeChanged(JXDeviceModel device, boolean useExpertMode) {

    }

    @Override
    public void onSortedDevicesChanged(ArrayList<JXDeviceModel> sortedConnectedDevices) {

    }

    @Override
    public void onDeviceReady(JXDeviceModel device, ArrayList<JXDeviceModel> sortedConnectedDevices) {
        // Leaves this screen for CameraActivity once a device is ready, and calls it through
        // openActivityIfNotOnTop.
        openActivityIfNotOnTop(CameraActivity.class);
    }

    @Override
    public void onDeviceDisconnected(JXDeviceModel device) {

    }

    // Maps the device's screen mode to the requested activity orientation
    @Override
    public void onScreenOrientationChanged(int aBoolean, int currentPlayKey) {
        // For example, a value of 2 gives landscape and 3 gives reverse landscape. Values outside
        // 0 to 3 leave the orientation as it is, and currentPlayKey is not used.
        if (aBoolean == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (aBoolean == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (aBoolean == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (aBoolean == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    public void onDeviceInfoUpdated(JXDeviceModel device) {

    }

    @Override
    public void onDeviceDataReceived(int deviceKey, JXDeviceModel device, byte[] value, HashMap<String, Object> message) {
        // Device data is passed through unchanged, and the presenter decides what to do with it.
        presenter.handleDeviceData(deviceKey, device, value, message);
    }

    @Override
    public void onConnectedDeviceRemoved(JXDeviceModel device, ArrayList<JXDeviceModel> connectedDevices) {

    }

    @Override
    public void onDeviceRemoved(JXDeviceModel device) {

    }

    @Override
    public void onDeviceStateChanged(JXDeviceModel device) {

    }

    @Override
    public void onScanFinished() {

    }

    @Override
    public void onBluetoothEnabled() {

    }
}
