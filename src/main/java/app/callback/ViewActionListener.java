/*
 * Callback for a click and a long click on an item, with its view and position.
 */
package app.callback;

import android.view.View;

public interface ViewActionListener<T> {
    public void onItemClick(T item, View view, int position);
    public void onItemLongClick(T item, View view, int position);

}
