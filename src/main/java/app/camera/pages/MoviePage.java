/*
 * Camera mode page whose RelativeLayout is inflated once in the constructor and returned as it is
 * by every createView call.
 */
package app.camera.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.camera.callback.HandTrackCallback;

public class MoviePage extends CameraModePage {

    public RelativeLayout layout;

    public MoviePage(Context context, HandTrackCallback controller) {
        super(context, controller);
        // A null parent drops the root's XML layout params, so MATCH_PARENT params are set, and
        // the root must be a RelativeLayout for the cast.
        layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.module_movie_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
    }

    @Override
    public ViewGroup createView() {
        return layout;
    }
}
