/*
 * Shows a video player above a bottom bar that holds two rounded buttons, and rebuilds the player
 * when it reports a timeout. createVideoView adds the player and records its id, and initViews
 * then anchors the bar container below that id, so the player must exist first. setSourceUrl and
 * setSourceFileDescriptor store the last source and its kind. onTimeout reads them to replay that
 * source on a fresh player and then re-anchors the container. Button clicks go to a weakly held
 * ClickCallback, and the public setters restyle or relabel the two buttons.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other.JXFastVideoView;

import java.lang.ref.WeakReference;

import ui.ViewIdHelper;

// 视频框
public class JXVideoView extends JXBaseConstraintLayout implements JXFastVideoView.PlaybackListener {
    public static final String TAG = "JXVideoView";

    public Long duration;
    /**
     * Id of the current player. The container's topToBottom constraint points at it, so it must be
     * refreshed whenever the player is recreated.
     */
    public int videoViewId;
    public JXFastVideoView videoView;

    public ConstraintLayout container;
    public Button leftButton;
    public Button rightButton;

    // 重建播放器之后重设播放源用到。
    public String sourcePath;
    /**
     * Chooses which setter onTimeout replays: true after setSourceFileDescriptor, false after
     * setSourceUrl or initVariables.
     */
    public boolean sourceIsFileDescriptor;

    /**
     * Held weakly so this view does not keep the listener alive; once the listener is collected,
     * button clicks do nothing.
     */
    public WeakReference<ClickCallback> callbackRef;

    public JXVideoView(@NonNull Context context) {
        super(context);
    }

    public JXVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFirstFrame() {
    }

    @Override
    public void onRestart() {
    }

    // 移除旧的播放器，重建后重新设置播放源。
    @Override
    public void onTimeout() {
        // Order matters: the old player is removed and the new one added before the source is
        // replayed on it, and only then is the container re-anchored to the new id. If no source
        // was ever set, sourcePath is null and both setters return early, so the new player gets
        // no source.
        if (videoView != null) {
            this.removeView(videoView);
            createVideoView();
            if (sourceIsFileDescriptor) {
                setSourceFileDescriptor(sourcePath);
            } else {
                setSourceUrl(sourcePath);
            }
            // The existing params object is changed in place so the container now hangs below the
            // new player's id.
            ConstraintLayout.LayoutParams lpContainer = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            lpContainer.topToBottom = videoViewId;
        }
    }

    /**
     * 功能描述：本地变量的初始化。
     */
    @Override
    public void initVariables() {
        super.initVariables();
        sourceIsFileDescriptor = false;
    }

    /**
     * 功能描述：对view内子view的初始化。
     */
    @Override
    public void initViews() {
        createVideoView();

        // 底栏容器
        container = new ConstraintLayout(context);
        ViewIdHelper.assignId(container);
        final int containerId = container.getId();
        // The height is MATCH_CONSTRAINT, so the percent below applies. The container takes 30%
        // of the parent height and the player takes 70%.
        LayoutParams lpContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        lpContainer.matchConstraintPercentHeight = 0.3f;
        lpContainer.leftToLeft = parentId;
        lpContainer.topToBottom = videoViewId;
        lpContainer.rightToRight = parentId;
        lpContainer.bottomToBottom = parentId;
        this.addView(container, lpContainer);

        // The bar is as wide as its content and constrained to all four container edges, so it is
        // centred horizontally and fills the container height; the buttons are then centred
        // against it.
        ConstraintLayout bottomBar = new ConstraintLayout(context);
        ViewIdHelper.assignId(bottomBar);
        final int bottomBarId = bottomBar.getId();
        LayoutParams lpBottomBar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lpBottomBar.leftToLeft = containerId;
        lpBottomBar.topToTop = containerId;
        lpBottomBar.rightToRight = containerId;
        lpBottomBar.bottomToBottom = containerId;
        container.addView(bottomBar, lpBottomBar);

        leftButton = new Button(context);
        ViewIdHelper.assignId(leftButton);
        final int leftButtonId = leftButton.getId();
        GradientDrawable drawableLeftButton = new GradientDrawable();
        drawableLeftButton.setColor(getResources().getColor(R.color.white));
        // An 18 dp radius on a 36 dp high button is half its height, which gives fully rounded
        // ends.
        drawableLeftButton.setCornerRadius(18 * density);
        leftButton.setBackground(drawableLeftButton);
        leftButton.setText(getResources().getString(R.string.remake));
        leftButton.setTextColor(Color.BLACK);
        leftButton.setTextSize(12);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onRemake();
                }
            }
        });

        rightButton = new Button(context);
        ViewIdHelper.assignId(rightButton);
        final int rightButtonId = rightButton.getId();
        GradientDrawable drawableRightButton = new GradientDrawable();
        drawableRightButton.setColor(getResources().getColor(R.color.appThemeYellow));
        drawableRightButton.setCornerRadius(18 * density);
        rightButton.setBackground(drawableRightButton);
        rightButton.setText(getResources().getString(R.string.sure));
        rightButton.setTextColor(Color.BLACK);
        rightButton.setTextSize(12);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onSure();
                }
            }
        });

        // 设置“重制按钮”的布局依赖
        LayoutParams lpLeftButton = new LayoutParams(0, 0);
        // Each button is 120 by 36 dp. The left button's right edge is tied to the right button
        // and the right button's left edge back to the left one, forming a chain inside the bar.
        // Their 30 dp margins add up to a 60 dp gap, which is 120 px at density 2.
        lpLeftButton.width = (int)(120 * density);
        lpLeftButton.topToTop = bottomBarId;
        lpLeftButton.bottomToBottom = bottomBarId;
        lpLeftButton.leftToLeft = bottomBarId;
        lpLeftButton.rightToLeft = rightButtonId;
        lpLeftButton.rightMargin = (int)(30 * density);
        lpLeftButton.height = (int)(36 * density);
        container.addView(leftButton, lpLeftButton);

        // 设置“确定按钮”的布局依赖
        LayoutParams lpRightButton = new LayoutParams(0, 0);
        lpRightButton.width = (int)(120 * density);
        lpRightButton.topToTop = bottomBarId;
        lpRightButton.bottomToBottom = bottomBarId;
        lpRightButton.leftToRight = leftButtonId;
        lpRightButton.rightToRight = bottomBarId;
        lpRightButton.leftMargin = (int)(30 * density);
        lpRightButton.height = (int)(36 * density);
        container.addView(rightButton, lpRightButton);
    }

    public final void createVideoView() {
        // Each call makes a new player, makes this view its playback listener so onTimeout reaches
        // it, and reads its id into videoViewId.
        videoView = new JXFastVideoView(context, null, null, null, null, 1, -1, 5, false, true);
        videoView.playbackListener = this;
        videoViewId = videoView.getId();
        LayoutParams lpVideoView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        // The height is MATCH_CONSTRAINT, so it comes from the 16:9 ratio and the 70% percent
        // rather than from content. Only the top is pinned, which leaves room below for the
        // container.
        lpVideoView.dimensionRatio = "16:9";
        lpVideoView.matchConstraintPercentHeight = 0.7f;
        lpVideoView.leftToLeft = parentId;
        lpVideoView.rightToRight = parentId;
        lpVideoView.topToTop = parentId;
        addView(videoView, lpVideoView);
    }

    /**
     * 功能描述：播放控制暴露给外部使用。
     */
    public void resume() {
        videoView.resume();
    }

    /**
     * 功能描述：播放控制暴露给外部使用，跳转到指定位置。
     */
    public void seekTo(int msec) {
        // Ignored when no player exists.
        if (videoView != null) {
            videoView.seekTo(msec);
        }
    }

    /**
     * 功能描述：可以配置底栏左、右按钮颜色。
     * 参数描述：背景填充颜色，边界颜色。
     */
    public void setLeftButtonColors(@ColorInt int colorFilling, @ColorInt int colorStroke) {
        GradientDrawable drawableLeftButton = new GradientDrawable();
        drawableLeftButton.setColor(colorFilling);
        // The stroke width 4 is in raw pixels, while the 18 dp corner radius is scaled by density.
        drawableLeftButton.setStroke(4, colorStroke);
        drawableLeftButton.setCornerRadius(18 * density);
        leftButton.setBackground(drawableLeftButton);
    }
    public void setRightButtonColors(@ColorInt int colorFilling, @ColorInt int colorStroke) {
        GradientDrawable drawableRightButton = new GradientDrawable();
        drawableRightButton.setColor(colorFilling);
        drawableRightButton.setStroke(4, colorStroke);
        drawableRightButton.setCornerRadius(18 * density);
        rightButton.setBackground(drawableRightButton);
    }
    /**
     * Delegates to the per-button setters; each call replaces that button's background drawable.
     */
    public void setButtonColors(@ColorInt int colorLeftFilling, @ColorInt int colorLeftStroke,
                                @ColorInt int colorRightFilling, @ColorInt int colorRightStroke) {
        setLeftButtonColors(colorLeftFilling, colorLeftStroke);
        setRightButtonColors(colorRightFilling, colorRightStroke);
    }

    public void setCallback(ClickCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }
    public interface ClickCallback {
        void onRemake();
        void onSure();
    }

    public void setBtnLeftText(String text) {
        // Null or empty text is ignored, so the button keeps its current label, which starts as
        // the remake or sure string.
        if (text == null || text.isEmpty()) {
            return;
        }
        leftButton.setText(text);
    }

    public void setBtnRightText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        rightButton.setText(text);
    }

    /**
     * 功能描述：传入文件路径作为播放内容。
     */
    public void setSourceFileDescriptor(String path) {
        // A null path leaves the stored source and flag unchanged. The path is saved before it
        // goes to the player so onTimeout can replay it.
        if (path == null) {
            return;
        }
        sourceIsFileDescriptor = true;
        sourcePath = path;
        videoView.setVideoFileDescriptor(path);
    }

    /**
     * 功能描述：传入url作为播放内容。
     */
    public void setSourceUrl(String src) {
        // Unlike the file path, an empty URL is also rejected. On success the flag is cleared so
        // onTimeout replays a URL.
        if (src == null || src.isEmpty()) {
            return;
        }
        sourceIsFileDescriptor = false;
        sourcePath = src;
        videoView.setVideoURI(src);
    }

}
