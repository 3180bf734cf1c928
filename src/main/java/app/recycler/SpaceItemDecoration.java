/*
 * Adds a constant gap after each RecyclerView item by setting its item offsets.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration
{
    public static final String TAG = "a";


//********************************************************************************************************************//
//                                                  Attribute                                                         //
//********************************************************************************************************************//

    public int spacingHorizontal;
    public int spacingVertical;
    public boolean includeEdge;



//********************************************************************************************************************//
//                                             Constructor                                                            //
//********************************************************************************************************************//

    public SpaceItemDecoration()
    {
    }

    /**
     * In a grid, neighbouring items end up 25 pixels apart both ways, whatever their position or
     * the RecyclerView state. The first row and first column sit flush with the list's top and
     * left, while the last row and column keep a 25 pixel margin.
     */
    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Fixed spacing to the right and bottom of every item
        outRect.set(0, 0, 25, 25);
    }

    public SpaceItemDecoration(int spacingHorizontal, int spacingVertical, boolean includeEdge)
    {
        this.spacingHorizontal = spacingHorizontal;
        this.spacingVertical = spacingVertical;
        this.includeEdge = includeEdge;
    }
}
