/*
 * Icon button for panorama modes built on the themed opaque button: it fixes the image ratio the
 * base class asks for at 0.75 and lets callers switch the icon by mode number.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.panoramaBtn;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout.JXATABaseThemeOpaqueBtn;

public class JXPanoramaNormalBtn extends JXATABaseThemeOpaqueBtn {

    public JXPanoramaNormalBtn(@NonNull Context context, @Nullable AttributeSet attrs, Rect roundRect, int roundRectMode) {
        super(context, attrs,roundRect,roundRectMode);
    }

    /**
     * Always 0.75, whatever the mode or size, replacing whatever ratio the base class would
     * otherwise supply.
     */
    @Override
    public float getImageWHInParentRatio() {
        return 0.75f;
    }

    public void setImageForMode(int mode) {
        // Modes 1 to 4 each pick a different panorama icon; any other value falls through and
        // keeps the current drawable.
        switch (mode){
            case 1:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.camera_top_panorama_select));
                break;
            case 2:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.camera_top_panorama_select_330));
                break;
            case 3:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.camera_top_panorama_select_3x3));
                break;
            case 4:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.camera_top_panorama_select_3x5));
                break;
        }
    }

}
