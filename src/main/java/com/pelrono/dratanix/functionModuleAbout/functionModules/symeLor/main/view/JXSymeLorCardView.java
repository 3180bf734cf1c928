/*
 * Builds a card with an asset video on top and a strip below it that holds a title, an optional
 * description and a use button, and reports button presses through a weakly held listener. The
 * six-argument constructor stores the card data, records the shorter and longer screen sides in L
 * and M, and then calls initViews. initViews adds the video view first and the strip second. Each
 * later constraint refers to an id captured by an earlier add method, so those methods must run in
 * the order they are called there. Playback follows visibility, and the video view is rebuilt when
 * the player reports a timeout.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.main.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other.JXFastVideoView;

import views.ViewHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class JXSymeLorCardView extends JXBaseConstraintLayout
        implements JXFastVideoView.PlaybackListener{

    public final static String TAG = JXSymeLorCardView.class.getSimpleName();
    /**
     * Ids are read from child views right after ViewHelper.prepare and later used as constraint
     * anchors; each stays 0 until its add method has run.
     */
    public int titleViewId;
    public int leftLayoutId;
    public int rightLayoutId;
    public int rootLayoutId;
    public int videoViewId;
    /**
     * Card data comes only from the six-argument constructor; type becomes the button tag and is
     * handed back to the listener on click.
     */
    public String assetPath;
    public String title;
    public String description;
    public int type;
    public ConstraintLayout rootLayout;
    public ConstraintLayout leftLayout;
    public ConstraintLayout rightLayout;
    public JXFastVideoView videoView;
    /**
     * Held weakly, so the card does not keep its listener alive; once the referent is cleared,
     * clicks are dropped.
     */
    public WeakReference<OnUseClickListener> listenerRef;
    /**
     * Set only by the six-argument constructor; the one- and two-argument constructors leave it
     * null and build no children, so the add methods cannot run on such instances.
     */
    public Context context;

    public JXSymeLorCardView(@NonNull Context context) {
        super(context);
    }

    public JXSymeLorCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXSymeLorCardView(@NonNull Context context, @Nullable AttributeSet attrs, String filePath, String title, String description, int type) {
        super(context, attrs);
        this.assetPath = filePath;
        this.title = title;
        this.description = description;
        this.type = type;
        this.context = context;
        // L gets the shorter and M the longer screen side whatever the orientation, e.g. 1080 by
        // 2340 pixels gives L = 1080 and M = 2340.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        L = (w_screen < h_screen) ? w_screen : h_screen;
        M = (w_screen < h_screen) ? h_screen : w_screen;
        initViews();
    }

    /**
     * These callbacks are no-ops; only onTimeout reacts to the player.
     */
    @Override
    public void onRestart() {}

    @Override
    public void onTimeout() {
        if (videoView != null) {
            // Recreate the video view and anchor the root layout below the new one
            removeView(videoView);
            addVideoView();
            // The new view has a fresh videoViewId, while the strip's top constraint still names
            // the removed view's id, so it is repointed here.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rootLayout.getLayoutParams();
            params.topToBottom = videoViewId;
        }
    }

    @Override
    public void onFirstFrame() {}


    /**
     * Builds the left 72% column of the strip, pinned to its left, top and bottom edges, and fills
     * it with whichever of title and description are non-empty.
     */
    public final void addLeftLayout() {
        ConstraintLayout layout = new ConstraintLayout(context);
        ViewHelper.prepare(layout);
        leftLayoutId = layout.getId();
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.matchConstraintPercentWidth = 0.72f;
        lp.leftToLeft = rootLayoutId;
        lp.topToTop = rootLayoutId;
        lp.bottomToBottom = rootLayoutId;
        layout.setLayoutParams(lp);
        leftLayout = layout;
        rootLayout.addView(leftLayout);
        // The title goes in before the description because the description is anchored below
        // titleViewId.
        if (title != null && !title.isEmpty()) {
            addTitleText();
        }
        if (description != null && !description.isEmpty()) {
            addDescriptionText();
        }
    }

    /**
     * Builds the remaining 28% column to the right of the left column, so addLeftLayout must run
     * first to set leftLayoutId; the column holds only the use button.
     */
    public final void addRightLayout() {
        ConstraintLayout layout = new ConstraintLayout(context);
        ViewHelper.prepare(layout);
        rightLayoutId = layout.getId();
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.matchConstraintPercentWidth = 0.28f;
        lp.leftToRight = leftLayoutId;
        lp.rightToRight = rootLayoutId;
        lp.topToTop = rootLayoutId;
        lp.bottomToBottom = rootLayoutId;
        layout.setLayoutParams(lp);
        rightLayout = layout;
        rootLayout.addView(rightLayout);
        addUseButton();
    }

    /**
     * Opens assetPath from the app's assets and builds the player from its file descriptor; on an
     * IOException the trace is printed and the player is built with a null descriptor.
     */
    public final void addVideoView() {
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JXFastVideoView videoView0 = new JXFastVideoView(
                context, null, null, null, afd, 1,
                -1,
                5, true, false
        );
        // Registers this card for the player callbacks and records the id that addRootLayout and
        // onTimeout anchor the strip to.
        videoView0.playbackListener = this;
        videoViewId = videoView0.getId();
        videoView = videoView0;
        // Full width, with height from 80% of the parent and a 16:9 ratio, anchored to J at left,
        // right and top.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentHeight = 0.8f;
        lp.dimensionRatio = "16:9";
        lp.leftToLeft = J;
        lp.rightToRight = J;
        lp.topToTop = J;
        videoView0.setLayoutParams(lp);
        addView(videoView0);
    }

    /**
     * Builds the bottom strip at 20% of the parent height, below the video view and bottomed on J,
     * so addVideoView must run first; the left and right columns are then added in that order.
     */
    public final void addRootLayout() {
        ConstraintLayout layout = new ConstraintLayout(context);
        ViewHelper.prepare(layout);
        rootLayoutId = layout.getId();
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentHeight = 0.2f;
        lp.leftToLeft = J;
        lp.rightToRight = J;
        lp.topToBottom = videoViewId;
        lp.bottomToBottom = J;
        layout.setLayoutParams(lp);
        rootLayout = layout;
        addView(rootLayout);
        addLeftLayout();
        addRightLayout();
    }

    public final void addTitleText() {
        TextView titleText = new TextView(context);
        ViewHelper.prepare(titleText);
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(16);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        titleViewId = titleText.getId();
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Margins are multiples of K, e.g. with K = 3 the top margin is 30 and the left margin 18
        // pixels.
        lp.topMargin = (int)(K * 10);
        lp.leftMargin = (int)(K * 6);
        lp.leftToLeft = leftLayoutId;
        lp.topToTop = leftLayoutId;
        leftLayout.addView(titleText, lp);
    }

    /**
     * Placed under the title through titleViewId; when no title was added, that id keeps its
     * default 0.
     */
    public final void addDescriptionText() {
        TextView descriptionText = new TextView(context);
        ViewHelper.prepare(descriptionText);
        descriptionText.setText(description);
        descriptionText.setTextColor(Color.WHITE);
        descriptionText.setTextSize(12);
        descriptionText.setSingleLine(true);
        descriptionText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int)(K * 10);
        lp.leftMargin = (int)(K * 6);
        lp.leftToLeft = leftLayoutId;
        lp.topToBottom = titleViewId;
        leftLayout.addView(descriptionText, lp);
    }

    /**
     * Builds a yellow rounded button with a black border of 1*K and corner radius 32*K, tagged
     * with type, filling 80% of the right column's height inside margins of 10*K and 5*K.
     */
    public final void addUseButton() {
        Button button = new Button(context);
        ViewHelper.prepare(button);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        gradientDrawable.setStroke((int)(1 * K), getResources().getColor(R.color.black));
        gradientDrawable.setCornerRadius(32 * K);
        button.setBackground(gradientDrawable);
        button.setText(getResources().getString(R.string.to_use));
        button.setTextColor(Color.BLACK);
        button.setTextSize(12);
        button.setTag(type);
        // Zeroing the padding and both minimum-size setters lets the button shrink to the size its
        // constraints give instead of the theme's default minimums.
        button.setPadding(0,0,0,0);
        button.setMinimumHeight(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinWidth(0);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Nothing happens if no listener was set or it has been collected; the type is
                // read back from the tag.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onUseClick((int) v.getTag());
                }
            }
        });
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentHeight = 0.8f;
        lp.rightMargin = (int)(10 * K);
        lp.topMargin = (int)(5 * K);
        lp.leftToLeft = rightLayoutId;
        lp.bottomToBottom = rightLayoutId;
        lp.rightToRight = rightLayoutId;
        lp.topToTop = rightLayoutId;
        rightLayout.addView(button, lp);
    }

    /**
     * The video view must come first because the strip's top constraint needs videoViewId.
     */
    public final void initViews() {
        addVideoView();
        addRootLayout();
    }

    /**
     * Replaces any earlier listener; only a weak reference is kept, so the caller must hold the
     * listener elsewhere.
     */
    public void setListener(OnUseClickListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public interface OnUseClickListener {
        void onUseClick(int type);
    }

    /**
     * Pauses on INVISIBLE and plays on VISIBLE; GONE leaves playback as it is.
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
                videoView.playVideo();
            }
        }
    }
}
