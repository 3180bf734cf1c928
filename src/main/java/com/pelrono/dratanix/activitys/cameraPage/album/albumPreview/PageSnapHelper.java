package com.pelrono.dratanix.activitys.cameraPage.album.albumPreview;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

public class PageSnapHelper extends PagerSnapHelper {

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // A search that finds no position is returned without notifying the listener, so nothing
        // snaps; any other negative result is clamped to 0. This runs on every fling, including
        // ones that stay on the same page.
        int encapsulatingChild =  super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (encapsulatingChild == RecyclerView.NO_POSITION) {
            return encapsulatingChild;
        }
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
