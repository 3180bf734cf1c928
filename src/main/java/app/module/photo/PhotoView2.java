/*
 * Builds a full-size ConstraintLayout from the photo module layout once in the constructor, and
 * getViewGroup returns it as this host's root view.
 */
package app.module.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.viewhost.ViewHost;
import camera.callback.HandTrackBtnListener;

public class PhotoView2 extends ViewHost {

    public ConstraintLayout container;

    public PhotoView2(Context context, HandTrackBtnListener client) {
        super(context, client);
        // With a null parent the XML root's params are dropped, so MATCH_PARENT ConstraintLayout
        // params are assigned on the next line.
        container = (ConstraintLayout)LayoutInflater.from(context).inflate(R.layout.module_photo_layout, null);
        container.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup getViewGroup() {
        return container;
    }
}
