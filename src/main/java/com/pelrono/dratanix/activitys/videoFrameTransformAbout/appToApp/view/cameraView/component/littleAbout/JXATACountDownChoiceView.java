/*
 * Builds a hidden, transparent overlay holding a rounded container centred in the view, with three
 * square icons for countdown off, 3 s and 10 s. Every size comes from the layoutRect passed to the
 * constructor, which must be stored before addContainer runs. A tap on an icon only reports 0, 1
 * or 2 to the weakly held listener. The highlighted icon changes only when the host calls
 * updateSelection, so the caller must keep the highlight and the reported choice in step.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraTopView.other.JXImageIcon;

import views.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * Selector view for camera countdown timer.
 * Display modes: close, delay 3s, and delay 10s.
 */
public class JXATACountDownChoiceView extends JXBaseConstraintLayout {

    public WeakReference<CountDownChoiceListener> listenerRef;
    public JXBaseConstraintLayout container;
    public JXImageIcon closeIcon;
    public JXImageIcon delay3sIcon;
    public JXImageIcon delay10sIcon;

    /**
     * Replaced by the constructor argument, which must not be null because addContainer reads its
     * size at once.
     */
    public Rect layoutRect = new Rect();

    /**
     * Callback for countdown option selection.
     */
    public interface CountDownChoiceListener {
        /**
         *
         * @param choice 0 for close, 1 for delay 3s, 2 for delay 10s.
         */
        void onChoiceSelected(int choice);
    }

    /**
     * Order matters: layoutRect is set first because addContainer sizes everything from it, and
     * the view starts invisible until the host shows it.
     */
    public JXATACountDownChoiceView(@NonNull Context context, @Nullable AttributeSet attrs, Rect layoutRect) {
        super(context, attrs);
        this.layoutRect = layoutRect;

        this.hideInitially();
        this.addContainer();
    }

