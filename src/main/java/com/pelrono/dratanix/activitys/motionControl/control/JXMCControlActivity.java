/*
 * Runs a motion-control screen with a joystick, four sweep buttons, four action buttons, and
 * overlay views stacked in a root layout for a three-step flow: pick points, set a duration, then
 * shoot. currentView records which overlay is up (-1 none, 0 points, 1 duration, 2 shooting). The
 * click handlers read it to skip actions while shooting. The presenter reports progress through
 * the callbacks, and each callback adds or removes overlays and updates icons. setupLayout has to
 * run before registerMotionListener and initMotionController, because both touch views that only
 * exist once ButterKnife.bind has filled the fields.
 */
package com.pelrono.dratanix.activitys.motionControl.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.ui.style.StyleConfig;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motionControl.base.JXMCBaseActivity;
import com.pelrono.dratanix.activitys.motionControl.control.views.addTouristAttractions.JXMCAddTouristAttractionsView;
import com.pelrono.dratanix.activitys.motionControl.control.views.base.JXMCBaseButton;
import com.pelrono.dratanix.activitys.motionControl.control.views.duration.JXMCDurationView;
import com.pelrono.dratanix.activitys.motionControl.control.views.photoGraphy.JXMCInPhotographyView;
import com.pelrono.dratanix.components.steeringWheelView.JXSteeringWheelView;

import java.util.ArrayList;

/**
 * The class implements five callback interfaces, so the presenter and all three overlay views
 * report back to this one activity instance.
 */
public class JXMCControlActivity extends JXMCBaseActivity implements JXSteeringWheelView.SteeringWheelListener, MotionControlPresenter.MotionControlCallback, JXMCAddTouristAttractionsView.AddTouristAttractionsCallback, JXMCDurationView.DurationListener, JXMCInPhotographyView.PhotographyListener {


    @BindView(R.id.top_recall)
    public ImageView recallBtn;
    @BindView(R.id.top_electricity)
    public ImageView electricityBtn;
    @BindView(R.id.top_ble)
    public ImageView bleBtn;

    @BindView(R.id.btnDelayPhotography)
    public JXMCBaseButton btnDelayPhotography;
    @BindView(R.id.btnBackCenter)
    public JXMCBaseButton btnBackCenter;

    @BindView(R.id.steeringWheelView)
    public JXSteeringWheelView mSteeringWheel;
    @BindView(R.id.btnShutter)
    public JXMCBaseButton btnShutter;
    @BindView(R.id.btnAVSwitch)
    public JXMCBaseButton btnAVSwitch;
    @BindView(R.id.btnHorizontalRotation)
    public Button btnHorizontalRotation;
    @BindView(R.id.btnHorizontalReverseRotation)
    public Button btnHorizontalReverseRotation;
    @BindView(R.id.btnVerticalRotation)
    public Button btnVerticalRotation;
    @BindView(R.id.btnVerticalReverseRotation)
    public Button btnVerticalReverseRotation;
    @BindView(R.id.mc_control_customRootView)
    public ConstraintLayout mc_control_customRootView; //自定义view根布局

    /**
     * Filled by showAddTouristAttractions. The reference stays set after
     * removeAddTouristAttractions(false) so that showAddAttractions can attach the same instance
     * again, and is nulled only by removeAddTouristAttractions(true).
     */
    public JXMCAddTouristAttractionsView addTouristAttractionsView; //设置轨迹自定义view
    public JXMCDurationView durationView;
    public JXMCInPhotographyView photographyView;

    // 0 设置景点 1 设置时长 2 拍摄中
    public int currentView = -1;
    /**
     * Created once in initMotionController and set to null in onDestroy. Click handlers call it
     * without a null check, so they depend on initMotionController having run first.
     */
    public MotionControlPresenter motionPresenter;

    /**
     * These three defaults stay in effect when the activity is opened without extras. Otherwise
     * initMotionController overwrites them from the intent.
     */
    public boolean deviceConnected = true;
    public int electricity = 0;
    public int modeIndex = 0;
    /**
     * Holds the binding returned by ButterKnife.bind so onDestroy can clear the view fields.
     */
    public Unbinder unbinder;

