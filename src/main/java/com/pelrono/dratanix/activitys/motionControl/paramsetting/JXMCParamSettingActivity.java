/*
 * Shows a motion-control parameter screen where each value is changed with a seek bar or its minus
 * and plus buttons, and two switches turn features on or off. User input goes one way: a released
 * bar, a tapped button or a toggled switch calls a method on ParamSettingPresenter. Display
 * changes come back the other way, as messages the presenter posts to the main-thread handler,
 * which move the bar and rewrite its label. The presenter is created and loaded once in
 * initManager, which also seeds the bars and labels. It is started in onStart and detached and
 * dropped in onDestroy, so it exists only between those calls.
 */
package com.pelrono.dratanix.activitys.motioncontrol.paramsetting;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motioncontrol.base.JXMCBaseActivity;

import toast.ToastUtils;

/**
 * 属性设置页面
 */
public class JXMCParamSettingActivity extends JXMCBaseActivity implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, ParamSettingPresenter.ParamSettingView {

    /**
     * Set by ButterKnife.bind in initViews and released in onDestroy; null before binding and
     * after destruction.
     */
    public Unbinder unbinder;

    /**
     * The two JR switches show the presenter's pitch and heading on/off state and send user
     * toggles back through onCheckedChanged.
     */
    @BindView(R.id.btnSwitchJRPitch)
    public Switch btnSwitchJRPitch;
    @BindView(R.id.btnSwitchJRHeading)
    public Switch btnSwitchJRHeading;

    /**
     * The AJ groups (pitch, heading, roll stick, roll stick POV) each have a bar, a value label,
     * minus and plus buttons and a caption built in initViews; their labels show the bar progress
     * minus a fixed offset, so the bar's 0..max maps onto a range centred on zero.
     */
    @BindView(R.id.seekBarParameterAJPitch)
    public SeekBar seekBarParameterAJPitch;
    @BindView(R.id.tvCurValueAJPitch)
    public TextView tvCurValueAJPitch;
    @BindView(R.id.ivMinusAJPitch)
    public ImageView ivMinusAJPitch;
    @BindView(R.id.ivAddAJPitch)
    public ImageView ivAddAJPitch;
    @BindView(R.id.tvCaptionAJPitch)
    public TextView tvCaptionAJPitch;

    @BindView(R.id.seekBarParameterAJHeading)
    public SeekBar seekBarParameterAJHeading;
    @BindView(R.id.tvCurValueAJHeading)
    public TextView tvCurValueAJHeading;
    @BindView(R.id.ivMinusAJHeading)
    public ImageView ivMinusAJHeading;
    @BindView(R.id.ivAddAJHeading)
    public ImageView ivAddAJHeading;
    @BindView(R.id.tvCaptionAJHeading)
    public TextView tvCaptionAJHeading;

    @BindView(R.id.seekBarParameterAJRollstick)
    public SeekBar seekBarParameterAJRollStick;
    @BindView(R.id.tvCurValueAJRollstick)
    public TextView tvCurValueAJRollStick;
    @BindView(R.id.ivMinusAJRollstick)
    public ImageView ivMinusAJRollStick;
    @BindView(R.id.ivAddAJRollstick)
    public ImageView ivAddAJRollStick;
    @BindView(R.id.tvCaptionAJRollstick)
    public TextView tvCaptionAJRollStick;

    @BindView(R.id.seekBarParameterAJRollstickPov)
    public SeekBar seekBarParameterAJRollStickPov;
    @BindView(R.id.tvCurValueAJRollstickPov)
    public TextView tvCurValueAJRollStickPov;
    @BindView(R.id.ivMinusAJRollstickPov)
    public ImageView ivMinusAJRollStickPov;
    @BindView(R.id.ivAddAJRollstickPov)
    public ImageView ivAddAJRollStickPov;
    @BindView(R.id.tvCaptionAJRollstickPov)
    public TextView tvCaptionAJRollStickPov;

    /**
     * The FS, JS, FD and rotate-stick groups have no caption; their labels show the raw bar
     * progress followed by °/s.
     */
    @BindView(R.id.seekBarParameterFSPitch)
    public SeekBar seekBarParameterFSPitch;
    @BindView(R.id.tvCurValueFSPitch)
    public TextView tvCurValueFSPitch;
    @BindView(R.id.ivMinusFSPitch)
    public ImageView ivMinusFSPitch;
    @BindView(R.id.ivAddFSPitch)
    public ImageView ivAddFSPitch;

