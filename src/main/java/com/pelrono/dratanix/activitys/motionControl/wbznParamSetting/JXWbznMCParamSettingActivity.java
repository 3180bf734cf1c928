/*
 * Screen that shows eleven numeric parameters on seek bars and two joystick-reverse switches, and
 * passes every user change to a ParamSettingPresenter. Setup is split across overrides of the base
 * activity's setupLayout, initMotionController and registerMotionListener. The presenter is
 * created once and given this activity's main-thread handler and its listener. Values go out
 * through onStopTrackingTouch, onCheckedChanged and onClick, which call the presenter's setters
 * and its increment, decrement and reset methods. Values come back as handler messages: obj names
 * the control, and arg1 or arg2 carries the value. onParamsUpdated closes the screen, and
 * onDestroy releases the presenter's listeners and the view bindings.
 */
package com.pelrono.dratanix.activitys.motionControl.wbznParamSetting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motionControl.base.JXMCBaseActivity;
import com.pelrono.dratanix.activitys.motionControl.enums.JXMCParamSettingEnum;

import toast.ToastUtils;

public class JXWbznMCParamSettingActivity extends JXMCBaseActivity implements SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener, ParamSettingPresenter.ParamSettingListener {

    @BindView(R.id.top_recall)
    public ImageView recallBtn;
    @BindView(R.id.tvReset)
    public TextView tvReset;
    // 跟踪速度
    @BindView(R.id.seekBarParameterFSPitch)
    public SeekBar seekBarParameterFSPitch;
    @BindView(R.id.seekBarParameterFSHeading)
    public SeekBar seekBarParameterFSHeading;
    @BindView(R.id.tvCurValueFSPitch)
    public TextView tvCurValueFSPitch;
    @BindView(R.id.tvCurValueFSHeading)
    public TextView tvCurValueFSHeading;
    @BindView(R.id.tvFollowSpeedReset)
    public TextView tvFollowSpeedReset;
    @BindView(R.id.ivAddFSPitch)
    public ImageView ivAddFSPitch;
    @BindView(R.id.ivAddFSHeading)
    public ImageView ivAddFSHeading;
    @BindView(R.id.ivMinusFSPitch)
    public ImageView ivMinusFSPitch;
    @BindView(R.id.ivMinusFSHeading)
    public ImageView ivMinusFSHeading;

    // 摇杆速度
    @BindView(R.id.seekBarParameterJSPitch)
    public SeekBar seekBarParameterJSPitch;
    @BindView(R.id.seekBarParameterJSHeading)
    public SeekBar seekBarParameterJSHeading;
    @BindView(R.id.tvCurValueJSPitch)
    public TextView tvCurValueJSPitch;
    @BindView(R.id.tvCurValueJSHeading)
    public TextView tvCurValueJSHeading;
    @BindView(R.id.tvJoystickSpeedReset)
    public TextView tvJoystickSpeedReset;
    @BindView(R.id.ivAddJSPitch)
    public ImageView ivAddJSPitch;
    @BindView(R.id.ivAddJSHeading)
    public ImageView ivAddJSHeading;
    @BindView(R.id.ivMinusJSPitch)
    public ImageView ivMinusJSPitch;
    @BindView(R.id.ivMinusJSHeading)
    public ImageView ivMinusJSHeading;

    // 跟踪死区
    @BindView(R.id.seekBarParameterFDPitch)
    public SeekBar seekBarParameterFDPitch;
    @BindView(R.id.seekBarParameterFDHeading)
    public SeekBar seekBarParameterFDHeading;
    @BindView(R.id.tvCurValueFDPitch)
    public TextView tvCurValueFDPitch;
    @BindView(R.id.tvCurValueFDHeading)
    public TextView tvCurValueFDHeading;
    @BindView(R.id.tvFollowDeadbandReset)
    public TextView tvFollowDeadbandReset;
    @BindView(R.id.ivAddFDPitch)
    public ImageView ivAddFDPitch;
    @BindView(R.id.ivAddFDHeading)
    public ImageView ivAddFDHeading;
    @BindView(R.id.ivMinusFDPitch)
    public ImageView ivMinusFDPitch;
    @BindView(R.id.ivMinusFDHeading)
    public ImageView ivMinusFDHeading;