    /**
     * The extra keys written here ("deviceConnected", "electricity", "modeInx") must match the
     * ones read in initMotionController exactly, or the defaults are used instead.
     */
    public static void start(Context context, boolean deviceConnected, int battery, int curMode) {
        Intent intent = new Intent(context, JXMCControlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("deviceConnected", deviceConnected);
        bundle.putInt("electricity", battery);
        bundle.putInt("modeInx", curMode);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    public void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_mc_control);
        // Binding has to come before initSteeringWheel and setFocusable, because both dereference
        // bound view fields.
        unbinder = ButterKnife.bind(this);
        initSteeringWheel();
        btnHorizontalRotation.setFocusable(true);
    }

    @Override
    public void registerMotionListener() {
        recallBtn.setOnClickListener(this);
        btnDelayPhotography.setOnClickListener(this);
        btnBackCenter.setOnClickListener(this);
        btnShutter.setOnClickListener(this);
        btnAVSwitch.setOnClickListener(this);
        btnHorizontalRotation.setOnClickListener(this);
        btnHorizontalReverseRotation.setOnClickListener(this);
        btnVerticalRotation.setOnClickListener(this);
        btnVerticalReverseRotation.setOnClickListener(this);
    }

    @Override
    public void initMotionController() {
        super.initMotionController();
        // getExtras returns null if the intent carries no extras; in that case the field defaults
        // (connected, battery 0, mode 0) are kept.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            deviceConnected = bundle.getBoolean("deviceConnected", true);
            electricity = bundle.getInt("electricity", 0);
            modeIndex = bundle.getInt("modeInx", 0);
        }


