/*
 * Builds a bubble popup: a BubbleLayout centered in this ConstraintLayout that holds one white,
 * start-aligned TextView. initSubviews creates the bubble first because the label is constrained
 * to the bubble's id. setConfigure stores a BubbleConfig and pushes its text, colors, pointer side
 * and reference view onto the children that exist. alignBubble then reads the stored config to
 * place the bubble next to the config's view on screen, and defers that work with post until this
 * view has a width. Releasing a touch anywhere on this view calls the weakly held
 * OnBubbleClickListener.
 */
package com.pelrono.dratanix.components.publicAbout.bubbleView.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.bubble.BubbleConfig;

import app.common.BitmapFrameUtils;

import views.ViewHelper;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.publicAbout.bubbleView.third.BubbleLayout;

import java.lang.ref.WeakReference;

// 气泡视图
// 用法：
// 1. bubbleView.setConfigure 设置气泡内容
// 2. bubbleView.alignBubble 设置气泡位置
public class JXBubView extends JXBaseConstraintLayout  implements BubbleLayout.b_2 {
    public static final String TAG = "JXBubView";

    public TextView textView;
    public BubbleLayout bubbleLayout;

    /**
     * Last config passed to setConfigure, read later by i0 and alignBubble; it stays null until
     * setConfigure is called.
     */
    public BubbleConfig configure;
    /**
     * Held weakly, so this view does not keep the listener alive; the caller must keep its own
     * reference or clicks stop being reported.
     */
    public WeakReference<OnBubbleClickListener> clickListener;
    public interface OnBubbleClickListener{
        void onEdgeClick();
    }

    public JXBubView(@NonNull Context context) {
        super(context);
    }

    public JXBubView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initSubviews() {
        // create the bubble layout
        createBubble();

        // add text-label
        addTextLabel(bubbleLayout);
    }

    @Override
    public void v0() {

    }

    /**
     * Reapplies the stored pointer side and reference view to the bubble, and does nothing until
     * both the bubble and a config exist.
     */
    @Override
    public void i0() {
        if (bubbleLayout == null || configure == null) return;

        bubbleLayout.setLook(configure.look);
        bubbleLayout.setReferToView(configure.view);
    }

    /**
     * Returning true consumes every touch, so touches do not reach views below; only ACTION_UP
     * fires onEdgeClick, and only while the weakly held listener is still alive.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:{
                if (clickListener == null || clickListener.get() == null) break;

                clickListener.get()
                        .onEdgeClick();
            }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Must run before addTextLabel, which reads the id assigned here to anchor the label. The
     * pointer values are defaults until setConfigure changes the side, and constraining all four
     * sides to parentId centers the wrap-content bubble in this layout.
     */
    public final void createBubble() {
        // create bubble-layout
        Context ctx = context;
        BubbleLayout l = new BubbleLayout(ctx);

        ViewHelper
                .assignId(l);

        l.setLook(BubbleLayout.Look.LEFT);
        l.setLookLength(18);
        l.setLookPosition(18);
        l.setLookWidth(8);
        l.setShadowColor(0);

        // Registers this view as the bubble's edge-click callback, which requires the class to
        // implement BubbleLayout.b_2.
        l.setOnClickEdgeListener(this);

        l.setClickable(true);

        this.bubbleLayout = l;

        // add the bubble-layout
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        this.addView(l, layoutParams);
    }

    /**
     * Pinning all four sides to the bubble's id centers the label inside the bubble; the bubble
     * must already carry an id from createBubble, or the constraints have no target.
     */
    public final void addTextLabel(BubbleLayout bubbleLayout) {
        // attach to bubble-layout
        int bubbleVId = bubbleLayout.getId();

        Context ctx = context;
        // create tv
        TextView tv = new TextView(ctx);

        ViewHelper
                .assignId(tv);

        tv.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        tv.setTextColor(Color.WHITE);
        this.textView = tv;
        // set constraints
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = bubbleVId;
        layoutParams.rightToRight = bubbleVId;
        layoutParams.topToTop = bubbleVId;
        layoutParams.bottomToBottom = bubbleVId;
        // add to bubble
        bubbleLayout.addView(tv, layoutParams);
    }

    // 配置气泡：内容、文字颜色与大小、底色、指向
    public void setConfigure(BubbleConfig configure) {
        this.configure = configure;
        if (this.textView != null) {
            // 通过气泡配置信息，来设置 信息显示
            TextView tv = this.textView;
            tv.setText(configure.text);
            tv.setTextColor(configure.textColor);
            tv.setTextSize(configure.textSize);
        }

        if (this.bubbleLayout != null) {
            bubbleLayout.setLook(configure.look);
            bubbleLayout.setBubbleColor(configure.bubbleColor);
            bubbleLayout.setReferToView(configure.view);
        }
    }

