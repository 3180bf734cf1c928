/*
 * Turns raw touches on a camera overlay into gesture callbacks and hosts the tracking overlays
 * drawn over it. onTouchEvent sends one-finger events to handleSingleTouch, which drives
 * handleTouchDown, handleTouchMove and handleTouchUp, and sends two-finger events to
 * handleMultiTouch for pinch zoom. Every result goes out through GestureListener. Thresholds, the
 * selection paint and the main-thread Handler are assigned only in initScreenMetrics, and both the
 * long-press timer and the hand-overlay timeout use that Handler. A java.util.Timer thread raises
 * the long press, posts the callback to the main thread and sets longPressTriggered, which makes
 * handleSingleTouch ignore the rest of that gesture until release.
 */
package com.pelrono.dratanix.components.camera.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.gl.Logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.mediapipe.formats.proto.LandmarkProto;
import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.tracking.follow.JXTrackingFollowHandView;
import com.pelrono.dratanix.components.camera.tracking.follow.JXTrackingFollowView;
import com.pelrono.dratanix.components.camera.tracking.follow.JXTrackingMediaPipeFollowBodyView;
import com.pelrono.dratanix.components.camera.tracking.follow.JXTrackingNcnnFollowBodyView;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPoseKeyPoint;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CloseListener so the follow box it creates can report a close, which onClose turns
 * into onGestureReset.
 */
public class JXTouchEventView  extends JXBaseConstraintLayout implements JXTrackingFollowView.CloseListener  {

    //key-常量
    public final static String TAG = JXTouchEventView.class.getSimpleName() ;
    /**
     * Prepended to every log line this view writes through Logger or LogHelper.
     */
    public final static String TOUCH_LOG_PREFIX = "触摸组件 - ";

    //key-内部变量
    public int viewWidth = 0;
    /**
     * Pixel size used for drag and fling ratios and passed to onTap, onAreaSelected and
     * onSizeReady; within this class it is assigned only by the runnable that setGestureListener
     * posts, so both values stay 0 until that runnable has run.
     */
    public int viewHeight = 0;

    //各种ms判定瞬时或者长按
    public final long quickTouchMillis = 200;
    /**
     * quickTouchMillis splits quick presses from held ones in the tap, fling and hold tests;
     * longPressMillis is the Timer delay before onLongPress.
     */
    public final long longPressMillis = 1500;
    //点与点的移动、移动的毫秒，按下的毫秒与触摸事件开始
    public float scrollThreshold;
    /**
     * Pixel thresholds set in initScreenMetrics: moveThreshold (5) is the tap tolerance and the
     * point where movement starts to count, while scrollThreshold (8) makes a drag or fling count
     * whatever the press time.
     */
    public float moveThreshold;
    /**
     * Wall-clock time of ACTION_DOWN; on ACTION_UP it is subtracted from the current time to give
     * pressDuration.
     */
    public long touchDownTime;
    /**
     * Both points are cleared on release, and while both are non-null in draw mode dispatchDraw
     * draws the rectangle between them.
     */
    public PointF touchDownPoint;       // 触摸按下的位置
    public PointF currentTouchPoint;    // 当前触摸的位置
    /**
     * Milliseconds between down and up, computed in handleSingleTouch just before handleTouchUp
     * reads it.
     */
    public long pressDuration;
    //双指控制的threshold距离 lastPinchDistance
    public float lastPinchDistance = 0;
    //长按的时间限制、及计时器
    public Timer longPressTimer;
    /**
     * Written on the Timer thread when the long press fires and read on the UI thread; while it is
     * true, handleSingleTouch drops moves and swallows the next ACTION_UP, which resets it.
     */
    public boolean longPressTriggered;
    //长按的移动最大距离
    public float longPressMoveThreshold;
    //是否处于画屏状态
    public boolean drawMode = false;

    //调用画笔
    public Paint paint;

    //数据处理主线程，与回调变量
    public Handler mainHandler;
    /**
     * The only receiver of gesture callbacks; every call site null-checks it, so a null listener
     * just silences gestures.
     */
    public GestureListener gestureListener;

