/*
 * Acts as the motion-control launcher screen and routes button taps: the control and
 * parameter-setting screens open only while the BluetoothDeviceController reports a connection,
 * otherwise a toast shows the connect-device string. setupLayout inflates the layout and binds the
 * view fields, registerMotionListener then sends every button's clicks to onClick, and
 * initMotionController creates the controller once. onResume pushes settings through the
 * controller, and onDestroy unregisters its listeners and releases the view bindings.
 */
package com.pelrono.dratanix.activitys.motionControl.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motionControl.base.JXMCBaseActivity;
import com.pelrono.dratanix.activitys.motionControl.control.JXMCControlActivity;
import com.pelrono.dratanix.activitys.motionControl.wbznParamSetting.JXWbznMCParamSettingActivity;

import app.device4.BluetoothDeviceController;
import toast.ToastUtils;

/**
 * 体感主界面
 */
public class JXMCMainActivity extends JXMCBaseActivity {
    @BindView(R.id.top_recall)
    public ImageView recallBtn;

    @BindView(R.id.btnControl)
    public Button btnControl;//控制按钮

    @BindView(R.id.btnParamSetting)
    public Button btnParamSetting;//参数设置

    @BindView(R.id.btnCalibration)
    public Button btnCalibration;//校准

    @BindView(R.id.btnMoreInfo)
    public Button btnMoreInfo;//更多信息

    /**
     * Created lazily by initMotionController and set back to null in onDestroy; every use checks
     * for null, so a call before init or after destroy takes the not-connected path.
     */
    public BluetoothDeviceController presenter;

    public Unbinder unbinder;

    /**
     * Starts this screen with a bare intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, JXMCMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化motionController
     */
    @Override
    public void initMotionController() {
        super.initMotionController();
        // The guard keeps one controller across repeated calls, so init(this) runs once per
        // instance.
        if (presenter == null) {
            presenter = new BluetoothDeviceController();
            presenter.init(this);
        }
    }

    /**
     * 注册该activity的监听
     */
    @Override
    public void registerMotionListener() {
        // The views are null until setupLayout has bound them, so this must run after it; each
        // click lands in onClick below.
        recallBtn.setOnClickListener(this);
        btnControl.setOnClickListener(this);
        btnParamSetting.setOnClickListener(this);
        btnCalibration.setOnClickListener(this);
        btnMoreInfo.setOnClickListener(this);
    }

    /**
     * 布局
     */
    @Override
    public void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_mc_main);
        // ButterKnife.bind finds JXMCMainActivity_ViewBinding and binds against the window decor
        // view, so it must follow setContentView.
        unbinder = ButterKnife.bind(this);
    }

    public final void openControl(){
        // These defaults make a missing controller count as disconnected, with battery and mode of
        // zero.
        boolean isConnected = false;
        int battery = 0;
        int mode = 0;
        if(presenter != null){
            isConnected = presenter.isConnected();
            battery = presenter.getBatteryLevel();
            mode = presenter.getMode();
        }

        if (isConnected) {
            // Passes the battery and mode read above to the control screen, along with a constant
            // true.
            JXMCControlActivity.start(JXMCMainActivity.this, true, battery, mode);
        } else {
            int place = motionController.getState();
            ToastUtils.showToast(this, getString(R.string.toast_connect_pleaseConnectDevice), place);
        }
    }

    public final void openParamSetting(){
        boolean isConnected = false;
        if(presenter != null){
            isConnected = presenter.isConnected();
        }
        if (isConnected) {
            JXWbznMCParamSettingActivity.start(JXMCMainActivity.this);
        } else {
            int place = motionController.getState();
            ToastUtils.showToast(this, getString(R.string.toast_connect_pleaseConnectDevice), place);
        }
    }

    public final void onCalibrationClick(){}

    public final void onMoreInfoClick(){}

    @Override
    public void onClick(View v) {
        // Only these five views get this listener, so any other id falls through every case and is
        // ignored.
        switch (v.getId()) {
            case R.id.top_recall:
                onBackPressed();
                break;
            case R.id.btnControl:
                openControl();
                break;
            case R.id.btnParamSetting:
                openParamSetting();
                break;
            case R.id.btnCalibration:
                onCalibrationClick();
                break;
            case R.id.btnMoreInfo:
                onMoreInfoClick();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the controller's listeners, then nulls it so onResume and the open methods
        // skip it afterwards.
        if (presenter != null) {
            presenter.unregisterListeners();
            presenter = null;
        }
        // The null reset guards against a second unbind, which throws IllegalStateException in the
        // binding class.
        if(unbinder != null){
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from the control or setting
        // screens; skipped while no controller exists.
        if(presenter != null){
            presenter.sendSettingsLow();
        }
    }
}
