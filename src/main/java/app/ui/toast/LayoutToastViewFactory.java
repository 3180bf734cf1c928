/*
 * Builds popup views by inflating one layout resource and reports fixed gravity, offsets and
 * margins set at construction. The shorter constructors chain to the full one, filling missing
 * values with zero and, when gravity is absent, centred placement.
 */
package app.ui.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import popup.PopupViewProvider;

public class LayoutToastViewFactory implements PopupViewProvider<View> {
    public final int layoutId;
    public final int gravity;
    public final int xOffset;
    public final int yOffset;
    public final float horizontalMargin;
    public final float verticalMargin;

    public LayoutToastViewFactory(int layoutId) {
        // Defaults to centred placement with zero offsets and margins.
        this(layoutId, Gravity.CENTER, 0, 0);
    }

    public LayoutToastViewFactory(int layoutId, int gravity) {
        this(layoutId, gravity, 0, 0);
    }

    public LayoutToastViewFactory(int layoutId, int gravity, int xOffset, int yOffset) {
        this(layoutId, gravity, xOffset, yOffset, 0, 0);
    }

    public LayoutToastViewFactory(int layoutId, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin) {
        this.layoutId = layoutId;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public View createView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With a null root the view is not attached anywhere, and layout parameters declared on
        // the layout's root element are not turned into LayoutParams.
        return layoutInflater.inflate(layoutId, null);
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
