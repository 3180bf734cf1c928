/*
 * Shows a small template icon in the top-left corner and, on a tap or after postExpand, hides it
 * and scales a JXGalviRixTemplateUnfoldView in from 0 to 1 over 200ms. The unfold view reports
 * taps on its shrink icon through OnShrinkListener, which this view implements: onShrink scales it
 * back down and restores the icon only once that animation ends. setModel forwards new content to
 * the unfold view so it refreshes in place.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ViewAnimationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import views.ViewHelper;

public class JXGalviRixTemplateView extends JXBaseConstraintLayout implements JXGalviRixTemplateUnfoldView.OnShrinkListener {
    public final static String TAG = JXGalviRixTemplateView.class.getSimpleName();

    public JXMireLorModel model;
    public ImageView templateIcon;
    public JXGalviRixTemplateUnfoldView unfoldView;

    public JXGalviRixTemplateView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixTemplateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor builds the children; bindIconClick needs templateIcon, which
     * setupViews creates.
     */
    public JXGalviRixTemplateView(@NonNull Context context, @Nullable AttributeSet attrs, JXMireLorModel model) {
        super(context, attrs);
        setupViews(model);
        bindIconClick();
    }

    /**
     * Expands 200ms later on the main looper, so it can be called from any thread; unfoldView is
     * checked when the task runs, not when it is posted.
     */
    public void postExpand() {
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (unfoldView != null) {
                    expandUnfoldView();
                }
            }
        }, 200);
    }

    public final void bindIconClick() {
        if (templateIcon != null) {
            templateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandUnfoldView();
                }
            });
        }
    }

    public final void addTemplateIcon() {
        ImageView templateIcon = new ImageView(context);
        ViewHelper.apply(templateIcon);
        templateIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        templateIcon.setImageResource(R.drawable.video_template_icon);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int)((float)5.0f * density);
        params.topMargin = (int)((float)5.0f * density);
        // The chained assignment pins both the icon's top and its left to this layout, with 5dp
        // margins.
        params.topToTop = params.leftToLeft = layoutId;
        templateIcon.setLayoutParams(params);
        this.templateIcon = templateIcon;
        addView(templateIcon);
    }

    public final void addUnfoldView() {
        // Built with the model so its children exist at once; it starts INVISIBLE so only the icon
        // shows, and it is added after the icon so it draws above it when expanded. This view
        // registers itself as the shrink listener.
        JXGalviRixTemplateUnfoldView unfoldView = new JXGalviRixTemplateUnfoldView(context, null, model);
        unfoldView.setShrinkListener(this);
        unfoldView.setVisible(View.INVISIBLE);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToTop = params.leftToLeft = params.rightToRight = params.bottomToBottom = layoutId;
        unfoldView.setLayoutParams(params);
        this.unfoldView = unfoldView;
        addView(unfoldView);
    }

    public final void setupViews(JXMireLorModel model) {
        this.model = model;
        addTemplateIcon();
        addUnfoldView();
    }

    public void releaseUnfoldVideos() {
        if (this.unfoldView != null) {
            this.unfoldView.releaseVideos();
        }
    }

    @Override
    public void onShrink() {
        if (unfoldView != null) {
            // The icon comes back only in onComplete, after the 200ms scale to 0 has finished, so
            // the icon and the unfold view are never shown together; both are checked again at
            // completion time.
            ViewAnimationUtils.scaleFromOrigin(unfoldView, 1.0f, 0.0f, 200L, new ViewAnimationUtils.AnimationCallback() {
                @Override
                public void onComplete() {
                    if (unfoldView != null) {
                        unfoldView.setVisible(View.INVISIBLE);
                    }
                    if (templateIcon != null) {
                        templateIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public final void expandUnfoldView() {
        // The icon is hidden first, and the unfold view is made visible before it scales from 0 to
        // 1, because a view still INVISIBLE would animate unseen. No callback is needed on the way
        // in.
        if (templateIcon != null) {
            templateIcon.setVisibility(View.GONE);
        }
        if (unfoldView != null) {
            unfoldView.setVisible(View.VISIBLE);
            ViewAnimationUtils.scaleFromOrigin(unfoldView, 0.0f, 1.0f, 200L, null);
        }
    }

    public void setModel(JXMireLorModel model) {
        this.model = model;
        if (unfoldView != null) {
            unfoldView.updateContent(model);
        }
    }
}
