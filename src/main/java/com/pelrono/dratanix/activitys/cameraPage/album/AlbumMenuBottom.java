/*
 * A bottom bar whose delete and download text buttons pass their clicks to a single MenuListener.
 * It slides whenever its visibility is set. Both animations move vertically by the view's own
 * height over 500 ms: showing slides up from one height below into place, and hiding slides down
 * from place to one height below.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

public class AlbumMenuBottom extends LinearLayout {
	public TextView tvDelete, tvDownload;
	public MenuListener menuListener;

	/**
	 * Built once in initAnimations and reused for every visibility change.
	 */
	public TranslateAnimation showAnim, hideAnim;

	public  AlbumMenuBottom(Context context ) {
		this(context, null);
	}

	public AlbumMenuBottom(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.album_view_menu, this);

		initAnimations();
		initViews();

	}

	public final void initAnimations() {
		showAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				1.0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f);
		showAnim.setDuration(500);

		hideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				1.0f);
		hideAnim.setDuration(500);
	}

	public final void initViews() {
		tvDelete = (TextView) findViewById(R.id.tvDelete);
		tvDownload = (TextView) findViewById(R.id.tvDownload);

		tvDelete.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Clicks are dropped while no listener is set.
				if (menuListener != null) {
					menuListener.onDeleteClick();
				}
			}
		});

		tvDownload.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onDownloadClick();
				}
			}
		});
	}

	public TextView getTvDelete() {
		return tvDelete;
	}

	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	}


	/**
	 * Any value other than VISIBLE (GONE or INVISIBLE) plays the hide animation. An animation
	 * starts on every call, even when the visibility is unchanged, so callers check the current
	 * state first.
	 */
	@Override public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			startAnimation(showAnim);
		}
		else {
			startAnimation(hideAnim);
		}

		super.setVisibility(visibility);
	}

	public interface MenuListener {
		void onDeleteClick();

		void onDownloadClick();
	}
}
