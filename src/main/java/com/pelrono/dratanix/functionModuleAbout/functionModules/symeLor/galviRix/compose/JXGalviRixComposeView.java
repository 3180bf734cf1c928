/*
 * Shows a compose-in-progress overlay, a ring progress indicator beside a "composing" caption, and
 * drives a VideoComposer that reports back through the Callback methods. The caller supplies clip
 * models and labels through the five-argument constructor, bindData or setData, plus a
 * ParamsProvider whose params give the output path. startCompose or refreshCompose hands the
 * stored models and labels to the composer. Progress reports move the ring forward on the main
 * thread. A finished compose is forwarded, with the stored models, to the weakly held
 * ComposeCallback.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.compose;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.aochuan.dratanix.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import camera.callback.ParamsProvider;
import app.compose2.VideoComposer;
import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXGalviRixComposeView extends JXBaseHorizontalLayout implements VideoComposer.Callback {
    public static final String logTag = "JXGalviRixComposeView";
    public int textId;
    public int progressId;
    public DonutProgress progressView;
    public ArrayList<JXMireLorModel> models;
    public ArrayList<String> labels;
    /**
     * Source of the output path for startCompose; refreshCompose works without it.
     */
    public ParamsProvider composeHost;
    /**
     * Created once in init, which also registers this view as its callback.
     */
    public VideoComposer presenter;
    /**
     * Weak reference, so this view does not keep the listener alive; once the listener is
     * collected, attach and finish notifications are dropped without error.
     */
    public WeakReference<ComposeCallback> callbackRef;
    /**
     * Progress updates are posted here, so the ring is changed on the main thread whatever thread
     * reports progress.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onProgress(int percent) {
        // Ignored until addProgressView has created the ring.
        if (progressView == null || mainHandler == null) return;
        int current = progressView.getProgress();
        // Only forward movement is applied: with the ring at 40, a report of 35 or 40 is dropped
        // and a report of 55 is posted as the new value.
        if (current == percent) return;
        if (percent > current) {
            final int newProgress = percent;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressView.setProgress(newProgress);
                }
            });
        }
    }

    @Override
    public void onComplete() {
        // Resets the ring to 0 so the next compose starts from an empty ring; unlike onProgress,
        // this value is set directly rather than posted.
        if (progressView != null) {
            progressView.setProgress(0);
        }
    }

    @Override
    public void init() {
        super.init();
        // The null check keeps a repeated init from replacing the composer and its callback
        // registration.
        if (presenter == null) {
            presenter = new VideoComposer();
            presenter.setCallback(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the listener pick up this view once it is attached to a window.
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onGalviRixComposeViewAttached(this);
        }
    }

    @Override
    public void onComposeFinished(ArrayList<String> labels, String videoPath, long videoLenMs) {
        // Passes the labels received from the composer, which shadow the field of the same name,
        // alongside the models this view holds.
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onComposeRequested(models, labels, videoPath, videoLenMs);
        }
    }

    public interface ComposeCallback {
        void onGalviRixComposeViewAttached(JXBaseHorizontalLayout view);

        void onComposeRequested(ArrayList<JXMireLorModel> models, ArrayList<String> labels, String videoPath, long videoLenMs);
    }

    public void startCompose(JXMusicModel model, boolean isReShoot) {
        // Does nothing unless both the composer and the host are set; the output path is read from
        // the host's params at call time.
        if (presenter != null && composeHost != null) {
            String outputPath = composeHost.getParams().getOutputPath();
            presenter.startComposeWithMusic(context, models, labels, model, outputPath, isReShoot);
        }
    }

    public void refreshCompose(boolean isReShoot) {
        if (presenter != null) {
            // Recomposes the stored models and labels without music and without a host output
            // path.
            presenter.startComposeAsync(context, models, labels, isReShoot);
        }
    }

    public void setData(ArrayList<JXMireLorModel> models, ArrayList<String> labels) {
        // Only stores the lists; unlike bindData it builds no views, so it can be used on a view
        // whose layout already exists.
        this.models = models;
        this.labels = labels;
    }

    @Override
    public void onReset() {

    }

    /**
     * Builds a 90 dp ring anchored to the left, top and bottom of the given container, with a 0 to
     * 100 range matching the percent reports, and records its id so the caption can sit to its
     * right.
     */
    public final void addProgressView(ConstraintLayout v) {
        final int maskId = v.getId();
        DonutProgress w = new DonutProgress(context);
        ViewHelper.assignId(w);
        w.setUnfinishedStrokeWidth(2 * density);
        w.setFinishedStrokeWidth(2 * density);
        w.setFinishedStrokeColor(context.getResources().getColor(R.color.appThemeYellow));
        w.setMax(100);
        // A transparent text color hides the ring's own text, leaving the separate caption as the
        // only visible text.
        w.setTextColor(Color.TRANSPARENT);
        progressId = w.getId();
        progressView = w;
        Constraints.LayoutParams wParams = new Constraints.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        wParams.width = (int) (90 * density);
        wParams.height = (int) (90 * density);
        wParams.leftToLeft = maskId;
        wParams.topToTop = maskId;
        wParams.bottomToBottom = maskId;
        w.setLayoutParams(wParams);

        ViewHelper.setLayoutPosition(w, 3);
        v.addView(w);
    }

    /**
     * Must run after addProgressView, since the caption is placed 10 dp to the right of the ring
     * through progressId.
     */
    public final void addTextView(ConstraintLayout v) {
        final int maskId = v.getId();
        TextView w = new TextView(context);
        ViewHelper.assignId(w);
        textId = w.getId();
        String str = context.getResources().getString(R.string.video_composing);
        w.setText(str);
        w.setTextSize(18);
        w.setTextColor(Color.WHITE);
        Constraints.LayoutParams wParams = new Constraints.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        wParams.leftMargin = (int) (10 * density);
        wParams.leftToRight = progressId;
        wParams.topToTop = maskId;
        wParams.bottomToBottom = maskId;
        w.setLayoutParams(wParams);
        v.addView(w);
    }

    /**
     * Creates a wrap-size container centered in contentLayout by all four edges, then adds the
     * ring and the caption in that order.
     */
    public final void setupLayout() {
        ConstraintLayout v = new ConstraintLayout(context);
        ViewHelper.assignId(v);
        final ConstraintLayout.LayoutParams vParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vParams.leftToLeft = contentLayoutId;
        vParams.topToTop = contentLayoutId;
        vParams.rightToRight = contentLayoutId;
        vParams.bottomToBottom = contentLayoutId;
        v.setLayoutParams(vParams);
        contentLayout.addView(v);
        addProgressView(v);
        addTextView(v);
    }

    /**
     * Each call adds another container with its own ring and caption, so repeated calls stack
     * layouts; setData only replaces the lists.
     */
    public final void bindData(ArrayList<JXMireLorModel> models, ArrayList<String> labels) {
        this.models = models;
        this.labels = labels;
        setupLayout();
    }

    public JXGalviRixComposeView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixComposeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXGalviRixComposeView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> models, ArrayList<String> labels, ParamsProvider composeHost) {
        super(context, attrs);
        this.composeHost = composeHost;
        // Builds the layout during construction, so this constructor yields a view whose ring and
        // caption already exist.
        bindData(models, labels);
    }

    public void setCallback(ComposeCallback callback) {
        this.callbackRef = new WeakReference<ComposeCallback>(callback);
    }
}
