/*
 * Exposes an inflated RelativeLayout as the view group this ViewHost hands out through
 * getViewGroup.
 */
package app.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.viewhost.ViewHost;
import camera.callback.HandTrackBtnListener;

public class MovieContainerView extends ViewHost {
    public RelativeLayout container;

    public MovieContainerView(Context context, HandTrackBtnListener handTrackBtnListener) {
        super(context, handTrackBtnListener);
        // Inflating with no parent drops the root's layout params from the XML, so the
        // MATCH_PARENT ConstraintLayout params set next make it fill a ConstraintLayout host.
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.module_movie_layout, null);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
    }

    @Override
    public ViewGroup getViewGroup() {
        return container;
    }
}
