/*
 * Shows and edits device parameters through a JoystickSettings presenter. The cloud setting menu
 * opens this screen for transport mode one devices. onCreate builds a "querying" status text and
 * an initially invisible RecyclerView, then creates the presenter and asks it for the device
 * state. When the presenter requests a refresh, the activity builds the groups, attaches the
 * presenter's adapter and queries all settings. Every BLE packet received is forwarded to the
 * presenter, and when its data changes the status text gives way to the list. A reset button in
 * the title bar sends the presenter back to its groups. The orientation listener and connection
 * proxy live from onStart to onDestroy, while the Bluetooth switch listener lives only between
 * onResume and onPause.
 */
package com.pelrono.dratanix.activitys.cameraAbout.cloudSetting.wbznParameterSetting;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.joystick.JoystickSettings;

import app.pause.OrientationManager;

import camera.protocol.DeviceMessage;

import views.ViewHelper;

import toast.ToastUtils;

import java.util.ArrayList;

public class JXWbznParameterSettingActivity extends BaseActivity
                                            implements OrientationManager.OrientationListener,
                                                       BleConnectionManager.BluetoothConnectionProxy,
        BleConnectionManager.BluetoothSwitchListener,
                                                       JoystickSettings.Listener
{
    public static final String TAG = "JXWbznParameterSettingActivity";

    public ConstraintLayout rootLayout;
    public TextView statusView;
    public TextView resetButton;
    public RecyclerView recyclerView;
    /**
     * Created in initManagers, so it is null while initViews runs, and the reset button's click
     * handler reads it only when clicked.
     */
    public JoystickSettings presenter;

    /**
     * Holds the OrientationManager singleton despite its name; connectionManager holds the BLE
     * manager.
     */
    public OrientationManager deviceManager;
    public BleConnectionManager connectionManager;

    /**
     * The title extra is read back by getTitleText to label the title bar.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, JXWbznParameterSettingActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * A static accessor used by the anonymous reset click listener to reach the presenter.
     */
    public static JoystickSettings getPresenter(JXWbznParameterSettingActivity activity) {
        return activity.presenter;
    }

    @Override
    public void onOrientationStateChanged(int reversedDegrees, int usedOrientation) {
        // Same mapping as the menu screen: codes 0 to 3 pick portrait, reverse portrait, landscape
        // or reverse landscape, and any other value is ignored.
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

    /**
     * The list starts INVISIBLE in addRecyclerView and the status text is shown until this first
     * data change; INVISIBLE rather than GONE keeps the status text in the layout.
     */
    @Override
    public void onDataChanged() {
        statusView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequireRefresh() {
        // Groups are built and the app config loaded before the adapter is obtained and attached,
        // and the query for all settings is sent last.
        presenter.buildGroups(this);
        presenter.loadAppConfig();
        recyclerView.setAdapter(presenter.obtainAdapter());
        presenter.queryAllSettings();
    }

    @Override
    public void onDataReceived(int code, JXDeviceModel device, byte[] data, DeviceMessage deviceMessage) {
        // Each packet goes to the presenter unchanged, along with its code and parsed message; the
        // activity does not filter it.
        presenter.onResponse(code, device, data, deviceMessage);
    }

    @Override
    public void onDeviceDeleted(@Nullable JXDeviceModel device) {
        startActivityIfNotTop(CameraActivity.class);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();

        setFullscreenFlag();
        hideSystemBars();

        setContentView(R.layout.activity_parameter_setting);
        rootLayout = findViewById(R.id.parameterSetting_root);

        // Views are built before the presenter exists, so statusView and recyclerView are already
        // set if the presenter calls onDataChanged or onRequireRefresh.
        initViews();
        initManagers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's adapter and undoes the registrations from onStart and onResume.
        // The switch listener may already have been removed in onPause.
        deviceManager.removeListener(this);
        presenter.clearAdapter();
        connectionManager.unregisterConnectionProxy(this);
        connectionManager.unregisterSwitchListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the switch listener is dropped here. It is registered again in onResume.
        connectionManager.unregisterSwitchListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        connectionManager.registerSwitchListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        deviceManager.addListener(this);
        if (deviceManager.isReversed()) {
            // When the manager is already reversed, this listener is told at once so the screen
            // matches the current orientation.
            deviceManager.notifyListenerOf(this);
        }
        // Stays registered while the activity is paused, so packets still reach the presenter
        // until onDestroy.
        connectionManager.registerConnectionProxy(this);
    }

    /**
     * Adds a Reset text button at the right end of the title bar, kept vertically centered by
     * tying its top, right and bottom to the title bar id.
     */
    @Override
    public void initExtraViews(ConstraintLayout rootLayout) {
        int titleBarId = getTitleBarId();
        resetButton = new TextView(this);
        resetButton.setTextSize(16.0f);
        resetButton.setTextColor(getResources().getColor(R.color.white));
        resetButton.setText(getResources().getString(R.string.reset));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置
                getPresenter(JXWbznParameterSettingActivity.this).refreshGroups();
                ToastUtils.showToast(JXWbznParameterSettingActivity.this, getResources().getString(R.string.setting_finished));
            }
        });
        int id = titleBarId;
        ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        p.topToTop = p.rightToRight = p.bottomToBottom = id;
        // Layout margins are in pixels, so this is 20 px on every screen density.
        p.rightMargin = 20;
        rootLayout.addView(resetButton, p);
    }

    @Override
    public String getTitleText(TextView titleView) {
        // Comes from the extra set in start; getStringExtra returns null if the screen was
        // launched without that extra.
        return getIntent().getStringExtra("title");
    }

    public final void initManagers() {
        deviceManager = OrientationManager.getInstance();
        connectionManager = BleConnectionManager.getInstance();

        presenter = new JoystickSettings();
        // The listener is set before queryDeviceState so that any callback from the query reaches
        // this activity.
        presenter.setListener(this);
        presenter.queryDeviceState();
    }

    public final void addStatusView(ConstraintLayout rootLayout) {
        int rootLayoutId = rootLayout.getId();
        int topBarId = getTitleBarId();

        int startId = rootLayoutId;
        int endId = rootLayoutId;
        int topId = topBarId;
        int bottomId = rootLayoutId;

        TextView textView = new TextView(this);
        ViewHelper.prepareView(textView);
        // This text stays visible until onDataChanged hides it.
        textView.setText(getString(R.string.parameter_setting_querying));
        textView.setTextSize(18.0f);
        textView.setTextColor(getResources().getColor(R.color.black));
        this.statusView = textView;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Tying all four sides with WRAP_CONTENT centers the text in the area below the title bar.
        params.topToBottom = topId;
        params.bottomToBottom = bottomId;
        params.leftToLeft = startId;
        params.rightToRight = endId;

        rootLayout.addView(this.statusView, params);
    }

    public final void addRecyclerView(ConstraintLayout rootLayout) {
        int rootLayoutId = rootLayout.getId();
        int topBarId = getTitleBarId();

        int startId = rootLayoutId;
        int endId = rootLayoutId;
        int topId = topBarId;
        int bottomId = rootLayoutId;

        RecyclerView recyclerView = new RecyclerView(this);
        ViewHelper.prepareView(recyclerView);
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setBackgroundColor(getColor(R.color.page_grey_bg_color));
        // Converts 5 density-independent units to pixels; for example, a density of 3.0 gives a 15
        // px scroll bar.
        recyclerView.setScrollBarSize((int) (screenDensity * 5.0f));

        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(getResources().getColor(R.color.scroll_bar_color));

        // The custom thumb and the always-visible scroll bar need API 29; older devices keep the
        // default scroll bar, which fades.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recyclerView.setVerticalScrollbarThumbDrawable(thumb);
            recyclerView.setScrollbarFadingEnabled(false);              // 别自动隐藏
            recyclerView.setScrollBarFadeDuration(0);                   // 无渐隐
            recyclerView.setVerticalScrollBarEnabled(true);
        }


        this.recyclerView = recyclerView;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        params.leftToLeft = startId;
        params.rightToRight = endId;
        params.topToBottom = topId;
        params.bottomToBottom = bottomId;
        recyclerView.setLayoutParams(params);
        this.rootLayout.addView(recyclerView);

        // A fixed size lets the list skip a re-measure when adapter content changes, and up to 20
        // off-screen item views are kept for reuse.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    public final void initViews() {
        // The title bar has to exist first, because both added views are constrained below
        // getTitleBarId.
        initTitleBar(this.rootLayout);
        addStatusView(this.rootLayout);
        addRecyclerView(this.rootLayout);
    }

    /**
     * The scan, connection and bond callbacks from here on are empty; only onDataReceived and
     * onDeviceDeleted act on connection events.
     */
    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> devices) {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel device) {
    }

    @Override
    public void onDeviceUpdated(JXDeviceModel device) {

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
    public void onSettingChanged(int code) {
        // The same toast is shown for every code; the code itself is not examined.
        ToastUtils.showToast(this, getResources().getString(R.string.setting_finished));
    }

    @Override
    public void onBluetoothOn() {

    }

    @Override
    public void onBluetoothOff() {

    }
}