    // 设置气泡对齐方式
    public void alignBubble(int alignment) {
        // 还没有创建气泡布局
        if(bubbleLayout == null)return;

        // 视图尚未布局时，等布局完成后再计算位置
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Both coordinates start at 0, so without a config, values 2 and 3 move the bubble
                // to the origin while value 0 only resets y.
                float x = 0f;
                float y = 0f;
                if (alignment == 0) {

                    if (configure != null) {

                        View view = configure.view;

                        int gap = BitmapFrameUtils.getStatusBarHeight(context);

                        int[] ll = new int[]{0, 0};
                        int height = view.getHeight();
                        view.getLocationOnScreen(ll);
                        // Takes the status bar height off the view's screen top and adds the
                        // view's height to land on its bottom edge; for example, top 500, bar 60
                        // and height 40 give y = 480.
                        y = ll[1] - gap + height;
                    }

                    bubbleLayout.setY(y);

                } else if (alignment == 2) {
                    ViewHelper.applyAlignStyle(bubbleLayout, alignment)

                    ;

                    if (configure != null) {
                        View view = configure.view;

                        int gap = BitmapFrameUtils.getStatusBarHeight(context);

                        int[] ll = new int[]{0, 0};
                        view.getLocationOnScreen(ll);

                        x = ll[0];
                        // 减去 状态栏高度
                        y = ll[1] - gap;

                        int bubbleWidth = bubbleLayout.getWidth();
                        int bubbleHeight = bubbleLayout.getHeight();
                        int endGap = configure.offset;

                        // Integer halves are taken before subtracting. Example with the view at
                        // screen (100, 500), bar 60, baseSize 120, bubble 200 wide by 80 high and
                        // offset 10: x = 100 - 20 = 80, breakLen = 120, y = 440 + 60 - 10 = 490.
                        x = x - (baseSize - bubbleHeight) / 2;
                        int breakLen = bubbleWidth - bubbleHeight;
                        y = y + breakLen / 2 - endGap;

                        // The pointer sits half the view's width plus the offset from the bubble's
                        // start, so a view 40 wide with offset 10 gives 30; invalidate redraws the
                        // bubble with the new pointer.
                        bubbleLayout.setLookPosition(view.getWidth()/2 + endGap);
                        bubbleLayout.invalidate();
                    }

                    // 设置气泡
                    bubbleLayout.setX(x);
                    bubbleLayout.setY(y);
                } else if (alignment == 3) {
                    ViewHelper.applyAlignStyle(bubbleLayout, alignment)

                    ;

                    if (configure != null) {
                        View view = configure.view;

                        int gap = BitmapFrameUtils.getStatusBarHeight(context);

                        int[] ll = new int[]{0, 0};
                        view.getLocationOnScreen(ll);

                        x = ll[0];
                        // 减去 状态栏高度
                        y = ll[1] - gap;

                        int bubbleWidth = bubbleLayout.getWidth();
                        int bubbleHeight = bubbleLayout.getHeight();
                        int endGap = configure.offset;

                        // The same inputs as the branch above give x = 100 - 100 = 0 and, with the
                        // view 40 wide, y = 440 + 60 - 40 - 10 = 450.
                        x = x - (baseSize + bubbleHeight) / 2;
                        int breakLen = bubbleWidth - bubbleHeight;
                        y = y + breakLen / 2 - view.getWidth() - endGap;

                        // Here the pointer is measured back from the bubble's far end instead,
                        // giving 200 - (20 + 10) = 170 for the same example.
                        bubbleLayout.setLookPosition((bubbleWidth) - (view.getWidth()/2 + endGap));
                        bubbleLayout.invalidate();
                    }

                    bubbleLayout.setX(x);
                    bubbleLayout.setY(y);
                }
                // Runs for every alignment value, including the values that move nothing.
                setAlpha(1.0f);
            }
        };

        // A zero width means layout has not given sizes yet, so the work is queued on the view and
        // runs later, when the bubble's size can be read.
        if(getWidth() > 0)r.run();
        else post(r);
    }

    /**
     * Each call wraps the listener in a new weak reference, which replaces any earlier one.
     */
    public void setClickListener(OnBubbleClickListener clickListener) {
        this.clickListener = new WeakReference<>(clickListener);
    }
}
