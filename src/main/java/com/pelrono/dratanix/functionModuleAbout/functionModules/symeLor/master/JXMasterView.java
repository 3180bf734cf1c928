/*
 * Shows a toolbar screen whose title comes from a string resource and whose content is two
 * template cards side by side, a smart one and a custom one, each playing its own asset video.
 * Events are relayed to a weakly held MasterListener. The main constructor passes a ParamsProvider
 * to the presenter and then builds both cards through setTemplatePaths. Card clicks arrive in
 * onUseClick: the smart card, created with type 2, makes the presenter load templates and notifies
 * the listener, while the custom card, type 3, has no effect. Window attachment and the toolbar's
 * return action reach the listener as attached and detached.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.main.view.JXSymeLorCardView;

import camera.callback.ParamsProvider;

import presenter.MasterPresenter;

import java.lang.ref.WeakReference;

public class JXMasterView extends JXBaseHorizontalToolbarLayout
        implements JXBaseHorizontalToolbarLayout.ToolbarListener,
        JXSymeLorCardView.OnUseClickListener{
    public final static String TAG = JXMasterView.class.getSimpleName();
    /**
     * Id of the smart card, set in addSmartTemplateView and used to place the custom card to its
     * right.
     */
    public int smartTemplateViewId;
    public JXSymeLorCardView smartTemplateView;
    public JXSymeLorCardView customTemplateView;
    public WeakReference<MasterListener> listenerRef;
    public String smartVideoPath;
    public String customVideoPath;
    public MasterPresenter presenter;

    public JXMasterView(@NonNull Context context) {
        super(context);
    }

    public JXMasterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXMasterView(@NonNull Context context, @Nullable AttributeSet attrs, String smartVideoPath,
                        String customVideoPath, ParamsProvider paramsProvider) {
        super(context, attrs);
        // The provider is handed over only if presenter already exists at this point; presenter is
        // created in the d3 override below.
        if (presenter != null) {
            presenter.setParamsProvider(paramsProvider);
        }
        setTemplatePaths(smartVideoPath, customVideoPath);
    }

    /**
     * Each call adds two new cards to contentLayout without removing earlier ones.
     */
    public final void setTemplatePaths(String smartVideoPath, String customVideoPath) {
        this.smartVideoPath = smartVideoPath;
        this.customVideoPath = customVideoPath;
        addTemplateViews();
    }

    @Override
    public void d3() {
        super.d3();
        presenter = new MasterPresenter(I);
        presenter.start();
        setToolbarListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attachment is reported only when a listener is set and still reachable.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onViewAttached(this);
        }
    }

    @Override
    public void addTitleView(ConstraintLayout layout) {
        super.addTitleView(layout);
        titleView.setText(I.getResources().getString(R.string.master_template));
    }

    /**
     * Custom card, type 3 with no description, at 36.5% width and 60% height of contentLayout,
     * placed right of the smart card with a 10*K margin, so addSmartTemplateView must run first.
     */
    public final void addCustomTemplateView() {
        String title = I.getString(R.string.custom_template);
        JXSymeLorCardView view = new JXSymeLorCardView(
                I, null, customVideoPath,
                title, null, 3
        );

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        lp.matchConstraintPercentWidth = 0.365f;
        lp.matchConstraintPercentHeight = 0.6f;
        lp.leftMargin = (int)(K * 10);
        lp.topToTop = contentLayoutId;
        lp.leftToRight = smartTemplateViewId;
        lp.bottomToBottom = contentLayoutId;
        customTemplateView = view;
        contentLayout.addView(view, lp);
        view.setListener(this);
    }

    public final void addSmartTemplateView() {
        String title = I.getString(R.string.smart_template);
        JXSymeLorCardView view = new JXSymeLorCardView(
                I, null, smartVideoPath,
                title, null, 2
        );

        // The id is read before layout so the custom card can anchor to it; this card sits 70*K
        // from contentLayout's left edge.
        smartTemplateViewId = view.getId();
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        lp.leftMargin = (int)(K * 70);
        lp.matchConstraintPercentWidth = 0.365f;
        lp.matchConstraintPercentHeight = 0.6f;
        lp.leftToLeft = contentLayoutId;
        lp.topToTop = contentLayoutId;
        lp.bottomToBottom = contentLayoutId;
        smartTemplateView = view;
        contentLayout.addView(view, lp);
        view.setListener(this);
    }

    /**
     * Order matters because the custom card's leftToRight constraint needs smartTemplateViewId.
     */
    public final void addTemplateViews() {
        addSmartTemplateView();
        addCustomTemplateView();
    }

    @Override
    public void onUseClick(int type) {
        // Type 2 is the smart card: the presenter loads templates before the listener is told.
        // Clicks of type 3 fall through.
        if (type == 2) {
            if (presenter != null) {
                presenter.loadTemplates();
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSmartTemplateClicked();
            }
        }
    }

    @Override
    public void onReturnClicked() {
        // The return action is reported as this view being detached; nothing else is torn down
        // here.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onViewDetached(this);
        }
    }

    public interface MasterListener {
        void onReset();
        void onViewDetached(JXBaseHorizontalLayout view);
        void onViewAttached(JXBaseHorizontalLayout view);
        void onSmartTemplateClicked();
    }

    /**
     * Only a weak reference is kept, so the caller must keep the listener alive.
     */
    public void setListener(MasterListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

}
