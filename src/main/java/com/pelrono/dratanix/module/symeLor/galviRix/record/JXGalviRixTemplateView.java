/*
 * Shows a small video icon that expands, through an animated height change, into a
 * JXGalviRixTemplateUnfoldView built from the same model, and collapses back when that panel
 * reports a fold. prepareExpand measures the panel while it is laid out but invisible, shrinks it,
 * then animates it open to the measured height. onFold animates the panel closed and restores the
 * icon. Video control and model updates are passed straight down to the panel.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import app.util.ViewAnimations;
import util.ViewIdUtils;

public class JXGalviRixTemplateView extends JXBaseConstraintLayout implements JXGalviRixTemplateUnfoldView.FoldListener {
    public final static String TAG = JXGalviRixTemplateView.class.getSimpleName();

    public JXMireLorModel model;
    public ImageView icon;
    public JXGalviRixTemplateUnfoldView unfoldView;
    /**
     * Target height for expand. It stays -1 until the delayed task in prepareExpand reads the
     * panel's laid-out height, so an icon tap before then passes -1 to ViewAnimations.
     */
    public int unfoldedHeight = -1;

    public JXGalviRixTemplateView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixTemplateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXGalviRixTemplateView(@NonNull Context context, @Nullable AttributeSet attrs, JXMireLorModel model) {
        super(context, attrs);

        setupViews(model);
        setupClickListener();
    }

    /**
     * Relies on the panel having been laid out by the time the delayed task runs: it hides the
     * icon now, then 200 ms later on the main thread records the panel's height, shrinks it and
     * starts the expand animation.
     */
    public void prepareExpand() {
        if (icon != null) {
            icon.setVisibility(GONE);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (unfoldView != null) {
                    unfoldedHeight = unfoldView.getHeight();
                    // Setting the height to 1 px makes expandHeight start from almost nothing
                    // rather than from the full measured size.
                    unfoldView.getLayoutParams().height = 1;
                    unfoldView.requestLayout();

                    unfoldView.setVisible(GONE);
                    expand();
                }
            }
        }, 200);
    }

    /**
     * Needs icon, so it has an effect only after setupViews.
     */
    public final void setupClickListener() {
        if (icon != null) {
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expand();
                }
            });
        }
    }

    /**
     * icon is used without a null check, so setupViews must have run before this is called.
     */
    public final void expand() {
        icon.setVisibility(View.GONE);
        if (unfoldView != null) {
            ViewAnimations.expandHeight(unfoldView, unfoldedHeight, 200);
        }
    }

    /**
     * Called by the panel's shrink tap; the icon reappears only once the collapse animation ends.
     */
    @Override
    public void onFold() {
        if (unfoldView != null) {
            ViewAnimations.collapseHeight(unfoldView, new ViewAnimations.AnimationEndListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    if (icon != null) {
                        icon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public final void addIcon() {
        ImageView icon = new ImageView(context);
        ViewIdUtils.ensureViewId(icon);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setImageResource(R.drawable.video_template_icon);
        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        imageParams.leftToLeft = viewId;
        imageParams.topToTop = viewId;
        icon.setLayoutParams(imageParams);
        this.icon = icon;
        addView(icon);
    }

    public final void addUnfoldView() {
        JXGalviRixTemplateUnfoldView view = new JXGalviRixTemplateUnfoldView(context, null, model);
        view.setFoldListener(this);
        // INVISIBLE, unlike GONE, still takes part in layout, so the panel gets a real height for
        // prepareExpand to read.
        view.setVisible(INVISIBLE);
        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        imageParams.leftToLeft = viewId;
        imageParams.topToTop = viewId;
        imageParams.rightToRight = viewId;
        imageParams.bottomToBottom = viewId;
        view.setLayoutParams(imageParams);
        this.unfoldView = view;
        addView(view);
    }

    /**
     * The icon is added before the panel, so the panel is drawn above it.
     */
    public final void setupViews(JXMireLorModel model) {
        this.model = model;
        addIcon();
        addUnfoldView();
    }

    /**
     * This method, releaseVideos and updateModel only forward to the panel when it exists; the
     * short constructors never create it.
     */
    public void stopVideos() {
        if (unfoldView != null) {
            unfoldView.stopVideos();
        }
    }

    public void releaseVideos() {
        if (unfoldView != null) {
            unfoldView.releaseVideos();
        }
    }

    public void updateModel(JXMireLorModel model) {
        this.model = model;
        if (unfoldView != null) {
            unfoldView.updateModel(model);
        }
    }
}
