/*
 * Builds a gimbal control panel from a steering wheel and close, middle, screens, record and
 * reverse buttons, and forwards their input to one listener held through a weak reference.
 * initViews must create the wheel before the buttons, because the middle, screens and record
 * buttons anchor above it and read wheelBounds, and the reverse button anchors below the middle
 * button. Each button gets ConstraintLayout params plus an initialRect computed from viewWidth,
 * viewHeight and scale. Wheel callbacks and button clicks pass through methods that drop the event
 * when no listener is alive, and record clicks are also throttled.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.menuAbout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.style4.StrokeStyle;
import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout.JXATABaseThemeOpaqueBtn;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.button.JXVideoRecordAnimateBtn;
import com.pelrono.dratanix.components.publicAbout.steeringWheelView.JXSteeringWheelView;

import java.lang.ref.WeakReference;

public class JXATAGimbalControlView extends JXBaseConstraintLayout implements View.OnClickListener, JXSteeringWheelView.SteeringWheelListener {
    public interface GimbalControlListener {
        /**
         * 关闭按钮点击事件
         */
        void onCloseClick();

        /**
         * 中间按钮点击事件
         */
        void onMiddleClick();

        /**
         * 屏幕按钮点击事件
         */
        void onScreensClick();

        /**
         * 录制按钮点击事件
         */
        void onRecordClick();

        /**
         * 反转按钮状态改变事件
         * @param isReversed 当前是否反转状态
         */
        void onReverseToggled(boolean isReversed);

        /**
         * 方向盘移动事件
         * @param angle 角度
         * @param strength 强度
         * @param maxDistance 最大距离
         * @param offset 偏移量
         */
        void onWheelMoved(double angle, float strength, float maxDistance, float offset);

        /**
         * 方向盘拖动事件
         * @param angle 角度
         * @param strength 强度
         * @param maxDistance 最大距离
         * @param offset 偏移量
         */
        void onWheelDragged(double angle, float strength, float maxDistance, float offset);

        /**
         * 方向盘停止事件
         */
        void onWheelStopped();

    }


    /**
     * Held weakly, so the caller must keep its own strong reference; once the listener is
     * collected, every callback is skipped without error.
     */
    public WeakReference<GimbalControlListener> listener;
    public int topNavHeight = 0;
    public int fixedOffset = 0;

    /**
     * Time of the last accepted record click in epoch milliseconds; starting at 0 lets the first
     * click through.
     */
    public long lastClickTime = 0L;

    /**
     * Minimum gap in milliseconds between accepted record clicks, checked in notifyRecordClick.
     */
    public int clickIntervalMillis = 1000;
    /**
     * 关闭按钮
     */
    public JXATABaseThemeOpaqueBtn closeButton;

    /** 拨轮控制 */
    public JXSteeringWheelView steeringWheel;

    /** 中间 按钮 */
    public JXATABaseThemeOpaqueBtn middleButton;

    /** 切换 屏幕 按钮 */
    public JXATABaseThemeOpaqueBtn screensButton;

    /** 录制 按钮 */
    public JXVideoRecordAnimateBtn recordButton;

    /**
     * 反转 按钮
     */
    public JXATABaseThemeOpaqueBtn reverseButton;

    /**
     * 拨轮盘区域
     */
    public Rect wheelBounds;


    /**
     * These two only swap the icon; the selected flag itself is flipped on the view by
     * toggleReverse.
     */
    public void setReverseButtonSelected() {
        reverseButton.imageView.setImageResource(R.drawable.vft_rocker_reverse_sel);
    }
    public void setReverseButtonNormal() {
        reverseButton.imageView.setImageResource(R.drawable.vft_rocker_reverse);
    }

    public void startRecordAnimation(){
        // These null checks let the record helpers be called before initViews has built the button
        // without throwing.
        if(recordButton == null) return;
        recordButton.pressAnimation();
    }
    public void stopRecordAnimation(){
        if(recordButton == null) return;
        recordButton.releaseAnimation();
    }

    /**
     * In this class the white icon marks the enabled state and the red icon marks the disabled
     * one, which addRecordButton also sets at creation.
     */
    public void enableRecordButton(){
        if(recordButton == null) return;
        recordButton.setWhiteIcon();
    }

    public void disableRecordButton(){
        if(recordButton == null) return;
        recordButton.setRedIcon();
    }

    /**
     * 设置所有按钮控件主题
     * @param theme 主题
     */
    public void setButtonTheme(int theme){

        // Covers the middle, screens, close and record buttons; the reverse button is left
        // unchanged.
        if(middleButton != null ) middleButton.applyRotation(theme);
        if(screensButton != null ) screensButton.applyRotation(theme);
        if(closeButton != null ) closeButton.applyRotation(theme);
        if(recordButton != null ) recordButton.setRotationState(theme);
    }


    public void setListener(GimbalControlListener listener) {
        // Replaces any earlier listener; passing null gives a reference whose get() returns null,
        // which every notify path treats as no listener.
        this.listener = new WeakReference<>(listener);
    }

    public JXATAGimbalControlView(@NonNull Context context) {
        this(context, null);
    }

    public JXATAGimbalControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override public void initDimensions() {
        super.initDimensions();
        // addCloseButton and addRecordButton offset their positions by topNavHeight, so it has to
        // be set before initViews runs.
        topNavHeight = (int) getResources().getDimension(R.dimen.camera_topNav_height);
        fixedOffset = 130;
    }

    /**
     * 处理方向盘移动事件
     * @param wheelView 方向盘视图
     * @param angle 角度
     * @param strength 强度
     * @param maxDistance 最大距离
     * @param offset 偏移量
     * @param index 索引
     */
    @Override public void onWheelMove(JXSteeringWheelView wheelView, double angle, float strength, float maxDistance, float offset, int index) {
        // Each wheel callback drops the wheel view and index and forwards only the angle,
        // strength, distance and offset.
        if (listener != null && listener.get() != null) {
            listener.get().onWheelMoved(angle, strength, maxDistance, offset);
        }
    }

    @Override public void initViews() {
        // Order matters: addSteeringWheel sets wheelBounds and steeringWheel, which the middle,
        // screens and record buttons read, and addReverseButton anchors to middleButton, so moving
        // any of these earlier throws a NullPointerException.
        addCloseButton();
        addSteeringWheel();
        addMiddleButton();
        addReverseButton();
        addScreensButton();
        addRecordButton();
    }


    @Override
    public void onWheelDrag(JXSteeringWheelView wheelView, double angle, float strength, float maxDistance, float offset, int index) {
        if (listener != null && listener.get() != null) {
            listener.get().onWheelDragged(angle, strength, maxDistance, offset);
        }
    }

    @Override
    public void onWheelStop() {
        if (listener != null && listener.get() != null) {
            listener.get().onWheelStopped();
        }
    }


    public final void notifyCloseClick() {
        if (listener != null && listener.get() != null) {
            listener.get().onCloseClick();
        }
    }

    public final void notifyMiddleClick() {
        if (listener != null && listener.get() != null) {
            listener.get().onMiddleClick();
        }
    }

    public final void notifyScreensClick() {
        if (listener != null && listener.get() != null) {
            listener.get().onScreensClick();
        }
    }

    public final void notifyRecordClick() {
        // Worked example: with lastClickTime 5000 and interval 1000, a click at 5800 is dropped
        // without touching lastClickTime, one at 6000 is dropped because the test is strict, and
        // one at 6001 is accepted and becomes the new reference.
        long now = System.currentTimeMillis();
        if(now - lastClickTime > clickIntervalMillis){
            lastClickTime = now;
            if (listener != null && listener.get() != null) {
                listener.get().onRecordClick();
            }
        }
    }

    /**
     * 处理反转点击
     */
    public final void toggleReverse() {
        // The view's selected flag is the only record of the reverse state; it is flipped first so
        // that the icon and the listener both see the new value.
        boolean newState = !reverseButton.isSelected();
        reverseButton.setSelected(newState);


        if(newState){
            setReverseButtonSelected();
        }else{
            setReverseButtonNormal();
        }
        if (listener != null && listener.get() != null) {
            listener.get().onReverseToggled(newState);
        }
    }

    @Override
    public void onClick(View v) {
        // The reverse button is not handled here because it has its own click lambda; matching is
        // by view id, checked in the order written.
        if (v.getId() == closeButton.getId()) {
            notifyCloseClick();
        }else if (v.getId() == middleButton.getId()) {
            notifyMiddleClick();
        }else if (v.getId() == screensButton.getId()) {
            notifyScreensClick();
        }else if (v.getId() == recordButton.getId()) {
            notifyRecordClick();
        }
    }


    /**
     * 顶部
     */
    public final void addCloseButton() {
        // With scale 2 the left edge is 40 + 60 + 40 = 140 px, leaving room for a 60 px slot to
        // its left, and the top is 40 px below topNavHeight.
        int closeBtnMargin = (int) (20 * scale);
        int switchBtnWidth = (int) (30 * scale);
        int closeBtnSpacing = (int) (20 * scale);
        int closeBtnWidth = (int) (30 * scale);
        int closeBtnHeight = (int) (30 * scale);
        int closeBtnLeft = closeBtnMargin + switchBtnWidth + closeBtnSpacing;
        int closeBtnTop = topNavHeight + closeBtnMargin;

        Rect initialRect = new Rect(closeBtnLeft, closeBtnTop, closeBtnLeft + closeBtnWidth, closeBtnTop + closeBtnHeight);

        Point endPoint = new Point(viewWidth - closeBtnMargin - closeBtnHeight / 2, (int) (closeBtnWidth / 2.0f + (switchBtnWidth + closeBtnTop + closeBtnSpacing)));
        Point startPoint = new Point((int) (closeBtnHeight / 2.0 + closeBtnMargin), endPoint.y);

        closeButton = new JXATABaseThemeOpaqueBtn(context, null, initialRect, R.drawable.gimbal_close_control) ;
        closeButton.startPoint = endPoint;
        closeButton.endPoint = startPoint;
        closeButton.setOnClickListener(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(closeBtnWidth, closeBtnHeight);
        params.leftMargin = closeBtnLeft;
        params.topMargin = closeBtnTop;
        // Only the top and left are constrained, so the margins place the button at a fixed offset
        // from the parent's top-left corner.
        params.topToTop = params.leftToLeft = parentId;
        closeButton.setLayoutParams(params);
        addView(closeButton);
    }

    /**
     * 底部
     */
    public final void addMiddleButton() {
        int margin = (int) (25 * scale);
        int bottomMargin = (int) (5 * scale);
        int wheelTop = wheelBounds.top;
        int wheelBottom = wheelBounds.bottom;
        int fixedOffset = (int) (-30 * scale);
        int btnWidth = (int) (40 * scale);
        int btnHeight = (int) (40 * scale);
        // This repeats the wheel top from addSteeringWheel; with viewWidth 1080, viewHeight 1920
        // and scale 2 it is 1920 − 594 − 40 = 1286, so btnActualY = 1286 − 10 − 80 = 1196, just
        // above the wheel.
        int bottomWheelTop = viewHeight - (int) (viewWidth * 0.55) - (int) (20 * scale);
        int btnActualY = bottomWheelTop - bottomMargin - btnHeight;


        Rect initialRect = new Rect(margin, btnActualY, margin + btnWidth, btnActualY + btnHeight);
        Point endPoint = new Point((int) (viewWidth - margin -  btnHeight / 2.0), (int) (wheelTop - fixedOffset - btnWidth/2.0));
        Point startPoint = new Point((int) (margin + btnHeight/2.0) , (int) (wheelBottom + fixedOffset + btnWidth / 2.0));

        middleButton = new JXATABaseThemeOpaqueBtn(context, null, initialRect, R.drawable.middle) ;
        middleButton.setOnClickListener(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(btnWidth, btnHeight);
        params.leftMargin = margin;
        params.bottomMargin = bottomMargin;
        params.leftToLeft = parentId;
        // bottomToTop ties the button's bottom edge to the wheel's top, with bottomMargin as the
        // gap.
        params.bottomToTop = steeringWheel.getId();
        middleButton.setLayoutParams(params);
        addView(middleButton);
    }

    public final void addScreensButton() {
        int margin = (int) (25 * scale);
        int bottomMargin = (int) (5 * scale);
        int wheelTop = wheelBounds.top;
        int wheelBottom = wheelBounds.bottom + wheelTop;
        int fixedOffset = (int) (-30 * scale);
        int btnWidth = (int) (40 * scale);
        int btnHeight = (int) (40 * scale);
        // Mirrors the middle button on the right: left is chosen so the button's right edge sits
        // margin pixels from the view's right edge.
        int left = viewWidth - margin - btnWidth;
        int bottomWheelTop = viewHeight - (int) (viewWidth * 0.55) - (int) (20 * scale);
        int btnActualY = bottomWheelTop - bottomMargin - btnHeight;

        Rect initialRect = new Rect(left, btnActualY, left + btnWidth, btnActualY + btnHeight);
        Point startPoint = new Point((int) (viewWidth - margin - btnHeight / 2.0), (int) (wheelBottom + bottomMargin + btnWidth / 2.0)) ;
        Point endPoint = new Point((int) (margin + btnHeight / 2.0), (int) (wheelTop - fixedOffset- btnWidth / 2.0));

        screensButton = new JXATABaseThemeOpaqueBtn(context, null, initialRect, R.drawable.hv_screens) ;
        screensButton.setOnClickListener(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(btnWidth, btnHeight);
        params.rightMargin = margin;
        params.bottomMargin = bottomMargin;
        params.rightToRight = parentId;
        params.bottomToTop = steeringWheel.getId();
        screensButton.setLayoutParams(params);
        addView(screensButton);
    }

    /**
     * 录制按钮
     */
    public final void addRecordButton() {
        int bottomMargin = (int) (40 * scale);
        int btnWidth = (int) (50 * scale);
        // Despite its name, centerX is the left edge of a horizontally centred button; with
        // viewWidth 1080 and a 100 px button it is 490.
        int centerX = (viewWidth - btnWidth) / 2;
        int bottomWheelTop = viewHeight - (int) (viewWidth * 0.55) - (int) (20 * scale);
        // Uses a 40*scale gap above the wheel, larger than the 5*scale the side buttons use,
        // matching bottomMargin in the params.
        int btnActualY = bottomWheelTop - bottomMargin - btnWidth;

        Rect initialRect = new Rect(centerX, btnActualY, centerX + btnWidth, btnActualY + btnWidth) ;
        Point startPoint = new Point(centerX + btnWidth/2, (int) (btnWidth / 2.0 + (scale * 25 + topNavHeight)));
        recordButton = new JXVideoRecordAnimateBtn(context, null, initialRect) ;
        recordButton.startPoint = startPoint;
        // Both points are the same spot: horizontally centred, half the button width plus 25*scale
        // below topNavHeight.
        recordButton.endPoint = startPoint;
        recordButton.setOnClickListener(this);
        recordButton.setRedIcon();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(btnWidth, btnWidth);
        params.bottomMargin = bottomMargin;
        // Constraining both sides to the parent centres the button horizontally.
        params.rightToRight = params.leftToLeft = parentId;
        params.bottomToTop = steeringWheel.getId();
        recordButton.setLayoutParams(params);
        addView(recordButton);
    }

    public final void addReverseButton() {
        int margin = (int) (25 * scale);
        int bottomMargin = (int) (5 * scale);
        int btnWidth = (int) (40 * scale);
        int btnHeight = (int) (40 * scale);
        int bottomHeight = (int) (20 * scale);

        // The btnWidth terms cancel, so this reduces to viewHeight − 0.55·viewWidth − 5·scale;
        // with 1920, 1080 and scale 2 that is 1920 − 594 − 10 = 1316.
        int btnTop = (int) (20 * scale + (viewHeight - (int) (viewWidth * 0.55) - bottomHeight - bottomMargin - btnWidth + btnWidth));


        Rect initialRect = new Rect(margin, btnTop, margin + btnWidth, btnTop + btnHeight);
        reverseButton = new JXATABaseThemeOpaqueBtn(context, null, initialRect, R.drawable.vft_rocker_reverse) ;
        // Uses a lambda instead of this, so onClick never receives this button and toggleReverse
        // does all the work.
        reverseButton.setOnClickListener(view -> toggleReverse());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(btnWidth, btnHeight);
        params.leftMargin = margin;
        params.topMargin = bottomMargin;

        params.leftToLeft = parentId;
        // Hangs below middleButton, which therefore has to exist already.
        params.topToBottom = middleButton.getId();
        reverseButton.setLayoutParams(params);
        addView(reverseButton);
        // Sets the normal icon explicitly so that the icon starts in step with the unselected flag
        // that toggleReverse reads.
        setReverseButtonNormal();
    }



    /**
     * 添加方向盘容器
     */
    public final void addSteeringWheel() {
        // Worked example with viewWidth 1080, viewHeight 1920 and scale 2: wheelSize is 594,
        // wheelX is 243 and wheelY is 1920 − 594 − 40 = 1286, so wheelBounds is (243, 1286, 837,
        // 1880).
        int wheelSize = (int) (viewWidth * 0.55);  // 拨轮盘尺寸
        int bottomSpace = (int) (20 * scale);
        int wheelX = (viewWidth - wheelSize) / 2;
        int wheelY = viewHeight - wheelSize - bottomSpace;
        // wheelBounds uses the same 55% width and bottom space as the layout params below, so the
        // buttons can place their initialRect against the wheel before any layout pass.
        wheelBounds = new Rect(wheelX, wheelY, wheelX + wheelSize, wheelSize + wheelY);

        StrokeStyle strokeStyle = new StrokeStyle();
        strokeStyle.highlightColor = Color.LTGRAY;
        strokeStyle.strokeColor = Color.WHITE;
        strokeStyle.borderColor = Color.BLACK;
        strokeStyle.strokePaintStyle = strokeStyle.fillPaintStyle = Paint.Style.FILL;
        strokeStyle.strokeWidth = 2;

        steeringWheel = new JXSteeringWheelView(context);
        ViewHelper.prepare(steeringWheel);
        steeringWheel.setStyle(strokeStyle, scale);
        // The wheel reports moves, drags and stops back to this view, which relays them to the
        // listener.
        steeringWheel.setDuration(250L)
                .setListener(this)
                .setInterpolator(new OvershootInterpolator());

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.bottomMargin = bottomSpace;
        // The width is 55% of the parent and the 1:1 ratio makes the height equal to it; the wheel
        // is centred horizontally and held bottomSpace above the parent's bottom.
        params.matchConstraintPercentWidth = 0.55f;
        params.dimensionRatio = "1:1";
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.bottomToBottom = parentId;
        steeringWheel.setLayoutParams(params);

        addView(steeringWheel);

    }

    /**
     * 启用拨轮盘触摸事件
     */
    public void enableWheelTouch() {
        // Both touch toggles require addSteeringWheel to have run; before that, steeringWheel is
        // null.
        steeringWheel.setTouchEnable(true);
    }

    /**
     * 禁用拨轮盘触摸事件
     */
    public void disableWheelTouch() {
        steeringWheel.setTouchEnable(false);
    }


}
