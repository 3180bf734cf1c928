/*
 * Builds a sideways container inside an upright view: a vertical LinearLayout sized viewWidth by
 * viewHeight is rotated 90 or 270 degrees and shifted so it covers the view turned on its side,
 * and a ConstraintLayout inside it becomes the area that subclasses fill. setupViews keeps a fixed
 * order: transparent background, rotated linear layout, content layout, then the initChildViews
 * hook. onAttachedToWindow records the time so isClickable reports false for 500 ms after each
 * attach. A RecordFlowController is held weakly, and the CameraFeatures queries return constants
 * that subclasses may override.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callback2.CameraFeatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

import controller.RecordFlowController;

import java.lang.ref.WeakReference;

import ui.fragments.LayoutParamsFactory;

public class JXBaseHorizontalLayout extends JXBaseConstraintLayout implements CameraFeatures {

    public static final String TAG = "JXBaseHorizontalLayout";
    
    /**
     * Milliseconds after each attach during which isClickable reports false.
     */
    public static final int CLICK_INTERVAL_MS = 500;
    /**
     * Set in onAttachedToWindow; while it is still 0, the difference in isClickable equals the
     * current time, so the view reports clickable.
     */
    public long lastAttachTime = 0;

    public LinearLayout linearLayout;
    public int linearLayoutId;
    public ConstraintLayout contentLayout;
    public int contentLayoutId;

    /**
     * initConfig sets 2, which rotates the inner layout by 90 degrees in setupViews; any other
     * value rotates it by 270.
     */
    public int orientation;
    public int viewType;

    /**
     * Held weakly so this view does not keep the controller alive, and get() returns null once the
     * controller is collected.
     */
    public WeakReference<RecordFlowController> listenerRef;

    public JXBaseHorizontalLayout(@NonNull Context context) {
        super(context);
    }

    public JXBaseHorizontalLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initConfig() {
        super.initConfig();
        orientation = 2;
    }

    @Override
    public void setupViews() {
        setTransparentBackground();

        LinearLayout linearLayout = new LinearLayout(context);
        // The id is assigned before it is read, so addContentLayout can use linearLayoutId in its
        // constraints.
        ViewHelper.assignId(linearLayout);
        this.linearLayoutId = linearLayout.getId();
        this.linearLayout = linearLayout;
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linearLayoutParam);
        // The rotation turns about the view's centre, because no pivot is set, so the box keeps
        // its centre but swaps its visible width and height.
        linearLayout.setRotation(this.orientation == 2 ? 90.f : 270.f);
        // These offsets move the rotated box back to the origin. With viewWidth 1080 and
        // viewHeight 1920, Y is -420 and X is 420, which moves the visible 1920 by 1080 box from
        // left -420, top 420 to left 0, top 0.
        linearLayout.setY((viewWidth - viewHeight) / 2);
        linearLayout.setX((viewHeight - viewWidth) / 2);
        this.addView(linearLayout);

        // This must run after this.linearLayout is stored, because addContentLayout adds into it
        // and reads linearLayoutId. initChildViews comes last so subclasses find contentLayout
        // ready.
        addContentLayout();
        initChildViews();
    }

    public int getViewType() {
        return viewType;
    }

    // Ignores clicks that arrive too soon after the view was attached
    @Override
    public boolean isClickable() {
        // If attach happened at time t, a check at t+300 returns false and a check at t+500
        // returns true.
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastAttachTime) >= CLICK_INTERVAL_MS;
    }

    public void initChildViews() {
    }

    public void setTransparentBackground() {
        setBackground(0, 0, getResources().getColor(R.color.transparent), 210);
    }

    public final void addContentLayout() {
        ConstraintLayout contentLayout = new ConstraintLayout(context);
        // Passes -1 for both sizes, which is the numeric value of MATCH_PARENT in Android layout
        // params.
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(contentLayout, -1, -1);
        layoutParams.leftToLeft = this.linearLayoutId;
        layoutParams.topToTop = this.linearLayoutId;
        layoutParams.rightToRight = this.linearLayoutId;
        layoutParams.bottomToBottom = this.linearLayoutId;
        contentLayout.setLayoutParams(layoutParams);
        this.contentLayoutId = contentLayout.getId();
        this.contentLayout = contentLayout;
        this.linearLayout.addView(contentLayout);
    }

    public void setListener(RecordFlowController listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        lastAttachTime = System.currentTimeMillis();
    }

    /**
     * Muted, upside down, stabilized, overlay shown, torch on, exposure enabled and recording
     * report true here; flash available, focus locked, grid visible, auto white balance, mirrored,
     * locked and granted report false.
     */
    @Override
    public boolean isMuted() {
        return true;
    }

    @Override
    public boolean isUpsideDown() {
        return true;
    }

    @Override
    public boolean isStabilized() {
        return true;
    }

    @Override
    public boolean isOverlayShown() {
        return true;
    }

    @Override
    public boolean isFlashAvailable() {
        return false;
    }

    @Override
    public boolean isTorchOn() {
        return true;
    }

    @Override
    public boolean isExposureEnabled() {
        return true;
    }

    @Override
    public boolean isFocusLocked() {
        return false;
    }

    @Override
    public boolean isGridVisible() {
        return false;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return false;
    }

    @Override
    public boolean isMirrored() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isGranted() {
        return false;
    }
}
