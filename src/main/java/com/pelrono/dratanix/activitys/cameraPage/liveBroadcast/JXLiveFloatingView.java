/*
 * Builds a floating live-broadcast panel in code: a full-size container holds a square preview
 * area on top, which shows a live icon, and a gray control area below it with three stacked icons
 * for face tracking, camera switching and closing tracking. onInit creates the views and links
 * them with ConstraintLayout constraints, using ids read back right after each ensureId call. Two
 * boolean flags hold the tracking and camera state. The four setters change a flag and swap the
 * matching icon only when the state really changes, and they use drawable ids that
 * initScreenMetrics fills in.
 */
package com.pelrono.dratanix.activitys.cameraPage.liveBroadcast;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.gl.Logger;

import util.ViewIdUtils;

public class JXLiveFloatingView extends JXBaseConstraintLayout {
    // 调试使用
    public static final String TAG = "JXLiveFloatingView";

    /**
     * container fills this view, and previewContainer and controlContainer are stacked inside it,
     * one above the other.
     */
    public ConstraintLayout container, previewContainer;
    public ImageView liveIcon;
    public ConstraintLayout controlContainer;
    /**
     * Each icon is sized to 60% of the control area's width and 25% of its height; trackingIcon is
     * pinned to the top, switchIcon is centred and closeTrackingIcon is pinned to the bottom.
     */
    public ImageView trackingIcon, switchIcon, closeTrackingIcon;

    // 资源id
    public int faceTrackingIconRes,
            faceTrackingSelectedRes,
            frontCameraRes,
            backCameraRes,
            closeTrackingRes,
            closeTrackingSelectedRes;

    // 状态相关
    public boolean trackingSelected = false; // 默认关闭跟踪人脸
    /**
     * The setters' early-return guards read both flags, so the flags must match what the icons
     * currently show.
     */
    public boolean switchedBack = false; // 默认前置摄像头

    public JXLiveFloatingView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        // ensureId gives the new view an id, which the constraints below need; the id is read back
        // so that children can anchor to their parent by id.
        ViewIdUtils.ensureId(container = new ConstraintLayout(getContext()));
        container.setEnabled(false);
        int containingParentId = container.getId();
        container.setClickable(true);
        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Anchored to viewId on the bottom and right; with MATCH_PARENT in both directions the
        // container covers this view.
        containerParams.bottomToBottom = containerParams.rightToRight = viewId;
        addView(container, containerParams);

        ViewIdUtils.ensureId(previewContainer = new ConstraintLayout(getContext()));
        int previewContainerLayoutParamsId = previewContainer.getId();
        previewContainer.setBackgroundColor(Color.TRANSPARENT);
        previewContainer.setClickable(true);
        // A height of 0 lets the constraint system size the view from matchConstraintPercentHeight
        // and the H,1:1 dimension ratio set below.
        ConstraintLayout.LayoutParams previewContainerParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        previewContainerParams.topToTop = containingParentId;
        previewContainerParams.rightToRight = containingParentId;
        previewContainerParams.leftToLeft = containingParentId;
        previewContainerParams.matchConstraintPercentHeight = 0.18f;
        previewContainerParams.dimensionRatio = "H,1:1";
        container.addView(previewContainer, previewContainerParams);

        ViewIdUtils.ensureId(controlContainer = new ConstraintLayout(getContext()));
        int controlContainerLayoutParamsId = controlContainer.getId();
        controlContainer.setBackgroundColor(Color.GRAY);
        controlContainer.setClickable(true);
        ConstraintLayout.LayoutParams controlContainerParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        controlContainerParams.rightToRight = containingParentId;
        controlContainerParams.leftToLeft = containingParentId;
        // The top is anchored to the bottom of the preview rather than to the parent, so the two
        // areas stack; 0.18 plus 0.82 is 1, so a 1000px-tall container splits into 180px and
        // 820px.
        controlContainerParams.topToBottom = previewContainerLayoutParamsId;
        controlContainerParams.matchConstraintPercentHeight = 0.82f;
        container.addView(controlContainer, controlContainerParams);

        ViewIdUtils.ensureId(liveIcon = new ImageView(getContext()));
        liveIcon.getId();
        liveIcon.setImageResource(R.drawable.livefloating_icon);
        liveIcon.setClickable(true);
        ConstraintLayout.LayoutParams liveIconParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Constrained on all four sides to previewContainer, so the icon fills and centres in it.
        liveIconParams.rightToRight = previewContainerLayoutParamsId;
        liveIconParams.leftToLeft = previewContainerLayoutParamsId;
        liveIconParams.bottomToBottom = previewContainerLayoutParamsId;
        liveIconParams.topToTop = previewContainerLayoutParamsId;
        previewContainer.addView(liveIcon, liveIconParams);

