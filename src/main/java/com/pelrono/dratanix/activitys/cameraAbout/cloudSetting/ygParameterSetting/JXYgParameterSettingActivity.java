/*
 * Shows a list of settings built by a StickSettingsPresenter, with a reset button on the title
 * bar. onCreate builds the title bar, a centred querying label and a hidden RecyclerView. It then
 * has initPresenter fetch the OrientationManager and BleConnectionManager singletons and ask the
 * presenter to query the device. Bluetooth data reaching this screen through its connection proxy
 * goes to presenter.handleData. onStatusUpdate fills and attaches the adapter, and onPanError
 * swaps the label for the list. Orientation and switch listeners added in onStart are removed in
 * onDestroy, and a deleted device hands CameraActivity to startActivityIfNotTop.
 */
package com.pelrono.dratanix.activitys.cameraAbout.cloudSetting.ygParameterSetting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pause.OrientationManager;
import bluetooth.BleConnectionManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import camera.protocol.DeviceMessage;
import views.ViewHelper;
import gimbal.control.StickSettingsPresenter;
import toast.ToastUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.ArrayList;

public class JXYgParameterSettingActivity extends BaseActivity implements OrientationManager.OrientationListener, BleConnectionManager.BluetoothConnectionProxy, BleConnectionManager.BluetoothSwitchListener, StickSettingsPresenter.Listener {

    public static final String TAG = "JXYgParameterSettingActivity";

    public ConstraintLayout rootLayout;
    public TextView queryingText;
    public RecyclerView recyclerView;
    public TextView resetButton;
    /**
     * Created in initPresenter during onCreate; data handling, status updates and the reset button
     * all go through it.
     */
    public StickSettingsPresenter presenter;
    // bluetooth
    public BleConnectionManager settingManager;
    /**
     * Set to OrientationManager.getInstance() in initPresenter, which runs in onCreate before
     * onStart first uses it.
     */
    public OrientationManager deviceManager;


    /**
     * Stores the title under the key "title", which getTitleText returns for the title bar.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, JXYgParameterSettingActivity.class);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();
        setContentView(R.layout.activity_parameter_setting);

        rootLayout = (ConstraintLayout) findViewById(R.id.parameterSetting_root);
        initViews();
        // initViews runs first, so queryingText and recyclerView, which the presenter callbacks
        // touch, already exist when queryDevice is called.
        initPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onStart and onResume and clears the presenter's
        // adapter; this relies on initPresenter having set both managers.
        deviceManager.removeListener(this);
        presenter.clearAdapter();
        settingManager.removeSwitchListener(this);
        settingManager.removeConnectionProxy(this);
    }

    /**
     * Detaches the connection proxy while paused. It is attached again in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        settingManager.removeConnectionProxy(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        settingManager.addConnectionProxy(this);
    }

    /**
     * The current orientation is pushed at once only when isReversed() is true. The switch
     * listener is added on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        deviceManager.addListener(this);
        if (deviceManager.isReversed())
            deviceManager.notifyListenerOf(this);
        settingManager.addSwitchListener(this);
    }

    @Override
    public void initExtraViews(ConstraintLayout rootLayout) {
        // Pinning the button to the title bar's top, bottom and right centres it vertically at the
        // bar's right end.
        int anchorTo = getTitleBarId();
        // reset button
        resetButton = new TextView(this);
        resetButton.setTextSize(16);
        resetButton.setTextColor(getResources().getColor(R.color.white));
        resetButton.setText(getResources().getString(R.string.reset));

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh runs first; the setting-finished toast follows every click.
                presenter.refresh();
                ToastUtils.show(JXYgParameterSettingActivity.this,getResources().getString(R.string.setting_finished));
            }
        });
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topToTop = anchorTo;
        lp.rightToRight = anchorTo;
        lp.bottomToBottom = anchorTo;
        // 20 is in raw pixels, not multiplied by screenDensity like the margins elsewhere.
        lp.rightMargin = 20;
        rootLayout.addView(resetButton, lp);
    }

    @Override
    public String getTitleText(TextView title) {
        return getIntent().getStringExtra("title");
    }

    public final void initPresenter() {
        deviceManager = OrientationManager.getInstance();
        settingManager = BleConnectionManager.getInstance();

        presenter = new StickSettingsPresenter();
        presenter.setListener(this);
        // The listener is set before queryDevice, so this screen already receives the presenter's
        // callbacks for that query.
        presenter.queryDevice();
    }

    public final void addQueryingText(ConstraintLayout rootLayout) {
        int parentID = rootLayout.getId();
        int anchorTo = getTitleBarId();
        // label
        TextView label = new TextView(this);
        ViewHelper.assignViewId(label);
        label.setText(getString(R.string.parameter_setting_querying));
        label.setTextSize(18);
        label.setTextColor(getResources().getColor(R.color.black));
        queryingText = label;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Constraints to the title bar bottom, the parent bottom and both parent sides centre the
        // label in the area under the bar.
        lp.topToBottom = anchorTo;
        lp.bottomToBottom = parentID;
        lp.leftToLeft = parentID;
        lp.rightToRight = parentID;
        rootLayout.addView(label, lp);
    }

    public final void addRecyclerView(ConstraintLayout rootLayout) {
        int parentID = rootLayout.getId();
        int anchorTo = getTitleBarId();
        RecyclerView rv = new RecyclerView(this);
        ViewHelper.assignViewId(rv);
        // Starts hidden behind the querying label; onPanError is where it becomes visible.
        rv.setVisibility(View.INVISIBLE);
        rv.setBackgroundColor(getColor(R.color.page_grey_bg_color));
        rv.setScrollBarSize((int)(5 * screenDensity));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.scroll_bar_color));
        // The custom thumb and a scrollbar that never fades apply only from Android 10 (Q) on;
        // older versions keep the default scrollbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rv.setVerticalScrollbarThumbDrawable(drawable);
            rv.setScrollbarFadingEnabled(false);
            rv.setScrollBarFadeDuration(0);
            rv.setVerticalScrollBarEnabled(true);
        }
        recyclerView = rv;
        // A height of 0 with top and bottom constraints stretches the list from the title bar to
        // the bottom of the root.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp.leftToLeft = parentID;
        lp.rightToRight = parentID;
        lp.topToBottom = anchorTo;
        lp.bottomToBottom = parentID;
        rv.setLayoutParams(lp);
        rootLayout.addView(rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    public final void initViews() {
        initTitleBar(rootLayout);
        addQueryingText(rootLayout);
        addRecyclerView(rootLayout);
    }

    /**
     * Empty: this screen requests no portrait lock of its own, and orientation is set only in
     * onOrientationStateChanged.
     */
    @Override
    public void setOrientationPortrait() {

    }

