package app.refresh;

import androidx.annotation.NonNull;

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
    void onRefresh(@NonNull j_2 refreshLayout);
}
