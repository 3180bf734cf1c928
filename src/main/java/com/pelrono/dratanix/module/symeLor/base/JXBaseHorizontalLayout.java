/*
 * A base view that shows its content turned sideways. onInit builds a full-screen LinearLayout
 * container with its width and height swapped, rotates it, shifts it back into place, adds a
 * ConstraintLayout root inside it and then calls the onLayoutReady hook. Subclasses put their
 * views into rootLayout and anchor them to rootLayoutId. Clicks are refused for half a second
 * after the view attaches to a window. The camera session queries return fixed values, which
 * subclasses may override.
 */
package com.pelrono.dratanix.module.symeLor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import ui.fragments.LayoutParamsFactory;

import app.camera.callback.CameraSessionState;

import app.util.ViewRotationUtils;

import recording.RecordFlowController;

import java.lang.ref.WeakReference;

public class JXBaseHorizontalLayout extends JXBaseConstraintLayout implements
        CameraSessionState {

    public static final String TAG = "JXBaseHorizontalLayout";
    public static final int CLICK_DELAY_MS = 500;

    /**
     * Time of the last attach in milliseconds; it stays 0 until the first attach, so isClickable
     * reports true before then.
     */
    public long lastAttachTime = 0L;

    public int rootLayoutId;
    public int containerId;
    public LinearLayout container;
    public ConstraintLayout rootLayout;

    public int viewType;

    // 2 rotates the container by 90 degrees, any other value by 270 degrees
    public int orientation;

    /**
     * Held weakly so this view does not keep the controller reachable; get() may return null.
     */
    public WeakReference<RecordFlowController> listener;

    public JXBaseHorizontalLayout(@NonNull Context context) {
        super(context);
    }

    public void applyTransparentBackground() {
        setRoundedBackgroundBlack(0, 0, getResources().getColor(com.aochuan.dratanix.R.color.transparent), 210);
    }

    public JXBaseHorizontalLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs container and containerId, so onInit calls it only after the container exists and
     * before onLayoutReady; from then on subclasses can read rootLayout and rootLayoutId.
     */
    public final void addRootLayout(){
        ConstraintLayout rootLayout = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.create(rootLayout, -1, -1);
        layoutParams.leftToLeft = containerId;
        layoutParams.topToTop = containerId;
        layoutParams.rightToRight = containerId;
        layoutParams.bottomToBottom = containerId;
        rootLayout.setLayoutParams(layoutParams);
        rootLayoutId = rootLayout.getId();
        this.rootLayout = rootLayout;
        container.addView(rootLayout);
    }

    public void onLayoutReady() {

    }

    public void setListener(RecordFlowController listener){
        this.listener = new WeakReference<>(listener);
    }

    public void setViewType(int viewType){
        this.viewType = viewType;
    }

    public int getViewType(){
        return viewType;
    }

    @Override
    public boolean isClickable() {
        // Example: attached at t, a check at t+300 gives 300 < 500 and reports not clickable; from
        // t+500 on it reports clickable.
        return System.currentTimeMillis() - lastAttachTime >= CLICK_DELAY_MS;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        lastAttachTime = System.currentTimeMillis();
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // The value 2 makes onInit rotate the container by 90 degrees instead of 270.
        this.orientation = 2;
    }

    @Override
    public void onInit() {
        applyTransparentBackground();

        LinearLayout container = new LinearLayout(context);
        ViewRotationUtils.ensureViewId(container);
        containerId = container.getId();
        this.container = container;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Width and height are swapped so the container covers the screen once it is turned a
        // quarter turn; on a 1080 x 2340 screen it is 2340 wide and 1080 tall.
        layoutParams.width = this.screenHeight;
        layoutParams.height = this.screenWidth;
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(layoutParams);
        container.setRotation(this.orientation == 2 ? 90f : 270f);
        // Rotation turns the view about its centre, so the swapped box is moved until its centre
        // meets the screen's: for 1080 x 2340, Y becomes (2340 - 1080) / 2 = 630 and X becomes
        // (1080 - 2340) / 2 = -630.
        container.setY((this.screenHeight - this.screenWidth) / 2);
        container.setX((this.screenWidth - this.screenHeight) / 2);
        // The container is added before addRootLayout, which puts the root inside it.
        addView(container);
        addRootLayout();
        onLayoutReady();
    }

    /**
     * Fixed session answers: this class reports true for previewing, flash on, tracking,
     * configured and ready, and false for the rest; JXSymeLorView overrides isSessionActive and
     * isRecording.
     */
    @Override
    public boolean isFrontCamera() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isPreviewing() {
        return true;
    }

    @Override
    public boolean isSwitching() {
        return false;
    }

    @Override
    public boolean isSessionActive() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isCaptureEnabled() {
        return false;
    }

    @Override
    public boolean isFlashOn() {
        return true;
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean isExposureLocked() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
