/*
 * Builds a modal overlay inside a caller-supplied ConstraintLayout: a full-size mask layer, hidden
 * at first, that holds a rounded dialog panel sized from the FadeConfig. The constructor runs
 * initViews, which must create the mask before the panel because the panel is added into the mask
 * and anchored to its id. show reveals the mask and dismiss removes it; when the config is
 * animated they also add or remove this view in the DialogManager singleton.
 */
package com.pelrono.dratanix.components.base.dialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.style3.FadeConfig;
import app.dialog2.DialogManager;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

public class JXBaseDialogView extends JXBaseConstraintLayout{
    public JXBaseConstraintLayout maskLayout;
    public JXBaseConstraintLayout dialogView;
    public FadeConfig configure;

    public final ConstraintLayout parentLayout;

    /**
     * Optional; each callback site checks it for null first.
     */
    public DialogListener listener;
    
    public interface DialogListener {
        default void onBackgroundTouch(JXBaseDialogView view) {}
        default void onDismissed(JXBaseDialogView view) {}
        default void onShown(JXBaseDialogView view) {}
    }
    
    public JXBaseDialogView(@NonNull Context context, ConstraintLayout parentLayout, FadeConfig config) {
        super(context);
        this.parentLayout = parentLayout;
        this.configure = config;
        initViews();
    }

    /**
     * Only a first-finger ACTION_DOWN with the config enabled acts: mode 0 dismisses, mode 1
     * notifies the listener. Returning true for every event makes the mask consume all touches, so
     * views beneath the overlay never get them.
     */
    private boolean handleTouch(FadeConfig fcg, View view, MotionEvent event) {
        if (fcg.enabled && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // 模式 0：关闭弹窗；模式 1：通知监听器
            switch (fcg.mode) {
                case 0:
                    dismiss();
                    break;
                case 1:
                    if (listener != null) {
                        listener.onBackgroundTouch(this);
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void applyDialogAnimation(int duration, boolean isFadeIn) {
        if (isFadeIn) {
            if (dialogView != null) {
                ViewHelper.fadeIn( dialogView, duration);
            }
        } else {
            if (dialogView != null) {
                ViewHelper.fadeOut(dialogView, duration);
            }
        }
    }

    public FadeConfig getConfigure() {
        return configure;
    }

    public JXBaseConstraintLayout getDialogView() {
        return dialogView;
    }
    
    /**
     * Removing the mask also detaches dialogView, its child; the listener hears onDismissed only
     * after removal.
     */
    public void dismiss() {
        if (parentLayout == null)
            return;
        
        parentLayout.removeView(maskLayout);
        if (configure.animated) {
            DialogManager.getInstance().removeDialog(this);
        }

        if (listener != null) {
            listener.onDismissed(this);
        }
    }
    
    /**
     * Panel width is fcg.maxAlpha of the mask's width, and its wrap-content height is capped at
     * screenWidth times the same value; e.g. 0.8 and 1000 give 80% width and an 800 px cap.
     */
    public final void addDialogView() {
        JXBaseConstraintLayout dv = maskLayout;
        int baseId = dv.getId();

        FadeConfig fcg = configure;
        JXBaseConstraintLayout baseLayout = new JXBaseConstraintLayout(getContext());
        baseLayout.setRoundedBackground(10,0,0,-1, 255);
        this.dialogView = baseLayout;

        ConstraintLayout.LayoutParams childParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // 按屏幕宽度的比例限制弹窗宽度
        childParams.matchConstraintPercentWidth = fcg.maxAlpha;
        childParams.matchConstraintMaxHeight = (int) (screenWidth * fcg.maxAlpha);
        childParams.leftToLeft = baseId;
        childParams.rightToRight = baseId;
        childParams.topToTop = baseId;
        childParams.bottomToBottom = baseId;
        dv.addView(baseLayout, childParams);
    }

    /**
     * The mask starts INVISIBLE, so nothing shows before show(). The lambda captures fcg now, so
     * replacing the configure field later does not change touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void addMaskView() {
        FadeConfig fcg = configure;
        JXBaseConstraintLayout maskLayout = new JXBaseConstraintLayout(getContext());
        this.maskLayout = maskLayout;
        maskLayout.setVisibility(View.INVISIBLE);
        maskLayout.setOnTouchListener((v, event) -> handleTouch(fcg, v, event));
        maskLayout.setDialogBackgroundStyle(0);
        
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentLayout.addView(maskLayout, params);
    }

    
    /**
     * Called from the constructor, so an onViewsCreated override runs before the subclass's own
     * field initializers.
     */
    public final void initViews() {
        addMaskView();
        addDialogView();
        onViewsCreated();
    }
    
    /**
     * 视图创建完成回调
     * 子类可以重写此方法进行额外的视图设置
     */
    public void onViewsCreated() {
        // 子类可以重写此方法进行额外的视图设置
    }

    /**
     * Ignored when configure.visible is false; only the panel fades, not the mask.
     */
    public void animateDialog(int duration, boolean fadeIn) {
        if (!configure.visible) {
            return;
        }

        applyDialogAnimation(duration, fadeIn);
    }

    /**
     * Returns silently when no mask exists.
     */
    public void show() {
        if(maskLayout == null)
            return;
        
        maskLayout.setVisibility(View.VISIBLE);
        if (configure.animated) {
            DialogManager.getInstance().addDialog(this);
        }

        if (listener != null) {
            listener.onShown(this);
        }
    }
    
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
    
}
