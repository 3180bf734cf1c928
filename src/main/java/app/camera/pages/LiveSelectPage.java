/*
 * Camera mode page that inflates a ConstraintLayout once and keeps the JXLiveSelectView inside it.
 * It exposes the two through createView and getLiveSelectView.
 */
package app.camera.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.liveBroadcast.JXLiveSelectView;

import app.camera.callback.HandTrackCallback;

public class LiveSelectPage extends CameraModePage {
    public ConstraintLayout layout;
    public JXLiveSelectView liveSelectView;

    public LiveSelectPage(Context context, HandTrackCallback controller) {
        super(context, controller);
        // With a null parent the root's XML layout params are dropped, so full-size params are set
        // on the next lines.
        layout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.module_live_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        // The cast throws if the view with this id is of another type.
        liveSelectView = (JXLiveSelectView) layout.findViewById(R.id.live_liveView);

    }

    @Override
    public ViewGroup createView() {
        return layout;
    }

    public JXLiveSelectView getLiveSelectView() {
        return liveSelectView;
    }
}
