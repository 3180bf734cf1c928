/*
 * Adds a title bar, holding a back button and a title text, on top of the rotated root layout
 * built by JXBaseHorizontalLayout. When the base calls onLayoutReady, addTitleBar creates the bar,
 * its back button and its title, then calls the onTitleBarAdded hook. The onToolbarReady hook runs
 * next. Only after that is the back button wired to report clicks to a weakly held
 * ToolbarListener.
 */
package com.pelrono.dratanix.module.symeLor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ViewRotationUtils;

import java.lang.ref.WeakReference;

public class JXBaseHorizontalToolbarLayout extends JXBaseHorizontalLayout {

    public final static String TAG = "JXBaseHorizontalToolbarLayout";

    public int backButtonId;
    public ImageView backButton;

    public int titleViewId;
    public TextView titleView;

    public int titleBarId;
    public ConstraintLayout titleBar;

    /**
     * Weak reference; the back click checks both that it was set and that its target is still
     * reachable.
     */
    public WeakReference<ToolbarListener> toolbarListener;

    public JXBaseHorizontalToolbarLayout(@NonNull Context context) {
        super(context);
    }

    public JXBaseHorizontalToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayoutReady() {
        // Order matters: setupBackButtonClick reads backButton, which addTitleBar creates, and a
        // button assigned in onToolbarReady is the one that gets wired.
        addTitleBar();
        onToolbarReady();
        setupBackButtonClick();
    }

    public void onToolbarReady(){

    }

    public void setupBackButtonClick() {
        // No click listener is attached when there is no back button.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JXBaseHorizontalToolbarLayout.this.toolbarListener != null && JXBaseHorizontalToolbarLayout.this.toolbarListener.get() != null) {
                        JXBaseHorizontalToolbarLayout.this.toolbarListener.get().onBackClick();
                    }
                }
            });
        }
    }

    public void addBackButton(ConstraintLayout layout){
        ImageView backButton = new ImageView(context);
        ViewRotationUtils.ensureViewId(backButton);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setImageResource(com.aochuan.dratanix.R.drawable.menu_return);
        backButton.setPadding((int)(10 * density), 0, (int)(10 * density), 0);
        this.backButton = backButton;
        this.backButtonId = backButton.getId();
        // The MATCH_CONSTRAINT sizes are replaced below by a fixed 37dp square; at density 3 that
        // is 111 px, placed 210 px from the bar's left edge.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topMargin = (int)(10 * density);
        layoutParams.leftMargin = (int)(70 * density);
        layoutParams.width = (int)(37 * density);
        layoutParams.height = (int)(37 * density);
        layoutParams.leftToLeft = layout.getId();
        layoutParams.topToTop = layout.getId();
        // Top and bottom constraints together centre the button vertically in the bar, with the
        // 10dp top margin pushing it down.
        layoutParams.bottomToBottom = layout.getId();
        backButton.setLayoutParams(layoutParams);
        layout.addView(backButton);
    }

    public void addTitleView(ConstraintLayout layout){
        TextView titleView = new TextView(context);
        ViewRotationUtils.ensureViewId(titleView);
        this.titleView = titleView;
        this.titleViewId = titleView.getId();
        titleView.setTextSize(18);
        titleView.setTextColor(0xffffffff);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int)(10 * density);
        // A 110dp left margin starts the title just past the back button, which ends at 70 + 37 =
        // 107dp.
        layoutParams.leftMargin = (int)(110 * density);
        layoutParams.leftToLeft = layout.getId();
        layoutParams.topToTop = layout.getId();
        layoutParams.bottomToBottom = layout.getId();
        layoutParams.rightToRight = layout.getId();
        titleView.setLayoutParams(layoutParams);
        layout.addView(titleView);
    }

    public void addTitleBar(){
        ConstraintLayout titleBar = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(titleBar);
        this.titleBarId = titleBar.getId();
        this.titleBar = titleBar;
        // Bar height is the status bar height plus 20dp: a 72 px status bar at density 3 gives 72
        // + 60 = 132 px. If the platform dimen is not found, getIdentifier returns 0 and
        // getDimensionPixelSize throws.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        int toolBarHeight = (int)(20 * density + statusBarHeight);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The explicit height replaces the WRAP_CONTENT given to the constructor.
        layoutParams.height = toolBarHeight;
        layoutParams.leftToLeft = rootLayoutId;
        layoutParams.topToTop = rootLayoutId;
        layoutParams.rightToRight = rootLayoutId;
        titleBar.setLayoutParams(layoutParams);
        rootLayout.addView(titleBar);
        // Children are added after the bar is in rootLayout, and the hook runs last, so it sees
        // the back button and the title already in place.
        addBackButton(titleBar);
        addTitleView(titleBar);
        onTitleBarAdded(titleBar);
    }

    /**
     * Empty hook where subclasses can add more views to the bar.
     */
    public void onTitleBarAdded(ConstraintLayout titleBar) {

    }

    public void setToolbarListener(ToolbarListener listener){
        this.toolbarListener = new WeakReference<>(listener);
    }

    /**
     * Receives back-button clicks that setupBackButtonClick forwards.
     */
    public interface ToolbarListener {
        void onBackClick();
    }
}
