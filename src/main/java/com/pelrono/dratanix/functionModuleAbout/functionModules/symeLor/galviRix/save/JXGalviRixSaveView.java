/*
 * Shows a freshly recorded clip in an embedded video player, with a re-record button on the left
 * and a save button on the right. The model-taking constructor stores the controller, passes it to
 * saveHelper if one exists, writes the source path into the controller's params, then bindModels
 * stores the model list and path and builds the player. The path always goes to the player as a
 * URL. Both buttons call saveHelper first, then notify the weakly held callback.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.save;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.callback.ParamsProvider;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoPlayer.JXVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import recorder.SaveHelper;

public class JXGalviRixSaveView extends JXBaseHorizontalLayout implements JXVideoView.ClickCallback {
    public static final String LOG_TAG = JXGalviRixSaveView.class.getSimpleName();

    public ParamsProvider controller;

    /**
     * initData creates this once and gives it the controller field as it stands at that moment;
     * the constructor passes the controller again only if the helper already exists.
     */
    public SaveHelper saveHelper;

    public WeakReference<SaveCallback> listener;

    public JXVideoView videoView;

    public String sourcePath;
    /**
     * The clip segments passed to saveHelper. The save button sums their durations, so the list
     * must not be null once saveHelper exists.
     */
    public ArrayList<JXMireLorModel> models;


    public JXGalviRixSaveView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixSaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXGalviRixSaveView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> models, String sourcePath, ParamsProvider controller) {
        super(context, attrs);

        this.controller = controller;

        if (this.saveHelper != null) {
            this.saveHelper.setController(this.controller);
        }

        if (controller != null) {
            controller.getParams().setSourcePath(sourcePath);
        }

        bindModels(models, sourcePath);
    }

    @Override
    public void initData() {
        super.initData();

        if (saveHelper == null) {
            // The controller field is read at creation time, so a null controller here stays null
            // inside the helper unless the constructor sets it again afterwards.
            saveHelper = new SaveHelper();
            saveHelper.setController(controller);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Lets the owner learn when this view has joined a window.
        if (listener != null && listener.get() != null) {
            listener.get().onGalviRixSaveViewAttached(this);
        }
    }

    /**
     * A width of 0 with a 0.6 percent width makes the player 60% of the width between its
     * constraints, centred on menuManager on all four sides. The top margin is 30 dp, for example
     * 90 px at density 3.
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
        videoView.setSourceUrl(sourcePath);
        videoView.setClickCallback(this);

        videoView.setBtnLeftText(getResources().getString(R.string.re_recording));
        videoView.setBtnRightText(getResources().getString(R.string.save));
    }


    /**
     * models and sourcePath must be stored first, because initVideoView loads sourcePath into the
     * new player.
     */
    public final void bindModels(ArrayList<JXMireLorModel> models, String sourcePath) {
        this.models = models;
        this.sourcePath = sourcePath;

        initVideoView();
    }

    public void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Reuses the existing player. Without one, only the controller params and the fields are
     * updated.
     */
    public void updateSource(ArrayList<JXMireLorModel> models, String sourcePath) {
        if (this.controller != null) {
            this.controller.getParams().setSourcePath(sourcePath);
        }

        this.models = models;
        this.sourcePath = sourcePath;

        if (videoView != null) {
            videoView.setSourceUrl(sourcePath);
        }
    }

    /**
     * Replaces any earlier callback; null silences events.
     */
    public void setCallback(SaveCallback listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onLeftBtnClick() {
        if (saveHelper != null) {
            // The current path and segment list go to re-recording before the listener hears of
            // the click.
            saveHelper.reRecord(viewContext,
                    sourcePath,
                    models);
        }

        if (listener != null && listener.get() != null) {
            listener.get().onViewClick(this, models);
        }
    }

    @Override
    public void onRightBtnClick() {
        if (saveHelper != null) {
            // Adds up every segment's getDuration. For example, 1500 and 2500 give 4000, passed in
            // the units getDuration returns. An empty list gives 0.
            long totalLength = 0l;
            for (JXMireLorModel object : models) {
                totalLength += object.getDuration();
            }

            saveHelper.saveRecord(viewContext, sourcePath, totalLength, models);
        }

        // Runs once saveRecord returns, and also runs when saveHelper is null, so it signals that
        // the button was handled rather than that a file was written.
        if (listener != null && listener.get() != null) {
            listener.get().onSaveDone(this);
        }
    }

    public interface SaveCallback{
        void onViewClick(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> models);
        void onSaveDone(JXBaseHorizontalLayout view);
        void onGalviRixSaveViewAttached(JXBaseHorizontalLayout view);
    }

}
