/*
 * Shows gimbal parameter settings as a RecyclerView that GimbalSettingsPresenter fills and drives,
 * opened through launch with a title extra. onCreate builds the views first: a "querying" label, a
 * hidden list and, through onExtraLayoutInit, a Reset button on the toolbar. It then creates the
 * presenter with this activity as its view listener. BLE data goes straight to
 * presenter.handleQueryResponse, and the presenter calls back onQueryResult to build and attach
 * the list and onOffsetsUpdated to swap the label for the list. The connect proxy is held only
 * from onResume to onPause, while the orientation listener and switch proxy run from onStart to
 * onDestroy.
 */
package com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznParameterSetting;

import app.ble.BleManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.ArrayList;

import protocol.FrameInfo;

import app.util.ViewRotationUtils;

import gimbal.settings.GimbalSettingsPresenter;

import toast.ToastUtils;

/**
 * Acts as orientation listener, BLE listener and presenter view listener at once, so the
 * presenter's callbacks and the managers' events all arrive on this object.
 */
public class JXWbznParameterSettingActivity extends BaseActivity implements OrientationManager.OrientationListener, BleManager.DeviceListener, BleManager.DeviceStateListener, GimbalSettingsPresenter.ViewListener {
    /**
     * Created in initPresenter during onCreate; every BLE and presenter callback assumes it is
     * already set.
     */
    public GimbalSettingsPresenter presenter;
    public static final String TAG = "JXWbznParameterSettingActivity";
    public BleManager connectionManager;
    public OrientationManager deviceManager;
    public TextView queryingView;
    public ConstraintLayout rootLayout;
    public TextView resetView;
    public RecyclerView recyclerView;

    /**
     * Static accessor the anonymous Reset click listener uses to reach the presenter.
     */
    public static GimbalSettingsPresenter getPresenter(JXWbznParameterSettingActivity activity) {
        return activity.presenter;
    }

