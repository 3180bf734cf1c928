/*
 * Callbacks a drag helper uses to tell an adapter that an item was picked up, moved onto another
 * item's position, or released.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemMoveListener {

    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemMoved(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder destHolder);

    void onItemCleared(RecyclerView.ViewHolder viewHolder);
}