    //跟随的框框视图
    public JXTrackingFollowView followView;
    //传统视觉的人体样式对象
    public JXTrackingMediaPipeFollowBodyView mediaPipeBodyView;
    /**
     * At most one instance of each overlay exists: a show method creates it on the first call and
     * reuses it afterwards, and a remove method drops the reference so the next show builds a new
     * one.
     */
    public JXTrackingNcnnFollowBodyView ncnnBodyView;

    //识别的手型
    public JXTrackingFollowHandView handView;

    /**
     * Kept as a single field so that removeCallbacks can cancel the earlier delayed post of this
     * same object.
     */
    private final Runnable removeHandRunnable = new Runnable() {
        @Override
        public void run() {
            removeHandView();
        }
    };

    //编写的回调
    public interface GestureListener {
        // 各种手势回调
        void onFlingUp( float flingVelocity, float flingVelocityRatio);; // 飞扫(上)
        /**
         * Fling callbacks fire once on release; flingVelocity is the absolute pixel offset from
         * down to up, not a speed, and the ratio divides it by the view width or height.
         */
        void onFlingDown( float flingVelocity, float flingVelocityRatio);; // 飞扫(下)
        void onFlingLeft( float flingVelocity, float flingVelocityRatio); // 飞扫(左)
        void onFlingRight( float flingVelocity, float flingVelocityRatio); // 飞扫(右)
        /**
         * Drag callbacks can fire on every move event once the thresholds are passed, each time
         * with the total offset from the down point.
         */
        void onDragRight( float dragDistance, float dragDistanceRatio);; // 右拖动
        void onDragLeft( float dragDistance, float dragDistanceRatio);; // 左拖动
        void onDragUp( float dragDistance, float dragDistanceRatio);; // 上拖动
        void onDragDown( float dragDistance, float dragDistanceRatio);; // 下拖动
        /**
         * Sent on each two-finger move whose finger spacing grew (true) or shrank (false); a move
         * with unchanged spacing sends nothing.
         */
        void onPinchZoom(boolean isZoomIn); // 双指缩放（放大or缩小）
        void onHold(); // 比较单纯的当移动距离很小，但是触摸时间很长时的长按
        /**
         * Sent when either finger of a two-finger touch lifts.
         */
        void onPinchEnd();
        /**
         * Sent before each drag callback, and in draw mode on moves past moveThreshold, so it can
         * repeat within one gesture.
         */
        void onMoveStart();
        void onTouchDown(float x,float y);
        /**
         * Sent from onClose when the follow box reports a close.
         */
        void onGestureReset(); // 重置手势
        /**
         * Runs on the main thread with the down point, after longPressMillis pass with no release,
         * no move past longPressMoveThreshold and no second finger.
         */
        void onLongPress(float x, float y); // 长按
        /**
         * pointWidth and pointHeight are the stored view size, so the receiver can normalise x and
         * y.
         */
        void onTap(float x, float y, float pointWidth, float pointHeight); // 点击
        /**
         * width and height are never negative because getSelectionRect orders the corners.
         */
        void onAreaSelected(float x, float y, float width, float height, RectF areaRect, int pointWidth, int pointHeight); // 区域框选
        void onSizeReady(float pointWidth, float pointHeight); //获取到组件宽高
    }

    //预置方法，构造对应方法
    @Override
    public void onInit() {

    }

    /**
     * Both constructors only delegate to the base class; thresholds, paint and handler are
     * assigned in initScreenMetrics.
     */
    public JXTouchEventView(@NonNull Context context) {
        super(context);
    }

    public JXTouchEventView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each body overlay is checked on its own, so a call with neither present does nothing.
     */
    public void removeBodyViews(){
        if (mediaPipeBodyView!=null){
            removeView(mediaPipeBodyView);
            mediaPipeBodyView = null;
            invalidate();
        }
        if (ncnnBodyView!=null){
            removeView(ncnnBodyView);
            ncnnBodyView = null;
            invalidate();
        }
    }

    /**
     * Turns child clipping back on; showFollowView turns it off so the follow box can draw outside
     * its own bounds.
     */
    public void removeFollowView(){
        if (followView!=null){
            removeView(followView);
            followView = null;
            setClipChildren(true);
            invalidate();
        }
    }

