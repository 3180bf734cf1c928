/*
 * Contract for attaching a model to a View and detaching it again.
 */
package app.ui.binding;

import android.view.View;

public interface ItemBinder<T> {
    void bindView(T model, View view);
    void unbindView(T model, View view);
}
