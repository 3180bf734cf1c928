/*
 * Lays out a horizontal row of selectable text items split into two equal halves. setItems finds
 * the item marked defaultSelected, puts it and every item before it in the left half, chained
 * leftward from the center, and puts the rest in the right half, chained rightward. Item widths
 * come from text measured at the selected size. A click goes through onClick to handleItemClick.
 * That method skips items that are already selected and taps that come within 850 ms of the last
 * accepted one, then notifies the weakly held listener. The click path does not change the
 * selection; selectItem(id) sets the selected flags and restyles the items.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.cameraFunctionMenuView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.cameraFunctionMenuView.view.JXATACameraFunctionMenuItemModelView;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import cameramenu.FuncTypeItem;
import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 相机功能菜单视图
 * <p>
 * 水平布局，分为左右两部分，默认选中项及其左侧的选项位于左半部分，其余位于右半部分
 * 点击未选中项时通知监听器，带有防连点机制
 * <p>
 * 使用示例：
 * <pre>
 * JXATACameraFunctionMenuView menuView = new JXATACameraFunctionMenuView(context);
 * menuView.setItems(itemList);
 * menuView.setListener(new ItemSelectListener() {
 *     @Override
 *     public void onItemSelected(FuncTypeItem item) {
 *         // 处理选中事件
 *     }
 * });
 * </pre>
 */
public class JXATACameraFunctionMenuView extends JXBaseConstraintLayout implements View.OnClickListener {

    public JXATACameraFunctionMenuView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 未选中项的文字颜色
     */
    @ColorInt
    public int unselectedColor;

    /**
     * 选中项的文字颜色
     */
    @ColorInt
    public int selectedColor;

    /**
     * 未选中项的文字大小（sp）
     */
    public int unselectedTextSize;

    /**
     * 选中项的文字大小（sp）
     */
    public int selectedTextSize;

    /**
     * 选项之间的间隔
     */
    public float spacing;

    /**
     * 选项的内边距
     */
    public float padding;

    /**
     * 左侧布局（默认选中项及其左侧的所有选项）
     */
    public JXBaseConstraintLayout leftLayout;

    /**
     * 右侧布局（默认选中项右侧的选项）
     */
    public JXBaseConstraintLayout rightLayout;

    /**
     * 选项数据列表
     */
    public ArrayList<FuncTypeItem> items;

    /**
     * 选项View列表
     */
    public ArrayList<JXATACameraFunctionMenuItemModelView> itemViews;

    /**
     * 各选项文字的测量宽度缓存
     */
    public ArrayList<Integer> itemWidths;

    /**
     * 上次点击时间，用于防连点
     */
    public long lastClickTime;

    /**
     * 防连点时间间隔（毫秒）
     */
    public static final int CLICK_INTERVAL = 850;

    /**
     * 选项选中状态回调接口
     */
    public interface ItemSelectListener {
        /**
         * 选项被选中时的回调
         *
         * @param item 被选中的选项
         */
        void onItemSelected(FuncTypeItem item);
    }

    /**
     * 选项点击监听器（弱引用防止内存泄漏）
     */
    public WeakReference<ItemSelectListener> listener;

    @Override
    public void initData() {
        super.initData();
        unselectedColor = Color.WHITE;
        // These defaults must be set before setItems, because measureItemWidths reads
        // selectedTextSize and updateItemStyles reads the colors and sizes.
        selectedColor = getResources().getColor(R.color.appThemeYellow);
        unselectedTextSize = 15;
        selectedTextSize = 18;
        padding = 5;
        spacing = 20;
        items = new ArrayList<>();
        itemViews = new ArrayList<>();
        itemWidths = new ArrayList<>();
    }

    @Override
    public void initView() {
        addLeftLayout();
        addRightLayout();
    }

