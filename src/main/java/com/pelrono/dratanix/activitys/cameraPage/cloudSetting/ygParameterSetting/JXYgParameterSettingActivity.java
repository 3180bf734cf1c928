/*
 * Runs a parameter-settings screen whose list is supplied by a GimbalSettingsPresenter. onCreate
 * builds the top nav, a centered "querying" text and an invisible RecyclerView. It then creates
 * the presenter, registers this activity as its listener and calls its onDeviceConnected. The
 * presenter calls back through onRefresh, which builds the list and attaches its adapter, and
 * onWarning, which hides the querying text and shows the list. Device data passed to onDeviceData
 * is forwarded to the presenter. A disconnect sends the user to CameraActivity.
 */
package com.pelrono.dratanix.activitys.cameraPage.cloudSetting.ygParameterSetting;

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

import app.ble.BleManager;
import app.device.OrientationManager;
import app.util.ViewRotationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import gimbal.settings2.GimbalSettingsPresenter;

import protocol.FrameInfo;

import java.util.ArrayList;

import toast.ToastUtils;

public class JXYgParameterSettingActivity extends BaseActivity implements
        OrientationManager.OrientationListener,
        BleManager.DeviceListener,
        BleManager.DeviceStateListener,
        GimbalSettingsPresenter.Listener {

    public static final String LOG_TAG = "JXYgParameterSettingActivity";
    public ConstraintLayout rootLayout;
    public RecyclerView settingList;
    public TextView queryingView;
    public TextView resetButton;
    /**
     * deviceManager, settingManager and presenter are assigned in initManagers. That runs at the
     * end of onCreate, so the lifecycle methods that use them depend on it.
     */
    public OrientationManager deviceManager;
    public BleManager settingManager;
    public GimbalSettingsPresenter presenter;

    public static void launch(Context ctx, String title) {
        Intent i = new Intent(ctx, JXYgParameterSettingActivity.class);
        i.putExtra("title", title);
        ctx.startActivity(i);
    }

    /**
     * The listener is set before onDeviceConnected is called, so any callback that the call
     * triggers already reaches this activity.
     */
    public final void initManagers() {
        deviceManager = OrientationManager.getInstance();
        settingManager = BleManager.getInstance();
        presenter = new GimbalSettingsPresenter();
        presenter.setListener(this);
        presenter.onDeviceConnected();
    }

    /**
     * Anchoring left and right to the root, and top to the toolbar's bottom with bottom to the
     * root's bottom, centers the text in the space below the toolbar.
     */
    public final void addQueryingView(ConstraintLayout rootLayout) {
        int rootId = rootLayout.getId();
        int toolbarId = getToolbarId();
        TextView queryingText = new TextView(this);
        ViewRotationUtils.ensureViewId(queryingText);
        queryingText.setText(getString(R.string.parameter_setting_querying));
        queryingText.setTextSize(18);
        queryingText.setTextColor(getResources().getColor(R.color.black));
        this.queryingView = queryingText;
        ConstraintLayout.LayoutParams queryinginTextCtr =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        queryinginTextCtr.topToBottom = toolbarId;
        queryinginTextCtr.bottomToBottom = rootId;
        queryinginTextCtr.leftToLeft = rootId;
        queryinginTextCtr.rightToRight = rootId;
        rootLayout.addView(queryingText, queryinginTextCtr);
    }

    /**
     * The list starts invisible behind the querying text. onWarning later makes it visible.
     */
    public final void addSettingList(ConstraintLayout rootLayout) {
        int rootId = rootLayout.getId();
        int toolbarId = getToolbarId();
        RecyclerView listView = new RecyclerView(this);
        ViewRotationUtils.ensureViewId(listView);
        listView.setVisibility(View.INVISIBLE);
        listView.setBackgroundColor(getColor(R.color.page_grey_bg_color));
        listView.setScrollBarSize((int) (5 * density));

        GradientDrawable scrollBarDrawable = new GradientDrawable();
        scrollBarDrawable.setColor(getResources().getColor(R.color.scroll_bar_color));
        // setVerticalScrollbarThumbDrawable exists only from API 29 (Q). Below that the custom
        // thumb, the always-visible scrollbar and the fade settings are all skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listView.setVerticalScrollbarThumbDrawable(scrollBarDrawable);
            listView.setScrollbarFadingEnabled(false);
            listView.setScrollBarFadeDuration(0);
            listView.setVerticalScrollBarEnabled(true);
        }

        this.settingList = listView;
        // 设置约束参数
        ConstraintLayout.LayoutParams listParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        listParams.leftToLeft = rootId;
        listParams.rightToRight = rootId;
        listParams.topToBottom = toolbarId;
        listParams.bottomToBottom = rootId;
        listView.setLayoutParams(listParams);
        // The view is added to the field rootLayout, not the parameter. buildLayout passes that
        // same field, so both refer to one layout.
        this.rootLayout.addView(listView);

        settingList.setHasFixedSize(true);
        settingList.setItemViewCacheSize(20);
        settingList.setDrawingCacheEnabled(true);
        settingList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // A vertical LinearLayoutManager is set here. The adapter is attached only later, in
        // onRefresh.
        settingList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * setupTopNav runs first, since both added views anchor to the id returned by getToolbarId().
     */
    public final void buildLayout() {
        setupTopNav(rootLayout);
        addQueryingView(rootLayout);
        addSettingList(rootLayout);
    }

    @Override
    public String getTitleText(TextView textView) {
        return getIntent().getStringExtra("title");
    }

    /**
     * Places a reset text on the right edge of the toolbar, vertically centered on it. Its
     * rightMargin of 20 is in raw pixels, not scaled by density.
     */
    @Override
    public void onExtraLayoutInit(ConstraintLayout layout) {

        int toolbarId = getToolbarId();
        resetButton = new TextView(this);
        resetButton.setTextSize(16);
        resetButton.setTextColor(getResources().getColor(R.color.white));
        resetButton.setText(getResources().getString(R.string.reset));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown after resetAllIfLoaded no matter what that call did.
                presenter.resetAllIfLoaded();
                ToastUtils.show(JXYgParameterSettingActivity.this, getResources().getString(R.string.setting_finished));
            }
        });
        ConstraintLayout.LayoutParams resetParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        resetParams.topToTop = toolbarId;
        resetParams.rightToRight = toolbarId;
        resetParams.bottomToBottom = toolbarId;
        resetParams.rightMargin = 20;
        layout.addView(resetButton, resetParams);
    }

    /**
     * Uses the same mapping as in other screens: 0 portrait, 1 reverse portrait, 2 landscape, 3
     * reverse landscape. Other values leave the orientation unchanged.
     */
    @Override
    public void onStateChanged(int state, int oldState) {
        if (state == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else if (state == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        } else if (state == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (state == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * buildLayout runs before initManagers, so settingList and queryingView exist before any
     * presenter callback touches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();
        setContentView(R.layout.activity_parameter_setting);
        rootLayout = findViewById(R.id.parameterSetting_root);
        buildLayout();
        initManagers();
    }

    /**
     * Undoes the registrations from onStart and onResume, and calls clearAdapter on the presenter.
     * deviceManager and presenter are set in onCreate, so they are not null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceManager.removeListener(this);
        presenter.clearAdapter();
        settingManager.removeSwitchProxy(this);
        settingManager.removeConnectProxy(this);
    }

    /**
     * Only the connect proxy is dropped. The switch proxy stays until onDestroy, and onResume adds
     * the connect proxy again.
     */
    @Override
    public void onPause() {
        super.onPause();
        settingManager.removeConnectProxy(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the removal in onPause, so the connect proxy is registered only while the
        // activity is resumed.
        settingManager.addConnectProxy(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The orientation listener and the switch proxy are added here but removed only in
        // onDestroy, not in onStop.
        deviceManager.addListener(this);
        if (deviceManager.isLandscape()) {
            deviceManager.dispatchState(this);
        }
        settingManager.addSwitchProxy(this);
    }

    @Override
    public void onTabChanged(int tabIndex) {
        ToastUtils.show(this, getResources().getString(R.string.setting_finished));
    }

    /**
     * The steps run in order: build groups with this context, apply the config to the items,
     * attach the presenter's adapter, then call resetRemote. settingList must already exist, so
     * this relies on buildLayout having run.
     */
    @Override
    public void onRefresh() {
        presenter.buildGroups(this);
        presenter.applyConfigToItems();
        settingList.setAdapter(presenter.getOrCreateAdapter());
        presenter.resetRemote();
    }

    /**
     * Swaps the placeholder for the list. Nothing here hides the list again.
     */
    @Override
    public void onWarning() {
        queryingView.setVisibility(View.INVISIBLE);
        settingList.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public void onDeviceData(int commandId, JXDeviceModel device, byte[] data, FrameInfo frameInfo) {
        // Passes every command id, device, payload and frame info to the presenter unchanged. This
        // activity does no parsing itself.
        presenter.onResponse(commandId, device, data, frameInfo);
    }

    /**
     * Most device and switch callbacks from here on are empty. Only onDeviceDisconnected acts.
     */
    @Override
    public void onDeviceReady(JXDeviceModel device) {

    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel m) {

    }

    @Override
    public void onDeviceBonded(JXDeviceModel m) {

    }

    @Override
    public void onSwitchCleared() {

    }

    @Override
    public void onSwitchReset() {

    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel m, boolean underWorking) {

    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel m) {

    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel m) {

    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel device) {

    }

    @Override
    public void onDeviceLinked(JXDeviceModel m, ArrayList<JXDeviceModel> connected) {

    }

    @Override
    public void lockPortrait() {

    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> devices) {

    }

    @Override
    public void onBeforeConnect() {

    }

    @Override
    public void onDeviceConnecting(JXDeviceModel m, ArrayList<JXDeviceModel> connected) {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel m, ArrayList<JXDeviceModel> connected) {

    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel m, ArrayList<JXDeviceModel> connected) {
        // Goes to CameraActivity whatever device is reported, even a null one. The connected list
        // is not read.
        startActivityUnlessTop(CameraActivity.class);
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel m) {

    }
}
