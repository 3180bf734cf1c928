/*
 * Builds, in code, an expanded panel: a header strip with a shrink button, a 16:9 still image
 * covered by a muted looping video, a thin white divider, and a rounded card holding a second
 * still and muted looping video, all fed from one JXMireLorModel. setupViews adds the pieces in a
 * fixed order, because each piece is constrained to an id that the piece before it saved in a
 * field. Both videos load from asset paths taken from the model and stay invisible until their
 * first frame renders. When FastVideoView reports an open timeout, the listeners made in
 * initScreenMetrics rebuild the video. A tap on the shrink button goes to a weakly held
 * FoldListener, and playback stops on request or when the window becomes GONE.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.record;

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
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.camera.mireLorView.widget.FastVideoView;
import com.pelrono.dratanix.ui.JXRadiusCardView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import util.ViewIdUtils;

public class JXGalviRixTemplateUnfoldView extends JXBaseConstraintLayout {
    public final static String TAG = JXGalviRixTemplateUnfoldView.class.getSimpleName();
    public JXMireLorModel model;
    /**
     * Held weakly, so this view does not keep the listener alive; the caller must keep its own
     * strong reference, or fold taps are dropped once the listener is collected.
     */
    public WeakReference<FoldListener> listenerRef;

    /**
     * Each of these ids is written by the add method that creates the matching view and read by
     * the methods that run after it to use as a constraint anchor, so any rebuild that creates a
     * new view must refresh both its id and every constraint pointing at it.
     */
    public int titleId;
    public int videoIconId;
    public int shrinkIconId;
    public int topVideoId;
    public int bottomCardId;
    public int containerId;
    public int spacerId;

    public TextView titleView;
    public ImageView videoIcon;
    public ImageView shrinkIcon;
    public FastVideoView topVideo;
    public FastVideoView bottomVideo;
    public View topSpacer;

    public ImageView topImage;
    public ImageView bottomImage;
    public CardView bottomCard;

    /**
     * Assigned in initScreenMetrics and handed to each FastVideoView as it is built; whatever the
     * field holds at that moment is what the video gets.
     */
    public FastVideoView.OpenTimeoutListener topTimeoutListener;
    public FastVideoView.OpenTimeoutListener bottomTimeoutListener;

    public JXGalviRixTemplateUnfoldView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixTemplateUnfoldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor builds the children and wires the shrink tap; the one- and
     * two-argument forms leave every view field null, which the null checks in stopVideos,
     * releaseVideos and updateModel allow for.
     */
    public JXGalviRixTemplateUnfoldView(@NonNull Context context, @Nullable AttributeSet attrs, JXMireLorModel model) {
        super(context, attrs);

        setupViews(model);
        setupClickListener();
    }

    /**
     * Order matters: the top image and video anchor below containerId, the spacer below
     * topVideoId, the card below spacerId, and the bottom video goes inside bottomCard, so moving
     * a call earlier leaves it reading an id or view not yet set.
     */
    public final void setupViews(JXMireLorModel model) {
        this.model = model;
        applyDefaultDialogStyle();

        // 添加按指定顺序布局的视图
        addContainer();
        addTopImage();
        addTopVideo();
        addSpacerView();
        addBottomCard();
        addBottomVideo();
    }

    /**
     * Must run after setupViews, because shrinkIcon is created inside addContainer; before that
     * the null check turns this into a no-op.
     */
    public final void setupClickListener() {
        if (shrinkIcon != null) {
            shrinkIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks both the reference and its target, so a tap after the listener has
                    // been collected does nothing.
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onFold();
                    }
                }
            });
        }
    }

    /**
     * The title sits between the video icon and the shrink icon, so addVideoIcon and addShrinkIcon
     * must already have run to fill videoIconId and shrinkIconId. The zero width lets those
     * constraints set its span, and text too long for one line ends in an ellipsis.
     */
    public final void addTitle(ConstraintLayout container) {
        int containerIdLocal = container.getId();
        TextView titleView = new TextView(context);
        ViewIdUtils.ensureViewId(titleView);
        titleView.setText(model.getName()); // 设置标题
        titleView.setTextSize(14);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        this.titleId = titleView.getId(); // 保存标题ID



        // 设置约束：左上下参照image, 右参照shrinkImage
        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(
                0, // MATCH_CONSTRAINT
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // The (int) cast truncates: at density 2.625, 5 × 2.625 = 13.125 becomes 13 px.
        titleParams.leftMargin = (int) (5 * density); // 5dp 转换为像素
        titleParams.leftToRight = videoIconId; // 左约束到image的右边
        titleParams.topToTop = containerIdLocal;  // 顶部约束到容器顶部
        titleParams.bottomToBottom = containerIdLocal; // 底部约束到容器底部
        titleParams.rightToLeft = shrinkIconId; // 右约束到shrinkImage的左边
        titleView.setLayoutParams(titleParams);

        container.addView(titleView);

        this.titleView = titleView;
    }

    /**
     * Makes a fixed 15dp square icon, pinned to the container's left edge and centred vertically
     * by its top and bottom constraints; the explicit size overwrites the WRAP_CONTENT passed to
     * the constructor.
     */
    public final void addVideoIcon(ConstraintLayout container) {
        int containerIdLocal = container.getId();
        ImageView imageView = new ImageView(context);
        ViewIdUtils.ensureViewId(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.video_template_icon);
        this.videoIconId = imageView.getId(); // 保存ImageView ID

        // 设置约束：左上下参照容器，宽高15dp
        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        imageParams.width = (int) (15 * density); // 15dp 转换为像素
        imageParams.height = (int) (15 * density); // 15dp 转换为像素
        imageParams.leftToLeft = containerIdLocal; // 左边约束到父容器
        imageParams.topToTop = containerIdLocal; // 顶部约束到父容器
        imageParams.bottomToBottom = containerIdLocal; // 底部约束到父容器
        imageView.setLayoutParams(imageParams);


        this.videoIcon = imageView;
        container.addView(imageView);
    }

    /**
     * Same pattern as addVideoIcon, but 20dp and pinned to the right edge; its id is saved so it
     * can serve as the title's right anchor.
     */
    public final void addShrinkIcon(ConstraintLayout container) {
        int containerIdLocal = container.getId();
        ImageView imageView = new ImageView(context);
        ViewIdUtils.ensureViewId(imageView);
        this.shrinkIconId = imageView.getId(); // 保存ImageView ID
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.video_template_shrink_icon);

        // 设置约束：右上下参照容器，宽高20dp
        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        imageParams.width = (int) (20 * density); // 20dp 转换为像素
        imageParams.height = (int) (20 * density); // 20dp 转换为像素
        imageParams.rightToRight = containerIdLocal; // 右边约束到父容器
        imageParams.topToTop = containerIdLocal; // 顶部约束到父容器
        imageParams.bottomToBottom = containerIdLocal; // 底部约束到父容器
        imageView.setLayoutParams(imageParams);

        this.shrinkIcon = imageView;
        container.addView(imageView);
    }

    /**
     * Creates the header strip at the top of this layout and puts the shrink icon inside it;
     * containerId is saved so the top image and video can sit below the strip.
     */
    public final void addContainer() {
        int viewIdLocal = viewId;
        // 创建ConstraintLayout
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        ViewIdUtils.ensureViewId(constraintLayout);
        containerId = constraintLayout.getId();

        // 设置约束：宽占满父容器，高36dp
        ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        constraintParams.leftMargin = (int) (5 * density); // 5dp 转换为像素
        constraintParams.rightMargin = (int) (5 * density); // 5dp 转换为像素
        constraintParams.topMargin = (int) (5 * density); // 5dp 转换为像素
        constraintParams.bottomMargin = (int) (5 * density); // 5dp 转换为像素
        // Replaces the WRAP_CONTENT height: at density 3.0 the strip is 36 × 3 = 108 px tall with
        // 15 px margins.
        constraintParams.height = (int) (36 * density); // 36dp 转换为像素
        constraintParams.leftToLeft = viewIdLocal; // 左边约束到父容器
        constraintParams.rightToRight = viewIdLocal; // 右边约束到父容器
        constraintParams.topToTop = viewIdLocal; // 顶部约束到父容器
        constraintLayout.setLayoutParams(constraintParams);

        addView(constraintLayout);
        addShrinkIcon(constraintLayout);
    }

    /**
     * Calls model.getThumbnail() without a null check, so model must be non-null by this point.
     */
    public final void addTopImage() {
        int viewIdLocal = viewId;
        ImageView topImage = new ImageView(context);
        ViewIdUtils.ensureViewId(topImage);
        topImage.setScaleType(ImageView.ScaleType.FIT_XY);
        topImage.setImageBitmap(model.getThumbnail());
        this.topImage = topImage;

        // 设置约束：宽占满父容器，16:9比例，位于容器下方
        ConstraintLayout.LayoutParams topImageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        // Both dimensions are MATCH_CONSTRAINT, so the width spans the left and right constraints
        // and the height follows the ratio: a 1080 px width gives 1080 × 9 / 16 = 607.5 px.
        topImageParams.dimensionRatio = "16:9";
        topImageParams.leftToLeft = viewIdLocal; // 左边约束到父容器
        topImageParams.rightToRight = viewIdLocal; // 右边约束到父容器
        topImageParams.topToBottom = containerId;
        topImage.setLayoutParams(topImageParams);

        addView(topImage);
    }

    /**
     * Uses the same constraints as the top image, so the video covers it exactly; because it is
     * added later, it is drawn above the image.
     */
    public final void addTopVideo() {
        int viewIdLocal = viewId;
        FastVideoView topVideo = new FastVideoView(context);
        ViewIdUtils.ensureViewId(topVideo);
        topVideo.setOnOpenTimeoutListener(topTimeoutListener);
        this.topVideo = topVideo;
        this.topVideoId = topVideo.getId();

        // 设置约束：宽占满父容器，16:9比例，位于容器下方
        ConstraintLayout.LayoutParams topImageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        topImageParams.dimensionRatio = "16:9";
        topImageParams.leftToLeft = viewIdLocal; // 左边约束到父容器
        topImageParams.rightToRight = viewIdLocal; // 右边约束到父容器
        topImageParams.topToBottom = containerId;
        topVideo.setLayoutParams(topImageParams);

        addView(topVideo);

        // Once the source is prepared, the video is hidden until the player reports its first
        // rendered frame, so the thumbnail underneath stays in view meanwhile; playback then loops
        // from the start with both volumes at zero.
        topVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                topVideo.setVisibility(INVISIBLE);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            topVideo.setVisibility(VISIBLE);
                        }
                        // Returns true for every info event, not only rendering start.
                        return true;
                    }
                });
                mp.setLooping(true); // 设置循环播放
                mp.seekTo(0);
                mp.start();
                mp.setVolume(0f, 0f);
            }
        });

        topVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Stops playback and returns true to report the error as handled; the video is not
                // reloaded here.
                topVideo.stopPlayback();

                return true;
            }
        });

        if (model != null) {
            // The asset path is the model's tag cast to String, so a tag of any other type throws
            // ClassCastException. If openFd throws IOException, for example on a missing path, the
            // catch below leaves this video with no source.
            String videoPath = (String) model.getTag();
            // 从assets目录加载视频
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(videoPath);
                topVideo.setVideoAssetFileDescriptor(afd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a 2dp white divider under the top video; its id is kept so the bottom card can sit
     * beneath it.
     */
    public final void addSpacerView() {
        View spacerView = new View(context);
        ViewIdUtils.ensureViewId(spacerView);
        spacerView.setBackgroundColor(android.graphics.Color.WHITE);
        this.spacerId = spacerView.getId(); // 保存spacer视图的ID
        this.topSpacer = spacerView; // 保存spacer视图的引用

        // 创建ConstraintLayout的LayoutParams
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        layoutParams.height = (int) (2 * density); // 2dp 转换为像素
        // Anchors to the topVideoId current at this call; the top timeout handler re-points this
        // constraint when it replaces the video.
        layoutParams.topToBottom = topVideoId; // 位于topVideo下方
        layoutParams.leftToLeft = layoutParams.rightToRight = viewId;
        spacerView.setLayoutParams(layoutParams);

        addView(spacerView);
    }

    public final void addBottomCard() {
        // Inflating with a null root drops any layout params on the XML root, so cardParams below
        // decide the size; the cast requires that root to be a ConstraintLayout.
        ConstraintLayout radiusCardView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.radius_card_view, null);

        ConstraintLayout.LayoutParams cardParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        cardParams.dimensionRatio = "16:9";
        cardParams.topToBottom = spacerId; // 相对于spacer视图定位
        cardParams.leftToLeft = viewId;
        cardParams.rightToRight = viewId;
        radiusCardView.setLayoutParams(cardParams);

        addView(radiusCardView);

        // The inflated layout must contain a view with id radiusCardView, or getId below throws
        // NullPointerException.
        JXRadiusCardView cardView = radiusCardView.findViewById(R.id.radiusCardView);
        int cardViewId = cardView.getId();
        this.bottomCard = cardView;
        this.bottomCardId = cardViewId; // 保存CardView ID

        ImageView topImage = new ImageView(context);
        ViewIdUtils.ensureViewId(topImage);
        topImage.setScaleType(ImageView.ScaleType.FIT_XY);
        topImage.setImageBitmap(model.getPreview());
        this.bottomImage = topImage;

        ConstraintLayout.LayoutParams topImageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        topImageParams.leftToLeft = cardViewId; // 左边约束到父容器
        topImageParams.rightToRight = cardViewId; // 右边约束到父容器
        topImageParams.topToTop = cardViewId; // 顶部约束到父容器
        topImageParams.bottomToBottom = cardViewId;
        topImage.setLayoutParams(topImageParams);

        // The image goes into the card first, so the bottom video added later draws over it.
        cardView.addView(topImage);
    }

    /**
     * Mirrors addTopVideo, but places the player inside bottomCard at MATCH_PARENT size, so
     * addBottomCard must have run first or bottomCard.addView throws NullPointerException.
     */
    public final void addBottomVideo() {
        FastVideoView topVideo = new FastVideoView(context);
        ViewIdUtils.ensureViewId(topVideo);
        topVideo.setOnOpenTimeoutListener(bottomTimeoutListener);
        this.bottomVideo = topVideo;

        ConstraintLayout.LayoutParams topImageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        topImageParams.leftToLeft = bottomCardId; // 左边约束到父容器
        topImageParams.rightToRight = bottomCardId; // 右边约束到父容器
        topImageParams.topToTop = bottomCardId; // 顶部约束到父容器
        topImageParams.bottomToBottom = bottomCardId;
        topVideo.setLayoutParams(topImageParams);

        this.bottomCard.addView(topVideo);

        topVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                topVideo.setVisibility(INVISIBLE);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            topVideo.setVisibility(VISIBLE);
                        }
                        return true;
                    }
                });
                mp.setLooping(true); // 设置循环播放
                mp.seekTo(0);
                mp.start();
                mp.setVolume(0f, 0f);
            }
        });

        topVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                topVideo.stopPlayback();

                return true;
            }
        });

        if (model != null) {
            // Unlike the top video, this asset path is the model's title.
            String videoPath = model.getTitle();
            // 从assets目录加载视频
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(videoPath);
                topVideo.setVideoAssetFileDescriptor(afd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each video is checked because the short constructors build none.
     */
    public void stopVideos() {
        if (topVideo != null) {
            topVideo.stopPlayback();
        }
        if (bottomVideo != null) {
            bottomVideo.stopPlayback();
        }
    }

    /**
     * Makes the same stopPlayback calls as stopVideos.
     */
    public void releaseVideos() {
        if (topVideo != null) {
            topVideo.stopPlayback();
        }
        if (bottomVideo != null) {
            bottomVideo.stopPlayback();
        }
    }

    /**
     * Swaps in the new model and pushes its name, thumbnail, preview and both asset paths into the
     * existing views without rebuilding them; a failed openFd is only printed, and that video
     * keeps its previous source.
     */
    public void updateModel(JXMireLorModel model) {
        this.model = model;

        if (titleView != null) {
            titleView.setText(model.getName());
        }

        if (topVideo != null) {
            // topImage is used under the topVideo check because setupViews creates the two
            // together; bottomImage and bottomVideo pair the same way.
            topImage.setImageBitmap(this.model.getThumbnail());
            String videoPath = (String) this.model.getTag();
            // 从assets目录加载视频
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(videoPath);
                topVideo.setVideoAssetFileDescriptor(afd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bottomVideo != null) {
            bottomImage.setImageBitmap(this.model.getPreview());
            String videoPath = this.model.getTitle();
            // 从assets目录加载视频
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(videoPath);
                bottomVideo.setVideoAssetFileDescriptor(afd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setFoldListener(FoldListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // This override acts only on GONE; INVISIBLE stops nothing here.
        if (visibility == GONE) {
            if (topVideo != null) {
                topVideo.stopPlayback();
            }
            if (bottomVideo != null) {
                bottomVideo.stopPlayback();
            }
        }
    }

    public void setVisible(int visible) {
        setVisibility(visible);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        // 打开超时时重建视频视图
        topTimeoutListener = new FastVideoView.OpenTimeoutListener() {
            @Override
            public void onOpenTimeout() {
                if (topVideo != null) {
                    // Discards the stalled player and builds a fresh one with a new id; the
                    // rebuild hands this same listener to the new player.
                    removeView(topVideo);
                    addTopVideo();
                    // The divider was constrained to the old id, so it is re-pointed at the new
                    // one; without this, the divider would keep pointing at a removed view, and so
                    // would the card anchored below it.
                    ConstraintLayout.LayoutParams topSpacerParams = (ConstraintLayout.LayoutParams) topSpacer.getLayoutParams();
                    topSpacerParams.topToBottom = topVideoId;
                }
            }
        };

        bottomTimeoutListener = new FastVideoView.OpenTimeoutListener() {
            @Override
            public void onOpenTimeout() {
                if (bottomVideo != null) {
                    // Nothing is constrained to the bottom video's id, so rebuilding it inside the
                    // card needs no re-anchoring.
                    bottomCard.removeView(bottomVideo);
                    addBottomVideo();
                }
            }
        };
    }

    /**
     * Implemented by the owner that collapses this panel when the shrink icon is tapped.
     */
    public interface FoldListener {
        void onFold();
    }
}
