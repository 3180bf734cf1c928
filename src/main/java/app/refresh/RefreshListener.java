package app.refresh;

import c.n0_2;

import cj.j_2;

/**
 * 刷新事件监听器
 */
public interface RefreshListener {
    /**
     * 刷新中
     *
     * @param refreshLayout RefreshLayout
     */
    void onRefresh(@n0_2 j_2 refreshLayout);
}
