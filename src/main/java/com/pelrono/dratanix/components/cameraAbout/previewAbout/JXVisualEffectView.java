/*
 * Shows a blurred copy of a bitmap in a single ImageView that fills this ConstraintLayout. The
 * constructor ensures this view has an id before it creates the image view, because the image's
 * constraints refer to that id. applyBlur hands the bitmap to BlurHelper, which delivers the
 * result into the image view asynchronously.
 */
package com.pelrono.dratanix.components.cameraAbout.previewAbout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import blur.BlurHelper;

public class JXVisualEffectView extends ConstraintLayout  {
    public ImageView blurImageView;//模糊图片view
    public int viewId;

    public JXVisualEffectView(@NonNull Context context) {
        this(context,null);
    }
    public JXVisualEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ensureViewId(context);

        createImageView(context);
    }

    /**
     * Keeps an existing id, for example one from XML, and generates one only when none is set.
     */
    public final void ensureViewId(@NonNull Context context){
        viewId=getId();
        if(viewId==View.NO_ID){
            setId(View.generateViewId());
            viewId=getId();
        }
    }

    public final void createImageView(@NonNull Context context){
        ImageView imageView=new ImageView(context);
        viewutils.ViewHelper.assignId(imageView);
        // FIT_XY stretches the blurred image to fill the view, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        lp.leftToLeft=viewId;
        lp.rightToRight=viewId;
        lp.topToTop=viewId;
        lp.bottomToBottom=viewId;
        addView(imageView,lp);

        blurImageView=imageView;
    }

    /**
     * A null bitmap or a missing image view makes this a no-op; otherwise the blur runs with
     * radius 15 and sampling 8 off the calling thread.
     */
    public void applyBlur(Context context, Bitmap src) {
        if(src==null)return;
        if(blurImageView==null){
            return;
        }

        BlurHelper.with(context)
                .radius(15)
                .sampling(8)
                .async()
                // 输入位图
                .from(src)
                // 设置目标载体
                .into(blurImageView);
    }
}
