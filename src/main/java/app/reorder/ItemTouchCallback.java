/*
 * Configures an ItemTouchHelper for long-press drag in all four directions with swipe off. It
 * forwards selection, each move step and the end of a drag to a TouchListener.
 */
package app.reorder;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public TouchListener listener;

    public ItemTouchCallback(TouchListener listener) {
        this.listener = listener;

    }
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // 拖动方向：上、下、左、右（1|2|4|8），不支持滑动
        int dragFlag = ItemTouchHelper.Callback.makeMovementFlags(15, 0);
        return dragFlag;
    }

    /**
     * Always returns true, which ItemTouchHelper takes to mean the item now sits at the target's
     * position.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        listener.onItemMoved(source, target);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder view, int direction) {

    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder view) {
        super.clearView(recyclerView, view);
        // clearView can arrive while the RecyclerView is computing a layout; in that case the
        // listener is skipped, so it never changes views during a layout pass.
        if (!recyclerView.isComputingLayout()) {
            listener.onItemCleared(view);
        }
    }

    /**
     * The idle state, 0, comes with a null viewHolder, so only drag or swipe states reach the
     * listener.
     */
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // 0 为空闲状态
        if (actionState != 0) {
            listener.onItemSelected(viewHolder);
        }
    }
}
