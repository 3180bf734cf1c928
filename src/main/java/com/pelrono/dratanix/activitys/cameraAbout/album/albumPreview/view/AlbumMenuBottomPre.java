/*
 * Bottom action bar for the image preview page. The constructor inflates album_view_preview_menu
 * into this LinearLayout, then initViews binds the three text views and attaches click handlers.
 * Each handler forwards its tap to the BottomPreMenuListener stored in menuListener, which callers
 * set with setMenuListener. Until a listener is set, taps do nothing. The listener can be swapped
 * at any time, because each handler reads the field on every click instead of capturing it.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album.albumPreview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

/**
 * 图片预览页面底部菜单栏
 */

public class AlbumMenuBottomPre extends LinearLayout {
    public TextView shareView, downloadView;
    public TextView shareTikTokView;
    // 菜单item点击事件监听器
    public BottomPreMenuListener menuListener;


    public AlbumMenuBottomPre(Context context) {
        this(context, null);
    }

    public static BottomPreMenuListener getMenuListener(AlbumMenuBottomPre pre) {
        return pre.menuListener;
    }

    public AlbumMenuBottomPre(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initViews, since findViewById only finds the children after
        // the layout has been attached with this view as root.
        LayoutInflater.from(context).inflate(R.layout.album_view_preview_menu, this);


        initViews();
    }


    public final void initViews() {
        shareView = findViewById(R.id.tvShare);
        downloadView = findViewById(R.id.tvDownload);
        shareTikTokView = findViewById(R.id.tvShareTikTop);
        // shareTikTokView calls onShareTikTok, shareView calls onShare and downloadView calls
        // onDownload; while the listener is null the tap is dropped.
        shareTikTokView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMenuListener(AlbumMenuBottomPre.this) != null) {
                    menuListener.onShareTikTok();
                }
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMenuListener(AlbumMenuBottomPre.this) != null) {
                    menuListener.onShare();
                }
            }
        });

        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMenuListener(AlbumMenuBottomPre.this) != null) {
                    menuListener.onDownload();
                }
            }
        });
    }

    public void setMenuListener(BottomPreMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    public interface BottomPreMenuListener {
        void onShare();

        void onShareTikTok();

        void onDownload();
    }
}
