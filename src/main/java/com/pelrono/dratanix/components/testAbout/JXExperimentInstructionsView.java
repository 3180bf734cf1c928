/*
 * Covers its parent with a full-size container whose tap disables the container and notifies a
 * weakly held Callback. setupBubbleView separately builds a JXBubbleView from the instruction
 * model's bubble fields, turning the model's arrow position into a direction through
 * getBubbleLook. destroy releases that bubble view. initView must create the container before
 * binding its click listener, because bindClickListener skips binding while the container is still
 * null.
 */
package com.pelrono.dratanix.components.testAbout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bubble.BubbleConfig;
import ui.fragments.LayoutParamsFactory;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.publicAbout.bubbleView.JXBubbleView;
import com.pelrono.dratanix.components.publicAbout.bubbleView.third.BubbleLayout;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;

import java.lang.ref.WeakReference;

public class JXExperimentInstructionsView extends JXBaseConstraintLayout {

    public static final String TAG = "JXExperimentInstructionsView";

    public Context context;
    public JXOperationInstructionModel instructionModel;
    /**
     * Held weakly, so this view does not keep the callback's owner alive; once that object is
     * collected, taps are dropped without error.
     */
    public WeakReference<Callback> callbackRef;
    public ConstraintLayout container;
    public JXBubbleView bubbleView;

    public JXExperimentInstructionsView(@NonNull Context context) {
        this(context, null);
    }

    public JXExperimentInstructionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * The shorter constructors pass a null model here, but setupBubbleView reads
     * instructionModel's fields directly, so it needs a non-null model.
     */
    public JXExperimentInstructionsView(@NonNull Context context, @Nullable AttributeSet attrs, JXOperationInstructionModel model) {
        super(context, attrs);
        this.context = context;
        instructionModel = model;
    }

    @Override
    public void initView() {
        addContainer();
        bindClickListener();
    }

    // Maps the model's arrow position (0..3) to a bubble arrow direction; anything else points up.
    public final BubbleLayout.Look getBubbleLook(int bubbleArrowPos) {
        if (bubbleArrowPos == 0) {
            return BubbleLayout.Look.LEFT;
        } else if (bubbleArrowPos == 1) {
            return BubbleLayout.Look.TOP;
        } else if (bubbleArrowPos == 2) {
            return BubbleLayout.Look.RIGHT;
        } else if (bubbleArrowPos == 3) {
            return BubbleLayout.Look.BOTTOM;
        }
        return BubbleLayout.Look.TOP;
    }

    public void destroy() {
        // Nulling the field makes a second call a no-op and lets setupBubbleView build a fresh
        // bubble later.
        if (bubbleView != null) {
            bubbleView.destroy();
            bubbleView = null;
        }
    }

    public final void addContainer() {
        setDialogBackgroundStyle(0);
        container = new ConstraintLayout(getContext());
        // -1 is Android's MATCH_PARENT value for both width and height, and with the four parent
        // constraints below the container fills this view.
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(container, -1, -1);
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        layoutParams.startToStart = parentId;
        layoutParams.endToEnd = parentId;
        addView(container, layoutParams);
    }

    public final void bindClickListener() {
        if (container != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onContainerClick();
                }
            });
        }
    }

    public void onContainerClick() {
        // A disabled view no longer fires its click listener on taps, so later taps stop reaching
        // this method; no code here turns the container back on.
        container.setEnabled(false);
        if (callbackRef != null) {
            if (callbackRef.get() != null) {
                callbackRef.get().onClicked();
            }
        }
    }

    public void setupBubbleView() {
        bubbleView = new JXBubbleView(context);
        // The arrow position goes through getBubbleLook, so 2 becomes RIGHT and 7 falls back to
        // TOP; every other model field passes straight into BubbleConfig.
        BubbleConfig bubbleConfig = new BubbleConfig(instructionModel.showBubbleView, getBubbleLook(instructionModel.arrowPos), instructionModel.bubbleBgColor, instructionModel.bubbleText, instructionModel.bubbleTextColor, instructionModel.bubbleFontSize, instructionModel.bubbleArrowOffset);
        bubbleView.setConfigure(bubbleConfig);
    }

    public void setCallback(Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public interface Callback {
        void onClicked();
    }
}
