/*
 * Receives item selection state changes. The STATE_ values 0, 1 and 2 mean idle, swipe and drag.
 */
package app.swipe;

import androidx.recyclerview.widget.RecyclerView;

public interface SelectionListener {

    int STATE_IDLE = 0;
    int STATE_SWIPE = 1;
    int STATE_DRAG = 2;

    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
