/*
 * Callback that receives the tapped item along with the view that was clicked.
 */
package app.gesture;

import android.view.View;

public interface OnGestureClickListener<T> {
    void onItemClick(T gestureItem, View view);
}
