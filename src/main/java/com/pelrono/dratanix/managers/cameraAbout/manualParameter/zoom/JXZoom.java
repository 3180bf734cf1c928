/*
 * Drives digital zoom on a camera2 session by computing a centered SCALER_CROP_REGION for a zoom
 * factor and submitting it through the session manager's request builder and onAction.
 * updateCharacteristics must run first: it loads the maximum digital zoom and the active array
 * size, which set the sensor width, height and center used by the crop math. A smooth zoom stores
 * its start and end values, overrides zoomStep, and starts a java.util.Timer. Under this object's
 * lock, the timer's task moves currentZoom one step per period through zoomBy and setZoomInstant
 * until the next step would pass the end, then snaps to the end and stops. Little zooms reuse a
 * running timer, send no callbacks, and keep re-applying the target for two seconds after their
 * last real step; stopSmoothZoom resets all smooth state and restores the saved step.
 */
package com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom;

import app.gl.Logger;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import camera.capture.CameraCapabilities;
import camera.capture.CaptureContext;

import camera2.CameraSessionManager;

import camera4.CameraInfoHolder;

/**
 * 缩放管理器：通过设置裁剪区域实现数字缩放，支持直接缩放、平滑缩放与微小缩放。
 */
public class JXZoom extends CameraInfoHolder {

    public static final String TAG = JXZoom.class.getSimpleName();
    public static final String PREFIX = "缩放管理器 - ";

    /**
     * Direction for littleZoom and littleZoomStep: In adds zoomStep to currentZoom, Out subtracts
     * it.
     */
    public enum JXZoomLittleType {
        JXZoomLittleTypeIn,     // 放大
        JXZoomLittleTypeOut     // 缩小
    }

    /**
     * Unknow marks that no smooth zoom is active: startSmoothZoom and scheduleTimer refuse it, and
     * stopSmoothZoom puts operateType back to it.
     */
    public enum JXZoomSmoothOperateType {
        JXZoomSmoothOperateTypeUnKnow,        // 未知 为默认值，无意义
        JXZoomSmoothOperateTypeZoomLittle,    // 微小缩放
        JXZoomSmoothOperateTypeOther          // 缩放到某个缩放状态  - 其他缩放
    }

    // 缩放监听器
    public interface ZoomCallback {

        /**
         * 平滑缩放将要开始
         *
         * @param from 从这个值开始缩放
         * @param to   缩放到这个值 - 最终值
         * @param isIn 放大，还是缩小
         */
        void onSmoothZoomStart(float from, float to, boolean isIn);

        /**
         * 缩放步进监听
         *
         * @param from 从这个值开始缩放
         * @param to   缩放到这个值
         * @param isIn 放大，还是缩小
         */
        void onZoomStep(float from, float to, boolean isIn);

        /**
         * 平滑缩放停止 - 表示中间的缩放步进过程，已经完成
         *
         * @param from 从这个值开始缩放
         * @param to   缩放到这个值
         * @param isIn 放大 缩小
         */
        void onSmoothZoomStop(float from, float to, boolean isIn);
    }

    // 最小缩放等级
    public final float minZoom = 1.0f;

    // 最大缩放系数
    public float maxZoom = 0;

    // 当前的缩放系数
    public float currentZoom = 1;

    // 微小缩放时间点 - 保存上次触发时间
    public long lastLittleZoomTime;

    // 传感器有效区域 - 未缩放时的裁剪区域
    public Rect activeArraySize;

    // 默认缩放步进
    public final float defaultStep = 0.05f;

    /**
     * Amount added to or removed from currentZoom on every timer tick; startSmoothZoom may replace
     * it with a derived per-tick step for the length of one smooth zoom.
     */
    public float zoomStep = this.defaultStep;

    /**
     * Holds the step that was in effect before startSmoothZoom overrode zoomStep, so that
     * stopSmoothZoom can put it back.
     */
    public float savedZoomStep = zoomStep;

    // 平滑调焦 定时器 - (非阻塞任务)
    public Timer timer;

    // 是否正在平滑调焦（平滑缩放）
    public boolean smoothZooming = false;

    // 平滑缩放触发类型
    public JXZoomSmoothOperateType operateType = JXZoomSmoothOperateType.JXZoomSmoothOperateTypeUnKnow;

