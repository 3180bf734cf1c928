/*
 * An image view that switches between a normal and a selected drawable and makes sure it has a
 * view id. The selecting flag is its only state. showNormal and showSelected change the flag and
 * the image only on a real transition. For that reason configure and setupWithSelection first set
 * the flag to the opposite value, which forces the first image onto the view.
 */
package com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingChoice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JXTrackingIconView extends AppCompatImageView {
    public int viewId;
    public int normalImageRes;
    public int selectedImageRes;
    public boolean selecting = false;

    public int extraValue;

    public JXTrackingIconView(@NonNull Context context) {
        super(context);
        ensureViewId();
    }

    public JXTrackingIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ensureViewId();
    }

    public JXTrackingIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureViewId();
    }

    /**
     * Keeps an id already set in XML or by code and generates one only when the view has none;
     * viewId caches whichever id results.
     */
    public final void ensureViewId() {
        viewId = getId();
        if( viewId == View.NO_ID ){
            setId( View.generateViewId() );
            viewId = getId();
        }
    }

    /**
     * A fresh view starts with selecting false, so calling setSelecting(false) before configure
     * changes nothing and leaves the image unset.
     */
    public void setSelecting(boolean selecting) {
        if(selecting){
            showSelected();
        }
        else{
            showNormal();
        }
    }

    public void showNormal(){
        if (!selecting ){
            return;
        }
        selecting = false;
        setImageResource(normalImageRes);
    }

    public void showSelected(){
        if (selecting ){
            return;
        }
        selecting = true;
        setImageResource(selectedImageRes);
    }

    public void configure(int normalImageRes, int selectedImageRes, boolean selecting) {
        this.normalImageRes = normalImageRes;
        this.selectedImageRes = selectedImageRes;
        // set the opposite state first so that the image is always applied
        if(selecting){
            this.selecting = false;
            showSelected();
        }
        else
        {
            this.selecting = true;
            showNormal();
        }
    }

    public boolean getIsSelecting(){
        return this.selecting;
    }

    /**
     * With a negative normalRes the resources are stored, but no image is applied and the flag is
     * left as it was; otherwise the view is forced onto the normal image.
     */
    public  void setupWithSelection(int normalRes, int selectedRes){
        normalImageRes = normalRes;
        selectedImageRes = selectedRes;
        if(normalImageRes >= 0 ){
            selecting = true;
            showNormal();
        }
    }
}
