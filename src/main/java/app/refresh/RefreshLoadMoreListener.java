package app.refresh;

/**
 * 刷新和加载更多事件监听器
 */
public interface RefreshLoadMoreListener extends LoadMoreListener, RefreshListener {
}
