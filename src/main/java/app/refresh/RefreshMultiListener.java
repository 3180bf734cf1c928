package app.refresh;

import cj.f_2;
import cj.g_2;

/**
 * 全功能事件监听器
 */
public interface RefreshMultiListener extends RefreshLoadMoreListener, StateChangeListener {
    /**
     * Combines refresh, load-more and state events with header and footer pull, release and
     * animation callbacks. Every implementer must handle all of them.
     */
    void onHeaderPulling(g_2 header, int headerTranslationViewY, int headerDragRate);

    void onFooterPulling(f_2 footer, int footerTranslationViewY, int footerDragRate);

    void onFooterReleasing(f_2 footer, boolean mIsDragging, float footerTranslationViewY, int isSpinner, int footerDragRate, int disContentOffset);

    void onHeaderReleased(g_2 header, int headerHeight, int headerExtendHeight);

    void onHeaderReleasing(g_2 header, boolean mIsDragging, float headerTranslationViewY, int isSpinner, int headerDragRate, int disContentOffset);

    void onFooterReleased(f_2 footer, int footerHeight, int footerExtendHeight);

    void onFooterStartAnimator(f_2 footer, boolean footerHeight);

    void onHeaderStartAnimator(g_2 header, boolean headerHeight);
}