    /**
     * 防连点检查，当点击过于频繁时不触发选中逻辑
     *
     * @param v 被点击的View
     */
    public final void handleItemClick(JXATACameraFunctionMenuItemModelView v) {
        FuncTypeItem item = v.itemModel;
        // Tapping the current selection is ignored and leaves the click timer unchanged.
        if (item.selected) return;
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first tap passes. With an accepted tap at 1000, a tap
        // at 1500 (500 < 850) is dropped, and a tap at 1900 passes. Dropped taps don't move the
        // timer.
        if (now - lastClickTime < CLICK_INTERVAL) return;
        lastClickTime = now;
        // The listener is null if setListener was never called, and get() is null once the
        // listener has been collected; either way nothing is notified.
        if (listener != null && listener.get() != null) {
            listener.get().onItemSelected(item);
        }
    }

    /**
     * 添加左半部分区域
     */
    public final void addLeftLayout() {
        JXBaseConstraintLayout left = new JXBaseConstraintLayout(context);
        leftLayout = left;
        // MATCH_CONSTRAINT with a 0.5 percent width makes each half as wide as half the parent.
        // With one half pinned left and the other pinned right, the two meet at the center.
        ConstraintLayout.LayoutParams l_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        l_params.matchConstraintPercentWidth = 0.5f;
        l_params.leftToLeft = parentId;
        l_params.topToTop = parentId;
        l_params.bottomToBottom = parentId;
        left.setLayoutParams(l_params);
        addView(left);
    }

    /**
     * 添加右半部分区域
     */
    public final void addRightLayout() {
        JXBaseConstraintLayout right = new JXBaseConstraintLayout(context);
        rightLayout = right;
        ConstraintLayout.LayoutParams r_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        r_params.matchConstraintPercentWidth = 0.5f;
        r_params.rightToRight = parentId;
        r_params.topToTop = parentId;
        r_params.bottomToBottom = parentId;
        right.setLayoutParams(r_params);
        addView(right);
    }

