/*
 * A horizontal overlay that shows a circular progress ring and a label while a VideoComposer
 * merges recorded clips, then passes the result to a weakly held ComposeCallback.
 * initScreenMetrics creates the composer lazily and registers this view as its listener.
 * initWithData or setData supply the parallel model and path lists that startCompose and
 * composeWithoutMusic pass on. Progress updates only move the ring forward, onReset puts it back
 * to zero, and a successful compose is reported together with the models held here.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.compose;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import app.camera.callback.FilterChainProvider;
import app.util.ViewRotationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 云镜
 * 组视频loading状态和进度
 */
public class JXGalviRixComposeView extends JXBaseHorizontalLayout implements VideoComposer.ComposeListener {

    public static final String LOG_TAG = "JXGalviRixComposeView";

    /**
     * Created in initScreenMetrics; both compose methods do nothing while it is null.
     */
    public VideoComposer composer;
    /**
     * Main-looper handler through which ring updates are posted.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Must match paths in size and be non-empty, or VideoComposer returns without composing.
     */
    public ArrayList<JXMireLorModel> models;
    public ArrayList<String> paths;

    public DonutProgress progressView;
    /**
     * Id of the ring, the anchor that places the label to its right.
     */
    public int progressId;
    public int textId;

    public WeakReference<ComposeCallback> callback; //结束组视频后的回调

    /**
     * Supplies the album audio path at compose time; startCompose does nothing without it.
     */
    public FilterChainProvider musicProvider;

    public JXGalviRixComposeView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixComposeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXGalviRixComposeView(@NonNull Context context, @Nullable AttributeSet attrs,
                                ArrayList<JXMireLorModel> models,
                                ArrayList<String> paths,
                                FilterChainProvider musicProvider) {
        super(context, attrs);
        this.musicProvider = musicProvider;
        // The layout is built here right away, after musicProvider is stored.
        initWithData(models, paths);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // The guard keeps a single composer across repeated metric setup, so a second call cannot
        // replace a composer that is mid-compose or lose its listener registration.
        if (composer == null) {
            composer = new VideoComposer();
            composer.setListener(this);
        }
    }

    /**
     * Each call also runs setupLayout and so adds another container to rootLayout; setData changes
     * the lists without touching views.
     */
    public final void initWithData(ArrayList<JXMireLorModel> models, ArrayList<String> paths) {
        this.models = models;
        this.paths = paths;
        setupLayout();
    }

    /**
     * Wraps the ring and label in a content-sized container whose four edges are constrained to
     * rootLayout, which centres it.
     */
    public final void setupLayout() {
        ConstraintLayout layout = new ConstraintLayout(context);
        // The container needs an id before its children can use layout.getId() as a constraint
        // target.
        ViewRotationUtils.ensureViewId(layout);
        ConstraintLayout.LayoutParams lp = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftToLeft = rootLayoutId;
        lp.topToTop = rootLayoutId;
        lp.rightToRight = rootLayoutId;
        lp.bottomToBottom = rootLayoutId;
        layout.setLayoutParams(lp);
        rootLayout.addView(layout);

        // Order matters: addComposingText reads progressId, which only addProgressView sets.
        addProgressView(layout);
        addComposingText(layout);
    }

    public final void addProgressView(ConstraintLayout layout) {
        int itemId = layout.getId();
        DonutProgress progressView =new DonutProgress(context);
        ViewRotationUtils.ensureViewId(progressView);
        // Both strokes are 2 dp, scaled by density.
        progressView.setUnfinishedStrokeWidth(2 * density);
        progressView.setFinishedStrokeWidth(2 * density);
        progressView.setFinishedStrokeColor(context.getResources().getColor(R.color.appThemeYellow));
        // A 0..100 scale matches the integer progress values that VideoComposer sends.
        progressView.setMax(100);
        // Makes the ring's built-in percentage text transparent, so only the label text shows.
        progressView.setTextColor(Color.TRANSPARENT);
        progressId = progressView.getId();
        this.progressView = progressView;
        Constraints.LayoutParams lp = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fixed 90 dp square, e.g. 270 px at density 3.
        lp.width = (int) (90 * density);
        lp.height = (int) (90 * density);
        lp.leftToLeft = itemId;
        lp.topToTop = itemId;
        lp.bottomToBottom = itemId;
        progressView.setLayoutParams(lp);
        ViewRotationUtils.setRotationInstant(progressView, 3);
        layout.addView(progressView);
    }

    public final void addComposingText(ConstraintLayout layout) {
        int itemId = layout.getId();
        TextView tv = new TextView(context);
        ViewRotationUtils.ensureViewId(tv);
        textId = tv.getId();
        tv.setText(context.getResources().getString(R.string.video_composing));
        tv.setTextSize(18);
        tv.setTextColor(Color.WHITE);
        Constraints.LayoutParams lp = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10 dp gap separates the label from the ring's right edge.
        lp.leftMargin = (int) (10 * density);
        lp.leftToRight = progressId;
        lp.topToTop = itemId;
        lp.bottomToBottom = itemId;
        tv.setLayoutParams(lp);
        layout.addView(tv);
    }

    /**
     * Replaces the lists used by later compose calls without rebuilding the views.
     */
    public void setData(ArrayList<JXMireLorModel> models, ArrayList<String> paths) {
        this.models = models;
        this.paths = paths;
    }

    public void startCompose(JXMusicModel music, boolean isComposeImport) {
        if (composer != null && musicProvider != null) {
            // The album path is read when the call is made, so it follows the provider's current
            // filter chain; composeWithMusic uses it as the single video source when it is
            // non-empty.
            String audioPath = musicProvider.getFilterChain().getAlbumPath();
            composer.composeWithMusic(context, models, paths, music, audioPath, isComposeImport);
        }
    }

    public void composeWithoutMusic(boolean isComposeImport) {
        if (composer != null) {
            composer.composeWithoutMusic(context, models, paths, isComposeImport);
        }
    }

    //--------------------回调--------------------

    public void setCallback(ComposeCallback callback) {
        // Held weakly, so once the owner is collected, attach and result events are dropped.
        this.callback = new WeakReference<>(callback);
    }

    /**
     * Implemented by the owner to learn when the overlay is on screen and when the composed file
     * is ready.
     */
    public interface ComposeCallback {
        void onGalviRixComposeViewAttached(JXBaseHorizontalLayout view);
        void onComposed(ArrayList<JXMireLorModel> models, ArrayList<String> paths, String composePath, long timestamp);
    }

    //---============-------
    //视频组视频回调
    //============--------==---

    @Override
    public void onSuccess(ArrayList<String> paths,String composePath, long timestamp) {
        if (callback != null && callback.get() != null) {
            // Pairs this view's models with the paths that the composer reports.
            callback.get().onComposed(models, paths, composePath, timestamp);
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onProgress(int progress) {
        if (progressView != null && handler != null) {
            int current = progressView.getProgress();
            // Only forward moves are applied: with the ring at 40, an update of 37 or 40 is
            // ignored and 45 is posted.
            if (current != progress && progress > current) {
                // The read above happens before the post, so two quick updates are both compared
                // against the same old value.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setProgress(progress);
                    }
                });
            }
        }
    }

    @Override
    public void onReset() {
        if (progressView != null) {
            // Called through VideoComposer.onStart, so each new compose starts from an empty ring.
            progressView.setProgress(0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires only if setCallback ran before the view was attached.
        if (callback != null && callback.get() != null) {
            callback.get().onGalviRixComposeViewAttached(this);
        }
    }
}
