/*
 * Receives click and long-click events for a list item, with the item, its view and its position.
 */
package app.ui.callback;

import android.view.View;

public interface ItemActionListener<T> {

    void onItemClick(T t, View view, int position);

    void onItemLongClick(T t, View view, int position);
}
