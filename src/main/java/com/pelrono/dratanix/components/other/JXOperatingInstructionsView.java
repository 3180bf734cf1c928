package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.bubbleview.BubbleLayout;
import com.pelrono.dratanix.components.bubbleview.JXBubbleView;
import com.pelrono.dratanix.model.opinstructions.JXOperationInstructionModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util.AppInfoUtils;

public class JXOperatingInstructionsView extends JXBaseConstraintLayout {

    public WeakReference<OnFinishListener> finishListener;
    public ArrayList<JXOperationInstructionModel> instructionList;
    public Context context;

    // contentLayout will response to the user clicking event
    public ConstraintLayout contentLayout;

    // bubbleView will display the instruction text
    public JXBubbleView bubbleView;

    public int currentStep = 0;

    public static final String TAG = JXOperatingInstructionsView.class.getSimpleName();

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Initialize the instructionList
     * @param context The context of the activity in which this component is used
     * @param attrs the attribute set of this component gives from XML
     * @param instructionList the instructionMaps that are transfer by ArrayList
     */
    public JXOperatingInstructionsView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXOperationInstructionModel> instructionList) {
        super(context,attrs);
        this.context = context;
        this.instructionList = instructionList;
    }

    public JXOperatingInstructionsView(@NonNull Context context) {
        this(context,null);
    }

    public JXOperatingInstructionsView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        // Passes a null instruction list, so showNextInstruction does nothing until
        // instructionList is set.
        this(context,attributeSet,null);
    }

    /**
     * Check whether the app has been run first time
     * @param cxt The context of the activity in which this component is used
     * @return true if it's the first time.
     */
    public static boolean isFirstTime(Context cxt) {
        // The preference file name depends on the app identifier. A key that was never written
        // reads as true, so a fresh install counts as a first run.
        SharedPreferences preferences = cxt.getSharedPreferences(AppInfoUtils.getIdentifier(cxt) + "_firstTime", Context.MODE_PRIVATE);
        return preferences.getBoolean("firstTime", true);
    }

    /**
     * Set whether the app has run
     * @param cxt The context of the activity in which this component is used
     * @param isFirstTime_ True means this modification represents the app haven't run yet.
     *                     False means this modification represents the app has run.
     */
    public static void setFirstTime(Context cxt, boolean isFirstTime_) {
        SharedPreferences preferences = cxt.getSharedPreferences(AppInfoUtils.getIdentifier(cxt) + "_firstTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstTime", isFirstTime_);
        // commit() writes synchronously, so a following isFirstTime call sees the new value.
        editor.commit();
    }

    /**
     * Check current activity whether firstTime.
     * @param context The context of the activity in which this component is used
     * @return true if it's the first time,false otherwise.
     */
    public boolean checkFirstTime(Context context) {
        return isFirstTime(context);
    }

    /**
     * When this API is called, the tutorial will skip to the next step.
     */
    public void showNextInstruction() {
        // Note: the click listener of contentLayout calls this method.
        if (instructionList == null) {
            return;
        }
        if (this.currentStep < this.instructionList.size()) {
            if(this.bubbleView == null) {
                this.bubbleView = new JXBubbleView(this.context);
            }
            JXOperationInstructionModel instruction_model = instructionList.get(currentStep);
            BubbleLayout.Look look = this.getArrowLook(instruction_model.getArrowPos());
            JXBubbleView.BubbleConfig config = new JXBubbleView.BubbleConfig(instruction_model.getShowBubbleView(),look, instruction_model.getBubbleBgColor(),
                    instruction_model.getBubbleText(), instruction_model.getBubbleTextColor(), instruction_model.getBubbleFontSize());
            this.bubbleView.setConfigure(config);
            // Incremented only after the bubble is configured, so currentStep counts the
            // instructions shown so far.
            currentStep++;
        } else {
            // when this api is called while the instruction tutorial has finished
            this.contentLayout.setEnabled(false);
            // The listener is weakly held, so the caller must keep its own reference to it.
            // Otherwise onFinish may be skipped without notice.
            if(this.finishListener != null) {
                if(this.finishListener.get() != null) {
                    this.finishListener.get().onFinish();
                }
            }
        }
    }

    /**
     * All over the process of the tutorial, this method can set a listener
     * that will be activated when the whole instruction tutorial has finished.
     * @param listener the listener you want to activate
     */
    public void setFinishListener(OnFinishListener listener) {
        this.finishListener = new WeakReference<OnFinishListener>(listener);
    }

    /**
     * convert the arrowPos saved in the instruction model to Look
     * @param arrowPos the arrowPos given by the instruction model
     * @return Look value
     */
    public final BubbleLayout.Look getArrowLook(int arrowPos) {
        // Values 0 to 3 map to LEFT, TOP, RIGHT and BOTTOM. Any other value falls back to TOP.
        BubbleLayout.Look look = BubbleLayout.Look.TOP;
        if(arrowPos == 0) {
            look = BubbleLayout.Look.LEFT;
        } else if(arrowPos == 1) {
            look = BubbleLayout.Look.TOP;
        } else if(arrowPos == 2) {
            look = BubbleLayout.Look.RIGHT;
        } else if(arrowPos == 3) {
            look = BubbleLayout.Look.BOTTOM;
        }
        return look;
    }

    /**
     * Initialize contentLayout which is the parent view of this view.
     */
    public final void initContentLayout() {

        JXOperatingInstructionsView.this.setDialogBackgroundStyle(0);

        contentLayout = new ConstraintLayout(getContext());
        contentLayout.setId(View.generateViewId());
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        layoutParams.startToStart = parentId;
        layoutParams.endToEnd = parentId;
        addView(contentLayout, layoutParams);
    }

    /**
     * Let contentLayout respond to the user clicking event,then display the instruction step by step.
     */
    public final void bindClickListener() {
        if (contentLayout != null) {
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNextInstruction();
                }
            });
        }
    }

    @Override
    public void createChildViews() {
        this.initContentLayout();
        // No instruction appears yet, and the first click on contentLayout shows the first one.
        this.bindClickListener();
        // NOTE: call showNextInstruction to display the first element in the instruction list.
    }
}
