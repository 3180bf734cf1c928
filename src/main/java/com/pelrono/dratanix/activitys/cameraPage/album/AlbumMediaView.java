/*
 * A square grid cell that shows a Glide-loaded thumbnail, an optional duration label for videos
 * and an optional check box for selection mode. The constructor inflates the layout and then calls
 * initViews, which starts in plain style with the check box hidden. Callers then set the style,
 * the choose mode and the check listeners. onMeasure makes width and height equal, using the
 * larger of the two offered sizes.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

import app.util.MediaFileUtils;

public class AlbumMediaView extends FrameLayout {

	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_VIDEO = 1;

	public ImageView thumbView;
	public TextView durationView;
	public CheckBox checkBox;

	public AlbumMediaView(@NonNull Context context) {
		this(context, null);
	}

	public AlbumMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.album_media_item, this);

		initViews();
	}

	public final void initViews() {
		thumbView = (ImageView) findViewById(R.id.iv_thumb);
		// The duration label uses the iv_play id.
		durationView = (TextView) findViewById(R.id.iv_play);
		checkBox = (CheckBox) findViewById(R.id.cb_check);

		setStyle(STYLE_PLAIN);
		setChooseStyle(false);
	}

	public boolean isChooseStyleShown() {
		return checkBox.getVisibility() == View.VISIBLE;
	}

	public void setChooseStyle(boolean isChooseStyle) {
		// GONE means a hidden check box takes no space. isChooseStyleShown reads this visibility
		// back.
		checkBox.setVisibility(isChooseStyle ? View.VISIBLE : View.GONE);
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public void toggleChecked() {
		checkBox.setChecked(!checkBox.isChecked());
	}

	public void setOnCheckClickListener(OnClickListener listener) {
		checkBox.setOnClickListener(listener);
	}

	public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}

	public void setStyle(int style) {
		switch (style) {
			case STYLE_PLAIN:
			{
				durationView.setVisibility(View.GONE);
				break;
			}
			// Because default falls through here, any style value other than STYLE_PLAIN shows the
			// duration label.
			case STYLE_VIDEO:
			default:
			{
				durationView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void setDuration(String text) {
		durationView.setText(text);
	}

	public void updateDuration(AlbumItemThumbnailModel model) {
		// Text is written only while the label is visible, so setStyle(STYLE_VIDEO) must be called
		// first or the duration is skipped.
		if (durationView.getVisibility() == View.VISIBLE) {
			String duration = MediaFileUtils.formatDuration(model.getDuration());
			setDuration(duration);
		}
	}

	public void loadThumbnail(String uri) {
		// With a null or empty uri, Glide is not called and the ImageView keeps whatever it was
		// last showing.
		if (uri == null || uri.isEmpty()) {
			return;
		}

		Glide.with(thumbView)
				.applyDefaultRequestOptions(createRequestOptions())
				.load(uri)
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(thumbView);
	}

	@SuppressLint("CheckResult")
	public final RequestOptions createRequestOptions() {
		// An empty RequestOptions, so Glide's defaults apply.
		RequestOptions options = new RequestOptions();

		return options;
	}

	@Override public void onViewRemoved(View child) {
		super.onViewRemoved(child);
	}

	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// For AT_MOST or EXACTLY width modes, the larger size becomes an exact square: 300 by 200
		// is measured as 300 by 300. An UNSPECIFIED width passes the original specs through
		// unchanged.
		if (specMode == MeasureSpec.AT_MOST
			|| specMode == MeasureSpec.EXACTLY)
		{
			int squareEdge = width > height ? width : height;

			int spec = MeasureSpec.makeMeasureSpec(squareEdge, MeasureSpec.EXACTLY);

			super.onMeasure(spec, spec);
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