    // 平滑调焦开始
    // 初始值 如果 smoothStartZoom -9993  即表示 没有进行平滑缩放过程
    public float smoothStartZoom = -9993;

    // 平滑调焦结束 缩放值
    // 初始值 如果 smoothEndZoom -9993  即表示 没有进行平滑缩放过程
    public float smoothEndZoom = -9993;

    // 传感器宽 - 高
    public int sensorWidth = 0;
    /**
     * Filled from the active array size in updateCharacteristics; they stay 0 until then, so
     * computeCropRegion has no real sensor size before that call.
     */
    public int sensorHeight = 0;

    // 中心X  中心Y
    public float centerX = 0f;
    /**
     * Half of the sensor width and height; computeCropRegion centers every crop on this point.
     */
    public float centerY = 0f;

    // 监听
    public WeakReference<ZoomCallback> listener;

    public JXZoom(CameraSessionManager sessionManager) {
        super(sessionManager);
    }

    //------------------------------------------------------------------------------------------------------------------
    //  利用定时器实现 多次调焦任务的连续执行
    //------------------------------------------------------------------------------------------------------------------

    // 任务 创建
    public final TimerTask createTimerTask() {
        // The task runs on the Timer's own background thread, not the caller's thread, which is
        // why each tick takes the object lock.
        return new TimerTask() {
            @Override
            public void run() {
                // 由定时任务每隔固定时间缩放一次，逐步完成调焦过程
                tickSmoothZoom(JXZoom.this);
            }
        };
    }

    /**
     * Locks the same monitor as the synchronized startSmoothZoom and stopSmoothZoom, so a tick
     * never runs halfway through a start or a stop that changes the smooth-zoom fields.
     */
    public static void tickSmoothZoom(JXZoom zoom) {
        synchronized (zoom) {
            zoom.stepSmoothZoom();
        }
    }

    /**
     * The field is cleared before cancel, so a later scheduleTimer sees no timer and builds a new
     * one. When cancel is called from inside the running task, Timer lets that run finish and then
     * schedules no further runs; purge drops the cancelled tasks from the queue.
     */
    public final void cancelTimer() {
        if (timer != null) {
            final Timer _timer = timer;
            timer = null;
            _timer.cancel();
            _timer.purge();
        }
    }

    public final void stepSmoothZoom() {
        if (!isListenerReady()) {
            stopSmoothZoom();
        }

        final float from = smoothStartZoom;
        final float to = smoothEndZoom;

        // The direction is recomputed on every tick from the stored end points, so a little zoom
        // that replaces smoothEndZoom mid-run can reverse the direction of the running timer.
        boolean isIn = from < to;

        // 判断是否是微小缩放，如果是微小缩放，不会回调步进通知
        final boolean isTinyZoom = operateType == JXZoomSmoothOperateType.JXZoomSmoothOperateTypeZoomLittle;

        // The tick's timestamp serves two purposes: a moving little-zoom step records it, and the
        // arrival branch measures the 2000 ms timeout against it.
        long ms = System.currentTimeMillis();
        if (!isIn) {// 缩小
            // 当前缩放系数减去步进后 小于目标值 即到达终点
            if ((currentZoom - zoomStep) < to) {
                // Example: zooming out from 2.0 to 1.5 with a step of 0.1 moves through 1.9, 1.8,
                // 1.7 and 1.6. Because 1.6 - 0.1 is not below 1.5, the next tick steps to 1.5; the
                // tick after that computes 1.4 < 1.5, so it sets exactly 1.5 and stops.
                setZoomInstant(to);

                // 微小缩放会响应一段时间的缩放，如果超过一定时间，则停止微小缩放。
                boolean isOutTime = isTinyZoom && (ms - lastLittleZoomTime) >= 2 * 1000;
                // A little zoom that has reached its target keeps its timer alive and re-sets the
                // target each tick until 2000 ms have passed since its last moving step. This lets
                // a repeated littleZoom call within that window keep using the same timer.
                if (!isTinyZoom || isOutTime) {
                    stopSmoothZoom();
                }
            } else {
                if (isTinyZoom) {
                    lastLittleZoomTime = ms;
                }

                // 开始正常向下缩小
                littleZoomStep(JXZoomLittleType.JXZoomLittleTypeOut);
                if (!isTinyZoom) {
                    // 如果不是微小操作 则进行 回调通知
                    if (listener != null && listener.get() != null) {
                        listener.get().onZoomStep(from, to, isIn);
                    }
                }
            }
        } else { // 放大
            if (isIn) {
                if ((currentZoom + zoomStep) > to) {
                    // 如果 currentZoom + step > to 则表示 即将超出平滑缩放范围
                    setZoomInstant(to);
                    boolean isOutTime = isTinyZoom && (ms - lastLittleZoomTime) >= 2 * 1000;
                    if (!isTinyZoom || isOutTime) {
                        // 微小缩放会响应一段时间的缩放，如果超过一定时间，则停止微小缩放。
                        stopSmoothZoom();
                    }
                } else {
                    // 开始正常向上放大
                    if (isTinyZoom) {
                        lastLittleZoomTime = ms;
                    }
                    littleZoomStep(JXZoomLittleType.JXZoomLittleTypeIn);
                    if (!isTinyZoom) {
                        // 如果不是微小操作 则进行 回调通知
                        if (listener != null && listener.get() != null) {
                            listener.get().onZoomStep(from, to, isIn);
                        }
                    }
                }
            }
        }

    }

