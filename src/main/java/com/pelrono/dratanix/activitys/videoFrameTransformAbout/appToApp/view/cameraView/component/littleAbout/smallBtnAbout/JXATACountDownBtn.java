/*
 * A themed opaque button whose icon can be switched among three drawables by a small integer,
 * drawn larger than the base button.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

public class JXATACountDownBtn extends JXATABaseThemeOpaqueBtn {
    public JXATACountDownBtn(@NonNull Context context, @Nullable AttributeSet attrs, Rect bounds, int imageResId) {
        super(context, attrs, bounds, imageResId);
    }
    /**
     * 0, 1 and 2 select camera_menu_close, camera_menu_delay3s and camera_menu_delay10s; any other
     * value keeps the current icon.
     */
    public void setDelayIcon(int n) {
        switch (n) {
            case 0:
                this.imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.camera_menu_close));
                break;
            case 1:
                this.imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.camera_menu_delay3s));
                break;
            case 2:
                this.imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.camera_menu_delay10s));
                break;
            default:
                break;
        }
    }
    @Override
    public float getImageWHInParentRatio() {
        return 0.75f;
    }
}
