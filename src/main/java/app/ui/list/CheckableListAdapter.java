/*
 * Shows a list of Segment rows, each built in code as a 60dp ConstraintLayout with a title on the
 * left and a styled checkbox on the right, both centred vertically. onCreateViewHolder builds
 * those views and stores them in ItemViewHolder fields. onBindViewHolder sets the title from the
 * segment name and the checkbox from its payload when priority is 1, then attaches a click handler
 * to the row. A click reports the segment and its bound position to a weakly held
 * OnItemClickListener. The adapter indexes the list it was given directly, so changes to that list
 * need a RecyclerView notify call before they show.
 */
package app.ui.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.media.playlist.Segment;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 通用列表适配器
 */
public class CheckableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    // 成员变量
    public Context context;
    /**
     * The list passed to the constructor; count, view type and binding all index into it.
     */
    public ArrayList<Segment> items;
    /**
     * Converts dp to pixels, e.g. at density 2.0 the 60dp height is 120 px and each 20dp margin is
     * 40 px.
     */
    public float density;
    /**
     * Null until setListener is called.
     */
    public WeakReference<OnItemClickListener> listenerRef;

    // 构造方法
    public CheckableListAdapter(Context context, @NonNull ArrayList<Segment> items) {
        this.context = context;
        this.items = items;
        // Read once here, so context must be non-null at construction.
        this.density = context.getResources().getDisplayMetrics().density;
    }



    @Override
    public int getItemViewType(int position) {
        // The view type is the segment's length field. onCreateViewHolder ignores viewType and
        // builds the same row for every type, but different length values keep holders in separate
        // recycle pools.
        return items.get(position).length;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // 根容器：使用约束布局
        ConstraintLayout rootLayout = new ConstraintLayout(parent.getContext());
        // The generated ID lets the child views constrain themselves to the root.
        rootLayout.setId(View.generateViewId()); // 动态生成ID
        int rootLayoutId = rootLayout.getId(); // 用后续绑定约束引用根容器

        // 根容器布局参数（约束布局专用，宽MATCH_PARENT，高60dp）
        ConstraintLayout.LayoutParams rootParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                (int) (60 * density) // 高度60dp
        );
        // Height is 60 * density cut down to an int, e.g. 157.5 becomes 157 px at density 2.625.
        rootLayout.setLayoutParams(rootParams);

        // 标题
        TextView titleView = new TextView(context);
        titleView.setId(View.generateViewId()); // 必须设置ID，用于约束绑定
        titleView.setTextColor(Color.BLACK); // 黑色文字


        // 标题布局参数：垂直居中（匹配根容器），宽度自适应，左侧间距20dp
        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Tying both top and bottom to the root centres the title vertically.
        titleParams.leftMargin = (int) (20 * density); // 左侧间距20dp
        // 标题约束：左→根容器左、上→根容器上、下→根容器下（实现垂直居中）
        titleParams.leftToLeft = rootLayoutId;
        titleParams.topToTop = rootLayoutId;
        titleParams.bottomToBottom = rootLayoutId;
        titleView.setLayoutParams(titleParams);
        rootLayout.addView(titleView); // 添加到根容器

        // 复选框
        CheckBox checkBox = new CheckBox(this.context);
        ViewRotationUtils.ensureViewId(checkBox);
        // The checkbox is created from the adapter's own context, while the title uses the
        // parent's.
        checkBox.setButtonDrawable(R.drawable.bg_check_box); // 自定义复选框样式
        // 复选框布局参数：垂直居中，右侧间距20dp
        ConstraintLayout.LayoutParams checkBoxParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Mirrors the title's 20dp left margin on the right side.
        checkBoxParams.rightMargin = (int) (20 * density); // 右侧间距20dp
        // 复选框约束：右→根容器右、上→根容器上、下→根容器下（实现垂直居中）
        checkBoxParams.rightToRight = rootLayoutId;
        checkBoxParams.topToTop = rootLayoutId;
        checkBoxParams.bottomToBottom = rootLayoutId;
        checkBox.setLayoutParams(checkBoxParams);
        rootLayout.addView(checkBox); // 添加到根容器

        // 创建ViewHolder并绑定视图
        ItemViewHolder holder = new ItemViewHolder(rootLayout);
        // The views are stored on the holder after it is built, and binding null-checks each one.
        holder.rootLayout = rootLayout;
        holder.titleView = titleView;
        holder.checkBox = checkBox;

        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Segment segment = items.get(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // With a null name the title is left as it is, so a recycled row keeps its previous text.
        if (segment.name != null && itemHolder.titleView != null) {
            itemHolder.titleView.setText(segment.name);
        }
        // 绑定选中状态（仅更新UI）
        if (segment.priority == 1) {
            // A non-Boolean payload throws ClassCastException, and a null payload throws
            // NullPointerException on unboxing.
            boolean isSelected = (boolean) segment.payload;
            if (itemHolder.checkBox != null) {
                itemHolder.checkBox.setChecked(isSelected);
            }
        } else if (itemHolder.checkBox != null) {
            // Any other priority forces the box unchecked, so a recycled row does not keep an old
            // check state.
            itemHolder.checkBox.setChecked(false);
        }
        // 点击事件：回调给外部处理
        if (itemHolder.rootLayout != null) {
            // A new handler is set on each bind and captures that bind's segment and position.
            itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Reference<OnItemClickListener> ref = listenerRef;
                    // The click is ignored when no listener was set or it has been collected.
                    if (ref != null && ref.get() != null) {
                        listenerRef.get().onItemClick(segment, position);
                    }
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    // ----------------- 点击事件接口 -----------------
    public interface OnItemClickListener {
        void onItemClick(Segment item, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<Segment> getItems() {
        return items;
    }

    /**
     * Fields are filled by onCreateViewHolder, not by this constructor.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout rootLayout;
        public TextView titleView;
        public CheckBox checkBox;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
