/*
 * Gives each RecyclerView item spacing: RecyclerView calls getItemOffsets for every child during
 * layout and insets that child by the rectangle it fills.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView Item 上下左右之间的距离设置
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public static final String TAG = "a";
    public int columns;
    public int spacing;
    public boolean includeEdge;

    public SpaceItemDecoration() {
    }

    /**
     * Stores the grid columns, spacing and edge flag as given, without range checks.
     */
    public SpaceItemDecoration(int columns, int spacing, boolean includeEdge) {
        this.columns = columns;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Fixed 25px offset on the right and bottom of every item
        outRect.set(0, 0, 25, 25);
    }
}
