/*
 * Generic callback for list items, reporting either a plain click on an item of type T or an
 * action of type V on it, together with the view that triggered it.
 */
package ui.video;

import android.view.View;

/**
 * Description: 点击事件
 */
public interface ItemListener<T, V> {

    void onItemClick(T item, View view);

    void onItemAction(T item, V action, View view);

}