    @BindView(R.id.seekBarParameterFSHeading)
    public SeekBar seekBarParameterFSHeading;
    @BindView(R.id.tvCurValueFSHeading)
    public TextView tvCurValueFSHeading;
    @BindView(R.id.ivMinusFSHeading)
    public ImageView ivMinusFSHeading;
    @BindView(R.id.ivAddFSHeading)
    public ImageView ivAddFSHeading;

    @BindView(R.id.seekBarParameterJSPitch)
    public SeekBar seekBarParameterJSPitch;
    @BindView(R.id.tvCurValueJSPitch)
    public TextView tvCurValueJSPitch;
    @BindView(R.id.ivMinusJSPitch)
    public ImageView ivMinusJSPitch;
    @BindView(R.id.ivAddJSPitch)
    public ImageView ivAddJSPitch;

    @BindView(R.id.seekBarParameterJSHeading)
    public SeekBar seekBarParameterJSHeading;
    @BindView(R.id.tvCurValueJSHeading)
    public TextView tvCurValueJSHeading;
    @BindView(R.id.ivMinusJSHeading)
    public ImageView ivMinusJSHeading;
    @BindView(R.id.ivAddJSHeading)
    public ImageView ivAddJSHeading;

    @BindView(R.id.seekBarParameterFDPitch)
    public SeekBar seekBarParameterFDPitch;
    @BindView(R.id.tvCurValueFDPitch)
    public TextView tvCurValueFDPitch;
    @BindView(R.id.ivMinusFDPitch)
    public ImageView ivMinusFDPitch;
    @BindView(R.id.ivAddFDPitch)
    public ImageView ivAddFDPitch;

    @BindView(R.id.seekBarParameterFDHeading)
    public SeekBar seekBarParameterFDHeading;
    @BindView(R.id.tvCurValueFDHeading)
    public TextView tvCurValueFDHeading;
    @BindView(R.id.ivMinusFDHeading)
    public ImageView ivMinusFDHeading;
    @BindView(R.id.ivAddFDHeading)
    public ImageView ivAddFDHeading;

    @BindView(R.id.seekBarParameterRotatestickSpeed)
    public SeekBar seekBarParameterRotateStickSpeed;
    @BindView(R.id.tvCurValueRotatestickSpeed)
    public TextView tvCurValueRotateStickSpeed;
    @BindView(R.id.ivMinusRotatestickSpeed)
    public ImageView ivMinusRotateStickSpeed;
    @BindView(R.id.ivAddRotatestickSpeed)
    public ImageView ivAddRotateStickSpeed;

    @BindView(R.id.tvReset)
    public TextView tvReset;

    @BindView(R.id.top_recall)
    public ImageView recallBtn;

    /**
     * Created only in initManager and nulled in onDestroy; every listener and lifecycle method
     * below dereferences it without a null check.
     */
    public ParamSettingPresenter presenter;

