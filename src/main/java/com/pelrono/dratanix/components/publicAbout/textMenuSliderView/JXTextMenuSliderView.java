/*
 * Wraps a horizontal text menu strip and ties together its two ways of choosing an item: a tap
 * reported by the adapter, and a scroll that the strip snaps to the centre. Both paths mark the
 * position selected in the adapter and notify the registered listener on the main thread after a
 * short delay. A shared timestamp debounces taps, so a tap within a second of a previous tap or of
 * a snap is dropped. setMenuItems must run before any selection call, since it measures each
 * title's width for the strip and creates the adapter.
 */
package com.pelrono.dratanix.components.publicAbout.textMenuSliderView;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.slider.LogHelper;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import views.ViewHelper;

import java.util.List;

import menu.MenuAdapter;
import menu.RepositoryProvider;

public class JXTextMenuSliderView extends LinearLayout implements MenuAdapter.OnItemClickListener,JXTextMenuRecyclerView.OnScrollToItemListener {
    public final static String TAG = JXTextMenuSliderView.class.getSimpleName();

    public  MenuAdapter adapter;
    public long lastClickTime;
    /**
     * Minimum gap in milliseconds between accepted taps.
     */
    public static final int DEBOUNCE_MS = 1000;

    public JXTextMenuRecyclerView recyclerView;

    public OnItemSelectedListener itemSelectedListener;


    public JXTextMenuSliderView(Context context) {
        this(context, null);
    }

    public JXTextMenuSliderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initState();
        initView(context);
    }

    public void initState() {
    }

    @Override
    public void onItemClick(int position, RepositoryProvider item) {
        //时间间隔小于1000， DEBOUNCE_MS=1000，则返回事件
        if (System.currentTimeMillis() - lastClickTime < DEBOUNCE_MS)
            return;
        lastClickTime = System.currentTimeMillis();

        // Negative positions are dropped. trigger is false, so scrollToItem does not call
        // onScrolledToItem itself and the selection is reported here.
        if (position>=0) {
            adapter.setSelectedPosition(position);
            recyclerView.scrollToItem(position,true,false);
            notifyItemSelected(position,item);
        }
    }

    public static OnItemSelectedListener getItemSelectedListener(JXTextMenuSliderView v) {
        return v.itemSelectedListener;
    }

    @Override
    public void onScrolledToItem(int position) {
        if (position>=0) {
            LogHelper.logWithIndex("onScrolledToItem: ",position,TAG);
            // A null list, or a position past the end of the adapter's list, is ignored.
            List<RepositoryProvider> items = adapter.getItems();
            if (items == null)
                return;

            if (position>=items.size())
                return;

            adapter.setSelectedPosition(position);
            notifyItemSelected(position,items.get(position));
            // Stamping the time here makes a tap within a second after a snap count as too soon.
            lastClickTime = System.currentTimeMillis();
        }
    }

    public void initView(Context context) {

        recyclerView = new JXTextMenuRecyclerView(context,null);
        ViewHelper.bind(recyclerView);
        recyclerView.setFocusable(false);
        this.addView(recyclerView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        recyclerView.setOnScrollToItemListener(this);
    }

    public final void notifyItemSelected(int position, RepositoryProvider item) {
        // The listener is read when the runnable runs 100 ms later, so a listener replaced in
        // between receives the event. The handler targets the main looper whichever thread calls
        // this.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (itemSelectedListener!=null) {
                    itemSelectedListener.onItemSelected(position,item);
                }
            }
        };
        mainHandler.postDelayed(myRunnable,100);
    }


    public void selectItem(int index,boolean animate,boolean trigger) {
        if (recyclerView==null) return;
        // The adapter must already exist, so setMenuItems has to run first; negative indexes are
        // ignored.
        if (!(index >=0)) return;
        adapter.setSelectedPosition(index);
        recyclerView.scrollToItem(index,animate,trigger);
    }

    public int getCurrentSelectPosition() {
        return adapter.getSelectedPosition();
    }

    public void setMenuItems(List<RepositoryProvider> menuItems) {
        // The margin is rounded to the nearest pixel. Widths are measured with a fresh paint sized
        // from the same text-size dimension each item uses, one entry per title in list order.
        int itemSpacing =  (int)(getContext().getResources().getDimension(R.dimen.textMenu_item_margin)+0.5);
        float textSize = getContext().getResources().getDimension(R.dimen.textMenu_item_textSize);

        Paint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(textSize);
        float [] itemWidths = new float[menuItems.size()];
        for(int i=0;i<menuItems.size();i++) {
            float itemWidth = p.measureText(menuItems.get(i).title);
            itemWidths[i] = itemWidth;
        }
        this.recyclerView.setItemSpacing(itemSpacing,itemWidths);
        // If this is the first time setting items, create the adapter
        if (this.adapter == null) {
            this.adapter = new MenuAdapter(menuItems, this);
            // Set the adapter to the RecyclerView
            this.recyclerView.setAdapter(adapter);
        } else {
            // If the adapter already exists, update the item source
            this.adapter.updateItems(menuItems);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position,RepositoryProvider item);
    }

    /**
     * Despite the name, this sets the listener that receives selections from both taps and snaps.
     */
    public void setOnScrollStatusListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }
}
