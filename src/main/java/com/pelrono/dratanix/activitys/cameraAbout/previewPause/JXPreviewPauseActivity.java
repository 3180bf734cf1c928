/*
 * Shows a full-screen paused-preview layout that any touch closes, and rotates that layout to
 * follow OrientationManager while the activity is visible. The listener is registered in onStart
 * and removed in onStop. onStart also pushes the current state to this listener at once, but only
 * when the manager reports isReversed, so the layout can be rotated without waiting for a change.
 */
package com.pelrono.dratanix.activitys.cameraAbout.previewPause;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import views.ViewHelper;
import app.pause.OrientationManager;

public class JXPreviewPauseActivity extends BaseActivity implements OrientationManager.OrientationListener {

    public ConstraintLayout previewLayout;

    @Override
    public void onOrientationChanged(int angle) {
    }

    @Override
    public void onOrientationStateChanged(int angle, int orientationUp) {
        // Only the state callback rotates the layout; the raw angle callback above does nothing.
        ViewHelper.rotate(previewLayout, angle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();

        initPreviewLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        OrientationManager.getInstance().addListener(this);
        // 方向反转时立即同步一次方向状态
        if (OrientationManager.getInstance().isReversed()) {
            OrientationManager.getInstance().notifyListenerOf(this);
        }
    }

    @Override
    public void onStop() {
        OrientationManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including a move or an up, ends the activity; returning true consumes
        // it.
        finish();
        return true;
    }

    public final void initPreviewLayout() {
        setContentView(R.layout.activity_preview_pause);
        // previewLayout is null until this runs, and it runs in onCreate, before onStart registers
        // for rotation callbacks.
        previewLayout = findViewById(R.id.layoutPreviewPause);
    }
}
