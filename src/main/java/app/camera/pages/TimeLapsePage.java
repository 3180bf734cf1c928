/*
 * Camera mode page that inflates a ConstraintLayout and finds its JXTimeLapseView. It fills that
 * view's interval and duration choices from CameraSettings once, at construction. getTimeLapseView
 * hands out the view, and createView returns the same layout on each call.
 */
package app.camera.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.timeLapse.JXTimeLapseView;

import app.camera.callback.HandTrackCallback;
import app.camera.fps.CameraFpsManager;
import app.camera.settings.CameraSettings;

public class TimeLapsePage extends CameraModePage {
    public ConstraintLayout layout;
    public JXTimeLapseView timeLapseView;

    public TimeLapsePage(Context context, HandTrackCallback controller, CameraFpsManager fpsMgr) {
        super(context, controller);
        // No parent is given, so the root's XML layout params are dropped and match-parent params
        // are set below.
        layout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.module_timelapse_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        // This lookup must come before the item setters below, which throw on a null view.
        timeLapseView = layout.findViewById(R.id.timeLapse_timeLapseAlert);

        // initial interval and duration items
        timeLapseView.setIntervalItems(CameraSettings.getIntervalItems());
        timeLapseView.setDurationItems(CameraSettings.getDurationItems());
    }

    @Override
    public ViewGroup createView() {
        return layout;
    }
    public JXTimeLapseView getTimeLapseView(){ return timeLapseView; }
}
