/*
 * Horizontal list that keeps one text item centred: after a user drag comes to rest it snaps the
 * item under the view's centre into the middle and reports that item's index, and scrollToItem
 * computes the distance to centre any item from precomputed widths. setItemLayout must supply
 * widths and spacing before layout, because onLayout uses them once to pad both ends so the first
 * and last items can reach the centre. A two-slot ring of recent scroll states tells user drags
 * from programmatic scrolls. Each child's tag must be an Integer holding its item index.
 */
package com.pelrono.dratanix.components.textMenuSliderView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.buffer.ViewUtils;

import app.gl.Logger;

import app.ui.textmenu.IntRingBuffer;
import app.util.ViewLayoutUtils;

import com.pelrono.dratanix.components.regularSliderView.other.JXLinearLayoutManager;

public class JXTextMenuRecyclerView extends RecyclerView {
    public static final String TAG = JXTextMenuRecyclerView.class.getSimpleName();
    /**
     * Duration in milliseconds of every smooth scroll here; static, so it is shared by all
     * instances.
     */
    public static int smoothScrollDuration = 100;
    public OnScrollToItemListener onScrollToItemListener;
    /**
     * Set after the first layout that has widths, guarding the one-time padding and initial
     * scroll.
     */
    public boolean laidOut = false;
    public IntRingBuffer stateHelper;
    public float itemSpacing;
    public float[] itemWidths;
    public JXTextMenuRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public JXTextMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JXTextMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d(TAG, "JXTextMenuRecyclerViewJXTextMenuRecyclerView: ");
        init(context);
    }
    /**
     * Returns the child position, not the item index, whose span contains the horizontal centre,
     * or -1 when no child spans it, as with no children or the centre falling in a gap.
     */
    private int getNearestRecyclerCenterItemIndex() {
        // 获取childView 数量
        int childCount = getChildCount();
        // 找到 RecyclerView 区域居中的 childView
        double recyclerViewX = ViewLayoutUtils.getWidth(this) / 2d;
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            double left = ViewLayoutUtils.getRightEdge(v, false) - ViewLayoutUtils.getStartMargin(v);
            double right = ViewLayoutUtils.getLeftEdge(v, false) + ViewLayoutUtils.getEndMargin(v);
            if (left <= recyclerViewX && recyclerViewX < right) {
                return i;
            }
        }
        return -1;
    }
    public void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int newState_last = stateHelper.getLast();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 从拖动或惯性滚动状态到空闲状态
                    if (newState_last == RecyclerView.SCROLL_STATE_DRAGGING || newState_last == RecyclerView.SCROLL_STATE_SETTLING) {
                        // 判断一下 Settling 状态是由于调用scrollBy方法导致的还是拖动结束后的惯性滚动导致的
                        if (!stateHelper.contains(1)) {
                            return;
                        }
                        // 获取childView 数量
                        int childCount = getChildCount();
                        // 找到 RecyclerView 区域居中的 childView
                        double recyclerViewX = ViewLayoutUtils.getWidth(JXTextMenuRecyclerView.this) / 2d;
                        int closestCenterItem = -1;
                        double smoothScrollX = -1d;
                        for (int i = 0; i < childCount; i++) {
                            View v = getChildAt(i);
                            double left = ViewLayoutUtils.getRightEdge(v, false) - ViewLayoutUtils.getStartMargin(v);
                            double right = ViewLayoutUtils.getLeftEdge(v, false) + ViewLayoutUtils.getEndMargin(v);
                            if (left <= recyclerViewX && recyclerViewX < right) {
                                // The tag is unboxed as the item index; a missing or non-Integer
                                // tag throws here.
                                closestCenterItem = (int) v.getTag();
                                smoothScrollX = (left + right) / 2;
                                break;
                            }
                        }
                        if (closestCenterItem < 0) {
                            return;
                        }
                        if (smoothScrollX < 0) {
                            return;
                        }
                        stateHelper.push(newState);
                        // The distance moves the found item's midpoint onto the centre, and the
                        // listener below hears the index before the animation ends.
                        smoothScrollBy((int) (smoothScrollX - recyclerViewX), 0, null, smoothScrollDuration);

                        if (onScrollToItemListener != null) {
                            onScrollToItemListener.onItemScrolled(closestCenterItem);
                        }
                    } else {
                        stateHelper.push(newState);
                    }
                } else {
                    stateHelper.push(newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    public void init(Context context) {
        JXLinearLayoutManager jxLinearLayoutManager = new JXLinearLayoutManager(context);
        jxLinearLayoutManager.setOrientation(JXLinearLayoutManager.HORIZONTAL);
        setLayoutManager(jxLinearLayoutManager);
        initScrollListener();
        stateHelper = new IntRingBuffer(2);
        stateHelper.push(RecyclerView.SCROLL_STATE_IDLE);
    }

    public void scrollToItem(int itemIndex, boolean smooth, boolean triggerScrollAction) {
        // 判断索引是否在有效范围内
        if (itemIndex < 0 || itemIndex >= itemWidths.length) {
            return;
        }

        double recyclerCenterX = ViewLayoutUtils.getWidth(this) / 2d;
        // Equals the start padding from onLayout. Example: width 400, first width 40, spacing 10
        // give 200 - 20 - 10 = 170.
        int emptyWidth = (int) (recyclerCenterX - (itemWidths[0]) / 2 - itemSpacing);

        // 找到 RecyclerView 区域居中的 childView
        int nearestRecyclerCenterItemIndex = getNearestRecyclerCenterItemIndex();
        if (nearestRecyclerCenterItemIndex < 0) {
            return;
        }
        View v = getChildAt(nearestRecyclerCenterItemIndex);
        int recyclerCenterItemIndex = (int) v.getTag();
        double xDeltaToRecyclerCenter = ViewLayoutUtils.getLeftEdge(v, false) - recyclerCenterX;
        // Estimates the current scroll position in content coordinates from the child now at the
        // centre: its start offset, past its whole slot, minus how far its left edge lies from the
        // centre.
        float xOffsetFromZeroToTarget = Math.abs(emptyWidth);
        for (int i = 0; i < recyclerCenterItemIndex; i++) {
            xOffsetFromZeroToTarget += itemWidths[i] + itemSpacing * 2;
        }
        xOffsetFromZeroToTarget = (float) (itemWidths[recyclerCenterItemIndex] + itemSpacing - xDeltaToRecyclerCenter + xOffsetFromZeroToTarget);
        // Content position of the target's centre. With padding 170, widths 40, 60, 50 and spacing
        // 10, item 2 gives 170 + 60 + 80 + 25 + 10 = 345.
        float xOffsetFromZeroToTargetCenter = Math.abs(emptyWidth);
        for (int i = 0; i < itemIndex; i++) {
            xOffsetFromZeroToTargetCenter += itemWidths[i] + itemSpacing * 2;
        }
        xOffsetFromZeroToTargetCenter += itemWidths[itemIndex] / 2 + itemSpacing;

        // 计算移动的目标距离
        float delta = xOffsetFromZeroToTargetCenter - xOffsetFromZeroToTarget;
        int xPos = (int) delta;
        // Clearing the history to idle keeps the idle that ends this scroll from counting as a
        // drag and being re-snapped.
        stateHelper.fill(RecyclerView.SCROLL_STATE_IDLE);
        if (smooth) {
            smoothScrollBy(xPos, 0, null, smoothScrollDuration);
        } else {
            scrollBy(xPos, 0);
        }

        // When asked, the listener gets the target index immediately, not when scrolling finishes.
        if (triggerScrollAction && onScrollToItemListener != null) {
            onScrollToItemListener.onItemScrolled(itemIndex);
        }
    }

    public void setItemLayout(float itemSpacing, float[] itemWidths) {
        this.itemSpacing = itemSpacing;
        this.itemWidths = itemWidths;
    }
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (itemWidths == null) {
            return;
        }
        if (laidOut) {
            return;
        }
        double recyclerCenterX = ViewLayoutUtils.getWidth(this) / 2d;
        // Start and end padding let the first and last items sit centred; with width 400, last
        // width 50 and spacing 10 the end padding is 200 - 25 - 10 = 165. The array must not be
        // empty.
        int paddingStart = (int) (recyclerCenterX - (double) (itemWidths[0]) / 2 - itemSpacing);
        int paddingEnd = (int) (recyclerCenterX - (double) (itemWidths[itemWidths.length - 1]) / 2 - itemSpacing);
        setMinimumWidth(getMeasuredWidth());
        ViewUtils.setPadding(this, paddingStart, getPaddingTop(), paddingEnd, getPaddingBottom());
        // Children must draw inside the padding, otherwise items near either end would be clipped
        // while centred.
        setClipToPadding(false);
        scrollBy(-paddingStart, 0);
        // Later layouts skip this block, so the padding stays as the first widths produced even if
        // setItemLayout is called again.
        laidOut = true;
    }
    public void setOnScrollToItemListener(OnScrollToItemListener onScrollToItemListener) {
        this.onScrollToItemListener = onScrollToItemListener;
    }

    public interface OnScrollToItemListener {
        void onItemScrolled(int itemIndex);
    }
}
