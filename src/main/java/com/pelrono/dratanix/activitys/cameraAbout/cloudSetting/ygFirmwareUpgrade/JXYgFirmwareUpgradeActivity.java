/*
 * Shows read-only version numbers under two headings, taken from keyboard_caption and
 * gimbal_caption, and fills them from a BluetoothDataReceiver. onCreate sets up the full-screen
 * window and title bar. addVersionViews then stacks the labels in a container under the title bar,
 * and resetVersionTexts puts "---" on each value line. onStart registers for OrientationManager
 * updates, which set the requested screen orientation until onStop, and creates the receiver once,
 * making this activity its listener before requesting status. onPartialData fills two value lines
 * and onFullData the other three, skipping any field set to -3, while onDisconnected hands
 * CameraActivity to startActivityIfNotTop.
 */
package com.pelrono.dratanix.activitys.cameraAbout.cloudSetting.ygFirmwareUpgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.CaptureConfig;
import app.pause.OrientationManager;
import bluetooth2.BluetoothDataReceiver;
import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;

/**
 * Implements both listener interfaces itself, so the activity instance is what OrientationManager
 * and BluetoothDataReceiver call back.
 */
public class JXYgFirmwareUpgradeActivity extends BaseActivity implements OrientationManager.OrientationListener, BluetoothDataReceiver.DataListener {

    public static final String TAG = "JXYgFirmwareUpgradeActivity";

    public ConstraintLayout rootLayout;
    public ConstraintLayout contentLayout;
    public TextView hardwareVersionView;
    public TextView firmwareVersionView;

    public TextView rackVersionView;

    public TextView gimbalFirmwareVersionView;

    public TextView gimbalHardwareVersionView;

    /**
     * Created lazily in onStart and kept for the activity's life. It is unregistered only in
     * onDestroy, so it stays attached across onStop/onStart and status is requested once per
     * instance.
     */
    public BluetoothDataReceiver presenter;


    /**
     * Stores the title under the key "title", which getTitleText reads back for the title bar.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, JXYgFirmwareUpgradeActivity.class);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    public void onOrientationStateChanged(int orientation, int angle) {
        // Codes 0 to 3 select portrait, reverse portrait, landscape and reverse landscape in that
        // order; any other code leaves the requested orientation as it was.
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
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackClick(ImageButton backBtn) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();
        keepScreenOn();
        // The layout must be set before findViewById, otherwise rootLayout is null and
        // addVersionViews throws on rootLayout.getId().
        setContentView(R.layout.activity_yg_firmware_upgrade);

        rootLayout = (ConstraintLayout) findViewById(R.id.yg_firmwareUpgrade_root);
        initTitleBar(rootLayout);
        addVersionViews();

        // Must come after addVersionViews, which is where the five version fields are assigned;
        // called earlier they would still be null.
        resetVersionTexts();

    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        OrientationManager.getInstance().addListener(this);
        // When isReversed() is true, notifyListenerOf pushes the current state to this screen
        // right away instead of waiting for the next change.
        if (OrientationManager.getInstance().isReversed())
            OrientationManager.getInstance().notifyListenerOf(this);

        // The null check stops onStart, which runs again after every onStop, from creating a
        // second receiver. setListener comes before requestStatus so the callbacks already have a
        // target.
        if (presenter == null) {
            presenter = new BluetoothDataReceiver();
            presenter.setListener(this);
            presenter.requestStatus();
        }
    }

    @Override
    public void onStop() {
        // Only the orientation listener is dropped here; the Bluetooth receiver stays registered
        // until onDestroy.
        OrientationManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public String getTitleText(TextView title) {
        // Returns the "title" extra stored by start(), or null when the activity was launched
        // without that extra.
        return getIntent().getStringExtra("title");
    }

    /**
     * Each value line becomes its caption followed by "---" until a data callback replaces it. The
     * gimbal firmware and hardware lines reuse the same two captions as the lines above them.
     */
    public final void resetVersionTexts() {
        firmwareVersionView.setText(getString(R.string.firmware_version_caption) + "---");
        hardwareVersionView.setText(getString(R.string.hardware_version_caption) + "---");

        rackVersionView.setText(getString(R.string.rack_version_caption) + "---");

        gimbalFirmwareVersionView.setText(getString(R.string.firmware_version_caption) + "---");

        gimbalHardwareVersionView.setText(getString(R.string.hardware_version_caption)+"---");
    }

