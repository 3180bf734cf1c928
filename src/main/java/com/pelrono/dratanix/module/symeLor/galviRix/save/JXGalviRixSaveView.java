/*
 * Shows a preview of a recorded video in a player that fills 60% of the root layout width, with
 * re-recording and save buttons. The clip list and source URL are kept for RecordResultHandler,
 * which initScreenMetrics creates and links to the FilterChainProvider host. Each button first
 * calls the handler and then notifies a weakly held SaveListener. The source URL is also passed to
 * the host's filter chain when the view is built or updated.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.save;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.media.videoPlayer.JXVideoView;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;

import app.camera.callback.FilterChainProvider;

import app.record.RecordResultHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXGalviRixSaveView extends JXBaseHorizontalLayout implements JXVideoView.PlaybackListener {
    public static final String TAG = "JXGalviRixSaveView";
    public WeakReference<SaveListener> listenerRef;
    public JXVideoView videoView;
    public RecordResultHandler saveHelper;

    public ArrayList<JXMireLorModel> models;
    public String sourceUrl;
    public FilterChainProvider host; // Store the FilterChainProvider instance

    public JXGalviRixSaveView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixSaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXGalviRixSaveView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> models, String sourceUrl, FilterChainProvider host) {
        super(context, attrs);
        this.host = host; // Save the FilterChainProvider instance
        // saveHelper can only exist here if initScreenMetrics ran during super(). At that point
        // host was still null, so the provider is set again with the real host.
        if (this.saveHelper != null){
            this.saveHelper.setRecordProvider(this.host); // Pass the provided host to the save helper
        }
        if (this.host != null){
            this.host.getFilterChain().setCurrentFilePath(sourceUrl);
        }
        loadData(models, sourceUrl);
    }

    /**
     * Builds and adds a new player on each call. Constraints on all four sides with a 0.6 percent
     * width centre it horizontally, and the top margin is 30 dp converted with density.
     */
    public final void setupVideoView() {
        videoView = new JXVideoView(context);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = (int) (30 * density);
        params.matchConstraintPercentWidth = 0.6f;
        params.leftToLeft = rootLayoutId;
        params.topToTop = rootLayoutId;
        params.rightToRight = rootLayoutId;
        params.bottomToBottom = rootLayoutId;
        videoView.setLayoutParams(params);

        rootLayout.addView(videoView);
        videoView.setSourceUrl(sourceUrl);

        videoView.setPlaybackListener(this);
        videoView.setBtnLeftText(getResources().getString(com.aochuan.dratanix.R.string.re_recording));
        videoView.setBtnRightText(getResources().getString(com.aochuan.dratanix.R.string.save));
    }


    /**
     * Calling this again adds another player; updateData reuses the existing one.
     */
    public final void loadData(ArrayList<JXMireLorModel> models, String sourceUrl) {
        this.models = models;
        this.sourceUrl = sourceUrl;
        setupVideoView();
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.pausePlayback();
        }
    }

    /**
     * The filter chain gets the new path first. Without a player, only the fields change.
     */
    public void updateData(ArrayList<JXMireLorModel> models, String sourceUrl) {
        if (host != null) {
            host.getFilterChain().setCurrentFilePath(sourceUrl); // Use the stored FilterChainProvider instance
        }
        this.models = models;
        this.sourceUrl = sourceUrl;
        if (videoView != null) {
            videoView.setSourceUrl(sourceUrl);
        }
    }

    public void setSaveListener(SaveListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onGalviRixSaveViewAttached(this);
        }
    }

    @Override
    public void onLeftClick() {
        if (saveHelper != null){
            saveHelper.handleRecordedVideos(context,sourceUrl,models);
        }
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSaved(this, models);
        }
    }

    @Override
    public void onRightClick() {
        if (saveHelper != null){
            // Sums the timestamps of all clips, for example 1000, 2000 and 500 give 3500; an empty
            // list gives 0. The sum goes to finishRecording.
            long timestamp = 0;
            for (JXMireLorModel model:
                 models) {
                timestamp += model.getTimestamp();
            }
            saveHelper.finishRecording(context, sourceUrl, timestamp, models);
        }
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onViewExport(this);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Created only once, with the host as it stands at that moment; the constructor sets the
        // provider again if host was null then.
        if (saveHelper == null){
            saveHelper = new RecordResultHandler();
            saveHelper.setRecordProvider(host);
        }
    }

    public interface SaveListener {
        void onGalviRixSaveViewAttached(JXBaseHorizontalLayout view);

        void onSaved(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> models);
        void onViewExport(JXBaseHorizontalLayout view);
    }
}
