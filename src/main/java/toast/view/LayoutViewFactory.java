/*
 * Supplies a tip view by inflating a layout resource and reports fixed placement values. The
 * chained constructors fill in the defaults: gravity becomes Gravity.CENTER when it is not given,
 * and offsets and margins become zero. All values are final and set once at construction.
 */
package toast.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import app.tip.TipView;

public class LayoutViewFactory implements TipView<View> {

    public final int layoutRes;
    public final int gravity;
    public final float horizontalMargin;
    public final float verticalMargin;
    public final int xOffset;
    public final int yOffset;

    /**
     * Each shorter constructor forwards to the next longer one, so the six-argument constructor is
     * the only one that assigns fields.
     */
    public LayoutViewFactory(int layoutRes) {
        this(layoutRes, Gravity.CENTER, 0, 0);
    }

    public LayoutViewFactory(int layoutRes, int gravity) {
        this(layoutRes, gravity, 0, 0);
    }

    public LayoutViewFactory(int layoutRes, int gravity, int xOffset, int yOffset) {
        this(layoutRes, gravity, xOffset, yOffset, 0, 0);
    }

    public LayoutViewFactory(int layoutRes, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public View createView(android.content.Context context) {
        // Each call inflates a new view with no parent. Because the root is null, layout
        // attributes on the layout's root element are not applied from a parent here.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public int getXOffset() {
        return xOffset;
    }

    @Override
    public int getYOffset() {
        return yOffset;
    }

    @Override
    public float getHorizontalMargin() {
        return horizontalMargin;
    }

    @Override
    public float getVerticalMargin() {
        return verticalMargin;
    }
}
