/*
 * Receives taps on a draft cell's image or delete icon, with the draft and its list position.
 */
package drafts.list;

import android.view.View;

/**
 * 作品的点击响应.
 * @param <T> 泛型
 */
public interface DraftActionListener<T> {
    void onItemClick(final T data, final View cell, final int position);
    void onDeleteClick(final T data, final int position);
}
