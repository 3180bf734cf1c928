/*
 * Adapts ItemTouchHelper events to an ItemMoveListener. A long press starts a drag in any of the
 * four directions, and swiping is off. Each move over another item is forwarded as onItemMoved,
 * and selection and release are forwarded as onItemSelected and onItemCleared.
 */
package app.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public ItemMoveListener callback;

    public ItemTouchHelperCallback(ItemMoveListener callback) {
        this.callback = callback;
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
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder vh) {
        // Drag in all four directions; no swipe directions.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder src, @NonNull RecyclerView.ViewHolder dest) {
        callback.onItemMoved(src, dest);
        // Always true, so the helper treats the move as done even when the listener's bounds check
        // skipped it.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder vh, int direction) {
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder vh, int actionState) {
        super.onSelectedChanged(vh, actionState);
        // any state other than idle
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            callback.onItemSelected(vh);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder vh) {
        super.clearView(recyclerView, vh);
        // Skipped while the RecyclerView is computing layout, so the scale reset never runs during
        // a layout pass.
        if (!recyclerView.isComputingLayout()) {
            callback.onItemCleared(vh);
        }
    }
}
