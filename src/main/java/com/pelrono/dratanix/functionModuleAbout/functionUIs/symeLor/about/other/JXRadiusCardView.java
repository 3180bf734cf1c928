/*
 * A Material card that clips its own drawing to a rounded rectangle whose four corner radii are
 * set on their own, either from layout attributes or through setters. The built-in card radius is
 * zeroed and the background replaced, so only the per-corner clip path shapes the card.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.aochuan.dratanix.R;
import com.google.android.material.card.MaterialCardView;

public class JXRadiusCardView extends MaterialCardView {
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomRightRadius;
    public float bottomLeftRadius;
    public JXRadiusCardView(Context context) {
        this(context, null);
    }

    public JXRadiusCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialCardViewStyle);
    }

    public JXRadiusCardView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        // Zeroing the card's own radius keeps its standard uniform corners from competing with the
        // per-corner clip.
        setRadius(0);
        // Index 0 is read as bottom-left, 1 as bottom-right, 2 as top-left and 3 as top-right;
        // missing attributes default to 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadiusCardView);
        topLeftRadius = array.getDimension(2, 0);
        topRightRadius = array.getDimension(3, 0);
        bottomRightRadius = array.getDimension(1, 0);
        bottomLeftRadius = array.getDimension(0, 0);
        // An empty ColorDrawable replaces the card's background.
        setBackground(new ColorDrawable());
    }

    private RectF getRectF() {
        Rect rect = new Rect();
        // getDrawingRect includes the current scroll offsets, so the clip follows scrolled
        // content.
        getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = getRectF();
        // addRoundRect takes an x and y radius for each corner, clockwise from top-left; equal
        // pairs give circular corners, so topLeftRadius 12 produces a 12 px circular arc.
        float[] radius = new float[8];
        radius[0] = topLeftRadius;
        radius[1] = topLeftRadius;

        radius[2] = topRightRadius;
        radius[3] = topRightRadius;

        radius[4] = bottomRightRadius;
        radius[5] = bottomRightRadius;

        radius[6] = bottomLeftRadius;
        radius[7] = bottomLeftRadius;
        path.addRoundRect(rect, radius, Path.Direction.CW);
        // The clip is applied before super.onDraw so that the card's own drawing is cut to the
        // rounded shape.
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    /**
     * Setters only store the value and do not invalidate, so a new radius shows on the next
     * redraw.
     */
    public void setBottomLeftRadius(float bottomLeftRadius) {
        this.bottomLeftRadius = bottomLeftRadius;
    }

    public void setBottomRightRadius(float bottomRightRadius) {
        this.bottomRightRadius = bottomRightRadius;
    }

    public void setTopLeftRadius(float topLeftRadius) {
        this.topLeftRadius = topLeftRadius;
    }

    public void setTopRightRadius(float topRightRadius) {
        this.topRightRadius = topRightRadius;
    }
}
