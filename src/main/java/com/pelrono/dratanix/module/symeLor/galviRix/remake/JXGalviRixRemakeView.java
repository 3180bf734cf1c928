/*
 * Shows one recorded clip in a video player that fills 60% of the root layout width, so it can be
 * retaken or passed on. The file path goes to the host's filter chain whenever the source is set.
 * The player reads it as a file descriptor or as a URL, depending on MediaHelper. Button clicks
 * and window attachment are reported to a weakly held RemakeListener. initScreenMetrics must have
 * created mediaHelper before setupVideoView runs, because the source choice calls it without a
 * null check.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.remake;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.MediaHelper;

import cn.jzvd.Jzvd;

import app.camera.callback.FilterChainProvider;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.media.videoPlayer.JXVideoView;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;

import java.lang.ref.WeakReference;

public class JXGalviRixRemakeView extends JXBaseHorizontalLayout implements JXVideoView.PlaybackListener {
    public static final String TAG = "JXGalviRixRemakeView";
    /**
     * Held weakly so this view does not keep its listener alive; every callback is skipped once
     * the referent is collected.
     */
    public WeakReference<RemakeListener> listenerRef;
    public JXVideoView videoView;
    public MediaHelper mediaHelper;

    public JXMireLorModel model;
    public String mediaSource;
    public FilterChainProvider host; // 持有 FilterChainProvider 实例

    public JXGalviRixRemakeView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixRemakeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXGalviRixRemakeView(@NonNull Context context, @Nullable AttributeSet attrs, JXMireLorModel model, String mediaSource, FilterChainProvider host) {
        super(context, attrs);
        this.host = host; // 保存 FilterChainProvider 实例
        if (this.host != null) {
            this.host.getFilterChain().setCurrentFilePath(mediaSource);
            // mediaHelper can only be non-null here if initScreenMetrics ran during super(), when
            // host was not yet assigned, so the provider is passed to it now.
            if (mediaHelper != null) {
                mediaHelper.setProvider(this.host);
            }
        }
        loadData(model, mediaSource);
    }

    /**
     * Builds a new player on every call and adds it to rootLayout. The width is 0.6 of the parent
     * between the left and right constraints, which centres it. The top margin is 30 dp in pixels,
     * for example density 3 gives 90.
     */
    public final void setupVideoView() {
        videoView = new JXVideoView(context);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = (int) (30 * density);
        params.matchConstraintPercentWidth = 0.6f;
        params.leftToLeft = rootLayoutId;
        params.topToTop = rootLayoutId;
        params.rightToRight = rootLayoutId;
        params.bottomToBottom = rootLayoutId;
        videoView.setLayoutParams(params);

        rootLayout.addView(videoView);
        if (mediaHelper.isFileDescriptorSource()) {
            videoView.setSourceFileDescriptor(mediaSource);
        } else {
            videoView.setSourceUrl(mediaSource);
        }

        videoView.setPlaybackListener(this);
        videoView.setBtnRightText(getResources().getString(com.aochuan.dratanix.R.string.compose_music));
    }


    /**
     * Calling this again adds another player; updateData swaps the source of the existing one
     * instead.
     */
    public final void loadData(JXMireLorModel model, String mediaSource) {
        this.model = model;
        this.mediaSource = mediaSource;
        setupVideoView();
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.pausePlayback();
        }
    }

    /**
     * Pushes the new path to the filter chain before swapping the source. If no player exists yet,
     * only the fields are stored.
     */
    public void updateData(JXMireLorModel model, String mediaSource) {
        if (host != null) {
            host.getFilterChain().setCurrentFilePath(mediaSource); // 使用保存的 FilterChainProvider 实例
        }
        this.model = model;
        this.mediaSource = mediaSource;
        if (videoView != null) {
            if (mediaHelper.isFileDescriptorSource()) {
                videoView.setSourceFileDescriptor(mediaSource);
            } else {
                videoView.setSourceUrl(mediaSource);
            }
        }
    }

    public void setRemakeListener(RemakeListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onGalviRixRemakeViewAttached(this);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Jzvd.releaseAllVideos is static and releases every Jzvd player, not only the one in this
        // view.
        if (visibility == GONE) {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    public void onLeftClick() {
        // Clicks are ignored while the view is not clickable, so neither the media helper nor the
        // listener is reached.
        if (!isClickable()) return;
        Context context = getContext();
        if (mediaHelper != null) {
            mediaHelper.handleSource(mediaSource);
        }
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRetakeRequested(this, model);
        }
    }

    @Override
    public void onRightClick() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSourceChanged(model, mediaSource);
        }
    }

    public interface RemakeListener {
        void onGalviRixRemakeViewAttached(JXBaseHorizontalLayout view);

        void onRetakeRequested(JXBaseHorizontalLayout view, JXMireLorModel model);

        void onSourceChanged(JXMireLorModel model, String mediaSource);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Created once and kept across repeated calls, so the helper and its provider survive
        // metric refreshes.
        if (mediaHelper == null){
            mediaHelper = new MediaHelper();
        }
    }
}
