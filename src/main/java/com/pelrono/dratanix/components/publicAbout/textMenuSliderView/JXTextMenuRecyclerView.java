/*
 * Horizontal strip of menu items that snaps the item under its centre into the middle when a drag
 * or fling comes to rest, then reports that item's adapter position to a listener. setItemSpacing
 * must supply the per-item text widths and margin before layout. onLayout then pads both ends once
 * so the first and last items can reach the centre, and scrollToItem uses the same widths to work
 * out how far to scroll to centre an index. Scroll states go into a tracker, and the snap runs
 * only when the prior state was dragging or settling. Setup runs from initLayout, called by the
 * one- and two-argument constructors.
 */
package com.pelrono.dratanix.components.publicAbout.textMenuSliderView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.buffer.LogUtils;
import app.common.ViewBoundsUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.publicAbout.regularSliderView.other.JXLinearLayoutManager;

import compat.ViewLayoutHelper;

import menu.ScrollStateTracker;

/**
 * 第一次layout后scroll to id first
 */
public class JXTextMenuRecyclerView  extends RecyclerView {
    public final static String TAG = JXTextMenuRecyclerView.class.getSimpleName();
    /**
     * getChildAt保存的childView位置和adapter里面的数据位置不一致，需要通过tag位置记录adapter的位置
     */
    public float [] itemWidths;
    /**
     * Margin on each side of one item, so each item occupies its width plus twice this value.
     */
    public float itemMargin;
    public boolean laidOut = false;
    /**
     * Shared by every instance; both scrollToItem and the snap correction use it.
     */
    public static int scrollDuration = 100;
    public ScrollStateTracker selector;
    public JXTextMenuRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public JXTextMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public JXTextMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils.debug(TAG, "JXTextMenuRecyclerViewJXTextMenuRecyclerView: ");
    }

    public OnScrollToItemListener onScrollToItemListener;
    /**
     * 获取中心点的Item
     * JXTextMenu
     * @return -1 说明未找到到合适的Item
     */
    private int getNearestRecyclerCenterItemIndex() {
        // Returns the child's index in layout order, not its adapter position; callers read the
        // adapter position from the child's tag. A child matches when half the view width falls in
        // the half-open range from its first offset to its second, and the first such child wins.
        int childCount = getChildCount();
        double rvWidth = ((double) ViewBoundsUtils.getWidth(this)) / 2;
        for (int i = 0; i < childCount; i++) {
            View cView = getChildAt(i);
            double cLeftOffset = ViewBoundsUtils.getEndOffset(cView, false) - ViewBoundsUtils.getMarginStart(cView);
            double cRightOffset = ViewBoundsUtils.getStartOffset(cView,false) + ViewBoundsUtils.getMarginEnd(cView);
            //被中心区域
            if(cLeftOffset <=rvWidth && rvWidth<cRightOffset) {
                return i;
            }
        }
        return -1;
    }

    public void initScrollListener() {
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int itemCount = getChildCount();
                //非活动状态下
                int previousState = selector.getState();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    //缓慢滚动或者快读滚动放手时，矫正一下
                    //只有在变慢或快速滑动的同时放手
                    if (previousState == RecyclerView.SCROLL_STATE_SETTLING || previousState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // The tracker's canUpdate(1) gates the correction; when it refuses, the
                        // new state is not recorded.
                        if (!selector.canUpdate(1))
                            return;

                        double rvWidth = ((double) ViewBoundsUtils.getWidth(JXTextMenuRecyclerView.this)) / 2;
                        int centerIndex = -1;
                        double scrollOffset = -1d;
                        for (int i = 0; i < itemCount; i++) {
                            View cView = getChildAt(i);
                            double cLeftOffset = ViewBoundsUtils.getEndOffset(cView, false) - ViewBoundsUtils.getMarginStart(cView);
                            double cRightOffset = ViewBoundsUtils.getStartOffset(cView,false) + ViewBoundsUtils.getMarginEnd(cView);
                            if (cLeftOffset <= rvWidth && rvWidth < cRightOffset) {
                                // Midpoint of the matched child's range. With half width 540 and a
                                // range of 500 to 700 the midpoint is 600, so the strip scrolls 60
                                // pixels to centre it.
                                scrollOffset = (cRightOffset + cLeftOffset) / 2;
                                // The tag must hold an Integer adapter position, or this cast
                                // fails.
                                centerIndex = (int) cView.getTag();
                                break;
                            }
                        }
                        // If no child covers the centre, nothing is scrolled or reported and the
                        // state is not recorded.
                        if (centerIndex < 0) {
                            return;
                        }
                        if (scrollOffset < 0) {
                            return;
                        }
                        // The idle state is recorded before the correction starts; a non-zero
                        // correction scroll then passes through settling and back to idle on its
                        // own.
                        selector.setState(newState);
                        smoothScrollBy((int) (scrollOffset - rvWidth), 0, null,scrollDuration);
                        if (onScrollToItemListener != null) {
                            // The listener receives the adapter position taken from the tag, not
                            // the child index.
                            onScrollToItemListener.onScrolledToItem(centerIndex);
                        }
                    } else {
                        selector.setState(newState);
                    }
                }
                //活动状态下
                else {
                    selector.setState(newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    /**
     * initScrollListener will trigger the onScrollStateChanged select item callback
     * @param context
     */
    public void initLayout(Context context) {
        LinearLayoutManager layoutManager = new JXLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        //用于无痕迹滚动停止然后矫正居中状态的位置
        initScrollListener();

        // The scroll listener reads this tracker only inside scroll callbacks, which arrive after
        // construction has assigned it.
        selector = new ScrollStateTracker(2);
        selector.setState(0);
    }
    /**
     * @param index
     * @param animate
     * @param trigger
     */
    public void scrollToItem(int index, boolean animate, boolean trigger) {
        // itemWidths must already be set through setItemSpacing; out-of-range indexes are ignored.
        if (index < 0 || index >= itemWidths.length) {
            return;
        }
        //Item中心位置的Dp和RecyclerView宽度
        double rvWidth = ((double) ViewBoundsUtils.getWidth(this)) / 2;
        // Same value as the start padding set in onLayout: half the width, minus half the first
        // item and one margin.
        int itemLeftOffset = (int) (rvWidth - itemWidths[0]/2.0 - itemMargin);
        // Without a child over the centre nothing is scrolled and the listener is not called.
        int centerIndex = getNearestRecyclerCenterItemIndex();
        if(centerIndex<0) {
            return;
        }
        View centerItem = this.getChildAt(centerIndex);
        int centerItemIndex = (int)centerItem.getTag();
        double centerItemLeftOffset = ViewBoundsUtils.getStartOffset(centerItem,false)-rvWidth;
        // delta_1 sums the padding and the full slot of every item before the centre item. It then
        // adds the centre item's own margin and width, corrected by how far its start offset lies
        // from the centre.
        float delta_1 = Math.abs(itemLeftOffset);
        for(int i=0;i<centerItemIndex;i++) {
            delta_1 += itemWidths[i]+itemMargin*2;
        }
        delta_1 += itemMargin+itemWidths[centerItemIndex]-centerItemLeftOffset;

        // delta_2 is the distance to the middle of the target item, built the same way, and its
        // difference from delta_1 is the scroll amount. With margin 10, widths 60, 80 and 100 and
        // padding 500, index 2 gives 500 + 80 + 100 + 50 + 10 = 740 before delta_1 is subtracted.
        float delta_2 = Math.abs(itemLeftOffset);
        for(int i=0;i<index;i++) {
            delta_2 += itemWidths[i]+itemMargin*2;
        }
        delta_2 = itemWidths[index]/2 + itemMargin + delta_2 - delta_1;
        selector.reset(0);
        if (animate) {
            // The scroll distance is truncated to whole pixels by the cast.
            smoothScrollBy((int)delta_2,0,null,scrollDuration);
        }else {
            scrollBy((int)delta_2, 0);
        }
        // trigger decides whether the listener hears of this programmatic move.
        if (trigger && onScrollToItemListener != null) {
            onScrollToItemListener.onScrolledToItem(index);
        }
    }

    public static ScrollStateTracker getSelector(JXTextMenuRecyclerView v) {
        return v.selector;
    }

    public static int getScrollDuration() {
        return scrollDuration;
    }

    public static OnScrollToItemListener getOnScrollToItemListener(JXTextMenuRecyclerView v) {
        return v.onScrollToItemListener;
    }

    public void setItemSpacing(float itemMargin,float[] itemWidths) {
        this.itemMargin = itemMargin;
        this.itemWidths = itemWidths;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (itemWidths != null) {
            if (!laidOut) {
                // Runs once per view, on the first layout after widths are set; later calls to
                // setItemSpacing do not recompute the padding. With width 1080, a first item 60
                // wide and margin 10, the start padding is 540 - 30 - 10 = 500.
                double mWidth = ((double) ViewBoundsUtils.getWidth(this))/2;
                int startMargin = (int) (mWidth - itemWidths[0]/2.0 - itemMargin);
                int endMargin = (int) (mWidth - itemWidths[itemWidths.length-1]/2.0 - itemMargin);
                int totalWidth = this.getMeasuredWidth();
                this.setMinimumWidth(totalWidth);
                // Pad both ends so the first and last items can be centered
                ViewLayoutHelper.onBondFailed(this,startMargin,this.getPaddingTop(),endMargin,this.getPaddingBottom());
                // Lets items draw over the padding area while they scroll through it.
                this.setClipToPadding(false);
                this.scrollBy(-startMargin,0);
                laidOut = true;
            }
        }
    }

    public void setOnScrollToItemListener(OnScrollToItemListener onScrollToItemListener) {
        this.onScrollToItemListener = onScrollToItemListener;
    }

    public interface OnScrollToItemListener {
        void onScrolledToItem(int index);
    }
}