    // 在特定的延时之后（delay携带的参数），启动一个不断重复的定时任务
    public final void scheduleTimer(int delay, int spacingMs) {
        // delay is the wait before the first run and spacingMs the fixed period between runs;
        // Timer.schedule rejects a non-positive period.
        if (operateType == JXZoomSmoothOperateType.JXZoomSmoothOperateTypeUnKnow) {
            // 平滑缩放操作类型未知 - 不会启动任务
            return;
        }

        boolean isTinyZoom = operateType == JXZoomSmoothOperateType.JXZoomSmoothOperateTypeZoomLittle;
        // A non-little zoom always discards any running timer before a new one is created.
        if (!isTinyZoom) {
            // 取消之前的timer 任务
            cancelTimer();
        }

        // 如果正在微小缩放，则不会将定时任务再次更换任务。

        if (isTinyZoom && timer != null) {
            // 微小缩放且定时任务已在运行，保持现有任务
        } else {
            // Each new Timer starts its own thread; the task reads smoothStartZoom, smoothEndZoom
            // and zoomStep fresh on every run, so a little zoom that keeps the old timer still
            // moves toward the new target.
            timer = new Timer();
            timer.schedule(createTimerTask(), delay, spacingMs);
        }
    }

    /**
     * 重置缩放系数为1.0
     */
    public void resetCurrentZoom() {
        // Only the field changes here; no capture request is sent, so the applied crop region
        // stays as it was.
        currentZoom = 1.0f;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  平滑缩放，微小缩放
    //
    //  微小缩放 不会 callback onSmoothZoomStart onZoomStep onSmoothZoomStop
    //------------------------------------------------------------------------------------------------------------------

    public synchronized void stopSmoothZoom() {
        // The guard makes repeated stops harmless: without an active smooth zoom, nothing is reset
        // and no callback fires.
        if (!smoothZooming) return;

        // The end points are read before they are reset to -9993, so onSmoothZoomStop receives the
        // real values of the finished zoom.
        float from = smoothStartZoom;
        float to = smoothEndZoom;
        // 是否 放大
        boolean isIn = from < to;

        cancelTimer();
        smoothZooming = false;
        smoothStartZoom = -9993;
        smoothEndZoom = -9993;

        // 平滑停止 缩放步进还原
        zoomStep = savedZoomStep;

        // The type is captured before operateType is reset, because it decides below whether the
        // stop callback fires.
        JXZoomSmoothOperateType type = operateType;
        operateType = JXZoomSmoothOperateType.JXZoomSmoothOperateTypeUnKnow;

        Logger.log(TAG, PREFIX + "平滑缩放已经停止");

        boolean isTinyZoom = type == JXZoomSmoothOperateType.JXZoomSmoothOperateTypeZoomLittle;
        if (!isTinyZoom) {
            // 非微小缩放 会有平滑停止 告知
            if (listener != null && listener.get() != null) {//有监听
                listener.get().onSmoothZoomStop(from, to, isIn);
            }
        }
    }

    /**
     * 开始平滑缩放，非微小缩放会先停止正在进行的平滑缩放
     *
     * @param oneStepSpacing 缩放总时长 ms，-9993 表示使用当前缩放步进
     * @param spacingMs      每次步进的间隔 ms
     */
    public synchronized void startSmoothZoom(float from, float to, int oneStepSpacing, int spacingMs, JXZoomSmoothOperateType smoothOperateType) {

        if (!isAvailable()) {
            return;
        }
        if (smoothOperateType == JXZoomSmoothOperateType.JXZoomSmoothOperateTypeUnKnow) return;

        boolean isTinyZoom = smoothOperateType == JXZoomSmoothOperateType.JXZoomSmoothOperateTypeZoomLittle;
        if (!isTinyZoom) {
            // Stopping first also sends onSmoothZoomStop for the interrupted zoom before
            // onSmoothZoomStart for the new one.
            stopSmoothZoom();
        }

        // 将起止缩放值限制在 [1.0, maxZoom] 之间
        to = Math.max(Math.min(to, maxZoom), minZoom);
        // Example: with maxZoom 4, a target of 6 becomes 4 and a start of 0.5 becomes 1.0. If
        // maxZoom is still 0, both values end at 1.0.
        from = Math.max(Math.min(from, maxZoom), minZoom);
        // The test compares the target with currentZoom, not with from, so a call whose start
        // differs from the current zoom still runs when the current zoom differs from the target.
        if (currentZoom == to) {
            // 已经是目标缩放值，直接返回
            return;
        }

        boolean isIn = from < to;

        float stepSmoothZoom = zoomStep;
        // Example: a total of 1000 ms at 30 ms per tick gives 33 ticks by integer division;
        // zooming from 1.0 to 4.0 then takes 3.0 / 33, about 0.091 per tick. A total shorter than
        // spacingMs gives 0 ticks, and the float division then yields an infinite step, so the
        // first tick snaps straight to the target.
        if (oneStepSpacing != -9993) {
            // 根据总时长和间隔计算步进次数，再算出每次的步进
            int stepSmoothCount = oneStepSpacing / spacingMs;
            stepSmoothZoom = Math.abs(to - from) / stepSmoothCount;
        }

        if (!isTinyZoom) {
            Logger.log(TAG, PREFIX + "将要进行平滑缩放");
            if (listener != null && listener.get() != null) {
                listener.get().onSmoothZoomStart(from, to, isIn);
            }
        }

        // 开始 缩放
        currentZoom = from;

        // 保存 上次重置值
        savedZoomStep = zoomStep;

        // setZoomStep ignores values that are not positive, so a zero derived step leaves the
        // previous zoomStep in use.
        setZoomStep(stepSmoothZoom);

        // These end points, the flag and the type below are the state each timer tick reads.
        smoothStartZoom = from;
        smoothEndZoom = to;
        smoothZooming = true;

        operateType = smoothOperateType;

        // 微小缩放的开始时间
        if (isTinyZoom) {
            // This timestamp starts the 2000 ms window in which a finished little zoom waits
            // before its timer stops.
            lastLittleZoomTime = System.currentTimeMillis();
        }
        // A delay of 0 makes the first step happen right away rather than one period later.
        scheduleTimer(0, spacingMs);
    }

    /**
     * 直接平滑缩放到最大级别
     */
    public void zoomToMax() {
        smoothZoomTo(maxZoom);
    }

    /**
     * 直接平滑缩放到最小级别
     */
    public void zoomToMin() {
        smoothZoomTo(minZoom);
    }

    public void smoothZoomTo(float newZoom) {
        if (!isAvailable()) return;

        float currentDPZoom = currentZoom;

        // Moves with the current zoomStep every 30 ms; for example, going from 1.0 to 3.0 at 0.05
        // per tick takes 40 steps, about 1.2 s.
        startSmoothZoom(currentDPZoom, newZoom, -9993, 30, JXZoomSmoothOperateType.JXZoomSmoothOperateTypeOther);
    }

    /**
     * 从最小级别平滑缩放到最大级别，在限定时间内完成缩放过程
     *
     * @param oneStepSpacing 缩放总时长 ms
     * @param spacingMs      每次步进的间隔 ms
     */
    public void smoothZoomToMaxOverTime(int oneStepSpacing, int spacingMs) {

        if(!isAvailable()){return;}

        // Starts from 1x whatever the current zoom is, because startSmoothZoom sets currentZoom to
        // the start value before the first tick.
        startSmoothZoom(minZoom, maxZoom, oneStepSpacing, spacingMs, JXZoomSmoothOperateType.JXZoomSmoothOperateTypeOther);
    }

    /**
     * 微小缩放：在当前缩放值基础上缩放 3 个步进
     */
    public void littleZoom(JXZoomLittleType type) {
        if(!isAvailable()){return;}

        // With currentZoom 2.0 and zoomStep 0.05, In targets 2.15 and Out targets 1.85.
        // startSmoothZoom then clamps the target to [1.0, maxZoom].
        float forZoom = type == JXZoomLittleType.JXZoomLittleTypeIn
                ? zoomStep * 3 + currentZoom
                : currentZoom - zoomStep * 3;

        // The little type skips the stop of any running smooth zoom and keeps an existing timer,
        // so repeated calls only move the target.
        startSmoothZoom(currentZoom, forZoom, -9993, 30, JXZoomSmoothOperateType.JXZoomSmoothOperateTypeZoomLittle);
    }

    /**
     * 还原未缩放时的效果
     */
    public void restoreUnzoomedRegion() {
        // Resets only currentZoom and the crop region; an ongoing smooth zoom keeps running, and
        // its next tick applies a zoom again.
        if(!isListenerReady()){return;}
        if(!isAvailable()){return;}
        if(activeArraySize == null){return;}

        CameraSessionManager manager = getListener();
        if(manager == null){return;}

        // 获取捕获请求
        CaptureContext context = manager.createRequestBuilder(TAG);
        if(context == null){return;}

        CaptureRequest.Builder builder = context.requestBuilder;
        currentZoom = 1.0f;
        Logger.log(TAG, PREFIX + "还原成未缩放时的缩放状态");

        // The full active array serves as the crop region, with no margin computed.
        builder.set(CaptureRequest.SCALER_CROP_REGION, activeArraySize);

        context.label = "还原成未缩放时的缩放状态";
        // Uses the same action code and null third argument as setZoomInstant, so both paths reach
        // the session manager in the same way.
        manager.onAction(19, context, null);

    }

    /**
     * 直接设置缩放倍数
     */
    public void setZoomInstant(float newZoom) {
        // newZoom is not clamped here; zoomBy, startSmoothZoom and percentToZoom keep their values
        // within [1.0, maxZoom] before calling.
        if(!isListenerReady()){return;}
        if(!isAvailable()){return;}

        CameraSessionManager manager = getListener();
        if(manager == null){return;}

        // 获取捕获请求
        CaptureContext context = manager.createRequestBuilder(TAG);
        if(context == null){return;}

        CaptureRequest.Builder builder = context.requestBuilder;
        if(builder == null){
            Logger.log(TAG, PREFIX + "非平滑缩放 - 捕捉请求builder是空的！");
            return;
        }

        // currentZoom changes only after a builder was obtained, so an early return leaves the
        // recorded zoom matching the last applied crop.
        currentZoom = newZoom;
        Rect crop = computeCropRegion(newZoom);
        Logger.log(TAG, PREFIX + "非平滑缩放 - Rect: " + crop.toString() + " 当前缩放值:" + currentZoom);

        builder.set(CaptureRequest.SCALER_CROP_REGION, crop);

        context.label = "非平滑缩放";
        manager.onAction(19, context, null);
    }

    //------------------------------------------------------------------------------------------------------------------
    //  线性调整
    //------------------------------------------------------------------------------------------------------------------

    public void littleZoomStep(JXZoomLittleType type) {
        zoomBy(type == JXZoomLittleType.JXZoomLittleTypeIn ? zoomStep : -zoomStep);
    }

    /**
     * 调整缩放倍数
     *
     * @param amount 调整的幅度 负数：缩小    正数：放大
     */
    public void zoomBy(float amount) {
        CameraSessionManager mgr = getListener();
        if (mgr == null) return;
        if (amount == 0) return;

        // Clamps to the range, with maxZoom applied last; for example, from 3.98 with +0.05 and
        // maxZoom 4 the result is 4.0 instead of 4.03.
        float to_ = currentZoom + amount;
        to_ = Math.min(Math.max(to_, minZoom), maxZoom);
        setZoomInstant(to_);
    }


    /**
     * 直接设置最大级别
     */
    public void setZoomToMax(){
        setZoomInstant(maxZoom);
    }

    /**
     * 直接设置最小级别
     */
    public void setZoomToMin(){
        setZoomInstant(minZoom);
    }

    /**
     * 设置缩放百分比
     *
     * @param percent 0-100
     */
    public void setZoomByPercent(int percent) {
        CameraSessionManager mgr = listenerRef.get();
        if (mgr == null) return;

        setZoomInstant(percentToZoom(percent));
    }

    /**
     * Builds a crop of size w/zoom by h/zoom around the center and rounds the left and top edges
     * down to even values. Example: a 4000x3000 sensor at 2x gives (1000, 750, 3000, 2250). At 3x,
     * deltaX 1333.3 becomes 1332, giving left 1332 and right 2668.
     */
    public final Rect computeCropRegion(float zoomFactor) {
        float cx = centerX;
        float cy = centerY;
        int w = sensorWidth;
        int h = sensorHeight;

        float deltaX = (cx - w / zoomFactor / 2);
        float deltaY = (cy - h / zoomFactor / 2);
        // Make sure left and top edges are even
        deltaX = deltaX - deltaX % 2;
        deltaY = deltaY - deltaY % 2;

        int left = Math.round(deltaX);
        int top = Math.round(deltaY);
        int right = Math.round(w - deltaX);
        int bottom = Math.round(h - deltaY);

        return new Rect(left, top, right, bottom);
    }

    /**
     * Computes a zoom factor from a crop region.
     *
     * @param cropRegion The crop region. May be null to indicate a full-frame
     *                   (1x) no-zoom region.
     * @return The corresponding zoom factor.
     */
    public float computeZoomFromRect(Rect cropRegion) {
        if (cropRegion == null) return 1.0f;

        int w = sensorWidth;
        // Inverts computeCropRegion using only the left edge; for example, width 4000 and left
        // 1000 give 4000 / 2000 = 2.0.
        float zoomFactor = (float) w / (w - (float) cropRegion.left * 2);
        return zoomFactor;
    }

    @Override
    public void updateCharacteristics(CameraCharacteristics c) {
        characteristics = c;
        // init max zoom value and sensor area
        if (characteristics != null) {
            // Both values come from the camera characteristics; the Float maximum is unboxed into
            // maxZoom.
            maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            Logger.log(TAG, PREFIX + "重新初始化缩放参数，最大缩放值：" + maxZoom + " 未缩放时的正常预览画面：" + activeArraySize);

            sensorWidth = activeArraySize.width();
            sensorHeight = activeArraySize.height();

            // Half the active array size, so crops are centered on the sensor.
            centerX = (float) sensorWidth / 2;
            centerY = (float) sensorHeight / 2;

        }
    }



    //------------------------------------------------------------------------------------------------------------------
    //  缩放 参数
    //------------------------------------------------------------------------------------------------------------------

    // 百分比 [0,100] 转换为缩放值 [1.0, maxZoom]
    public float percentToZoom(int percentage) {
        if(!isAvailable()){return minZoom;}

        CameraSessionManager mgr = listenerRef.get();
        if(mgr == null){return minZoom;}

        // Example: with maxZoom 4, 50 maps to 0.5 * 3 + 1 = 2.5. Inputs outside 0 to 100 are
        // clamped, so 150 gives 4.0 and -10 gives 1.0.
        float zoom = (float) percentage / 100 * (maxZoom - minZoom) + minZoom;
        zoom = zoom >= maxZoom ? maxZoom : zoom;
        zoom = zoom <= minZoom ? minZoom : zoom;
        return zoom;
    }

    // 根据缩放值计算裁剪区域
    public Rect getCropRegion(float zoomDpValue) {

        // Uses a separate mapping from computeCropRegion, which setZoomInstant uses. Example: with
        // a 4000x3000 array, maxZoom 4 and a value of 2, the margins are 3000 * 1 / 4 = 750,
        // aligned to 748, and 2250 / 4 = 562, aligned to 560, giving (748, 560, 3252, 2440).
        if(!isListenerReady()){return null;}
        if(!isAvailable()){return null;}

        CameraSessionManager mgr = getListener();
        if(mgr == null){return null;}

        Float ZOOM_MAX = maxZoom; // 最大缩放倍率

        if (zoomDpValue >= ZOOM_MAX) zoomDpValue = ZOOM_MAX;
        if (zoomDpValue <= minZoom) zoomDpValue = minZoom;

        // Half the value, because the margin is split between the two opposite edges of each axis.
        float zoom = zoomDpValue / 2;//x && y 各一半
        Rect mSensorSizeVal;
        if (activeArraySize == null) return null;
        else   mSensorSizeVal = activeArraySize;

        // This is the crop size at maximum zoom; subtracting it from the full size gives the most
        // that can be trimmed.
        int cropWidth = (int) (mSensorSizeVal.width() / ZOOM_MAX);
        int cropHeight = (int) (mSensorSizeVal.height() / ZOOM_MAX);

        /*最大变焦时可裁剪的尺寸*/
        int cropRegionWidth = mSensorSizeVal.width() - cropWidth;
        int cropRegionHeight = mSensorSizeVal.height() - cropHeight;

        /*按传入的变焦倍数与最大倍率的比值计算裁剪边距*/
        int minCropWidth = (int) (cropRegionWidth * zoom / ZOOM_MAX);
        int minCropHeight = (int) (cropRegionHeight * zoom / ZOOM_MAX);


        /*边距对齐到 4 的倍数*/
        minCropWidth = minCropWidth & ~3;
        minCropHeight = minCropHeight & ~3;
        return new Rect(minCropWidth, minCropHeight,
                mSensorSizeVal.width() - minCropWidth,
                mSensorSizeVal.height() - minCropHeight);

    }

    // 缩放步进在步进范围内的进度[0%,100%] - 线性值
    public float getZoomProgress() {

        Range<Float> range = getZoomRange();
        // Example: the default step 0.05 gives (0.05 - 0.01) / 0.14, about 0.29. A step derived by
        // startSmoothZoom can lie outside [0.01, 0.15], and the result then falls outside [0, 1].
        float progress = (zoomStep - range.getLower()) / (range.getUpper() - range.getLower());
        return progress;
    }

    public float getZoomStep() {
        return zoomStep;
    }

    // 获取调焦步进 [min,max]
    public final Range<Float> getZoomRange() {
        float lowerLimit = getLowerStepLimit();
        float upperLimit = getUpperStepLimit();
        return new Range<>(lowerLimit, upperLimit);
    }

    public final void setZoomStep(float step) {
        // Rejecting zero and negative steps means a tick can never leave currentZoom where it is.
        if (step <= 0) return;
        this.zoomStep = step;
    }

    // 重置调焦步进为默认值 - 重置  0.05
    public void resetZoomStep() {
        setZoomStep(defaultStep);
    }

    // 按进度 [0,1] 设置调焦步进
    public void setZoomStepByProgress(float progress) {
        progress = Math.min(Math.max(progress, 0f), 1f);
        Range<Float> range = getZoomRange();
        // Example: a progress of 0.5 gives 0.01 + 0.5 * 0.14 = 0.08.
        float step = range.getLower() + progress * (range.getUpper() - range.getLower());
        setZoomStep(step);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getZoomRangeSpan() {
        if(!isAvailable()){return 0.0f;}

        float span = maxZoom - minZoom;
        // Before the characteristics load, maxZoom is 0, so the span would be -1; it is floored to
        // 0.
        span = span < 0 ? 0 : span;

        return span;
    }

    public boolean isSmoothZooming() {
        return smoothZooming;
    }

    public float getDefaultZoom() {
        return minZoom;
    }

    /**
     * 调节缩放步进 参数
     */
    public final float getUpperStepLimit() {
        // The upper and lower limits bound the step values that getZoomRange, getZoomProgress and
        // setZoomStepByProgress work with; setZoomStep itself does not enforce them.
        return 0.15f;
    }

    public final float getLowerStepLimit() {
        return 0.01f;
    }

    /**
     * Most zoom entry points go through this check: a ready listener, a manager, camera
     * parameters, and digital zoom support are all required.
     */
    public boolean isAvailable() {
        if(!isListenerReady()) {return false;}

        CameraSessionManager mgr = getListener();
        if(mgr == null){return false;}

        CameraCapabilities params = mgr.getCameraParams();
        if(params == null){return false;}

        return params.digitalZoomSupported;
    }

    public void setZoomCallback(ZoomCallback zoomCallback) {
        // A weak reference does not keep the callback alive, which is why every notification site
        // checks that get() returns non-null before calling it.
        listener = new WeakReference<>(zoomCallback);
    }
}
