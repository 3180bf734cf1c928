/*
 * Callbacks the album delegates use to report taps, checks and long presses on items.
 */
package app.album.ui;

import android.view.View;

public interface AlbumItemListener<T> {

	void onSelectionChanged(T item);

	void onItemClick(T item, View view);

	void onItemChecked(T item, View view);

	void onItemLongClick(T item, View view);

	void onSelectionCleared();
}
