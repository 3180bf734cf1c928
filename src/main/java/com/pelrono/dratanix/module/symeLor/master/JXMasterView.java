/*
 * Shows two template cards side by side, a smart one and a custom one, and turns taps on them into
 * calls to a ComponentHost presenter and a weakly held MasterViewListener. initScreenMetrics
 * creates and initialises the presenter and registers this view as its own toolbar listener.
 * loadTemplates stores the two card names and builds both cards in rootLayout, smart card first,
 * because the custom card is laid out relative to the smart card's id. A use tap on the card built
 * with id 2 stops the presenter and reports onHostReady; back, and attaching to a window, are
 * reported to the listener as detach and attach.
 */
package com.pelrono.dratanix.module.symeLor.master;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.callback.FilterChainProvider;
import app.core.ComponentHost;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.module.symeLor.main.JXSymeLorCardView;

import java.lang.ref.WeakReference;

// 大师
public class JXMasterView
        extends JXBaseHorizontalToolbarLayout
        implements JXBaseHorizontalToolbarLayout.ToolbarListener,
        JXSymeLorCardView.UseListener {
    public final static String TAG = JXMasterView.class.getSimpleName();

    public ComponentHost presenter;
    public String smartTemplateName;
    public String customTemplateName;
    public JXSymeLorCardView smartTemplateCard;
    public int smartTemplateViewId;
    public JXSymeLorCardView customTemplateCard;
    /**
     * Held weakly so this view does not keep its listener alive; once the referent is collected,
     * get() returns null and every callback below is skipped.
     */
    public WeakReference<MasterViewListener> masterViewListener;

    public JXMasterView(@NonNull Context context) {
        super(context);
    }

    public JXMasterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The provider reaches the presenter only if presenter already exists at this point; the card
     * names are stored and both cards built either way.
     */
    public JXMasterView(@NonNull Context context, @Nullable AttributeSet attrs, String tn1, String tn2, FilterChainProvider fp) {
        super(context, attrs);

        if (presenter != null) {
            presenter.setListener(fp);
        }

        loadTemplates(tn1, tn2);
    }

    @Override
    public void addTitleView(ConstraintLayout rootLayout) {
        super.addTitleView(rootLayout);

        titleView.setText(context.getResources().getString(R.string.master_template));
    }

    @Override
    public void onBackClick() {
        // The view reports that it wants to be removed and leaves the removal to the listener.
        if (masterViewListener != null && masterViewListener.get() != null)
            masterViewListener.get().onMasterViewDetached(this);
    }

    public final void addSmartTemplateView() {
        String title = context.getString(R.string.smart_template);
        // The trailing 2 is the id this card later passes to onUseClick; its id is read right away
        // so the custom card can be placed to its right.
        JXSymeLorCardView templateCardView = new JXSymeLorCardView(context, null, smartTemplateName, title, null, 2);
        smartTemplateViewId = templateCardView.getId();

        // With MATCH_CONSTRAINT sizes the percent width and height below take effect.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );

        // Margins are given in dp and scaled by density, so at a density of 3 the left inset is
        // 210 px. The card takes 36.5% of the root's width and 60% of its height, and is centred
        // vertically by pinning both top and bottom.
        params.leftMargin = (int) (70 * density);
        params.matchConstraintPercentWidth = 0.365f;
        params.matchConstraintPercentHeight = 0.6f;
        params.bottomToBottom = rootLayoutId;
        params.leftToLeft = rootLayoutId;
        params.topToTop = rootLayoutId;

        smartTemplateCard = templateCardView;
        rootLayout.addView(templateCardView, params);

        // Registering this view means both cards route their use taps to onUseClick.
        templateCardView.setListener(this);
    }

    public final void addCustomTemplateView() {
        String title = context.getString(R.string.custom_template);

        JXSymeLorCardView templateCardView = new JXSymeLorCardView(context, null, customTemplateName, title, null, 3);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );

        params.leftMargin = (int) (10 * density);
        params.matchConstraintPercentWidth = 0.365f;
        params.matchConstraintPercentHeight = 0.6f;
        params.bottomToBottom = rootLayoutId;
        // Relies on smartTemplateViewId having been set by addSmartTemplateView, which
        // addTemplateViews always calls first.
        params.leftToRight = smartTemplateViewId;
        params.topToTop = rootLayoutId;

        customTemplateCard = templateCardView;
        rootLayout.addView(templateCardView, params);

        templateCardView.setListener(this);
    }

    public final void addTemplateViews() {
        addSmartTemplateView();
        addCustomTemplateView();
    }

    public final void loadTemplates(String tn1, String tn2) {
        smartTemplateName = tn1;
        customTemplateName = tn2;

        addTemplateViews();
    }

    public void setMasterViewListener(MasterViewListener listener) {
        this.masterViewListener = new WeakReference<>(listener);
    }

    @Override
    public void onUseClick(int id) {
        // Only id 2, the smart card, is acted on; id 3 from the custom card and any other id fall
        // through with no effect.
        switch (id) {
            case 2:
                // 智能模版
                if (presenter != null) {
                    // The presenter is stopped before the listener is told the host is ready, and
                    // only if initScreenMetrics has created it.
                    presenter.onStop();
                }

                if (masterViewListener != null && masterViewListener.get() != null) {
                    masterViewListener.get().onHostReady();
                }

                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (masterViewListener != null && masterViewListener.get() != null) {
            masterViewListener.get().onMasterViewAttached(this);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        // The presenter is built here, after the base class sets up its metrics, so a null
        // presenter elsewhere means this has not run yet.
        presenter = new ComponentHost(context);
        presenter.init();

        setToolbarListener(this);
    }

    public interface MasterViewListener {
        void onShown();
        void onMasterViewAttached(JXBaseHorizontalLayout view);
        void onMasterViewDetached(JXBaseHorizontalLayout view);

        void onHostReady();
    }
}
