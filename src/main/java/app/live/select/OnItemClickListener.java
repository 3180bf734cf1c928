/*
 * Callback that receives a tapped item of type T together with the view that was tapped.
 */
package app.live.select;

import android.view.View;

public interface OnItemClickListener<T> {
    void onAppItemClick(T item, View view);
}