    @Override
    public void onOrientationStateChanged(int orientation, int angle) {
        // Codes 0 to 3 select portrait, reverse portrait, landscape and reverse landscape; any
        // other code changes nothing.
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public void onDataReceived(int index, JXDeviceModel device, byte[] payload, DeviceMessage message) {
        // Passes all four arguments unchanged to presenter.handleData.
        presenter.handleData(index,device,payload,message);
    }

    @Override
    public void onDeviceDeleted(@Nullable JXDeviceModel device) {
        // Device deletion is the only connection event acted on here; the other connection
        // callbacks below are empty.
        Class<?> activityClazz = CameraActivity.class;
        startActivityIfNotTop(activityClazz);
    }

    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> devices) {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel device) {

    }

    @Override
    public void onConnectingStart(JXDeviceModel device) {

    }

    @Override
    public void onDeviceDisconnecting(JXDeviceModel device) {

    }

    @Override
    public void onDeviceDisconnected(JXDeviceModel device) {

    }

    @Override
    public void onServicesReady(JXDeviceModel device) {

    }

    @Override
    public void onPanError() {
        // Swaps the querying label for the list. The name reads like an error, but the code only
        // changes visibility.
        queryingText.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceReset(JXDeviceModel device) {

    }

    @Override
    public void onActionChanged(int action) {
        // The action code is not read; any change shows the setting-finished toast.
        ToastUtils.show(this,getResources().getString(R.string.setting_finished));
    }

    @Override
    public void onDeviceUpdated(JXDeviceModel device) {

    }

    @Override
    public void onDeviceBonded(JXDeviceModel device) {

    }

    @Override
    public void onBondCancelled(JXDeviceModel device) {

    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {

    }

    @Override
    public void onDeviceRemoved(JXDeviceModel device) {

    }

    @Override
    public void onBluetoothOn() {

    }

    @Override
    public void onBluetoothOff() {

    }

    @Override
    public void onStatusUpdate() {
        // Groups are built and values loaded before getAdapter() is given to the list, and
        // refreshDevice runs last with that adapter attached. Each status update attaches the
        // adapter again.
        presenter.buildGroups(this);
        presenter.loadConfigureValues();
        recyclerView.setAdapter(presenter.getAdapter());
        presenter.refreshDevice();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Only defers to BaseActivity; nothing is rebuilt here on rotation.
        super.onConfigurationChanged(newConfig);
    }
}
