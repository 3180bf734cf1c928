package camera.callback;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.cameraAbout.littleAbout.handTrackBtn.JXHandTrackBtn;

/**
 * 悬浮小球事件回调接口。
 */
public interface HandTrackBtnListener {

    /** 小球被点击回调。 */
    void onBtnClicked();

    /** 触摸按下回调。 */
    void onPressDown();

    /** 触摸抬起回调。 */
    void onPressUp();

    /** 触摸取消回调。 */
    void onPressCancel();

    /** 长按开始回调。 */
    void onLongPressStart();

    /** 缩放步进回调。 */
    void onZoomStep(float dragForSpeedY, float scaleFactor);

    /** 点按滑动开始回调。 */
    void onHoldStart();

    /** 点按滑动位置更新回调。 */
    void onSwipeMove(float deltaX, float deltaY);

    /** 点按滑动结束回调。 */
    void onHoldEnd();

    /** 拖拽开始回调。 */
    void onDragStart(float dx, float dy);

    /** 拖拽移动回调。 */
    void onDragMove(float x, float y);

    /** 移动结束回调。 */
    void onMoveFinished(float x, float y);

    /** 触摸区域变化回调。 */
    void onRegionChanged(float extraOffsetX, float extraOffsetY, float extraOffsetY2, float dragForSpeedY);

    /**
     * 触摸指针按下事件回调，提供当前触摸点。
     */
    void onPointerDown(float x, float y);

    /**
     * 触摸指针抬起事件回调，提供当前触摸点。
     */
    void onPointerUp(float x, float y);

    /**
     * onHideStart and onShowStart carry no arguments, so any position or visibility state has to
     * be read from elsewhere.
     */
    void onHideStart();

    void onShowStart();

    void onScrollBy(float dx, float dy);

    void onRefresh();

    /**
     * 关闭或销毁视图回调。
     */
    void onDestroyView();

    void onAnimationEnd2();

    void onEnterMode();

    /**
     * Only toRect carries the @Nullable marking; fromRect has none. left and top are ints, while
     * both rects hold floats.
     */
    void onBoundsResolved(RectF fromRect, int left, int top, @Nullable RectF toRect);

    /** 尺寸锁定回调。 */
    void onSizeLocked();

    void onOffsetApplied(float offsetX, float offsetY);

    /** 重置回调。 */
    void onReset();

    /** 绑定小球回调。 */
    void onBtnAttached(JXHandTrackBtn trackBtn);

    /** 判断小球是否追踪回调。 */
    boolean isBtnTracked(JXHandTrackBtn trackBtn);

    /** 切换追踪回调。 */
    void onTrackingChanged(boolean enabled);

    /** 判断跟踪时是否允许切换模式 */
    boolean isModeAllowed(int mode, boolean trackingModeEnabled);

    /** onLayout 结束回调 */
    void onLayoutDone();

    /** onRelease 释放回调 */
    void onRelease();

    /** onFlingStart 惯性滑动开始回调 */
    void onFlingStart(float velocityX, float velocityY);

    /**
     * onExpand and onCollapse, like every method here, have no default, so each implementation
     * must define both of them.
     */
    void onExpand();

    void onCollapse();
}