    // 旋转速度
    @BindView(R.id.seekBarParameterRotatestickSpeed)
    public SeekBar seekBarParameterRotateStickSpeed;
    @BindView(R.id.tvCurValueRotatestickSpeed)
    public TextView tvCurValueRotateStickSpeed;
    @BindView(R.id.tvRotatestickSpeedReset)
    public TextView tvRotatestickSpeedReset;
    @BindView(R.id.ivAddRotatestickSpeed)
    public ImageView ivAddRotateStickSpeed;
    @BindView(R.id.ivMinusRotatestickSpeed)
    public ImageView ivMinusRotateStickSpeed;

    // 摇杆反向
    @BindView(R.id.tvJoystickReverseReset)
    public TextView tvJoystickReverseReset;
    @BindView(R.id.btnSwitchJRPitch)
    public Switch btnSwitchJRPitch;
    @BindView(R.id.btnSwitchJRHeading)
    public Switch btnSwitchJRHeading;

    // 调整固定角度差
    @BindView(R.id.seekBarParameterAJRollstick)
    public SeekBar seekBarParameterAJRollStick;
    @BindView(R.id.tvCaptionAJRollstick)
    public TextView tvCaptionAJRollStick;
    @BindView(R.id.tvCurValueAJRollstick)
    public TextView tvCurValueAJRollStick;
    @BindView(R.id.tvAdjustmentAngleReset)
    public TextView tvAdjustmentAngleReset;
    @BindView(R.id.ivAddAJRollstick)
    public ImageView ivAddAJRollStick;
    @BindView(R.id.ivMinusAJRollstick)
    public ImageView ivMinusAJRollStick;
    @BindView(R.id.seekBarParameterAJRollstickPov)
    public SeekBar seekBarParameterAJRollStickPov;
    @BindView(R.id.tvCaptionAJRollstickPov)
    public TextView tvCaptionAJRollStickPov;
    @BindView(R.id.tvCurValueAJRollstickPov)
    public TextView tvCurValueAJRollStickPov;
    @BindView(R.id.ivAddAJRollstickPov)
    public ImageView ivAddAJRollStickPov;
    @BindView(R.id.ivMinusAJRollstickPov)
    public ImageView ivMinusAJRollStickPov;
    @BindView(R.id.seekBarParameterAJPitch)
    public SeekBar seekBarParameterAJPitch;
    @BindView(R.id.tvCaptionAJPitch)
    public TextView tvCaptionAJPitch;
    @BindView(R.id.tvCurValueAJPitch)
    public TextView tvCurValueAJPitch;
    @BindView(R.id.ivAddAJPitch)
    public ImageView ivAddAJPitch;
    @BindView(R.id.ivMinusAJPitch)
    public ImageView ivMinusAJPitch;
    @BindView(R.id.seekBarParameterAJHeading)
    public SeekBar seekBarParameterAJHeading;
    @BindView(R.id.tvCaptionAJHeading)
    public TextView tvCaptionAJHeading;
    @BindView(R.id.tvCurValueAJHeading)
    public TextView tvCurValueAJHeading;
    @BindView(R.id.ivAddAJHeading)
    public ImageView ivAddAJHeading;
    @BindView(R.id.ivMinusAJHeading)
    public ImageView ivMinusAJHeading;
    /**
     * Created in initMotionController and set back to null in onDestroy. The click, seek bar,
     * switch and state callbacks below call it without a null check.
     */
    public ParamSettingPresenter presenter;
    /**
     * Holds the binding returned by ButterKnife.bind, so onDestroy can release the injected view
     * references.
     */
    public Unbinder unbinder;

