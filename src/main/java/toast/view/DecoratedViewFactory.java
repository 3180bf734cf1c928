/*
 * Wraps another TipView and reuses its view unchanged, while gravity, offsets and margins come
 * from this object instead. The two-argument constructor sets offsets and margins to zero.
 */
package toast.view;

import android.view.View;

import app.tip.TipView;

public class DecoratedViewFactory implements TipView<View> {

    public final TipView<?> delegate;
    public final int gravity;
    public final float horizontalMargin;
    public final float verticalMargin;
    public final int xOffset;
    public final int yOffset;

    public DecoratedViewFactory(TipView<?> delegate, int gravity) {
        this(delegate, gravity, 0, 0, 0, 0);
    }

    /**
     * Arguments arrive with the offsets before the margins and are stored unchanged, with no range
     * checks.
     */
    public DecoratedViewFactory(TipView<?> delegate, int gravity, int xOffset, int yOffset,
                                float horizontalMargin, float verticalMargin) {
        this.delegate = delegate;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public View createView(android.content.Context context) {
        // Only the delegate's view is taken; none of the delegate's placement getters is ever read
        // here.
        return delegate.createView(context);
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
