/*
 * Builds a screen that shows device version numbers in two captioned sections. onCreate inflates
 * the layout, adds the top nav, and builds five version labels in code. It then fills each label
 * with its caption plus "---". onStart registers for orientation changes and creates a
 * BluetoothDeviceWatcher once, asking it for device status. The watcher's onDeviceInfo and
 * onDeviceStatus callbacks then overwrite the placeholders, skipping any field equal to -3.
 * buildVersionLayout must run before resetVersionTexts and before any callback, because it assigns
 * the view fields those methods write to.
 */
package com.pelrono.dratanix.activitys.cameraPage.cloudSetting.ygFirmwareUpgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bluetooth.listener.BluetoothDeviceWatcher;
import app.device.OrientationManager;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;

import data.DeviceCodecInfo;

public class JXYgFirmwareUpgradeActivity extends BaseActivity
        implements OrientationManager.OrientationListener, BluetoothDeviceWatcher.Callback {
    public final static String LOG_TAG = "JXYgFirmwareUpgradeActivity";

    /**
     * rootLayout comes from the inflated layout in onCreate. contentLayout is created in
     * buildVersionLayout as the container for all version labels.
     */
    public ConstraintLayout rootLayout, contentLayout;
    /**
     * These five label fields stay null until buildVersionLayout assigns them. resetVersionTexts,
     * onDeviceInfo and onDeviceStatus all dereference them without null checks.
     */
    public TextView hardwareVersionView;
    public TextView firmwareVersionView;
    public TextView rackVersionView;
    public TextView secondFirmwareVersionView;
    public TextView secondHardwareVersionView;

    /**
     * This watcher is created lazily in onStart and never set back to null, so one instance serves
     * the whole activity. onDestroy detaches its listeners.
     */
    public BluetoothDeviceWatcher firmwarePresenter;

    /**
     * The title extra is read back by getTitleText. If a caller starts this activity another way,
     * that method returns null.
     */
    public static void launch(Context ctx, String title) {
        Intent i = new Intent(ctx, JXYgFirmwareUpgradeActivity.class);
        i.putExtra("title", title);
        ctx.startActivity(i);
    }

    /**
     * 保持屏幕常亮
     */
    @Override
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Fills the first section's two labels. lowLevel goes to the firmware label and highLevel to
     * the hardware label. A null info is ignored. A field equal to -3 leaves its label unchanged,
     * so the earlier "---" or an older value stays. For example, lowLevel 12 shows the firmware
     * caption followed by "12".
     */
    @Override
    public void onDeviceInfo(DeviceCodecInfo info) {
        if (info == null) return;
        // 固件版本
        if (info.lowLevel != -3) {
            String firmwareVersionText = getString(R.string.firmware_version_caption) + info.lowLevel;
            firmwareVersionView.setText(firmwareVersionText);
        }

        // 硬件版本
        if (info.highLevel != -3) {
            String hardwareVersionText = getString(R.string.hardware_version_caption) + info.highLevel;
            hardwareVersionView.setText(hardwareVersionText);
        }
    }

    @Override
    public void onBackButtonClick(ImageButton button) {
        finish();
    }

    @Override
    public String getTitleText(TextView textView) {
        return getIntent().getStringExtra("title");
    }

    /**
     * Puts every label back to its caption followed by "---". The second pair reuses the first
     * pair's firmware and hardware captions, so only their position tells the two sections apart.
     * It needs buildVersionLayout to have run first, or the view fields are null.
     */
    public final void resetVersionTexts() {
        String defaultVersionText = "---";
        String firmwareVersionText = getString(R.string.firmware_version_caption) + defaultVersionText;
        firmwareVersionView.setText(firmwareVersionText);
        String hardwareVersionText = getString(R.string.hardware_version_caption) + defaultVersionText;
        hardwareVersionView.setText(hardwareVersionText);
        String rackVersionText = getString(R.string.rack_version_caption) + defaultVersionText;
        rackVersionView.setText(rackVersionText);
        String secondFirmwareVersionText = getString(R.string.firmware_version_caption) + defaultVersionText;
        secondFirmwareVersionView.setText(secondFirmwareVersionText);
        String secondHardwareVersionText = getString(R.string.hardware_version_caption) + defaultVersionText;
        secondHardwareVersionView.setText(secondHardwareVersionText);
    }

    /**
     * 构建键盘固件升级
     * -- 构建固件版本
     * -- 添加硬件版本
     * 构建手柄固件升级
     * -- 添加单机版本名称
     * -- 添加单机版本版本
     * -- 添加单机硬件版本
     */
    public final void buildVersionLayout() {
        int rootId = rootLayout.getId();
        int toolbarId = getToolbarId();
        contentLayout = new ConstraintLayout(this);
        // 键盘升级布局
        ViewRotationUtils.ensureViewId(contentLayout);
        // The id is read only after ensureViewId, so the child constraints below can refer to this
        // container.
        int contentId = contentLayout.getId();
        // Height 0 lets the height follow the constraints. Only the left, right and top edges are
        // constrained here, and the top is pinned below the toolbar.
        ConstraintLayout.LayoutParams btp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        btp.leftToLeft = rootId;
        btp.rightToRight = rootId;
        btp.topToBottom = toolbarId;
        // Margins are given in dp and scaled by density into pixels. At density 2.0, 16 dp becomes
        // 32 px.
        btp.leftMargin = (int) (16 * density);
        contentLayout.setLayoutParams(btp);
        // The container is attached to the root before any children are added with constraints
        // that use contentId.
        rootLayout.addView(contentLayout);

        // 键盘固件升级文本
        TextView keyboardFirmwareUpgradeLabel = new TextView(this);
        // Each view below is anchored with topToBottom to the view before it. This builds one
        // left-aligned column: section caption, firmware, hardware, second caption, rack, second
        // firmware, second hardware. Reordering these blocks means updating the topToBottom ids
        // too.
        ViewRotationUtils.ensureViewId(keyboardFirmwareUpgradeLabel);
        int keyboardLabelId = keyboardFirmwareUpgradeLabel.getId();
        keyboardFirmwareUpgradeLabel.setText(getString(R.string.keyboard_caption));
        keyboardFirmwareUpgradeLabel.setTextColor(getResources().getColor(R.color.gray));
        keyboardFirmwareUpgradeLabel.setTextSize(17f);
        keyboardFirmwareUpgradeLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        keyboardFirmwareUpgradeLabel.setTypeface(null, Typeface.BOLD);
        ConstraintLayout.LayoutParams firmwareUpgradeLableCtr =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        firmwareUpgradeLableCtr.topMargin = (int) (10 * density);
        firmwareUpgradeLableCtr.leftToLeft = contentId;
        firmwareUpgradeLableCtr.topToTop = contentId;
        contentLayout.addView(keyboardFirmwareUpgradeLabel, firmwareUpgradeLableCtr);

        // 固件版本
        TextView firmwareVersion = new TextView(this);
        ViewRotationUtils.ensureViewId(firmwareVersion);
        int firmwareVersionId = firmwareVersion.getId();
        firmwareVersion.setText(getString(R.string.firmware_version_caption));
        firmwareVersion.setTextColor(getResources().getColor(R.color.gray));
        firmwareVersion.setTextSize(14);
        firmwareVersion.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The reference is kept so later callbacks can change the text without looking the view up
        // again.
        this.firmwareVersionView = firmwareVersion;
        ConstraintLayout.LayoutParams firmwareVersionCtr =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        firmwareVersionCtr.topMargin = (int) (5 * density);
        // The version lines are indented 10 dp more than their section captions, which only have a
        // left anchor and no left margin.
        firmwareVersionCtr.leftMargin = (int) (10*density);
        firmwareVersionCtr.leftToLeft = contentId;
        firmwareVersionCtr.topToBottom = keyboardLabelId;
        contentLayout.addView(firmwareVersion, firmwareVersionCtr);

        // 硬件版本
        TextView hardwareVersion = new TextView(this);
        ViewRotationUtils.ensureViewId(hardwareVersion);
        int hardwareVersionId = hardwareVersion.getId();
        hardwareVersion.setText(getString(R.string.hardware_version_caption));
        hardwareVersion.setTextColor(getResources().getColor(R.color.gray));
        hardwareVersion.setTextSize(14);
        hardwareVersion.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.hardwareVersionView = hardwareVersion;
        ConstraintLayout.LayoutParams hardwareVersionCtr =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        hardwareVersionCtr.topMargin = (int) (5 * density);
        hardwareVersionCtr.leftMargin = (int) (10*density);
        hardwareVersionCtr.leftToLeft = contentId;
        hardwareVersionCtr.topToBottom = firmwareVersionId;
        contentLayout.addView(hardwareVersion, hardwareVersionCtr);

        // 单机固件升级文本
        TextView gimbalFirmwareUpgradeLabel = new TextView(this);
        ViewRotationUtils.ensureViewId(gimbalFirmwareUpgradeLabel);
        int gimbalLabelId = gimbalFirmwareUpgradeLabel.getId();
        gimbalFirmwareUpgradeLabel.setText(getString(R.string.gimbal_caption));
        gimbalFirmwareUpgradeLabel.setTextColor(getResources().getColor(R.color.gray));
        gimbalFirmwareUpgradeLabel.setTextSize(17F);
        gimbalFirmwareUpgradeLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        gimbalFirmwareUpgradeLabel.setTypeface(null, Typeface.BOLD);
        ConstraintLayout.LayoutParams gimbalFirmwareUpgradeLablCtr =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // A 12 dp top margin, against 10 dp for the first caption, puts extra space between the
        // two sections.
        gimbalFirmwareUpgradeLablCtr.topMargin = (int) (12 * density);
        gimbalFirmwareUpgradeLablCtr.leftToLeft = contentId;
        gimbalFirmwareUpgradeLablCtr.topToBottom = hardwareVersionId;
        contentLayout.addView(gimbalFirmwareUpgradeLabel, gimbalFirmwareUpgradeLablCtr);

        // 架设版本
        TextView rackVersion = new TextView(this);
        ViewRotationUtils.ensureViewId(rackVersion);
        int rackVersionId = rackVersion.getId();
        rackVersion.setText(getString(R.string.rack_version_caption));
        rackVersion.setTextColor(getResources().getColor(R.color.gray));
        rackVersion.setTextSize(14);
        rackVersion.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.rackVersionView = rackVersion;
        ConstraintLayout.LayoutParams rackVersionCtr =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        rackVersionCtr.topMargin = (int) (5 * density);
        rackVersionCtr.leftMargin = (int) (10*density);
        rackVersionCtr.leftToLeft = contentId;
        rackVersionCtr.topToBottom = gimbalLabelId;
        contentLayout.addView(rackVersion, rackVersionCtr);

        // 单机固件版本
        TextView gimbalFirmwareVersion = new TextView(this);
        ViewRotationUtils.ensureViewId(gimbalFirmwareVersion);
        int gimbalFirmwareVersionId = gimbalFirmwareVersion.getId();
        gimbalFirmwareVersion.setText(getString(R.string.firmware_version_caption));
        gimbalFirmwareVersion.setTextColor(getResources().getColor(R.color.gray));
        gimbalFirmwareVersion.setTextSize(14);
        gimbalFirmwareVersion.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.secondFirmwareVersionView = gimbalFirmwareVersion;
        ConstraintLayout.LayoutParams gimbalFirmwareVersionCtr =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        gimbalFirmwareVersionCtr.topMargin = (int) (5 * density);
        gimbalFirmwareVersionCtr.leftMargin = (int) (10*density);
        gimbalFirmwareVersionCtr.leftToLeft = contentId;
        gimbalFirmwareVersionCtr.topToBottom = rackVersionId;
        contentLayout.addView(gimbalFirmwareVersion, gimbalFirmwareVersionCtr);

        // 单机硬件版本
        TextView gimbalHardwareVersion = new TextView(this);
        ViewRotationUtils.ensureViewId(gimbalHardwareVersion);
        gimbalHardwareVersion.setText(getString(R.string.hardware_version_caption));
        gimbalHardwareVersion.setTextColor(getResources().getColor(R.color.gray));
        gimbalHardwareVersion.setTextSize(14);
        gimbalHardwareVersion.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.secondHardwareVersionView = gimbalHardwareVersion;
        ConstraintLayout.LayoutParams gimbalHardwareVersionCtr =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        gimbalHardwareVersionCtr.topMargin = (int) (5 * density);
        gimbalHardwareVersionCtr.leftMargin = (int) (10*density);
        gimbalHardwareVersionCtr.leftToLeft = contentId;
        gimbalHardwareVersionCtr.topToBottom = gimbalFirmwareVersionId;
        contentLayout.addView(gimbalHardwareVersion, gimbalHardwareVersionCtr);
    }

    /**
     * Leaves this screen for CameraActivity, using the base class's startActivityUnlessTop.
     */
    @Override
    public void onDeviceUpdated() {
        startActivityUnlessTop(CameraActivity.class);
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    /**
     * Maps state 0 to portrait, 1 to reverse portrait, 2 to landscape and 3 to reverse landscape.
     * Any other value leaves the requested orientation unchanged. For example, state 3 requests
     * reverse landscape.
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

    /**
     * setupTopNav runs before buildVersionLayout, which anchors its content below the id from
     * getToolbarId(). resetVersionTexts comes last because it writes to the views that
     * buildVersionLayout creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();
        keepScreenOn();
        setContentView(R.layout.activity_yg_firmware_upgrade);
        rootLayout = findViewById(R.id.yg_firmwareUpgrade_root);
        setupTopNav(rootLayout);
        buildVersionLayout();
        resetVersionTexts();
    }

    @Override
    public void onDestroy() {
        // firmwarePresenter is only created in onStart, so it can still be null if the activity is
        // destroyed before that.
        if (firmwarePresenter != null) {
            firmwarePresenter.detachListeners();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added here and removed in onStop, so orientation events arrive only
        // while the activity is started.
        OrientationManager.getInstance().addListener(this);
        // When the manager reports landscape, it is asked to dispatch its state straight to this
        // listener, instead of waiting for the next change.
        if (OrientationManager.getInstance().isLandscape()) {
            OrientationManager.getInstance().dispatchState(this);
        }
        // The null check makes the watcher and its status request happen only on the first
        // onStart. Later restarts reuse the existing watcher without asking again.
        if (firmwarePresenter == null) {
            firmwarePresenter = new BluetoothDeviceWatcher();
            firmwarePresenter.setCallback(this);
            firmwarePresenter.requestDeviceStatus();
        }
    }

    @Override
    public void onStop() {
        OrientationManager.getInstance().removeListener(this);
        super.onStop();
    }

    /**
     * Fills the second section's three labels. fpsLevel goes to the rack label, sizeLevel to the
     * second firmware label, and modeLevel to the second hardware label. A null info is ignored,
     * and each field equal to -3 leaves its label unchanged.
     */
    @Override
    public void onDeviceStatus(DeviceCodecInfo info) {
        if (info == null) return;
        // 架设版本
        if (info.fpsLevel != -3) {
            String rackVersionText = getString(R.string.rack_version_caption) + info.fpsLevel;
            rackVersionView.setText(rackVersionText);
        }

        // 单机固件版本
        if (info.sizeLevel != -3) {
            String gimbalFirmwareVersionText = getString(R.string.firmware_version_caption) + info.sizeLevel;
            secondFirmwareVersionView.setText(gimbalFirmwareVersionText);
        }

        // 单机硬件版本
        if (info.modeLevel != -3) {
            String gimbalFirmwareVersionText = getString(R.string.hardware_version_caption) + info.modeLevel;
            secondHardwareVersionView.setText(gimbalFirmwareVersionText);
        }
    }
}
