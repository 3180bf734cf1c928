/*
 * Lets callers choose drag and swipe directions per item. The constants are bit flags combined
 * with |, for example UP | DOWN = 3.
 */
package app.swipe;

import androidx.recyclerview.widget.RecyclerView;

public interface FlagProvider {
    int DIRECTION_NONE = 0;
    int DIRECTION_UP = 1;
    int DIRECTION_DOWN = 1 << 1;
    int DIRECTION_LEFT = 1 << 2;
    int DIRECTION_RIGHT = 1 << 3;

    int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
