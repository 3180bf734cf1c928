/*
 * Callbacks that ItemTouchCallback invokes when a drag starts, on each move step and when a view
 * is cleared.
 */
package app.reorder;

import androidx.recyclerview.widget.RecyclerView;

public interface TouchListener {

    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemMoved(RecyclerView.ViewHolder viewHolderFrom, RecyclerView.ViewHolder viewHolderTo);

    void onItemCleared(RecyclerView.ViewHolder viewHolder);

}