        ViewIdUtils.ensureId(trackingIcon = new ImageView(getContext()));
        trackingIcon.getId();
        trackingIcon.setClickable(true);
        trackingIcon.setImageResource(
                R.drawable.jxtrackingselect_face_tracking);
        ConstraintLayout.LayoutParams trackingIconParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        // Only top, left and right are set, so the icon sits at the top of the control area,
        // centred horizontally, covering its upper 25%.
        trackingIconParams.topToTop = controlContainerLayoutParamsId;
        trackingIconParams.rightToRight = controlContainerLayoutParamsId;
        trackingIconParams.leftToLeft = controlContainerLayoutParamsId;
        trackingIconParams.matchConstraintPercentWidth = 0.6f;
        trackingIconParams.matchConstraintPercentHeight = 0.25f;
        controlContainer.addView(trackingIcon, trackingIconParams);

        ViewIdUtils.ensureId(switchIcon = new ImageView(getContext()));
        switchIcon.getId();
        switchIcon.setClickable(true);
        switchIcon.setImageResource(
                R.drawable.jxlive_switchlen_front);
        ConstraintLayout.LayoutParams switchIconParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        switchIconParams.matchConstraintPercentWidth = 0.6f;
        switchIconParams.matchConstraintPercentHeight = 0.25f;
        // Both top and bottom are set, so switchIcon is centred vertically and takes the band from
        // 37.5% to 62.5% of the control area's height.
        switchIconParams.topToTop = controlContainerLayoutParamsId;
        switchIconParams.rightToRight = controlContainerLayoutParamsId;
        switchIconParams.leftToLeft = controlContainerLayoutParamsId;
        switchIconParams.bottomToBottom = controlContainerLayoutParamsId;
        controlContainer.addView(switchIcon, switchIconParams);

        ViewIdUtils.ensureId(closeTrackingIcon = new ImageView(getContext()));
        closeTrackingIcon.getId();
        closeTrackingIcon.setClickable(true);
        closeTrackingIcon.setImageResource(
                R.drawable.jxtrackingselect_close_tracking);
        ConstraintLayout.LayoutParams closeTrackingIconParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        // Only bottom, left and right are set, so this icon takes the lowest 25% of the control
        // area.
        closeTrackingIconParams.rightToRight = controlContainerLayoutParamsId;
        closeTrackingIconParams.leftToLeft = controlContainerLayoutParamsId;
        closeTrackingIconParams.bottomToBottom = controlContainerLayoutParamsId;
        closeTrackingIconParams.matchConstraintPercentWidth = 0.6f;
        closeTrackingIconParams.matchConstraintPercentHeight = 0.25f;
        controlContainer.addView(closeTrackingIcon, closeTrackingIconParams);

        // Each flag is first forced to the opposite value so that the setter's guard does not
        // return early: with trackingSelected true, setFaceTrackingOff sets it to false and
        // applies faceTrackingIconRes, and with switchedBack true, setFrontCamera applies
        // frontCameraRes. The images set above are thus replaced by the resource fields, which
        // initScreenMetrics must have filled before this point.
        trackingSelected = true;
        setFaceTrackingOff();
        switchedBack = true;
        setFrontCamera();
    }

    /**
     * Does nothing when tracking is already on; otherwise it marks tracking on and shows the
     * selected icon. setFaceTrackingOff is the inverse and shows faceTrackingIconRes.
     */
    public void setFaceTrackingOn() {
        if (trackingSelected == true) {
            return;
        }
        trackingSelected = true;
        trackingIcon.setImageResource(faceTrackingSelectedRes);
    }

    public void setFaceTrackingOff() {
        if (trackingSelected == false) {
            return;
        }
        trackingSelected = false;
        trackingIcon.setImageResource(faceTrackingIconRes);
    }

    /**
     * Guarded like the tracking setters: it logs and switches to frontCameraRes only when
     * switchedBack is true, so repeated calls log only once.
     */
    public void setFrontCamera() {
        if (switchedBack == false) {
            return;
        }
        Logger.log(TAG, "浮窗 - 前后摄像头切换 - 切换到普通状态(前置)");
        switchedBack = false;
        switchIcon.setImageResource(frontCameraRes);
    }

    /**
     * Mirror of setFrontCamera: it acts only when switchedBack is false, then marks the back
     * camera and shows backCameraRes.
     */
    public void setBackCamera() {
        if (switchedBack == true) {
            return;
        }
        Logger.log(TAG, "浮窗 - 前后摄像头切换 - 切换到选中状态(后置)");
        switchedBack = true;
        switchIcon.setImageResource(backCameraRes);
    }

    /**
     * Android uses the constructor that takes an AttributeSet when it inflates a view from XML.
     */
    public JXLiveFloatingView(@NonNull Context context,
                              @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // The setters read these drawable ids, so the ids must be in place before onInit makes its
        // final setter calls.
        faceTrackingIconRes = R.drawable.jxtrackingselect_face_tracking;
        faceTrackingSelectedRes = R.drawable.jxtrackingselect_face_tracking_select;
        frontCameraRes = R.drawable.jxlive_switchlen_front;
        backCameraRes = R.drawable.jxlive_switchlen_back;
        closeTrackingRes = R.drawable.jxtrackingselect_close_tracking;
        closeTrackingSelectedRes =
                R.drawable.jxtrackingselect_close_tracking_select;
    }
}
