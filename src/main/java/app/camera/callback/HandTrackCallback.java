/*
 * Receives gesture, touch, key and hand-detection events from a hand-tracking control surface. It
 * also takes a few commands that set tracking or the record button state. Most members are
 * abstract. onHideControls, onTap and onHideFinished have empty defaults, so an implementer may
 * leave them out, and calling them does nothing unless they are overridden. Only
 * shouldHandleTrackButton and handleKey return a value back to the caller.
 */
package app.camera.callback;

import android.graphics.RectF;

import com.pelrono.dratanix.components.handpostGesture.JXHandTrackBtn;
import com.pelrono.dratanix.components.other.JXControlRecordingBtn;

public interface HandTrackCallback {

    void onScrollMove(float dx, float dy);
    void onScrollEnd();
    void onDragStart(float startX, float startY);
    void onDragMove(float currentX, float currentY);
    void onPointerMove(float currentX, float currentY);
    void onFlingStart(float velocityX, float velocityY);
    void onPinchEnd();
    /**
     * A command rather than an event report: the caller switches tracking on or off through it.
     */
    void setTrackingEnabled(boolean enabled);
    default void onHideControls() {}
    void onDismiss();
    void onResume();
    void onReset();
    void onCancelGesture();
    default void onHideFinished() {}
    void onGestureStart();
    void onGestureEnd();
    void onRecordStart();
    void onRecordStop();
    void onPause();
    /**
     * 手势点击
     * @param currentX 点击的x坐标
     * @param currentY 点击的y坐标
     * @param previewWidth 预览宽度
     * @param previewHeight 预览高度
     */
    default void onTap(float currentX, float currentY, float previewWidth, float previewHeight) {}
    void onZoom(float currentX, float currentY);
    void onLongPress();
    void drawOverlay(float currentX, float currentY, float offsetX, float offsetY, RectF rect, int width, int height);

    void onTrackButtonReleased();

    void setRecordButtonState(JXControlRecordingBtn record, boolean isRecording);

    void onTouchMove (float x, float y);
    void onTouchUp (float x, float y);
    void onTouchDown (float x, float y);
    void onDoubleTap();
    void onPinchMove(float finalX, float finalY);
    void onTrackButtonPressed(JXHandTrackBtn currentTackBtn);
    /**
     * Returns a decision for the given button, whereas onTrackButtonPressed only notifies.
     */
    boolean shouldHandleTrackButton(JXHandTrackBtn currentTackBtn);

    /**
     * Receives the key code and whether the press was long, and returns a boolean to the caller.
     */
    boolean handleKey(int code, boolean longPress);

    void onHandFound();
    void onHandLost();
}
