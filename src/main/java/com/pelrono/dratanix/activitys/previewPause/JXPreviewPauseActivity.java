/*
 * Full-screen page that closes on the first touch it receives and rotates its root layout to
 * follow orientation state changes. It registers with the shared OrientationManager in onStart and
 * removes itself in onStop, so rotation callbacks reach it only between those two calls.
 */
package com.pelrono.dratanix.activitys.previewPause;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;

import app.util.ViewRotationUtils;

//预览暂停页面
public class JXPreviewPauseActivity extends BaseActivity implements OrientationManager.OrientationListener {

    public ConstraintLayout previewLayout;

    public final void initView() {
        setContentView(R.layout.activity_preview_pause);
        previewLayout = findViewById(R.id.layoutPreviewPause);
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    /**
     * Only state changes rotate the layout, and raw angle updates in onAngleChanged are ignored.
     * previewLayout is set by initView during onCreate, before onStart registers this listener, so
     * it is not null here.
     */
    @Override
    public void onStateChanged(int angle, int orientationState) {
        //这里控制页面旋转
        ViewRotationUtils.animateRotation(previewLayout, angle);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        OrientationManager.getInstance().addListener(this);
        if (OrientationManager.getInstance().isLandscape()) {
            OrientationManager.getInstance().dispatchState(this);
        }
    }

    @Override
    public void onStop() {
        OrientationManager.getInstance().removeListener(this);
        super.onStop();
    }

    /**
     * Activity.onTouchEvent sees only touches that no child view consumed. Returning true after
     * finish closes the page on the first such event, including a plain down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

}
