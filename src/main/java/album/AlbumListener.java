/*
 * Callbacks the album delegates raise for clicks, long clicks and checkbox changes.
 */
package album;

import android.view.View;

public interface AlbumListener<T> {
    void onItemClick(T item, View view);

    void onItemDeselected(T item);

    void onItemLongClick(T item, View view);

    void onItemCheckedChanged(T item, View view);

    void onDataClear();

}
