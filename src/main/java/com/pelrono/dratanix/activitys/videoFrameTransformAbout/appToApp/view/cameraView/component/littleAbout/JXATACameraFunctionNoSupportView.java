/*
 * Fills its area with black and centres one white 20 sp line of text from the not-supported string
 * resource, whose alpha the host can change through setTipAlpha.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

/**
 * Black overlay with a centered tip telling that the function is not supported.
 */
public class JXATACameraFunctionNoSupportView extends JXBaseConstraintLayout {

    public TextView tipView;

    public JXATACameraFunctionNoSupportView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Neither constructor builds the children; the tip is created in setupViews, so tipView stays
     * null until that runs.
     */
    public JXATACameraFunctionNoSupportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // ============================================================================================================
    // 编排 views 信息
    // ============================================================================================================

    @Override
    public void setupViews() {
        setBackgroundColor(Color.BLACK);

        // tips
        TextView tipView = new TextView(context);
        ViewHelper.assignViewId(tipView);
        tipView.setText(getResources().getString(R.string.app_to_app_not_support_func_tips));
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(20);
        tipView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        this.tipView = tipView;

        ConstraintLayout.LayoutParams tipViewLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        // Pinned to all four parent edges while wrapping its content, the tip sits in the centre
        // both ways.
        tipViewLayoutParams.leftToLeft = parentId;
        tipViewLayoutParams.rightToRight = parentId;
        tipViewLayoutParams.topToTop = parentId;
        tipViewLayoutParams.bottomToBottom = parentId;
        this.addView(tipView, tipViewLayoutParams);
    }

    // ============================================================================================================
    // 操作 views
    // ============================================================================================================

    public void setTipAlpha(int alpha) {
        // Applies only to the tip and leaves the black background opaque; tipView must already
        // have been created by setupViews.
        ViewHelper.setViewAlpha(tipView, alpha);
    }
}