    /**
     * Builds a container under the title bar and stacks seven TextViews in it, each
     * top-constrained to the bottom of the one before. The order is: bold heading, firmware,
     * hardware, bold heading, rack, gimbal firmware, gimbal hardware. Only the five value lines
     * are kept in fields.
     */
    public final void addVersionViews() {
        // parent id
        int parentID = rootLayout.getId();
        int anchorTo = getTitleBarId();

        contentLayout = new ConstraintLayout(this);
        ViewHelper.assignViewId(contentLayout);
        int contentId = contentLayout.getId();
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        lp.leftToLeft = parentID;
        lp.rightToRight = parentID;
        lp.topToBottom = anchorTo;
        // Margins are numbers multiplied by screenDensity and truncated to int, so 16 at a density
        // of 2.5 gives 40 pixels.
        lp.leftMargin = (int)(16 * screenDensity);
        contentLayout.setLayoutParams(lp);
        rootLayout.addView(contentLayout);

        TextView kLabelView = new TextView(this);
        ViewHelper.assignViewId(kLabelView);
        // The id is read after assignViewId because the next line in the chain constrains to it.
        int kLabelViewId = kLabelView.getId();
        kLabelView.setText(getString(R.string.keyboard_caption));
        kLabelView.setTextColor(getResources().getColor(R.color.gray));
        kLabelView.setTextSize(17);
        kLabelView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        kLabelView.setTypeface(null, Typeface.BOLD);
        lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int)(10 * screenDensity);
        lp.leftToLeft = contentId;
        // The first heading is anchored to the container's top-left; every later line hangs below
        // it.
        lp.topToTop = contentId;
        contentLayout.addView(kLabelView, lp);

