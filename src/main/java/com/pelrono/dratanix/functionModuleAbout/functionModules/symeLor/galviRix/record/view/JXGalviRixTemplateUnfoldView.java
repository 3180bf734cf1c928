/*
 * Builds, entirely in code, an expanded card for one JXMireLorModel: a 24dp header strip with a
 * shrink icon, a 16:9 small video over its cover image, a 2dp white divider, and a rounded 16:9
 * card holding a large video over its own cover. setupViews creates the pieces in a fixed order
 * because each step anchors its constraints to an id saved by an earlier step (mediaContainerId,
 * smallVideoId, dividerId, cardViewId). Both videos load from the app's assets, play muted in a
 * loop, and stay hidden until their first frame renders, so the cover underneath shows in the
 * meantime. The listeners made in init rebuild a video view that reports an open timeout, and a
 * tap on the shrink icon is forwarded to a weakly held OnShrinkListener.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.widget.FastVideoView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other.JXRadiusCardView;

import views.ViewHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class JXGalviRixTemplateUnfoldView extends JXBaseConstraintLayout {
    public final static String TAG = JXGalviRixTemplateUnfoldView.class.getSimpleName();

    /**
     * Ids are saved as each child is created, and later steps of setupViews read them as
     * constraint anchors, so a field read before its step has run still holds 0.
     */
    public int mediaContainerId, shrinkViewId;
    public int smallVideoId, dividerId, titleViewId, iconViewId;
    public int cardViewId;
    /**
     * Source of the title, the cover bitmaps and the asset paths; updateContent replaces it.
     */
    public JXMireLorModel model;

    public ImageView shrinkView;
    public TextView titleView;
    public ImageView iconView;
    public FastVideoView smallVideoView;
    public ImageView smallCoverView;
    public View dividerView;
    public CardView cardView;
    public FastVideoView largeVideoView;
    public ImageView largeCoverView;

    /**
     * Held weakly, so the shrink icon does nothing once the listener has been collected; the
     * caller must keep its own strong reference.
     */
    public WeakReference<OnShrinkListener> shrinkListenerRef;
    /**
     * Created in init and passed to each new video view; createSmallVideo and createLargeVideo
     * read them, so init must run before those, or null is passed instead.
     */
    public FastVideoView.OpenTimeoutListener smallVideoTimeoutListener, largeVideoTimeoutListener;

    public JXGalviRixTemplateUnfoldView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixTemplateUnfoldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor builds the children; the two shorter ones leave the view empty.
     * bindShrinkClick must follow setupViews because it needs shrinkView, which addShrinkIcon
     * creates.
     */
    public JXGalviRixTemplateUnfoldView(@NonNull Context context, @Nullable AttributeSet attrs, JXMireLorModel model) {
        super(context, attrs);
        setupViews(model);
        bindShrinkClick();
    }

    public final void addMediaContainer() {
        ConstraintLayout mediaContainer = new ConstraintLayout(context);
        ViewHelper.apply(mediaContainer);
        this.mediaContainerId = mediaContainer.getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int)((float)5.0f * density);
        params.rightMargin = (int)((float)5.0f * density);
        params.topMargin = (int)((float)5.0f * density);
        params.bottomMargin = (int)((float)5.0f * density);
        // The WRAP_CONTENT height given to the constructor is replaced here by a fixed 24dp; at
        // density 2.0 that makes the strip 48px tall with 10px margins on every side.
        params.height = (int)((float)24.0f * density);
        params.leftToLeft = layoutId;
        params.rightToRight = layoutId;
        params.topToTop = layoutId;
        mediaContainer.setLayoutParams(params);
        addView(mediaContainer);
        addShrinkIcon(mediaContainer);
    }

    /**
     * Fills the space between the icon and the shrink icon: a MATCH_CONSTRAINT width plus a single
     * line with end ellipsis cuts a long title short instead of wrapping it. Because it reads
     * iconViewId and shrinkViewId, addIconView and addShrinkIcon must already have run on the same
     * container, and model must be non-null.
     */
    public final void addTitleView(ConstraintLayout mediaContainer) {
        int containerId = mediaContainer.getId();
        TextView titleView = new TextView(context);
        ViewHelper.apply(titleView);
        titleView.setText(model.getTitle());
        titleView.setTextSize(14.0f);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        // valueOf("END") resolves to TruncateAt.END; any other spelling would throw
        // IllegalArgumentException.
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        this.titleViewId = titleView.getId();

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int)((float)5.0f * density);
        params.leftToRight = this.iconViewId;
        params.rightToLeft = shrinkViewId;
        params.topToTop = containerId;
        params.bottomToBottom = containerId;
        titleView.setLayoutParams(params);
        this.titleView = titleView;

        mediaContainer.addView(titleView);
    }

    /**
     * Adds a 15dp square icon pinned to the container's left edge and centred vertically by the
     * paired top and bottom constraints; its id is stored for addTitleView to anchor against.
     */
    public final void addIconView(ConstraintLayout mediaContainer) {
        int containerId = mediaContainer.getId();

        ImageView imageView = new ImageView(context);
        ViewHelper.apply(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.video_template_icon);
        this.iconViewId = imageView.getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.width = (int)((float)15.0f * density);
        params.height = (int)((float)15.0f * density);
        params.leftToLeft = containerId;
        params.topToTop = containerId;
        params.bottomToBottom = containerId;
        imageView.setLayoutParams(params);
        this.iconView = imageView;

        mediaContainer.addView(imageView);
    }

    /**
     * Adds a 20dp square shrink icon on the container's right edge, centred vertically;
     * bindShrinkClick later attaches the click handler to the view stored here.
     */
    public final void addShrinkIcon(ConstraintLayout mediaContainer) {
        int containerId = mediaContainer.getId();
        ImageView imageView = new ImageView(context);
        ViewHelper.apply(imageView);
        this.shrinkViewId = imageView.getId();
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.video_template_shrink_icon);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.width = (int)((float)20.0f * density );
        params.height = (int)((float)20.0f * density);
        params.rightToRight = containerId;
        params.topToTop = containerId;
        params.bottomToBottom = containerId;
        imageView.setLayoutParams(params);
        this.shrinkView = imageView;

        mediaContainer.addView(imageView);
    }

    /**
     * model is stored first because the cover and video steps read it. Order matters: the cover
     * and small video hang below mediaContainerId, the divider below smallVideoId, the card below
     * dividerId, and the large video goes inside cardView. Moving a step earlier leaves it
     * anchored to id 0, or, for createLargeVideo, dereferencing a null cardView.
     */
    public final void setupViews(JXMireLorModel model) {
        this.model = model;
        prepareViews();
        addMediaContainer();
        addCoverImage();
        createSmallVideo();
        addDivider();
        addCardView();
        createLargeVideo();
    }

    public final void addDivider() {
        View divider = new View(context);
        ViewHelper.apply(divider);
        divider.setBackgroundColor(Color.WHITE);
        this.dividerId = divider.getId();
        this.dividerView = divider;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        // Height starts at 0 and is set here to 2dp, for example 6px at density 3.0.
        params.height = (int)((float)2.0f * density);
        // Anchored to the small video rather than its cover; after the small video is rebuilt, the
        // timeout listener in init points this constraint at the new id.
        params.topToBottom = smallVideoId;
        params.leftToLeft = layoutId;
        params.rightToRight = layoutId;
        divider.setLayoutParams(params);
        addView(divider);
    }

    /**
     * Cover for the small video, with the same anchor and 16:9 ratio, so the video added after it
     * sits exactly on top. model must be non-null here, unlike in createSmallVideo, which checks
     * it.
     */
    public final void addCoverImage() {
        ImageView coverView = new ImageView(context);
        ViewHelper.apply(coverView);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setImageBitmap(model.getSmallCoverBitmap());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Both sizes are MATCH_CONSTRAINT, so height follows width: a parent 1600px wide gives a
        // 1600 by 900 cover.
        params.dimensionRatio = "16:9";
        params.topToBottom = mediaContainerId;
        params.leftToLeft = layoutId;
        params.rightToRight = layoutId;
        coverView.setLayoutParams(params);

        this.smallCoverView = coverView;

        addView(coverView);
    }

    /**
     * Replaces smallVideoView and smallVideoId on every call, so calling it again, as the timeout
     * listener does, needs the divider constraint updated afterwards. Being added last puts the
     * video above the cover in drawing order.
     */
    public final void createSmallVideo() {
        FastVideoView videoView = new FastVideoView(context);
        ViewHelper.apply(videoView);
        videoView.setOnOpenTimeoutListener(smallVideoTimeoutListener);
        this.smallVideoView = videoView;
        this.smallVideoId = videoView.getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.dimensionRatio = "16:9";
        params.topToBottom = mediaContainerId;
        params.leftToLeft = layoutId;
        params.rightToRight = layoutId;
        videoView.setLayoutParams(params);
        addView(videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Hidden when prepared and shown only when rendering of the first frame starts, so
                // the cover underneath stays visible instead of an empty surface. INVISIBLE rather
                // than GONE keeps its size, so the divider anchored to it does not move.
                videoView.setVisibility(View.INVISIBLE);
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                });
                //设置循环
                mediaPlayer.setLooping(true);
                //开始播放视频前，回到初始位置
                mediaPlayer.seekTo(0);
                //播放
                mediaPlayer.start();
                //设置静音
                mediaPlayer.setVolume(0f, 0f);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Releases the player on any error; returning true marks the error as handled, so
                // MediaPlayer does not go on to call a completion listener.
                videoView.release();
                return true;
            }
        });

        // Without a model the view is left with no source. The path is opened from the app's
        // assets; on IOException the stack trace is printed and the video stays without a source,
        // which leaves the cover visible.
        if (this.model != null) {
            String path =(String) this.model.getSmallVideoPath();
            try {
                AssetFileDescriptor dis = context.getAssets().openFd(path);
                videoView.setVideoAssetFileDescriptor(dis);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void addCardView() {
        // Inflated with a null parent, so the root's layout params from XML are not applied; they
        // are set below instead: full width, 16:9 height, under the divider.
        ConstraintLayout cardViewContainer = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.radius_card_view, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.dimensionRatio = "16:9";
        params.topToBottom = dividerId;
        params.leftToLeft = layoutId;
        params.rightToRight = layoutId;
        cardViewContainer.setLayoutParams(params);
        addView(cardViewContainer);

        // The layout must contain a JXRadiusCardView with the id radiusCardView; it is stored as a
        // CardView, and its id anchors the large video.
        JXRadiusCardView cardView = cardViewContainer.findViewById(R.id.radiusCardView);
        int id = cardView.getId();

        this.cardView = cardView;
        this.cardViewId = id;

        // The large cover goes into the card first, so the large video added by createLargeVideo
        // draws over it; model must be non-null here.
        ImageView coverView = new ImageView(context);
        ViewHelper.apply(coverView);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setImageBitmap(model.getLargeCoverBitmap());
        this.largeCoverView = coverView;

        ConstraintLayout.LayoutParams coverParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        coverParams.topToTop = id;
        coverParams.leftToLeft = id;
        coverParams.rightToRight = id;
        coverParams.bottomToBottom = id;
        coverView.setLayoutParams(coverParams);
        cardView.addView(coverView);
    }

    /**
     * Same playback rules as createSmallVideo, but the view is placed inside cardView, so
     * addCardView must have run first. No id is kept for it because nothing is constrained to it.
     */
    public final void createLargeVideo() {
        FastVideoView largeVideoView = new FastVideoView(context);
        ViewHelper.apply(largeVideoView);
        largeVideoView.setOnOpenTimeoutListener(largeVideoTimeoutListener);
        this.largeVideoView = largeVideoView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.topToTop = cardViewId;
        params.leftToLeft = cardViewId;
        params.rightToRight = cardViewId;
        params.bottomToBottom = cardViewId;
        largeVideoView.setLayoutParams(params);
        CardView cardView = this.cardView;
        cardView.addView(largeVideoView);
        largeVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Hidden until the first frame renders, so the large cover shows through in the
                // meantime.
                largeVideoView.setVisibility(View.INVISIBLE);
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            largeVideoView.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                });
                //设置循环
                mediaPlayer.setLooping(true);
                //开始播放视频前，回到初始位置
                mediaPlayer.seekTo(0);
                //播放
                mediaPlayer.start();
                //设置静音
                mediaPlayer.setVolume(0f, 0f);
            }
        });
        largeVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Releases this player on error and marks the error as handled.
                largeVideoView.release();
                return true;
            }
        });

        if (this.model != null) {
            String path = this.model.getLargeVideoPath();
            try {
                AssetFileDescriptor dis = context.getAssets().openFd(path);
                largeVideoView.setVideoAssetFileDescriptor(dis);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases both players; the null checks allow calls before setupViews has created them.
     */
    public void releaseVideos() {
        if (smallVideoView != null) {
            smallVideoView.release();
        }
        if (largeVideoView != null) {
            largeVideoView.release();
        }
    }

    /**
     * Releases both players, with the same steps as releaseVideos.
     */
    public void stopVideos() {
        if (smallVideoView != null) {
            smallVideoView.release();
        }
        if (largeVideoView != null) {
            largeVideoView.release();
        }
    }

    /**
     * Swaps in a new model and reloads the covers and asset sources in place, without rebuilding
     * any view. model must be non-null once the video views exist. A missing asset prints its
     * stack trace and leaves that video without the new source, while its cover has already been
     * updated.
     */
    public void updateContent(JXMireLorModel model) {
        this.model = model;
        if (titleView != null) {
            titleView.setText(model.getTitle());
        }
        if (smallVideoView != null) {
            // smallCoverView is created in the same setupViews pass as smallVideoView, so the
            // guard on the video covers it too.
            smallCoverView.setImageBitmap(this.model.getSmallCoverBitmap());
            String path =(String) this.model.getSmallVideoPath();
            try {
                AssetFileDescriptor dis = context.getAssets().openFd(path);
                smallVideoView.setVideoAssetFileDescriptor(dis);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (largeVideoView != null) {
            largeCoverView.setImageBitmap(this.model.getLargeCoverBitmap());
            String path = this.model.getLargeVideoPath();
            try {
                AssetFileDescriptor dis = context.getAssets().openFd(path);
                largeVideoView.setVideoAssetFileDescriptor(dis);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setShrinkListener(OnShrinkListener listener) {
        shrinkListenerRef = new WeakReference<>(listener);
    }

    /**
     * Builds the two timeout listeners that the video-creating methods pass to each FastVideoView.
     */
    @Override
    public void init() {
        super.init();
        smallVideoTimeoutListener =new FastVideoView.OpenTimeoutListener() {
            @Override
            public void onConnectTimeout() {
                // Discards the stalled view and creates a fresh one through createSmallVideo,
                // which attaches this same listener again, so each later timeout repeats the
                // rebuild. The divider's topToBottom is then pointed at the new smallVideoId; left
                // on the old id, it would lose its anchor.
                if (smallVideoView != null) {
                    removeView(smallVideoView);
                    createSmallVideo();
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dividerView.getLayoutParams();
                    params.topToBottom = smallVideoId;
                }
            }
        };
        largeVideoTimeoutListener = new FastVideoView.OpenTimeoutListener() {
            @Override
            public void onConnectTimeout() {
                // Rebuilds the large video inside the card; nothing is constrained to it, so no
                // anchor needs updating.
                if (largeVideoView != null) {
                    cardView.removeView(largeVideoView);
                    createLargeVideo();
                }
            }
        };
    }

    /**
     * Does nothing if shrinkView has not been created, so it must follow setupViews.
     */
    public final void bindShrinkClick() {
        if (shrinkView != null) {
            shrinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shrinkListenerRef != null && shrinkListenerRef.get() != null) {
                        shrinkListenerRef.get().onShrink();
                    }
                }
            });
        }
    }

    public void setVisible(int visible) {
        setVisibility(visible);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Both players are released only when the window becomes GONE; INVISIBLE or VISIBLE leaves
        // them as they are.
        if (visibility == View.GONE) {
            if (smallVideoView != null) {
                smallVideoView.release();
            }
            if (largeVideoView != null) {
                largeVideoView.release();
            }
        }
    }

    /**
     * Callback for a tap on the shrink icon, delivered through the weak reference.
     */
    public interface OnShrinkListener {
        void onShrink();
    }
}
