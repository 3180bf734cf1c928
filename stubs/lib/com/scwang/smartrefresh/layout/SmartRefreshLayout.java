/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a registry):
 * the members the app calls. A downward drag on content scrolled to its top, longer than the
 * header height, refreshes; an upward drag on content scrolled to its end loads more. The header or
 * footer shows until finishRefresh / finishLoadMore.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private final int triggerHeight;
    private float downY;
    private boolean refreshing;
    private boolean loading;

    public SmartRefreshLayout(Context context) {
        super(context);
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        this.header = header;
        addEdgeView(header.getView(), Gravity.TOP);
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        this.footer = footer;
        addEdgeView(footer.getView(), Gravity.BOTTOM);
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        if (header != null) header.getView().setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        if (footer != null) footer.getView().setVisibility(GONE);
        return this;
    }

    private void addEdgeView(View view, int gravity) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, gravity));
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        View content = content();
        float dy = ev.getY() - downY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null
                && (dy > 0 && !content.canScrollVertically(-1) || dy < 0 && !content.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy > 0 && multiPurposeListener != null) {
                    multiPurposeListener.onHeaderMoving(header, true, dy / triggerHeight, (int) dy, triggerHeight, 2 * triggerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dy >= triggerHeight && !refreshing && refreshListener != null) {
                    refreshing = true;
                    if (header != null) header.getView().setVisibility(VISIBLE);
                    refreshListener.onRefresh(this);
                } else if (-dy >= triggerHeight && !loading && loadMoreListener != null) {
                    loading = true;
                    if (footer != null) footer.getView().setVisibility(VISIBLE);
                    loadMoreListener.onLoadMore(this);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
