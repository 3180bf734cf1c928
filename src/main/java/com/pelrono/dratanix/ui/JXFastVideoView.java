/*
 * A constraint-layout widget that plays one video from a Uri, an asset descriptor or a file path
 * inside a rounded card. A thumbnail sits underneath, with an overlay restart button, an optional
 * duration label and an optional border on top. The full constructor stores its settings, then
 * buildViews nests card, inner layout and children in drawing order and attaches the player
 * callbacks. The two plain constructors build nothing, so videoView stays null and the
 * null-guarded controls return early. Once prepared, playback loops and is muted by default.
 * Visibility changes stop or resume it, pause reveals the restart button, and tapping that button
 * runs stopPlayback, which resumes and notifies the listener.
 */
package com.pelrono.dratanix.ui;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.FileUtils;
import app.util.SdkVersion;
import app.util.StoragePaths;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.mireLorView.widget.FastVideoView;

import ui.fragments.LayoutParamsFactory;

import app.gl.Logger;

import java.io.FileDescriptor;
import java.io.IOException;

public class JXFastVideoView extends JXBaseConstraintLayout implements FastVideoView.OpenTimeoutListener {
    public final static String TAG = "JXFastVideoView";
    /**
     * filePath, uri and assetDescriptor are the three possible sources. attachPlayerCallbacks
     * loads the first non-null one in the order uri, assetDescriptor, filePath.
     */
    public String filePath;
    public Uri uri;
    public AssetFileDescriptor assetDescriptor;

    /**
     * onOpenTimeout is passed on from FastVideoView. onPlaybackStopped fires from stopPlayback, so
     * on every restart-button tap. onVideoInfo fires on every MediaPlayer info event, not only on
     * the first rendered frame.
     */
    public interface PlaybackListener {
        void onOpenTimeout();
        void onPlaybackStopped();
        void onVideoInfo();
    }

    /**
     * borderWidth and cornerRadius are multiplied by density at build time, so they act as
     * density-independent units. A borderWidth of 0 adds no border view at all.
     */
    public int borderWidth = 0;
    /**
     * The default -1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
     */
    @ColorInt
    public int borderColor = -1;
    public int cornerRadius = 0;
    /**
     * muted sets the player volume to zero once it is prepared. showDuration decides whether
     * durationView is created, so durationView stays null while it is false.
     */
    public boolean muted = true;
    public boolean showDuration = false;

    /**
     * These views exist only after buildViews has run; the set* and control methods read them.
     */
    public FastVideoView videoView;
    public ImageView thumbnailView;
    public ImageView restartButton;
    public TextView durationView;

    /**
     * Optional listener; every callback checks it for null, so with no listener the events are
     * dropped.
     */
    public PlaybackListener listener;

    /**
     * Builds no child views: videoView stays null and attachPlayerCallbacks never runs.
     */
    public JXFastVideoView(@NonNull Context context) {
        super(context);
    }

    /**
     * Like the one-argument constructor, this passes the attributes up but builds no children.
     */
    public JXFastVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uri source with defaults: no border, white border color, square corners, muted, and no
     * duration label.
     */
    public JXFastVideoView(@NonNull Context context, @Nullable AttributeSet attrs, Uri uri) {
        this(context,attrs,null,uri,null,0,-1,0,true,false);
    }

    /**
     * Asset-descriptor source with the same defaults as the Uri constructor.
     */
    public JXFastVideoView(@NonNull Context context, @Nullable AttributeSet attrs, AssetFileDescriptor assetDescriptor) {
        this(context,attrs,null,null,assetDescriptor,0,-1,0,true,false);
    }

    public JXFastVideoView(@NonNull Context context, @Nullable AttributeSet attrs, String filename, Uri uri, AssetFileDescriptor assetDescriptor, int borderWidth, @ColorInt int borderColor, int cornerRadius, boolean muted, boolean showDuration) {
        super(context, attrs);
        // Settings are stored before buildViews because the card radius, border, duration label
        // and source choice are all read during the build.
        this.filePath = filename;
        this.uri = uri;
        this.assetDescriptor = assetDescriptor;

        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.cornerRadius = cornerRadius;
        this.muted = muted;
        this.showDuration = showDuration;

        buildViews();
        // Must run after buildViews, which creates restartButton. Called earlier, it would find
        // null and bind nothing.
        this.bindRestartClick();
    }

