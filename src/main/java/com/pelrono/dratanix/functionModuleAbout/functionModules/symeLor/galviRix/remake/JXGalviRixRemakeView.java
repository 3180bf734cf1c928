/*
 * Shows a recorded clip in an embedded video player and passes the player's two buttons on to a
 * weakly held callback. The constructor that takes a model writes the source path into the
 * controller's params, then bindModel stores the model and path and calls initVideoView to build
 * the player. initVideoView and updateSource ask fileHelper whether to hand the path to the player
 * as a file descriptor or as a URL. The left button passes the current path to fileHelper and then
 * reports a click. The right button reports a reload request with the same model and path.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.remake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.callback.ParamsProvider;

import cn.jzvd.Jzvd;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoPlayer.JXVideoView;

import java.lang.ref.WeakReference;

import player.ControllerHolder;

public class JXGalviRixRemakeView extends JXBaseHorizontalLayout implements JXVideoView.ClickCallback {
    public static final String LOG_TAG = JXGalviRixRemakeView.class.getSimpleName();

    public ParamsProvider controller;

    public ControllerHolder fileHelper;

    /**
     * Held weakly, so each use checks both the reference and its target; once the callback has
     * been collected, events are simply dropped.
     */
    public WeakReference<RemakeCallback> listener;

    /**
     * Created anew on each initVideoView call and added to mainHandler; stopVideo and updateSource
     * act only on the latest instance.
     */
    public JXVideoView videoView;

    public JXMireLorModel mirrorModel;
    public String sourcePath;


    public JXGalviRixRemakeView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixRemakeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The controller's params get sourcePath before bindModel runs, so they already hold the path
     * when the player is built. With a null controller only the binding happens. fileHelper
     * receives the controller only if it already exists at this point.
     */
    public JXGalviRixRemakeView(@NonNull Context context, @Nullable AttributeSet attrs, JXMireLorModel mirrorModel, String sourcePath, ParamsProvider controller) {
        super(context, attrs);

        this.controller = controller;
        if (this.controller != null) {
            this.controller.getParams().setSourcePath(sourcePath);

            if (fileHelper != null) {
                fileHelper.setController(controller);
            }

        }

        bindModel(mirrorModel, sourcePath);
    }

    @Override
    public void initData() {
        super.initData();

        // The helper is created only when absent, so repeated initData calls keep the same
        // instance and any state set on it.
        if (fileHelper == null) {
            fileHelper = new ControllerHolder();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Lets the owner learn when this view has joined a window, for example to wire it up to
        // other components.
        if (listener != null && listener.get() != null) {
            listener.get().onGalviRixRemakeViewAttached(this);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE reaches Jzvd.releaseAllVideos(). INVISIBLE does not.
        if (visibility == View.GONE) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * A width of 0 combined with matchConstraintPercentWidth 0.6 makes the player 60% of the width
     * between its constraints. Constraining all four sides to menuManager centres it there. The
     * top margin is 30 dp, so density 2 gives 60 px.
     */
    public final void initVideoView() {
        videoView = new JXVideoView(viewContext);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = (int) (density * 30);
        layoutParams.matchConstraintPercentWidth = 0.6f;
        layoutParams.leftToLeft = menuManager;
        layoutParams.topToTop = menuManager;
        layoutParams.rightToRight = menuManager;
        layoutParams.bottomToBottom = menuManager;
        videoView.setLayoutParams(layoutParams);
        mainHandler.addView(videoView);
        // fileHelper is dereferenced here without a null check, so it must already exist when the
        // player is built.
        if (fileHelper.isActive()) {  // 判断是否使用文件描述符
            videoView.setSourceFileDescriptor(sourcePath);
        } else {
            videoView.setSourceUrl(sourcePath);
        }
        videoView.setClickCallback(this);

        // Only the right button's label is set here; the left button keeps whatever label
        // JXVideoView gives it by default.
        videoView.setBtnRightText(getResources().getString(R.string.compose_music));
    }


    /**
     * The fields must be stored before initVideoView, because that method reads sourcePath to load
     * the player.
     */
    public final void bindModel(JXMireLorModel mirrorModel, String sourcePath) {
        this.mirrorModel = mirrorModel;
        this.sourcePath = sourcePath;

        initVideoView();
    }

    public void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Unlike bindModel, this reuses the existing player rather than building a new one. When no
     * player exists yet, only the controller params and the fields change. Inside the player
     * branch fileHelper is used without a check, so it must exist by then.
     */
    public void updateSource(JXMireLorModel mirrorModel, String sourcePath) {
        if (this.controller != null) {
            this.controller.getParams().setSourcePath(sourcePath);
        }

        this.mirrorModel = mirrorModel;
        this.sourcePath = sourcePath;

        if (videoView != null) {
            if (fileHelper.isActive()) {
                videoView.setSourceFileDescriptor(sourcePath);
            } else {
                videoView.setSourceUrl(sourcePath);
            }
        }
    }

    /**
     * Replaces any earlier callback. Passing null wraps null, so later events are dropped.
     */
    public void setCallback(RemakeCallback listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onLeftBtnClick() {
        // The left button does nothing while the view is not clickable; the right button has no
        // such gate.
        if (!isClickable()) {
            return;
        }

        Context ctx = getContext();

        // fileHelper receives the path before the listener hears of the click, so it already holds
        // the path when onViewClick runs.
        if (this.fileHelper != null) {
            this.fileHelper.setUrl(this.sourcePath);
        }

        if (listener != null && listener.get() != null) {
            listener.get().onViewClick(this, this.mirrorModel);
        }
    }

    @Override
    public void onRightBtnClick() {
        if (listener != null && listener.get() != null) {
            listener.get().onReload(this.mirrorModel, this.sourcePath);
        }
    }

    /**
     * Each method receives this view or the model and path bound to it at the time of the event.
     */
    public interface RemakeCallback{
        void onViewClick(JXBaseHorizontalLayout view, JXMireLorModel mirrorModel);
        void onReload(JXMireLorModel mirrorModel, String sourcePath);
        void onGalviRixRemakeViewAttached(JXBaseHorizontalLayout view);
    }

}
