/*
 * Reads a View's edges, margins, paddings and widths, and the int helpers return 0 for a null
 * view. The edge helpers check the layout direction through isRtl and pick the left or right edge
 * from it. The margin helpers, and getTotalWidth through them, cast the layout params to
 * MarginLayoutParams.
 */
package app.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public final class ViewBoundsUtils {

    public static int getStart(View v) {
        return getStartOffset(v, false);
    }

    /**
     * In RTL this returns the left edge and in LTR the right edge. With withPadding, the start
     * padding is moved inward from that edge; for example, a right edge of 300 with start padding
     * 16 gives 284 in LTR.
     */
    public static int getStartOffset(View v, boolean withPadding) {
        if (null == v) return 0;
        if (isRtl(v)) {
            if (withPadding) {
                return v.getLeft() + getPaddingStart(v);
            } else {
                return v.getLeft();
            }
        } else if (withPadding) {
            return v.getRight() - getPaddingStart(v);
        }
        return v.getRight();
    }

    public static int getMarginEnd(View v) {
        if (null == v) return 0;
        // The cast requires MarginLayoutParams; other layout params throw ClassCastException, and
        // the same holds for the other margin helpers.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return layoutParams.getMarginEnd();
    }

    public static int getMarginTotal(View v) {
        if (null == v) return 0;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return layoutParams.getMarginStart() + layoutParams.getMarginEnd();
    }

    public static int getMarginStart(View v) {
        if (null == v) return 0;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return layoutParams.getMarginStart();
    }

    public static int getMeasuredWidth(View v) {
        if (null == v) return 0;
        return v.getMeasuredWidth();
    }

    public static int getPaddingStart(View v) {
        if (null == v) return 0;
        return ViewCompat.getPaddingStart(v);
    }

    /**
     * Uses absolute left and right padding, so the sum is the same in either direction.
     */
    public static int getPaddingTotal(View v) {
        if (null == v) return 0;
        return v.getPaddingLeft() + v.getPaddingRight();
    }

    public static int getPaddingEnd(View v) {
        if (null == v) return 0;
        return ViewCompat.getPaddingEnd(v);
    }

    public static int getEnd(View v) {
        return getEndOffset(v, false);
    }

    /**
     * Mirror of getStartOffset: the right edge in RTL and the left edge in LTR, with the end
     * padding moved inward when asked.
     */
    public static int getEndOffset(View v, boolean withPadding) {
        if (null == v) return 0;
        if (isRtl(v)) {
            if (withPadding) {
                return v.getRight() - getPaddingEnd(v);
            } else {
                return v.getRight();
            }
        } else if (withPadding) {
            return v.getLeft() + getPaddingEnd(v);
        }
        return v.getLeft();
    }

    public static int getWidth(View v) {
        if (null == v) return 0;
        return v.getWidth();
    }

    /**
     * Width plus the start and end margins; for example, a view 100 wide with margins 8 and 12
     * gives 120.
     */
    public static int getTotalWidth(View v) {
        return getWidth(v) + getMarginTotal(v);
    }

    public static boolean isRtl(View v) {
        return ViewCompat.getLayoutDirection(v) == View.LAYOUT_DIRECTION_RTL;
    }
}