    /**
     * Clearing both points stops dispatchDraw from drawing the selection; the view repaints only
     * if something was set.
     */
    public void clearTouchPoints(){
        if (touchDownPoint!=null||currentTouchPoint!=null){
            touchDownPoint = null;
            currentTouchPoint = null;
            invalidate();
        }
    }

    //展示传统视觉（肢体数值版），并且替换创建
    public void showMediaPipeBody(int imgGravity,LandmarkProto.NormalizedLandmarkList landmarkList, int preViewOfMediaPipeWidth, int preViewOfMediaPipeHeight, int limitRatio, boolean isGpuPostProcessed) {
        // limitRatio and isGpuPostProcessed take effect only when the overlay is created; later
        // calls only update rotation, landmarks and size.
        if (mediaPipeBodyView==null){
            mediaPipeBodyView = new JXTrackingMediaPipeFollowBodyView(getContext(), landmarkList, preViewOfMediaPipeWidth, preViewOfMediaPipeHeight, limitRatio, isGpuPostProcessed);
            mediaPipeBodyView.setRotationMode(imgGravity);
            LayoutParams params = new LayoutParams(preViewOfMediaPipeWidth, preViewOfMediaPipeHeight);
            // The chained assignment anchors both the top and the left edge to parentId.
            params.topToTop = (params.leftToLeft = parentId);
            addView(mediaPipeBodyView,params);
        }else{
            mediaPipeBodyView.setRotationMode(imgGravity);
            mediaPipeBodyView.setLandmarks(landmarkList);
            // Changing the existing LayoutParams and setting them again makes the overlay lay out
            // at the new size.
            LayoutParams layoutParams = (LayoutParams) mediaPipeBodyView.getLayoutParams();
            layoutParams.width = preViewOfMediaPipeWidth;
            layoutParams.height = preViewOfMediaPipeHeight;
            mediaPipeBodyView.setLayoutParams(layoutParams);
        }
    }

    public void showNcnnBody(JXNcnnPoseKeyPoint[] joints){
        if (ncnnBodyView==null){
            ncnnBodyView = new JXTrackingNcnnFollowBodyView(getContext(),joints);
            // The ncnn skeleton covers this whole view.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topToTop = (params.leftToLeft = parentId);
            addView(ncnnBodyView,params);
        }else {
            // Later calls only swap the key points; the size stays MATCH_PARENT.
            ncnnBodyView.setKeyPoints(joints);
        }
    }

    /**
     * x and y become translation offsets from the top-left anchor on both paths. closeVisibility
     * is applied only when the box is first created; later calls ignore it and apply the lime
     * border, while refreshFollowView applies the red one.
     */
    public void showFollowView(int x, int y, int width, int height,int closeVisibility){
        setClipChildren(false);
        if (followView==null){
            followView =  new JXTrackingFollowView(getContext());
            // Routes the box's close action to onClose.
            followView.setListener(this);
            followView.updateCloseVisibility(closeVisibility);
            LayoutParams params = new LayoutParams(width, height);
            params.topToTop = (params.leftToLeft = parentId);
            addView(followView,params);
        }else {
            followView.applyLimeBorder();
            LayoutParams layoutParams = (LayoutParams) followView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            followView.setLayoutParams(layoutParams);
        }
        followView.setTranslationX(x);
        followView.setTranslationY(y);
    }

    public void refreshFollowView(){
        if (followView!=null){
            followView.applyRedBorder();
        }
    }

    /**
     * Called directly or by removeHandRunnable once 100 ms pass without another showHandView.
     */
    public void removeHandView(){
        if (handView!=null){
            removeView(handView);
            handView = null;
            invalidate();
        }
    }

