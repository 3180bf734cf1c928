package app.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Forwards ItemTouchHelper events to an ItemMoveListener.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public ItemMoveListener callback;

    public ItemTouchHelperCallback(ItemMoveListener callback) {
        this.callback = callback;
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
    public int l(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder vh) {
        // 15 is UP | DOWN | LEFT | RIGHT (1 | 2 | 4 | 8). The second argument is 0.
        return ItemTouchHelper.Callback.v(15, 0);
    }

    @Override
    public boolean A(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder src, @NonNull RecyclerView.ViewHolder dest) {
        // Every source/target pair is passed on. The listener does its own bounds check.
        callback.onItemMoved(src, dest);
        return true;
    }

    @Override
    public void D(@NonNull RecyclerView.ViewHolder vh, int direction) {
    }

    @Override
    public void C(@Nullable RecyclerView.ViewHolder vh, int actionState) {
        super.C(vh, actionState);
        // any state other than idle
        if (actionState != 0) {
            callback.onItemSelected(vh);
        }
    }

    @Override
    public void c(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder vh) {
        super.c(recyclerView, vh);
        // The scale reset is skipped while the RecyclerView is computing layout, so views are not
        // changed mid-layout.
        if (!recyclerView.isComputingLayout()) {
            callback.onItemCleared(vh);
        }
    }
}
