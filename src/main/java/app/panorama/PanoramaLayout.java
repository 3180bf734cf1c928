/*
 * Builds the panorama capture overlay from an inflated constraint layout and exposes its two child
 * views, a shot counter and a captured-image preview. Callers drive it through the show, hide,
 * update and set methods. Those methods change visibility only when it differs from the target,
 * and forward counts and bitmaps to the child views.
 */
package app.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import camera.callback.HandTrackBtnListener;
import app.viewhost.ViewHost;
import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXPanoramaImageCountView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXShowPanoramaImageView;

public class PanoramaLayout extends ViewHost {
    public ConstraintLayout rootLayout;
    public JXPanoramaImageCountView countView;
    public JXShowPanoramaImageView imageView;

    public PanoramaLayout(Context context, HandTrackBtnListener listener) {
        super(context, listener);

        // Inflating with a null parent discards the root's XML layout parameters, so full-size
        // MATCH_PARENT parameters are set on the next lines instead.
        rootLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.module_panorama_layout, null);
        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);

        // Both child views are looked up once here and cached in public fields, and the casts
        // assume the layout's ids hold exactly these view types.
        countView = (JXPanoramaImageCountView) rootLayout.findViewById(R.id.panorama_img_count);
        imageView = (JXShowPanoramaImageView) rootLayout.findViewById(R.id.panorama_img_show);
    }

    @Override
    public ViewGroup getViewGroup() {
        return rootLayout;
    }

    public JXPanoramaImageCountView getCountView() {
        return countView;
    }

    public JXShowPanoramaImageView getImageView() {
        return imageView;
    }

    public void hideCountView() {
        if (countView.getVisibility() != View.INVISIBLE) {
            countView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideImageView() {
        if (imageView.getVisibility() != View.INVISIBLE) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public void showCountView() {
        if (countView.getVisibility() != View.VISIBLE) {
            countView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bitmap is replaced on every call. The panel call with the index and false runs only
     * while the preview is not yet visible, just before it is made visible.
     */
    public void setImage(Bitmap bitmap, int index) {
        imageView.setImage(bitmap);

        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setPanelVisibility(index, false);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The counter is made visible before its value changes, so an update also reveals a hidden
     * counter.
     */
    public void updateCount(int count, int maxCount) {
        showCountView();

        countView.setCount(count, maxCount);
    }

    public void setCountIndex(int index, boolean filled) {

        countView.setPanelVisibility(index, filled);
    }
}
