/*
 * A themed opaque button that only changes image size, drawing it at three quarters of the bounds
 * rather than 0.6, so 40 by 40 bounds give a 30 by 30 image.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JXATAGimbalControlBtn extends JXATABaseThemeOpaqueBtn {
    public JXATAGimbalControlBtn(@NonNull Context context, @Nullable AttributeSet attrs, Rect bounds, int imageResId) {
        super(context, attrs, bounds, imageResId);
    }
    @Override
    public float getImageWHInParentRatio() {
        return 0.75f;
    }
}
