/*
 * Extends ItemTouchHelper around a DefaultSwipeCallback. Each getter and setter forwards to that
 * same callback, so settings take effect whether they are made here or on the callback. The
 * no-argument constructor creates a fresh callback.
 */
package app.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;

public class SwipeTouchCallback extends ItemTouchHelper {

    /**
     * Must stay the same instance that was passed to super. If it were reassigned, the setters
     * would configure a callback the helper does not use.
     */
    public DefaultSwipeCallback delegate;

    public SwipeTouchCallback() {
        this(new DefaultSwipeCallback());
    }

    public SwipeActionListener getMoveListener() {
        return delegate.getMoveListener();
    }

    public FlagProvider getFlagProvider() {
        return delegate.getFlagProvider();
    }

    public SelectionListener getSelectionListener() {
        return delegate.getSelectionListener();
    }

    public boolean isLongPressDragAllowed() {
        // On DefaultSwipeCallback, isItemViewSwipeEnabled returns longPressDragAllowed and
        // isLongPressDragEnabled returns swipeAllowed.
        return delegate.isItemViewSwipeEnabled();
    }

    public boolean isSwipeAllowed() {
        // Reads isLongPressDragEnabled, which returns swipeAllowed, so this getter matches
        // setSwipeAllowed.
        return delegate.isLongPressDragEnabled();
    }

    public void setLongPressDragAllowed(boolean longPressDragAllowed) {
        delegate.setLongPressDragAllowed(longPressDragAllowed);
    }

    public void setSwipeAllowed(boolean swipeAllowed) {
        delegate.setSwipeAllowed(swipeAllowed);
    }

    public void setMoveListener(SwipeActionListener moveListener) {
        delegate.setMoveListener(moveListener);
    }

    public void setFlagProvider(FlagProvider flagProvider) {
        delegate.setFlagProvider(flagProvider);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        delegate.setSelectionListener(selectionListener);
    }

    public SwipeTouchCallback(DefaultSwipeCallback callback) {
        super(callback);
        delegate = callback;
    }
}
