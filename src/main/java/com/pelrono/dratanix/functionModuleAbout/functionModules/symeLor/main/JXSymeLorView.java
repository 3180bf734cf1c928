/*
 * Places template cards in the base layout's rotated content area and turns card clicks into
 * switch-controller calls and listener callbacks. The five-argument constructor builds a
 * SwitchController from the ParamsProvider, then setCardKeys stores both keys and adds the mirror
 * card. Each card is built with a type, 0 for the mirror card and 1 for the template card, which
 * matches the cases in onUseClick; that method disables or enables the controller and then passes
 * the type to a weakly held Listener. isCompactLayout returns true, so the card layout takes its
 * compact branches.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.callback.ParamsProvider;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.main.view.JXSymeLorCardView;

import java.lang.ref.WeakReference;

import ui.control.SwitchController;

public class JXSymeLorView extends JXBaseHorizontalLayout
        implements JXSymeLorCardView.OnUseClickListener {

    public static final String TAG = "JXSymeLorView";

    public JXSymeLorCardView mirrorCard;
    public JXSymeLorCardView templateCard;

    public int mirrorCardId;
    public String templateKey;
    public String mirrorKey;

    /**
     * Stays null when the view is built with the one- or two-argument constructor; onUseClick
     * checks for this before each call.
     */
    public SwitchController presenter;

    /**
     * Weak, so the view does not keep its listener alive; callbacks are skipped once it is gone.
     */
    public WeakReference<Listener> symeLorListenerRef;

    public JXSymeLorView(@NonNull Context context) {
        super(context);
    }

    public JXSymeLorView(@NonNull Context context, @Nullable AttributeSet attrs,
                               String mirrorKey, String templateKey,
                               ParamsProvider paramsProvider) {
        super(context, attrs);
        // The controller is created before setCardKeys adds a card, so it exists before any card
        // can report a click.
        this.presenter = new SwitchController(paramsProvider);
        setCardKeys(mirrorKey, templateKey);
    }

    public final void addTemplateCard() {
        String title = context.getString(R.string.master_template);
        String caption = context.getString(R.string.master_template_caption);
        templateCard = new JXSymeLorCardView(context, null,
                templateKey, title, caption, 1);
        ConstraintLayout.LayoutParams templateCardParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        if (!isCompactLayout()) {
            templateCardParams.leftMargin = (int) (70 * onDeviceUpdated);
        }
        // In compact mode a card takes 55% of the content width and 82% of its height; otherwise
        // it takes 36.5% and 60%. For a 1920 by 1080 area, compact gives about 1056 by 885 px.
        templateCardParams.matchConstraintPercentWidth = isCompactLayout() ? 0.550f : 0.365f;
        templateCardParams.matchConstraintPercentHeight = isCompactLayout() ? 0.82f : 0.60f;
        // This runs in both modes and replaces the 70-unit margin set in the non-compact branch.
        templateCardParams.leftMargin = (int) (10 * onDeviceUpdated);
        templateCardParams.topToTop = contentLayoutId;
        // With both sides constrained, a compact card is centred horizontally; otherwise the
        // template card sits to the right of the mirror card.
        if (isCompactLayout()) {
            templateCardParams.leftToLeft = contentLayoutId;
            templateCardParams.rightToRight = contentLayoutId;
        } else {
            templateCardParams.leftToRight = mirrorCardId;
        }
        templateCardParams.bottomToBottom = contentLayoutId;
        contentLayout.addView(templateCard, templateCardParams);
        templateCard.setListener(this);
    }

    public final void addMirrorCard() {
        String title = context.getString(R.string.mirror_template);
        String caption = context.getString(R.string.mirror_template_caption);
        mirrorCard = new JXSymeLorCardView(context, null,
                mirrorKey, title, caption, 0);
        // Stored so the template card's non-compact constraint can place itself to the right of
        // this card.
        this.mirrorCardId = mirrorCard.getId();
        ConstraintLayout.LayoutParams mirrorCardParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        if (!isCompactLayout()) {
            mirrorCardParams.leftMargin = (int) (70 * onDeviceUpdated);
        }
        mirrorCardParams.matchConstraintPercentWidth = isCompactLayout() ? 0.550f : 0.365f;
        mirrorCardParams.matchConstraintPercentHeight = isCompactLayout() ? 0.82f : 0.60f;
        mirrorCardParams.leftToLeft = contentLayoutId;
        mirrorCardParams.topToTop = contentLayoutId;
        // In compact mode, left and right constraints together centre the card; otherwise it stays
        // left-anchored with a 70-unit margin.
        if (isCompactLayout()) {
            mirrorCardParams.rightToRight = contentLayoutId;
        }
        mirrorCardParams.bottomToBottom = contentLayoutId;
        contentLayout.addView(mirrorCard, mirrorCardParams);
        mirrorCard.setListener(this);
    }

    public final boolean isCompactLayout() {
        // A constant true, so every isCompactLayout check in the card methods takes the compact
        // path.
        return true;
    }

    /**
     * Requires contentLayout and contentLayoutId from the base layout to exist, because
     * addMirrorCard adds into them; only the mirror card is added here.
     */
    public final void setCardKeys(String mirrorKey, String templateKey) {
        this.mirrorKey = mirrorKey;
        this.templateKey = templateKey;
        addMirrorCard();
    }

    @Override
    public void onUseClick(int type) {
        // Type 0 disables the controller and type 1 enables it. Any other value changes nothing
        // but is still forwarded to the listener.
        switch (type) {
            case 0:
                if (presenter != null) {
                    presenter.disable();
                }
                break;
            case 1:
                if (presenter != null) {
                    presenter.enable();
                }
                break;
        }
        if (symeLorListenerRef != null && symeLorListenerRef.get() != null) {
            symeLorListenerRef.get().onTabChanged(type);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs after the base records the attach time, so the listener is told on every
        // attach, not only the first.
        if (symeLorListenerRef != null && symeLorListenerRef.get() != null) {
            symeLorListenerRef.get().onAttachedTo(this);
        }
    }

    public void setSymeLorListener(Listener listener) {
        // Separate from the base setListener for RecordFlowController; both can be set, and each
        // is held weakly.
        this.symeLorListenerRef = new WeakReference<>(listener);
    }

    public JXSymeLorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public interface Listener {
        void onTabChanged(int type);

        void onAttachedTo(JXBaseHorizontalLayout view);

    }

    @Override
    public boolean isFlashAvailable() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }
}
