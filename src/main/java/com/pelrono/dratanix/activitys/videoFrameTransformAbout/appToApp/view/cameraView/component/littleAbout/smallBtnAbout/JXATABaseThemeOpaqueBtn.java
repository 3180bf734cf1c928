/*
 * A rounded, semi-transparent black button that centres an image inside itself and can turn
 * sideways with the device. The constructor stores the bounds and image resource, initBounds
 * derives anchor points from the bounds, and initViews builds the background and an ImageView
 * sized as a fraction of those bounds. Subclasses change the look by overriding the colour, corner
 * radius or image ratio getters. applyRotation later reads the anchor points to move and turn the
 * whole button.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;
import drawables.BackgroundFactory;

public class JXATABaseThemeOpaqueBtn extends JXBaseConstraintLayout {
    public ImageView imageView;
    public int imageResId;
    public Rect imageBounds = new Rect();
    public Point centerPoint = new Point();
    public Point startPoint = new Point();
    public Point endPoint = new Point();
    public JXATABaseThemeOpaqueBtn(@NonNull Context context) {
        this(context, null);
    }
    public JXATABaseThemeOpaqueBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        // With empty bounds and -1 the image view is sized 0 by 0 and no resource is set.
        this(context, attrs, new Rect(), -1);
    }
    public JXATABaseThemeOpaqueBtn(@NonNull Context context, @Nullable AttributeSet attrs, Rect bounds, int imageResId) {
        super(context, attrs);
        this.imageBounds = bounds;
        this.imageResId = imageResId;
        // initBounds must run before initViews reads imageBounds; because both run in this
        // constructor, subclass getter overrides are called before subclass fields are
        // initialised, so they should return constants.
        initBounds();
        initViews();
    }
    private int getImageResourceId() {
        return this.imageResId;
    }
    @ColorInt
    public int getThemeOpaqueColor() {
        return Color.parseColor("#99000000");
    }
    public int getCornerRadius() {
        return 4;
    }
    public float getImageWHInParentRatio() {
        return 0.6f;
    }
    public final void initBounds() {
        int centerX = imageBounds.centerX();
        int centerY = imageBounds.centerY();
        // All three points start at the bounds' centre, so applyRotation translates by zero until
        // a caller moves startPoint or endPoint.
        centerPoint.set(centerX, centerY);
        startPoint.set(centerX, centerY);
        endPoint.set(centerX, centerY);
    }
    public final void initViews() {
        int imageResId = getImageResourceId();
        float imageWHInParentRatio = getImageWHInParentRatio();
        // Converts dp to pixels with the inherited density; 4 dp at density 2.0 gives 8 px.
        int cornerRadius = (int) (getCornerRadius() * density);
        int themeOpaqueColor = getThemeOpaqueColor();
        setBackground(BackgroundFactory.createRoundedBackground(themeOpaqueColor, 0, 0, cornerRadius, Color.alpha(themeOpaqueColor)));
        ImageView imageView = new ImageView(getContext());
        ViewHelper.prepare(imageView);
        if (imageResId != -1) {
            imageView.setImageResource(imageResId);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.imageView = imageView;
        // Bounds of 100 by 80 with the default 0.6 give a 60 by 48 image, truncated toward zero.
        int imageWidth = (int) (imageBounds.width() * imageWHInParentRatio);
        int imageHeight = (int) (imageBounds.height() * imageWHInParentRatio);
        ConstraintLayout.LayoutParams imageLayoutParams =
                new ConstraintLayout.LayoutParams(imageWidth, imageHeight);
        imageLayoutParams.leftToLeft = parentId;
        imageLayoutParams.rightToRight = parentId;
        imageLayoutParams.topToTop = parentId;
        imageLayoutParams.bottomToBottom = parentId;
        imageView.setLayoutParams(imageLayoutParams);
        this.addView(imageView);
    }
    // 2 and 3 rotate the button by +90 and -90 degrees around the matching anchor point; anything else resets it
    public void applyRotation(final int orientation) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int deltaX;
                int deltaY;
                if (orientation == 2) {
                    // This offset moves the button's centre onto startPoint; centre (50,40) and
                    // start (50,200) shift the button by (0,160) before it turns.
                    deltaX = startPoint.x - centerPoint.x;
                    deltaY = startPoint.y - centerPoint.y;
                    setTranslationX(deltaX);
                    setTranslationY(deltaY);
                    setRotation(90f);
                } else if (orientation == 3) {
                    deltaX = endPoint.x - centerPoint.x;
                    deltaY = endPoint.y - centerPoint.y;
                    setTranslationX(deltaX);
                    setTranslationY(deltaY);
                    setRotation(-90f);
                } else {
                    setRotation(0f);
                    setTranslationX(0f);
                    setTranslationY(0f);
                }
            }
        };
        // A zero width means the view is not laid out yet, so the change is posted to run later on
        // the UI thread.
        if (getWidth() > 0) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
