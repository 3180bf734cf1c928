/*
 * Builds a full-size view from a ConstraintLayout inflated once in the constructor, keeps its
 * panorama view for callers, and hands the root to the ViewHost base through getViewGroup. It
 * implements the text-menu slider's selection listener but takes no action on a selection.
 */
package app.ui.hitchcock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.publicAbout.textMenuSliderView.JXTextMenuSliderView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.hitchcock.hitchcock.JXHitchcockPanoramaView;

import camera.callback.HandTrackBtnListener;

import app.viewhost.ViewHost;

import menu.MenuItem;

public class HitchcockModule extends ViewHost implements JXTextMenuSliderView.OnItemSelectedListener{
    public ConstraintLayout rootLayout;
    public JXHitchcockPanoramaView panoramaView;

    public HitchcockModule(Context context, HandTrackBtnListener listener) {
        super(context,listener);
        // Inflated without a parent, so layout attributes on the XML root are dropped;
        // MATCH_PARENT params are set explicitly right after.
        rootLayout = (ConstraintLayout)LayoutInflater.from(context).inflate(R.layout.module_hitchcock_layout, null);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);

        // Looked up once here; getPanoramaView returns this same instance.
        panoramaView = rootLayout.findViewById(R.id.hitchcock_hitchcockView);

    }


    @Override
    public void onItemSelected(int position, MenuItem item) {
    }

    @Override
    public ViewGroup getViewGroup() {
        return rootLayout;
    }

    public JXHitchcockPanoramaView getPanoramaView(){
        return panoramaView;
    }


}
