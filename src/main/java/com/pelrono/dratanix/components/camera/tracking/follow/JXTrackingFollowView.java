/*
 * A transparent frame holding a JXTrackingFollowItemView that fills it and a 30 dp close image
 * anchored at its top-right corner. onInit builds these in a fixed order (item view, then close
 * button, then click handler), since attachCloseListener does nothing while closeButton is null. A
 * click on the button calls onClose on a listener held only weakly, and does nothing if none is
 * set or it has been collected. The border calls pass straight to the item view, which must
 * already exist.
 */
package com.pelrono.dratanix.components.camera.tracking.follow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;

public class JXTrackingFollowView extends JXBaseConstraintLayout {

    public WeakReference<CloseListener> listener;

    public ImageView closeButton;

    public JXTrackingFollowView(@NonNull Context context) {
        super(context);
    }

    public JXTrackingFollowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until addItemView runs; applyRedBorder and applyLimeBorder dereference it without a
     * check.
     */
    public JXTrackingFollowItemView itemView;

    public void applyRedBorder() {
        itemView.applyRedBorder();
    }


    public void applyLimeBorder() {
        itemView.applyLimeBorder();
    }


    public interface CloseListener {
        // 关闭
        void onClose();
    }

    public final void addCloseButton() {

        ImageView imageView = new ImageView(context);
        ViewRotationUtils.ensureViewId(imageView);
        closeButton = imageView;

        imageView.setImageResource(R.drawable.tracking_follow_close_btn);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Sizes are dp scaled by density: at density 2.0 the button is 60 px square with -30 px
        // top and right margins.
        lp.setMargins(0, -(int) (15 * density), -(int) (15 * density), 0);
        lp.height = (int) (30 * density);
        lp.width = (int) (30 * density);
        lp.topToTop = viewId;
        lp.rightToRight = viewId;

        addView(imageView, lp);

    }


    public void updateCloseVisibility(int autoTrackingStatus) {
        // Only hides the button, for any status other than 2; status 2 leaves the visibility as it
        // is, and nothing here shows it again.
        if (closeButton != null && autoTrackingStatus != 2) {
            closeButton.setVisibility(INVISIBLE);
        }
    }

    public final void addItemView() {
        JXTrackingFollowItemView view = new JXTrackingFollowItemView(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftToLeft = viewId;
        lp.rightToRight = viewId;
        lp.topToTop = viewId;
        lp.bottomToBottom = viewId;
        itemView = view;
        addView(view, lp);
    }


    public void setListener(CloseListener listener) {
        // Each call wraps the given listener in a new weak reference; a null listener leaves
        // clicks with no effect.
        this.listener = new WeakReference<>(listener);
    }


    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        setBackground(drawable);
        addItemView();
        addCloseButton();
        attachCloseListener();
    }

    public final void attachCloseListener() {
        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onClose();
                    }
                }
            });
        }
    }
}
