/*
 * A text button that switches between two string resources and keeps its selecting flag matched to
 * the text on screen. setTextRes must be called before showNormal or showSelecting, because both
 * resource ids start at 0.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

public class AlbumChooseBtn extends AppCompatTextView {
	public int normalTextRes;
	public int selectingTextRes;

	/**
	 * AlbumActivity reads this through getIsSelecting when the button is clicked.
	 */
	public boolean selecting = false;

	public AlbumChooseBtn(Context context) {
		super(context);
	}

	public AlbumChooseBtn(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

	}

	public void setTextRes(int normalTextRes, int selectingTextRes) {
		this.normalTextRes = normalTextRes;
		this.selectingTextRes = selectingTextRes;
	}

	public boolean getIsSelecting() {
		return selecting;
	}

	public void showNormal() {
		selecting = false;
		setText(normalTextRes);
	}

	public void showSelecting() {
		selecting = true;
		setText(selectingTextRes);
	}

}
