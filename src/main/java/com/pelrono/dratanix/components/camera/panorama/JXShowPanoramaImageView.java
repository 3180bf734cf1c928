/*
 * Shows a panorama bitmap in a zoomable PhotoView over a semi-transparent black backdrop, with a
 * close button whose corner follows the device orientation. onInit builds both child views and
 * wires the close click. setPanoramaBitmap and updateLayout work on those children and leave them
 * alone until onInit has created them. A close click is passed on through a weakly held
 * PanoramaCloseListener, so this view never keeps its listener alive.
 */
package com.pelrono.dratanix.components.camera.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;

//全景图片弹窗
public class JXShowPanoramaImageView extends JXBaseConstraintLayout {

    /**
     * Created in onInit, so null until then; updateLayout and setPanoramaBitmap check for that
     * before using it.
     */
    public PhotoView photoView;
    public ImageView closeButton;
    /**
     * Held weakly: if no listener was set, or the listener has been garbage collected, close
     * clicks are dropped.
     */
    public WeakReference<PanoramaCloseListener> closeListener;

    public JXShowPanoramaImageView(@NonNull Context context) {
        super(context);
    }

    public JXShowPanoramaImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit() {
        // 半透明黑色背景
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.black));
        // Alpha runs from 0 to 255, so 170 leaves the backdrop about two-thirds opaque; mutate
        // keeps the change off any drawable state shared with other instances.
        gradientDrawable.mutate().setAlpha(170);
        this.setBackground(gradientDrawable);

        // 创建全景预览图
        photoView = new PhotoView(getContext());
        ViewRotationUtils.ensureViewId(photoView);
        ConstraintLayout.LayoutParams photoParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        // These percentages apply because both dimensions are MATCH_CONSTRAINT: the image takes
        // 70% of the width and 60% of the height, and the four opposing edge constraints below
        // centre it.
        photoParams.matchConstraintPercentHeight = 0.6f;
        photoParams.matchConstraintPercentWidth = 0.7f;
        photoParams.topToTop = viewId;
        photoParams.bottomToBottom = viewId;
        photoParams.leftToLeft = viewId;
        photoParams.rightToRight = viewId;
        this.addView(photoView, photoParams);

        // 创建关闭按钮
        closeButton = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(closeButton);
        closeButton.setImageResource(R.drawable.panorama_close);

        // 设置按钮布局参数
        ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        buttonParams.rightToRight = viewId;
        buttonParams.bottomToBottom = viewId;

        // Margins are given in dp, scaled by density and truncated: at density 2.0 the bottom
        // margin is 346 px. This bottom-right placement is the same one updateLayout uses for
        // orientation 2.
        buttonParams.bottomMargin = (int) (173* density);
        buttonParams.rightMargin = (int) (40* density);


        this.addView(closeButton, buttonParams);
        closeButton.setOnClickListener(createCloseClickListener());

    }
    public final OnClickListener createCloseClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking get() covers both a listener that was never set and one that has since
                // been collected.
                if (closeListener != null && closeListener.get() != null) {
                    closeListener.get().onCloseClick();
                }
            }
        };
    }

    // 根据方向旋转预览图并调整关闭按钮位置
    public void updateLayout(int currentOrientation, boolean isAnimation) {

        int rotation;
        // Only orientation 0 gives the image rotation 3; every other value, including values
        // outside 0 to 3, gives rotation 0.
        if (currentOrientation == 0) {
            rotation = 3;
        } else {
            rotation = 0;
        }
        // 预览图绑定旋转角度
        if (isAnimation){
            if (photoView != null) {
                ViewRotationUtils.animateRotation(photoView, rotation);
            }

        }else{
            if (photoView != null) {
                ViewRotationUtils.setRotationInstant(photoView, rotation);
            }

        }

        // 更新关闭按钮的位置
        if (closeButton != null) {
            // 更新布局参数
            ConstraintLayout.LayoutParams closeParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            // Each orientation pins the button to one corner with the same 173 dp and 40 dp
            // margins: 0 is top-right, 1 is bottom-left, 2 is bottom-right and 3 is top-left.
            if (currentOrientation == 0) {
                closeParams.topToTop = viewId;
                closeParams.rightToRight = viewId;
                closeParams.topMargin = (int) (173* density);
                closeParams.rightMargin = (int) (40* density);
            } else if (currentOrientation == 1) {
                closeParams.leftToLeft = viewId;
                closeParams.bottomToBottom = viewId;
                closeParams.bottomMargin = (int) (173* density);
                closeParams.leftMargin = (int) (40* density);
            } else if (currentOrientation == 2) {
                closeParams.rightToRight = viewId;
                closeParams.bottomToBottom = viewId;
                closeParams.bottomMargin = (int) (173* density);
                closeParams.rightMargin = (int) (40* density);
            } else if (currentOrientation == 3) {
                closeParams.leftToLeft = viewId;
                closeParams.topToTop = viewId;
                closeParams.topMargin = (int) (173* density);
                closeParams.leftMargin = (int) (40* density);
            }
            closeButton.setLayoutParams(closeParams);
        }
    }

    public void setPanoramaBitmap(Bitmap bitmap) {
        if (photoView != null) {
            photoView.setImageBitmap(bitmap);
        }
    }


    /**
     * Passing null stores a reference that yields null, which silences close clicks.
     */
    public void setCloseListener(PanoramaCloseListener listener) {
        this.closeListener = new WeakReference<>(listener);
    }



    /**
     * Receives the close button's clicks. The view holds an implementation only weakly, so the
     * caller must keep its own strong reference to it.
     */
    public interface PanoramaCloseListener {
        void onCloseClick();
    }
}
