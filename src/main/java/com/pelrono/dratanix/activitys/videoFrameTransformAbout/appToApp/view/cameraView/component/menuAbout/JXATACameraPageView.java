/*
 * Switches a page between a full-size main container and a gimbal control panel. initViews builds
 * the main container and then calls hideGimbalView, which attaches it, so the page starts on the
 * main view. showGimbalView detaches the main view and attaches the gimbal panel, creating the
 * panel on first use. hideGimbalView removes and discards that panel and re-attaches the main
 * view.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.menuAbout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXATACameraPageView extends JXBaseConstraintLayout {
    public JXBaseConstraintLayout mainView;
    @Nullable public JXATAGimbalControlView gimbalView;

    @Override public void initViews() {
        // addMainView only builds and sizes mainView; it becomes a child through the
        // hideGimbalView call below, so dropping that call leaves the page empty.
        addMainView();
        onInitComplete();
        hideGimbalView();
    }

    public JXATACameraPageView(@NonNull Context context) {
        super(context);
    }

    public final void onInitComplete() {

    }

    public JXATACameraPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXATAGimbalControlView getGimbalView() {
        return gimbalView;
    }

    public JXBaseConstraintLayout getMainView() {
        return mainView;
    }

    /**
     * 添加主视图.
     */
    public final void addMainView() {
        // All four edges are pinned to the parent at MATCH_PARENT, so the container fills this
        // page once it is attached.
        mainView = new JXBaseConstraintLayout(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        mainView.setLayoutParams(layoutParams);
    }

    /**
     * 展示云台控制视图
     */
    public void showGimbalView() {
        if (mainView != null && indexOfChild(mainView) != -1) {
            removeView(mainView);
        }
        // A panel kept from an earlier show is reused: if it is still attached nothing changes,
        // otherwise it is re-added without being rebuilt.
        if (gimbalView != null) {
            if (indexOfChild(gimbalView) != -1) {
                return;
            }
            addView(gimbalView);
            return;
        }
        gimbalView = new JXATAGimbalControlView(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        gimbalView.setLayoutParams(layoutParams);
        addView(gimbalView);
    }

    /**
     * 隐藏云台控制视图
     */
    public void hideGimbalView(){
        if (gimbalView != null && indexOfChild(gimbalView) != -1) {
            removeView(gimbalView);
            // Clearing the reference means the next showGimbalView builds a new panel, so a
            // listener or state set on this one does not carry over.
            gimbalView = null;
        }
        if (mainView != null && indexOfChild(mainView) == -1) {
            addView(mainView);
        }
    }
}
