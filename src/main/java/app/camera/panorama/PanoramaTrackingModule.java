/*
 * Runs a video mode in which the user picks a start zoom, an end zoom and a duration from 5 to 60
 * seconds on the panorama view. Recording then smoothly zooms from the start level to the end
 * level over that duration. onModuleStart builds the page and view once, and onCapture turns
 * slider values into targetZoom, targetTilt and recordState in milliseconds. refreshTrackingView
 * then chooses between showing the panorama, stopping, running a countdown or scheduling a delayed
 * start. scheduleDelayedRefresh and onSessionReady apply the zoom once capture begins, while
 * onTick, onRecordSaved and stopRecord end the run and restore the unzoomed region.
 */
package app.camera.panorama;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.camera.pages.HitchcockPage;
import app.device.CountDownManager;
import app.device.OrientationManager;
import app.util.ViewRotationUtils;

import camera.capture.SessionResolutionInfo;
import focus.FocusManager;
import slider.SliderItemData;

import com.pelrono.dratanix.components.camera.hitchcock.JXHitchcockPanoramaView;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingConfigure;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全景跟踪模块
 */
public class PanoramaTrackingModule extends VideoModuleBase implements JXHitchcockPanoramaView.PanoramaListener {

    public static final String TAG = PanoramaTrackingModule.class.getSimpleName();

    /** UI 视图 */
    public HitchcockPage presenter;
    /**
     * Set once in onModuleStart together with presenter; the show, hide and reset helpers check it
     * for null before use.
     */
    public JXHitchcockPanoramaView panoramaView;

    /** 预览区域 */
    public RectF previewRect;

    /** 是否已开始平滑缩放 */
    public boolean wasTracking = false;

    /** 定时器 */
    public Timer timer;

    /** 起始缩放和结束缩放 */
    public float targetZoom = 0F;
    /**
     * Holds the end zoom level computed in onCapture, used as the target of the smooth zoom in
     * applyZoomAndFocus.
     */
    public float targetTilt = 0F;

    public float startX;
    public float startY;

    @Override
    public void onGestureStart() {
        // 执行全景视图的录制开始操作
        panoramaView.startCapture();
    }

    /**
     * recordState is the chosen duration in milliseconds, set by onCapture; for example, the 10
     * option gives 10000, so ticks below 10000 go to the parent.
     */
    @Override
    public void onTick(long duration) {
        // 未达到录制时长时交给父类处理
        if (duration < recordState) {
            super.onTick(duration);
            return;
        }
        // 达到录制时长后在主线程中结束
        handler.post(new Runnable() {
            @Override
            public void run() {
                clearAllState();
            }
        });
    }

    /**
     * 应用缩放级别和聚焦
     */
    public final void applyZoomAndFocus() {
        // 获取缩放管理器
        JXZoom zoomManager = cameraManager.getZoomManager();

        // 设置起始缩放级别（不带动画）
        if (zoomManager != null) {
            // The start level is set instantly first, so the smooth zoom begins from it rather
            // than from the current zoom.
            zoomManager.setZoomInstant(targetZoom);
        }

        // 聚焦到中心
        FocusManager focusManager = cameraManager.getFocusManager();
        if (focusManager != null) {
            focusManager.focusToCenter();
        }

        // Zooms from targetZoom to targetTilt across recordState milliseconds; the value 15 and
        // the operate type are passed through unchanged.
        if (zoomManager != null) {
            // 在录制时长内平滑缩放到结束缩放级别
            zoomManager.startSmoothZoom(
                    targetZoom,
                    targetTilt,
                    this.recordState,
                    15, JXZoom.JXZoomSmoothOperateType.JXZoomSmoothOperateTypeOther);
        }
    }

    @Override
    public void onModuleStart() {
        super.onModuleStart();

        // 首次进入时创建页面和全景视图
        if (presenter == null) {
            (panoramaView = (presenter = new HitchcockPage(context, this)).getPanoramaView()).setListener(this);

            // 设置时长选项
            panoramaView.setPositionList(createSeekItems());
        }
    }

