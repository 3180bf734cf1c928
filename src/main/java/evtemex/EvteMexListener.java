package evtemex;

import android.view.View;

/**
 * Receives the tapped item along with the view that was clicked.
 */
public interface EvteMexListener<T> {
    void onItemClick(T item, View view);
}
