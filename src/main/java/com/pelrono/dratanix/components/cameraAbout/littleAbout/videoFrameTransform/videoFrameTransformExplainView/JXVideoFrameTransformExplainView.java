/*
 * Builds a full-screen explanation overlay with a dimmed, blurred backdrop and a content layer.
 * The content layer holds a close button and a scroll view, and the scroll view's container stacks
 * one text view per text-type item. The four-argument constructor stores the items and the frame
 * rectangle's size, sets fixed size ratios, then builds every child in a set order, so only views
 * made through it have the children the other methods read. setOrientation later resizes and
 * rotates the content layer and repositions the scroll view and close button for the given
 * rotation value. A close-button tap is forwarded to a weakly held DismissListener, and the
 * overlay does not remove itself.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformExplainView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.style.TextStyle;
import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.publicAbout.blurView.JXBlurView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXVideoFrameTransformExplainView extends JXBaseConstraintLayout {
    /**
     * Receives the close-button tap. The view holds it only weakly, so the caller must keep its
     * own reference to it.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Width and height of the constructor's frame rectangle. setOrientation sizes the content
     * layer from it and swaps the two for rotation values 2 and 3.
     */
    public Size frameSize;
    /**
     * Read once by addTexts. Only entries whose type is 1 produce a view.
     */
    public ArrayList<TextStyle> items;
    // 画面横竖屏状态，旋转角度
    public int orientation;
    /**
     * Fractions of the current frame width and height given to the scroll view, one pair per
     * orientation. initRatios sets them before any layout reads them.
     */
    public float portraitWidthRatio;
    public float portraitHeightRatio;
    public float landscapeWidthRatio;
    public float landscapeHeightRatio;
    /**
     * The layer that setOrientation resizes and rotates. The close button and scroll view are its
     * children, so they turn with it while the blur backdrop stays unrotated.
     */
    public JXBaseConstraintLayout contentLayout;
    public ImageView closeButton;
    public ScrollView scrollView;
    public JXBaseConstraintLayout textContainer;
    public WeakReference<DismissListener> listenerRef;

    /**
     * Builds no children, so contentLayout, scrollView, closeButton and items stay null, and
     * setOrientation and addTexts read them.
     */
    public JXVideoFrameTransformExplainView(@NonNull Context context) {
        super(context);
    }

    public JXVideoFrameTransformExplainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters here: the ratios must be set before anything reads them, and initViews reads
     * items. orientation starts at 4, so a first setOrientation(4) returns without laying anything
     * out, while any other value applies a layout.
     */
    public JXVideoFrameTransformExplainView(@NonNull Context context, @Nullable AttributeSet attrs, Rect frame, ArrayList<TextStyle> items) {
        super(context, attrs);
        this.orientation = 4;
        this.items = items;
        frameSize = new Size(frame.width(), frame.height());
        initRatios();
        initViews();
    }


    /**
     * Returns early when the value is unchanged, so layout is only redone on a real change. For 2
     * and 3 the content layer takes the frame height as its width and the frame width as its
     * height, and is turned by 90 or -90 degrees. Any other value keeps the frame size unrotated.
     */
    public void setOrientation(int rotation) {
        if (this.orientation == rotation) {
            return;
        }
        this.orientation = rotation;
        if (rotation == 2) {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) this.contentLayout.getLayoutParams();
            constraintParams.width = frameSize.getHeight();
            constraintParams.height = frameSize.getWidth();
            this.contentLayout.setLayoutParams(constraintParams);
            this.contentLayout.setRotation(90);
        } else if (rotation == 3) {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) this.contentLayout.getLayoutParams();
            constraintParams.width = frameSize.getHeight();
            constraintParams.height = frameSize.getWidth();
            this.contentLayout.setLayoutParams(constraintParams);
            this.contentLayout.setRotation(-90);
        } else {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) this.contentLayout.getLayoutParams();
            constraintParams.width = frameSize.getWidth();
            constraintParams.height = frameSize.getHeight();
            this.contentLayout.setLayoutParams(constraintParams);
            this.contentLayout.setRotation(0);
        }
        // Example with a 1080x1920 frame, rotation 2 and onDeviceUpdated 1: the layer is 1920 wide
        // and 1080 tall, and the scroll view is 1920*0.6=1152 by 1080*0.8=864. The close button
        // goes (1920-1152)/2-30-15=339 from the left and (1080-864)/2=108 from the top, level with
        // the scroll view's top and left of it.
        if (rotation == 2 || rotation == 3) {
            int videoWidth = frameSize.getHeight();
            int videoHeight = frameSize.getWidth();
            int scrollWidth = (int) (videoWidth * this.landscapeWidthRatio);
            int scrollHeight = (int) (videoHeight * this.landscapeHeightRatio);
            int closeButtonSize = (int) (30 * this.onDeviceUpdated);
            ConstraintLayout.LayoutParams scrollParams = (ConstraintLayout.LayoutParams) this.scrollView.getLayoutParams();
            // Same values as scrollWidth and scrollHeight, computed again from the swapped frame
            // size.
            scrollParams.width = (int) (frameSize.getHeight() * this.landscapeWidthRatio);
            scrollParams.height = (int) (frameSize.getWidth() * this.landscapeHeightRatio);
            // Anchors the scroll view's left side to the close button's right side for the rotated
            // layout.
            scrollParams.leftToRight = this.closeButton.getId();
            this.scrollView.setLayoutParams(scrollParams);
            ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) this.closeButton.getLayoutParams();
            int leftMargin = (videoWidth - scrollWidth) / 2 - closeButtonSize - (int) (15 * this.onDeviceUpdated);
            int topMargin = (videoHeight - scrollHeight) / 2;
            closeParams.leftMargin = leftMargin;
            closeParams.topMargin = topMargin;
            this.closeButton.setLayoutParams(closeParams);
        } else {
            int videoWidth = frameSize.getWidth();
            int videoHeight = frameSize.getHeight();
            int scrollWidth = (int) (frameSize.getWidth() * this.portraitWidthRatio);
            int scrollHeight = (int) (frameSize.getHeight() * this.portraitHeightRatio);
            int closeButtonSize = (int) (30 * this.onDeviceUpdated);
            ConstraintLayout.LayoutParams scrollParams = (ConstraintLayout.LayoutParams) this.scrollView.getLayoutParams();
            scrollParams.width = scrollWidth;
            scrollParams.height = scrollHeight;
            // Hangs the scroll view's top from the close button's bottom for the unrotated layout.
            scrollParams.topToBottom = this.closeButton.getId();
            this.scrollView.setLayoutParams(scrollParams);
            ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) this.closeButton.getLayoutParams();
            int leftMargin = (videoWidth - scrollWidth) / 2 - closeButtonSize + (int) (this.onDeviceUpdated * 15);
            int topMargin = (videoHeight - scrollHeight) / 2 - closeButtonSize - (int) (20 * this.onDeviceUpdated);
            closeParams.leftMargin = leftMargin;
            closeParams.topMargin = topMargin;
            this.closeButton.setLayoutParams(closeParams);
        }
    }

    /**
     * Replaces any earlier listener. Only a weak reference is kept, so a listener that nothing
     * else holds can be collected, and taps then go unreported.
     */
    public void setDismissListener(DismissListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Portrait gives the scroll view 80% of the width and 70% of the height, and landscape gives
     * it 60% and 80%.
     */
    public final void initRatios() {
        portraitWidthRatio = 0.8f;
        portraitHeightRatio = 0.7f;
        landscapeWidthRatio = 0.6f;
        landscapeHeightRatio = 0.8f;
    }

    /**
     * Order matters here. Children are drawn in the order they are added, so the blur lies under
     * the content. addCloseButton and addScrollView need contentLayout, and addTexts needs the
     * textContainer made by addScrollView.
     */
    public final void initViews() {
        this.setBackgroundArgb(0, 0, 0, 178);
        this.addBlurBackground();
        this.addContentLayout();
        this.addCloseButton();
        this.addScrollView();
        this.addTexts();
    }

    /**
     * Fills this view on all four sides until setOrientation sets explicit sizes on it.
     */
    public final void addContentLayout() {
        JXBaseConstraintLayout contentLayout = new JXBaseConstraintLayout(this.context);
        this.contentLayout = contentLayout;
        ConstraintLayout.LayoutParams constraintLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        constraintLp.leftToLeft = this.parentId;
        constraintLp.rightToRight = this.parentId;
        constraintLp.topToTop = this.parentId;
        constraintLp.bottomToBottom = this.parentId;
        contentLayout.setLayoutParams(constraintLp);

        this.addView(contentLayout);
    }

    /**
     * Makes a square of 30 scaled units pinned to the content layer's top-left corner, whose
     * margins setOrientation sets later. It gets an id so the scroll view can be constrained
     * against it.
     */
    public final void addCloseButton() {
        JXBaseConstraintLayout contentLayout = this.contentLayout;
        int contentId = contentLayout.getId();

        ImageView closeButton = new ImageView(this.context);
        ViewHelper.assignViewId(closeButton);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageResource(R.drawable.delete_icon);
        closeButton.setOnClickListener(this::onCloseClicked);
        this.closeButton = closeButton;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.width = (int) (30 * this.onDeviceUpdated);
        lp.height = (int) (30 * this.onDeviceUpdated);
        lp.leftToLeft = contentId;
        lp.topToTop = contentId;
        closeButton.setLayoutParams(lp);

        contentLayout.addView(closeButton);
    }

    public final void addScrollView() {
        JXBaseConstraintLayout contentLayout = this.contentLayout;
        int contentId = contentLayout.getId();

        // 创建ScrollView
        ScrollView scrollView = new ScrollView(this.context);
        ViewHelper.assignViewId(scrollView);
        // With fading off, the vertical scrollbar stays shown instead of hiding after each scroll.
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setVerticalScrollBarEnabled(true);
        this.scrollView = scrollView;

        // 设置ScrollView布局参数
        ConstraintLayout.LayoutParams scrollLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        scrollLp.leftToLeft = contentId;
        scrollLp.rightToRight = contentId;
        scrollLp.topToTop = contentId;
        scrollLp.bottomToBottom = contentId;
        contentLayout.addView(scrollView, scrollLp);

        // scrollView 内添加文字容器
        JXBaseConstraintLayout textContainer = new JXBaseConstraintLayout(this.context);
        this.textContainer = textContainer;
        // The height wraps the stacked texts so the scroll view has content to scroll when they
        // exceed its height. A right margin of 6 scaled units keeps text away from the scrollbar
        // side.
        ConstraintLayout.LayoutParams containerLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        containerLp.rightMargin = (int) (6 * this.onDeviceUpdated);
        containerLp.leftToLeft = scrollView.getId();
        containerLp.rightToRight = scrollView.getId();
        containerLp.topToTop = scrollView.getId();
        containerLp.bottomToBottom = scrollView.getId();
        scrollView.addView(textContainer, containerLp);
    }

    /**
     * Builds the text views in list order. Each spans the container width with its item's top
     * margin scaled by onDeviceUpdated. The first hangs from the container top and each later one
     * from the previous text view's bottom. Items of other types are skipped without breaking the
     * chain, and an empty list adds nothing.
     */
    public final void addTexts() {
        JXBaseConstraintLayout textContainer = this.textContainer;
        int containerId = textContainer.getId();

        View lastView = null;
        for (int i = 0; i < this.items.size(); i++) {
            TextStyle item = this.items.get(i);
            // 类型 1 为文字
            TextView textView = null;
            if (item.type == 1) {
                textView = new TextView(this.context);
                ViewHelper.assignViewId(textView);
                textView.setText(item.text);
                textView.setTextColor(item.textColor);
                // The one-argument setTextSize reads the item's size as scaled pixels.
                textView.setTextSize(item.textSize);
                // The extra spacing is the item's value scaled by onDeviceUpdated, and multiplier
                // 1 leaves the base line height unchanged.
                textView.setLineSpacing(item.lineSpacing * this.onDeviceUpdated, 1);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                textContainer.addView(textView);
            }
            if (textView == null) {
                continue;
            }

            if (lastView == null) {
                ConstraintLayout.LayoutParams textLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                textLp.topMargin = (int) (item.topMargin * this.onDeviceUpdated);
                textLp.leftToLeft = containerId;
                textLp.rightToRight = containerId;
                textLp.topToTop = containerId;
                textView.setLayoutParams(textLp);
            } else {
                ConstraintLayout.LayoutParams textLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                textLp.topMargin = (int) (item.topMargin * this.onDeviceUpdated);
                textLp.leftToLeft = containerId;
                textLp.rightToRight = containerId;
                textLp.topToBottom = lastView.getId();
                textView.setLayoutParams(textLp);
            }
            lastView = textView;
        }
    }

    /**
     * Blur of radius 15 under a black overlay with alpha 180 of 255. It is added before the
     * content layer so it is drawn beneath it.
     */
    public final void addBlurBackground() {
        JXBlurView blurView = new JXBlurView(this.context);
        ViewHelper.assignViewId(blurView);
        JXBlurView.BlurOptions options = new JXBlurView.BlurOptions();
        options.blurRadius = 15f;
        options.overlayColor = Color.argb(180, 0, 0, 0);
        blurView.applyOptions(options);

        // 填充本视图
        ConstraintLayout.LayoutParams blurLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        blurLp.leftToLeft = this.parentId;
        blurLp.rightToRight = this.parentId;
        blurLp.topToTop = this.parentId;
        blurLp.bottomToBottom = this.parentId;
        blurView.setLayoutParams(blurLp);

        this.addView(blurView);
    }

    /**
     * Target of the close button's click listener. It only forwards to notifyDismiss.
     */
    private void onCloseClicked(View view) {
        this.notifyDismiss();
    }

    /**
     * Does nothing when no listener was set or when the referenced listener has been collected.
     */
    public final void notifyDismiss() {
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onDismiss();
        }
    }
}
