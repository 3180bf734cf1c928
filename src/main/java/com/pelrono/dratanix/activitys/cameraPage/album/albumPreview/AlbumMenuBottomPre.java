/*
 * Inflates a bottom menu bar for the album preview and turns clicks on its three text views into
 * calls on one BottomMenuListener. The views are looked up once in the constructor, after the
 * layout is inflated into this LinearLayout. Each click handler reads the listener field at click
 * time, so a listener set or replaced later through setListener takes effect without rebinding.
 */
package com.pelrono.dratanix.activitys.cameraPage.album.albumPreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

class AlbumMenuBottomPre extends LinearLayout {
    public TextView downloadView;
    public TextView shareView;
    public TextView shareTikTokView;
    /**
     * Null until setListener is called; clicks that arrive while it is null are dropped by the
     * handlers below.
     */
    public BottomMenuListener listener;


    public AlbumMenuBottomPre(Context context) {
        this(context, null);
    }

    public AlbumMenuBottomPre(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.album_view_preview_menu, this);
        initViews();
    }

    /**
     * Must run after the inflate call in the constructor, since findViewById only finds the child
     * views once the layout is inside this view; an id missing from the layout would leave a view
     * null and make its setOnClickListener call throw.
     */
    public final void initViews() {
        shareView = (TextView) findViewById(R.id.tvShare);
        downloadView = (TextView) findViewById(R.id.tvDownload);
        shareTikTokView = (TextView) findViewById(R.id.tvShareTikTop);
        shareTikTokView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {//TikTop分享
                    listener.onShareTikTok();
                }
            }
        });

        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare();
                }
            }
        });

        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {//下载
                    listener.onDownload();
                }
            }
        });
    }

    public void setListener(BottomMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Implemented by the preview activity; each method maps to exactly one button.
     */
    public interface BottomMenuListener {
        public void onShare();

        public void onDownload();

        public void onShareTikTok();
    }
}
