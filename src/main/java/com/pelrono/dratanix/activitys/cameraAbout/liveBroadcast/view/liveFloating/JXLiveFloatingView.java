/*
 * Builds a floating control panel in code: a container filling the parent holds a square icon
 * panel on top and a grey panel below it with three icons for face tracking, camera switch and
 * closing tracking. initData stores the drawable ids, and initView reads them when it sets the
 * starting images, so initData has to have run before initView. Two flags record the face-tracking
 * and back-camera states. The show methods change an icon only when its flag actually flips, so
 * repeated calls do nothing.
 */
package com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast.view.liveFloating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.buffer.LogUtils;
import views.ViewHelper;

/**
 * 直播页 - 悬浮窗视图
 * 包含人脸跟踪、切换镜头、关闭跟踪三个图标
 */
public class JXLiveFloatingView extends JXBaseConstraintLayout {

    /**
     * 日志标签
     */
    public static final String TAG = "JXLiveFloatingView";
    public ConstraintLayout containerLayout;
    public ConstraintLayout bottomPanel;
    public ConstraintLayout iconPanel;
    public ImageView iconView;
    public ImageView faceTrackingIconView;
    public ImageView cameraSwitchIconView;
    public ImageView closeTrackingIconView;
    /**
     * Drawable ids for the normal and selected images of each icon, filled in by initData. Until
     * then they hold 0.
     */
    public int faceTrackingRes;
    public int faceTrackingSelectedRes;
    public int backCameraRes;
    public int frontCameraRes;
    public int closeTrackingRes;
    public int closeTrackingSelectedRes;

    /**
     * True when the face-tracking icon shows its selected image. The show methods compare against
     * it before touching the view.
     */
    public boolean faceTrackingSelected = false;
    /**
     * True when the switch icon shows the back-camera image, false for the front one.
     */
    public boolean backCameraSelected = false;


    public JXLiveFloatingView(@NonNull Context context) {
        super(context);
    }

    public JXLiveFloatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initData() {
        super.initData();
        faceTrackingRes = R.drawable.jxtrackingselect_face_tracking;
        faceTrackingSelectedRes = R.drawable.jxtrackingselect_face_tracking_select;
        backCameraRes = R.drawable.jxlive_switchlen_back;
        frontCameraRes = R.drawable.jxlive_switchlen_front;
        closeTrackingRes = R.drawable.jxtrackingselect_close_tracking;
        closeTrackingSelectedRes = R.drawable.jxtrackingselect_close_tracking_select;
    }