    /**
     * The title travels in the "title" extra, and getTitleText reads it back from the same key.
     */
    public static void launch(Context context, String title) {
        Intent intent = new Intent(context, JXWbznParameterSettingActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void lockPortrait() {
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
    public void onQueryResult() {
        // Groups are built and tracking speeds loaded before the adapter is fetched and attached.
        // Only then is queryAllParams called, so replies to that query arrive with the list
        // already in place.
        presenter.buildGroups(this);
        presenter.loadTrackingSpeeds();
        this.recyclerView.setAdapter(presenter.getOrCreateAdapter());
        presenter.queryAllParams();
    }

    @Override
    public void onResetGroup(int group) {
        // Shows the same toast whatever group number is reported.
        ToastUtils.showToast(this, getResources().getString(R.string.setting_finished));
    }

    @Override
    public void onOffsetsUpdated() {
        // The list keeps its layout space while hidden, until the first settings arrive.
        this.queryingView.setVisibility(View.INVISIBLE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitleText(TextView textView) {
        // Returns null if the activity was started without a "title" extra, as happens when it is
        // not opened through launch.
        return getIntent().getStringExtra("title");
    }

    @Override
    public void onDeviceBonded(JXDeviceModel device) {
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
    public void onDeviceDisconnected(@Nullable JXDeviceModel device, ArrayList<JXDeviceModel> connectedDevices) {
        // Any disconnect returns to the camera screen, so the settings page never stays open
        // without a device.
        startActivityUnlessTop(CameraActivity.class);
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel device) {
    }

    @Override
    public void onBeforeConnect() {
    }

    @Override
    public void onDeviceData(int category, JXDeviceModel device, byte[] buffer, FrameInfo info) {
        // Every data frame of every category is passed to the presenter unfiltered, and the
        // presenter decides what to do with it.
        presenter.handleQueryResponse(category, device, buffer, info);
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
    public void onAngleChanged(int angle) {
    }

    // Maps the reported orientation state to a screen orientation
    @Override
    public void onStateChanged(int state, int orientation) {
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

    /**
     * Takes both manager singletons here, before onStart needs them. onCreate calls this after
     * initViews so the views exist before the presenter can call back.
     */
    public final void initPresenter() {
        this.deviceManager = OrientationManager.getInstance();
        this.connectionManager = BleManager.getInstance();
        GimbalSettingsPresenter newPresenter = new GimbalSettingsPresenter();
        presenter = newPresenter;
        newPresenter.setViewListener(this);
        // Called after setViewListener so that any callback it triggers already reaches this
        // activity.
        presenter.refreshDeviceState();
    }

    /**
     * The WRAP_CONTENT label is constrained on all four sides (left and right to the root, top to
     * the toolbar's bottom, bottom to the root), which centres it in the area below the toolbar.
     */
    public final void addQueryingView(ConstraintLayout constraintLayout) {
        int rootId = constraintLayout.getId();
        int toolbarId = getToolbarId();
        TextView textView = new TextView(this);
        this.queryingView = textView;
        ViewRotationUtils.ensureViewId(textView);
        this.queryingView.setText(getString(R.string.parameter_setting_querying));
        this.queryingView.setTextSize(18.0f);
        this.queryingView.setTextColor(getResources().getColor(R.color.black));
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToBottom = toolbarId;
        layoutParams.bottomToBottom = rootId;
        layoutParams.leftToLeft = rootId;
        layoutParams.rightToRight = rootId;
        constraintLayout.addView(this.queryingView, layoutParams);
    }

    /**
     * Constraint ids come from the parameter, but the view is added to this.rootLayout; initViews
     * passes the same layout, so both refer to one view.
     */
    public final void addRecyclerView(ConstraintLayout constraintLayout) {
        int rootId = constraintLayout.getId();
        int toolbarId = getToolbarId();
        RecyclerView recyclerView = new RecyclerView(this);
        this.recyclerView = recyclerView;
        ViewRotationUtils.ensureViewId(recyclerView);
        // Starts INVISIBLE, and onOffsetsUpdated makes it visible.
        this.recyclerView.setVisibility(View.INVISIBLE);
        this.recyclerView.setBackgroundColor(getColor(R.color.page_grey_bg_color));
        // Scrollbar width is 5 dp turned into pixels through density; for example, a density of
        // 3.0 gives 15 px.
        this.recyclerView.setScrollBarSize((int) (density * 5.0f));
        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(getResources().getColor(R.color.scroll_bar_color));
        // On Android 10 (API 29) and later the thumb gets a custom colour and the scrollbar stays
        // visible without fading; earlier versions keep the default scrollbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.recyclerView.setVerticalScrollbarThumbDrawable(thumb);
            this.recyclerView.setScrollbarFadingEnabled(false);
            this.recyclerView.setScrollBarFadeDuration(0);
            this.recyclerView.setVerticalScrollBarEnabled(true);
        }
        // Takes the same area below the toolbar as the querying label, so the label and the list
        // occupy one place and onOffsetsUpdated only swaps their visibility.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = rootId;
        layoutParams.rightToRight = rootId;
        layoutParams.topToBottom = toolbarId;
        layoutParams.bottomToBottom = rootId;
        this.recyclerView.setLayoutParams(layoutParams);
        this.rootLayout.addView(this.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready for reuse.
        this.recyclerView.setItemViewCacheSize(20);
        this.recyclerView.setDrawingCacheEnabled(true);
        this.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public final void initViews() {
        setupTopNav(this.rootLayout);
        addQueryingView(this.rootLayout);
        addRecyclerView(this.rootLayout);
    }

    /**
     * Places a white Reset label inside the toolbar view, aligned to its right edge, with a
     * 20-pixel margin given in raw pixels rather than dp.
     */
    @Override
    public void onExtraLayoutInit(ConstraintLayout constraintLayout) {
        int toolbarTextId = getToolbarId();
        this.resetView = new TextView(this);
        int rightMarginPx = 20;
        this.resetView.setTextSize(16.0f);
        this.resetView.setTextColor(getResources().getColor(R.color.white));
        this.resetView.setText(getResources().getString(R.string.reset));
        this.resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast follows every tap, whether or not resetGroupsIfLoaded had loaded
                // groups to reset.
                JXWbznParameterSettingActivity.getPresenter(JXWbznParameterSettingActivity.this).resetGroupsIfLoaded();
                ToastUtils.showToast(JXWbznParameterSettingActivity.this, JXWbznParameterSettingActivity.this.getResources().getString(R.string.setting_finished));
            }
        });
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = toolbarTextId;
        layoutParams.rightToRight = toolbarTextId;
        layoutParams.bottomToBottom = toolbarTextId;
        layoutParams.rightMargin = rightMarginPx;
        constraintLayout.addView(this.resetView, layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();
        setContentView(R.layout.activity_parameter_setting);
        // Must be set before initViews, which reads it for setupTopNav and both added views.
        this.rootLayout = (ConstraintLayout) findViewById(R.id.parameterSetting_root);
        // initViews must run first because onQueryResult and onOffsetsUpdated use recyclerView
        // and queryingView, which it creates.
        initViews();
        initPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides removing the registrations, it tells the presenter to clear its adapter. The
        // connect proxy was already removed in onPause, so removing it here is a second removal.
        this.deviceManager.removeListener(this);
        presenter.clearAdapter();
        this.connectionManager.removeSwitchProxy(this);
        this.connectionManager.removeConnectProxy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Connect-proxy registration spans only the time from resume to pause.
        this.connectionManager.removeConnectProxy(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removed again in onPause.
        this.connectionManager.addConnectProxy(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added on every start and removed only in onDestroy, as is the switch proxy below.
        this.deviceManager.addListener(this);
        // dispatchState is called with this listener only when the manager reports landscape; in
        // portrait nothing is dispatched at start.
        if (this.deviceManager.isLandscape()) {
            this.deviceManager.dispatchState(this);
        }
        this.connectionManager.addSwitchProxy(this);
    }
}
