/*
 * Full listener contract for a pull-to-refresh layout: refresh, load-more and state-change
 * callbacks, plus header and footer pulling, releasing, released and animator-start notifications.
 */
package app.refresh;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * 全功能事件监听器
 */
public interface RefreshMultiListener extends RefreshLoadMoreListener, StateChangeListener {
    /**
     * Header and footer callbacks are declared in pairs with matching parameter shapes.
     */
    void onHeaderPulling(RefreshHeader header, int headerTranslationViewY, int headerDragRate);

    void onFooterPulling(RefreshFooter footer, int footerTranslationViewY, int footerDragRate);

    void onFooterReleasing(RefreshFooter footer, boolean mIsDragging, float footerTranslationViewY, int isSpinner, int footerDragRate, int disContentOffset);

    void onHeaderReleased(RefreshHeader header, int headerHeight, int headerExtendHeight);

    void onHeaderReleasing(RefreshHeader header, boolean mIsDragging, float headerTranslationViewY, int isSpinner, int headerDragRate, int disContentOffset);

    void onFooterReleased(RefreshFooter footer, int footerHeight, int footerExtendHeight);

    void onFooterStartAnimator(RefreshFooter footer, boolean footerHeight);

    void onHeaderStartAnimator(RefreshHeader header, boolean headerHeight);
}
