/*
 * Stacks a thumbnail, a looping video player, a restart button, an optional duration label and an
 * optional border inside a rounded card, and drives the player from one of three sources: a
 * content Uri, an asset descriptor or a file path. The full constructor stores style and source
 * fields first, then builds the view tree, and setupPlayerListeners finally hands a source to the
 * player; when several are set, the Uri wins, then the asset, then the path. Once prepared, the
 * player loops from zero, is muted on request and stays invisible until rendering starts, so the
 * thumbnail layer beneath shows through. Visibility changes, pause, restart and the source setters
 * all act on the shared videoView and toggle restartButton, while an owner hears of first frames,
 * timeouts and restarts through PlaybackListener.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.CapabilityChecker;
import app.common.DeviceCheck;
import app.util.FileUtils;
import app.buffer.LogUtils;
import ui.fragments.LayoutParamsFactory;
import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.widget.FastVideoView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Registers itself as the player's open-timeout listener in addVideoView and forwards each timeout
 * to playbackListener.
 */
public class JXFastVideoView extends JXBaseConstraintLayout implements FastVideoView.OpenTimeoutListener {
    public static final String LOG_TAG = "JXFastVideoView";

    /**
     * Stays null when the view comes from the one- or two-argument constructor, and every public
     * method then returns early.
     */
    public FastVideoView videoView;
    public ImageView thumbnailView;
    /**
     * Created hidden; pause() shows it, while playVideo, restart and setVideoURI(Uri) hide it
     * again.
     */
    public ImageView restartButton;
    /**
     * 靠右下任务栏
     */
    public TextView durationView;
    /**
     * May be null; each callback site checks it first.
     */
    public PlaybackListener playbackListener;
    /**
     * 边框
     */
    public int borderWidth = 0;
    /**
     * Only read when borderWidth is non-zero, because addBorderView skips the layer otherwise.
     */
    public @ColorInt int borderColor = Color.WHITE;
    /**
     * 圆角
     */
    public int cornerRadius = 0;
    /**
     * 是否静音
     */
    public boolean muted = true;
    /**
     * 是否显示时长
     */
    public boolean showDuration = false;

    // ==================== 数据源属性 ====================
    public String filePath;
    /**
     * When more than one source field is set, contentUri takes priority over assetDescriptor,
     * which takes priority over filePath.
     */
    public Uri contentUri;
    public AssetFileDescriptor assetDescriptor;

    /**
     * onFirstFrame is called from the player's info listener for each info event it reports after
     * preparing.
     */
    public interface PlaybackListener {
        /**
         * 收到播放信息时调用
         */
        void onFirstFrame();

        /**
         * 超时
         */
        void onTimeout();

        /**
         * 重新开始
         */
        void onRestart();
    }

    /**
     * INVISIBLE pauses and VISIBLE resumes playback; GONE matches neither branch, so it leaves
     * playback as it is.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.INVISIBLE) {
            if (videoView != null) {
                videoView.pause();
            }
        } else if (visibility == View.VISIBLE) {
            if (videoView != null) {
                videoView.resumePlayback();
            }
        }
    }

    // 在View中添加暂停方法
    public void pause() {
        if (videoView == null) return;
        // Showing the button gives the user a way back through restart(), which hides it again.
        videoView.pause();
        if (restartButton != null) {
            restartButton.setVisibility(View.VISIBLE);
        }
    }

    public void resume() {
        if (videoView == null) return;
        // Reloads the source instead of calling resumePlayback, and leaves restartButton's
        // visibility unchanged.
        videoView.reload();
    }

    /**
     * Builds no children, so videoView and the other parts stay null.
     */
    public JXFastVideoView(@NonNull Context context) {
        super(context);
    }

    public JXFastVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXFastVideoView(@NonNull Context context, @Nullable AttributeSet attrs, Uri contentUri) {
        // Uses the defaults: no border, white border colour, square corners, muted and no duration
        // label.
        this(context, attrs, null, contentUri, null, 0, Color.WHITE, 0, true, false);
    }

    public JXFastVideoView(@NonNull Context context, @Nullable AttributeSet attrs, AssetFileDescriptor assetDescriptor) {
        this(context, attrs, null, null, assetDescriptor, 0, Color.WHITE, 0, true, false);
    }

