/*
 * Configures ItemTouchHelper for a RecyclerView through public fields or setters. Moves and swipes
 * go to a SwipeActionListener, and selection changes go to a SelectionListener. Drag and swipe
 * directions come from a FlagProvider when one is set, and otherwise from the layout manager's
 * orientation. While an item is being swiped, onChildDraw fades it according to how far it has
 * travelled.
 */
package app.swipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper.Callback
 */
public class DefaultSwipeCallback extends ItemTouchHelper.Callback {

    public SwipeActionListener moveListener;

    public FlagProvider flagProvider;

    public SelectionListener selectionListener;

    /**
     * Both flags default to false, so swipe and long-press drag stay off until set.
     */
    public boolean longPressDragAllowed;
    public boolean swipeAllowed;

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe enabling follows longPressDragAllowed, and long-press drag follows swipeAllowed in
        // the next method.
        return longPressDragAllowed;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return swipeAllowed;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // With no listener, every move is refused.
        return moveListener != null && moveListener.onMove(viewHolder, target);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (moveListener != null) {
            moveListener.onSwiped(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first, then the listener hears STATE_IDLE. onSelectedChanged skips
        // STATE_IDLE, so idle is reported only from here.
        super.clearView(recyclerView, viewHolder);
        if (selectionListener != null) {
            selectionListener.onSelectedChanged(viewHolder, SelectionListener.STATE_IDLE);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (selectionListener != null && actionState != SelectionListener.STATE_IDLE) {
            selectionListener.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Fades the item as it is swiped across the axis perpendicular to the list. For example,
        // in a vertical list with a 400px-wide item and dX = 100, alpha = 1 - 100/400 = 0.75. For
        // layout managers other than LinearLayoutManager, alpha stays 1.
        if (actionState == SelectionListener.STATE_SWIPE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            float alpha = 1;
            if (layoutManager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    alpha = 1 - Math.abs(dY) / viewHolder.itemView.getHeight();
                } else if (orientation == LinearLayoutManager.VERTICAL) {
                    alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
                }
            }
            viewHolder.itemView.setAlpha(alpha);
        }
        // Called after the alpha is set so the default translation is still applied.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A provider overrides every layout-based default below.
        if (flagProvider != null) {
            return ItemTouchHelper.Callback.makeMovementFlags(flagProvider.getDragFlags(recyclerView, viewHolder), flagProvider.getSwipeFlags(recyclerView, viewHolder));
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid must be tested before Linear because GridLayoutManager extends LinearLayoutManager,
        // so the cast on the next line holds. Grids allow dragging in all four directions and
        // swiping across the scroll axis.
        if (layoutManager instanceof GridLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == GridLayoutManager.HORIZONTAL) {
                return ItemTouchHelper.Callback.makeMovementFlags(FlagProvider.DIRECTION_LEFT | FlagProvider.DIRECTION_RIGHT | FlagProvider.DIRECTION_UP | FlagProvider.DIRECTION_DOWN, FlagProvider.DIRECTION_UP | FlagProvider.DIRECTION_DOWN);
            } else {
                return ItemTouchHelper.Callback.makeMovementFlags(FlagProvider.DIRECTION_LEFT | FlagProvider.DIRECTION_RIGHT | FlagProvider.DIRECTION_UP | FlagProvider.DIRECTION_DOWN, FlagProvider.DIRECTION_LEFT | FlagProvider.DIRECTION_RIGHT);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Horizontal lists drag left and right and swipe up and down. Vertical lists do
                // the reverse.
                return ItemTouchHelper.Callback.makeMovementFlags(FlagProvider.DIRECTION_LEFT | FlagProvider.DIRECTION_RIGHT, FlagProvider.DIRECTION_UP | FlagProvider.DIRECTION_DOWN);
            } else {
                return ItemTouchHelper.Callback.makeMovementFlags(FlagProvider.DIRECTION_UP | FlagProvider.DIRECTION_DOWN, FlagProvider.DIRECTION_LEFT | FlagProvider.DIRECTION_RIGHT);
            }
        }
        // Any other layout manager, or none, gets no drag or swipe directions.
        return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
    }

    public SwipeActionListener getMoveListener() {
        return moveListener;
    }

    public FlagProvider getFlagProvider() {
        return flagProvider;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setLongPressDragAllowed(boolean longPressDragAllowed) {
        this.longPressDragAllowed = longPressDragAllowed;
    }

    public void setSwipeAllowed(boolean swipeAllowed) {
        this.swipeAllowed = swipeAllowed;
    }

    public void setMoveListener(SwipeActionListener listener) {
        moveListener = listener;
    }

    public void setFlagProvider(FlagProvider flagProvider) {
        this.flagProvider = flagProvider;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
