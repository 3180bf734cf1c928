/*
 * Camera mode page that manages two views from its inflated layout, a JXPanoramaImageCountView and
 * a JXShowPanoramaImageView. The show and hide methods switch them between VISIBLE and INVISIBLE,
 * so a hidden view keeps its layout space. updateImageCount makes the count view visible before
 * writing the counts. showPanoramaImage sets the bitmap first and applies the rotation only when
 * the view was not yet visible.
 */
package app.camera.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.panorama.JXPanoramaImageCountView;
import com.pelrono.dratanix.components.camera.panorama.JXShowPanoramaImageView;

import app.camera.callback.HandTrackCallback;

public class PanoramaPage extends CameraModePage{
    public ConstraintLayout layout;
    public JXPanoramaImageCountView imageCountView;
    public JXShowPanoramaImageView showPanoramaView;
    
    public PanoramaPage(Context context, HandTrackCallback controller) {
        super(context, controller);
        // Inflated without a parent, so full-size params are set by hand.
        layout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.module_panorama_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        imageCountView = layout.findViewById(R.id.panorama_img_count);
        showPanoramaView = layout.findViewById(R.id.panorama_img_show);
    }

    @Override
    public ViewGroup createView() {
        return layout;
    }

    public JXPanoramaImageCountView getImageCountView(){ return imageCountView; }

    public JXShowPanoramaImageView getShowPanoramaView(){ return showPanoramaView; }

    public void updateImageCount (int imageCount, int count) {
        showImageCountView();
        imageCountView.setCount(imageCount, count);
    }

    public void setImageCountProgress(int progress, boolean show) {
        // Passed straight through, and unlike updateImageCount it leaves visibility unchanged.
        imageCountView.setButtonPosition(progress, show);
    }

    public void showImageCountView() {
        // Checks first, so an already visible view is not set again.
        if(imageCountView.getVisibility() != View.VISIBLE){
            imageCountView.setVisibility(View.VISIBLE);
        }
    }

    public void hideImageCountView() {
        if(imageCountView.getVisibility() != View.INVISIBLE){
            imageCountView.setVisibility(View.INVISIBLE);
        }
    }

    public void showPanoramaImage(Bitmap bitmap, int rotation) {
        showPanoramaView.setPanoramaBitmap(bitmap);

        if (showPanoramaView.getVisibility() != View.VISIBLE) {
            // The rotation is applied only when the view goes from hidden to visible. Calls made
            // while it stays visible ignore the rotation, so a new rotation needs a hide first.
            showPanoramaView.updateLayout(rotation, false);
            showPanoramaView.setVisibility(View.VISIBLE);
        }
    }

    public void hideShowPanoramaView() {
        if(showPanoramaView.getVisibility() != View.INVISIBLE){
            showPanoramaView.setVisibility(View.INVISIBLE);
        }
    }
}