    public JXFastVideoView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            String filePath,
            Uri contentUri,
            AssetFileDescriptor assetDescriptor,
            int borderWidth,
            @ColorInt int borderColor,
            int cornerRadius,
            boolean muted,
            boolean showDuration
    ) {
        // Every field must be assigned before initViews, because the add methods read
        // cornerRadius, showDuration and borderWidth, and setupPlayerListeners reads the three
        // source fields.
        super(context, attrs);
        this.filePath = filePath;
        this.contentUri = contentUri;
        this.assetDescriptor = assetDescriptor;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.cornerRadius = cornerRadius;
        this.muted = muted;
        this.showDuration = showDuration;
        initViews();
        // Must follow initViews, since restartButton only exists after addRestartButton has run.
        setupClickListeners();
    }

    public final void initViews() {
        // Children added later draw above earlier ones, so this order puts the thumbnail under the
        // video, the button and label above it, and the border on top of all.
        CardView cardView = addCardView();
        ConstraintLayout container = addLayout(cardView);
        addThumbnailView(container);
        addVideoView(container);
        addRestartButton(container);
        addDurationView(container);
        addBorderView(container);
        // 设置播放器监听器
        setupPlayerListeners();
    }

    // ==================== UI 创建方法 ====================
    public final CardView addCardView() {
        CardView cardView = new CardView(context);
        ViewHelper.apply(cardView);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        // Zero elevation keeps the card from casting a shadow around the video.
        cardView.setElevation(0);
        // The radius is in dp and scaled by density, so 8 at density 2.5 gives 20 px.
        cardView.setRadius(cornerRadius * density);
        ConstraintLayout.LayoutParams paramsCardView = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        paramsCardView.leftToLeft = parentId;
        paramsCardView.rightToRight = parentId;
        paramsCardView.topToTop = parentId;
        paramsCardView.bottomToBottom = parentId;
        cardView.setLayoutParams(paramsCardView);
        addView(cardView);
        return cardView;
    }

    public final ConstraintLayout addLayout(CardView cardView) {
        if (cardView == null) {
            return null;
        }
        int cardViewId = cardView.getId();
        ConstraintLayout layout = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(
                layout,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.leftToLeft = cardViewId;
        layoutParams.rightToRight = cardViewId;
        layoutParams.topToTop = cardViewId;
        layoutParams.bottomToBottom = cardViewId;
        layout.setLayoutParams(layoutParams);
        cardView.addView(layout);
        return layout;
    }

    public final void addThumbnailView(ConstraintLayout container) {
        if (container == null) return;
        int cId = container.getId();
        thumbnailView = new ImageView(context);
        ViewHelper.apply(thumbnailView);
        // FIT_XY stretches the image to fill the card and ignores its aspect ratio.
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = cId;
        params.rightToRight = cId;
        params.topToTop = cId;
        params.bottomToBottom = cId;
        thumbnailView.setLayoutParams(params);
        container.addView(thumbnailView);
    }

    public final void addVideoView(ConstraintLayout container) {
        if (container == null) return;
        int cId = container.getId();
        videoView = new FastVideoView(context);
        ViewHelper.apply(videoView);
        videoView.setOnOpenTimeoutListener(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = cId;
        params.rightToRight = cId;
        params.topToTop = cId;
        params.bottomToBottom = cId;
        videoView.setLayoutParams(params);
        container.addView(videoView);
    }

    public final void addRestartButton(ConstraintLayout container) {
        if (container == null) return;
        int cId = container.getId();
        restartButton = new ImageView(context);
        ViewHelper.apply(restartButton);
        restartButton.setImageResource(R.drawable.camera_restart);
        // INVISIBLE rather than GONE, so pause() only has to flip visibility to show it.
        restartButton.setVisibility(View.INVISIBLE);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Constraining all four sides of a WRAP_CONTENT view to the container centres the button.
        params.leftToLeft = cId;
        params.rightToRight = cId;
        params.topToTop = cId;
        params.bottomToBottom = cId;
        restartButton.setLayoutParams(params);
        container.addView(restartButton);
    }

    public final void addDurationView(ConstraintLayout container) {
        // With showDuration false, durationView stays null; each source setter checks showDuration
        // before writing to it.
        if (!showDuration) return;
        if (container == null) return;
        int cId = container.getId();
        durationView = new TextView(context);
        ViewHelper.apply(durationView);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Margins are dp scaled by density, so at density 2.0 the label sits 32 px from the right
        // and 16 px from the bottom.
        params.rightMargin = (int) (16 * density);
        params.bottomMargin = (int) (8 * density);
        params.rightToRight = cId;
        params.bottomToBottom = cId;
        container.addView(durationView, params);
        // 默认显示
        durationView.setText("00:00");
        durationView.setTextColor(Color.WHITE);
    }

    public final void addBorderView(ConstraintLayout container) {
        if (container == null) {
            return;
        }
        // A zero width means no border layer is added at all.
        if (this.borderWidth == 0) {
            return;
        }
        // 创建边框层
        int containerId = container.getId();
        ConstraintLayout borderContainer = new ConstraintLayout(getContext());
        ViewHelper.apply(borderContainer);
        // 设置边框样式
        GradientDrawable border = new GradientDrawable();
        // Stroke width is dp times density, so borderWidth 2 at density 3 gives a 6 px stroke; the
        // corner radius matches the card's so the border follows its curve.
        border.setStroke((int) (this.borderWidth * density), this.borderColor);
        border.setCornerRadius(this.cornerRadius * density);
        // The transparent fill lets the video show through and leaves only the stroke visible.
        border.setColor(getResources().getColor(R.color.transparent));
        borderContainer.setBackground(border);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        lp.leftToLeft = containerId;
        lp.topToTop = containerId;
        lp.rightToRight = containerId;
        lp.bottomToBottom = containerId;
        borderContainer.setLayoutParams(lp);

        container.addView(borderContainer);
    }

    public final void setupClickListeners() {
        // restartButton is null only when no container was built.
        if (restartButton != null) {
            restartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    restart();
                }
            });
        }
    }

    public final void setupPlayerListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hiding the player until the first frame renders keeps the thumbnail underneath
                // visible during start-up.
                videoView.setVisibility(View.INVISIBLE);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setVisibility(VISIBLE);
                        }
                        if (playbackListener != null) {
                            playbackListener.onFirstFrame();
                        }
                        // Returning true reports the info event as handled.
                        return true;
                    }
                });
                // The player loops, rewinds to 0 and starts; muting happens right after start when
                // muted is true.
                mp.setLooping(true);
                mp.seekTo(0);
                mp.start();
                if (muted) {
                    mp.setVolume(0f, 0f);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A playback error triggers a reload of the source, and returning true marks the
                // error as handled.
                videoView.reload();
                return true;
            }
        });
        // Checking in this order gives the Uri priority over the asset, and the asset over the
        // path.
        if (contentUri != null) {
            videoView.setVideoURI(contentUri);
        } else if (assetDescriptor != null) {
            videoView.setVideoAssetFileDescriptor(assetDescriptor);
        } else if (filePath != null) {
            videoView.setVideoFileDescriptor(filePath);
        }
    }

    // ==================== 公共方法 ====================
    /**
     * 超时监听
     */
    @Override
    public void onOpenTimeout() {
        if (playbackListener != null) {
            playbackListener.onTimeout();
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Hands the currently stored source to the player again in the same priority order and hides
     * the restart button.
     */
    public void playVideo() {
        if (videoView == null) {
            return;
        }
        if (contentUri != null) {
            videoView.setVideoURI(contentUri);
        } else if (assetDescriptor != null) {
            videoView.setVideoAssetFileDescriptor(assetDescriptor);
        } else if (filePath != null) {
            videoView.setVideoFileDescriptor(filePath);
        }
        if (restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setSpeed(float speeds) {
        if (videoView != null) {
            videoView.setSpeed(speeds);
        }
    }

    /**
     * The position is in milliseconds and goes straight to the player.
     */
    public void seekTo(int ms) {
        if (videoView != null) {
            videoView.seekTo(ms);
        }
    }

    /**
     * Resumes from the current position rather than reloading, then hides the button and notifies
     * the listener.
     */
    public void restart() {
        if (videoView == null) {
            return;
        }
        videoView.resumePlayback();
        if (restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
        if (playbackListener != null) {
            playbackListener.onRestart();
        }
    }

    /**
     * 设置Uri
     * @param uriString
     */
    public void setVideoURI(String uriString) {
        if (uriString == null || uriString.isEmpty()) {
            return;
        }
        if (videoView == null) {
            return;
        }
        // Strings that FileUtils rejects are dropped silently, leaving the current source in
        // place.
        if (!FileUtils.isValidPath(uriString)) {
            return;
        }
        setVideoURI(Uri.parse(uriString));
    }

    public void setVideoURI(Uri uri) {
        if (uri == null) {
            return;
        }
        if (videoView == null) {
            return;
        }

        if (restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
        // Storing the Uri lets a later playVideo replay it; because the Uri has top priority, the
        // other source fields need no clearing.
        contentUri = uri;
        videoView.setVideoURI(uri);
        if (showDuration) {
            // getDurationFromUri yields -1 when the retriever finds no duration metadata, and that
            // value is still passed to formatDuration.
            Long time = getDurationFromUri(uri);
            String duration = FileUtils.formatDuration(time);
            durationView.setText(duration);
        }
    }

    /**
     * 设置assets文件夹中的视频源文件
     * @param fileName
     */
    public void setVideoAssetFileDescriptor(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        try {
            // openFd fails with an IOException for assets it cannot open as a descriptor; the
            // error is printed and nothing changes.
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(fileName);
            setVideoAssetFileDescriptor(assetFileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setVideoAssetFileDescriptor(AssetFileDescriptor assetFileDescriptor) {
        if (assetFileDescriptor == null || videoView == null) {
            return;
        }
        // Clearing contentUri makes the asset the top remaining source for playVideo and
        // setupPlayerListeners.
        contentUri = null;
        assetDescriptor = assetFileDescriptor;
        videoView.setVideoAssetFileDescriptor(assetFileDescriptor);
        if (showDuration) {
            // An invalid descriptor makes getDurationFromAsset throw IllegalArgumentException,
            // which is not caught here.
            Long time = getDurationFromAsset(assetFileDescriptor);
            String duration = FileUtils.formatDuration(time);
            durationView.setText(duration);
        }
    }

    public void setVideoFileDescriptor(String path) {
        if (path == null || videoView == null) {
            return;
        }
        // Both higher-priority sources are cleared so that playVideo picks the path.
        contentUri = null;
        assetDescriptor = null;
        filePath = path;
        videoView.setVideoFileDescriptor(path);
        if (showDuration) {
            Long time;
            // On devices DeviceCheck flags as legacy, the duration is read from the path;
            // otherwise it is read from a descriptor obtained through CapabilityChecker.
            if (DeviceCheck.isLegacyDevice()) {
                time = getDurationFromPath(path);
            } else {
                FileDescriptor fileDescriptor = CapabilityChecker.getFileDescriptor(context, path);
                time = getDurationFromFileDescriptor(fileDescriptor);
            }
            String duration = FileUtils.formatDuration(time);
            durationView.setText(duration);
        }
    }

    // ==================== 内部工具方法 ====================
    public final Bitmap getFrameFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A failed setDataSource is only printed, and the frame is still requested afterwards.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The time argument is in microseconds, so this asks for a frame at or near the very
        // start.
        Bitmap bitmap = retriever.getFrameAtTime(1);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final long getDurationFromUri(Uri uri) {
        // The path is only logged; the retriever reads from the Uri itself.
        String filename = uri.getPath();
        LogUtils.debug(LOG_TAG, "filename = " + filename);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String durationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Missing duration metadata becomes -1, which callers treat as an unknown length.
        Long duration = durationValue == null ? -1L : Long.valueOf(durationValue);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public final Bitmap getFrameFromAsset(Context context, AssetFileDescriptor assetFileDescriptor) {
        if (assetFileDescriptor == null) {
            return null;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileDescriptor fd = assetFileDescriptor.getFileDescriptor();
            // An invalid descriptor is thrown here and caught below, which returns null.
            if (!fd.valid()) {
                throw new IllegalArgumentException("got invalid FileDescriptor for ");
            }
            // A negative declared length marks an unknown length, so the whole descriptor is read;
            // otherwise the offset and length select the asset's slice of a shared file.
            if (assetFileDescriptor.getDeclaredLength() < 0) {
                try {
                    retriever.setDataSource(fd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    retriever.setDataSource(fd, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Bitmap bitmap = retriever.getFrameAtTime(1);
            retriever.release();
            return bitmap;
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final long getDurationFromAsset(AssetFileDescriptor assetFileDescriptor) {
        // The argument must be non-null; an invalid descriptor throws to the caller because this
        // check sits outside the try.
        FileDescriptor fd = assetFileDescriptor.getFileDescriptor();
        if (!fd.valid()) {
            throw new IllegalArgumentException("got invalid FileDescriptor for ");
        }
        // An unknown length falls back to reading the whole descriptor.
        if (assetFileDescriptor.getDeclaredLength() < 0) {
            return getDurationFromFileDescriptor(fd);
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(fd, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
            Long duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the data source or metadata parsing fails.
        return -1;

    }

    public final long getDurationFromFileDescriptor(FileDescriptor fileDescriptor) {
        try {
            // Both a null and an invalid descriptor end in the catch below and return -1.
            if (!fileDescriptor.valid()) {
                throw new IllegalArgumentException("got invalid FileDescriptor for");
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(fileDescriptor);
            Long duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the duration by path; any failure, including missing metadata, returns -1.
     */
    public final long getDurationFromPath(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            Long duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