        updateBleIcon(deviceConnected);
        updateElectricityIcon(electricity);
        applyMode(modeIndex);
        // The null guard stops a second call from creating and registering a second presenter.
        if (motionPresenter == null) {
            motionPresenter = new MotionControlPresenter();
            motionPresenter.init(this);
            motionPresenter.setListener(this);
            // The presenter starts with the same mode index that applyMode just used, so the UI
            // and the device preset agree.
            motionPresenter.setDirectionPreset(modeIndex);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case checks a different precondition. The four action buttons need isClickable and
        // do nothing while shooting (currentView 2). The four sweep buttons only need the device
        // to be connected.
        switch (v.getId()) {
            case R.id.top_recall:
                // Back behaviour depends on the overlay. While shooting, the shot is recalled
                // through the overlay. While picking points or setting a duration, the camera is
                // stopped. With no overlay, nothing is sent. onBackPressed runs in every case.
                if (currentView == 2) {
                    if (photographyView != null) {
                        photographyView.recallShooting();
                    }
                } else if (currentView != -1) {
                    motionPresenter.stopCamera();
                }
                this.onBackPressed();
                break;
            case R.id.btnDelayPhotography:
                if (btnDelayPhotography.isClickable()) {
                    btnDelayPhotography.recordClick();
                    // Opening point selection first stops the camera. If the point view already
                    // exists, showAddTouristAttractions only sets currentView to 0 and does not
                    // attach the view again.
                    if (currentView != 2) {
                        motionPresenter.stopCamera();
                        showAddAttractionsView();
                    }
                }

                break;
            case R.id.btnBackCenter:
                if (btnBackCenter.isClickable()) {
                    btnBackCenter.recordClick();
                    if (currentView != 2) {
                        motionPresenter.resetPosition();
                    }
                }

                break;
            case R.id.btnShutter:
                if (btnShutter.isClickable()) {
                    btnShutter.recordClick();
                    if (currentView != 2) {
                        motionPresenter.sendHomeCommand();
                    }
                }
                break;
            case R.id.btnAVSwitch:
                if (btnAVSwitch.isClickable()) {
                    btnAVSwitch.recordClick();
                    if (currentView != 2) {
                        motionPresenter.sendStopCommand();
                    }
                }
                break;
            case R.id.btnHorizontalRotation:
                // Clicks are ignored while the device is disconnected. Otherwise the tapped button
                // is highlighted before its sweep starts.
                if (motionPresenter.isDeviceConnected()) {
                    setHorizontalSelected();
                    motionPresenter.startHorizontalSweep();
                }
                break;
            case R.id.btnHorizontalReverseRotation:
                if (motionPresenter.isDeviceConnected()) {
                    setHorizontalReverseSelected();
                    motionPresenter.startReverseHorizontalSweep();
                }
                break;
            case R.id.btnVerticalRotation:
                if (motionPresenter.isDeviceConnected()) {
                    setVerticalSelected();
                    motionPresenter.startVerticalSweep();
                }
                break;
            case R.id.btnVerticalReverseRotation:
                if (motionPresenter.isDeviceConnected()) {
                    setVerticalReverseSelected();
                    motionPresenter.startReverseVerticalSweep();
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        // unbind throws IllegalStateException if called twice, so the field is nulled after the
        // first call. Presenter listeners are unregistered before the reference is dropped.
        super.onDestroy();
        if (motionPresenter != null) {
            motionPresenter.unregisterListeners();
            motionPresenter = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * 摇杆控制回调
     */
    @Override
    public void onSteeringWheelChanged(JXSteeringWheelView steeringWheelView, int what, int degree, int offsetX, int offsetY, int percentage) {
        // Only the x and y offsets reach the presenter. The event type, angle and percentage
        // arguments are not used.
        if (motionPresenter != null) {
            motionPresenter.moveTo(offsetX, offsetY);
        }
    }


    @Override
    public void onDirectionChanged(int mode) {
        this.applyMode(mode);
    }

    @Override
    public void onStateChanged() {
        // The battery icon is hidden and the link icon shows disconnected. onCommandSent reverses
        // both.
        electricityBtn.setVisibility(View.INVISIBLE);
        updateBleIcon(false);
    }

    @Override
    public void onCommandSent() {
        electricityBtn.setVisibility(View.VISIBLE);
        updateBleIcon(true);
    }

    @Override
    public void onValueReceived(int value) {
        updateElectricityIcon(value);
    }

    @Override
    public void onTrackStateChanged(byte state) {
        // Only state 0 opens point selection. Every other value is ignored.
        if (state == 0) {
            showAddAttractionsView();
        }
    }

    @Override
    public void onMotionStarted() {
        // The preset and the UI mode are both reset to 0 and any shooting overlay is removed.
        // Unlike onCancelled, this does not clear the highlight on the sweep buttons.
        motionPresenter.setDirectionPreset(0);
        this.onDirectionChanged(0);

        removePhotography();

        currentView = -1;
    }

    @Override
    public void onCancelled() {
        // Clears the shooting overlay and mode in the same order as onMotionStarted, and also
        // returns all four sweep buttons to the unselected look.
        motionPresenter.setDirectionPreset(0);
        this.onDirectionChanged(0);

        removePhotography();

        currentView = -1;

        resetRotationButtons();
    }

    @Override
    public void onPointAdded() {
    }

    @Override
    public void onPointsSubmitted(ArrayList<Byte> commands) {
        // Passing false keeps the point view instance, so onRecall can bring back the same points
        // after the duration view is closed.
        removeAddTouristAttractions(false);
        showDuration(commands);
    }

    @Override
    public void onNotEnoughPoints() {
        // pendingStep 0 means that confirming this dialog only closes it and leaves the duration
        // view in place.
        dismissMessageDialog();
        pendingStep = 0;
        showMessageDialog(getString(R.string.at_least_two_tourist_attractions), motionController.getState(), MessageDialog.defaultType, 1);
    }

    @Override
    public void sendPathCommand(ArrayList<Byte> commands, int duration) {
        // A path command, like the two sweep callbacks below, is handled by opening the shooting
        // overlay with the given commands and duration.
        showPhotography(commands, duration);
    }

    @Override
    public void onTick() {
        // A tick means the device is responding again, so any loading dialog from onFinished is
        // closed.
        dismissLoading();
    }

    @Override
    public void onFinished() {
        // The loading dialog stays up for at most 5000 ms. It closes at timeout or at the next
        // onTick, whichever comes first.
        showDefaultLoading("", motionController.getState(), 5000, new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                dismissLoading();
            }
        });
    }


    @Override
    public void onPositionsSent(ArrayList<Byte> commands) {
        dismissMessageDialog();
        motionPresenter.setDirectionPreset(0);
        this.onDirectionChanged(0);
        removePhotography();
        currentView = -1;
        // pendingStep 1 makes onSureClick remove the duration view when this dialog is confirmed.
        // The dialog cannot be cancelled or dismissed any other way, so the confirm button is the
        // only way to close it.
        pendingStep = 1;
        MessageDialog delayCompleteDialog = showMessageDialog(getString(R.string.delay_photography_completed), motionController.getState(), MessageDialog.defaultType, 1); // 显示拍摄完成弹窗
        delayCompleteDialog.setCancelable(false);
        delayCompleteDialog.setDismissable(false);
        resetRotationButtons();
    }

    @Override
    public void sendHorizontalSweep(ArrayList<Byte> commands, int duration) {
        showPhotography(commands, duration);
    }

    @Override
    public void sendVerticalSweep(ArrayList<Byte> commands, int duration) {
        showPhotography(commands, duration);
    }


    /**
     * Set just before a message dialog is shown: 0 after too few points, 1 after positions are
     * sent. onSureClick reads it to decide whether to remove the duration view.
     */
    public int pendingStep = 0;

    @Override
    public void onSureClick(int which) {
        dismissMessageDialog();
        if (pendingStep == 1) {
            removeDuration();
        }
    }


    @Override
    public void onRecall() {
        // Goes back from the duration step to point selection. If the point view was already
        // cleaned up (reference null), showAddAttractions shows nothing.
        removeDuration();
        showAddAttractions();
    }

    @Override
    public void onPointsRecalled() {
        currentView = -1;
        removeAddTouristAttractions(true);
    }

    @Override
    public void onDurationStartClicked(ArrayList<Byte> commands, int duration) {
        // Starting the shot discards both setup overlays for good (cleanUp true), so a later
        // recall cannot restore these points.
        removeDuration();
        removeAddTouristAttractions(true);
        showPhotography(commands, duration);
    }

    @Override
    public void onPointsCancelled() {
        currentView = -1;
        removeAddTouristAttractions(true);
    }


    /**
     * 重新显示已有的选点视图
     */
    public final void showAddAttractions() {
        // This re-attaches a kept instance and assumes the view was removed from the root earlier,
        // as removeAddTouristAttractions does. With no instance, currentView is left unchanged.
        if (addTouristAttractionsView != null) {
            currentView = 0;
            addTouristAttractionsView.resume();
            mc_control_customRootView.addView(addTouristAttractionsView);
        }
    }

    public final void showDuration(ArrayList<Byte> commands) {
        currentView = 1; // 设置时长  记录当前进行时显示界面
        // A new duration view is built on every call, holding the submitted commands. Any earlier
        // one is expected to have been removed through removeDuration.
        durationView = new JXMCDurationView(this, null, commands);
        durationView.setListener(this);
        // A MATCH_CONSTRAINT width pinned to all four sides of the root, with a percent width of
        // 0.9, centres the overlay at 90% of the root's width and full height. For example, a 1000
        // px root gives a 900 px overlay with 50 px margins.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = mc_control_customRootView.getId();
        layoutParams.rightToRight = mc_control_customRootView.getId();
        layoutParams.topToTop = mc_control_customRootView.getId();
        layoutParams.bottomToBottom = mc_control_customRootView.getId();
        layoutParams.matchConstraintPercentWidth = 0.9F;
        durationView.setLayoutParams(layoutParams);
        mc_control_customRootView.addView(durationView);
    }

    public final void removeDuration() {
        // The view is released before it leaves the layout. Nulling the field makes a second call
        // do nothing.
        if (durationView != null) {
            durationView.release();
            mc_control_customRootView.removeView(durationView);
            durationView = null;
        }
    }

    public final void showPhotography(ArrayList<Byte> commands, int duration) {
        // currentView and the disabled controls are set before the overlay is attached, so
        // joystick and sweep input stop as soon as shooting starts.
        currentView = 2; // 拍摄界面显示
        disableRotationControls(); // 拍摄中 摇杆禁用
        photographyView = new JXMCInPhotographyView(this, null, commands, duration, this);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = mc_control_customRootView.getId();
        layoutParams.rightToRight = mc_control_customRootView.getId();
        layoutParams.topToTop = mc_control_customRootView.getId();
        layoutParams.bottomToBottom = mc_control_customRootView.getId();
        layoutParams.matchConstraintPercentWidth = 0.9F;
        photographyView.setLayoutParams(layoutParams);
        mc_control_customRootView.addView(photographyView);
    }

    /**
     * 录制中 禁用摇杆和其他几个按钮
     */
    public final void disableRotationControls() {
        // Each bound field is null-checked, so views already cleared by unbind are skipped.
        if (mSteeringWheel != null) {
            mSteeringWheel.setTouchEnable(false);
        }
        if (btnHorizontalRotation != null) {
            btnHorizontalRotation.setEnabled(false);
        }
        if (btnHorizontalReverseRotation != null) {
            btnHorizontalReverseRotation.setEnabled(false);
        }
        if (btnVerticalRotation != null) {
            btnVerticalRotation.setEnabled(false);
        }
        if (btnVerticalReverseRotation != null) {
            btnVerticalReverseRotation.setEnabled(false);
        }
    }

    /**
     * 恢复摇杆和几个按钮可点击
     */
    public final void enableRotationControls() {
        if (mSteeringWheel != null) {
            mSteeringWheel.setTouchEnable(true);
        }
        if (btnHorizontalRotation != null) {
            btnHorizontalRotation.setEnabled(true);
        }
        if (btnHorizontalReverseRotation != null) {
            btnHorizontalReverseRotation.setEnabled(true);
        }
        if (btnVerticalRotation != null) {
            btnVerticalRotation.setEnabled(true);
        }
        if (btnVerticalReverseRotation != null) {
            btnVerticalReverseRotation.setEnabled(true);
        }
    }

    public final void removePhotography() {
        // The controls are re-enabled and currentView is reset even when no shooting overlay
        // exists. Callers rely on this to get back to the idle state.
        currentView = -1;
        enableRotationControls(); // 恢复摇杆可点击
        if (photographyView != null) {
            photographyView.release();
            mc_control_customRootView.removeView(photographyView);
            photographyView = null;
        }
    }

    public final void showAddTouristAttractions() {
        // currentView becomes 0 even on the early return. When an instance exists, nothing is
        // attached, so re-showing a detached kept instance has to go through showAddAttractions.
        currentView = 0; // 设置轨迹  标志记录当前显示界面
        if (addTouristAttractionsView != null) {
            return;
        } else {
            addTouristAttractionsView = new JXMCAddTouristAttractionsView(this);
            addTouristAttractionsView.setListener(this);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftToLeft = mc_control_customRootView.getId();
            layoutParams.rightToRight = mc_control_customRootView.getId();
            layoutParams.topToTop = mc_control_customRootView.getId();
            layoutParams.bottomToBottom = mc_control_customRootView.getId();
            layoutParams.matchConstraintPercentWidth = 0.9F;
            addTouristAttractionsView.setLayoutParams(layoutParams);
            mc_control_customRootView.addView(addTouristAttractionsView);
        }
    }

    /**
     * 添加选点
     */
    public final void showAddAttractionsView() {
        showAddTouristAttractions();
    }

    public final void removeAddTouristAttractions(boolean cleanUp) {
        if (addTouristAttractionsView != null) {
            // release runs whether or not the view is still attached; the removal below only
            // happens when it is a child of the root.
            addTouristAttractionsView.release();
            // 只在 View 真的被添加过才 remove
            if (mc_control_customRootView.indexOfChild(addTouristAttractionsView) >= 0) {
                mc_control_customRootView.removeView(addTouristAttractionsView);
            }
            // With cleanUp false the detached instance is kept for showAddAttractions; true lets a
            // later showAddTouristAttractions build a new one.
            if (cleanUp) {
                addTouristAttractionsView = null;
            }
        }
    }

    public final void updateBleIcon(boolean stateConnect) {
        if (stateConnect) {
            bleBtn.setImageResource(R.drawable.bluetooth_icon_con);
        } else {
            bleBtn.setImageResource(R.drawable.bluetooth_icon_dis);
        }
    }

    /**
     * The value is bucketed into four icons: up to 200 gives 25, 201–400 gives 50, 401–700 gives
     * 75, and anything higher gives 100. For example, 350 fails the first check, passes the second
     * and shows the 50 icon. Zero and negative values show 25.
     */
    public final void updateElectricityIcon(int state) {
        //这里设置图片资源
        if (state <= 200) {
            electricityBtn.setImageResource(R.drawable.electricity_25);
        } else if (state <= 400) {
            electricityBtn.setImageResource(R.drawable.electricity_50);
        } else if (state <= 700) {
            electricityBtn.setImageResource(R.drawable.electricity_75);
        } else {
            electricityBtn.setImageResource(R.drawable.electricity_100);
        }
    }

    public final void applyMode(int curMode) {
        // Only 0 to 3 are handled, and each handler is empty, so any other value and any valid
        // value currently change nothing.
        switch (curMode) {
            case 0: {
                onModeZero();
                break;
            }
            case 1: {
                onModeOne();
                break;
            }
            case 2: {
                onModeTwo();
                break;
            }
            case 3: {
                onModeThree();
                break;
            }
        }
    }

    public final void onModeZero() {
    }

    public final void onModeOne() {
    }

    public final void onModeTwo() {
    }

    public final void onModeThree() {
    }

    public final void setHorizontalSelected() {
        // Each of the selection methods below gives exactly one button the selected background
        // with black text. The other three get the normal background with white text.
        btnHorizontalRotation.setBackgroundResource(R.drawable.button_select_sel);
        btnHorizontalRotation.setTextColor(getColor(R.color.black));
        btnHorizontalReverseRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnHorizontalReverseRotation.setTextColor(getColor(R.color.white));
        btnVerticalRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnVerticalRotation.setTextColor(getColor(R.color.white));
        btnVerticalReverseRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnVerticalReverseRotation.setTextColor(getColor(R.color.white));
    }

    public final void setHorizontalReverseSelected() {
        btnHorizontalRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnHorizontalRotation.setTextColor(getColor(R.color.white));
        btnHorizontalReverseRotation.setBackgroundResource(R.drawable.button_select_sel);
        btnHorizontalReverseRotation.setTextColor(getColor(R.color.black));
        btnVerticalRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnVerticalRotation.setTextColor(getColor(R.color.white));
        btnVerticalReverseRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnVerticalReverseRotation.setTextColor(getColor(R.color.white));
    }

    public final void setVerticalSelected() {
        btnHorizontalRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnHorizontalRotation.setTextColor(getColor(R.color.white));
        btnHorizontalReverseRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnHorizontalReverseRotation.setTextColor(getColor(R.color.white));
        btnVerticalRotation.setBackgroundResource(R.drawable.button_select_sel);
        btnVerticalRotation.setTextColor(getColor(R.color.black));
        btnVerticalReverseRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnVerticalReverseRotation.setTextColor(getColor(R.color.white));
    }

    public final void setVerticalReverseSelected() {
        btnHorizontalRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnHorizontalRotation.setTextColor(getColor(R.color.white));
        btnHorizontalReverseRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnHorizontalReverseRotation.setTextColor(getColor(R.color.white));
        btnVerticalRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnVerticalRotation.setTextColor(getColor(R.color.white));
        btnVerticalReverseRotation.setBackgroundResource(R.drawable.button_select_sel);
        btnVerticalReverseRotation.setTextColor(getColor(R.color.black));
    }

    /**
     * 四个旋转按钮全部恢复未选中状态
     */
    public final void resetRotationButtons() {
        btnHorizontalRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnHorizontalRotation.setTextColor(getColor(R.color.white));
        btnHorizontalReverseRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnHorizontalReverseRotation.setTextColor(getColor(R.color.white));
        btnVerticalRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnVerticalRotation.setTextColor(getColor(R.color.white));
        btnVerticalReverseRotation.setBackgroundResource(R.drawable.button_select_nor);
        btnVerticalReverseRotation.setTextColor(getColor(R.color.white));
    }


    public final void initSteeringWheel() {
        // The screen density is passed together with the style, so the wheel receives the 2-unit
        // stroke width alongside the density value.
        float density = this.getResources().getDisplayMetrics().density;
        StyleConfig styleConfig = new StyleConfig();
        styleConfig.borderStyle = Paint.Style.FILL;
        styleConfig.activeStyle = Paint.Style.FILL;
        styleConfig.strokeWidth = 2;
        mSteeringWheel.applyStyle(styleConfig, density);

        // The setters are chained, so each one returns the wheel. After release the knob animates
        // back over 300 ms, and the overshoot interpolator moves it slightly past the centre
        // before it settles.
        mSteeringWheel.setResetDuration(300L) //设置图标回到原来位置的动画时间
                .setSteeringWheelListener(this)
                .setResetInterpolator(new OvershootInterpolator());
    }
}
