/*
 * A MaterialCardView with a separate radius for each corner. The constructor reads four radii from
 * the RadiusCardView attributes, and onDraw clips the canvas to a rounded rectangle built from
 * them before the card draws. The base uniform radius is forced to 0 and the background is
 * replaced with a ColorDrawable, so the per-corner clip does the rounding.
 */
package com.pelrono.dratanix.ui;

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
        this(context, attrs,  R.attr.materialCardViewStyle);
    }

    public JXRadiusCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set to 0 so the card's uniform rounding does not combine with the per-corner clip.
        setRadius(0);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RadiusCardView);
        // getDimension returns pixels, and a missing attribute defaults to 0, which is a square
        // corner.
        topLeftRadius = ta.getDimension(R.styleable.RadiusCardView_topLeftRadius, 0);
        topRightRadius = ta.getDimension(R.styleable.RadiusCardView_topRightRadius, 0);
        bottomRightRadius = ta.getDimension(R.styleable.RadiusCardView_bottomRightRadius, 0);
        bottomLeftRadius = ta.getDimension(R.styleable.RadiusCardView_bottomLeftRadius, 0);

        setBackground(new ColorDrawable());
    }

    private RectF getRectF() {
        Rect rect = new Rect();
        this.getDrawingRect(rect);
        final RectF rectF = new RectF(rect);
        return rectF;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path mPath = new Path();
        RectF rectF = getRectF();
        // Path.addRoundRect takes x and y radius pairs clockwise from the top-left corner. For
        // example, topLeft 12 with the other three at 0 rounds only the top-left corner.
        float[] rids = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        mPath.addRoundRect(rectF, rids, Path.Direction.CW);
        // INTERSECT keeps only pixels inside the rounded path, and clipping before super.onDraw
        // applies the clip to the card's own drawing.
        canvas.clipPath(mPath, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    /**
     * Each setter only stores its value; onDraw reads it at the next draw.
     */
    public void setTopLeftRadius(float topLeftRadius) {
        this.topLeftRadius = topLeftRadius;
    }

    public void setTopRightRadius(float topRightRadius) {
        this.topRightRadius = topRightRadius;
    }

    public void setBottomRightRadius(float bottomRightRadius) {
        this.bottomRightRadius = bottomRightRadius;
    }

    public void setBottomLeftRadius(float bottomLeftRadius) {
        this.bottomLeftRadius = bottomLeftRadius;
    }
}
