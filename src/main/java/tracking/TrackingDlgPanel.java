/*
 * Builds a full-screen ConstraintLayout from tracking_dlg_layout and centers a JXTrackingDlgView
 * in it at 60% of the width. Callers add getLayout to their own view tree and toggle it with show
 * and hide. setTrackingState animates the inner view in or out only while that view is shown.
 */
package tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg.JXTrackingDlgView;

import views.ViewHelper;
import ui.fragments.LayoutParamsFactory;

/**
 * 智能跟随弹窗
 *
 */

public class TrackingDlgPanel {

    public ConstraintLayout layout;

    public JXTrackingDlgView trackingDlgView;

    public String trackingKey;

    public TrackingDlgPanel(Context context, String key) {
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = (ConstraintLayout) inflater.inflate(R.layout.tracking_dlg_layout, null);
        // -1 is MATCH_PARENT for both width and height.
        layout.setLayoutParams(LayoutParamsFactory.createLayoutParams(layout, -1, -1));
        trackingKey = key;

        // Runs after trackingKey is set, because setupView passes the key to the new
        // JXTrackingDlgView.
        setupView(context);
    }

    public void hide() {
        // INVISIBLE keeps the layout's space in its parent, and isShown then returns false.
        if (!(layout.getVisibility() == View.INVISIBLE)) {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShown() {
        return layout.getVisibility() == View.VISIBLE;
    }
    public void show(){
        if(layout.getVisibility()!=View.VISIBLE){
            layout.setVisibility(View.VISIBLE);
        }
    }

    public ViewGroup getLayout() {
        return layout;
    }

    public JXTrackingDlgView getTrackingDlgView() {
        return trackingDlgView;
    }

    public final void setupView(Context context) {
        int viewId = layout.getId();

        trackingDlgView = new JXTrackingDlgView(context, null, trackingKey);
        // Constraining the child to all four edges of the parent's id centers it. The 0.6 percent
        // width applies because the width is MATCH_CONSTRAINT.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.matchConstraintPercentWidth = 0.6f;
        params.leftToLeft = viewId;
        params.rightToRight = viewId;
        params.topToTop = viewId;
        params.bottomToBottom = viewId;
        trackingDlgView.setLayoutParams(params);
        layout.addView(trackingDlgView);
    }


    public void setTrackingState(int type, boolean isOpen) {
        // View.isShown also checks ancestors, so this does nothing while hide has made the panel
        // invisible. type is passed unchanged to the ViewHelper animation.
        if (trackingDlgView == null || !trackingDlgView.isShown()) {
            return;
        }
        if (isOpen) {
            ViewHelper.animateIn(trackingDlgView, type);
        } else {
            ViewHelper.animateOut(trackingDlgView, type);
        }
    }


}
