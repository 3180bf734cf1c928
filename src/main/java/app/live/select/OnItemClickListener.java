package app.live.select;

import android.view.View;

/**
 * Receives the tapped item together with the view that was tapped.
 */
public interface OnItemClickListener<T> {
    void onItemClick2(T item, View view);
}
