/*
 * Callback that receives a clicked item of type T together with the view that was clicked.
 */
package spec;

import android.view.View;

public interface OnItemClickListener<T, U> {
    void onItemClick(T object, View view);
}