    public void showHandView(int imgGravity,LandmarkProto.NormalizedLandmarkList landmarkList, int preViewOfMediaPipeWidth, int preViewOfMediaPipeHeight, int limitRatio, boolean isGpuPostProcessed) {
        if (handView==null){
            handView = new JXTrackingFollowHandView(getContext(), landmarkList, preViewOfMediaPipeWidth, preViewOfMediaPipeHeight, limitRatio, isGpuPostProcessed);
            handView.setRotationMode(imgGravity);
            LayoutParams params = new LayoutParams(preViewOfMediaPipeWidth, preViewOfMediaPipeHeight);
            params.topToTop = (params.leftToLeft = parentId);
            addView(handView,params);
        }else{
            handView.setRotationMode(imgGravity);
            handView.setLandmarks(landmarkList);
            LayoutParams layoutParams = (LayoutParams) handView.getLayoutParams();
            layoutParams.width = preViewOfMediaPipeWidth;
            layoutParams.height = preViewOfMediaPipeHeight;
            handView.setLayoutParams(layoutParams);
        }
        // Each call cancels the pending removal and posts a new one 100 ms later. The hand view is
        // dropped once 100 ms pass without a call. mainHandler must already
        // exist, which initScreenMetrics provides.
        mainHandler.removeCallbacks(removeHandRunnable);
        mainHandler.postDelayed(removeHandRunnable,100);
    }

    // 计算屏幕选择区域
    public final RectF getSelectionRect(PointF startPoint, PointF endPoint) {
        // Orders the corners so the rectangle is valid whichever way the finger moved; e.g. down
        // (300,400) and current (100,150) give left 100, top 150, right 300, bottom 400.
        float left = Math.min(startPoint.x, endPoint.x);
        float top = Math.min(startPoint.y, endPoint.y);
        float right = Math.max(startPoint.x, endPoint.x);
        float bottom = Math.max(startPoint.y, endPoint.y);
        return new RectF(left, top, right, bottom);
    }

