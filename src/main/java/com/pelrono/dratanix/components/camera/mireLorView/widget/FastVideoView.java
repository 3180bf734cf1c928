/*
 * Plays one video source into this view's surface through a MediaPlayer. A source set by
 * setVideoURI, setVideoAssetFileDescriptor or setVideoFileDescriptor is kept in three fields.
 * openVideo starts only once both a source and the Surface from onSurfaceTextureAvailable exist,
 * so whichever of them arrives last triggers it. Each open releases the old player, prepares a new
 * one asynchronously and arms a timeout, which is cancelled by preparation, an error or a release.
 * The prepared flag gates start, pause, seek and speed, and onSurfaceTextureDestroyed tears down
 * both the player and the surface.
 */
package com.pelrono.dratanix.components.camera.mireLorView.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

/**
 * 基于 TextureView 的视频播放控件：数据源、准备好后的回调、打开超时回调、倍速
 */
public class FastVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface OpenTimeoutListener {
        void onOpenTimeout();
    }

    /**
     * Delay in milliseconds after prepareAsync before the open-timeout listener is told, if
     * preparation has not finished by then.
     */
    public static final long OPEN_TIMEOUT_MS = 3000;

    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private float speed = 1f;

    private Uri uri;
    private AssetFileDescriptor assetDescriptor;
    private String filePath;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private OpenTimeoutListener openTimeoutListener;

    /**
     * Fires only while the current player is still unprepared, and every path that ends an open
     * removes it from the queue.
     */
    private final Runnable openTimeout = new Runnable() {
        @Override
        public void run() {
            if (!prepared && openTimeoutListener != null) {
                openTimeoutListener.onOpenTimeout();
            }
        }
    };

    public FastVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnOpenTimeoutListener(OpenTimeoutListener listener) {
        openTimeoutListener = listener;
    }

    public void setVideoURI(Uri uri) {
        setSource(uri, null, null);
    }

    public void setVideoAssetFileDescriptor(AssetFileDescriptor descriptor) {
        setSource(null, descriptor, null);
    }

    public void setVideoFileDescriptor(String path) {
        setSource(null, null, path);
    }

    /**
     * After this call only one of the three sources is non-null, and openVideo tries them in the
     * order uri, asset, path.
     */
    private void setSource(Uri uri, AssetFileDescriptor descriptor, String path) {
        this.uri = uri;
        this.assetDescriptor = descriptor;
        this.filePath = path;
        openVideo();
    }

    private void openVideo() {
        // A missing surface or source defers opening. The next onSurfaceTextureAvailable or
        // setSource calls this again.
        if (surface == null || (uri == null && assetDescriptor == null && filePath == null)) {
            return;
        }
        // Drops the previous player and any pending timeout, and clears prepared, before a new
        // player is built.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                removeCallbacks(openTimeout);
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // Runs after the caller's listener, so a start() made there is already playing and
                // gets the stored speed. Otherwise the player is not playing and applySpeed does
                // nothing yet.
                applySpeed();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                removeCallbacks(openTimeout);
                // The outside listener's answer goes back to MediaPlayer as whether the error was
                // handled. With no listener the answer is false.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            if (uri != null) {
                player.setDataSource(getContext(), uri);
            } else if (assetDescriptor != null) {
                // The start offset and length pick the asset's bytes out of the shared file
                // descriptor.
                player.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
            } else {
                player.setDataSource(filePath);
            }
            player.setSurface(surface);
            player.prepareAsync();
            // Armed only when setup did not throw. A failure in setDataSource or prepareAsync goes
            // to the catch instead.
            postDelayed(openTimeout, OPEN_TIMEOUT_MS);
        } catch (Exception e) {
            if (errorListener != null) {
                // Setup failures are reported as MEDIA_ERROR_UNKNOWN with extra 0. The unprepared
                // player stays assigned until the next release.
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Speed is applied only to a prepared, playing player. Until then it waits in the field for
     * start, startIfReady or onPrepared.
     */
    private void applySpeed() {
        if (player != null && prepared && player.isPlaying()) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
            applySpeed();
        }
    }

    /**
     * 已准备好则继续播放，否则重新打开数据源
     */
    public void startIfReady() {
        // While a player is still preparing, prepared is false, so this discards that player and
        // opens the source again with a fresh timeout.
        if (player != null && prepared) {
            player.start();
            applySpeed();
        } else {
            openVideo();
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    public void stopPlayback() {
        releasePlayer();
    }

    /**
     * Also called by stopPlayback and before every open. With no player it only clears the timeout
     * and the flag.
     */
    public void releasePlayer() {
        removeCallbacks(openTimeout);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // The player is released before the Surface, so it never holds a released surface.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
