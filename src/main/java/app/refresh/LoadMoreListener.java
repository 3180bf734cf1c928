package app.refresh;

import c.n0_2;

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
    void onLoadMore(@n0_2 j_2 refreshLayout);
}
