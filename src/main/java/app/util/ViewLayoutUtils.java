package app.util;

import android.view.View;
import android.view.ViewGroup;

import app.buffer.ViewUtils;

/**
 * A null view gives 0 from every getter except isRtl, which needs a non-null view.
 */
public final class ViewLayoutUtils {
    public static int getLeftEdge(View view) {
        return getLeftEdge(view, false);
    }

    /**
     * Returns the left coordinate of the view in RTL layout direction
     * and its right coordinate otherwise, or 0 if the view is null
     */
    public static int getLeftEdge(View view, boolean withPadding) {
        if (view == null)
            return 0;
        // Example, left-to-right: left 10, right 110 and start padding 8 return 110, or 102 with
        // padding.
        int leftEdge;
        // if we're in RTL layout direction; flip it around instead:
        if (isRtl(view)) {
            leftEdge = withPadding ? view.getLeft() + ViewLayoutUtils.getPaddingStart(view) : view.getLeft();
        } else
            leftEdge = withPadding ? view.getRight() - getPaddingStart(view) : view.getRight();
        return leftEdge;
    }

    public static int getEndMargin(View view) {
        if (view == null)
            return 0;
        // Layout params must be MarginLayoutParams. Other params throw ClassCastException, and a
        // view without params throws NullPointerException.
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).getMarginEnd();
    }

    public static int getHorizontalMargins(View view) {
        if (view == null)
            return 0;
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        // Start and end margins resolve by layout direction, but their sum is the same either way.
        return lp.getMarginStart() + lp.getMarginEnd();
    }

    public static int getStartMargin(View view) {
        if (view == null)
            return 0;
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).getMarginStart();
    }

    public static int getMeasuredWidth(View view) {
        if (view == null)
            return 0;
        return view.getMeasuredWidth();
    }

    /**
     * Returns the start padding of the view or 0 if the view is null
     */
    public static int getPaddingStart(View view) {
        if (view == null)
            return 0;
        return ViewUtils.getPaddingStart(view);
    }

    public static int getHorizontalPadding(View view) {
        if (view == null)
            return 0;
        // Uses physical left and right padding, so the sum does not depend on layout direction.
        return view.getPaddingLeft() + view.getPaddingRight();
    }

    public static int getPaddingEnd(View view) {
        if (view == null)
            return 0;
        return ViewUtils.getPaddingEnd(view);
    }

    public static int getRightEdge(View view) {
        return getRightEdge(view, false);
    }

    /**
     * Returns the right coordinate of the view in RTL layout direction
     * and its left coordinate otherwise, or 0 if the view is null
     */
    public static int getRightEdge(View view, boolean withPadding) {
        if (view == null)
            return 0;
        int rightEdge;
        // if we're in RTL layout direction; flip it around instead:
        if (isRtl(view)) {
            rightEdge = withPadding ? view.getRight() - getPaddingEnd(view) : view.getRight();
        } else
            rightEdge = withPadding ? view.getLeft() + getPaddingEnd(view) : view.getLeft();
        return rightEdge;
    }

    public static int getWidth(View view) {
        if (view == null)
            return 0;
        return view.getWidth();
    }

    /**
     * Gets the width of a view, including view margins.
     */
    public static int getOuterWidth(View view) {
        // A null view gives 0 + 0. Example: width 100 with margins 8 and 12 gives 120.
        return getWidth(view) + getHorizontalMargins(view);
    }

    public static boolean isRtl(View view) {
        return ViewUtils.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }
}