        TextView fwLabelView = new TextView(this);
        ViewHelper.assignViewId(fwLabelView);
        int fwLabelViewId = fwLabelView.getId();
        fwLabelView.setText(getString(R.string.firmware_version_caption));
        fwLabelView.setTextColor(getResources().getColor(R.color.gray));
        fwLabelView.setTextSize(14);
        fwLabelView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        firmwareVersionView = fwLabelView;
        lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int)(5 * screenDensity);
        lp.leftMargin = (int)(10 * screenDensity);
        lp.leftToLeft = contentId;
        lp.topToBottom = kLabelViewId;
        contentLayout.addView(fwLabelView, lp);


        TextView hwLabelView = new TextView(this);
        ViewHelper.assignViewId(hwLabelView);
        int hwLabelViewId = hwLabelView.getId();
        hwLabelView.setText(getString(R.string.hardware_version_caption));
        hwLabelView.setTextColor(getResources().getColor(R.color.gray));
        hwLabelView.setTextSize(14);
        hwLabelView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        hardwareVersionView = hwLabelView;
        lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int)(5 * screenDensity);
        lp.leftMargin = (int)(10 * screenDensity);
        lp.leftToLeft = contentId;
        lp.topToBottom = fwLabelViewId;
        contentLayout.addView(hwLabelView, lp);


        TextView gimbalLabelView = new TextView(this);
        ViewHelper.assignViewId(gimbalLabelView);
        int gimbalLabelViewId = gimbalLabelView.getId();
        gimbalLabelView.setText(getString(R.string.gimbal_caption));
        gimbalLabelView.setTextColor(getResources().getColor(R.color.gray));
        gimbalLabelView.setTextSize(17);
        gimbalLabelView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        gimbalLabelView.setTypeface(null, Typeface.BOLD);
        lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // The top margin of 12, against 5 for the value lines, gives extra space before the second
        // heading.
        lp.topMargin = (int)(12 * screenDensity);
        lp.leftToLeft = contentId;
        lp.topToBottom = hwLabelViewId;
        contentLayout.addView(gimbalLabelView, lp);


        TextView rackLabelView = new TextView(this);
        ViewHelper.assignViewId(rackLabelView);
        int rackLabelViewId = rackLabelView.getId();
        rackLabelView.setText(getString(R.string.rack_version_caption));
        rackLabelView.setTextColor(getResources().getColor(R.color.gray));
        rackLabelView.setTextSize(14);
        rackLabelView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        rackVersionView = rackLabelView;
        lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int)(5 * screenDensity);
        lp.leftMargin = (int)(10 * screenDensity);
        lp.leftToLeft = contentId;
        lp.topToBottom = gimbalLabelViewId;
        contentLayout.addView(rackLabelView, lp);

        TextView gimbalFirmWareLabelView = new TextView(this);
        ViewHelper.assignViewId(gimbalFirmWareLabelView);
        int gimbalFirmwareLabelViewId = gimbalFirmWareLabelView.getId();
        gimbalFirmWareLabelView.setText(getString(R.string.firmware_version_caption));
        gimbalFirmWareLabelView.setTextColor(getResources().getColor(R.color.gray));
        gimbalFirmWareLabelView.setTextSize(14);
        gimbalFirmWareLabelView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        gimbalFirmwareVersionView = gimbalFirmWareLabelView;
        lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int)(5 * screenDensity);
        lp.leftMargin = (int)(10 * screenDensity);
        lp.leftToLeft = contentId;
        lp.topToBottom = rackLabelViewId;
        contentLayout.addView(gimbalFirmWareLabelView, lp);

        // Last in the chain, so its id is never read; nothing is constrained below it.
        TextView gimbalHardWareLabelView = new TextView(this);
        ViewHelper.assignViewId(gimbalHardWareLabelView);
        gimbalHardWareLabelView.setText(getString(R.string.hardware_version_caption));
        gimbalHardWareLabelView.setTextColor(getResources().getColor(R.color.gray));
        gimbalHardWareLabelView.setTextSize(14);
        gimbalHardWareLabelView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        gimbalHardwareVersionView = gimbalHardWareLabelView;
        lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int)(5 * screenDensity);
        lp.leftMargin = (int)(10 * screenDensity);
        lp.leftToLeft = contentId;
        lp.topToBottom = gimbalFirmwareLabelViewId;
        contentLayout.addView(gimbalHardWareLabelView, lp);

    }



    @Override
    public void onPartialData(CaptureConfig data) {
        // A null update is ignored and the current texts stay as they are.
        if (data == null) {
            return;
        }

        // Firmware Version 和 Hardware Version
        if (data.minValue != -3) {
            String s = getString(R.string.firmware_version_caption);
            firmwareVersionView.setText( s + data.minValue);
        }

        if (data.maxValue != -3) {
            String s = getString(R.string.hardware_version_caption);
            hardwareVersionView.setText(s + data.maxValue);
        }
    }

    @Override
    public void onFullData(CaptureConfig data) {
        if (data == null) {
            return;
        }

        // Uses the same -3 skip rule as onPartialData. level goes to the rack line, mode to the
        // gimbal firmware line and type to the gimbal hardware line, each shown as caption plus
        // number.
        if (data.level != -3) {
            String rackStr = getString(R.string.rack_version_caption);
            rackVersionView.setText( rackStr + data.level);
        }

        // FW
        if (data.mode != -3) {
            String FWStr = getString(R.string.firmware_version_caption);
            gimbalFirmwareVersionView.setText( FWStr + data.mode);
        }

        // HW
        if (data.type != -3) {
            String HWStr = getString(R.string.hardware_version_caption);
            gimbalHardwareVersionView.setText( HWStr + data.type);
        }

    }

    @Override
    public void onDisconnected() {
        // On disconnect, CameraActivity is passed to BaseActivity's startActivityIfNotTop; this
        // screen does not call finish() here.
        Class<?> activityClazz = CameraActivity.class;
        startActivityIfNotTop(activityClazz);
    }
}
