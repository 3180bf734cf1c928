/*
 * Adds a themed list divider after each RecyclerView child, either below it or to its right. The
 * constructor reads android.R.attr.listDivider from the context theme. getItemOffsets reserves
 * room for the drawable and onDraw paints it into that room, and both choose their layout by
 * orientation.
 */
package app.ui.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
	public Drawable divider;
	public int orientation;

	/**
	 * Orientation is checked through setOrientation, so a value other than 0 or 1 throws here too.
	 */
	public DividerItemDecoration(Context context, int orientation) {
		TypedArray ta = context.obtainStyledAttributes(ATTRS);
		this.divider = ta.getDrawable(0);
		ta.recycle();
		this.setOrientation(orientation);
	}

	/**
	 * Orientation 1 reserves the divider's intrinsic height below each item; otherwise it reserves
	 * the intrinsic width to the right, so the drawn divider does not overlap the next item.
	 */
	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		if (this.orientation == 1) {
			outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
		}

	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent) {
		if (this.orientation == 1) {
			this.drawHorizontalDividers(canvas, parent);
		} else {
			this.drawVerticalDividers(canvas, parent);
		}

	}

	public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
		int top = parent.getPaddingTop();
		int bottom = parent.getHeight() - parent.getPaddingBottom();
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; ++i) {
			View child = parent.getChildAt(i);
			ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int edge = child.getRight() + params.rightMargin;
			int left = Math.round(ViewCompat.getTranslationX(child)) + edge;
			int right = this.divider.getIntrinsicHeight() + left;
			this.divider.setBounds(left, top, right, bottom);
			this.divider.draw(canvas);
		}
	}

	public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
		// Dividers span the list's width inside its padding, regardless of each child's own width.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; ++i) {
			View child = parent.getChildAt(i);
			ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int edge = child.getBottom() + params.bottomMargin;
			// Translation is added so the divider follows a child during item animations. For
			// example, bottom 200, bottomMargin 8 and translationY 3.4 give top 3 + 208 = 211.
			int top = Math.round(ViewCompat.getTranslationY(child)) + edge;
			int bottom = this.divider.getIntrinsicHeight() + top;
			this.divider.setBounds(left, top, right, bottom);
			this.divider.draw(canvas);
		}

	}

	public void setOrientation(int orientation) {
		// Only the HORIZONTAL and VERTICAL constants are accepted.
		if (orientation != 0 && orientation != 1) {
			throw new IllegalArgumentException("invalid orientation");
		} else {
			this.orientation = orientation;
		}
	}
}