    /**
     * A tap runs stopPlayback, which calls startIfReady, hides the button and fires
     * onPlaybackStopped.
     */
    public final void bindRestartClick(){
        if(restartButton != null){
            restartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback();
                }
            });
        }
    }

    /**
     * Registers the prepare and error handlers, then hands the source to videoView. Because it
     * dereferences videoView, addVideoView must have run first. With no source set, nothing is
     * loaded.
     */
    public final void attachPlayerCallbacks(){
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video stays hidden until its first frame renders, so the thumbnail
                // underneath shows instead of an empty surface.
                videoView.setVisibility(View.INVISIBLE);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                            videoView.setVisibility(View.VISIBLE);
                        }
                        // This runs for every info code, including buffering and rendering start,
                        // not only the first frame.
                        if(listener != null){
                            listener.onVideoInfo();
                        }
                        // Returning true marks each info event as handled.
                        return true;
                    }
                });
                // Loops from position 0. Volume is set only when muted, so an unmuted player keeps
                // its default volume.
                mp.setLooping(true);
                mp.seekTo(0);
                mp.start();
                if(muted){
                    mp.setVolume(0f, 0f);//mute
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any playback error stops the inner view, and returning true reports the error to
                // the player as handled.
                videoView.stopPlayback();
                return true;
            }
        });
        if(uri != null) {
            videoView.setVideoURI(uri);
        }else if(assetDescriptor != null) {
            videoView.setVideoAssetFileDescriptor(assetDescriptor);
        }else if(filePath != null) {
            videoView.setVideoFileDescriptor(filePath);
        }
    }

    /**
     * Adds a full-size ConstraintLayout inside the card and returns it. A null card gives null,
     * which every add* method then treats as a no-op.
     */
    public final ConstraintLayout createLayout(CardView childContainer){
        int childId;
        if(childContainer == null){
            return null;
        }
        childId = childContainer.getId();
        // The inner layout is pinned on all four sides to the card's id.
        ConstraintLayout childLayout = new ConstraintLayout(context);
        ViewGroup.LayoutParams llp = LayoutParamsFactory.create(childLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((ConstraintLayout.LayoutParams)llp).leftToLeft = childId;
        ((ConstraintLayout.LayoutParams)llp).rightToRight = childId;
        ((ConstraintLayout.LayoutParams)llp).topToTop = childId;
        ((ConstraintLayout.LayoutParams)llp).bottomToBottom = childId;

        childLayout.setLayoutParams(llp);

        childContainer.addView(childLayout);
        return  childLayout;
    }

    /**
     * Creates the transparent card with no elevation that fills this layout. Its radius is
     * cornerRadius times density, so 8 at density 2.0 gives 16 px.
     */
    public final CardView createCardView(){
        CardView cardView;
        cardView = new CardView(context);
        ViewRotationUtils.ensureViewId(cardView);
        cardView.setCardBackgroundColor(0x0);
        cardView.setElevation(0);
        cardView.setRadius(cornerRadius * density);

        // Full size, pinned on all four sides to viewId.
        ViewGroup.LayoutParams cardLP = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ConstraintLayout.LayoutParams)cardLP).leftToLeft = viewId;
        ((ConstraintLayout.LayoutParams)cardLP).rightToRight = viewId;
        ((ConstraintLayout.LayoutParams)cardLP).topToTop = viewId;
        ((ConstraintLayout.LayoutParams)cardLP).bottomToBottom = viewId;
        cardView.setLayoutParams(cardLP);
        this.addView(cardView);

        return  cardView;
    }

    /**
     * Creates the FastVideoView, registers this object for open timeouts, and makes it fill the
     * inner layout. It is added after the thumbnail, so it draws above it.
     */
    public final void addVideoView(ConstraintLayout childLayout){
        if(childLayout == null){
            return;
        }
        //1-add FastVideoView
        int childId = childLayout.getId();
        videoView = new FastVideoView(context);
        ViewRotationUtils.ensureViewId(videoView);
        videoView.setOnOpenTimeoutListener(this);
        ViewGroup.LayoutParams vvlp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ConstraintLayout.LayoutParams)vvlp).leftToLeft = childId;
        ((ConstraintLayout.LayoutParams)vvlp).rightToRight = childId;
        ((ConstraintLayout.LayoutParams)vvlp).topToTop = childId;
        ((ConstraintLayout.LayoutParams)vvlp).bottomToBottom = childId;
        videoView.setLayoutParams(vvlp);

        childLayout.addView(videoView);
    }

    /**
     * Full-size image scaled with FIT_XY, so its aspect ratio is not kept. It is the first child
     * added, so it sits beneath every other child.
     */
    public final void addThumbnailView(ConstraintLayout childLayout){
        if(childLayout == null){
            return;
        }
        int childId = childLayout.getId();
        thumbnailView = new ImageView(context);
        ViewRotationUtils.ensureViewId(thumbnailView);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams vlp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ConstraintLayout.LayoutParams)vlp).leftToLeft = childId;
        ((ConstraintLayout.LayoutParams)vlp).rightToRight = childId;
        ((ConstraintLayout.LayoutParams)vlp).topToTop = childId;
        ((ConstraintLayout.LayoutParams)vlp).bottomToBottom = childId;
        thumbnailView.setLayoutParams(vlp);

        childLayout.addView(thumbnailView);
    }

    /**
     * A wrap-content image constrained to all four parent sides, which centers it. It is kept in
     * restartButton for bindRestartClick and the visibility updates.
     */
    public final void addRestartButton(ConstraintLayout childLayout){
        if(childLayout == null){
            return;
        }
        int childId = childLayout.getId();
        ImageView ivRestartButton = new ImageView(context);
        ViewRotationUtils.ensureViewId(ivRestartButton);
        ivRestartButton.setImageResource(R.drawable.camera_restart);
        // Starts hidden. pause shows it, while restart, stopPlayback and setVideoURI hide it.
        ivRestartButton.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams vlp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ConstraintLayout.LayoutParams)vlp).leftToLeft = childId;
        ((ConstraintLayout.LayoutParams)vlp).rightToRight = childId;
        ((ConstraintLayout.LayoutParams)vlp).topToTop = childId;
        ((ConstraintLayout.LayoutParams)vlp).bottomToBottom = childId;
        ivRestartButton.setLayoutParams(vlp);

        this.restartButton = ivRestartButton;
        childLayout.addView(ivRestartButton);
    }

    /**
     * Skipped entirely when showDuration is false, which leaves durationView null.
     */
    public final void addDurationText(ConstraintLayout childLayout){
        if(this.showDuration == false){
            return;
        }
        if(childLayout == null){
            return;
        }
        int childId = childLayout.getId();
        TextView tvDuration = new TextView(context);
        ViewRotationUtils.ensureViewId(tvDuration);
        this.durationView = tvDuration;
        // Wrap-content label with density-scaled margins: at density 3.0 they are 48 px from the
        // right and 24 px from the bottom. Only the right and bottom sides are constrained, which
        // pins the label to the bottom-right corner.
        ViewGroup.LayoutParams vlp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((ViewGroup.MarginLayoutParams)vlp).rightMargin = (int)(16 * density);
        ((ViewGroup.MarginLayoutParams)vlp).bottomMargin = (int)(8 * density);

        ((ConstraintLayout.LayoutParams)vlp).rightToRight = childId;
        ((ConstraintLayout.LayoutParams)vlp).bottomToBottom = childId;
        childLayout.addView(tvDuration,vlp);
        //set text & format
        tvDuration.setText("00:00");
        tvDuration.setTextColor(Color.WHITE);
    }

    /**
     * Overlays a stroke with a transparent fill across the whole inner layout. It is added last,
     * so the border draws above the video and the button. Skipped when borderWidth is 0.
     */
    public final void addBorderView(ConstraintLayout childLayout){
        if(childLayout == null){
            return;
        }
        if(this.borderWidth == 0){
            return;
        }

        //1-creat GradientDrawable
        final GradientDrawable gdStroke = new GradientDrawable();
        // The stroke width is truncated to int: borderWidth 1 at density 2.75 gives a 2 px stroke.
        gdStroke.setStroke((int)(borderWidth * density),borderColor);
        // Uses the same radius formula as the card, so the stroke follows its rounded edge.
        gdStroke.setCornerRadius(cornerRadius * density);
        gdStroke.setColor(getResources().getColor(R.color.transparent));

        //2-add stroked (bordered) view
        int childId = childLayout.getId();
        ConstraintLayout linearBorderLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(linearBorderLayout);
        linearBorderLayout.setBackground(gdStroke);

        ViewGroup.LayoutParams llp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ConstraintLayout.LayoutParams)llp).leftToLeft = childId;
        ((ConstraintLayout.LayoutParams)llp).topToTop = childId;
        ((ConstraintLayout.LayoutParams)llp).rightToRight = childId;
        ((ConstraintLayout.LayoutParams)llp).bottomToBottom = childId;
        linearBorderLayout.setLayoutParams(llp);
        childLayout.addView(linearBorderLayout);
    }

    /**
     * The build order is the drawing order, bottom to top: thumbnail, video, restart button,
     * duration label, border. Callbacks are attached last because they need videoView.
     */
    public final void buildViews(){
        CardView card = createCardView();
        ConstraintLayout childLayout = createLayout(card);

        addThumbnailView(childLayout);
        addVideoView(childLayout);
        addRestartButton(childLayout);
        addDurationText(childLayout);
        addBorderView(childLayout);

        attachPlayerCallbacks();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Other values, such as GONE, change nothing here.
        if( View.INVISIBLE == visibility){
            if(videoView != null) {
                videoView.stopPlayback();
            }
        }else if(View.VISIBLE == visibility){
            if(videoView != null) {
                videoView.startIfReady();
            }
        }
    }

    /**
     * Calls startIfReady on the inner view, hides the restart button, then fires
     * onPlaybackStopped. The restart button's tap handler calls this method.
     */
    public void stopPlayback(){
        if(videoView == null){
            return;
        }
        this.videoView.startIfReady();
        if(restartButton != null){
            restartButton.setVisibility(View.INVISIBLE);
        }
        //listener
        if(listener != null){
            listener.onPlaybackStopped();
        }
    }

    /**
     * Pauses the inner view and shows the restart button over it.
     */
    public void pause(){
        if(videoView == null){
            return;
        }
        videoView.pause();
        if(restartButton != null){
            restartButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a position in milliseconds; ignored before the views are built.
     */
    public void seekTo(int msec){
        if(videoView != null) {
            videoView.seekTo(msec);
        }
    }

    /**
     * Seeks to 0 ms, starts the inner view, and hides the restart button.
     */
    public void restart(){
        if(videoView == null){
            return;
        }
        videoView.seekTo(0);
        videoView.start();
        if(restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only stops the inner player; the views, listener and stored sources are kept.
     */
    public void release(){
        if(videoView == null){
            return;
        }
        videoView.stopPlayback();
    }

    /**
     * 播放速度(PlayBack Speed)
     * @param speed playback speed
     */
    public void setSpeed(float speed) {
        // Passed to FastVideoView unchanged; a no-op before the views are built.
        if(videoView != null){
            videoView.setSpeed(speed);
        }
    }

    /**
     * Clears uri, stores the descriptor, then loads it; a null descriptor changes nothing. With
     * showDuration on, the label comes from getDurationFromDescriptor, which throws
     * IllegalArgumentException for an invalid descriptor.
     */
    public void setVideoAssetFileDescriptor(AssetFileDescriptor afd){
        if(afd == null){
            return;
        }
        this.uri = null;
        this.assetDescriptor = afd;
        videoView.setVideoAssetFileDescriptor(afd);
        if(this.showDuration){
            Long duration = getDurationFromDescriptor(afd);
            durationView.setText(FileUtils.formatDuration(duration));
        }
    }

    /**
     * Clears uri and assetDescriptor but leaves filePath unchanged. On SDK 30 and above the
     * duration is read from the path. Below that, it is read from the descriptor returned by
     * StoragePaths.insertVideoToMediaStore.
     */
    public void setVideoFileDescriptor(String path){
        if(path == null){
            return;
        }
        this.uri = null;
        this.assetDescriptor = null;

        videoView.setVideoFileDescriptor(path);
        if(this.showDuration){
            Long duration = (SdkVersion.isSdkAtLeast30() ? getDurationFromPath(path) : getDurationFromFileDescriptor(StoragePaths.insertVideoToMediaStore(context, path)));
            // FileUtils.formatDuration receives -1 when reading the metadata fails.
            durationView.setText(FileUtils.formatDuration(duration));
        }
    }

    /**
     * Hides the restart button and stores the uri before loading it; assetDescriptor and filePath
     * are left as they were. A null uri or unbuilt views return early.
     */
    public void setVideoURI(Uri uri){
        if(uri == null){
            return;
        }
        if(videoView == null){
            return;
        }
        //hide restart button
        if(restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
        //preserve uri
        this.uri = uri;
        videoView.setVideoURI(uri);
        if(this.showDuration){
            // The duration is read from uri.getPath(), so only the path part of the Uri is used.
            Long duration = getDurationFromUri(uri);
            durationView.setText(FileUtils.formatDuration(duration));
        }
    }

    /**
     * Opens the named file from the app's assets with AssetManager.openFd, which works only for
     * assets stored uncompressed. A failure is logged and nothing changes, and null or empty names
     * return early.
     */
    public void setVideoAssetFileDescriptor(String path){
        if(path == null || path.isEmpty() == true){
            return;
        }
        try {
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(path);
            setVideoAssetFileDescriptor(fileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strings that are null, empty or refused by FileUtils.isValidUrl are dropped without notice.
     * Accepted ones are parsed and passed to setVideoURI(Uri).
     */
    public void setVideoURI(String uri){
        if(uri == null || uri.isEmpty() == true){
            return;
        }
        if (videoView == null) {
            return;
        }
        if (!FileUtils.isValidUrl(uri)) {
            return;
        }
        setVideoURI(Uri.parse(uri));
    }

    public void setListener(PlaybackListener l){
        this.listener = l;
    }

    /**
     * FastVideoView calls this through the registration made in addVideoView, and it is passed on
     * to the listener.
     */
    @Override
    public void onOpenTimeout() {
        if(listener != null){
            listener.onOpenTimeout();
        }
    }

    /**
     * Returns the duration in milliseconds, or -1 on any exception. A missing duration entry also
     * gives -1, because Long.valueOf(null) throws NumberFormatException.
     */
    public final long getDurationFromPath(String videoFilePath) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoFilePath);

            Long timeInMillis = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mmr.release();
            return timeInMillis;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Gives the retriever only uri.getPath(). A failing setDataSource is logged and extraction
     * still runs, and a null duration entry gives -1.
     */
    public final long getDurationFromUri(Uri uri) {
        String filename= uri.getPath();

        Logger.log(TAG, "filename = " + filename);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            mmr.setDataSource(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Long timeInMillis = durationText != null ? Long.valueOf(durationText) : -1L;
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }

    /**
     * An invalid or null descriptor, a failed read and missing metadata all end in the catch and
     * return -1.
     */
    public final long getDurationFromFileDescriptor(FileDescriptor fd) {
        try {
            if (!fd.valid()) throw new IllegalArgumentException("got invalid FileDescriptor for");

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(fd);
            Long timeInMillis = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mmr.release();
            return timeInMillis;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * The validity check sits outside any try, so an invalid descriptor throws
     * IllegalArgumentException to the caller instead of returning -1.
     */
    public final long getDurationFromDescriptor(AssetFileDescriptor afd) {

        final FileDescriptor fd = afd.getFileDescriptor();
        if (!fd.valid())
            throw new IllegalArgumentException("got invalid FileDescriptor for ");
        return getDurationFromFileDescriptor(fd);
    }

    /**
     * Returns the frame nearest 1 microsecond, since getFrameAtTime takes microseconds. Returns
     * null for a null or invalid descriptor or a failed release.
     */
    public final Bitmap getFrameFromDescriptor(Context ctx, AssetFileDescriptor afd) {

        if (afd == null) {
            return null;
        }
        try {
            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            final FileDescriptor fd = afd.getFileDescriptor();
            if (!fd.valid())
                throw new IllegalArgumentException("got invalid FileDescriptor for ");
            // A negative declared length means the length is unknown, so the whole descriptor is
            // read. Otherwise only the asset's own byte range is used: offset 4096 with length
            // 10000 reads bytes 4096 through 14095.
            long length = afd.getDeclaredLength();
            if (length < 0) {
                try {
                    mmr.setDataSource(fd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mmr.setDataSource(fd, afd.getStartOffset(), afd.getDeclaredLength());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Bitmap bitmap = mmr.getFrameAtTime(1);
            mmr.release();
            return bitmap;
        } catch (IllegalArgumentException | IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the Context overload of setDataSource to resolve the Uri. A failing setDataSource is
     * logged, and a frame is still requested and returned as given.
     */
    public final Bitmap getFrameFromUri(Context ctx, Uri uri) {

        if (uri == null) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            mmr.setDataSource(ctx, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = mmr.getFrameAtTime(1);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
