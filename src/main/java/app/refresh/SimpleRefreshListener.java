package app.refresh;

import androidx.annotation.NonNull;

import cj.f_2;
import cj.g_2;
import cj.j_2;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Every callback is an empty no-op, so subclasses override only the events they need. A subclass
 * that overrides nothing reacts to no event.
 */
public class SimpleRefreshListener implements RefreshMultiListener {

    /**
     * Empty by default; override it to react to refresh state transitions.
     */
    @Override
    public void onStateChanged(@NonNull j_2 refreshLayout,
                               @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
    }

    @Override
    public void onHeaderPulling(g_2 header, int headerTranslationViewY, int headerDragRate) {
    }

    @Override
    public void onLoadMore(@NonNull j_2 refreshLayout) {
    }

    @Override
    public void onFooterPulling(f_2 footer, int footerTranslationViewY, int footerDragRate) {
    }

    @Override
    public void onFooterReleasing(f_2 footer, boolean mIsDragging, float footerTranslationViewY,
                                  int isSpinner, int footerDragRate, int disContentOffset) {
    }

    @Override
    public void onHeaderReleased(g_2 header, int headerHeight, int headerExtendHeight) {
    }

    @Override
    public void onHeaderReleasing(g_2 header, boolean mIsDragging, float headerTranslationViewY,
                                  int isSpinner, int headerDragRate, int disContentOffset) {
    }

    @Override
    public void onFooterReleased(f_2 footer, int footerHeight, int footerExtendHeight) {
    }

    @Override
    public void onRefresh(@NonNull j_2 refreshLayout) {
    }

    @Override
    public void onHeaderStartAnimator(g_2 header, boolean headerHeight) {
    }

    @Override
    public void onFooterStartAnimator(f_2 footer, boolean footerHeight) {
    }
}
