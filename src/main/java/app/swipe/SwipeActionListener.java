/*
 * Receives a drag of one item over another, returning whether it moved, and each completed swipe.
 */
package app.swipe;

import androidx.recyclerview.widget.RecyclerView;

public interface SwipeActionListener {
    boolean onMove(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder swipe);

    void onSwiped(RecyclerView.ViewHolder holder);
}