    /**
     * Previews the end zoom live with a linear map, zoom = progress / max * span + defaultZoom;
     * progress 50, max 100, span 4 and default 1 give 3.0.
     */
    @Override
    public void onEndProgressChanged(int progress, int max) {
        JXZoom zoomManager = cameraManager.getZoomManager();
        // 如果缩放管理器为空，则返回
        if (zoomManager == null) {
            return;
        }
        float defaultZoom = zoomManager.getDefaultZoom();
        // 按滑块比例设置缩放
        zoomManager.setZoomInstant(progress * 1.0F / max * zoomManager.getZoomRangeSpan() + defaultZoom);
    }

    @Override
    public void onSessionReady(SessionResolutionInfo cameraCapture, boolean isCapturing) {
        // Nothing happens unless the session state is enabled and the reported capture info is
        // valid.
        if (!sessionState.enabled) {
            return;
        }

        if (!cameraCapture.isValid()) {
            return;
        }

        // wasTracking records that capture started, so the unzoomed region is restored once, on
        // the first non-capturing report afterwards.
        if (isCapturing) {
            wasTracking = true;

            // 在主线程中应用缩放和聚焦
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyZoomAndFocus();
                }
            });
        } else if (wasTracking) {
            wasTracking = false;

            // 恢复未缩放区域
            JXZoom zoomManager = cameraManager.getZoomManager();
            if (zoomManager != null) {
                zoomManager.restoreUnzoomedRegion();
            }
        }
    }

    @Override
    public void syncCameraState() {
        // presenter must have been created in onModuleStart before this runs.
        super.syncCameraState();
        // 设置预览视图
        setPreviewView(presenter.createView());
        // 显示全景视图
        showPanorama();
    }

    /**
     * Only while not recording; scheduleDelayedRefresh repeats the recording check itself.
     */
    @Override
    public void onAngleChanged(int position) {
        // 如果未录制，则延迟刷新预览
        if (!isVideoRecording()) {
            scheduleDelayedRefresh();
        }
    }

    /**
     * Ends the run completely: it clears state, stops recording and the smooth zoom, then resets
     * the duration progress on the panorama view.
     */
    @Override
    public void onStop() {
        clearAllState();
        stopRecord();
        panoramaView.resetProgress();
        clearAllState();
    }

    @Override
    public void onReset() {
        // Visibility is only written when it actually differs from VISIBLE.
        if (panoramaView != null && panoramaView.getVisibility() != View.VISIBLE) {
            panoramaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearAllState() {
        super.clearAllState();
        wasTracking = false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public int getPosition() {
        return 32;
    }

    /**
     * The smooth zoom is stopped together with recording, so the zoom does not keep moving after a
     * run is cut short.
     */
    @Override
    public void stopRecord() {
        stopRecording();
        // 停止平滑缩放
        JXZoom zoomManager = cameraManager.getZoomManager();
        if (zoomManager != null) {
            zoomManager.stopSmoothZoom();
        }
    }

    @Override
    public void startRecord() {
        // 录制视频
        beginRecording(currentRotation());
    }

    @Override
    public boolean isPreviewing() {
        return true;
    }

    @Override
    public boolean isTracking() {
        return false;
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean isSessionActive() {
        return true;
    }

    /**
     * isSwitching, isFrontCamera and isReady all report true only while no video is recording.
     */
    @Override
    public boolean isSwitching() {
        return !isVideoRecording();
    }

    @Override
    public boolean isExposureLocked() {
        return true;
    }

    @Override
    public boolean isFrontCamera() {
        return !isVideoRecording();
    }

    @Override
    public boolean isReady() {
        return !isVideoRecording();
    }

    @Override
    public boolean isCaptureEnabled() {
        return true;
    }

    @Override
    public boolean isFlashOn() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * 创建时长选项列表（5到60）
     *
     * @return 时长选项列表
     */
    public final ArrayList<SliderItemData> createSeekItems() {
        // Builds 56 items, for 5 through 60 inclusive, each titled with its number and tagged with
        // the Integer seconds that onCapture later reads back; only the first item (5) starts
        // selected.
        ArrayList<SliderItemData> seekItems = new ArrayList<>();
        int begin = 5;
        int end = 60;

        for (int i = begin; i <= end; i++) {
            String title = String.valueOf(i);
            SliderItemData item = new SliderItemData(title);
            item.tag = i;

            // 默认选中第一个
            if (i == begin) {
                item.selected = true;
            }
            seekItems.add(item);
        }

        return seekItems;
    }

    /**
     * 当缩放范围或时长改变时
     *
     * @param first 起始缩放滑块值
     * @param last 结束缩放滑块值
     * @param interval 时长选项（秒）
     */
    @Override
    public void onCapture(int first, int last, SliderItemData interval) {
        // 1秒内只处理一次
        long lastTime = System.currentTimeMillis();
        if (lastTime - this.lastTime < 1000) {
            return;
        }
        this.lastTime = lastTime;

        // 获取缩放管理器
        JXZoom zoomManager = cameraManager.getZoomManager();

        // 如果缩放管理器为空，则返回
        if (zoomManager == null) {
            return;
        }

        float defaultZoom = zoomManager.getDefaultZoom();

        // 滑块最大值
        int max = panoramaView.getMaxSeekBarValue();

        // 缩放范围
        float maxZoom = zoomManager.getZoomRangeSpan();

        // 计算结束缩放比例
        float t1HalfRotation = last * 1.0F / (float) max * zoomManager.getZoomRangeSpan() + defaultZoom;

        // The tag must be an Integer, as createSeekItems sets it, or the cast throws
        // ClassCastException.
        int t1VideoDur = (Integer) interval.getTag();
        // 设置录制时长（毫秒）
        this.recordState = t1VideoDur * 1000;

        // 设置起始缩放比例
        this.targetZoom = (float) first * 1.0F / (float) max * maxZoom + defaultZoom;

        // 设置结束缩放比例
        this.targetTilt = t1HalfRotation;

        // 刷新预览
        refreshTrackingView();
    }

    /**
     * 根据录制和倒计时状态刷新预览
     */
    public final void refreshTrackingView() {
        // 如果录制时长为0，则显示全景视图
        if (recordState == 0) {
            showPanorama();
            return;
        }

        // 如果正在录制，则停止录制
        if (isVideoRecording()) {
            stopRecord();
            return;
        }

        // 获取倒计时管理器
        CountDownManager countDownManager = this.host.getCountDownManager();

        if (!countDownManager.hasPendingDuration()) {
            // 刷新预览
            scheduleDelayedRefresh();
            return;
        }

        if (countDownManager.isRunning()) {
            // 停止倒计时
            countDownManager.stop();
            // 显示全景视图
            showPanorama();
        } else if (panoramaView != null && panoramaView.getVisibility() == View.VISIBLE) {
            // 隐藏全景视图
            hidePanorama();

            // 开启倒计时
            countDownManager.start(context);
        }
    }

    @Override
    public void onRecordSaved() {
        // 获取缩放管理器
        JXZoom zoomManager = this.cameraManager.getZoomManager();
        // Zeroing the duration makes the next refreshTrackingView only show the panorama until
        // onCapture sets a new duration.
        recordState = 0;
        if (zoomManager != null) {
            zoomManager.stopSmoothZoom();

            // 恢复未缩放区域
            zoomManager.restoreUnzoomedRegion();
        }
        // 显示全景视图
        showPanorama();
    }

    /**
     * The rotation is animated only while the panorama view is actually on screen; otherwise
     * showPanorama applies the current orientation instantly when the view is shown again.
     */
    @Override
    public void onStateChanged(int orientation, int returnAnim) {
        // 检查全景视图是否可见
        if (panoramaView != null && panoramaView.isShown()) {
            // 执行全景视图的旋转动画
            ViewRotationUtils.animateRotation(panoramaView, orientation);
        }
    }

    /**
     * 隐藏全景视图
     */
    public final void hidePanorama() {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        if (panoramaView != null && panoramaView.getVisibility() == View.VISIBLE) {
            panoramaView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示全景视图
     */
    public final void showPanorama() {
        if (panoramaView != null) {
            // 设置可见
            if (panoramaView.getVisibility() != View.VISIBLE) {
                panoramaView.setVisibility(View.VISIBLE);
            }

            // 更新角度
            int orientation = OrientationManager.getInstance().getState();
            // Rotation is applied instantly each time the panorama is shown, so the view matches
            // the current orientation without animation.
            ViewRotationUtils.setRotationInstant(panoramaView, orientation);
        }
    }

    /**
     * 延迟刷新预览
     */
    public final void scheduleDelayedRefresh() {
        if (isVideoRecording()) {
            return;
        }

        // 隐藏全景视图
        hidePanorama();
        // The panorama is hidden 300 ms before recording starts. Any shutterSoundUri is handled before
        // startRecord.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 如果 URI 不为空，则处理 URI
                if (shutterSoundUri != null) {
                    handleImageUri(shutterSoundUri);
                }

                // 开始录制
                startRecord();

                // For a high-frame-rate model the zoom is not applied here; onSessionReady still
                // applies it once capture reports isCapturing.
                if (!cameraManager.getResolutionAndFrameManager()
                        .getCurrentModel().currentModel.highFps) {
                    applyZoomAndFocus();
                }
            }
        }, 300L);
    }

    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        // Only this one action is handled; it stops recording and the smooth zoom, and every other
        // action is ignored.
        switch (action) {
            case "Key_CameraActivity_OnStop":
                stopRecord();
                break;
        }
    }

    /**
     * 创建一个新的定时任务。
     *
     * @return 执行 onPollTick 的 TimerTask
     */
    public final TimerTask createPollTask() {
        return new TimerTask() {
            @Override
            public void run() {
                onPollTick();
            }
        };
    }

    public final void onPollTick() {}

    public final void updateProgress(int progress, int max) {}

    public final void cancelTimer() {}

    /**
     * Previews the start zoom with the same linear mapping used for the end slider.
     */
    @Override
    public void onStartProgressChanged(int progress, int max) {
        JXZoom zoomManager = cameraManager.getZoomManager();
        if (zoomManager == null) {
            return;
        }
        float defaultZoom = zoomManager.getDefaultZoom();
        // 按滑块比例设置缩放
        zoomManager.setZoomInstant(progress * 1.0F / max * zoomManager.getZoomRangeSpan() + defaultZoom);
    }

    @Override
    public void onCountDownFinished(int value) {}

    @Override
    public void onSmoothZoomStart(float x, float y, boolean handled) {}

    @Override
    public void onZoomStep(float x, float y, boolean handled) {}

    @Override
    public void onSmoothZoomStop(float x, float y, boolean handled) {}

    @Override
    public void jxObjectTracking_endTracking(JXCloseTrackConfigure configure) {}

    @Override
    public void jxObjectTracking_objectTrackingConfigure(JXObjectTrackingConfigure configure) {}

    @Override
    public void jxObjectTracking_startTracking() {}

    @Override
    public void jxObjectTracking_trackingFail() {}

    @Override
    public void jxObjectTracking_trackingObj(Rect smoothRect, Rect originalRect, float eccentricityX, float eccentricityY) {}

    @Override
    public void jxObjectTracking_trackingTooSmall() {}

    @Override
    public void jxObjectTracking_updateTrackingRectFinish(RectF trackingRect) {}

    @Override
    public void onNoPositionSelected() {}
}
