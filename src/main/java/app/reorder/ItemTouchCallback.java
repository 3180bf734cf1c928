package app.reorder;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemTouchCallback extends o_2.f_2 {
    public TouchListener listener;

    public ItemTouchCallback(TouchListener listener) {
        this.listener = listener;

    }
    @Override
    public boolean t() {
        return true;
    }
    @Override
    public boolean s() {
        return false;
    }

    @Override
    public int l(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // 拖动方向：上、下、左、右（1|2|4|8），不支持滑动
        int dragFlag = o_2.f_2.v(15, 0);
        return dragFlag;
    }

    @Override
    public boolean A(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returns true for every move, whether or not the listener actually changed anything.
        listener.onItemMoved(source, target);
        return true;
    }

    @Override
    public void D(@NonNull RecyclerView.ViewHolder view, int direction) {

    }

    @Override
    public void c(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder view) {
        super.c(recyclerView, view);
        // The release callback is skipped while the list is computing a layout.
        if (!recyclerView.isComputingLayout()) {
            listener.onItemCleared(view);
        }
    }

    @Override
    public void C(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.C(viewHolder, actionState);
        // 0 为空闲状态
        if (actionState != 0) {
            listener.onItemSelected(viewHolder);
        }
    }
}
