/*
 * Camera mode page that inflates a ConstraintLayout once and exposes the JXHitchcockPanoramaView
 * inside it through getPanoramaView. It also implements the JXTextMenuSliderView scroll status
 * listener, and createView returns the same layout on each call.
 */
package app.camera.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.hitchcock.JXHitchcockPanoramaView;
import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuSliderView;

import app.camera.callback.HandTrackCallback;
import app.ui.textmenu.MenuItem2;

public class HitchcockPage extends CameraModePage implements JXTextMenuSliderView.OnScrollStatusListener {
    public ConstraintLayout layout;
    public JXHitchcockPanoramaView panoramaView;

    public HitchcockPage(Context context, HandTrackCallback controller) {
        super(context, controller);
        // Inflated without a parent, so the MATCH_PARENT params must be set here, and the cast
        // requires a ConstraintLayout root.
        layout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.module_hitchcock_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        // Looked up once, and getPanoramaView returns this instance, or null if the layout lacks
        // this id.
        panoramaView = layout.findViewById(R.id.hitchcock_hitchcockView);
    }

    @Override
    public ViewGroup createView() {
        return layout;
    }


    @Override
    public void onScrollStatusChanged(int visbility, MenuItem2 item) {

    }

    public JXHitchcockPanoramaView getPanoramaView() {
        return panoramaView;
    }
}
