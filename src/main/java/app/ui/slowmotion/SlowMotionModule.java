/*
 * Supplies a full-size RelativeLayout, inflated in the constructor from the slow-motion layout, as
 * this ViewHost's view group through getViewGroup.
 */
package app.ui.slowmotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import camera.callback.HandTrackBtnListener;

import app.viewhost.ViewHost;

public class SlowMotionModule extends ViewHost {
    public RelativeLayout rootLayout;

    public SlowMotionModule(Context context, HandTrackBtnListener listener) {
        super(context,listener);
        // The cast requires the layout root to be a RelativeLayout; inflating without a parent
        // drops its XML layout params, so MATCH_PARENT ConstraintLayout params are set instead.
        rootLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.module_slowmotion_layout, null);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);

    }

    @Override
    public ViewGroup getViewGroup() {
        return rootLayout;
    }

}
