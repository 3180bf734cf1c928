/*
 * Shows a full-screen, immersive view of single frames while playback is held paused. On start it
 * registers with the shared AppSettings instance as its listener and pauses playback if it is
 * playing. Each progress callback then redraws the layout at the reported frame, and any touch
 * closes the screen.
 */
package com.pelrono.dratanix.activitys.previewPause;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;

import settings.AppSettings;

import utils.ViewIdHelper;

public class PreviewPauseActivity extends BaseActivity implements AppSettings.DeviceManagerListener {
    public ConstraintLayout previewLayout;

    /*----------------------------------------------------------------------------------
	 * Initialize
	 *---------------------------------------------------------------------------------*/
    public final void initViews() {
        setContentView(R.layout.activity_preview_pause);

        previewLayout = findViewById(R.id.layoutPreviewPause);
    }

    /*----------------------------------------------------------------------------------
     * AppSettings.DeviceManagerListener
     *---------------------------------------------------------------------------------*/
    @Override
    public void onTabSelected(int tab) {

    }

    @Override
    public void onProgressUpdate(int currFrame, int Max) {
        // previewLayout is assigned in onCreate, which runs before onStart registers this
        // listener, so it is set by the time progress updates arrive; the Max argument is not
        // used.
        ViewIdHelper.showFrame(previewLayout, currFrame);
    }

    /*----------------------------------------------------------------------------------
	 * LifeCycle
	 *---------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNoActionBar();
        hideStatusBar();
        setFullscreenImmersive();

        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppSettings.getInstance().setListener(this);

        if (AppSettings.getInstance().isPlaying()) {
            AppSettings.getInstance().pause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on any part of the activity's window closes it, and returning true consumes
        // the event.
        finish();
        return true;
    }
}
