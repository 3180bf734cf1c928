package app.refresh;

import androidx.annotation.NonNull;

import cj.j_2;

/**
 * 加载更多事件监听器
 */
public interface LoadMoreListener {
    /**
     * 加载更多
     *
     * @param refreshLayout RefreshLayout
     */
    void onLoadMore(@NonNull j_2 refreshLayout);
}