    @Override
    public void initView() {
        containerLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(containerLayout);
        int containerLayoutId = containerLayout.getId();
        containerLayout.setClickable(true);
        // Clickable yet disabled: an Android view in this state still consumes touch events but
        // fires no click.
        containerLayout.setEnabled(false);
        LayoutParams containerLayoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Only right and bottom constraints are set. With MATCH_PARENT on both axes, the container
        // covers the whole view anyway.
        containerLayoutLayoutParams.rightToRight = parentId;
        containerLayoutLayoutParams.bottomToBottom = parentId;
        addView(containerLayout, containerLayoutLayoutParams);
        iconPanel = new ConstraintLayout(getContext());
        ViewHelper.assignId(iconPanel);
        int iconPanelId = iconPanel.getId();
        iconPanel.setBackgroundColor(Color.TRANSPARENT);
        iconPanel.setClickable(true);
        // With MATCH_CONSTRAINT the size comes from the constraints.
        LayoutParams iconPanelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        // H,1:1 tells ConstraintLayout to derive the height from the width at a 1:1 ratio, so at
        // full width the icon panel is square.
        iconPanelLayoutParams.dimensionRatio = "H,1:1";
        // This 0.18 height percentage and the grey panel's 0.82 add up to 1.
        iconPanelLayoutParams.matchConstraintPercentHeight = 0.18f;
        iconPanelLayoutParams.leftToLeft = containerLayoutId;
        iconPanelLayoutParams.rightToRight = containerLayoutId;
        iconPanelLayoutParams.topToTop = containerLayoutId;
        containerLayout.addView(iconPanel, iconPanelLayoutParams);
        bottomPanel = new ConstraintLayout(getContext());
        ViewHelper.assignId(bottomPanel);
        int bottomPanelId = bottomPanel.getId();
        bottomPanel.setBackgroundColor(Color.GRAY);
        bottomPanel.setClickable(true);
        LayoutParams bottomPanelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        bottomPanelLayoutParams.rightToRight = containerLayoutId;
        // Hangs the grey panel directly under the icon panel. It has no bottom constraint.
        bottomPanelLayoutParams.topToBottom = iconPanelId;
        bottomPanelLayoutParams.leftToLeft = containerLayoutId;
        bottomPanelLayoutParams.matchConstraintPercentHeight = 0.82f;
        containerLayout.addView(bottomPanel, bottomPanelLayoutParams);
        iconView = new ImageView(getContext());
        ViewHelper.assignId(iconView);
        iconView.setImageResource(R.drawable.livefloating_icon);
        iconView.setClickable(true);
        // The logo is constrained to the icon panel on all four sides, so it fills it.
        LayoutParams iconViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconViewLayoutParams.rightToRight = iconPanelId;
        iconViewLayoutParams.leftToLeft = iconPanelId;
        iconViewLayoutParams.topToTop = iconPanelId;
        iconViewLayoutParams.bottomToBottom = iconPanelId;
        iconPanel.addView(iconView, iconViewLayoutParams);

        faceTrackingIconView = new ImageView(getContext());
        ViewHelper.assignId(faceTrackingIconView);
        faceTrackingIconView.setClickable(true);
        faceTrackingIconView.setImageResource(R.drawable.jxtrackingselect_face_tracking);

        // Each of the three icons asks for 60% of the grey panel's width and 25% of its height and
        // is centred horizontally. They differ only in how they are anchored vertically.
        ConstraintLayout.LayoutParams faceTrackingIconViewLayoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        faceTrackingIconViewLayoutParams.matchConstraintPercentHeight = 0.25f;
        faceTrackingIconViewLayoutParams.matchConstraintPercentWidth = 0.6f;
        faceTrackingIconViewLayoutParams.leftToLeft = bottomPanelId;
        faceTrackingIconViewLayoutParams.rightToRight = bottomPanelId;
        // Top-anchored, so the face-tracking icon sits at the top of the grey panel.
        faceTrackingIconViewLayoutParams.topToTop = bottomPanelId;
        bottomPanel.addView(faceTrackingIconView, faceTrackingIconViewLayoutParams);

        cameraSwitchIconView = new ImageView(getContext());
        ViewHelper.assignId(cameraSwitchIconView);
        cameraSwitchIconView.setClickable(true);
        cameraSwitchIconView.setImageResource(R.drawable.jxlive_switchlen_front);

        LayoutParams cameraSwitchIconViewLayoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        cameraSwitchIconViewLayoutParams.matchConstraintPercentHeight = 0.25f;
        cameraSwitchIconViewLayoutParams.matchConstraintPercentWidth = 0.6f;
        // Top and bottom are both constrained, so the switch icon is centred vertically between
        // the other two.
        cameraSwitchIconViewLayoutParams.bottomToBottom = bottomPanelId;
        cameraSwitchIconViewLayoutParams.topToTop = bottomPanelId;
        cameraSwitchIconViewLayoutParams.leftToLeft = bottomPanelId;
        cameraSwitchIconViewLayoutParams.rightToRight = bottomPanelId;
        bottomPanel.addView(cameraSwitchIconView, cameraSwitchIconViewLayoutParams);

        closeTrackingIconView = new ImageView(getContext());
        ViewHelper.assignId(closeTrackingIconView);
        closeTrackingIconView.setClickable(true);
        closeTrackingIconView.setImageResource(R.drawable.jxtrackingselect_close_tracking);

        LayoutParams closeTrackingIconViewLayoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        closeTrackingIconViewLayoutParams.matchConstraintPercentHeight = 0.25f;
        closeTrackingIconViewLayoutParams.matchConstraintPercentWidth = 0.6f;
        closeTrackingIconViewLayoutParams.leftToLeft = bottomPanelId;
        closeTrackingIconViewLayoutParams.rightToRight = bottomPanelId;
        // Bottom-anchored, mirroring the face-tracking icon at the top.
        closeTrackingIconViewLayoutParams.bottomToBottom = bottomPanelId;
        bottomPanel.addView(closeTrackingIconView, closeTrackingIconViewLayoutParams);


        // The flag is forced to true first so that showFaceTrackingNormal passes its guard and
        // actually applies faceTrackingRes. With the default false it would return early. The same
        // holds for backCameraSelected and showFrontCamera below.
        faceTrackingSelected = true;
        showFaceTrackingNormal();
        backCameraSelected = true;
        showFrontCamera();

    }

    /**
     * 更改跟踪图标去跟踪选中状态
     */
    public void showFaceTrackingSelected() {
        // If the icon is already selected, the method returns without resetting the image.
        if (faceTrackingSelected) {
            return;
        }
        faceTrackingSelected = true;
        faceTrackingIconView.setImageResource(faceTrackingSelectedRes);
    }

    /**
     * 更改跟踪图标更改为普通状态
     */
    public void showFaceTrackingNormal() {
        if (!faceTrackingSelected) {
            return;
        }
        faceTrackingSelected = false;
        faceTrackingIconView.setImageResource(faceTrackingRes);
    }

    /**
     * 切换镜头图标到选中状态（后置）
     */
    public void showBackCamera() {
        // Returns early when the back image is already shown, so the log and setImageResource run
        // only on a real change.
        if (backCameraSelected) {
            return;
        }
        LogUtils.error(TAG,"浮窗 - 前后摄像头切换 - 切换到选中状态(后置)");
        backCameraSelected = true;
        cameraSwitchIconView.setImageResource(backCameraRes);
    }

    /**
     * 切换镜头图标到普通状态（前置）
     */
    public void showFrontCamera() {
        // Counterpart of showBackCamera: runs only when switching from back to front.
        if (!backCameraSelected) {
            return;
        }
        LogUtils.error(TAG,"浮窗 - 前后摄像头切换 - 切换到普通状态(前置)");
        backCameraSelected = false;
        cameraSwitchIconView.setImageResource(frontCameraRes);
    }
}
