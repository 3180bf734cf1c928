/*
 * Shows a styled bubble in a PopupWindow below an anchor view rather than inside this layout. The
 * constructors call setupPopup after super, so bubbleLayout must already exist at that point, and
 * it becomes the popup's content. setConfigure pushes text, colors and look into the bubble and
 * stores the anchor that showPopup and onClickEdge need. An edge click dismisses the popup and
 * shows it again at the bubble's current offsets.
 */
package com.pelrono.dratanix.components.bubbleView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

public class JXBubbleView extends JXBaseConstraintLayout implements BubbleLayout.OnClickEdgeListener {

    public static final String TAG = "JXBubbleView";

    public TextView textView;
    public BubbleLayout bubbleLayout;
    public BubbleConfigure configure;
    public PopupWindow popupWindow;

    public JXBubbleView(@NonNull Context context) {
        super(context);
        setupPopup();
    }

    public JXBubbleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupPopup();
    }

    @Override
    public void onInit() {
        initBubbleLayout();
        initTextView(bubbleLayout);
    }

    public void onReset() {
    }

    /**
     * Layout params are set on the bubble, but it is not added to this layout; it appears only as
     * popup content.
     */
    public final void initBubbleLayout() {
        BubbleLayout view = new BubbleLayout(context);
        ViewRotationUtils.ensureViewId(view);
        view.setLook(BubbleLayout.Look.LEFT);
        view.setLookLength(48);
        view.setLookPosition(0);
        view.setLookWidth(24);
        view.setShadowColor(Color.TRANSPARENT);
        view.setArrowTopLeftRadius(1);
        view.setArrowTopRightRadius(1);
        view.setArrowDownLeftRadius(4);
        view.setArrowDownRightRadius(4);
        bubbleLayout = view;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = viewId;
        params.rightToRight = viewId;
        params.topToTop = viewId;
        params.bottomToBottom = viewId;
        view.setLayoutParams(params);
    }

    public final void initTextView(BubbleLayout parent) {
        TextView textView = new TextView(context);
        ViewRotationUtils.ensureViewId(textView);
        textView.setText("");
        textView.setTextColor(Color.WHITE);
        this.textView = textView;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        parent.addView(textView, params);
    }

    public final void setupPopup() {
        // Edge clicks come back to onClickEdge, which shows the popup again.
        bubbleLayout.setOnClickEdgeListener(this);
        popupWindow = createPopupWindow(context, bubbleLayout);
    }

    /**
     * The popup is not focusable, so showing it does not take focus from the window below. Touches
     * outside are reported to it, and the null background leaves all drawing to the bubble.
     */
    public final PopupWindow createPopupWindow(@NonNull Context context, @NonNull BubbleLayout layout) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // 应用系统UI可见性标志
        applySystemUiFlags(popupWindow);
        return popupWindow;
    }

    // 应用系统UI可见性标志
    public final void applySystemUiFlags(PopupWindow popupWindow) {
        View contentView = popupWindow.getContentView();
        // Requests a hidden navigation bar in sticky immersive mode on the popup's content view.
        int baseFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        int extraFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int flags = baseFlags | extraFlags;
        // 合并现有flags，避免覆盖其他设置
        int currentFlags = contentView.getSystemUiVisibility();
        contentView.setSystemUiVisibility(currentFlags | flags);
    }

    // 开放方法：手动关闭PopupWindow
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * setConfigure must be called first, since configure.anchorView is read. showAsDropDown places
     * the popup below the anchor's bottom-left corner, shifted by the bubble's offsets.
     */
    public void showPopup() {
        int offsetX = bubbleLayout.getBubbleOffX();
        int offsetY = bubbleLayout.getBubbleOffY();
        if (popupWindow != null) {
            popupWindow.showAsDropDown(configure.anchorView, offsetX, offsetY);
        }
    }

    @Override
    public void onClickEdge() {
        // Dismissing and then showing again re-reads the bubble offsets, so the popup is placed
        // anew against the anchor.
        if (popupWindow != null) {
            popupWindow.dismiss();
            int offsetX = bubbleLayout.getBubbleOffX();
            int offsetY = bubbleLayout.getBubbleOffY();
            popupWindow.showAsDropDown(configure.anchorView, offsetX, offsetY);
        }
    }

    /**
     * configure must be non-null. Children are updated only if onInit created them, and textSize
     * is in sp.
     */
    public void setConfigure(BubbleConfigure configure) {
        this.configure = configure;
        if (textView != null) {
            textView.setText(configure.text);
            textView.setTextColor(configure.textColor);
            textView.setTextSize(configure.textSize);
        }
        if (bubbleLayout != null) {
            bubbleLayout.setLook(configure.look);
            bubbleLayout.setBubbleColor(configure.bubbleColor);
            bubbleLayout.setReferToView(configure.anchorView);
        }
    }
}
