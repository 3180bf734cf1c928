/*
 * Builds a full-size RelativeLayout from the dmvideo module layout once in the constructor, and
 * getViewGroup returns it as this host's root view.
 */
package app.module.dmvideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.viewhost.ViewHost;
import camera.callback.HandTrackBtnListener;

public class DmVideoView extends ViewHost {

    public RelativeLayout container;

    public DmVideoView(Context context, HandTrackBtnListener client) {
        super(context, client);

        // Inflating without a parent drops the layout root's XML layout params, so fill-parent
        // ConstraintLayout params are set right after.
        container = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.module_dmvideo_layout, null);
        container.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT));
    }


    @Override
    public ViewGroup getViewGroup() {
        return container;
    }
}