    // Applies value updates posted by the presenter to the views
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Object payload = msg.obj;
            // Messages whose obj is not an update state are ignored, as are states with no case
            // below.
            if (payload != null && payload instanceof JXMCParamSettingEnum.JXParamSettingUpdateState) {
                JXMCParamSettingEnum.JXParamSettingUpdateState state = (JXMCParamSettingEnum.JXParamSettingUpdateState) payload;
                // arg1 carries a bar progress for the SEEKBAR states and arg2 carries the on/off
                // flag for the SWITCH states, where any non-zero value means on.
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                switch (state) {
                    // Setting the progress from code does not call onStopTrackingTouch, so these
                    // updates are not committed back to the presenter.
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
                    case UPDATE_SEEKBAR_ROTATESTICK_SPEED:
                        seekBarParameterRotateStickSpeed.setProgress(arg1);
                        tvCurValueRotateStickSpeed.setText(arg1 + "°/s");
                        break;
                    case UPDATE_SEEKBAR_AJROLLSTICK:
                        seekBarParameterAJRollStick.setProgress(arg1);
                        // Roll stick bar 0..200 is shown as -100..100, e.g. progress 130 reads
                        // 30°.
                        tvCurValueAJRollStick.setText((arg1 - 100) + "°");
                        break;
                    case UPDATE_SEEKBAR_AJROLLSTICK_POV:
                        seekBarParameterAJRollStickPov.setProgress(arg1);
                        // POV bar 0..20 is shown as -10..10, e.g. progress 4 reads -6°.
                        tvCurValueAJRollStickPov.setText((arg1 - 10) + "°");
                        break;
                    case UPDATE_SEEKBAR_AJPITCH:
                        seekBarParameterAJPitch.setProgress(arg1);
                        // Same offset as POV: 0..20 is shown as -10..10.
                        tvCurValueAJPitch.setText((arg1 - 10) + "°");
                        break;
                    case UPDATE_SEEKBAR_AJHEADING:
                        seekBarParameterAJHeading.setProgress(arg1);
                        // Heading bar 0..60 is shown as -30..30, e.g. progress 45 reads 15°.
                        tvCurValueAJHeading.setText((arg1 - 30) + "°");
                        break;
                    case UPDATE_SWITCH_PITCH:
                        // Once setSwitchListeners has run, a setChecked that changes the state
                        // fires onCheckedChanged, which passes the value on to the presenter's
                        // setPitchSwitch.
                        btnSwitchJRPitch.setChecked(arg2 != 0);
                        break;
                    case UPDATE_SWITCH_HEADING:
                        btnSwitchJRHeading.setChecked(arg2 != 0);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Opens this screen with a plain explicit intent and no extras or flags.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, JXMCParamSettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_mc_paramsetting);

        // Binding must happen after setContentView, because the views are looked up in the layout
        // it inflates; every bound field is null until then.
        unbinder = ButterKnife.bind(this);

        // Captions join an axis name with a caption string from resources, separated by a space;
        // the two AJ pitch/heading captions share one caption string and the roll stick rows use
        // two different ones.
        tvCaptionAJPitch.setText(getString(R.string.pitch_axis) + " " + getString(R.string.attitude_offset_caption_f));
        tvCaptionAJHeading.setText(getString(R.string.heading_axis) + " " + getString(R.string.attitude_offset_caption_f));
        tvCaptionAJRollStick.setText(getString(R.string.rollstick_axis) + " " + getString(R.string.attitude_offset_caption_not_pov));
        tvCaptionAJRollStickPov.setText(getString(R.string.rollstick_axis) + " " + getString(R.string.attitude_offset_caption_pov));
    }

    @Override
    public void initManager() {
        super.initManager();
        // The null check keeps repeated calls from creating a second presenter or reloading
        // parameters; later calls only reseed the views from the existing presenter.
        if (null == presenter) {
            presenter = new ParamSettingPresenter();
            // The presenter gets the handler for display updates and this activity as its view
            // listener before loadParams, so updates caused by loading can reach the screen.
            presenter.attach(this);
            presenter.setHandler(handler);
            presenter.setViewListener(this);
            presenter.loadParams();
        }
        // setMin exists only from API 26, so on older devices this block is skipped: the bars are
        // not seeded from the presenter here, and the labels below show whatever progress the bars
        // already hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBarParameterFSPitch.setProgress(presenter.getFsPitch());
            seekBarParameterFSPitch.setMin(0);
            seekBarParameterFSPitch.setMax(60);
            seekBarParameterFSHeading.setProgress(presenter.getFsHeading());
            seekBarParameterFSHeading.setMin(0);
            seekBarParameterFSHeading.setMax(60);
            seekBarParameterJSPitch.setProgress(presenter.getJsPitch());
            seekBarParameterJSPitch.setMin(0);
            seekBarParameterJSPitch.setMax(30);
            seekBarParameterJSHeading.setProgress(presenter.getJsHeading());
            seekBarParameterJSHeading.setMin(0);
            seekBarParameterJSHeading.setMax(24);
            seekBarParameterFDPitch.setProgress(presenter.getFdPitch());
            seekBarParameterFDPitch.setMin(0);
            seekBarParameterFDPitch.setMax(15);
            seekBarParameterFDHeading.setProgress(presenter.getFdHeading());
            seekBarParameterFDHeading.setMin(0);
            seekBarParameterFDHeading.setMax(15);
            seekBarParameterRotateStickSpeed.setProgress(presenter.getRotateStickSpeed());
            // Rotate stick speed is the only bar whose minimum is not zero, covering 10..40 °/s.
            seekBarParameterRotateStickSpeed.setMin(10);
            seekBarParameterRotateStickSpeed.setMax(40);
            seekBarParameterAJRollStick.setProgress(presenter.getAjRollStick());
            seekBarParameterAJRollStick.setMin(0);
            // The AJ ranges are twice their display offset (200/100, 20/10, 20/10, 60/30), which
            // keeps the displayed range symmetric around 0°.
            seekBarParameterAJRollStick.setMax(200);
            seekBarParameterAJRollStickPov.setProgress(presenter.getAjRollStickPov());
            seekBarParameterAJRollStickPov.setMin(0);
            seekBarParameterAJRollStickPov.setMax(20);
            seekBarParameterAJPitch.setProgress(presenter.getAjPitch());
            seekBarParameterAJPitch.setMin(0);
            seekBarParameterAJPitch.setMax(20);
            seekBarParameterAJHeading.setProgress(presenter.getAjHeading());
            seekBarParameterAJHeading.setMin(0);
            seekBarParameterAJHeading.setMax(60);
        }

