/*
 * Inflates the preview's top bar, holding a date label and three icon buttons, and forwards the
 * icon clicks to a single TopMenuListener. Views are resolved once, after inflation in the
 * constructor. Handlers read the listener field at click time, so clicks before setListener are
 * ignored. The date text is pushed in from outside through setDate whenever the shown item
 * changes.
 */
package com.pelrono.dratanix.activitys.cameraPage.album.albumPreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

class AlbumMenuTopPre extends LinearLayout {
    public TextView dateView;
    public ImageView deleteView;
    public ImageView informationView;
    public ImageView recallView;
    public TopMenuListener listener;

    public AlbumMenuTopPre(Context context) {
        this(context, null);
    }

    public AlbumMenuTopPre(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.album_view_preview_top, this);
        initViews();
    }

    /**
     * The recall icon is reported as onBack; the date TextView gets no click handler and is only
     * written by setDate.
     */
    public final void initViews() {
        informationView = (ImageView) findViewById(R.id.ivInformation);
        deleteView = (ImageView) findViewById(R.id.ivDelete);
        recallView = (ImageView) findViewById(R.id.ivRecall);
        dateView = (TextView) findViewById(R.id.tvPreviewDate);

        informationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInformation();
                }
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        recallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns all three icons into no-ops.
     */
    public void setListener(TopMenuListener listener) {
        this.listener = listener;
    }

    /**
     * 设置日期
     */
    public void setDate(String date) {
        dateView.setText(date);
    }

    public interface TopMenuListener {
        public void onInformation();

        public void onDelete();

        public void onBack();
    }
}
