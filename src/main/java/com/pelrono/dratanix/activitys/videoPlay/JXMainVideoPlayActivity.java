/*
 * Plays one video described by a JXVideoModel that arrives in the intent extras under
 * "videoModel". initData reads the model, and getThemeConfig takes the toolbar title from it.
 * onTopLayoutReady then calls setupVideoPlayer, which adds a 16:9 Player to the body layout and
 * loads the video URL and cover image. initViews starts playback only if the player already
 * exists. The Player subclass reports each switch between normal and full screen to
 * onScreenModeChanged, which toggles the navigation bar, the background colour and the system
 * bars.
 */
package com.pelrono.dratanix.activitys.videoPlay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.network.model.JXVideoModel;

import cn.jzvd.JZMediaSystem;

import com.bumptech.glide.request.RequestOptions;

import toolbar.ToolbarConfig;

import app.util.ViewRotationUtils;

public class JXMainVideoPlayActivity extends JXBaseToolbarActivity {

    /**
     * Set in initData. getThemeConfig accepts null here, but setupVideoPlayer reads its fields
     * directly, so initData must run first.
     */
    public JXVideoModel videoModel;

    /**
     * Stays null until setupVideoPlayer creates the player.
     */
    public JzvdStd videoPlayer;

    // Called from the system UI listeners to re-apply the flags once the bars reappear.
    public static void rehideSystemUi(JXMainVideoPlayActivity activity) {
        activity.hideSystemUi();
    }

    /**
     * Counterpart to rehideSystemUi, called by the listener that showSystemUi installs.
     */
    public static void reshowSystemUi(JXMainVideoPlayActivity activity) {
        activity.showSystemUi();
    }

    @Override
    public void initViews() {
        // Skips playback when the player has not been built yet.
        if (videoPlayer != null) {
            videoPlayer.startVideo();
        }
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // A missing "videoModel" extra leaves the model null.
        videoModel = (JXVideoModel) bundle.getSerializable("videoModel");
    }

    @Override
    public void onToolbarBack() {
        // Releases every Jzvd player, not only this one, before the screen goes back.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onTopLayoutReady() {
        ((ConstraintLayout.LayoutParams) bodyLayout.getLayoutParams()).topToTop = topLayout.getId();
        // The body's top edge is tied to the top of topLayout before the player is placed inside
        // the body.
        setupVideoPlayer(bodyLayout);
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        // Falls back to an empty title when the model or its title is null.
        String title = "";
        if (videoModel != null && videoModel.video_title != null) {
            title = videoModel.video_title;
        }
        config.title = title;
        return config;
    }

    public void H0() {
    }

    public void g0() {
    }

    public void i() {
    }

    public void k2() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases on each pause, so playback stops rather than continuing in the background.
        Jzvd.releaseAllVideos();
    }

    /**
     * true means normal mode: nav visible, white background, system bars shown. false means full
     * screen: nav gone, black background, bars hidden.
     */
    public void onScreenModeChanged(boolean isNormalScreen) {
        if (topNavLayout != null) {
            topNavLayout.setVisibility(isNormalScreen ? View.VISIBLE : View.GONE);
        }
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(isNormalScreen ? 0xFFFFFFFF : 0xFF000000);
        }
        if (isNormalScreen) {
            showSystemUi();
        } else {
            hideSystemUi();
        }
    }

    public final RequestOptions createCoverOptions() {
        RequestOptions options = new RequestOptions();
        // Integer.MIN_VALUE is Glide's original-size marker, so the cover is not scaled to the
        // view's size.
        options.override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // ALL caches both the downloaded source and the decoded result on disk.
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        return options;
    }

    public final void setupVideoPlayer(ConstraintLayout parentLayout) {
        int parentId = parentLayout.getId();
        // Player is used so that screen-mode changes reach onScreenModeChanged of this activity.
        JzvdStd newPlayer = new Player(this);
        ViewRotationUtils.ensureViewId(newPlayer);
        videoPlayer = newPlayer;

        // MATCH_CONSTRAINT height with the 16:9 ratio makes height follow width, e.g. 1080 px wide
        // gives about 608 px tall. The four parent constraints centre it vertically.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.dimensionRatio = "16:9";
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        parentLayout.addView(newPlayer, params);

        newPlayer.setUp(videoModel.video_url, null);
        // JZMediaSystem plays through Android's MediaPlayer.
        newPlayer.setMediaInterface(JZMediaSystem.class);
        // This is a static flag, so it turns off saved positions for every Jzvd player in the
        // process, not just this one.
        Jzvd.SAVE_PROGRESS = false;
        // The cover is shown in the poster view until playback starts.
        Glide.with(newPlayer.posterImageView)
                .load(videoModel.video_cover)
                .apply(createCoverOptions())
                .into(newPlayer.posterImageView);
    }

    /**
     * The served JzvdStd has no screen-mode listener: its own screen-mode calls report to
     * onScreenModeChanged of the screen that holds it. Public with a (Context) constructor, as the
     * player clones itself by reflection when it goes full screen.
     */
    public static class Player extends JzvdStd {
        public Player(Context context) {
            super(context);
        }

        @Override
        public void setScreenNormal() {
            // The player switches its layout in super first and then notifies the screen to update
            // its own chrome.
            super.setScreenNormal();
            ((JXMainVideoPlayActivity) getContext()).onScreenModeChanged(true);
        }

        @Override
        public void setScreenFullscreen() {
            super.setScreenFullscreen();
            ((JXMainVideoPlayActivity) getContext()).onScreenModeChanged(false);
        }
    }

    public final void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // Each call replaces the previous listener, so only the most recent of hide or show keeps
        // re-applying its flags.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    rehideSystemUi(JXMainVideoPlayActivity.this);
                }
            }
        });
    }

    public final void showSystemUi() {
        View decorView = getWindow().getDecorView();
        // Compared with hideSystemUi, this leaves out FULLSCREEN and LAYOUT_FULLSCREEN, so the
        // status bar returns, while HIDE_NAVIGATION keeps the navigation bar hidden in normal mode
        // too.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    reshowSystemUi(JXMainVideoPlayActivity.this);
                }
            }
        });
    }
}
