/*
 * Top bar for the image preview page. It inflates album_view_preview_top into this LinearLayout,
 * binds three icon buttons and a date label, and routes each icon tap to the TopPreMenuListener
 * held in menuListener. Callers register the listener with setMenuListener and fill the label with
 * setTimeAndDate. With no listener set, icon taps are ignored, because each handler checks the
 * field at click time.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album.albumPreview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

/**
 * 图片预览页面顶部菜单栏
 */

public class AlbumMenuTopPre extends LinearLayout {
    public ImageView informationView, deleteView, recallView;
    public TextView previewDateView;
    // 菜单item点击事件监听器
    public TopPreMenuListener menuListener;


    public AlbumMenuTopPre(Context context) {
        this(context, null);
    }

    public static TopPreMenuListener getMenuListener(AlbumMenuTopPre pre) {
        return pre.menuListener;
    }

    public AlbumMenuTopPre(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before initViews; otherwise the four
        // findViewById lookups return null and the setOnClickListener calls throw.
        LayoutInflater.from(context).inflate(R.layout.album_view_preview_top, this);

        initViews();
    }

    public final void initViews() {
        informationView = findViewById(R.id.ivInformation);
        deleteView = findViewById(R.id.ivDelete);
        recallView = findViewById(R.id.ivRecall);
        previewDateView = findViewById(R.id.tvPreviewDate);
        // ivInformation calls onInformation, ivDelete calls onDelete and ivRecall calls onRecall;
        // previewDateView gets no click handler.
        informationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMenuListener(AlbumMenuTopPre.this) != null) {
                    menuListener.onInformation();
                }
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMenuListener(AlbumMenuTopPre.this) != null) {
                    menuListener.onDelete();
                }
            }
        });
        recallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMenuListener(AlbumMenuTopPre.this) != null) {
                    menuListener.onRecall();
                }
            }
        });
    }

    /**
     * Passing null turns all three icons back into no-ops.
     */
    public void setMenuListener(TopPreMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Shows text exactly as given, with no formatting. The view is bound in the constructor, so
     * this can be called right after construction.
     */
    public void setTimeAndDate(String text) {
        previewDateView.setText(text);
    }


    public interface TopPreMenuListener {
        void onInformation();

        void onDelete();

        void onRecall();
    }
}
