/*
 * Camera mode page built around an inflated ConstraintLayout that holds an ImageView.
 * setPreviewBitmap puts a bitmap into that view, and createView returns the same layout on each
 * call.
 */
package app.camera.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.camera.callback.HandTrackCallback;

public class DorneFenPage extends CameraModePage {
    public ConstraintLayout layout;
    public ImageView previewView;

    public DorneFenPage(Context context, HandTrackCallback controller) {
        super(context, controller);
        // No parent is passed, so the root's XML layout params are dropped and match-parent params
        // are set below.
        layout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.module_dornefen_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        previewView = (ImageView) layout.findViewById(R.id.ivTakePhoto);
    }

    @Override
    public ViewGroup createView() {
        return layout;
    }

    /**
     * Only replaces the image and leaves visibility as it is.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        previewView.setImageBitmap(bitmap);
    }
}