    /**
     * Register callback for option selection.
     */
    public void setChoiceListener(CountDownChoiceListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    // ============================================================================================================
    // 编排 views 信息
    // ============================================================================================================

    public final void addContainer() {
        JXATACountDownChoiceView countDownChoiceView = this;

        float countdownViewWidth =  layoutRect.width();
        float countdownViewHeight = layoutRect.height();

        // For a 400 x 100 rect, the container is 200 x 70 px with radius 35, half its height, so
        // its ends are fully round.
        int itemHegiht = (int) (0.7f * countdownViewHeight);
        int itemWidth = (int) (0.5f * countdownViewWidth);
        int radius = itemHegiht / 2;

        JXBaseConstraintLayout containerLayout = new JXBaseConstraintLayout(countDownChoiceView.context);
        containerLayout.setCircleBackground(radius, 2, countDownChoiceView.context.getColor(R.color.appThemeYellow));
        countDownChoiceView.container = containerLayout;

        // Fixed pixel size, centred in this view by constraints on all four sides.
        ConstraintLayout.LayoutParams containerLayoutLayoutParams = new ConstraintLayout.LayoutParams(itemWidth, itemHegiht);

        containerLayoutLayoutParams.leftToLeft = countDownChoiceView.parentId;
        containerLayoutLayoutParams.rightToRight = countDownChoiceView.parentId;
        containerLayoutLayoutParams.topToTop = countDownChoiceView.parentId;
        containerLayoutLayoutParams.bottomToBottom = countDownChoiceView.parentId;
        containerLayout.setLayoutParams(containerLayoutLayoutParams);
        countDownChoiceView.addView(containerLayout);

        // 进行 element 元素的添加
        countDownChoiceView.addChoiceIcons();
    }

    public final void addChoiceIcons() {
        JXImageIcon closeIcon = new JXImageIcon(this.getContext());
        ViewHelper.assignViewId(closeIcon);
        int closeIconId = closeIcon.getId();
        
        closeIcon.setIcons(R.drawable.camera_menu_close, R.drawable.camera_menu_close_select);
        // Close starts highlighted, matching choice 0 as the initial state.
        closeIcon.setIconSelected(true);
        closeIcon.setOnClickListener(view -> {
            JXATACountDownChoiceView.this.onCloseIconClick(view);
        });
        this.closeIcon = closeIcon;

        JXImageIcon delay3sIcon = new JXImageIcon(this.getContext());
        ViewHelper.assignViewId(delay3sIcon);
        int delay3sIconId = delay3sIcon.getId();
    
        delay3sIcon.setIcons(R.drawable.camera_menu_delay3s, R.drawable.camera_menu_delay3s_select);
        delay3sIcon.setIconSelected(false);
        delay3sIcon.setOnClickListener(view -> {
            JXATACountDownChoiceView.this.onDelay3sIconClick(view);
        });
        this.delay3sIcon = delay3sIcon;

        JXImageIcon delay10sIcon = new JXImageIcon(this.getContext());
        ViewHelper.assignViewId(delay10sIcon);
        int delay10sIconId = delay10sIcon.getId();
    
        delay10sIcon.setIcons(R.drawable.camera_menu_delay10s, R.drawable.camera_menu_delay10s_select);
        delay10sIcon.setIconSelected(false);
        delay10sIcon.setOnClickListener(view -> {
            JXATACountDownChoiceView.this.onDelay10sIconClick(view);
        });
        this.delay10sIcon = delay10sIcon;

        JXBaseConstraintLayout container = this.container;
        int containerId = container.getId();

        ConstraintLayout.LayoutParams closeIconLayoutParams = new ConstraintLayout.LayoutParams(
                    0,
                    0
                );
        closeIconLayoutParams.leftToLeft = containerId;
        closeIconLayoutParams.topToTop = containerId;
        closeIconLayoutParams.bottomToBottom = containerId;
        // closeIcon heads the chain; the three icons are linked left to right, and chain style 0
        // spreads them evenly across the container.
        closeIconLayoutParams.rightToLeft = delay3sIconId;
        // Each icon is 70% of the container height and square, e.g. 49 x 49 px inside a 70 px tall
        // container.
        closeIconLayoutParams.matchConstraintPercentHeight = 0.7f;
        closeIconLayoutParams.dimensionRatio = "1:1";
        closeIconLayoutParams.horizontalChainStyle = 0;

        ConstraintLayout.LayoutParams delay3sIconLayoutParams = new ConstraintLayout.LayoutParams(
                    0,
                    0
                );
        delay3sIconLayoutParams.topToTop = containerId;
        delay3sIconLayoutParams.bottomToBottom = containerId;
        delay3sIconLayoutParams.leftToRight = closeIconId;
        delay3sIconLayoutParams.rightToLeft = delay10sIconId;
        delay3sIconLayoutParams.matchConstraintPercentHeight = 0.7f;
        delay3sIconLayoutParams.dimensionRatio = "1:1";

        ConstraintLayout.LayoutParams delay10sIconLayoutParams = new ConstraintLayout.LayoutParams(
                    0,
                    0
                );
        delay10sIconLayoutParams.topToTop = containerId;
        delay10sIconLayoutParams.bottomToBottom = containerId;
        delay10sIconLayoutParams.rightToRight = containerId;
        delay10sIconLayoutParams.leftToRight = delay3sIconId;
        delay10sIconLayoutParams.matchConstraintPercentHeight = 0.7f;
        delay10sIconLayoutParams.dimensionRatio = "1:1";

        container.addView(closeIcon, closeIconLayoutParams);
        container.addView(delay3sIcon, delay3sIconLayoutParams);
        container.addView(delay10sIcon, delay10sIconLayoutParams);
    }

    /**
     * Clicks only notify; the icon highlights are not changed here, so the listener must call
     * updateSelection to move them.
     */
    private void onCloseIconClick(View view) {
        this.notifyCloseSelected();
    }

    private void onDelay3sIconClick(View view) {
        this.notifyDelay3sSelected();
    }

    private void onDelay10sIconClick(View view) {
        this.notifyDelay10sSelected();
    }

    /**
     * Codes sent are 0 for close, 1 for three seconds and 2 for ten seconds; nothing is sent while
     * no live listener is set.
     */
    public final void notifyDelay10sSelected() {
        if(this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onChoiceSelected(2);
        }
    }

    public final void notifyDelay3sSelected() {
        if(this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onChoiceSelected(1);
        }
    }

    public final void notifyCloseSelected() {
        if(this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onChoiceSelected(0);
        }
    }

    /**
     * Initial state is hidden.
     */
    public final void hideInitially() {
        // INVISIBLE keeps the view in layout, so its space stays reserved while hidden, unlike
        // GONE.
        this.setVisibility(INVISIBLE);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    // ============================================================================================================
    // 允许外部修改 views
    // ============================================================================================================

    /**
     * Update visual selection indicator for the given countdown mode.
     * @param choice 0=close, 1=delay3s, 2=delay10s.
     */
    public void updateSelection(int choice) {
        // Exactly one icon lights for 0, 1 or 2; any other value clears all three.
        this.closeIcon.setIconSelected(choice == 0);
        this.delay3sIcon.setIconSelected(choice == 1);
        this.delay10sIcon.setIconSelected(choice == 2);
    }

    public void setIconsAlpha(int alpha) {
        // The same alpha goes to all three icons, not to the container.
        ViewHelper.setIconAlpha(closeIcon, alpha);
        ViewHelper.setIconAlpha(delay3sIcon, alpha);
        ViewHelper.setIconAlpha(delay10sIcon, alpha);
    }
}
