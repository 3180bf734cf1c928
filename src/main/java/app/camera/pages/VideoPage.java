/*
 * Camera mode page with an inflated ConstraintLayout and a preview ImageView that starts disabled
 * and invisible. setPreviewBitmap only swaps the image, so the preview stays hidden until other
 * code changes its state.
 */
package app.camera.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.camera.callback.HandTrackCallback;

public class VideoPage extends CameraModePage {
    public ConstraintLayout layout;
    public ImageView previewView;

    public VideoPage(Context context, HandTrackCallback controller) {
        super(context, controller);
        // Inflated with a null parent, so full-size params are set by hand.
        layout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.module_video_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        previewView = (ImageView) layout.findViewById(R.id.ivTakeVideo);
        // Disabled so it ignores clicks, and made invisible while it still keeps its layout space.
        previewView.setEnabled(false);
        previewView.setVisibility(View.INVISIBLE);
    }

    @Override
    public ViewGroup createView() {
        return layout;
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        previewView.setImageBitmap(bitmap);
    }
}
