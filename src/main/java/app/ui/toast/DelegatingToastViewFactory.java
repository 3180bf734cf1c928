/*
 * Wraps another PopupViewProvider: views come from the delegate, while gravity, offsets and
 * margins come from this object's own final fields, whatever the delegate would report.
 */
package app.ui.toast;

import android.content.Context;
import android.view.View;

import popup.PopupViewProvider;

public class DelegatingToastViewFactory implements PopupViewProvider<View> {
    public final PopupViewProvider<?> delegate;
    public final int gravity;
    public final int xOffset;
    public final int yOffset;
    public final float horizontalMargin;
    public final float verticalMargin;

    public DelegatingToastViewFactory(PopupViewProvider<?> delegate, int gravity) {
        // The short form places the popup by gravity alone, with zero offsets and margins.
        this(delegate, gravity, 0, 0, 0, 0);
    }

    public DelegatingToastViewFactory(PopupViewProvider<?> delegate, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin) {
        this.delegate = delegate;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public View createView(Context context) {
        // A new view is produced on each call by the delegate; no view is cached here.
        return delegate.createView(context);
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public float getHorizontalMargin() {
        return horizontalMargin;
    }

    @Override
    public float getVerticalMargin() {
        return verticalMargin;
    }

    @Override
    public int getXOffset() {
        return xOffset;
    }

    @Override
    public int getYOffset() {
        return yOffset;
    }
}
