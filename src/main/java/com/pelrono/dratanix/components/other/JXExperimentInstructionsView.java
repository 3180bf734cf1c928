/*
 * Hosts a full-size clickable container and, from a JXOperationInstructionModel, a configured
 * bubble; tapping the container reports dismissal to a weakly held DismissListener. onInit builds
 * the container before attaching its click handler, and that order matters because
 * bindClickListener skips a null container. showBubble reads every bubble field from model, so the
 * view must come from the three-argument constructor with a model before it is called.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.bubbleView.BubbleConfigure;
import com.pelrono.dratanix.components.bubbleView.BubbleLayout;
import com.pelrono.dratanix.components.bubbleView.JXBubbleView;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;

import ui.fragments.LayoutParamsFactory;

import java.lang.ref.WeakReference;

public class JXExperimentInstructionsView extends JXBaseConstraintLayout {

    public static final String TAG = JXExperimentInstructionsView.class.getSimpleName();

    /**
     * Held weakly so this view does not keep the listener alive; once the listener is collected,
     * clicks notify nobody.
     */
    public WeakReference<DismissListener> listener;
    /**
     * The constructor's context, used when creating the bubble.
     */
    public Context viewContext;

    public ConstraintLayout container;
    public JXBubbleView bubbleView;
    public JXOperationInstructionModel model;

    public JXExperimentInstructionsView(@NonNull Context context) {
        this(context, null);
    }

    public JXExperimentInstructionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, null);
    }

    public JXExperimentInstructionsView(@NonNull Context context, @Nullable AttributeSet attrs, JXOperationInstructionModel model) {
        super(context, attrs);
        this.viewContext = context;
        this.model = model;
    }

    /**
     * Maps model arrow positions 0 to 3 to left, top, right and bottom. Any other value, e.g. 5 or
     * -1, falls back to TOP.
     */
    public final BubbleLayout.Look toBubbleLook(int arrowPos) {
        if (arrowPos == 0) {
            return BubbleLayout.Look.LEFT;
        } else if (arrowPos == 1) {
            return BubbleLayout.Look.TOP;
        } else if (arrowPos == 2) {
            return BubbleLayout.Look.RIGHT;
        } else if (arrowPos == 3) {
            return BubbleLayout.Look.BOTTOM;
        }
        return BubbleLayout.Look.TOP;
    }

    /**
     * Dismisses the popup and drops the reference, so a repeated call does nothing.
     */
    public void dismissBubble() {
        if (bubbleView != null) {
            bubbleView.dismissPopup();
            bubbleView = null;
        }
    }

    public final void initContainer() {
        setDialogBackgroundStyle(0);
        container = new ConstraintLayout(getContext());
        LayoutParams layoutParams = LayoutParamsFactory.create(container, -1, -1);
        // Pins the container to this layout's viewId on all four edges.
        layoutParams.topToTop = layoutParams.bottomToBottom = layoutParams.startToStart = layoutParams.endToEnd = viewId;
        addView(container, layoutParams);
    }

    public final void bindClickListener() {
        if (container != null) {
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContainerClicked();
                }
            });
        }
    }

    public void onContainerClicked() {
        // Disabled before notifying, so further taps on the container no longer reach onDismiss.
        container.setEnabled(false);
        if (listener != null && listener.get() != null) {
            listener.get().onDismiss();
        }
    }

    public void showBubble() {
        // Each call replaces bubbleView with a new instance, and dismissBubble only reaches the
        // latest one.
        bubbleView = new JXBubbleView(viewContext);
        BubbleConfigure configure = new BubbleConfigure(model.getShowBubbleView(), toBubbleLook(model.getArrowPos()),
                model.getBubbleBgColor(),
                model.getBubbleText(),
                model.getBubbleTextColor(),
                model.getBubbleFontSize(), model.getBubbleArrowOffset());
        bubbleView.setConfigure(configure);
    }

    /**
     * Wraps the listener in a new WeakReference on each call, replacing any previous listener.
     */
    public void setListener(DismissListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onInit() {
        initContainer();
        bindClickListener();
    }

    public interface DismissListener {

        void onDismiss();
    }
}
