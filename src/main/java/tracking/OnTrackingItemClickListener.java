/*
 * Receives a tapped list entry, the clicked view and its position.
 */
package tracking;

import android.view.View;

public interface OnTrackingItemClickListener<T> {
    void onItemClick(T item, View clickedIcon, int position);
}
