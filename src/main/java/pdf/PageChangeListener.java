package pdf;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

/**
 * Page-change callback of the manual viewer, which needs only the page number.
 */
public interface PageChangeListener extends OnPageChangeListener {

    void onPageChanged(int page);

    @Override
    default void onPageChanged(int page, int pageCount) {
        onPageChanged(page);
    }
}
