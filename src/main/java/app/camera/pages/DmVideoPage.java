/*
 * Camera mode page whose view is a RelativeLayout inflated once in the constructor and returned
 * unchanged by createView.
 */
package app.camera.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.camera.callback.HandTrackCallback;

public class DmVideoPage extends CameraModePage {

    public RelativeLayout layout;

    public DmVideoPage(Context context, HandTrackCallback controller) {
        super(context, controller);

        // Inflated without a parent, so match-parent params are set by hand, and the cast needs
        // the layout root to be a RelativeLayout.
        layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.module_dmvideo_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

    }
    public ViewGroup createView(){
        return layout;
    }
}
