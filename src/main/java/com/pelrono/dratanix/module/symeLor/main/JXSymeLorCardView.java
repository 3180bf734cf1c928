/*
 * Builds one template card: an asset video at the top and, below it, a strip split into a left
 * part with a title and subtitle and a right part with a use button. Only the six-argument
 * constructor stores the texts, the asset name and the item type and builds the views. It builds
 * the video first so the strip can be placed under it. A button click sends the card's item type
 * to a weakly held UseListener. The video is released when the card turns invisible, restarted
 * when it turns visible, and rebuilt when the player reports an open timeout.
 */
package com.pelrono.dratanix.module.symeLor.main;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.ui.JXFastVideoView;

import app.util.ViewRotationUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class JXSymeLorCardView extends JXBaseConstraintLayout implements
        JXFastVideoView.PlaybackListener {

    public static final String TAG = "JXSymeLorCardView";

    /**
     * Id of the current video view; addTopContainer and onOpenTimeout use it to constrain the
     * strip below the video.
     */
    public int videoViewId;
    /**
     * Holds the id of topContainer; the title and bottom containers are anchored to it.
     */
    public int videoContainerId;
    public ConstraintLayout topContainer;
    public int titleContainerId;
    public ConstraintLayout titleContainer;
    public int bottomContainerId;
    public ConstraintLayout bottomContainer;
    public int titleTextId;
    /**
     * Set only by the six-argument constructor; every view builder creates its children with it.
     */
    public Context cardContext;
    public JXFastVideoView videoView;
    public String videoAsset;
    public String titleText;
    public String subtitleText;
    /**
     * Stored as the use button's tag and sent back to the listener on click.
     */
    public int itemType;

    public WeakReference<UseListener> listener;

    public interface UseListener {
        void onUseClick(int itemType);
    }

    public JXSymeLorCardView(@NonNull Context context) {
        super(context);
    }

    public JXSymeLorCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sorts the display size so screenWidth is the shorter side: a 2340 x 1080 landscape display
     * gives screenWidth 1080 and screenHeight 2340. Every field is assigned before initViews
     * because the builders read them.
     */
    public JXSymeLorCardView(@NonNull Context context, @Nullable AttributeSet attrs, String videoAsset, String titleText, String subtitleText, int itemType) {
        super(context, attrs);
        this.videoAsset = videoAsset;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.itemType = itemType;
        this.cardContext = context;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int minSize = metrics.widthPixels;
        int maxSize = metrics.heightPixels;
        this.screenWidth = minSize < maxSize ? minSize : maxSize;
        this.screenHeight = minSize < maxSize ? maxSize : minSize;
        initViews();
    }

    public final void initViews(){
        // The video must come first, because addTopContainer reads videoViewId, which is set
        // there.
        addVideoView();
        addTopContainer();
    }

    /**
     * The strip takes 20% of the card's height and lies between the bottom of the video and the
     * bottom of the card.
     */
    public final void addTopContainer(){
        ConstraintLayout topContainer = new ConstraintLayout(cardContext);
        ViewRotationUtils.ensureViewId(topContainer);
        this.videoContainerId = topContainer.getId();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.matchConstraintPercentHeight = 0.2f;
        layoutParams.leftToLeft = this.viewId;
        layoutParams.rightToRight = this.viewId;
        layoutParams.topToBottom = videoViewId;
        layoutParams.bottomToBottom = this.viewId;
        topContainer.setLayoutParams(layoutParams);
        // The field is set before the two builders below, because they add their containers into
        // it.
        this.topContainer = topContainer;
        addView(topContainer);
        addTitleContainer();
        addBottomContainer();
    }

    public final void addTitleContainer(){
        ConstraintLayout titleContainer = new ConstraintLayout(cardContext);
        ViewRotationUtils.ensureViewId(titleContainer);
        this.titleContainerId = titleContainer.getId();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The left 72% of the strip; the bottom container takes the remaining 28%.
        layoutParams.matchConstraintPercentWidth = 0.72f;
        layoutParams.leftToLeft = videoContainerId;
        layoutParams.topToTop = videoContainerId;
        layoutParams.bottomToBottom = videoContainerId;
        titleContainer.setLayoutParams(layoutParams);
        this.titleContainer = titleContainer;
        topContainer.addView(titleContainer);
        // A null or empty title or subtitle adds no text view.
        if (this.titleText != null && !this.titleText.isEmpty()){
            addTitleText();
        }
        if (this.subtitleText != null && !this.subtitleText.isEmpty()){
            addSubtitleText();
        }
    }

    public final void addBottomContainer() {
        ConstraintLayout bottomContainer = new ConstraintLayout(cardContext);
        ViewRotationUtils.ensureViewId(bottomContainer);
        this.bottomContainerId = bottomContainer.getId();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.matchConstraintPercentWidth = 0.28f;
        // Starts at the right edge of the title container and runs to the right edge of the strip.
        layoutParams.leftToRight = this.titleContainerId;
        layoutParams.rightToRight = this.videoContainerId;
        layoutParams.topToTop = this.videoContainerId;
        layoutParams.bottomToBottom = this.videoContainerId;
        bottomContainer.setLayoutParams(layoutParams);
        this.bottomContainer = bottomContainer;
        topContainer.addView(bottomContainer);
        addUseButton();
    }

    public final void addTitleText() {
        TextView titleTextView = new TextView(cardContext);
        ViewRotationUtils.ensureViewId(titleTextView);
        titleTextView.setText(titleText);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setTextSize(16);
        titleTextView.setSingleLine(true);
        // valueOf("END") yields TruncateAt.END, so long text ends in an ellipsis on its single
        // line.
        titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // The subtitle is placed under this view through titleTextId.
        this.titleTextId = titleTextView.getId();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int)(6 * density);
        layoutParams.leftToLeft = titleContainerId;
        layoutParams.topToTop = titleContainerId;
        this.titleContainer.addView(titleTextView, layoutParams);
    }

    public final void addSubtitleText(){
        TextView titleTextView = new TextView(cardContext);
        ViewRotationUtils.ensureViewId(titleTextView);
        titleTextView.setText(subtitleText);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setTextSize(12);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int)(6 * density);
        layoutParams.leftToLeft = titleContainerId;
        layoutParams.topToBottom = titleTextId;
        this.titleContainer.addView(titleTextView, layoutParams);
    }

    public final void addUseButton(){
        Button button = new Button(cardContext);
        ViewRotationUtils.ensureViewId(button);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(com.aochuan.dratanix.R.color.appThemeYellow));
        background.setStroke((int) (1 * density), getResources().getColor(com.aochuan.dratanix.R.color.black)); // 边框
        background.setCornerRadius(16 * density); // 圆角半径
        button.setBackground(background);
        button.setText(getResources().getString(com.aochuan.dratanix.R.string.to_use));
        button.setTextColor(0xff000000);
        button.setTextSize(12);
        // The tag carries itemType to the click handler, which unboxes it back to int.
        button.setTag(this.itemType);
        button.setPadding(0, 0, 0, 0);
        // Both the View minimums and the TextView minimums are cleared, so Button's default
        // minimum size does not override the size set by the constraints.
        button.setMinimumHeight(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinWidth(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the call when no listener was set or the listener has been collected.
                if (listener != null && listener.get() != null){
                    listener.get().onUseClick((int)v.getTag());
                }
            }
        });
        // Constrained on all four sides, the button is centred in the bottom container: its height
        // is 80% of the container's and its width is the container's width less the margins.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.matchConstraintPercentHeight = 0.8F;
        layoutParams.rightMargin = (int)(10 * density);
        layoutParams.topMargin = (int)(5 * density);
        layoutParams.leftToLeft = bottomContainerId;
        layoutParams.bottomToBottom = bottomContainerId;
        layoutParams.rightToRight = bottomContainerId;
        layoutParams.topToTop = bottomContainerId;
        this.bottomContainer.addView(button, layoutParams);
    }

    public final void addVideoView() {
        AssetManager assetManager = cardContext.getAssets();
        // If openFd throws, for example for a missing asset or one stored compressed, the trace is
        // printed and afd stays null when it is passed to the player.
        AssetFileDescriptor afd = null;
        try {
            afd = assetManager.openFd(videoAsset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JXFastVideoView fastVideoView = new JXFastVideoView(cardContext,
                null, null, null, afd, 1, -1, 10, true, false);
        // Registers this card for the player's callbacks, such as onOpenTimeout.
        fastVideoView.listener = this;
        videoViewId = fastVideoView.getId();
        this.videoView = fastVideoView;
        // The video spans the card's width from the top, with a 16:9 ratio and an 80% height
        // percent; the strip is anchored to its bottom.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.matchConstraintPercentHeight = 0.8F;
        layoutParams.dimensionRatio = "16:9";
        layoutParams.leftToLeft = this.viewId;
        layoutParams.rightToRight = this.viewId;
        layoutParams.topToTop = this.viewId;

        fastVideoView.setLayoutParams(layoutParams);
        addView(fastVideoView);
    }

    /**
     * Keeps the listener weakly, so the card does not keep it reachable.
     */
    public void setListener(UseListener listener){
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Fires for changes on this view or any ancestor: INVISIBLE releases the player and
        // VISIBLE restarts it, while GONE leaves the player as it is.
        if (visibility == View.INVISIBLE){
            if (videoView != null) {
                videoView.release();
            }
        } else if (visibility == View.VISIBLE){
            if (videoView != null) {
                videoView.restart();
            }
        }
    }

    /**
     * No work is done on video info or on playback stop; only the open timeout is handled.
     */
    @Override
    public void onVideoInfo() {

    }

    /**
     * Does nothing if no video view exists; otherwise it drops the old view and builds a new one
     * from the same asset.
     */
    @Override
    public void onOpenTimeout() {
        if (videoView != null){
            // Rebuilds the player. addVideoView updates videoViewId first, so the top
            // container is re-pointed at the new view's id.
            removeView(videoView);
            addVideoView();
            ((ConstraintLayout.LayoutParams)topContainer.getLayoutParams()).topToBottom = videoViewId;
        }
    }

    @Override
    public void onPlaybackStopped() {

    }
}
