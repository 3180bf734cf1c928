/*
 * Plays a single video passed in through the intent extras. onPreLayout reads the serialized model
 * under "videoModel", and getThemeConfig and addPlayerToLayout then use it for the toolbar title,
 * the stream URL and the poster. onContentReady builds a 16:9 JzvdStd player inside bodyLayout,
 * and onLayoutFinished starts it. X0 swaps between normal and full-screen presentation by toggling
 * the toolbar, the background colour and the system UI flags. Every player is released on back and
 * on pause, so nothing keeps playing once the screen is left.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainVideoPlay;

import android.graphics.Color;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.DeviceCheck;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.network.model.JXVideoModel;

import views.ViewHelper;

import l3.ImageRequestOptions;

import toolbar.ToolbarConfig;

import v2.ImageConfig;

import zi.JzvdMediaInterface;

public class JXMainVideoPlayActivity extends JXBaseToolbarActivity implements JzvdStd.d_2 {
    public JXVideoModel videoModel;
    public JzvdStd videoPlayer;

    @Override
    public void onPreLayout() {
        // The key must match the one JXModuleVideoActivity.onVideoClick writes. addPlayerToLayout
        // dereferences videoModel without a null check, so it depends on this having run first.
        videoModel = (JXVideoModel) getIntent().getExtras().getSerializable("videoModel");
    }

    @Override
    public void onBeforeBack() {
        Jzvd.releaseAllVideos();
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        // Falls back to an empty title when either the model or its title is null.
        config.title = videoModel != null && videoModel.video_title != null ? videoModel.video_title : "";
        return config;
    }

    @Override
    public void onContentReady() {
        ConstraintLayout.LayoutParams lay = (ConstraintLayout.LayoutParams) bodyLayout.getLayoutParams();
        // Edits the existing params object in place, so no new LayoutParams are installed on
        // bodyLayout.
        lay.topToTop = contentLayout.getId();
        addPlayerToLayout(bodyLayout);
    }

    public final ImageRequestOptions createCoverOptions() {
        ImageRequestOptions options = new ImageRequestOptions();
        options.setImageConfig(ImageConfig.COVER);
        return options;
    }

    public final void addPlayerToLayout(ConstraintLayout parent) {
        int parentId = parent.getId();
        JzvdStd jzvdStd = new JzvdStd(this);
        ViewHelper.prepare(jzvdStd);
        jzvdStd.Z0(this);
        jzvdStd.setDefaultMode(false);
        jzvdStd.T0();
        videoPlayer = jzvdStd;
        // Full width, height derived from a 16:9 ratio
        ConstraintLayout.LayoutParams lay = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lay.dimensionRatio = "16:9";
        // All four sides are tied to the parent with a ratio-driven height. A 1080 px wide parent
        // gives 1080 × 9 / 16 ≈ 607 px of height, and the player is centred vertically between the
        // top and bottom constraints.
        lay.leftToLeft = parentId;
        lay.rightToRight = parentId;
        lay.topToTop = parentId;
        lay.bottomToBottom = parentId;
        parent.addView(jzvdStd, lay);


        // The second argument, the player's title, is null.
        jzvdStd.setUp(videoModel.video_url, null);
        jzvdStd.setMediaInterface(JzvdMediaInterface.class);
        // This is a static field, so the setting applies to every Jzvd player in the process, not
        // only this one.
        Jzvd.SAVE_PROGRESS = false;
        // The Glide request is bound to the poster view itself and uses the COVER image config
        // from createCoverOptions.
        Glide
        .with(jzvdStd.posterImageView)
        .load(videoModel.video_cover)
        .apply(createCoverOptions())
        .into(jzvdStd.posterImageView);
    }

    @Override
    public void E2() {

    }

    @Override
    public void Y0() {

    }

    @Override
    public void i() {

    }

    @Override
    public void o0() {

    }

    @Override
    public void onLayoutFinished() {
        // The player exists only after onContentReady has called addPlayerToLayout.
        if (videoPlayer != null) {
            videoPlayer.startVideo();
        }
    }

    @Override
    public void X0(boolean isNormalScreen) {
        if (titleBar != null) {
            titleBar.setVisibility(isNormalScreen ? View.VISIBLE : View.GONE);
            if (isNormalScreen && DeviceCheck.isTablet()) {
                contentLayout.setPadding(0, 100, 0, 0);
            }
        }
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(isNormalScreen ? Color.WHITE : Color.BLACK);
        }
        if (isNormalScreen) {
            setNormalUiMode();
        } else {
            setImmersiveMode();
        }
    }

    public final void setImmersiveMode() {
        final View decorView = getWindow().getDecorView();
        int uiOptions =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // Re-apply the flags whenever the system bars come back
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A value of 0 means no hiding flags remain, so the bars have reappeared and the
                // flags are set again. Each call replaces the single listener, so switching modes
                // also switches which mode is re-applied.
                if (visibility == 0) {
                    retryImmersiveMode(JXMainVideoPlayActivity.this);
                }
            }
        });
    }

    public static void retryImmersiveMode(JXMainVideoPlayActivity activity){
        activity.setImmersiveMode();
    }

    public final void setNormalUiMode() {
        View decorView = getWindow().getDecorView();
        // Unlike immersive mode, this leaves out FULLSCREEN and LAYOUT_FULLSCREEN, so the status
        // bar stays while navigation stays hidden.
        int uiOptions =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // Re-apply the flags whenever the system bars come back
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == 0) {
                    retryNormalMode(JXMainVideoPlayActivity.this);
                }
            }
        });
    }

    public static void retryNormalMode(JXMainVideoPlayActivity activity){
        activity.setNormalUiMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here stops playback whenever the activity leaves the foreground, not only on
        // back.
        Jzvd.releaseAllVideos();
    }
}
