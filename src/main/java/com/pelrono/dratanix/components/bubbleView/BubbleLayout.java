/*
 * Draws its own bubble shape in onDraw, before the children are drawn on top. The arrow side sets
 * both the padding, which keeps children off the arrow, and the inset body rectangle, which
 * onTouchEvent then tests against as of the last draw. setReferToView and the getBubbleOff methods
 * together place the arrow and the popup so the arrow meets another view's centre.
 */
package com.pelrono.dratanix.components.bubbleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A rounded bubble with an arrow on one side (the look), drawn behind its children. The arrow sits
 * lookPosition px along its side; a touch outside the bubble body is reported as an edge click.
 */
public class BubbleLayout extends FrameLayout {

    public enum Look {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface OnClickEdgeListener {
        void onClickEdge();
    }

    public Look look = Look.BOTTOM;
    public int lookPosition;
    public int lookWidth;
    public int lookLength;
    public int bubbleColor = Color.WHITE;
    public int shadowColor = Color.GRAY;
    /**
     * Corner radii are raw pixels, not scaled by density.
     */
    public float topLeftRadius = 8, topRightRadius = 8, downLeftRadius = 8, downRightRadius = 8;
    public View referToView;
    public OnClickEdgeListener onClickEdgeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();

    public BubbleLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw by default, so drawing must be turned on for the bubble to
        // appear.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        lookWidth = (int) (13 * density);
        lookLength = (int) (12 * density);
        applyPadding();
    }

    public final void applyPadding() {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        // 8 dp on every side plus the arrow length on the arrow's side, so children sit inside the
        // body.
        setPadding(pad + (look == Look.LEFT ? lookLength : 0), pad + (look == Look.TOP ? lookLength : 0),
                pad + (look == Look.RIGHT ? lookLength : 0), pad + (look == Look.BOTTOM ? lookLength : 0));
    }

    public void setLook(Look look) {
        this.look = look;
        applyPadding();
        invalidate();
    }

    public void setLookPosition(int lookPosition) {
        // Stored without invalidate, like the width and radius setters below, so it shows on the
        // next redraw.
        this.lookPosition = lookPosition;
    }

    public void setLookWidth(int lookWidth) {
        this.lookWidth = lookWidth;
    }

    public void setLookLength(int lookLength) {
        this.lookLength = lookLength;
        applyPadding();
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setArrowTopLeftRadius(float radius) {
        topLeftRadius = radius;
    }

    public void setArrowTopRightRadius(float radius) {
        topRightRadius = radius;
    }

    public void setArrowDownLeftRadius(float radius) {
        downLeftRadius = radius;
    }

    public void setArrowDownRightRadius(float radius) {
        downRightRadius = radius;
    }

    /** The view the arrow points at; its centre gives the arrow position once both are laid out. */
    public void setReferToView(View view) {
        this.referToView = view;
        // Only a view that is already laid out, with a nonzero width, moves the arrow; otherwise
        // only the reference is kept.
        if (view != null && view.getWidth() > 0) {
            int[] mine = new int[2];
            int[] other = new int[2];
            getLocationOnScreen(mine);
            view.getLocationOnScreen(other);
            boolean horizontal = look == Look.TOP || look == Look.BOTTOM;
            // Centres the arrow on the view in this layout's coordinates: a TOP bubble at screen x
            // 200, a 100 px view at x 300 and a 26 px arrow give 300 + 50 - 200 - 13 = 137, so the
            // arrow spans 137 to 163.
            lookPosition = horizontal ? other[0] + view.getWidth() / 2 - mine[0] - lookWidth / 2
                    : other[1] + view.getHeight() / 2 - mine[1] - lookWidth / 2;
        }
        invalidate();
    }

    public void setOnClickEdgeListener(OnClickEdgeListener listener) {
        this.onClickEdgeListener = listener;
    }

    /** Offset to place the bubble so the arrow points at the refer-to view (for showAsDropDown). */
    public int getBubbleOffX() {
        if (referToView == null) {
            return 0;
        }
        if (look == Look.LEFT) {
            // With the arrow on the left, the bubble starts at the anchor's right edge.
            return referToView.getWidth();
        }
        if (look == Look.RIGHT) {
            // With the arrow on the right the measured width is needed, so measure the bubble
            // first.
            return -getMeasuredWidth();
        }
        // Lines up the arrow's centre, lookPosition + lookWidth / 2, with the anchor's centre.
        return referToView.getWidth() / 2 - lookPosition - lookWidth / 2;
    }

    public int getBubbleOffY() {
        if (referToView == null) {
            return 0;
        }
        if (look == Look.TOP) {
            return 0;
        }
        if (look == Look.BOTTOM) {
            // Moves the bubble from below the anchor to right above it, arrow pointing down.
            return -referToView.getHeight() - getMeasuredHeight();
        }
        // The anchor's centre is half its height above its bottom, and the arrow's centre sits
        // lookPosition + lookWidth / 2 below the bubble top.
        return -referToView.getHeight() / 2 - lookPosition - lookWidth / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The body is the whole view less the arrow length on the arrow's side; the arrow fills
        // that strip.
        body.set(look == Look.LEFT ? lookLength : 0, look == Look.TOP ? lookLength : 0,
                w - (look == Look.RIGHT ? lookLength : 0), h - (look == Look.BOTTOM ? lookLength : 0));
        path.reset();
        // Radii go in pairs clockwise: top-left, top-right, bottom-right, bottom-left.
        path.addRoundRect(body, new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                downRightRadius, downRightRadius, downLeftRadius, downLeftRadius}, Path.Direction.CW);
        float p = lookPosition;
        // Each triangle has its base on the body edge from p to p + lookWidth and its tip on the
        // view edge at the midpoint.
        switch (look) {
            case LEFT:
                path.moveTo(body.left, p);
                path.lineTo(0, p + lookWidth / 2f);
                path.lineTo(body.left, p + lookWidth);
                break;
            case TOP:
                path.moveTo(p, body.top);
                path.lineTo(p + lookWidth / 2f, 0);
                path.lineTo(p + lookWidth, body.top);
                break;
            case RIGHT:
                path.moveTo(body.right, p);
                path.lineTo(w, p + lookWidth / 2f);
                path.lineTo(body.right, p + lookWidth);
                break;
            default:
                path.moveTo(p, body.bottom);
                path.lineTo(p + lookWidth / 2f, h);
                path.lineTo(p + lookWidth, body.bottom);
                break;
        }
        path.close();
        paint.setColor(bubbleColor);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A DOWN outside the body must be consumed, or the following UP would not be delivered
        // here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !body.contains(event.getX(), event.getY())
                && onClickEdgeListener != null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !body.contains(event.getX(), event.getY())
                && onClickEdgeListener != null) {
            onClickEdgeListener.onClickEdge();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
