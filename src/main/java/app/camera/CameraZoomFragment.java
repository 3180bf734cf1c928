/*
 * Runs a timed zoom recording in which the camera zooms between two levels picked on a panorama
 * view. bindRecordPresenter creates a HitchcockModule once and takes its panorama view, which
 * reports back through the PanoramaListener callbacks. onStartShooting turns two slider positions
 * into start and end zoom values in focusX and focusY, and stores the chosen item's tag times 1000
 * in the inherited orientation field. updatePreviewState then shows the view, cancels, runs a
 * countdown or queues the delayed start in scheduleShowPreview. applyZoomSettings runs from that
 * delayed start or is posted from onPreviewStateChanged, and onRecordFinishedHook resets the zoom
 * and zeroes orientation for the next round.
 */
package app.camera;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.pelrono.dratanix.functionModuleAbout.functionModules.base.VideoModuleBase;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.hitchcock.hitchcock.JXHitchcockPanoramaView;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.other.JXObjectTrackingConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackResultModel;

import app.pause.CountDownManager;
import app.pause.OrientationManager;
import app.slider.SliderItem;
import app.ui.hitchcock.HitchcockModule;
import focus.FocusManager;
import playback.PlaybackState;
import views.ViewHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CameraZoomFragment
        extends VideoModuleBase implements JXHitchcockPanoramaView.PanoramaListener {

    public static final String TAG = "b";
    public RectF previewRect;
    public float startX;
    public float startY;
    public JXHitchcockPanoramaView panoramaView;
    public HitchcockModule presenter;
    /**
     * focusX and focusY hold the start and end zoom levels computed in onStartShooting and read by
     * applyZoomSettings; both stay 0 until a shot is started.
     */
    public float focusX = 0.0F;
    public float focusY = 0.0F;
    public Timer delayTimer;
    /**
     * Set when onPreviewStateChanged gets true, and cleared by onPreviewReady or by a later false
     * state, so resetZoom runs at most once per locked period.
     */
    public boolean zoomLocked = false;

    @Override
    public int getMode() {
        return 32;
    }

    @Override
    public void onAction(String paramString, Intent paramIntent) {
        if (paramString.equals("Key_CameraActivity_OnStop"))
            cancelRecord();
    }

    @Override
    public void onPreviewChanged(int paramInt) {
        if (!(isVideoRecording()))
            scheduleShowPreview();
    }

    @Override
    public void onOrientationStateChanged(int paramInt1, int paramInt2) {
        View view = this.panoramaView;
        // isShown also requires every ancestor to be visible, so a view inside a hidden parent is
        // not rotated; only paramInt1 is used.
        if (view != null && view.isShown())
            ViewHelper.updateOrientation(this.panoramaView, paramInt1);

    }

    /**
     * Builds one item for each value from 5 to 60 inclusive, 56 in all, each tagged with its
     * number; only 5 starts selected, and onStartShooting multiplies the chosen tag by 1000.
     */
    public final ArrayList<SliderItem> buildFpsOptions() {
        ArrayList<SliderItem> sliderItems = new ArrayList();
        byte b = 5;

        while (true) {
            if (b > 60)
                return sliderItems;

            SliderItem item = new SliderItem(String.valueOf(b));
            item.tag = b;

            if (b == 5)
                item.selected = true;

            sliderItems.add(item);
            b = (byte) (b + 1);
        }
    }

    /**
     * A TimerTask can be scheduled only once, so each call builds a new one; its run calls
     * onPreviewIdle on the timer's thread, not the UI thread.
     */
    public final TimerTask createResetTask() {
        return new TimerTask() {
            public void run() {
                onPreviewIdle();
            }
        };
    }

    /**
     * Checks in order: orientation 0, as left by onRecordFinishedHook, only shows the preview; a
     * recording is cancelled; with no valid countdown time the delayed start is queued; a running
     * countdown is stopped and the preview shown; otherwise a visible panorama view is hidden and
     * the countdown started, so repeated calls toggle the countdown.
     */
    public final void updatePreviewState() {
        if (this.orientation == 0) {
            showPreview();
        } else if (isVideoRecording()) {
            cancelRecord();
        } else {
            // orientation is not 0

            CountDownManager countDownManager = this.cameraContext.getCountDownManager();
            if (!countDownManager.hasValidTime()) {
                scheduleShowPreview();
            } else if (countDownManager.isRunning()) {
                countDownManager.stop();
                showPreview();
            } else {
                View view = panoramaView;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    hidePreview();
                    countDownManager.start(this.context);
                }
            }
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the view's layout space, so surrounding views do not shift
     * while it is hidden.
     */
    public final void hidePreview() {
        View view = this.panoramaView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            this.panoramaView.setVisibility(View.INVISIBLE);
        }
    }

    public final void showPreview() {
        View view = this.panoramaView;
        if (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                this.panoramaView.setVisibility(View.VISIBLE);
            }
            // Orientation is reapplied on every call, because onOrientationStateChanged skips the
            // view while it is not shown and rotations during that time would otherwise be missed.
            ViewHelper.applyOrientation(this.panoramaView, OrientationManager.getInstance().getOrientation());
        }
    }

    public final void onSurfaceResized(int paramInt1, int paramInt2) {
    }

    @Override
    public void bindRecordPresenter() {
        super.bindRecordPresenter();

        // Presenter and panorama view are created only on the first bind; onShow and
        // resetRecordState use them without null checks, so this must run first.
        if (this.presenter == null) {
            this.presenter = new HitchcockModule(this.context, this);
            this.panoramaView = this.presenter.getPanoramaView();
            this.panoramaView.setCallback(this);
            this.panoramaView.setSliderItems(buildFpsOptions());
        }
    }

    /**
     * Does nothing while isVideoRecording is true; otherwise hides the preview and starts 300 ms
     * later on the handler.
     */
    public final void scheduleShowPreview() {
        if (!(isVideoRecording())) {
            hidePreview();
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    // The delayed run reapplies any stored mediaUri before starting, and applies
                    // the zoom here only when the current configuration reports its feature
                    // unsupported.
                    if (mediaUri != null)
                        setMediaUri(mediaUri);

                    startRecordWithRetry();

                    if (!(cameraManager.getResolutionAndFrameManager().getCurrentConfig().feature.isSupported()))
                        applyZoomSettings();
                }
            }, 300L);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        attachView(this.presenter.getViewGroup());
        this.cameraContext.getHost().getControlView().onModuleShown();

        showPreview();
    }

    @Override
    public void startRecordWithRetry() {
        // Makes a single startRecordInternal call with the current rotation degrees; this method
        // has no retry loop.
        startRecordInternal(this.getRotationDegrees());
    }

    @Override
    public void onReset() {
        // Visibility is restored only when no popup is open; while one is showing the view is left
        // as it is.
        if (!(this.cameraContext.getHost().getCurrentPopup() != null)) {
            View view = this.panoramaView;
            if (view != null && (view.getVisibility() != View.VISIBLE))
                this.panoramaView.setVisibility(View.VISIBLE);

        }
    }

    public final void onTimerReset() {

    }

    public final void onPreviewIdle() {

    }

    @Override
    public void resetRecordState() {
        this.clearAllState();
        this.releaseResources();
        cancelRecord();

        this.cameraContext.getHost().getControlView().onModuleReset();
        this.panoramaView.resetPositions();
    }

    @Override
    public boolean isRecording() {
        return !(isVideoRecording());
    }

    /**
     * Jumps straight to focusX, centres focus, then hands focusX, focusY, orientation and 15 to
     * smoothZoom; without a zoom manager both zoom steps are skipped but focus is still centred.
     */
    public final void applyZoomSettings() {
        JXZoom zoom = this.cameraManager.getZoomManager();

        if (zoom != null)
            zoom.setZoom(this.focusX);

        FocusManager focusManager = this.cameraManager.getFocusManager();

        if (focusManager != null)
            focusManager.focusToCenter();

        if (zoom != null)
            zoom.smoothZoom(this.focusX, this.focusY, this.orientation, 15, JXZoom.JXZoomSmoothOperateType.JXZoomSmoothOperateTypeOther);
    }

    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
        this.zoomLocked = false;
    }

    @Override
    public void cancelRecord() {
        stopRecordIfRunning();
        JXZoom zoom = this.cameraManager.getZoomManager();
        if (zoom != null)
            zoom.stopSmoothZoom();

    }

    @Override
    public void onEndProgressChanged(int paramInt1, int paramInt2) {
        JXZoom zoom = this.cameraManager.getZoomManager();
        if (zoom == null)
            return;

        float upperLimit;
        upperLimit = zoom.getMinZoom();
        // Maps position p out of max onto the zoom span as min + p/max*range: p 50, max 100, min
        // 1.0 and range 4.0 give 3.0. Multiplying by 1.0F first forces float division, where int
        // division would give 0 for any p below max; a max of 0 yields Infinity or NaN instead of
        // throwing.
        zoom.setZoom(1.0F * paramInt1 / paramInt2 * zoom.getZoomRange() + upperLimit);
    }

    @Override
    public void onHoldStart() {
        this.panoramaView.onStartClicked();
    }

    @Override
    public void onPreviewStateChanged(PlaybackState paramPlaybackState, boolean paramBoolean) {
        // Events are ignored while the module is inactive or the playback state is not ready.
        if (!(this.active))
            return;

        if (!paramPlaybackState.isReady())
            return;

        if (paramBoolean) {
            this.zoomLocked = true;

            // Posting to the handler runs applyZoomSettings after the current callback returns
            // instead of inside it.
            this.handler.post(new Runnable() {
                public void run() {
                    applyZoomSettings();
                }
            });
        } else if (zoomLocked) {
            this.zoomLocked = false;
            this.cameraManager.getZoomManager().resetZoom();

        }
    }

    @Override
    public void onRecordProgress(long paramLong) {
        // orientation holds the chosen tag times 1000, for tag 5 that is 5000; once progress
        // reaches it clearAllState is posted, and with orientation 0 any progress from 0 up
        // triggers it.
        if (paramLong >= this.orientation)
            this.handler.post(new Runnable() {
                public void run() {
                    clearAllState();
                }
            });
        else
            super.onRecordProgress(paramLong);
    }

    @Override
    public void onRecordFinishedHook() {
        JXZoom zoom = this.cameraManager.getZoomManager();

        // Zeroing orientation sends the next updatePreviewState straight to its show-preview
        // branch.
        this.orientation = 0;

        if (zoom != null) {
            zoom.stopSmoothZoom();
            zoom.resetZoom();
        }
        showPreview();
    }

    @Override
    public void onStartProgressChanged(int paramInt1, int paramInt2) {
        JXZoom zoom = this.cameraManager.getZoomManager();

        if (zoom == null) {
            return;
        }

        float upperLimit;
        // Same mapping as onEndProgressChanged; the local named upperLimit holds the minimum zoom.
        upperLimit = zoom.getMinZoom();
        zoom.setZoom(1.0F * paramInt1 / paramInt2 * zoom.getZoomRange() + upperLimit);
    }

    @Override
    public void onStartShooting(int sliderValue, int panoramaViewLayerY, SliderItem itemData
    ) {
        long currentTimeStamp = System.currentTimeMillis();

        // Calls within 1000 ms of the last accepted one are dropped; lastSeekTime is updated
        // before the zoom-manager check, so a call that finds no zoom manager still opens a new 1
        // s window.
        if (currentTimeStamp - this.lastSeekTime < 1000) {
            return;
        }

        this.lastSeekTime = currentTimeStamp;
        JXZoom zoom = this.cameraManager.getZoomManager();

        if (zoom == null) {
            return;
        }

        float previousLowerLimitZoom = zoom.getMinZoom();
        int maxSeekBarValue = this.panoramaView.getMaxSeekBarValue();
        float lowerLimitZoom = zoom.getZoomRange();

        // With max 100, min 1.0 and range 9.0, layerY 80 gives 1.0 + 0.8*9.0 = 8.2 and sliderValue
        // 20 gives focusX 1.0 + 0.2*9.0 = 2.8; the local lowerLimitZoom holds getZoomRange, not a
        // limit.
        float layerYZoom = 1.0F * panoramaViewLayerY / (float) maxSeekBarValue * zoom.getZoomRange() + previousLowerLimitZoom;
        // The cast requires the item's tag to be an Integer; tag 5 sets orientation to 5000.
        this.orientation = (((Integer) itemData.getTag()).intValue() * 1000);
        this.focusX = 1.0F * sliderValue / (float) maxSeekBarValue * lowerLimitZoom + previousLowerLimitZoom;
        this.focusY = layerYZoom;
        updatePreviewState();
    }

    /**
     * Every flag override from here to the end of the class returns a constant, except
     * isOverlayShown and isStabilized, which are true only while isVideoRecording is false.
     */
    @Override
    public boolean isUpsideDown() {
        return true;
    }

    @Override
    public boolean isOverlayShown() {
        return !(isVideoRecording());
    }

    @Override
    public boolean isFlashAvailable() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public boolean isGridVisible() {
        return true;
    }

    @Override
    public boolean isStabilized() {
        return !(isVideoRecording());
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return true;
    }


    /**
     * onNoSelection, onPointerMoved, onTouchMoved, onFocusUpdated and onAngleChanged have empty
     * bodies, so those events change nothing in this module.
     */
    @Override
    public void onNoSelection() {

    }

    @Override
    public void onPointerMoved(float paramfloat1, float paramfloat2, boolean paramBoolean) {

    }

    @Override
    public void onTouchMoved(float paramFloat1, float paramFloat2, boolean paramBoolean) {

    }

    @Override
    public void onFocusUpdated(float paramFloat1, float paramFloat2, boolean paramBoolean) {

    }

    @Override
    public void onAngleChanged(int paramInt) {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isFocusLocked() {
        return true;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return true;
    }

    @Override
    public boolean isGestureEnabled() {
        return false;
    }

    /**
     * The object-tracking callbacks are empty as well, so tracking start, results and failures
     * have no effect here.
     */
    @Override
    public void jxObjectTracking_startTracking(JXObjectTrackingConfigure jxObjectTrackingConfigure) {

    }

    @Override
    public void jxObjectTracking_endTracking(JXCloseTrackConfigure jxCloseTrackConfigure) {

    }

    @Override
    public void jxObjectTracking_trackingObj(JXTrackResultModel jxTrackResultModel, Rect rect, float f, float f2) {

    }

    @Override
    public void jxObjectTracking_trackingFail() {

    }

    @Override
    public void jxObjectTracking_updateTrackingRectFinish(RectF rectF) {

    }

    @Override
    public void jxObjectTracking_objectTrackingConfigure(JXObjectTrackingConfigure jxObjectTrackingConfigure) {

    }

    @Override
    public void jxObjectTracking_trackingTooSmall() {

    }
}
