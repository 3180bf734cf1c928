/*
 * Plays a video in an endless loop behind a still cover image that is hidden once the first video
 * frame renders. playLoopVideo sets the cover, makes both children visible, loads the URI and
 * installs prepared and completion listeners. On prepare it starts from position 0, and on
 * completion it seeks back to 0 and starts again. The nested video and image classes replace their
 * parent's measured size, and the video class stops playback on any media error. onInit must run
 * before any other method here, since all of them use the two child fields it creates.
 */
package com.pelrono.dratanix.components.camera.homeIntroduction;

import app.gl.Logger;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXFullVideoPlayView extends JXBaseConstraintLayout {
    public final String TAG = JXFullVideoPlayView.class.getSimpleName();
    public final String titlePrefix = "首页视频播放器 - ";

    public JXFullVideoView videoView;
    public JXFullVideoImageView imageView;

    public JXFullVideoPlayView(@NonNull Context context) {
        super(context);
    }

    public JXFullVideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isVideoPlaying() {
        return this.videoView.isPlaying();
    }

    public void pauseVideo() {
        this.videoView.pause();
    }

    /**
     * A null URI returns before anything changes; imageFrame is a drawable resource id for the
     * cover. Each call replaces the earlier prepared and completion listeners.
     */
    public void playLoopVideo(Uri videoUri, int imageFrame) {
        if (videoUri == null) {
            return;
        }
        this.imageView.setImageResource(imageFrame);
        this.showViews();
        Logger.log(TAG, titlePrefix + "准备播放轮播视频");
        this.videoView.setVideoURI(videoUri);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                Logger.log(TAG, titlePrefix + "轮播视频播放源已准备完毕，可以开始播放");
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Logger.log(TAG, titlePrefix + "轮播视频播放源已经开始播放了");
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            imageView.setVisibility(View.INVISIBLE);
                            return true;
                        }
                        return false;
                    }
                });
                // Each time a source is prepared, playback restarts from the beginning.
                videoView.seekTo(0);
                videoView.requestFocus();
                videoView.start();
                Logger.log(TAG, titlePrefix + "轮播视频开始播放");
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                Logger.log(TAG, titlePrefix + "轮播视频播放源已经播放完毕");
                // Seeking to 0 and starting again is what makes playback loop; only pauseVideo or
                // stopVideo interrupts it.
                videoView.seekTo(0);
                videoView.start();
            }
        });
    }

    /**
     * Visibility is set only when it differs, which avoids redundant updates.
     */
    public final void showViews() {
        if (this.imageView.getVisibility() != View.VISIBLE) {
            this.imageView.setVisibility(View.VISIBLE);
        }

        if (this.videoView.getVisibility() != View.VISIBLE) {
            this.videoView.setVisibility(View.VISIBLE);
        }

    }

    public void resumeVideo() {
        this.videoView.start();
    }

    public void stopVideo() {
        this.videoView.stopPlayback();
    }

    @Override
    public void setVisibility(int visibility) {
        // Children are made visible before the container's own visibility is applied. The cover
        // therefore reappears over a running video and stays until the rendering-start event of a
        // later prepare hides it.
        this.showViews();
        super.setVisibility(visibility);
    }

    public static class JXFullVideoView extends VideoView {
        public MediaPlayer.OnErrorListener errorListener;

        public JXFullVideoView(Context context) {
            super(context);
            // Returning true marks the error handled, so VideoView shows no error dialog of its
            // own; playback is stopped instead.
            this.setOnErrorListener(this.errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    JXFullVideoView.this.stopPlayback();
                    return true;
                }
            });
        }

        public JXFullVideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setOnErrorListener(this.errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    JXFullVideoView.this.stopPlayback();
                    return true;
                }
            });
        }

        public JXFullVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.setOnErrorListener(this.errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    JXFullVideoView.this.stopPlayback();
                    return true;
                }
            });
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec - 1), getDefaultSize(0, heightMeasureSpec - 1));
        }
    }

    public static class JXFullVideoImageView extends AppCompatImageView {
        public JXFullVideoImageView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec - 1), getDefaultSize(0, heightMeasureSpec - 1));
        }

        public JXFullVideoImageView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }
    }

    @Override
    public void onInit() {
        Context context = this.getContext();
        LayoutParams layoutParams;
        // The video is added first and the cover second, so the cover draws above it; both fill
        // the root through four-side constraints with MATCH_CONSTRAINT.
        this.videoView = new JXFullVideoView(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.bottomToBottom = viewId;
        this.addView(this.videoView, layoutParams);
        // 封面图盖在视频上，视频开始渲染后隐藏
        this.imageView = new JXFullVideoImageView(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.bottomToBottom = viewId;
        this.addView(this.imageView, layoutParams);
    }
}
