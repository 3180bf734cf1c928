/*
 * Grid cell for an album list. It inflates album_media_item, binds a thumbnail, a duration label
 * and a checkbox, and measures itself as a square. initViews starts with the duration hidden and
 * the checkbox gone; setStyle and setChooseStyle turn them on. Thumbnails load through Glide with
 * fresh options from createRequestOptions. updateDuration fills the label from an
 * AlbumItemThumbnailModel only while the label is showing.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album.view;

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

import app.common.FileUtils2;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import imagecache.ImageCacheStrategy;

import imagerequest.ImageRequestOptions;

/**
 * 图片列表子ITEM
 */

public class AlbumMediaView extends FrameLayout {
    public ImageView thumbnailView;
    public TextView durationView;
    public CheckBox checkBox;
    public static final int STYLE_HIDE_DURATION = 0;
    public static final int STYLE_SHOW_DURATION = 1;

    public AlbumMediaView(@NonNull Context context) {
        this(context, null);
    }

    public AlbumMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.album_media_item, this);

        initViews();

    }

    private void setDuration(String drt) {
        this.durationView.setText(drt);
    }


    @SuppressLint("CheckResult")
    public final ImageRequestOptions createRequestOptions() {
        ImageRequestOptions options = new ImageRequestOptions();
        return options;
    }

    public final void initViews() {
        this.thumbnailView = findViewById(R.id.iv_thumb);
        this.durationView = findViewById(R.id.iv_play);
        this.checkBox = findViewById(R.id.cb_check);
        setStyle(STYLE_HIDE_DURATION);
        setChooseStyle(false);
    }


    public boolean isCheckVisible() {
        return checkBox.getVisibility() == View.VISIBLE;
    }


    public void loadThumbnail(String path) {
        // A null or empty path returns without clearing the view, so a reused cell keeps showing
        // whatever image it had before.
        if (path == null || path.isEmpty()) {
            return;
        }
        // Glide.with(view) ties the request to that view's lifecycle, and into() replaces any
        // earlier load still pending on the same ImageView.
        Glide
                .with(this.thumbnailView)
                .applyDefaultRequestOptions(createRequestOptions())
                .load(path)
                .transition(ImageCacheStrategy.defaultStrategy())
                .into(this.thumbnailView);
    }


    /**
     * Like setChecked, this still fires any OnCheckedChangeListener, but not the click listener
     * set by setOnCheckClickListener, which only user taps trigger.
     */
    public void toggleChecked() {
        checkBox.setChecked(!checkBox.isChecked());
    }

    public void updateDuration(AlbumItemThumbnailModel item) {
        // Call setStyle(STYLE_SHOW_DURATION) first; while the label is GONE, the duration is
        // neither formatted nor set.
        if (durationView.getVisibility() == View.VISIBLE) {
            setDuration(FileUtils2.formatDuration(item.duration));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // When the width is bounded (AT_MOST or EXACTLY), the cell is measured as an exact square
        // of the larger size. Width 300 with height 400 gives 400 by 400, and width 300 with an
        // UNSPECIFIED height of size 0 gives 300 by 300. An UNSPECIFIED width passes both specs
        // through unchanged.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
            int mSize = widthSize <= heightSize ? heightSize : widthSize;
            int measureSpec = MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setChooseStyle(boolean checked) {
        checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    public void setOnCheckClickListener(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }


    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }


    public void setStyle(int style) {
        // Any value other than STYLE_HIDE_DURATION shows the label, not just STYLE_SHOW_DURATION.
        durationView.setVisibility((style == STYLE_HIDE_DURATION ? View.GONE : View.VISIBLE));
    }
}
