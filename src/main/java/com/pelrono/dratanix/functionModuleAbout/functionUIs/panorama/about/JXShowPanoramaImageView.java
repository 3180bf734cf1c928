/*
 * Full-screen preview overlay for a panorama image: a translucent black backdrop, a zoomable
 * PhotoView centred at 70% width and 60% height, and a close button near a corner. initViews
 * builds these children. setImage pushes a bitmap into the PhotoView. setPanelVisibility shows or
 * hides the image through ViewHelper and moves the close button to the corner for the given
 * position. A close tap goes to the weakly held CloseListener. Both setImage and
 * setPanelVisibility check for null and leave the children alone until initViews has created them.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXShowPanoramaImageView extends JXBaseConstraintLayout {


    /**
     * Named onClose, unlike the count view's onImageCountClose, so one class can implement both
     * listeners.
     */
    public interface CloseListener{
        void onClose();
    }

    public ImageView closeButton;
    /**
     * Held weakly, as in the count view: the owner must keep its own reference to the listener, or
     * onClose is never called.
     */
    public WeakReference<CloseListener> listener;
    public PhotoView photoView;

    public JXShowPanoramaImageView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        GradientDrawable gd  = new GradientDrawable();
        gd.setColor(getResources().getColor(R.color.black));
        // An alpha of 170 out of 255 makes this backdrop darker than the count panel's 125.
        gd.mutate().setAlpha(170);
        this.setBackground(gd);

        photoView = new PhotoView(getContext());
        ViewHelper.assignId(photoView);

        LayoutParams photoViewParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        photoViewParams.matchConstraintPercentHeight = 0.6f;
        photoViewParams.matchConstraintPercentWidth = 0.7f;
        photoViewParams.leftToLeft = photoViewParams.topToTop = photoViewParams.bottomToBottom = photoViewParams.rightToRight = parentId;
        addView(photoView,photoViewParams);

        closeButton = new ImageView(getContext());
        ViewHelper.assignId(closeButton);
        closeButton.setImageResource(R.drawable.panorama_close);

        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.rightToRight = closeParams.bottomToBottom = parentId;
        // The button starts at the bottom-right corner, matching position 2 in setPanelVisibility.
        closeParams.bottomMargin = (int) (173 * onDeviceUpdated);
        closeParams.rightMargin = (int) (40 * onDeviceUpdated);

        addView(closeButton, closeParams);

        closeButton.setOnClickListener(closeClickListener());

    }


    /**
     * Forwards the tap to onClose only when a listener was set and has not been collected.
     */
    public final OnClickListener closeClickListener() {

        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && listener.get() != null) {
                    listener.get().onClose();
                }
            }
        };
    }


    public void setPanelVisibility(int position,boolean visible) {
        // The image gets its own position code for ViewHelper: 3 when position is 0, and 0 for
        // every other value; for example, position 2 passes 0.
        int photoPosition = 0;
        if(position == 0) {
            photoPosition = 3;
        }
        if(visible) {
            if(photoView != null) {
                ViewHelper.showView(photoView,photoPosition);
            }
        } else {
            if(photoView != null) {
                ViewHelper.hideView(photoView,photoPosition);
            }
        }

        if(closeButton!=null) {
            // New params are built each time so the previous corner's constraints are dropped.
            // Positions 0 to 3 give top-right, bottom-left, bottom-right and top-left; any other
            // value leaves the button unconstrained.
            LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if(position == 0) {
                closeParams.rightToRight = closeParams.topToTop = parentId;
                closeParams.topMargin = (int) (173 * onDeviceUpdated);
                closeParams.rightMargin = (int) (40 * onDeviceUpdated);
            } else if (position == 1) {
                closeParams.leftToLeft = closeParams.bottomToBottom = parentId;
                closeParams.bottomMargin = (int) (173 * onDeviceUpdated);
                closeParams.leftMargin = (int) (40 * onDeviceUpdated);
            }  else if (position == 2) {
                closeParams.rightToRight = closeParams.bottomToBottom = parentId;
                closeParams.bottomMargin = (int) (173 * onDeviceUpdated);
                closeParams.rightMargin = (int) (40 * onDeviceUpdated);
            }  else if (position == 3) {
                closeParams.leftToLeft = closeParams.topToTop = parentId;
                closeParams.topMargin = (int) (173 * onDeviceUpdated);
                closeParams.leftMargin = (int) (40 * onDeviceUpdated);
            }
            closeButton.setLayoutParams(closeParams);
        }
    }


    public void setImage(Bitmap bitmap) {
        if(photoView!=null) {
            // The bitmap is handed straight to PhotoView, which provides pinch-zoom and panning
            // over it.
            photoView.setImageBitmap(bitmap);
        }
    }

    public void setListener(CloseListener listener) {
        // Replaces any listener set earlier.
        this.listener = new WeakReference<>(listener);
    }

    public JXShowPanoramaImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


}