    /**
     * 设置选项数据，以默认选中项为分界进行布局
     *
     * @param itemList 选项数据列表
     */
    public void setItems(ArrayList<FuncTypeItem> itemList) {
        // An empty list returns early and leaves the current items and views as they are.
        if (itemList.isEmpty()) return;
        leftLayout.removeAllViews();
        rightLayout.removeAllViews();
        items.clear();
        itemViews.clear();
        itemWidths.clear();
        // The field holds a copy of the caller's list, so a later setItems call clears only this
        // copy.
        items = new ArrayList<>(itemList);
        // Must run after items is assigned, since it measures from that field. Afterward,
        // itemWidths index i matches item i.
        measureItemWidths();
        ArrayList<JXATACameraFunctionMenuItemModelView> views = new ArrayList<>();
        for (int j = 0; j < itemList.size(); j++) {
            FuncTypeItem item = itemList.get(j);
            JXATACameraFunctionMenuItemModelView itemView = new JXATACameraFunctionMenuItemModelView(context, null, item, j);
            ViewHelper.apply(itemView);
            itemView.setOnClickListener(this);
            views.add(itemView);
        }
        itemViews = views;
        ArrayList<View> topViews = new ArrayList<>();
        ArrayList<View> bottomViews = new ArrayList<>();
        int center_index = -1;
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // The item's own view is added before its flag is checked. If several items are marked
            // defaultSelected, the last one becomes the center. For A, B*, C, D the center index
            // is 1.
            if (center_index < 0) topViews.add(view);
            else bottomViews.add(view);
            if (view instanceof JXATACameraFunctionMenuItemModelView) {
                JXATACameraFunctionMenuItemModelView item_view = (JXATACameraFunctionMenuItemModelView) view;
                JXATACameraFunctionMenuItemModelView i_item_view = item_view;
                if (i_item_view.itemModel.defaultSelected) {
                    center_index = i;
                }
            }
        }
        // With no defaultSelected item, the item views are created but never attached, and no
        // styles are applied.
        if (center_index < 0) return;
        View prev = null;
        // Walks from the center item down to index 0. The center item is pinned to the left half's
        // right edge, and each earlier item is chained to the left of the one placed before it.
        for (int i = center_index; i >= 0; i--) {
            JXATACameraFunctionMenuItemModelView itemView_1 = (JXATACameraFunctionMenuItemModelView) views.get(i);
            int width = itemWidths.get(i);
            leftLayout.addView(itemView_1);
            // Width is (padding*2 + text width) * onDeviceUpdated, so a text width of 40 gives 50
            // * onDeviceUpdated. The height of -2 is WRAP_CONTENT.
            ConstraintLayout.LayoutParams ll = new ConstraintLayout.LayoutParams((int) ((padding * 2 + width) * onDeviceUpdated), -2);
            if (prev == null) {
                ll.rightToRight = leftLayout.getId();
                // Half the spacing on each side of the center, so with spacing 20 the two items
                // nearest the middle sit 10 + 10 = 20 apart, the same as every other gap.
                ll.rightMargin = (int) (spacing / 2 * onDeviceUpdated);
            } else {
                ll.rightToLeft = prev.getId();
                ll.rightMargin = (int) (spacing * onDeviceUpdated);
            }
            ll.topToTop = leftLayout.getId();
            ll.bottomToBottom = leftLayout.getId();
            itemView_1.setLayoutParams(ll);
            prev = itemView_1;
        }
        prev = null;
        // Starts one past the center, so the default item appears only in the left half.
        for (int i = center_index + 1; i < views.size(); i++) {
            JXATACameraFunctionMenuItemModelView itemView_1 = (JXATACameraFunctionMenuItemModelView) views.get(i);
            int width = itemWidths.get(i);
            rightLayout.addView(itemView_1);
            ConstraintLayout.LayoutParams rl = new ConstraintLayout.LayoutParams((int) ((padding * 2 + width) * onDeviceUpdated), -2);
            if (prev == null) {
                rl.leftToLeft = rightLayout.getId();
                rl.leftMargin = (int) (spacing / 2 * onDeviceUpdated);
            } else {
                rl.leftToRight = prev.getId();
                rl.leftMargin = (int) (spacing * onDeviceUpdated);
            }
            rl.topToTop = rightLayout.getId();
            rl.bottomToBottom = rightLayout.getId();
            itemView_1.setLayoutParams(rl);
            prev = itemView_1;
        }
        // Styling follows each item's selected flag, not defaultSelected.
        updateItemStyles();
    }

    /**
     * 更新所有选项的样式状态（文字和颜色）
     */
    public final void updateItemStyles() {
        for (int i = 0; i < itemViews.size(); i++) {
            JXATACameraFunctionMenuItemModelView v = itemViews.get(i);
            FuncTypeItem item = v.itemModel;
            boolean isSelected = item.selected;
            int color = isSelected ? selectedColor : unselectedColor;
            int size = isSelected ? selectedTextSize : unselectedTextSize;
            v.setText(item.text);
            v.setTextColor(color);
            v.setTextSize(size);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast holds because setItems registers this listener only on item views.
        handleItemClick((JXATACameraFunctionMenuItemModelView) v);
    }

    /**
     * 按id选中指定项
     */
    public void selectItem(int id) {
        for (int i = 0; i < itemViews.size(); i++) {
            FuncTypeItem item = itemViews.get(i).itemModel;
            // Every item is rewritten, so only items whose id equals id end up selected. An
            // unknown id leaves none selected, and the listener is not called.
            item.selected = item.id == id;
        }
        updateItemStyles();
    }

    /**
     * 测量所有选项文字的宽度（使用选中项字号作为基准）
     * 由setItems调用
     */
    public final void measureItemWidths() {
        if (items == null || items.isEmpty()) return;
        int count = items.size();
        ArrayList<Integer> widths = new ArrayList<>(count);
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.DEFAULT);
        // Measuring at the larger selected size means the fixed widths set in setItems still fit
        // the text once it is selected. The size is set on the paint as a raw value, with no sp
        // scaling.
        paint.setTextSize(selectedTextSize);
        for (int i = 0; i < count; i++) {
            widths.add((int) paint.measureText(items.get(i).text));
        }
        itemWidths = widths;
    }

    public void setListener(ItemSelectListener listener) {
        // Only a weak reference is kept, so the caller must hold its own strong reference, or
        // callbacks stop once the listener is collected.
        this.listener = new WeakReference<>(listener);
    }

    public JXATACameraFunctionMenuView(@NonNull Context context, @Nullable AttributeSet set) {
        super(context, set);
    }
}
