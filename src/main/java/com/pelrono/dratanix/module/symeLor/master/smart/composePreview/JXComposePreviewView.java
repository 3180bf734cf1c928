/*
 * Previews a composed video above a horizontal audio wave that has a "choose music again" button
 * on one side and a "compose" button on the other, and keeps the video, the wave, the music model
 * and an optional filter-chain host in step. The full constructor stores the host and sets the
 * chosen music path on its filter chain. It then builds the views in setupPreview and starts the
 * wave in refreshAudioWave; updateContent repeats the data part when new music arrives. Playback
 * callbacks move the video and the wave together, and a finished drag makes the host compose and
 * reload the output video. Button clicks and attachment are forwarded to a weakly held
 * ComposeListener.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.composePreview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.callback.FilterChainProvider;

import cn.jzvd.Jzvd;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.media.audioWave.JXHorizontalAudioWaveView;
import com.pelrono.dratanix.components.media.videoPlayer.JXVideoView;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.ui.JXFastVideoView;

import app.config.ControlConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import media.save.MediaFileSaver;

import app.util.ViewRotationUtils;

public class JXComposePreviewView extends JXBaseHorizontalLayout
        implements JXVideoView.PlaybackListener,
        JXHorizontalAudioWaveView.PlaybackListener,
        JXFastVideoView.PlaybackListener {

    /**
     * Both indexes get the same value in setupPreview and updateContent; only currentIndex is
     * passed to the listener.
     */
    public int currentIndex;
    public int selectedIndex;
    public ArrayList<JXMireLorModel> mirrorModels;
    public JXMireLorModel currentModel;
    public String musicPath = null;
    public JXMusicModel musicModel;

    public interface ComposeListener {
        void onChooseMusicRequested(
                JXBaseHorizontalLayout view,
                ArrayList<JXMireLorModel> mirrorModelList,
                int index, String musicPath);
        void onComposeRequested(ArrayList<JXMireLorModel> mirrorModelList,
                         int index, String musicPath,
                         JXMusicModel musicModel);
        void onLayoutReset(JXBaseHorizontalLayout self);
    }

    public static final String TAG = JXComposePreviewView.class.getSimpleName();
    public ConstraintLayout contentLayout;
    public JXHorizontalAudioWaveView audioWaveView;
    public int audioWaveId;
    public int videoViewId;
    public MediaFileSaver mediaHelper;
    /**
     * Sum of the clip timestamps, recomputed by refreshAudioWave; onRangeChanged ignores range
     * starts at or beyond it.
     */
    public int totalLength = 0;
    public JXFastVideoView videoView;
    public Button chooseMusicButton;
    public Button composeMusicButton;
    public WeakReference<ComposeListener> listenerRef;
    /**
     * Range end stored by onRangeChanged, which the wave seeks back to when playback stops;
     * refreshAudioWave resets it to 0.
     */
    public int playPosition = 0;
    /**
     * May be null; every use checks it first, and without it a drag does not compose and loadVideo
     * does nothing.
     */
    public FilterChainProvider editorHost;

    public JXComposePreviewView(@NonNull Context context) {
        super(context);
    }

    /**
     * When playback finishes, the wave is released and the video restarted.
     */
    @Override
    public void onPlaybackFinished() {
        if (audioWaveView != null) {
            audioWaveView.release();
        }
        if (videoView != null) {
            videoView.restart();
        }
    }

    public final void addAudioWave(
            ConstraintLayout layout,
            ArrayList<JXMireLorModel> mirrorModelList,
            JXMusicModel musicModel) {
        // Without clips or music no wave is added, so audioWaveView stays null and later calls on
        // the wave are skipped.
        if (mirrorModelList == null || mirrorModelList.size() == 0 || musicModel == null) {
            return;
        }
        int parentLayoutId = layout.getId();
        int totalTimestamp = 0;
        for (JXMireLorModel model: mirrorModelList) {
            totalTimestamp += model.getTimestamp();
        }
        // The wave's delay is the sum of the clip timestamps; for example, clips of 3000 and 2000
        // give 5000.
        ControlConfig config = new ControlConfig();
        config.modeIndex = 2;
        config.enabled = true;
        config.primaryColor = Color.rgb(255, 255, 255);
        config.disabledColor = Color.rgb(0, 0, 0);
        config.delayMillis = totalTimestamp;
        JXHorizontalAudioWaveView audioWaveView = new JXHorizontalAudioWaveView(
                context, null,
                config, this);
        this.audioWaveView = audioWaveView;
        this.audioWaveId = audioWaveView.getId();

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The fixed 350 dp width replaces MATCH_CONSTRAINT, and the paired left and right
        // constraints center the wave horizontally.
        layoutParams.width = (int)(density * 350);
        layoutParams.leftToLeft = parentLayoutId;
        layoutParams.rightToRight = parentLayoutId;
        layoutParams.topToTop = parentLayoutId;
        layoutParams.bottomToBottom = parentLayoutId;
        audioWaveView.setLayoutParams(layoutParams);

        layout.addView(audioWaveView);

        audioWaveView.prepare();
    }

    /**
     * Relies on addVideoView having run, since the panel is placed below videoViewId.
     */
    public final void addPreviewLayout(
            ArrayList<JXMireLorModel> mirrorModelList,
            JXMusicModel musicModel) {
        ConstraintLayout layout = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(layout);
        this.contentLayout = layout;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.bottomMargin = (int)(density * 30);
        int rootParentId = rootLayoutId;
        // A height of 0 plus this percent makes the panel 20% of the root height, placed between
        // the video's bottom and the root's bottom less 30 dp.
        layoutParams.matchConstraintPercentHeight = 0.2f;
        layoutParams.leftToLeft = rootParentId;
        layoutParams.rightToRight = rootParentId;
        layoutParams.topToBottom = videoViewId;
        layoutParams.bottomToBottom = rootParentId;
        layout.setLayoutParams(layoutParams);

        rootLayout.addView(layout);

        // The buttons are added before the wave but positioned after it, because their constraints
        // point at audioWaveId, which is known only once the wave exists.
        this.addChooseMusicButton();
        this.addAudioWave(layout, mirrorModelList, musicModel);
        this.addComposeMusicButton();

        this.layoutChooseMusicButton(layout);
        this.layoutComposeMusicButton(layout);
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Requires contentLayout to be set, since the button is added to it; a click goes to
     * onLeftClick.
     */
    public final void addChooseMusicButton() {
        Button button = new Button(context);
        ViewRotationUtils.ensureViewId(button);
        this.chooseMusicButton = button;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.black));
        gradientDrawable.setStroke(4, getResources().getColor(R.color.white));
        gradientDrawable.setCornerRadius(density * 18.0f);
        button.setBackground(gradientDrawable);
        button.setText(getResources().getString(R.string.choose_music_again));
        button.setTextColor(Color.WHITE);
        button.setTextSize(12f);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        contentLayout.addView(button);
    }

    public final void layoutChooseMusicButton(ConstraintLayout layout) {
        int parentLayoutId = layout.getId();
        // Height starts at 0 and is then fixed to 36 dp; the top and bottom constraints center it
        // vertically, and its right edge sits 30 dp left of the wave.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0);
        layoutParams.topToTop = parentLayoutId;
        layoutParams.bottomToBottom = parentLayoutId;
        layoutParams.rightToLeft = this.audioWaveId;
        layoutParams.rightMargin = (int)(density * 30);
        layoutParams.height = (int)(density * 36);
        this.chooseMusicButton.setLayoutParams(layoutParams);
    }

    @Override
    public void onPlay() {
        // A play event pauses the video rather than starting it.
        if (videoView != null) {
            videoView.pause();
        }
    }

    public final void addComposeMusicButton() {
        Button button = new Button(context);
        ViewRotationUtils.ensureViewId(button);
        this.composeMusicButton = button;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        gradientDrawable.setStroke(4, getResources().getColor(R.color.white));
        gradientDrawable.setCornerRadius(density * 18.0f);
        button.setBackground(gradientDrawable);
        button.setText(getResources().getString(R.string.compose_music));
        button.setTextColor(Color.WHITE);
        button.setTextSize(12f);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JXComposePreviewView.this.onRightClick();
            }
        });
        contentLayout.addView(button);
    }

    public final void layoutComposeMusicButton(ConstraintLayout layout) {
        int parentLayoutId = layout.getId();
        // Mirrors the choose button: 36 dp high, centered vertically, with its left edge 30 dp
        // right of the wave.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0);
        layoutParams.topToTop = parentLayoutId;
        layoutParams.bottomToBottom = parentLayoutId;
        layoutParams.leftToRight = this.audioWaveId;
        layoutParams.leftMargin = (int)(density * 30);
        layoutParams.height = (int)(density * 36);
        this.composeMusicButton.setLayoutParams(layoutParams);
    }

    /**
     * The numeric constructor arguments are passed as they stand; the view reports back to this
     * class through the listener field set below.
     */
    public final void addVideoView() {
        JXFastVideoView videoView = new JXFastVideoView(context, null,
                null, null, null, 1, -1, 30, true, false);
        videoView.listener = this;
        this.videoViewId = videoView.getId();
        this.videoView = videoView;

        // Both sizes come from constraints: a 16:9 box at 60% of the root height, pinned to the
        // top with a 15 dp margin and centered horizontally.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.dimensionRatio = "16:9";
        layoutParams.topMargin = (int)(density * 15);
        int parentId = this.rootLayoutId;
        layoutParams.matchConstraintPercentHeight = 0.6f;
        layoutParams.leftToLeft = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.rightToRight = parentId;
        videoView.setLayoutParams(layoutParams);

        rootLayout.addView(videoView);
    }

    /**
     * Recomputes totalLength, points the wave at the music file, prepares the wave and restarts
     * its playback, then resets the host's filter chain; mirrorModels and musicModel must already
     * be set, as setupPreview does.
     */
    public final void refreshAudioWave() {
        this.totalLength = 0;
        this.playPosition = 0;
        for (JXMireLorModel model: mirrorModels) {
            this.totalLength += model.getTimestamp();
        }
        if (this.audioWaveView != null) {
            this.audioWaveView.getAudioWaveConfigure().audioPath = musicModel.getPath();
            this.audioWaveView.prepare();
            this.audioWaveView.startPlayback();
            if (editorHost != null) {
                editorHost.getFilterChain().reset();
            }
        }
    }

    /**
     * Throws if index is outside the list, and musicModel must be non-null because setCreateTime
     * is called on it.
     */
    public final void setupPreview(
            ArrayList<JXMireLorModel> mirrorModelList,
            int index,
            String musicPath,
            JXMusicModel musicModel
    ) {
        this.mirrorModels = mirrorModelList;
        this.currentIndex = index;
        this.selectedIndex = index;
        this.currentModel = mirrorModelList.get(index);
        this.musicPath = musicPath;
        this.musicModel = musicModel;
        long totalLength = 0L;
        for (JXMireLorModel model: mirrorModelList) {
            totalLength += model.getTimestamp();
        }
        // Create time is the clip total scaled by 1000, so 5000 becomes 5,000,000;
        // onPlayRangeChanged uses the same scale.
        this.musicModel.setCreateTime(totalLength * 1000L);
        // music should not be null as first arrive this page
        this.addVideoView();
        // Must follow addVideoView, whose id the preview panel is placed under.
        this.addPreviewLayout(mirrorModelList, musicModel);
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.release();
        }
        if (this.audioWaveView != null) {
            this.audioWaveView.stopPlayback();
        }
    }

    /**
     * Loads the host's composed output into the player only when that file exists; otherwise the
     * current video stays.
     */
    public final void loadVideo() {
        if (editorHost == null) {
            return;
        }
        String path = editorHost.getFilterChain().getOutputPath();
        if (videoView != null) {
            File videoFile = new File(path);
            if (videoFile.exists()) {
                Uri uri = Uri.parse(path);
                videoView.setVideoURI(uri);
            }
        }
    }

    public void updateContent(
            ArrayList<JXMireLorModel> mirrorModelList,
            int index,
            String musicPath,
            JXMusicModel musicModel) {
        // The new music path goes to the filter chain before the models are replaced.
        if (editorHost != null) {
            editorHost.getFilterChain().setMusicPath(musicPath);
        }

        this.mirrorModels = mirrorModelList;
        this.currentIndex = index;
        this.selectedIndex = index;
        this.currentModel = mirrorModelList.get(index);
        this.musicPath = musicPath;
        this.musicModel = musicModel;
        long totalLength = 0L;
        for (JXMireLorModel model: mirrorModelList) {
            totalLength += model.getTimestamp();
        }

        // The play position goes back to 0 and the create time is set to the new clip total, on
        // the same scale as setupPreview.
        this.musicModel.setPlayPosition(0);
        this.musicModel.setCreateTime(totalLength * 1000L);

        // Only an existing wave is updated: its delay takes the new total, its scroll is reset,
        // and refreshAudioWave restarts it.
        if (this.audioWaveView != null) {
            int totalTimestamp = 0;
            for (JXMireLorModel model: mirrorModelList) {
                totalTimestamp += model.getTimestamp();
            }
            audioWaveView.getAudioWaveConfigure().delayMillis = totalTimestamp;
            audioWaveView.resetScroll();
            refreshAudioWave();
        }
    }

    public void setListener(ComposeListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onVideoInfo() {

    }

    /**
     * On an open timeout the player is replaced by a new one, and the panel's top constraint is
     * pointed at the new id so the panel stays below the video.
     */
    @Override
    public void onOpenTimeout() {
        if (videoView != null) {
            rootLayout.removeView(videoView);
            addVideoView();
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                    contentLayout.getLayoutParams();
            layoutParams.topToBottom = videoViewId;
        }
    }

    @Override
    public void onSeekPending() {

    }

    @Override
    public void onRangeChanged(int start, int end) {
        if (this.videoView != null) {
            // Starts at or past totalLength are ignored; otherwise the end is kept for
            // onPlaybackStopped and the video seeks to the start.
            if (start < this.totalLength) {
                playPosition = end;
                videoView.seekTo(start);
            }
        }
    }

    @Override
    public void onPlayRangeChanged(int start, int length) {
        if (musicModel != null) {
            // Start and length are scaled by 1000 to match the create time from setupPreview, and
            // the video restarts to play the new range.
            musicModel.setPlayPosition(start * 1000);
            musicModel.setCreateTime(length * 1000);
        }

        if (videoView != null) {
            videoView.restart();
        }
    }

    @Override
    public void onPlaybackStopped() {
        if (this.audioWaveView != null) {
            // Seeks only when the stored range end lies within the wave's total frames.
            if (this.playPosition < this.audioWaveView.getTotalFrames()) {
                audioWaveView.seekTo(this.playPosition);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach asks the listener to reset its layout, passing this view.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLayoutReset(this);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only GONE triggers this, releasing all Jzvd players and stopping wave playback;
        // INVISIBLE leaves playback running.
        if (visibility == View.GONE) {
            Jzvd.releaseAllVideos();
            if (this.audioWaveView != null) {
                this.audioWaveView.stopPlayback();
            }
        }
    }

    @Override
    public void onLeftClick() {
        if (listenerRef != null && listenerRef.get() != null) {
            // Passes the current models, index and music path so the listener can offer music
            // again.
            listenerRef.get().onChooseMusicRequested(this, this.mirrorModels, currentIndex, this.musicPath);
        }
    }

    @Override
    public void onRightClick() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onComposeRequested(this.mirrorModels, currentIndex, this.musicPath, musicModel);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // mediaHelper is created once and kept across later calls.
        if (mediaHelper == null) {
            mediaHelper = new MediaFileSaver();
        }
    }

    public JXComposePreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXComposePreviewView(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                ArrayList<JXMireLorModel> mirrorModelList,
                                int index,
                                String musicPath,
                                JXMusicModel musicModel,
                                final FilterChainProvider host) {
        // The host is stored and given the music path before setupPreview builds the views and
        // refreshAudioWave starts playback; the two-argument constructors build no content.
        super(context, attrs);
        editorHost = host;
        if (editorHost != null) {
            editorHost.getFilterChain().setMusicPath(musicPath);
        }
        this.setupPreview(mirrorModelList, index, musicPath, musicModel);
        this.refreshAudioWave();
    }

    @Override
    public void onDraggingChanged(boolean dragged) {
        // Only a true value with a host present acts, and compose is called before loadVideo reads
        // the output path.
        if (dragged && editorHost != null) {
            editorHost.getFilterChain().compose();
            this.loadVideo();
        }
    }
}