    // 处理单指触摸事件
    public final void handleSingleTouch(MotionEvent event) {
        // Only one-pointer events arrive here, so the unmasked action matches DOWN, MOVE and UP;
        // ACTION_CANCEL and other actions change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下屏幕
                touchDownTime = System.currentTimeMillis();
                touchDownPoint = new PointF(event.getX(), event.getY());
                handleTouchDown(touchDownPoint);
                break;
            case MotionEvent.ACTION_MOVE://移动
                // After the long press fires, movement is ignored so the same press does not also
                // turn into a drag.
                if (longPressTriggered){
                    break;
                }
                // Movement is measured from the down point each time, not from the previous move
                // event.
                currentTouchPoint = new PointF(event.getX(), event.getY());
                handleTouchMove(touchDownPoint,currentTouchPoint);
                break;
            case MotionEvent.ACTION_UP://离开屏幕
                // The release that ends a long press produces no tap, fling or hold; it only
                // clears the flag for the next gesture.
                if (longPressTriggered){
                    longPressTriggered = false;
                    break;
                }
                pressDuration = System.currentTimeMillis() - touchDownTime;
                PointF touchUpPoint = new PointF(event.getX(), event.getY());
                handleTouchUp(touchDownPoint,touchUpPoint);
                break;
        }
    }

    // 处理双指触摸事件
    public final void handleMultiTouch(MotionEvent event) {
        // Masking strips the pointer index bits so POINTER_DOWN and POINTER_UP match for either
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any pending long press.
                cancelLongPressTimer();
                lastPinchDistance = getPinchDistance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = getPinchDistance(event);
                // Spacing is compared with the previous move, not the start: 200, then 210, then
                // 205 px sends zoom in and then zoom out.
                if (distance > lastPinchDistance) {
                    // 放大
                    notifyPinchZoom(true);
                } else if (distance < lastPinchDistance) {
                    // 缩小
                    notifyPinchZoom(false);
                }
                lastPinchDistance = distance;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only reports the lift; lastPinchDistance is reset at the next POINTER_DOWN.
                handlePointerUp();
                break;
        }
    }

    public boolean hasFollowView() {
        return followView!=null;
    }

    /**
     * Repeat calls do nothing once the field is null. It is called from both the UI thread and the
     * Timer thread.
     */
    public final void cancelLongPressTimer() {
        if (longPressTimer != null) {
            Logger.log(TAG, TOUCH_LOG_PREFIX + "取消长按定时器");
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    public final boolean isLongPressTimerRunning() {
        return longPressTimer != null;
    }

    /**
     * A timer that is already pending is kept, so its original start time still counts.
     */
    public final void startLongPressTimer() {
        if (isLongPressTimerRunning()) {
            return;
        }
        longPressTimer = new Timer();
        Logger.log(TAG, TOUCH_LOG_PREFIX + "开始长按定时器");
        longPressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Clearing the field from the Timer thread marks the timer as finished so the next
                // touch can start a new one.
                cancelLongPressTimer();
                longPressTriggered = true;
                Logger.log(TAG, TOUCH_LOG_PREFIX + "触发长按事件");
                // 触发长按事件
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // touchDownPoint is read when this post runs on the main thread, not at
                        // the moment the timer fired.
                        if (gestureListener!=null&&touchDownPoint!=null){
                            gestureListener.onLongPress(touchDownPoint.x,touchDownPoint.y);
                        }
                    }
                });
            }
        }, longPressMillis); // 让定时器在longPressMillis毫秒后执行一次
    }

    /**
     * In draw mode movement only repaints the selection and may signal onMoveStart; otherwise it
     * can cancel the long press and send drag callbacks.
     */
    public final void handleTouchMove(PointF curPoint, PointF nextPoint) {
        if (curPoint==null || nextPoint==null) {
            return;
        }
        // viewWidth and viewHeight may still be 0 here; float division by zero gives Infinity or
        // NaN rather than an exception.
        int pointWidth = viewWidth;
        int pointHeight = viewHeight;
        float deltaX = nextPoint.x - curPoint.x;
        float deltaY = nextPoint.y - curPoint.y;
        if (drawMode){
            Logger.log(TAG,TOUCH_LOG_PREFIX +"处于画屏捕捉状态 - 画屏中 - 移动x："+deltaX + " 移动y："+ deltaY);
            invalidate();
            if (Math.abs(deltaX) > moveThreshold || Math.abs(deltaY) > moveThreshold){
                if (gestureListener!=null){
                    gestureListener.onMoveStart();
                }
            }
        }else {
            Logger.log(TAG,TOUCH_LOG_PREFIX +"非画屏状态 - 画屏中 - 移动x："+deltaX + " 移动y："+ deltaY);
            // Once either axis moves past 15 px, the press can no longer become a long press.
            if (Math.abs(deltaX) > longPressMoveThreshold || Math.abs(deltaY) > longPressMoveThreshold) {
                cancelLongPressTimer();
            }
            if (Math.abs(deltaX) > moveThreshold || Math.abs(deltaY) > moveThreshold) {
                // The axes are tested separately, so a diagonal move can send both a horizontal
                // and a vertical drag. E.g. dx 12, dy -3: 12 > 8 gives onDragRight(12,
                // 12/viewWidth), and 3 is under 5 so no vertical drag is sent.
                if (Math.abs(deltaX) > scrollThreshold || (Math.abs(deltaX) > moveThreshold && pressDuration < quickTouchMillis)) {
                    float flingVelocity = Math.abs(deltaX);
                    float flingVelocityRatio = Math.abs(deltaX) / pointWidth;
                    if (gestureListener != null) {
                        gestureListener.onMoveStart();
                        if (deltaX > 0) {
                            // 右滑
                            gestureListener.onDragRight(flingVelocity, flingVelocityRatio);
                        } else {
                            // 左滑
                            gestureListener.onDragLeft(flingVelocity, flingVelocityRatio);
                        }
                    }
                }
                if (Math.abs(deltaY) > scrollThreshold || (Math.abs(deltaY) > moveThreshold && pressDuration < quickTouchMillis)) {
                    float flingVelocity = Math.abs(deltaY);
                    float flingVelocityRatio = Math.abs(deltaY) / pointHeight;
                    if (gestureListener != null) {
                        gestureListener.onMoveStart();
                        // Screen y grows downward, so a negative deltaY is upward movement.
                        if (deltaY < 0) {
                            // 上滑
                            gestureListener.onDragUp(flingVelocity, flingVelocityRatio);
                        } else {
                            // 下滑
                            gestureListener.onDragDown(flingVelocity, flingVelocityRatio);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Drawing after super.dispatchDraw puts the selection rectangle on top of the child overlays.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (touchDownPoint != null && currentTouchPoint != null) {
            if (drawMode){
                RectF selectionRect = getSelectionRect(touchDownPoint, currentTouchPoint);
                canvas.drawRect(selectionRect, paint);
            }
        }
    }

    /**
     * The old timer and flag are cleared first, so a long press from an earlier gesture cannot
     * carry over.
     */
    public final void handleTouchDown(PointF downPoint) {
        if (downPoint == null) {
            return;
        }
        cancelLongPressTimer(); // 取消之前的定时器
        longPressTriggered = false;
        // Draw mode has no long press; a held finger there just selects an area.
        if (!drawMode){
            startLongPressTimer(); // 开启长按定时器
        }
        if (gestureListener != null) {
            gestureListener.onTouchDown(downPoint.x,downPoint.y);
        }
    }

    /**
     * Tests run in this order: tap first, then draw-mode selection, otherwise fling and hold.
     */
    public final void handleTouchUp(PointF downPoint, PointF upPoint) {
        if (downPoint==null||upPoint==null){
            return;
        }
        cancelLongPressTimer(); // 取消长按定时器
        int pointWidth = viewWidth;
        int pointHeight = viewHeight;
        // A tap needs both offsets under moveThreshold and a press shorter than quickTouchMillis,
        // e.g. down (100,100), up (103,102) after 150 ms; this holds in draw mode too, where it
        // means no selection is reported.
        float deltaX = upPoint.x - downPoint.x;
        float deltaY = upPoint.y - downPoint.y;
        // 判断是否为点击手势
        if (Math.abs(deltaX) < moveThreshold && Math.abs(deltaY) < moveThreshold && pressDuration < quickTouchMillis) {
            // Tap
            if (gestureListener != null) {
                float x = upPoint.x;
                float y = upPoint.y;
                gestureListener.onTap(x, y,viewWidth,viewHeight);
            }
            return;
        }
        //判断是否为画屏模式
        if (drawMode){
            // The points are cleared and the view repainted, removing the drawn rectangle, before
            // the listener receives the selection.
            RectF selectionRect = getSelectionRect(touchDownPoint, upPoint);
            touchDownPoint = null;
            currentTouchPoint = null;
            invalidate();
            if (gestureListener != null) {
                gestureListener.onAreaSelected(selectionRect.left,selectionRect.top, selectionRect.right - selectionRect.left, selectionRect.bottom - selectionRect.top,selectionRect,viewWidth, viewHeight);
            }
        }else {
            // Clearing here too leaves dispatchDraw nothing to draw.
            touchDownPoint = null;
            currentTouchPoint = null;
            // 左右滑
            if (Math.abs(deltaX) > scrollThreshold || (Math.abs(deltaX) > moveThreshold && pressDuration < quickTouchMillis)) {
                // E.g. dx -40, dy 6 after 300 ms: 40 > 8 gives onFlingLeft(40, 40/viewWidth),
                // while 6 is under 8 and the press is not quick, so no vertical fling is sent.
                float flingVelocity = Math.abs(deltaX);
                float flingVelocityRatio = Math.abs(deltaX) / pointWidth;
                if (deltaX > 0) {
                    // 右滑
                    if (gestureListener != null) {
                        gestureListener.onFlingRight(flingVelocity, flingVelocityRatio);
                    }
                } else {
                    // 左滑
                    if (gestureListener != null) {
                        gestureListener.onFlingLeft(flingVelocity, flingVelocityRatio);
                    }
                }
            }
            // 上下滑
            if (Math.abs(deltaY) > scrollThreshold || (Math.abs(deltaY) > moveThreshold && pressDuration < quickTouchMillis)) {
                float flingVelocity = Math.abs(deltaY);
                float flingVelocityRatio = Math.abs(deltaY) / pointHeight;
                // A positive deltaY means the finger moved down the screen.
                if (deltaY > 0) {
                    // 下滑
                    if (gestureListener != null) {
                        gestureListener.onFlingDown(flingVelocity, flingVelocityRatio);
                    }
                } else {
                    // 上滑
                    if (gestureListener != null) {
                        gestureListener.onFlingUp(flingVelocity, flingVelocityRatio);
                    }
                }
            }
            // 长滑
            if (Math.abs(deltaX) < scrollThreshold && Math.abs(deltaY) < scrollThreshold && pressDuration > quickTouchMillis) {
                // A hold needs both offsets under scrollThreshold and a press longer than
                // quickTouchMillis, so it never comes with a fling; a press of exactly
                // quickTouchMillis counts as neither tap nor hold.
                if (gestureListener != null) {
                    gestureListener.onHold();
                }
            }
        }
    }

    /**
     * Affects the touches that follow: draw mode skips the long-press timer, and moves and
     * releases then draw and report a selection rectangle instead of drags and flings.
     */
    public void enterDrawMode(){
        drawMode = true;
    }

    public void exitDrawMode(){
        drawMode = false;
    }

    // 处理手指松开事件
    public final void handlePointerUp() {
        if (gestureListener != null) {
            gestureListener.onPinchEnd();
        }
    }

    // 计算两触摸点之间的距离
    public final float getPinchDistance(MotionEvent event) {
        // Pointer indices 0 and 1 exist because onTouchEvent routes here only with exactly two
        // pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 通知手势回调
    public final void notifyPinchZoom(boolean isZoomIn) {
        if (gestureListener != null) {
            gestureListener.onPinchZoom(isZoomIn);
        }
    }

    /**
     * Returning true claims the whole gesture so later MOVE and UP events keep arriving; events
     * with three or more pointers are consumed and ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            handleSingleTouch(event);
        } else if (event.getPointerCount() == 2) {
            handleMultiTouch(event);
        }
        return true;
    }

    // 构建变换矩阵
    public final Matrix createCameraMatrix() {
        // Rotates by 90 degrees, scales a square spanning -1000 to 1000 on each axis to the view
        // size and moves the origin to the view centre; on a 1080x1920 view, (1000,0) rotates to
        // (0,1000), scales to (0,960) and lands at (540,1920).
        Matrix matrix = new Matrix();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        boolean mirror = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        matrix.setScale(1, 1);
        if (mirror) {
            matrix.postScale(-1, 1);
        }

        float vX = viewWidth / 2000f;
        float vY =  viewHeight / 2000f;
        matrix.postRotate(90); // 旋转90°
        matrix.postScale(vX, vY);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }

    /**
     * Sets the pixel thresholds, the half-transparent filled selection paint (alpha 125 of 255)
     * and the main-looper Handler.
     */
    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        moveThreshold = 5;
        scrollThreshold = 8;
        longPressMoveThreshold = 15;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(com.aochuan.dratanix.R.color.appThemeYellow));
        paint.setAlpha(125);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * If the size is still unknown, it is read in a posted runnable that runs on the UI thread
     * after work already queued, such as a pending layout pass; otherwise the stored size is
     * reported at once. The runnable calls the listener passed in, since the parameter shadows the
     * field.
     */
    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
        if (viewWidth==0||viewHeight==0){
            post(new Runnable() {
                @Override
                public void run() {
                    viewWidth = JXTouchEventView.this.getWidth();
                    viewHeight = JXTouchEventView.this.getHeight();
                    LogHelper.appendAndLog(new StringBuilder(TOUCH_LOG_PREFIX + "已获取到触摸组件宽高(位置1)，宽度： ").append(JXTouchEventView.this.viewWidth).append(" 高度："),JXTouchEventView.this.viewHeight,TAG);
                    if (gestureListener!=null){
                        gestureListener.onSizeReady(viewWidth,viewHeight);
                    }
                }
            });
        }else {
            LogHelper.appendAndLog(new StringBuilder(TOUCH_LOG_PREFIX + "已获取到触摸组件宽高(位置2)，宽度： ").append(viewWidth).append(" 高度："),viewHeight,TAG);
            if (gestureListener!=null){
                gestureListener.onSizeReady(viewWidth,viewHeight);
            }
        }
    }

    /**
     * Called by the follow box's close action through CloseListener.
     */
    @Override
    public void onClose() {
        if (gestureListener!=null){
            gestureListener.onGestureReset();
        }
    }
}
