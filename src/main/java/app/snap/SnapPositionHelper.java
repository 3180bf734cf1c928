package app.snap;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * A no-position result from the base search is returned to the caller without notifying the
 * listener; other negative results are clamped to 0, so the listener never receives a negative
 * position.
 */
public class SnapPositionHelper extends PagerSnapHelper {

    public SnapPositionListener listener;

    public interface SnapPositionListener {
        void onSnapPosition(int position);
    }

    public void setListener(SnapPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int snapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);

        if (snapPosition == RecyclerView.NO_POSITION)
            return snapPosition;

        if (snapPosition < 0)
            snapPosition = 0;

        if (listener != null) {
            listener.onSnapPosition(snapPosition);
        }

        return snapPosition;
    }
}
