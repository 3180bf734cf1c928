package app.spots;

import android.view.View;

/**
 * 景点item的点击事件
 */
public interface ItemClickListener<T> {

    /**
     * Receives the clicked item together with the view that was clicked.
     */
    void onItemClick(T t, View view);

}
