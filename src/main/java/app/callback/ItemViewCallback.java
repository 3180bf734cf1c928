/*
 * Callback handed an item of type T and the View showing it.
 */
package app.callback;

import android.view.View;

public interface ItemViewCallback<T, U> {

    void accept(T item, View view);
}
