/*
 * No-op implementation of every callback in the full refresh listener contract, so a subclass
 * overrides just the events it needs and inherits empty bodies for the rest.
 */
package app.refresh;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public class SimpleRefreshListener implements RefreshMultiListener {

    /**
     * Empty, so state transitions are ignored unless a subclass overrides this.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout,
                               @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
    }

    @Override
    public void onHeaderPulling(RefreshHeader header, int headerTranslationViewY, int headerDragRate) {
    }

    /**
     * Does nothing by default; load-more handling belongs in a subclass.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onFooterPulling(RefreshFooter footer, int footerTranslationViewY, int footerDragRate) {
    }

    @Override
    public void onFooterReleasing(RefreshFooter footer, boolean mIsDragging, float footerTranslationViewY,
                                  int isSpinner, int footerDragRate, int disContentOffset) {
    }

    @Override
    public void onHeaderReleased(RefreshHeader header, int headerHeight, int headerExtendHeight) {
    }

    @Override
    public void onHeaderReleasing(RefreshHeader header, boolean mIsDragging, float headerTranslationViewY,
                                  int isSpinner, int headerDragRate, int disContentOffset) {
    }

    @Override
    public void onFooterReleased(RefreshFooter footer, int footerHeight, int footerExtendHeight) {
    }

    /**
     * Does nothing by default; refresh handling belongs in a subclass.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onHeaderStartAnimator(RefreshHeader header, boolean headerHeight) {
    }

    @Override
    public void onFooterStartAnimator(RefreshFooter footer, boolean footerHeight) {
    }
}
