/*
 * Turns raw touch input on this layout into higher-level gesture callbacks, and hosts tracking
 * overlays as child views. onTouchEvent sends one-finger events through the press-down, move and
 * press-up handlers, which share startPoint, endPoint, pressStartTime, pressDuration and the
 * long-press flag; two-finger events become zoom and cancel callbacks. In capture mode the same
 * one-finger path instead draws a translucent selection rectangle and reports the finished region,
 * clamped to an optional clip rectangle. The show and remove methods add, update or detach the
 * hand, body and follow views. init() must run before touches or showHandView, because it sets the
 * thresholds, the paint and the main-thread handler, and setGestureListener caches the view size
 * that distances are scaled by.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.touchEventView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.mediapipe.formats.proto.LandmarkProto;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.follow.JXTrackingFollowHandView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.follow.JXTrackingFollowView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.follow.JXTrackingMediaPipeFollowBodyView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.follow.JXTrackingNcnnFollowBodyView;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPoseKeyPoint;

import app.util.LogUtil;
import app.buffer.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class JXTouchEventView extends JXBaseConstraintLayout implements JXTrackingFollowView.FollowViewListener {

    public static final String logPrefix = "触摸组件 - ";
    public static final String TAG = "JXTouchEventView";

    /**
     * startPoint is set on each one-finger down and endPoint on each move. Both are cleared after
     * a non-tap release or by clearTouchPoints, and the selection rectangle is drawn only while
     * both are non-null.
     */
    public PointF startPoint, endPoint;
    @Nullable
    public RectF clipRect;
    public Paint paint;
    /**
     * init() sets moveThreshold to 5, swipeThreshold to 8 and cancelThreshold to 15. With those
     * values, a release under 200 ms with less than 5 px of movement on both axes is a tap. A long
     * press fires after 1500 ms unless a move past 15 px, a release or a second finger cancels it
     * first.
     */
    public final long tapTimeout = 200;     // 单击超时（毫秒）
    public final long longPressDelay = 1500;  // 长按触发时间（毫秒）
    public float moveThreshold;   // 轻移阈值（像素）
    public float swipeThreshold;  // 滑动阈值（像素）
    public float cancelThreshold; // 取消阈值（像素）

    /**
     * pressStartTime is stamped on ACTION_DOWN, and pressDuration is computed from it on ACTION_UP
     * just before handlePressUp reads it.
     */
    public long pressStartTime; // 记录按下的时间戳
    public long pressDuration;  // 按下的持续时间

    public Handler handler;
    /**
     * The timer thread sets this when the long press fires. While it is true, moves are ignored
     * and the next ACTION_UP only clears it, so no tap, swipe or fling follows a long press.
     */
    public boolean longPressTriggered;  // 是否已触发长按事件
    public Timer longPressTimer;  // 长按定时器
    public GestureListener gestureListener;
    // 多点触摸相关
    public float lastPinchDistance = 0f; // 上一次两指之间的距离
    /**
     * When true, one-finger gestures draw and report a selection region instead of swipes, and no
     * long-press timer is started.
     */
    public boolean isCapturing = false;

    /**
     * setGestureListener caches these. Until then both are 0, and the drag and swipe ratios divide
     * by them, which in float arithmetic gives Infinity for any non-zero distance.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * 触摸事件回调接口
     */
    public interface GestureListener {
        void onTap(float x, float y, float ww, float wh);               // 单击事件
        void onFling();                                      // 抬起时水平位移未达滑动阈值且按下超过单击超时
        void onDragStart();                                  // 开始拖拽
        /**
         * For drags and swipes, the first argument is the absolute pixel distance and the second
         * is that distance divided by the view width or height, not a coordinate. Only onTap
         * receives the release position.
         */
        void onDragLeft(float x, float y);                               // 向左拖拽
        void onDragRight(float x, float y);                              // 向右拖拽
        void onDragUp(float x, float y);                                 // 向上拖拽
        void onDragDown(float x, float y);                               // 向下拖拽

        void onPressDown(float x, float y);                              // 按下

        void onCancel();                // 取消

        void onLongPress(float x, float y);  // 长按

        void onSwipeLeft(float x, float y);                              // 向左滑动
        void onSwipeRight(float x, float y);                             // 向右滑动
        void onSwipeUp(float x, float y);                                // 向上滑动
        void onSwipeDown(float x, float y);                              // 向下滑动

        void onZoom(boolean zoomIn);                         // 放大缩小
        void onSizeReady(float width, float height);         // 视图大小就绪
        /**
         * region is already clamped to clip when clip is non-null, and clip is the same reference
         * held in clipRect.
         */
        void onRegionSelected(RectF region, int screenWidth, int screenHeight, @Nullable RectF clip); // 画屏选择
        void onReset();                              // 重置
    }

    public JXTouchEventView(@NonNull Context context) {
        super(context);
    }

    public JXTouchEventView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // 当前的手部视图
    public JXTrackingFollowHandView handView;

    /**
     * Each showHandView call removes any pending instance of this runnable before posting it
     * again, so the hand view stays visible for as long as updates keep arriving within 100 ms.
     */
    private final Runnable removeHandRunnable = new Runnable() {
        @Override public void run() {
            removeHandView();
        }
    };

    public void resetFollowView() {
        if (followView != null) {
            followView.reset();
        }
    }
    /**
     * Detaching the view and nulling the field makes the next showHandView build a fresh hand
     * view.
     */
    public void removeHandView() {
        if (handView != null) {
            removeView(handView);
            handView = null;
            invalidate();
        }
    }

    /**
     * 显示或更新手部视图（使用ConstraintLayout.LayoutParams），100毫秒后移除
     * @param width 宽
     * @param height 高
     */
    public void showHandView(int rotation, LandmarkProto.NormalizedLandmarkList landmarkProtoList, int width, int height, int left, boolean isFromCamera) {
        // The first call creates the view at width × height and adds it. Later calls reuse it,
        // pushing the new rotation and landmarks and resizing through its layout params rather
        // than adding it again.
        if (handView == null) {
            handView = new JXTrackingFollowHandView(getContext(), landmarkProtoList, width, height, left, isFromCamera);
            handView.updateRotation(rotation);
            // 创建新的布局参数
            ConstraintLayout.LayoutParams params =
                    new ConstraintLayout.LayoutParams(width, height);
            // 设置约束
            params.topToTop = params.leftToLeft = J;
            addView(handView, params);
        } else {
            // 更新已存在视图的参数
            handView.updateRotation(rotation);
            handView.updateLandmarks(landmarkProtoList);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) handView.getLayoutParams();
            params.width = width;
            params.height = height;
            // 应用更新后的布局参数
            handView.setLayoutParams(params);
        }
        // 设置定时隐藏
        handler.removeCallbacks(removeHandRunnable);
        // Removing first leaves at most one pending removal, so the 100 ms countdown restarts on
        // each update. The handler is created in init(), so calling this earlier throws a
        // NullPointerException.
        handler.postDelayed(removeHandRunnable, 100);
    }

    /**
     * 计算目标区域
     */
    public final RectF getClampedRect(PointF start, PointF end, @Nullable RectF clipRect) {
        // Normalizing the two corners gives left ≤ right and top ≤ bottom for a drag in any
        // direction. Example: start (100, 300) and end (40, 120) give (40, 120, 100, 300); with
        // clip (50, 0, 500, 500), left becomes 50, so the result is (50, 120, 100, 300).
        float left = Math.min(start.x, end.x);
        float right = Math.max(start.x, end.x);
        float top = Math.min(start.y, end.y);
        float bottom = Math.max(start.y, end.y);
        // 如果指定了 clipRect，则将矩形限制在 clipRect 内
        if (clipRect != null) {
            // If the selection lies wholly outside clipRect, the clamped edges cross (left > right
            // or top > bottom), so the returned rectangle can be inverted.
            left = Math.max(clipRect.left, left);
            right = Math.min(clipRect.right, right);
            top = Math.max(clipRect.top, top);
            bottom = Math.min(clipRect.bottom, bottom);
        }
        return new RectF(left, top, right, bottom);
    }


    /**
     * 处理单指
     */
    public final void handleSingleTouch(MotionEvent event) {
        // The unmasked action is used here because onTouchEvent sends events to this method only
        // while exactly one pointer is down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event records the time and anchor point that both the move handler and
                // the release handler measure from.
                pressStartTime = System.currentTimeMillis();
                startPoint = new PointF(event.getX(), event.getY());
                handlePressDown(startPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Skipping moves after a long press keeps endPoint and the drag callbacks frozen
                // until the finger lifts.
                if (!longPressTriggered) {
                    endPoint = new PointF(event.getX(), event.getY());
                    handleMove(startPoint, endPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (longPressTriggered) {
                    longPressTriggered = false;
                    return;
                }
                pressDuration = System.currentTimeMillis() - pressStartTime;
                PointF endP = new PointF(event.getX(), event.getY());
                handlePressUp(startPoint, endP);
                break;
        }
    }

    /**
     * 处理双指缩放
     */
    public final void handleMultiTouch(MotionEvent event) {
        // The action is masked because POINTER_DOWN and POINTER_UP carry the pointer index in
        // their high bits.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels any pending long press and sets the baseline, so the
                // first two-finger move is compared with the spread at touch-down.
                cancelLongPressTimer();
                lastPinchDistance = getPinchDistance(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // Any change in distance fires onZoom once per move event, with no threshold.
                // Example: going from 100 px to 104 px gives onZoom(true), while an unchanged
                // distance fires nothing.
                float currentDistance = getPinchDistance(event);
                // 通过距离变化判断缩放方向
                if (currentDistance > lastPinchDistance) {
                    onPinch(true);  // 放大
                } else if (currentDistance < lastPinchDistance) {
                    onPinch(false); // 缩小
                }
                lastPinchDistance = currentDistance;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger reports onCancel. The remaining finger's later events have
                // a pointer count of one, so they go through handleSingleTouch again.
                notifyGestureCancel();
                break;
        }
    }
    /**
     * 取消长按
     */
    public final void cancelLongPressTimer() {
        // Once the timer is cancelled the field is null, so repeated calls do nothing.
        if (longPressTimer != null) {
            LogUtils.debug(TAG, logPrefix + "取消长按定时器");
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    /**
     * 验证长按定时器是否存在
     */
    public final boolean isLongPressTimerRunning() {
        return longPressTimer != null;
    }

    public boolean hasFollowView() {
        return followView != null;
    }

    public final void startLongPressTimer() {
        // Only one timer exists at a time. handlePressDown cancels the previous timer first, so
        // each press gets a fresh 1500 ms countdown.
        if (isLongPressTimerRunning()) return;

        longPressTimer = new Timer();
        LogUtils.debug(TAG, logPrefix + "开始长按定时器");
        // The task runs on the Timer's own background thread. It clears the timer and sets the
        // flag there, then posts onLongPress to the main looper. startPoint is read when the
        // posted runnable runs, and the callback is skipped if startPoint was cleared in the
        // meantime.
        longPressTimer.schedule(new TimerTask() {
            @Override public void run() {
                cancelLongPressTimer();
                longPressTriggered = true;
                LogUtils.debug(TAG, logPrefix + "触发长按事件");
                // 主线程执行UI操作
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gestureListener != null && startPoint != null) {
                            gestureListener.onLongPress(startPoint.x, startPoint.y);
                        }
                    }
                });
            }
        }, longPressDelay);
    }

    @Override
    public void onFollowStop() {
        // showFollowView registers this view as the follow view's listener, so the follow view's
        // stop event is forwarded to the gesture listener as onReset.
        if (null != gestureListener) {
            gestureListener.onReset();
        }
    }

    public final void handleMove(PointF sPoint, PointF ePoint) {
        // A move that arrives before any down has no anchor point, so it is ignored.
        if (sPoint == null || ePoint == null) return;
        int w = viewWidth, h = viewHeight;
        float dx = ePoint.x - sPoint.x;
        float dy = ePoint.y - sPoint.y;
        // In capture mode, each move only triggers a redraw of the selection rectangle through
        // dispatchDraw. It also reports onDragStart on every move past the 5 px threshold, but no
        // directional drag callbacks.
        if (isCapturing) {
            // 画屏状态下的移动
            LogUtils.debug(TAG, logPrefix + "处于画屏捕捉状态 - 画屏中 - 移动x：" + dx + " 移动y：" + dy);
            invalidate();
            // 超出轻微移动阈值且在选择状态，通知拖拽开始
            if (Math.abs(dx) > moveThreshold || Math.abs(dy) > moveThreshold) {
                if (gestureListener != null) {
                    gestureListener.onDragStart();
                }
            }
            return;
        }
        LogUtils.debug(TAG, logPrefix + "非画屏状态 - 画屏中 - 移动x：" + dx + " 移动y：" + dy);
        // Movement over 15 px on either axis cancels the long press; smaller jitter leaves the
        // timer running.
        if (Math.abs(dx) > cancelThreshold || Math.abs(dy) > cancelThreshold) {
            cancelLongPressTimer();
        }


        // 超出轻微移动阈值，通知拖拽开始
        if (Math.abs(dx) > moveThreshold || Math.abs(dy) > moveThreshold) {
            // 左右滑动检测
            if (Math.abs(dx) > swipeThreshold || (Math.abs(dx) > moveThreshold && pressDuration < tapTimeout)) {
                // The horizontal and vertical tests are independent, so a diagonal move can report
                // both axes in one event, each preceded by onDragStart. Displacement is measured
                // from the down point, not from the previous move, so the values grow during a
                // drag. Example: with viewWidth 1080 and dx = -54, this calls onDragLeft(54,
                // 0.05).
                float distance = Math.abs(dx);
                if (gestureListener != null) {
                    gestureListener.onDragStart();
                    if (dx > 0) {
                        gestureListener.onDragRight(distance, distance / w);
                    } else {
                        gestureListener.onDragLeft(distance, distance / w);
                    }
                }
            }
            // 上下滑动检测
            if (Math.abs(dy) > swipeThreshold || (Math.abs(dy) > moveThreshold && pressDuration < tapTimeout)) {
                float distance = Math.abs(dy);
                if (gestureListener != null) {
                    gestureListener.onDragStart();
                    // Screen y grows downward, so a negative dy is an upward drag.
                    if (dy < 0) {
                        gestureListener.onDragUp(distance, distance / h);
                    } else {
                        gestureListener.onDragDown(distance, distance / h);
                    }
                }
            }
        }
    }

    public final void handlePressDown(PointF pressPoint) {
        if (pressPoint == null) return;
        // Clearing any earlier timer and the flag first means a new press never inherits a long
        // press from the previous one.
        cancelLongPressTimer();
        longPressTriggered = false;
        if (!isCapturing) {
            startLongPressTimer();
        }
        if (gestureListener != null) {
            gestureListener.onPressDown(pressPoint.x, pressPoint.y);
        }
    }

    public final void handlePressUp(PointF startPoint, PointF endPoint) {
        // The parameters shadow the fields of the same name, so this.startPoint and this.endPoint
        // below refer to the stored points.
        if (startPoint == null || endPoint == null) return;
        cancelLongPressTimer();
        int w = viewWidth, h = viewHeight;
        float dx = endPoint.x - startPoint.x;
        float dy = endPoint.y - startPoint.y;
        // 单击事件
        if (Math.abs(dx) < moveThreshold && Math.abs(dy) < moveThreshold && pressDuration < tapTimeout) {
            // The tap check comes first and applies in capture mode too, and it returns without
            // clearing startPoint or endPoint. Example: 4 px of drift over 150 ms is a tap at the
            // release point, but the same drift at exactly 200 ms is not, because the test is
            // strictly less than.
            if (gestureListener != null) {
                gestureListener.onTap(endPoint.x, endPoint.y, viewWidth, viewHeight);
            }
            return;
        }
        // 如果是画屏捕捉状态，则画屏捕捉
        if (isCapturing) {
            // 完成选择，返回矩形并清空点
            RectF region = getClampedRect(this.startPoint, endPoint, clipRect);
            // The points are cleared before the callback so the rectangle disappears on the next
            // draw. The region passed on was computed from the stored down point and the release
            // point.
            this.startPoint = null;
            this.endPoint = null;
            invalidate();
            if (gestureListener != null)
                gestureListener.onRegionSelected(region, viewWidth, viewHeight, clipRect);
            return;
        }
        // 非画屏捕捉状态，处理滑动手势
        this.startPoint = null;
        // Clearing the points here ends the gesture. The long-press runnable checks startPoint for
        // null before using it.
        this.endPoint = null;
        // 滑动事件检测
        if (Math.abs(dx) > swipeThreshold || (Math.abs(dx) > moveThreshold && pressDuration < tapTimeout)) {
            // Unlike handleMove, a release fires only the swipe callbacks, without onDragStart.
            // Their arguments follow the same distance-and-ratio pattern.
            float distance = Math.abs(dx);
            if (dx > 0) {
                if (gestureListener != null) {
                    gestureListener.onSwipeRight(distance, distance / w);
                }
            } else {
                if (gestureListener != null) {
                    gestureListener.onSwipeLeft(distance, distance / w);
                }
            }
        }
        if (Math.abs(dy) > swipeThreshold || (Math.abs(dy) > moveThreshold && pressDuration < tapTimeout)) {
            float distance = Math.abs(dy);
            // dy > 0 means the finger moved down the screen.
            if (dy > 0) {
                if (gestureListener != null) {
                    gestureListener.onSwipeDown(distance, distance / h);
                }
            } else {
                if (gestureListener != null) {
                    gestureListener.onSwipeUp(distance, distance / h);
                }
            }
        }
        // 水平位移未达滑动阈值且按下时间超过单击超时
        if (Math.abs(dx) < swipeThreshold && pressDuration > tapTimeout) {
            // The fling check is separate from the swipe checks, so a slow release can report
            // both. Example: 300 ms with dx 3 and dy 40 gives onSwipeDown(40, 40/h) and then
            // onFling. At exactly 200 ms, the release is neither a tap nor a fling.
            if (gestureListener != null) {
                gestureListener.onFling();
            }
        }
    }

    public void enterCaptureMode() {
        // This affects only later presses; a long-press timer that is already running keeps going.
        isCapturing = true;
    }

    public void exitCaptureMode() {
        isCapturing = false;
    }

    public final void notifyGestureCancel() {
        if (gestureListener != null) {
            gestureListener.onCancel();
        }
    }

    // 计算两指之间的距离
    public final float getPinchDistance(MotionEvent event) {
        // Pointer indices 0 and 1 are used, so at least two pointers must be down. Example: points
        // at (0, 0) and (30, 40) give a distance of 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 根据距离变化触发缩放
    public final void onPinch(boolean zoomIn) {
        if (gestureListener != null) {
            gestureListener.onZoom(zoomIn); // 自定义缩放逻辑
        }
    }

    public void setClipRect(@Nullable RectF rect) {
        // Both branches store the argument itself, so later changes to the caller's RectF affect
        // both clamping and drawing.
        if (rect != null) {
            clipRect = rect;

        } else {
            clipRect = null;

        }
    }

    public final Matrix createCameraMatrix() {
        // Maps a point in a ±1000 camera space to view pixels: it optionally mirrors, rotates 90°,
        // scales 2000 units to the view size, then moves the origin to the center. Example, not
        // mirrored: (1000, 0) rotates to (0, 1000), scales to (0, viewHeight/2) and translates to
        // (viewWidth/2, viewHeight), the bottom center.
        Matrix matrix = new Matrix();
        int cameraFacing = new android.hardware.Camera.CameraInfo().facing;

        // 对于前置摄像头，需要进行水平镜像
        boolean isMirrored = (cameraFacing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        matrix.setScale(isMirrored ? -1f : 1f, 1f);

        // 固定旋转90度
        matrix.postRotate(90);

        // 将相机坐标系{-1000,1000}映射到View的坐标系{0, width/height}
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }

    @Override
    public void init() {
        super.init();
        // These are raw pixel values and are not scaled by screen density.
        moveThreshold = 5;    // 轻移阈值（像素）
        swipeThreshold = 8;  // 滑动阈值（像素）
        cancelThreshold = 15; // 取消阈值（像素）
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(com.aochuan.dratanix.R.color.appThemeYellow));
        // An alpha of 125 out of 255 makes the selection rectangle roughly half transparent.
        paint.setAlpha(125);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        // This main-looper handler delivers the long-press callback and the hand-view removal.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing after super places the selection rectangle over the child views.
        super.dispatchDraw(canvas);
        if (startPoint != null && endPoint != null && isCapturing) {
            RectF rect = getClampedRect(startPoint, endPoint, clipRect);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with three or more pointers are ignored but still consumed, because every event
        // returns true.
        if (event.getPointerCount() == 1) {
            handleSingleTouch(event);

        } else if (event.getPointerCount() == 2) {
            handleMultiTouch(event);
        }
        return true; // 消费触摸事件
    }

    /**
     * 设置手势监听器
     */
    public void setGestureListener(GestureListener listener) {
        this.gestureListener = listener;
        // If the size is already cached, the new listener is told immediately.
        if (viewWidth != 0 && viewHeight != 0) {
            LogUtil.appendAndLog(new StringBuilder(logPrefix + "已获取到触摸组件宽高(位置2)，宽度： ")
                    .append(viewWidth).append(" 高度："), viewHeight, TAG);
            if (null != listener) {
                listener.onSizeReady(viewWidth, viewHeight);
            }
            return;
        }
        // post defers reading getWidth and getHeight to a later main-thread message. The size is
        // cached even when the listener is null, so a listener set later receives the cached size
        // at once.
        this.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                LogUtil.appendAndLog(new StringBuilder(logPrefix + "已获取到触摸组件宽高(位置1)，宽度： ")
                        .append(viewWidth).append(" 高度："), viewHeight, TAG);
                final GestureListener localListener = listener;
                if (null != localListener) {
                    localListener.onSizeReady(viewWidth, viewHeight);
                }
            }
        });
    }

    public void removeMediaPipeBodyViews() {
        // The two body views are removed and nulled independently, so the next show call for each
        // one recreates it.
        if (mediaPipeBodyView != null) {
            removeView(mediaPipeBodyView);
            mediaPipeBodyView = null;
            invalidate();
        }
        if (ncnnBodyView != null) {
            removeView(ncnnBodyView);
            ncnnBodyView = null;
            invalidate();
        }
    }

    public JXTrackingFollowView followView;
    public JXTrackingMediaPipeFollowBodyView mediaPipeBodyView;
    public JXTrackingNcnnFollowBodyView ncnnBodyView;
    public void removeFollowView() {
        if (null != followView) {
            removeView(followView);
            followView = null;
            // Restores the child clipping that showFollowView turned off.
            this.setClipChildren(true);
            invalidate();
        }
    }

    public void clearTouchPoints () {
        // Redraws only when there was a selection to erase.
        if (startPoint != null || endPoint != null) {
            startPoint = null;
            endPoint = null;
            invalidate();
        }
    }
    public void showMediaPipeBodyView(int rotation, LandmarkProto.NormalizedLandmarkList landmarkProtoList, int width, int height, int left, boolean isFromCamera) {
        // Unlike showHandView, there is no timed removal; this view stays until
        // removeMediaPipeBodyViews is called.
        if (mediaPipeBodyView == null) {
            mediaPipeBodyView = new JXTrackingMediaPipeFollowBodyView(getContext(), landmarkProtoList, width, height, left, isFromCamera);
            mediaPipeBodyView.updateRotation(rotation);
            // 创建新的布局参数
            ConstraintLayout.LayoutParams params =
                    new ConstraintLayout.LayoutParams(width, height);
            // 设置约束
            params.topToTop = params.leftToLeft = J;
            addView(mediaPipeBodyView, params);
        } else {
            // 更新已存在视图的参数
            mediaPipeBodyView.updateRotation(rotation);
            mediaPipeBodyView.updateLandmarks(landmarkProtoList);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mediaPipeBodyView.getLayoutParams();
            params.width = width;
            params.height = height;
            // 应用更新后的布局参数
            mediaPipeBodyView.setLayoutParams(params);
        }
    }
    public void showNcnnBodyView(JXNcnnPoseKeyPoint[] poseKeyPoints) {
        // This view fills the parent, so later calls only push new key points and never resize it.
        if (null == ncnnBodyView) {
            ncnnBodyView = new JXTrackingNcnnFollowBodyView(getContext(), poseKeyPoints);
            // 创建新的布局参数
            ConstraintLayout.LayoutParams params =
                    new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            // 设置约束
            params.topToTop = params.leftToLeft = J;
            addView(ncnnBodyView, params);
        } else {
            ncnnBodyView.updateKeyPoints(poseKeyPoints);
        }
    }
    public void showFollowView(int leftMargin, int topMargin, int width, int height, int boxType) {
        // Turning clipping off lets the follow view draw beyond this layout's bounds once it is
        // translated.
        this.setClipChildren(false);
        if (followView == null) {
            followView = new JXTrackingFollowView(getContext());
            // Registering this view makes the follow view's stop event reach onFollowStop, which
            // becomes onReset.
            followView.setFollowListener(this);
            followView.setBoxType(boxType);

            // 创建新的布局参数
            ConstraintLayout.LayoutParams params =
                    new ConstraintLayout.LayoutParams(width, height);
            // 设置约束
            params.topToTop = params.leftToLeft = J;
            addView(followView, params);
        } else {
            // 更新已存在视图的参数
            followView.refresh();

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) followView.getLayoutParams();
            params.width = width;
            params.height = height;
            // 应用更新后的布局参数
            followView.setLayoutParams(params);
        }
        // Position is applied as translation on every call, for both new and reused views, rather
        // than through layout margins.
        followView.setTranslationX(leftMargin);
        followView.setTranslationY(topMargin);
    }

}
