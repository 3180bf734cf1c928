/*
 * Hosts the centring recycler view, feeds it measured title widths and a MenuAdapter, and turns
 * both taps and drag snaps into a selection change plus a listener call posted 100 ms later on the
 * main thread. setItems must run before scrollToItem can act and before getCurrentSelectPosition
 * is called, since both go through the adapter created there. Taps and snaps share lastClickTime,
 * so a tap within one second of an accepted tap or a snap is ignored.
 */
package com.pelrono.dratanix.components.textMenuSliderView;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import java.util.List;

import app.ui.textmenu.MenuAdapter;
import app.ui.textmenu.MenuItem2;

public class JXTextMenuSliderView extends LinearLayout implements MenuAdapter.OnItemClickListener, JXTextMenuRecyclerView.OnScrollToItemListener {
    public static final String TAG = JXTextMenuSliderView.class.getSimpleName();
    /**
     * Milliseconds during which a tap is ignored after the previous accepted tap or snap.
     */
    public static final int CLICK_INTERVAL = 1000;
    public JXTextMenuRecyclerView recyclerView;
    public MenuAdapter adapter;
    public long lastClickTime;

    public interface OnScrollStatusListener {
        /**
         * @param itemIndex    {@link JXTextMenuSliderView#getCurrentSelectPosition}
         * @param itemSelected {@link MenuItem2}
         */
        void onScrollStatusChanged(int itemIndex, MenuItem2 itemSelected);
    }

    @Nullable
    public OnScrollStatusListener scrollStatusListener;

    public JXTextMenuSliderView(Context context) {
        this(context, null);
    }

    public JXTextMenuSliderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        initRecyclerView(context);
    }

    @Override
    public void onItemClick(int itemIndex, MenuItem2 textMenuModel) {
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // 点击选中新节点
        if (itemIndex >= 0) {
            adapter.setSelectedPosition(itemIndex);
            // 平滑滚动到节点居中
            recyclerView.scrollToItem(itemIndex, true, false);
            notifyScrollStatusDelayed(itemIndex, textMenuModel);
        }
    }

    @Override
    public void onItemScrolled(int itemIndex) {
        if (itemIndex < 0) {
            return;
        }
        Logger.d(TAG, "onScrolledToItem: " + itemIndex);
        List<MenuItem2> models = adapter.getDataSource();
        if (models == null) return;
        if (itemIndex >= models.size()) return;
        adapter.setSelectedPosition(itemIndex);
        notifyScrollStatusDelayed(itemIndex, models.get(itemIndex));
        // Also refreshes the tap debounce, so a tap right after a snap is dropped.
        lastClickTime = System.currentTimeMillis();
    }

    public void init() {
    }

    public void initRecyclerView(Context context){
        recyclerView = new JXTextMenuRecyclerView(context, null);
        recyclerView.setFocusable(false);
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setOnScrollToItemListener(this);
    }

    public final void notifyScrollStatusDelayed(int itemIndex, MenuItem2 itemSelected) {
        int delay = 100;
        // A new main-looper handler is made per call, and the listener is read when the runnable
        // runs, so one cleared within the delay gets nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollStatusListener != null) {
                    scrollStatusListener.onScrollStatusChanged(itemIndex, itemSelected);
                }
            }
        }, delay);
    }

    /**
     * 滚动到指定的item
     *
     * @param position          要滚动到的item索引
     * @param smooth            是否平滑滚动
     * @param triggerScrollAction 是否触发滚动回调事件
     */
    public void scrollToItem(int position, boolean smooth, boolean triggerScrollAction) {
        // Only the lower bound is checked here; indexes past the item count are rejected inside
        // the recycler's scrollToItem.
        if (adapter == null || position < 0) {
            return;
        }
        adapter.setSelectedPosition(position);
        recyclerView.scrollToItem(position, smooth, triggerScrollAction);
    }

    /**
     * 获取当前选中 Item 的索引
     *
     * @return 当前选中 Item 的索引
     */
    public int getCurrentSelectPosition() {
        return adapter.getSelectedPosition();
    }

    /**
     * 设置新的items
     */
    public void setItems(List<MenuItem2> items) {
        // The margin is rounded to whole pixels, so 12.6 becomes 13, and serves as the spacing on
        // each side of every item.
        float itemMarginPx = (int) (getContext().getResources().getDimension(R.dimen.textMenu_item_margin) + 0.5);
        // Widths are measured at the same text-size dimension each item is given by default, so
        // they match the size the items draw at.
        float itemFontSizePx = getContext().getResources().getDimension(R.dimen.textMenu_item_textSize);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(itemFontSizePx);
        // 创建一个float数组来存储每个文本的宽度
        float[] textWidths = new float[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // 测量每个文本的宽度并将其存储在数组中
            textWidths[i] = textPaint.measureText(items.get(i).title);
        }

        // Widths are handed over before the adapter is attached or changed, so layout and
        // scrollToItem see them.
        recyclerView.setItemLayout(itemMarginPx, textWidths);

        // The first call creates and attaches the adapter with this view as click listener; later
        // calls only swap its data.
        if (adapter == null) {
            // 第一次设置 dataSource 的逻辑
            adapter = new MenuAdapter(items, this);
            recyclerView.setAdapter(adapter);
        } else {
            // 已设置过 dataSource 的逻辑
            adapter.setDataSource(items);
        }
    }

    public void setOnScrollStatusListener(OnScrollStatusListener onScrollStatusListener) {
        this.scrollStatusListener = onScrollStatusListener;
    }
}
