/*
 * Adds a toolbar strip at the top of the base layout's rotated content area, holding a return
 * image button and a white title. initChildViews, which the base setupViews calls last, builds the
 * toolbar, then calls the initExtraViews hook, then wires the return button to a weakly held
 * ToolbarListener. addToolbarLayout fills the bar in order: return button, title, then the
 * addExtraViews hook. Every size and margin is a unit count multiplied by onDeviceUpdated from the
 * base class and truncated to an int.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXBaseHorizontalToolbarLayout extends JXBaseHorizontalLayout {
    public static final String TAG = "JXBaseHorizontalToolbarLayout";

    public ImageView returnButton;
    public TextView titleView;
    public ConstraintLayout toolbarLayout;
    public int toolbarLayoutId;
    public int titleViewId;
    public int returnButtonId;
    /**
     * Weak, so this layout never keeps the listener alive; a collected listener simply stops
     * receiving clicks.
     */
    public WeakReference<ToolbarListener> toolbarListenerRef;

    public JXBaseHorizontalToolbarLayout(@NonNull Context context) {
        super(context);
    }

    public JXBaseHorizontalToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initChildViews() {
        // The toolbar must exist before setupListeners, which attaches a click handler only when
        // returnButton is non-null.
        addToolbarLayout();
        initExtraViews();
        setupListeners();
    }

    public void setupListeners() {
        if (returnButton != null) {
            returnButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so one set after setup still
                    // receives clicks; with none set, or after it is collected, the click does
                    // nothing.
                    if (toolbarListenerRef != null && toolbarListenerRef.get() != null) {
                        toolbarListenerRef.get().onReturnClicked();
                    }
                }
            });
        }
    }

    public void initExtraViews() {
    }

    public void addTitleView(ConstraintLayout parentLayout) {
        TextView textView = new TextView(context);
        ViewHelper.assignId(textView);
        this.titleView = textView;
        this.titleViewId = textView.getId();
        textView.setTextSize(18.f);
        textView.setTextColor(0xFFFFFFFF);
        // Full-width text with a 110-unit left margin. The return button ends at 70 plus 37, which
        // is 107 units, so the title starts 3 units past it.
        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // With onDeviceUpdated 2.0 the top margin is 20 px and the left margin is 220 px.
        textParams.topMargin = (int) (10 * onDeviceUpdated);
        textParams.leftMargin = (int) (110 * onDeviceUpdated);
        textParams.leftToLeft = parentLayout.getId();
        textParams.topToTop = parentLayout.getId();
        // Constraining to both top and bottom centres the text vertically in the bar, shifted down
        // by the top margin.
        textParams.bottomToBottom = parentLayout.getId();
        textParams.rightToRight = parentLayout.getId();
        textView.setLayoutParams(textParams);
        parentLayout.addView(textView);
    }

    public void addReturnButton(ConstraintLayout parentLayout) {
        ImageView returnButton = new ImageView(context);
        ViewHelper.assignId(returnButton);
        returnButton.setScaleType(ImageView.ScaleType.FIT_XY);
        returnButton.setImageResource(R.drawable.menu_return);
        returnButton.setPadding((int) (10 * onDeviceUpdated), 0, (int) (10 * onDeviceUpdated), 0);

        this.returnButton = returnButton;
        this.returnButtonId = returnButton.getId();
        // Starts at 0 by 0 and is then given an explicit 37-unit square size, for example 74 px
        // when onDeviceUpdated is 2.0.
        ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(0, 0);
        buttonParams.topMargin = (int) (10 * onDeviceUpdated);
        buttonParams.leftMargin = (int) (70 * onDeviceUpdated);
        buttonParams.width = (int) (37 * onDeviceUpdated);
        buttonParams.height = (int) (37 * onDeviceUpdated);
        // No right constraint is set, so the button stays at the left edge, offset by its 70-unit
        // margin, and is centred vertically like the title.
        buttonParams.leftToLeft = parentLayout.getId();
        buttonParams.topToTop = parentLayout.getId();
        buttonParams.bottomToBottom = parentLayout.getId();
        returnButton.setLayoutParams(buttonParams);
        parentLayout.addView(returnButton);
    }

    public void addToolbarLayout() {
        ConstraintLayout toolbar = new ConstraintLayout(this.context);
        ViewHelper.assignId(toolbar);
        this.toolbarLayoutId = toolbar.getId();
        this.toolbarLayout = toolbar;
        // Reads the platform status_bar_height dimension so the bar's height can include the
        // status bar.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        float statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        // For a 63 px status bar and onDeviceUpdated 2.0, the bar is 63 plus 40, which is 103 px
        // tall.
        int toolbarHeight = (int) (statusBarHeight + 20 * onDeviceUpdated);
        ConstraintLayout.LayoutParams toolbarParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // This explicit height overrides the WRAP_CONTENT given to the constructor.
        toolbarParams.height = toolbarHeight;
        // Constrained left, top and right only, so the bar sits at the top of contentLayout;
        // contentLayoutId is already set because setupViews adds the content layout before
        // initChildViews.
        toolbarParams.leftToLeft = this.contentLayoutId;
        toolbarParams.topToTop = this.contentLayoutId;
        toolbarParams.rightToRight = this.contentLayoutId;
        toolbar.setLayoutParams(toolbarParams);
        this.contentLayout.addView(toolbar);
        // The return button goes in first, then the title, whose margin clears the button, then
        // any subclass extras.
        addReturnButton(toolbar);
        addTitleView(toolbar);
        addExtraViews(toolbar);
    }

    public void addExtraViews(ConstraintLayout toolbar) {
    }

    public interface ToolbarListener {
        void onReturnClicked();
    }

    /**
     * An overload, not an override, of the base setListener(RecordFlowController); the static type
     * of the argument decides which one runs.
     */
    public void setListener(ToolbarListener listener) {
        this.toolbarListenerRef = new WeakReference(listener);
    }
}
