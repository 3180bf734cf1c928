/*
 * Bottom bar for the album list with delete and download actions, which slides in and out whenever
 * its visibility is set. The constructor inflates album_view_menu and builds two 500 ms translate
 * animations. It then binds the text views and forwards their taps to the BottomMenuListener in
 * menuListener, ignoring taps while none is set.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

/**
 * 图片列表底部菜单栏
 */

public class AlbumMenuBottom extends LinearLayout {
    public TextView deleteView, downloadView;
    // 菜单item点击事件监听器
    public BottomMenuListener menuListener;
    // 显示/隐藏时的动画
    public TranslateAnimation slideInAnimation, slideOutAnimation;

    public AlbumMenuBottom(Context context) {
        this(context, null);
    }

    public static BottomMenuListener getMenuListener(AlbumMenuBottom bottom) {
        return bottom.menuListener;
    }

    public AlbumMenuBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.album_view_menu, this);

        initAnimations();
        initViews();
    }

    /**
     * 初始化显示/隐藏时的动画
     */

    public final void initAnimations() {
        // Slide-in moves from one full own height below (Y 1 relative to self) up to its laid-out
        // place (Y 0), with no horizontal move; a 120 px bar starts 120 px lower.
        slideInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setDuration(500);


        // Slide-out is the reverse, moving from Y 0 down to one own height below.
        slideOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        slideOutAnimation.setDuration(500);
    }

    public final void initViews() {
        deleteView = findViewById(R.id.tvDelete);
        downloadView = findViewById(R.id.tvDownload);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMenuListener(AlbumMenuBottom.this) != null) {
                    menuListener.onDelete();
                }
            }
        });
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMenuListener(AlbumMenuBottom.this) != null) {
                    menuListener.onDownload();
                }
            }
        });
    }

    /**
     * Exposes the delete view so callers can change it directly, beyond the click handling set
     * here.
     */
    public TextView getTvDelete() {
        return deleteView;
    }

    public void setMenuListener(BottomMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE, whether INVISIBLE or GONE, plays the slide-out. Each call
        // replays its animation even when the visibility is unchanged.
        if (visibility == View.VISIBLE) {
            startAnimation(slideInAnimation);
        } else {
            startAnimation(slideOutAnimation);
        }
        // The animation starts before the visibility flag changes, within the same call.
        super.setVisibility(visibility);
    }


    public interface BottomMenuListener {
        void onDelete();

        void onDownload();
    }
}