    /**
     * 启动当前页面
     *
     * @param context 上下文环境
     */
    public static void start(Context context) {
        // Only the target class is put in the intent, with no extras. The screen reads every value
        // from the presenter, not from the caller.
        Intent intent = new Intent(context, JXWbznMCParamSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onParamsUpdated() {
        // The presenter calls this through ParamSettingListener, and the screen closes as soon as
        // that report arrives.
        finish();
    }

    @Override
    public void initMotionController() {
        super.initMotionController();
        // The null check stops a repeated call from building a second presenter. init, setHandler
        // and setListener all run before refreshState, so the presenter already holds this
        // activity, the handler and the listener when it refreshes.
        if (presenter == null) {
            presenter = new ParamSettingPresenter();
            presenter.init(this);
            presenter.setHandler(handler);
            presenter.setListener(this);
            presenter.refreshState();
        }
        // Each bar takes its stored value and an upper bound: follow speed 60 for both axes,
        // joystick speed 30 for pitch and 24 for heading, follow deadband 15 for both, rotate
        // stick 40, roll 100, roll-pov 10, pitch 10 and heading 30.
        seekBarParameterFSPitch.setProgress(presenter.getFsPitch());
        seekBarParameterFSPitch.setMax(60);
        seekBarParameterFSHeading.setProgress(presenter.getFsHeading());
        seekBarParameterFSHeading.setMax(60);
        seekBarParameterJSPitch.setProgress(presenter.getJsPitch());
        seekBarParameterJSPitch.setMax(30);
        seekBarParameterJSHeading.setProgress(presenter.getJsHeading());
        seekBarParameterJSHeading.setMax(24);
        seekBarParameterFDPitch.setProgress(presenter.getFdPitch());
        seekBarParameterFDPitch.setMax(15);
        seekBarParameterFDHeading.setProgress(presenter.getFdHeading());
        seekBarParameterFDHeading.setMax(15);
        seekBarParameterRotateStickSpeed.setProgress(presenter.getRotateStickSpeed());
        seekBarParameterRotateStickSpeed.setMax(40);
        seekBarParameterAJRollStick.setProgress(presenter.getAjRoll());
        seekBarParameterAJRollStick.setMax(100);
        seekBarParameterAJRollStickPov.setProgress(presenter.getAjRollPov());
        seekBarParameterAJRollStickPov.setMax(10);
        seekBarParameterAJPitch.setProgress(presenter.getAjPitch());
        seekBarParameterAJPitch.setMax(10);
        seekBarParameterAJHeading.setProgress(presenter.getAjHeading());
        seekBarParameterAJHeading.setMax(30);
        //setMin() 仅在 API 26 及以上可用，需要判断版本。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBarParameterFSPitch.setMin(0);
            seekBarParameterFSHeading.setMin(0);
            // On API 26 and up, the joystick speed bars start at 1 and the rotate stick bar at 10.
            // A dragged value on those bars never goes below these numbers.
            seekBarParameterJSPitch.setMin(1);
            seekBarParameterJSHeading.setMin(1);
            seekBarParameterFDPitch.setMin(0);
            seekBarParameterFDHeading.setMin(0);
            seekBarParameterRotateStickSpeed.setMin(10);
            seekBarParameterAJRollStick.setMin(-100);
            seekBarParameterAJRollStickPov.setMin(-10);
            seekBarParameterAJPitch.setMin(-10);
            seekBarParameterAJHeading.setMin(-30);
        }
        // Labels are built from getProgress, so they show the value after the bar has clamped it.
        // For example, a presenter value of 75 for follow pitch becomes 60 after setMax(60), and
        // the label reads 60°/s. Speed and deadband rows use °/s, and angle rows use °.
        tvCurValueFSPitch.setText(seekBarParameterFSPitch.getProgress() + "°/s");
        tvCurValueFSHeading.setText(seekBarParameterFSHeading.getProgress() + "°/s");
        tvCurValueJSPitch.setText(seekBarParameterJSPitch.getProgress() + "°/s");
        tvCurValueJSHeading.setText(seekBarParameterJSHeading.getProgress() + "°/s");
        tvCurValueFDPitch.setText(seekBarParameterFDPitch.getProgress() + "°/s");
        tvCurValueFDHeading.setText(seekBarParameterFDHeading.getProgress() + "°/s");
        tvCurValueRotateStickSpeed.setText(seekBarParameterRotateStickSpeed.getProgress() + "°/s");
        tvCurValueAJRollStick.setText(seekBarParameterAJRollStick.getProgress() + "°");
        tvCurValueAJRollStickPov.setText(seekBarParameterAJRollStickPov.getProgress() + "°");
        tvCurValueAJPitch.setText(seekBarParameterAJPitch.getProgress() + "°");
        tvCurValueAJHeading.setText(seekBarParameterAJHeading.getProgress() + "°");
        // The two switches take their first state straight from the presenter's boolean getters.
        btnSwitchJRPitch.setChecked(presenter.getPitchSwitch());
        btnSwitchJRHeading.setChecked(presenter.getHeadingSwitch());
    }

    @Override
    public void registerMotionListener() {
        super.registerMotionListener();
        // The activity is the single click, seek bar and switch listener for the whole screen.
        // onClick, onStopTrackingTouch and onCheckedChanged tell the controls apart by view id, so
        // a new control needs a case there as well as a binding here.
        recallBtn.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        bindFSListeners();
        bindJSListeners();
        bindFDListeners();
        bindRotateListeners();
        bindAJListeners();
        bindJRListeners();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // setContentView has to come before ButterKnife.bind, because bind resolves the @BindView
        // ids in the inflated layout. The caption lines after it need the bound views.
        setContentView(R.layout.activity_wbzn_mc_paramsetting);
        unbinder = ButterKnife.bind(this);
        // Each caption joins an axis name and a caption string with a single space. The two roll
        // rows use the same axis name and differ only in the caption that follows it.
        tvCaptionAJPitch.setText(getString(R.string.pitch_axis) + " " + getString(R.string.attitude_offset_caption_f));
        tvCaptionAJHeading.setText(getString(R.string.heading_axis) + " " + getString(R.string.attitude_offset_caption_f));
        tvCaptionAJRollStick.setText(getString(R.string.rollstick_axis) + " " + getString(R.string.attitude_offset_caption_not_pov));
        tvCaptionAJRollStickPov.setText(getString(R.string.rollstick_axis) + " " + getString(R.string.attitude_offset_caption_pov));
    }

    //region 绑定事件
    public final void bindAJListeners() {
        // Each bind method wires one section to this activity: its reset label, its minus and add
        // icons, and its seek bars.
        tvAdjustmentAngleReset.setOnClickListener(this);
        ivMinusAJRollStick.setOnClickListener(this);
        seekBarParameterAJRollStick.setOnSeekBarChangeListener(this);
        ivAddAJRollStick.setOnClickListener(this);
        ivMinusAJRollStickPov.setOnClickListener(this);
        seekBarParameterAJRollStickPov.setOnSeekBarChangeListener(this);
        ivAddAJRollStickPov.setOnClickListener(this);
        ivMinusAJPitch.setOnClickListener(this);
        seekBarParameterAJPitch.setOnSeekBarChangeListener(this);
        ivAddAJPitch.setOnClickListener(this);
        ivMinusAJHeading.setOnClickListener(this);
        seekBarParameterAJHeading.setOnSeekBarChangeListener(this);
        ivAddAJHeading.setOnClickListener(this);
    }

    public final void bindFDListeners() {
        tvFollowDeadbandReset.setOnClickListener(this);
        ivMinusFDPitch.setOnClickListener(this);
        seekBarParameterFDPitch.setOnSeekBarChangeListener(this);
        ivAddFDPitch.setOnClickListener(this);
        ivMinusFDHeading.setOnClickListener(this);
        seekBarParameterFDHeading.setOnSeekBarChangeListener(this);
        ivAddFDHeading.setOnClickListener(this);
    }

    public final void bindFSListeners() {
        tvFollowSpeedReset.setOnClickListener(this);
        ivMinusFSPitch.setOnClickListener(this);
        seekBarParameterFSPitch.setOnSeekBarChangeListener(this);
        ivAddFSPitch.setOnClickListener(this);
        ivMinusFSHeading.setOnClickListener(this);
        seekBarParameterFSHeading.setOnSeekBarChangeListener(this);
        ivAddFSHeading.setOnClickListener(this);
    }

    /**
     * The reverse section has no seek bar or icons. Its switches use OnCheckedChangeListener, so
     * setChecked calls made in code also reach onCheckedChanged.
     */
    public final void bindJRListeners() {
        tvJoystickReverseReset.setOnClickListener(this);
        btnSwitchJRPitch.setOnCheckedChangeListener(this);
        btnSwitchJRHeading.setOnCheckedChangeListener(this);
    }

    public final void bindJSListeners() {
        tvJoystickSpeedReset.setOnClickListener(this);
        ivMinusJSPitch.setOnClickListener(this);
        seekBarParameterJSPitch.setOnSeekBarChangeListener(this);
        ivAddJSPitch.setOnClickListener(this);
        ivMinusJSHeading.setOnClickListener(this);
        seekBarParameterJSHeading.setOnSeekBarChangeListener(this);
        ivAddJSHeading.setOnClickListener(this);
    }

    public final void bindRotateListeners() {
        tvRotatestickSpeedReset.setOnClickListener(this);
        ivMinusRotateStickSpeed.setOnClickListener(this);
        seekBarParameterRotateStickSpeed.setOnSeekBarChangeListener(this);
        ivAddRotateStickSpeed.setOnClickListener(this);
    }

    /**
     * Left empty, so nothing is sent while the thumb moves. Because of this, setProgress calls
     * made by the handler, which also land here, are not forwarded back to the presenter.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Fires only at the end of a user drag, so the presenter gets one value per gesture and
     * handler updates never loop back through here. The raw progress is forwarded: dragging the
     * pitch angle bar to -4 calls setAjPitch(-4). The label is not touched here. It changes only
     * in initMotionController or through a handler message.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.seekBarParameterFSPitch:
                presenter.setFsPitch(progress);
                break;
            case R.id.seekBarParameterFSHeading:
                presenter.setFsHeading(progress);
                break;
            case R.id.seekBarParameterJSPitch:
                presenter.setJsPitch(progress);
                break;
            case R.id.seekBarParameterJSHeading:
                presenter.setJsHeading(progress);
                break;
            case R.id.seekBarParameterFDPitch:
                presenter.setFdPitch(progress);
                break;
            case R.id.seekBarParameterFDHeading:
                presenter.setFdHeading(progress);
                break;
            case R.id.seekBarParameterRotatestickSpeed:
                presenter.setRotateStickSpeed(progress);
                break;
            case R.id.seekBarParameterAJRollstick:
                presenter.setAjRoll(progress);
                break;
            case R.id.seekBarParameterAJRollstickPov:
                presenter.setAjRollPov(progress);
                break;
            case R.id.seekBarParameterAJPitch:
                presenter.setAjPitch(progress);
                break;
            case R.id.seekBarParameterAJHeading:
                presenter.setAjHeading(progress);
                break;
        }
    }

    /**
     * setChecked from the handler also triggers this method. A switch state sent by the presenter
     * is therefore passed straight back to setPitchSwitch or setHeadingSwitch with the same value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btnSwitchJRPitch:
                presenter.setPitchSwitch(isChecked);
                break;
            case R.id.btnSwitchJRHeading:
                presenter.setHeadingSwitch(isChecked);
                break;
        }
    }
    //endregion

    @Override
    public void onClick(View v) {
        // The base activity sees every click first. Ids not listed in the switch get only that
        // base handling.
        super.onClick(v);
        switch (v.getId()) {
            // The back icon goes through onBackPressed, so it takes the same path as the system
            // back key.
            case R.id.top_recall:
                onBackPressed();
                break;
            // Reset actions show a completion toast right after the presenter call, whatever the
            // presenter does. The add and minus cases show no toast and change nothing on screen
            // here. The displayed value only moves when a handler message updates it.
            case R.id.tvReset:
                presenter.resetAll();
                ToastUtils.show(this, getResources().getString(R.string.setting_finished));
                break;
            case R.id.tvFollowSpeedReset:
                presenter.resetFsParams();
                ToastUtils.show(this, getResources().getString(R.string.setting_finished));
                break;
            case R.id.ivAddFSPitch:
                presenter.incFsPitch();
                break;
            case R.id.ivAddFSHeading:
                presenter.incFsHeading();
                break;
            case R.id.ivMinusFSPitch:
                presenter.decFsPitch();
                break;
            case R.id.ivMinusFSHeading:
                presenter.decFsHeading();
                break;

            case R.id.tvJoystickSpeedReset:
                presenter.resetJsParams();
                ToastUtils.show(this, getResources().getString(R.string.setting_finished));
                break;
            case R.id.ivAddJSPitch:
                presenter.incJsPitch();
                break;
            case R.id.ivAddJSHeading:
                presenter.incJsHeading();
                break;
            case R.id.ivMinusJSPitch:
                presenter.decJsPitch();
                break;
            case R.id.ivMinusJSHeading:
                presenter.decJsHeading();
                break;

            case R.id.tvFollowDeadbandReset:
                presenter.resetFdParams();
                ToastUtils.show(this, getResources().getString(R.string.setting_finished));
                break;
            case R.id.ivAddFDPitch:
                presenter.incFdPitch();
                break;
            case R.id.ivAddFDHeading:
                presenter.incFdHeading();
                break;
            case R.id.ivMinusFDPitch:
                presenter.decFdPitch();
                break;
            case R.id.ivMinusFDHeading:
                presenter.decFdHeading();
                break;

            case R.id.tvRotatestickSpeedReset:
                presenter.resetRotateStick();
                ToastUtils.show(this, getResources().getString(R.string.setting_finished));
                break;
            case R.id.ivAddRotatestickSpeed:
                presenter.incRotateStickSpeed();
                break;
            case R.id.ivMinusRotatestickSpeed:
                presenter.decRotateStickSpeed();
                break;

            // One reset covers both joystick-reverse switches. This section has no add or minus
            // actions.
            case R.id.tvJoystickReverseReset:
                presenter.resetSwitches();
                ToastUtils.show(this, getResources().getString(R.string.setting_finished));
                break;

            // This reset covers all four angle rows: roll, roll-pov, pitch and heading.
            case R.id.tvAdjustmentAngleReset:
                presenter.resetAjParams();
                ToastUtils.show(this, getResources().getString(R.string.setting_finished));
                break;
            case R.id.ivAddAJRollstick:
                presenter.incAjRoll();
                break;
            case R.id.ivAddAJRollstickPov:
                presenter.incAjRollPov();
                break;
            case R.id.ivAddAJPitch:
                presenter.incAjPitch();
                break;
            case R.id.ivAddAJHeading:
                presenter.incAjHeading();
                break;
            case R.id.ivMinusAJRollstick:
                presenter.decAjRoll();
                break;
            case R.id.ivMinusAJRollstickPov:
                presenter.decAjRollPov();
                break;
            case R.id.ivMinusAJPitch:
                presenter.decAjPitch();
                break;
            case R.id.ivMinusAJHeading:
                presenter.decAjHeading();
                break;
        }
    }

    /**
     * The presenter's listeners are unregistered before the reference is cleared. Both fields are
     * then set to null, so a second call skips the release steps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregisterListeners();
            presenter = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * noop is sent first and queryAll second, always in that order. This method dereferences the
     * presenter without checking it.
     */
    @Override
    public void onStateRequested() {
        presenter.noop();
        presenter.queryAll();
    }

    /**
     * Bound to the main looper, so every view update below runs on the UI thread whichever thread
     * sends the message. Messages whose obj is not a JXParamSettingUpdateState are dropped. For
     * seek bar states arg1 is the value, and for switch states a nonzero arg2 means checked.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null || !(msg.obj instanceof JXMCParamSettingEnum.JXParamSettingUpdateState)) {
                return;
            }
            JXMCParamSettingEnum.JXParamSettingUpdateState state = (JXMCParamSettingEnum.JXParamSettingUpdateState) msg.obj;
            int arg1 = msg.arg1;
            int arg2 = msg.arg2;
            switch (state) {
                // The label is set from arg1 as received and does not re-read the bar. Example:
                // UPDATE_SEEKBAR_FSPITCH with arg1 30 sets the bar to 30 and the label to 30°/s.
                case UPDATE_SEEKBAR_FSPITCH:
                    seekBarParameterFSPitch.setProgress(arg1);
                    tvCurValueFSPitch.setText(arg1 + "°/s");
                    break;
                case UPDATE_SEEKBAR_FSHEADING:
                    seekBarParameterFSHeading.setProgress(arg1);
                    tvCurValueFSHeading.setText(arg1 + "°/s");
                    break;
                case UPDATE_SEEKBAR_JSPITCH:
                    seekBarParameterJSPitch.setProgress(arg1);
                    tvCurValueJSPitch.setText(arg1 + "°/s");
                    break;
                case UPDATE_SEEKBAR_JSHEADING:
                    seekBarParameterJSHeading.setProgress(arg1);
                    tvCurValueJSHeading.setText(arg1 + "°/s");
                    break;
                case UPDATE_SEEKBAR_FDPITCH:
                    seekBarParameterFDPitch.setProgress(arg1);
                    tvCurValueFDPitch.setText(arg1 + "°/s");
                    break;
                case UPDATE_SEEKBAR_FDHEADING:
                    seekBarParameterFDHeading.setProgress(arg1);
                    tvCurValueFDHeading.setText(arg1 + "°/s");
                    break;
                // The rotate stick row uses °/s like the speed and deadband rows above it.
                case UPDATE_SEEKBAR_ROTATESTICK_SPEED:
                    seekBarParameterRotateStickSpeed.setProgress(arg1);
                    tvCurValueRotateStickSpeed.setText(arg1 + "°/s");
                    break;
                // Angle rows can carry negative values. For example, arg1 -20 sets the roll bar to
                // -20 and the label to -20°, as long as the bar's minimum was lowered on API 26
                // and up.
                case UPDATE_SEEKBAR_AJROLLSTICK:
                    seekBarParameterAJRollStick.setProgress(arg1);
                    tvCurValueAJRollStick.setText(arg1 + "°");
                    break;
                case UPDATE_SEEKBAR_AJROLLSTICK_POV:
                    seekBarParameterAJRollStickPov.setProgress(arg1);
                    tvCurValueAJRollStickPov.setText(arg1 + "°");
                    break;
                case UPDATE_SEEKBAR_AJPITCH:
                    seekBarParameterAJPitch.setProgress(arg1);
                    tvCurValueAJPitch.setText(arg1 + "°");
                    break;
                case UPDATE_SEEKBAR_AJHEADING:
                    seekBarParameterAJHeading.setProgress(arg1);
                    tvCurValueAJHeading.setText(arg1 + "°");
                    break;
                // Switch states read arg2, not arg1, and any nonzero value checks the switch. The
                // setChecked call then also triggers onCheckedChanged.
                case UPDATE_SWITCH_PITCH:
                    btnSwitchJRPitch.setChecked(arg2 != 0);
                    break;
                case UPDATE_SWITCH_HEADING:
                    btnSwitchJRHeading.setChecked(arg2 != 0);
                    break;
            }
        }
    };
}
