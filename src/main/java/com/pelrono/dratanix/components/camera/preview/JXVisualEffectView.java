/*
 * Fills a ConstraintLayout with a single ImageView and shows in it the result that ImageLoader
 * produces from a given bitmap. The constructor first gives the container an id, because the
 * image's constraints refer to it, and only then adds the image. applyBlur hands the bitmap to
 * ImageLoader with fixed settings, and the loader writes its output into that image.
 */
package com.pelrono.dratanix.components.camera.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import blur.ImageLoader;

import app.util.ViewRotationUtils;

// 视觉模糊效果
public class JXVisualEffectView extends ConstraintLayout {
    /**
     * The layout's own id, read or generated before any child is added.
     */
    public int containerId; // 容器视图ID
    public ImageView blurImageView;
    // 自定义视图初始化
    public JXVisualEffectView(@NonNull Context context) {
        this(context, null);
    }

    public JXVisualEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ensureContainerId(context);
        addBlurImageView(context);
    }
    public final void ensureContainerId(Context context) {
        // 确保容器视图有ID
        containerId = this.getId();
        // An id already set from XML or by the caller is kept; only a view without one gets a
        // generated id.
        if (containerId == View.NO_ID) {
            this.setId(View.generateViewId());
            containerId = this.getId();
        }
    }

    public final void addBlurImageView(Context context) {
        // 初始化并配置 ImageView
        blurImageView = new ImageView(context);
        ViewRotationUtils.ensureViewId(blurImageView);
        // FIT_XY stretches the result to fill the view exactly, ignoring the bitmap's aspect
        // ratio.
        blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // 将 blurImageView 添加到 JXVisualEffectView
        ConstraintLayout.LayoutParams blurImageViewLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        blurImageViewLayoutParams.leftToLeft = containerId;
        blurImageViewLayoutParams.rightToRight = containerId;
        blurImageViewLayoutParams.topToTop = containerId;
        blurImageViewLayoutParams.bottomToBottom = containerId;
        this.addView(blurImageView, blurImageViewLayoutParams);
    }
    // 处理图片的公共方法
    public void applyBlur(Context context,Bitmap originalBitmap) {
        // A null bitmap, or a call made before the image view exists, is ignored and leaves the
        // current image in place.
        if (null == originalBitmap) return;
        if (null == blurImageView) return;
        // Radius 15 and sampling 8 are the same for every call; the loader puts its result into
        // blurImageView.
        ImageLoader.with(context)
                .radius(15)
                .sampling(8)
                .enableFade()
                .forBitmap(originalBitmap)
                .into(blurImageView);
    }
}
