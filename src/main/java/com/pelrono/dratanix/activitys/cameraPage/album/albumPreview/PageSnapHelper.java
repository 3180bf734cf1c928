package com.pelrono.dratanix.activitys.cameraPage.album.albumPreview;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

public class PageSnapHelper extends PagerSnapHelper {

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // A negative result is clamped to 0, so the listener gets the first page. This runs on
        // every fling, including ones that stay on the same page.
        int encapsulatingChild =  super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (encapsulatingChild < 0) {
            encapsulatingChild = 0;
        }
        // The listener is notified before the position is returned, so callers see it before the
        // snap scroll.
        if (listener != null) {
            listener.onPositionChanged(encapsulatingChild);
        }
        return encapsulatingChild;
    }

    public PositionListener listener;
    public interface PositionListener {
        void onPositionChanged(int index);
    }
}
