/*
 * Base for the motion-control screens. It goes fullscreen, gets the shared OrientationManager and
 * registers itself as a listener in onCreate, then removes itself in onDestroy. Subclasses
 * override the empty click and angle callbacks; the default state callback shows the state as a
 * toast.
 */
package com.pelrono.dratanix.activitys.motionControl.base;

import android.os.Bundle;
import android.view.View;

import app.device.OrientationManager;

import com.pelrono.dratanix.activitys.BaseActivity;

import toast.ToastUtils;

public class JXMCBaseActivity extends BaseActivity implements View.OnClickListener, OrientationManager.OrientationListener {

    public OrientationManager motionController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        initMotionController();
        registerMotionListener();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStateChanged(int state, int flag) {
        // The raw state int is passed to ToastUtils.show along with true.
        ToastUtils.show(state, true);
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    public void setupLayout() {
        setFullScreen();
        hideSystemBars();
    }

    public void initMotionController() {
        motionController = OrientationManager.getInstance();
    }

    public void registerMotionListener() {
        motionController.addListener(this);
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where onCreate failed before initMotionController ran;
        // removal matches the addListener call in registerMotionListener.
        if (motionController != null) {
            motionController.removeListener(this);
        }
        super.onDestroy();
    }
}