        // Labels are built from the bars' own progress rather than the presenter getters, so each
        // label matches the bar it sits beside.
        tvCurValueFSPitch.setText(seekBarParameterFSPitch.getProgress() + "°/s");
        tvCurValueFSHeading.setText(seekBarParameterFSHeading.getProgress() + "°/s");
        tvCurValueJSPitch.setText(seekBarParameterJSPitch.getProgress() + "°/s");
        tvCurValueJSHeading.setText(seekBarParameterJSHeading.getProgress() + "°/s");
        tvCurValueFDPitch.setText(seekBarParameterFDPitch.getProgress() + "°/s");
        tvCurValueFDHeading.setText(seekBarParameterFDHeading.getProgress() + "°/s");
        tvCurValueRotateStickSpeed.setText(seekBarParameterRotateStickSpeed.getProgress() + "°/s");
        tvCurValueAJRollStick.setText((seekBarParameterAJRollStick.getProgress() - 100) + "°");
        tvCurValueAJRollStickPov.setText((seekBarParameterAJRollStickPov.getProgress() - 10) + "°");
        tvCurValueAJPitch.setText((seekBarParameterAJPitch.getProgress() - 10) + "°");
        tvCurValueAJHeading.setText((seekBarParameterAJHeading.getProgress() - 30) + "°");
        // The switches are set before registerListeners attaches their change listener, so if
        // listeners are registered later this does not echo back to the presenter.
        btnSwitchJRPitch.setChecked(presenter.isPitchSwitchOn());
        btnSwitchJRHeading.setChecked(presenter.isHeadingSwitchOn());
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        recallBtn.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        setFSListeners();
        setJSListeners();
        setFDListeners();
        setRotateStickListeners();
        setAJListeners();
        setSwitchListeners();
    }

    /**
     * For each AJ row, both buttons go to onClick and the bar goes to the seek bar callbacks of
     * this class.
     */
    public final void setAJListeners() {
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

    /**
     * FD pitch and heading rows are wired the same way as the AJ rows.
     */
    public final void setFDListeners() {
        ivMinusFDPitch.setOnClickListener(this);
        seekBarParameterFDPitch.setOnSeekBarChangeListener(this);
        ivAddFDPitch.setOnClickListener(this);

        ivMinusFDHeading.setOnClickListener(this);
        seekBarParameterFDHeading.setOnSeekBarChangeListener(this);
        ivAddFDHeading.setOnClickListener(this);
    }

    /**
     * FS pitch and heading rows are wired the same way as the AJ rows.
     */
    public final void setFSListeners() {
        ivMinusFSPitch.setOnClickListener(this);
        seekBarParameterFSPitch.setOnSeekBarChangeListener(this);
        ivAddFSPitch.setOnClickListener(this);

        ivMinusFSHeading.setOnClickListener(this);
        seekBarParameterFSHeading.setOnSeekBarChangeListener(this);
        ivAddFSHeading.setOnClickListener(this);
    }

    /**
     * Both switches share onCheckedChanged, which tells them apart by view id.
     */
    public final void setSwitchListeners() {
        btnSwitchJRPitch.setOnCheckedChangeListener(this);
        btnSwitchJRHeading.setOnCheckedChangeListener(this);
    }

    /**
     * JS pitch and heading rows are wired the same way as the AJ rows.
     */
    public final void setJSListeners() {
        ivMinusJSPitch.setOnClickListener(this);
        seekBarParameterJSPitch.setOnSeekBarChangeListener(this);
        ivAddJSPitch.setOnClickListener(this);

        ivMinusJSHeading.setOnClickListener(this);
        seekBarParameterJSHeading.setOnSeekBarChangeListener(this);
        ivAddJSHeading.setOnClickListener(this);
    }

    /**
     * The rotate-stick speed row has a single bar with its minus and plus buttons.
     */
    public final void setRotateStickListeners() {
        ivMinusRotateStickSpeed.setOnClickListener(this);
        seekBarParameterRotateStickSpeed.setOnSeekBarChangeListener(this);
        ivAddRotateStickSpeed.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The raw progress is committed, not the displayed angle; for AJ heading a release at 45
        // sends 45 while the label reads 15°.
        int progress = seekBar.getProgress();
        int id = seekBar.getId();
        switch (id) {
            case R.id.seekBarParameterFSPitch:
                presenter.commitFsPitch(progress);
                break;
            case R.id.seekBarParameterFSHeading:
                presenter.commitFsHeading(progress);
                break;
            case R.id.seekBarParameterJSPitch:
                presenter.commitJsPitch(progress);
                break;
            case R.id.seekBarParameterJSHeading:
                presenter.commitJsHeading(progress);
                break;
            case R.id.seekBarParameterFDPitch:
                presenter.commitFdPitch(progress);
                break;
            case R.id.seekBarParameterFDHeading:
                presenter.commitFdHeading(progress);
                break;
            case R.id.seekBarParameterRotatestickSpeed:
                presenter.commitRotateStickSpeed(progress);
                break;
            case R.id.seekBarParameterAJRollstick:
                presenter.commitAjRollStick(progress);
                break;
            case R.id.seekBarParameterAJRollstickPov:
                presenter.commitAjRollStickPov(progress);
                break;
            case R.id.seekBarParameterAJPitch:
                presenter.commitAjPitch(progress);
                break;
            case R.id.seekBarParameterAJHeading:
                presenter.commitAjHeading(progress);
                break;
            // Bars whose id is not listed are ignored.
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btnSwitchJRPitch:
                presenter.setPitchSwitch(isChecked);
                break;
            case R.id.btnSwitchJRHeading:
                presenter.setHeadingSwitch(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void exitPage() {
        finish();
    }

    @Override
    public void resetParams() {
        presenter.reset();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then this switch dispatches on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.top_recall:
                // The top back icon acts like the system back action.
                onBackPressed();
                break;
            case R.id.tvReset:
                // Tapping tvReset calls saveParams and then shows the completion toast; the toast
                // is shown without waiting for any result from the save.
                presenter.saveParams();
                ToastUtils.show(this, getResources().getString(R.string.setting_finished));
                break;
            // Each minus or plus button only asks the presenter for a step change; neither the bar
            // nor the label is touched here, so what the screen shows changes only when a matching
            // UPDATE message arrives on the handler.
            case R.id.ivMinusFSPitch:
                presenter.decreaseFsPitch();
                break;
            case R.id.ivAddFSPitch:
                presenter.increaseFsPitch();
                break;
            case R.id.ivMinusFSHeading:
                presenter.decreaseFsHeading();
                break;
            case R.id.ivAddFSHeading:
                presenter.increaseFsHeading();
                break;
            case R.id.ivMinusJSPitch:
                presenter.decreaseJsPitch();
                break;
            case R.id.ivAddJSPitch:
                presenter.increaseJsPitch();
                break;
            case R.id.ivMinusJSHeading:
                presenter.decreaseJsHeading();
                break;
            case R.id.ivAddJSHeading:
                presenter.increaseJsHeading();
                break;
            case R.id.ivMinusFDPitch:
                presenter.decreaseFdPitch();
                break;
            case R.id.ivAddFDPitch:
                presenter.increaseFdPitch();
                break;
            case R.id.ivMinusFDHeading:
                presenter.decreaseFdHeading();
                break;
            case R.id.ivAddFDHeading:
                presenter.increaseFdHeading();
                break;
            case R.id.ivMinusRotatestickSpeed:
                presenter.decreaseRotateStickSpeed();
                break;
            case R.id.ivAddRotatestickSpeed:
                presenter.increaseRotateStickSpeed();
                break;
            case R.id.ivMinusAJRollstick:
                presenter.decreaseAjRollStick();
                break;
            case R.id.ivAddAJRollstick:
                presenter.increaseAjRollStick();
                break;
            case R.id.ivMinusAJRollstickPov:
                presenter.decreaseAjRollStickPov();
                break;
            case R.id.ivAddAJRollstickPov:
                presenter.increaseAjRollStickPov();
                break;
            case R.id.ivMinusAJPitch:
                presenter.decreaseAjPitch();
                break;
            case R.id.ivAddAJPitch:
                presenter.increaseAjPitch();
                break;
            case R.id.ivMinusAJHeading:
                presenter.decreaseAjHeading();
                break;
            case R.id.ivAddAJHeading:
                presenter.increaseAjHeading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.detach();
            presenter = null;
        }
        if (null != unbinder) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onStart() {
        // Starts the presenter's sync each time the screen becomes visible; this relies on
        // initManager having created the presenter before onStart, or the call fails on null.
        super.onStart();
        presenter.startSync();
    }
}
