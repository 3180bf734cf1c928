/*
 * Preview for composing music onto a list of JXMireLorModel clips. A 16:9 video view sits on top,
 * and below it a row holds a choose-music-again button, an audio waveform and a compose button.
 * Data arrives through the constructor or setComposeData. The clip durations are summed to set the
 * waveform length, and the sum is multiplied by 1000 for the music's modified time. The waveform
 * drives playback: when it reports playing it ends the compose session and loads the session's
 * video, progress seeks the video, and range or seek-end events start video playback.
 * composeSession holds the music path and is opened with beginCompose after each audio load. A
 * weakly held ComposePreviewListener receives attach, choose-music and compose requests.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.composePreview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.callback.ParamsProvider;

import app.chart.ChartConfig;

import cn.jzvd.Jzvd;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave.JXHorizontalAudioWaveView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoPlayer.JXVideoView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other.JXFastVideoView;

import app.file.FileScanner;

import views.ViewHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXComposePreviewView extends JXBaseHorizontalLayout
        implements
        JXVideoView.ClickCallback,
        JXHorizontalAudioWaveView.PlaybackListener,
        JXFastVideoView.PlaybackListener

{
    public final static String LOG_TAG = JXComposePreviewView.class.getSimpleName();

    //模型
    public ArrayList<JXMireLorModel> models;
    public int startIndex;
    public int selectedIndex;
    public JXMireLorModel selectedModel;
    public String musicPath;
    public JXMusicModel music;

    //基础控件
    public ConstraintLayout containerLayout;
    public JXFastVideoView videoView;
    public int videoViewId;
    public Button chooseMusicAgainButton;
    public Button composeMusicButton;
    /**
     * Sum of the clip durations, recomputed by refreshAudioWave. onProgressChanged ignores
     * positions at or beyond this value.
     */
    public int totalDuration = 0;
    /**
     * Last waveMSec seen in onProgressChanged, reset to 0 on refresh. onRestart seeks the wave
     * back to it.
     */
    public int playPosition = 0;
    public JXHorizontalAudioWaveView audioWaveView;
    /**
     * May be null, and every use checks for that.
     */
    public ParamsProvider composeSession;
    public FileScanner mediaHelper;
    public int audioWaveViewId;

    //回调
    public WeakReference<ComposePreviewListener> listener;

    public JXComposePreviewView(@NonNull Context context) {
        super(context);
    }

    public JXComposePreviewView(@NonNull Context context,
                                @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The music path goes into the session first. setupData then builds the views, and
     * refreshAudioWave can load audio because the waveform now exists.
     */
    public JXComposePreviewView(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                ArrayList<JXMireLorModel> models,
                                int selectedIndex,
                                String musicPath,
                                JXMusicModel music,
                                ParamsProvider composeSession) {
        super(context, attrs);
        this.composeSession = composeSession;
        if (composeSession != null) {
            composeSession.getParams().setMusicPath(musicPath);
        }
        setupData(models,selectedIndex,musicPath,music);
        refreshAudioWave();
    }

    /**
     * Requires non-null models and music and a valid selectedIndex, or get() and setModifiedTime
     * throw. For example, clip durations of 3 and 5 sum to 8, and the modified time becomes 8000.
     */
    public final void setupData(ArrayList<JXMireLorModel> models,
                          int selectedIndex,
                          String musicPath,
                          JXMusicModel music) {
        this.models = models;
        this.selectedIndex = selectedIndex;
        this.startIndex = selectedIndex;
        this.selectedModel = models.get(selectedIndex);

        this.musicPath = musicPath;
        this.music = music;

        long duration = 0;
        for (JXMireLorModel model : models) {
            duration += model.getDuration();
        }
        this.music.setModifiedTime(duration * 1000);

        // The video view is added first because the container below is constrained topToBottom of
        // videoViewId.
        addVideoView();
        buildLayout(models,music);
    }

    public final void buildLayout(ArrayList<JXMireLorModel> models,
                             JXMusicModel music) {

        ConstraintLayout containerLayout_ = new ConstraintLayout(context);
        ViewHelper.ensureViewId(containerLayout_);
        containerLayout = containerLayout_;

        // A zero height lets matchConstraintPercentHeight apply, so the row takes 20% of the
        // content layout's height. It sits between the video and the bottom, with a bottom margin
        // of 30 scaled by onDeviceUpdated.
        ConstraintLayout.LayoutParams containerLayoutParams =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        0);

        containerLayoutParams.bottomMargin = (int) (30 * onDeviceUpdated);

        containerLayoutParams.rightToRight = contentLayoutId;
        containerLayoutParams.leftToLeft = contentLayoutId;
        containerLayoutParams.bottomToBottom = contentLayoutId;

        containerLayoutParams.matchConstraintPercentHeight = 0.2f;
        containerLayoutParams.topToBottom = videoViewId;

        containerLayout_.setLayoutParams(containerLayoutParams);
        contentLayout.addView(containerLayout_);

        // The buttons are created before the waveform but laid out after it, because their params
        // refer to audioWaveViewId, which is set only in addAudioWaveView. If the waveform is
        // skipped, audioWaveViewId keeps its previous value.
        addChooseMusicAgainButton();
        addAudioWaveView(containerLayout_,models,music);
        addComposeButton();
        layoutChooseMusicButton(containerLayout_);
        layoutComposeButton(containerLayout_);

    }

    public final void addVideoView() {
        JXFastVideoView videoView_ =
                new JXFastVideoView(context,
                        null,
                        null,
                        null,
                        null,
                        1,
                        -1,
                        5,
                        true,
                        false);

        // The video view's playback callbacks arrive on this class.
        videoView_.playbackListener = this;
        videoViewId = videoView_.getId();

        videoView = videoView_;

        // Sized by a 16:9 ratio with a 0.6 height percent, pinned to the top, left and right of
        // the content layout, and 15 scaled units down from the top.
        ConstraintLayout.LayoutParams videoViewLayoutParams =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        videoViewLayoutParams.dimensionRatio = "16:9";
        videoViewLayoutParams.topMargin = (int) (onDeviceUpdated * 15);

        videoViewLayoutParams.matchConstraintPercentHeight = 0.6f;
        videoViewLayoutParams.leftToLeft = contentLayoutId;
        videoViewLayoutParams.topToTop = contentLayoutId;
        videoViewLayoutParams.rightToRight = contentLayoutId;

        videoView_.setLayoutParams(videoViewLayoutParams);
        contentLayout.addView(videoView_);

    }

    public final void addAudioWaveView(ConstraintLayout baseLayout,
                                  ArrayList<JXMireLorModel> models,
                                  JXMusicModel music) {

        // Without models or music, no waveform is built and audioWaveView stays null. Every later
        // use guards against that.
        if (models == null || models.isEmpty() || music == null) {
            return;
        }

        int baseLayoutId = baseLayout.getId();
        int totalLength = 0;
        for (JXMireLorModel model : models) {
            totalLength += model.getDuration();
        }

        ChartConfig chartConfig = new ChartConfig();
        chartConfig.minValue = 2;
        chartConfig.animated = true;
        chartConfig.primaryColor = Color.rgb(255, 255, 255);
        chartConfig.axisColor = Color.rgb(0, 0, 0);
        // The waveform length is the same clip-duration sum as totalDuration, before any
        // multiplication by 1000.
        chartConfig.duration = totalLength;

        JXHorizontalAudioWaveView audioWaveView_ =
                new JXHorizontalAudioWaveView(context,
                        null,
                        chartConfig,
                        this);

        audioWaveView = audioWaveView_;
        audioWaveViewId = audioWaveView_.getId();

        // Fixed at 350 scaled units wide, fills the row's height, and is centred by constraints on
        // all four sides.
        ConstraintLayout.LayoutParams audioWaveViewLayoutParams =
                new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.MATCH_PARENT);
        audioWaveViewLayoutParams.width = (int)(350 * onDeviceUpdated);

        audioWaveViewLayoutParams.leftToLeft = baseLayoutId;
        audioWaveViewLayoutParams.rightToRight = baseLayoutId;
        audioWaveViewLayoutParams.topToTop = baseLayoutId;
        audioWaveViewLayoutParams.bottomToBottom = baseLayoutId;

        audioWaveView_.setLayoutParams(audioWaveViewLayoutParams);
        baseLayout.addView(audioWaveView_);

        // The controller is set up here and again in refreshAudioWave once audioPath has been
        // filled in.
        audioWaveView_.initController();
    }

    public final void addChooseMusicAgainButton() {
        Button button_ = new Button(context);
        ViewHelper.ensureViewId(button_);
        chooseMusicAgainButton = button_;

        GradientDrawable buttonBackgroundDrawable = new GradientDrawable();
        buttonBackgroundDrawable.setColor(getResources().getColor(R.color.black));
        buttonBackgroundDrawable.setStroke(4, getResources().getColor(R.color.white));
        buttonBackgroundDrawable.setCornerRadius(18 * onDeviceUpdated);

        button_.setBackground(buttonBackgroundDrawable);
        button_.setText(getResources().getString(R.string.choose_music_again));
        button_.setTextColor(Color.WHITE);
        button_.setTextSize(12f);
        button_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onChooseMusicRequest();
            }
        });

        // The button is added without constraints. layoutChooseMusicButton gives it params once
        // the waveform ID is known.
        containerLayout.addView(button_);
    }

    /**
     * Vertically centred in the row, 36 scaled units tall, with its right edge 30 scaled units
     * left of the waveform.
     */
    public final void layoutChooseMusicButton(ConstraintLayout baseLayout) {
        int baseLayoutId = baseLayout.getId();

        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,0);


        params.topToTop = baseLayoutId;
        params.bottomToBottom = baseLayoutId;
        params.rightToLeft = audioWaveViewId;
        params.rightMargin = (int) (30 * onDeviceUpdated);
        params.height = (int) (36 * onDeviceUpdated);

        chooseMusicAgainButton.setLayoutParams(params);

    }

    public final void addComposeButton() {
        Button button_ = new Button(context);
        ViewHelper.ensureViewId(button_);
        composeMusicButton = button_;

        GradientDrawable buttonBackgroundDrawable = new GradientDrawable();
        buttonBackgroundDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        buttonBackgroundDrawable.setStroke(4, getResources().getColor(R.color.white));
        buttonBackgroundDrawable.setCornerRadius(18 * onDeviceUpdated);

        button_.setBackground(buttonBackgroundDrawable);
        button_.setText(getResources().getString(R.string.compose_music));
        button_.setTextColor(Color.WHITE);
        button_.setTextSize(12f);
        button_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onComposeRequest();
            }
        });

        containerLayout.addView(button_);
    }

    /**
     * Mirror of the choose-music layout: the left edge sits 30 scaled units right of the waveform.
     */
    public final void layoutComposeButton(ConstraintLayout baseLayout) {
        int baseLayoutId = baseLayout.getId();

        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,0);

        params.topToTop = baseLayoutId;
        params.bottomToBottom = baseLayoutId;
        params.leftToRight = audioWaveViewId;
        params.leftMargin = (int) (30 * onDeviceUpdated);
        params.height = (int) (36 * onDeviceUpdated);

        composeMusicButton.setLayoutParams(params);

    }

    /**
     * Creates the FileScanner only once, keeping any existing instance.
     */
    @Override
    public void initData() {
        super.initData();
        if (mediaHelper == null) {
            mediaHelper = new FileScanner();
        }
    }

    @Override
    public void onPauseRequest() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onPausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Seeks the wave back to the last progress position, but only while that position is still
     * inside the wave's total length.
     */
    @Override
    public void onRestart() {
        if (audioWaveView != null) {
            if (playPosition < audioWaveView.getTotalMSec()) {
                audioWaveView.seekTo(playPosition);
            }
        }
    }

    /**
     * Resumes the video while stopping the waveform.
     */
    public void resumePlayback() {

        if (videoView != null) {
            videoView.resume();
        }

        if (audioWaveView != null) {
            audioWaveView.stopWave();
        }

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only GONE is handled: players are released through Jzvd and the waveform is stopped.
        // Other visibility values are ignored.
        switch (visibility) {

            case View.GONE:
                Jzvd.releaseAllVideos();

                if (audioWaveView != null) {
                    audioWaveView.stopWave();
                }

                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on every attach, so the listener must be set before attaching to receive this
        // call.
        if (listener != null && listener.get() != null) {
            listener.get().onViewAttached(this);
        }
    }

    /**
     * Replaces the data without rebuilding views. It resets the music position to 0, sets the
     * modified time to the summed duration times 1000, and, when a waveform exists, updates its
     * length, resets its scroll and reloads the audio. The same preconditions as setupData apply.
     */
    public void setComposeData(ArrayList<JXMireLorModel> mirrorModels,
                               int selectedMirrorIndex,
                               String musicPath,
                               JXMusicModel music) {

        if (composeSession != null) {
            composeSession.getParams().setMusicPath(musicPath);
        }

        this.models = mirrorModels;
        this.selectedIndex = selectedMirrorIndex;
        this.startIndex = selectedMirrorIndex;
        this.selectedModel = this.models.get(selectedMirrorIndex);

        this.musicPath = musicPath;
        this.music = music;

        long duration = 0;
        for (JXMireLorModel model : mirrorModels) {
            duration += model.getDuration();
        }

        this.music.setPosition(0);
        this.music.setModifiedTime(duration * 1000);

        if (audioWaveView != null) {

            int totalLength = 0;
            for (JXMireLorModel model : mirrorModels) {
                totalLength += model.getDuration();
            }

            audioWaveView
                    .getAudioWaveConfigure()
                    .duration = totalLength;

            audioWaveView.resetScroll();

            refreshAudioWave();

        }

    }

    /**
     * Resets the duration and position counters, then loads the music file into the waveform.
     * beginCompose runs only after a waveform load, so with no waveform the session is never
     * opened here. Requires non-null models and music.
     */
    public final void refreshAudioWave() {

        totalDuration = 0;
        playPosition = 0;
        for (JXMireLorModel model : models) {
            totalDuration += model.getDuration();
        }

        if (audioWaveView != null) {
            ChartConfig audioWaveConfigure_ = audioWaveView.getAudioWaveConfigure();
            audioWaveConfigure_.audioPath = music.getPath();

            audioWaveView.initController();

            audioWaveView.loadAudioController();
            if (composeSession != null) {
                composeSession.getParams().beginCompose();
            }
        }

    }

    /**
     * Takes the video path from the session and hands it to the player only when the file exists.
     * Otherwise it returns silently.
     */
    public final void loadVideoSource() {

        if (composeSession != null) {
            String videoSource = composeSession.getParams().getVideoPath();
            if (videoView != null) {
                File videoFile = new File(videoSource);
                if (!videoFile.exists()) {
                    return;
                }
                Uri soruceUri = Uri.parse(videoSource);
                videoView.setVideoURI(soruceUri);
            }
        }

    }

    /**
     * Swaps in a new video view. Since the new one may have a different ID, the container's
     * topToBottom is pointed at it so the row stays below the video.
     */
    @Override
    public void onTimeout() {
        if (videoView != null) {
            contentLayout.removeView(videoView);
            addVideoView();

            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) containerLayout.getLayoutParams();

            params.topToBottom = videoViewId;
        }
    }

    @Override
    public void onChooseMusicRequest() {
        if (listener != null && listener.get() != null) {
            // Forwards the current clips, selection and music path so the listener can pick new
            // music for this view.
            listener.get().onChooseMusic(this,models,selectedIndex,musicPath);
        }
    }

    @Override
    public void onComposeRequest() {
        if (listener != null && listener.get() != null) {
            listener.get().onCompose(models,selectedIndex,musicPath,music);
        }
    }

    @Override
    public void onScrollStateChanged(boolean isPlaying) {
        // When the waveform reports playing, the compose session is ended first and then the
        // session's video is loaded into the player.
        if (isPlaying) {
            if (composeSession != null) {
                composeSession.getParams().endCompose();
                loadVideoSource();
            }
        }
    }

    @Override
    public void onCursorMoved() {

    }

    /**
     * Positions at or past totalDuration are dropped. For example, with a total of 8000,
     * currentMSec 3000 and waveMSec 3500, playPosition becomes 3500 and the video seeks to 3000,
     * while currentMSec 8000 is ignored.
     */
    @Override
    public void onProgressChanged(int currentMSec, int waveMSec) {

        if (videoView != null) {

            if (currentMSec >= totalDuration) {
                return;
            }

            playPosition = waveMSec;
            videoView.seekTo(currentMSec);

        }

    }

    /**
     * Range ends are multiplied by 1000. For example, 2 and 6 set the position to 2000 and the
     * modified time to 6000, and then video playback starts.
     */
    @Override
    public void onPlaybackRangeChanged(int leftValue, int rightValue) {

        if (music != null) {
            music.setPosition(leftValue * 1000);
            music.setModifiedTime(rightValue * 1000);
        }

        if (videoView != null) {
            videoView.playVideo();
        }
    }

    /**
     * After a seek ends, the waveform pauses and the video plays.
     */
    @Override
    public void onSeekEnd() {
        if (audioWaveView != null) {
            audioWaveView.pausePlayback();
        }

        if (videoView != null) {
            videoView.playVideo();
        }
    }

    @Override
    public void onFirstFrame() {

    }

    public void setListener(ComposePreviewListener listener) {
        // Held weakly, so callbacks stop once the listener is collected.
        this.listener = new WeakReference<>(listener);
    }

    public interface ComposePreviewListener {
        void onViewAttached(JXBaseHorizontalLayout baseLayout);
        void onCompose(ArrayList<JXMireLorModel> models,
                       int selectedMirrorIndex,
                       String musicPath,
                       JXMusicModel music);

        void onChooseMusic(JXBaseHorizontalLayout baseLayout,
                           ArrayList<JXMireLorModel> models,
                           int selectedMirrorIndex,
                           String musicPath);
    }

}
