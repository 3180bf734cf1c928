/*
 * Gives every RecyclerView item the same inset on all four sides by filling outRect in
 * getItemOffsets.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public  class OffsetDecoration extends RecyclerView.ItemDecoration{
    public static final String TAG = "b";
    public int spacing;
    public int topMargin;
    public boolean includeEdge;

    public OffsetDecoration(){};

    public OffsetDecoration(int spacing, int topMargin, boolean includeEdge) {
        this.spacing = spacing;
        this.topMargin = topMargin;
        this.includeEdge = includeEdge;
    }


    /**
     * Offsets are pixels and add up between neighbours, so two adjacent items sit 30 apart while
     * list edges get 15.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // 每个 item 四周固定 15 的间距
        outRect.set(15, 15, 15, 15);
    }
}
