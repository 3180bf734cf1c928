/*
 * Builds a full-screen camera screen in code: a stack of full-size layers, with buttons, a zoom
 * bar, a bottom menu, a countdown and status views placed inside them, all sized from the
 * inherited screen width, height and scale. User input arrives through onClick, the bottom menu
 * callback and the touch view's gesture listener. Each handler forwards to the CameraListener held
 * by a weak reference and drops the event once that listener has been collected. Two slide-in
 * strips (panorama choices and countdown choices) and two blocking overlays are created on demand
 * and later removed, with their fields set back to null so they can be shown again. The
 * orientation value is pushed to the rotatable children by setOrientation and read by each
 * on-demand view when it is created.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import animation.SlideAnimator;
import drawables.BackgroundFactory;
import app.broadcast.BroadcastRegistry;
import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.JXATACameraFunctionNoSupportView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.JXATACountDownChoiceView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.JXATANotInCameraView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.JXATAVideoRecordStatusView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout.JXATABaseThemeOpaqueBtn;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout.JXATACountDownBtn;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout.JXATAGimbalControlBtn;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.menuAbout.JXATACameraBottomView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.menuAbout.JXATACameraPageView;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.countDownView.JXCountDownView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.touchEventView.JXTouchEventView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.JXZoomView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXPanoramaNormalView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.panoramaBtn.JXPanoramaNormalBtn;
import app.preview.PreviewFitter;
import app.style2.ShadowStyle;
import ui.style.ViewStyle;
import app.util.ThreadUtils;
import tracking.TrackingDlgPanel;
import views.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * 相机页面 view:分层布局 + 按钮/缩放条/提示 view,用户操作通过弱引用 listener 回调
 */
public class JXATACameraView extends JXBaseConstraintLayout implements View.OnClickListener,
        JXATACameraBottomView.Callback,
        JXTouchEventView.GestureListener {

    /**
     * Kept in unscaled units and multiplied by the inherited scale at every use, so the bottom
     * menu height and every offset stacked above it change together; initConstants sets it to 130.
     */
    public int bottomHeight = 0; // 底部菜单栏 高度
    /**
     * Unlike bottomHeight this already holds pixels, because Resources.getDimension converts the
     * dimension resource, so it is added to margins without multiplying by scale.
     */
    public int topNavHeight = 0; // 顶部导航栏高度

    /**
     * Held weakly so this view does not keep its owner alive; every forwarding path checks both
     * the reference and its target for null before calling.
     */
    public WeakReference<CameraListener> listener;
    /**
     * Receives the view size reported through onSizeReady; it may be null, which that callback
     * tolerates.
     */
    public PreviewFitter screenInfo; // 屏幕资料

    /**
     * main layouts 主要布局
     */
    public JXBaseConstraintLayout contentLayout, touchLayout, disabledLayout, mainLayout, statusLayout, exitLayout;
    /**
     * Bottom-most layer: black, disabled, and host of the preview image with the blur image over
     * it.
     */
    public JXBaseConstraintLayout backgroundLayout;
    public ImageView previewImage, blurImage;
    public JXCountDownView countDownView; // 倒计时view

    public JXATACameraPageView cameraPageView;  //相机页面view

    public JXATACameraBottomView cameraBottomView; //底部菜单栏view

    /**
     * 其他 views
     */
    public TrackingDlgPanel trackingDlg; // 追踪框窗口 view
    /**
     * Non-null only while the countdown strip is shown or sliding out; showCountDownChoiceView
     * uses null as its "not shown" test.
     */
    public JXATACountDownChoiceView countDownChoiceView; // 倒计时选择栏 view
    /**
     * Non-null only while the panorama strip is shown or sliding out; showPanoramaNormalView uses
     * null as its "not shown" test.
     */
    public JXPanoramaNormalView panoramaNormalView; // 全景分类栏 view
    public JXTouchEventView touchEventView;
    public JXZoomView zoomView;

    public JXATAVideoRecordStatusView videoRecordStatusView; // 录像状态 view

    /**
     * 各个按钮
     */
    public JXATACountDownBtn countDownBtn; // 倒计时
    public JXPanoramaNormalBtn panoramaNormalBtn; // 全景按钮btn
    public JXATAGimbalControlBtn gimbalControlBtn; // 云台 控制 btn
    public JXATABaseThemeOpaqueBtn exitBtn; // 退出 相机页面 按钮

    /**
     * 各个状态 view
     */
    public JXATANotInCameraView notInCameraView;
    public JXATACameraFunctionNoSupportView functionNoSupportView;

    /**
     * Orientation code forwarded unchanged to child views; initConstants starts it at 0 and
     * setOrientation changes it afterwards.
     */
    public int orientation; // 方向控制 信号

    /**
     * initConstants must run before initViews, because the layout math reads topNavHeight and
     * bottomHeight. Only the listener is wrapped in a weak reference; the PreviewFitter is held
     * directly.
     */
    public JXATACameraView(@NonNull Context context, PreviewFitter info, CameraListener l) {
        super(context);
        screenInfo = info;
        this.listener = new WeakReference<CameraListener>(l);

        initConstants();
        initViews();
    }

    /**
     * 加载 常量数据
     */
    public void initConstants() {
        // getDimension returns a float pixel value, which the cast truncates.
        topNavHeight = (int) getResources().getDimension(R.dimen.camera_topNav_height);
        bottomHeight = 130; //底部 tab 高度
        // Both the zoom view and the lazily created views read this value at creation time.
        orientation = 0;
    }

    /**
     * 加载view
     */
    public void initViews() {
        // Order matters twice here. Layers are added to this view from bottom to top, since later
        // children draw over earlier ones. Every layer must also exist before the add methods
        // below attach views to it; for example addZoomView needs cameraPageView and
        // addPreviewImage needs backgroundLayout.
        addBackgroundLayout(); // 添加四层 基础bg view
        addTouchLayout(); // 添加四层 基础bg view
        addContentLayout(); // 添加四层 基础bg view
        addDisabledLayout(); // 添加四层 基础bg view

        addMainLayout(); // 五层  main

        addPageView(); // 六层
        addStatusLayout(); //七层

        // Added after statusLayout, so the exit layer and its button draw above the status
        // overlays.
        addExitLayout();
        addExitBtn(); // 退出页面btn
        addPreviewImage(); // 预览图片
        addTouchEventView(); // 触摸事件 view
        // The bottom menu goes into the page view's main view; the buttons and zoom bar added
        // after it use the same bottomHeight * scale offset so they sit just above it.
        addCameraBottomView(); // 底部菜单栏 view
        // Added to the same layer after the preview image, so when visible it covers the preview.
        addBlurImage(); // 模糊 image view
        addCountDownView(); // 倒计时 view
        addRecordStatusView(); // 录制视频计时view
        addGimbalBtn(); // 云台控制按钮
        addTrackingDlg(); // 追踪框 view
        addCountDownBtn(); // 倒计时btn
        addPanoramaBtn(); // 全景按钮btn
        addZoomView(); // 加载 缩放view
    }

    /**
     * 添加缩放view
     */
    public final void addZoomView() {
        // Example with scale 2 and a 1080 x 2340 screen: menu 260, padding 10, h 68, w 648, left
        // 216, top 2340 - 10 - 68 - 260 = 2002, so zoomRect is (216, 2002, 864, 2070).
        int cameraBottomViewHeight = (int) (bottomHeight * scale);
        int zoomViewPadding = (int) (5 * scale);
        int h = (int) (34 * scale);

        int w = (int) (screenWidth * 0.6);
        int left = (screenWidth - w) / 2;
        int top = screenHeight - zoomViewPadding - h - cameraBottomViewHeight;
        Rect zoomRect = new Rect(left, top, left + w, top + h);

        // Both points sit at mid-height, padding + h/2 in from each side: (44, 1170) and (1036,
        // 1170) in the same example.
        Point leftPoint = new Point(zoomViewPadding + h / 2, screenHeight / 2);
        Point rightPoint = new Point(screenWidth - zoomViewPadding - h / 2, screenHeight / 2);
        zoomView = new JXZoomView(context, null, zoomRect, new ViewStyle());
        zoomView.startPoint = leftPoint;
        zoomView.endPoint = rightPoint;
        zoomView.setOrientation(orientation);

        // The layout params repeat the rect: bottomMargin 10 + 260 = 270 puts the bar's bottom at
        // 2340 - 270 = 2070, matching zoomRect.bottom when the main view fills the screen, so the
        // rect and these params must be changed together.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(w, h);
        lp.leftMargin = left;
        lp.bottomMargin = zoomViewPadding + (int) (bottomHeight * scale);
        // Constrained to the page view's main view rather than to this view, so the margins are
        // measured from that view's edges.
        lp.leftToLeft = cameraPageView.getMainView().getId();
        lp.bottomToBottom = cameraPageView.getMainView().getId();
        zoomView.setLayoutParams(lp);
        cameraPageView.getMainView().addView(zoomView);
    }

    /**
     * 添加触摸事件
     */
    public final void addTouchEventView() {
        // Fills touchLayout, the second layer from the bottom, and reports gestures to this view's
        // GestureListener methods.
        touchEventView = new JXTouchEventView(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        touchLayout.addView(touchEventView, lp);
        touchEventView.setGestureListener(this);
    }

    /**
     * 添加 全景按钮
     */
    public final void addPanoramaBtn() {
        // gimbalBtnTop multiplies before dividing: with scale 2, (int) 68 * 2 / 3 = 45, plus 10,
        // gives 55. The same expression recurs in addCountDownBtn and addGimbalBtn, and the three
        // must stay in step.
        int gimbalBtnTop = (int) (34 * scale) * 2 / 3 + (int) (5 * scale);
        int cameraBottomViewHeight = (int) (bottomHeight * scale);
        int exitBtnSize = (int) (30 * scale);
        int padding = (int) (20 * scale);

        // Example with scale 2 and height 2340: 2340 - 260 - 55 - 60 = 1965. The bottomMargin
        // below is 260 + 55 = 315, so the button's bottom at 2340 - 315 = 2025 equals 1965 + 60,
        // matching the rect.
        int topMargin = screenHeight - cameraBottomViewHeight - gimbalBtnTop - exitBtnSize;
        Rect rect = new Rect(padding, topMargin, padding + exitBtnSize, topMargin + exitBtnSize);
        panoramaNormalBtn = new JXPanoramaNormalBtn(context, null, rect, -1);
        panoramaNormalBtn.setOnClickListener(this);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(exitBtnSize, exitBtnSize);
        lp.leftMargin = padding;
        lp.bottomMargin = (int) (cameraBottomViewHeight) + gimbalBtnTop;
        lp.leftToLeft = cameraPageView.getMainView().getId();
        lp.bottomToBottom = cameraPageView.getMainView().getId();
        panoramaNormalBtn.setLayoutParams(lp);
        cameraPageView.getMainView().addView(panoramaNormalBtn);
    }

    /**
     * Slides the panorama strip left off screen over 200 ms. The view is removed and the field
     * cleared only in the completion callback, so until the slide ends the field stays set and
     * showPanoramaNormalView returns early. Does nothing when the strip is absent or not VISIBLE.
     */
    public void hidePanoramaNormalView() {
        if (panoramaNormalView == null) {
            return;
        }
        if (panoramaNormalView.getVisibility() != View.VISIBLE) {
            return;
        }

        int xFrom = 0;
        int xTo = -screenWidth;
        SlideAnimator.AnimationCallback callback = new SlideAnimator.AnimationCallback() {
            @Override
            public void onComplete() {
                // Reads the field when the slide ends rather than capturing the view, and removes
                // whatever it holds at that moment.
                if (panoramaNormalView != null) {
                    mainLayout.removeView(panoramaNormalView);
                    panoramaNormalView = null;
                }
            }
        };
        SlideAnimator.slideOutX(panoramaNormalView, xFrom, xTo, 200, callback);
    }

    @Nullable
    public JXPanoramaNormalView getPanoramaNormalView() {
        return panoramaNormalView;
    }

    /**
     * Shows at most one strip at a time and first starts hiding the countdown strip, so the two
     * strips are not requested together. The strip sits directly on the bottom menu: its
     * bottomMargin is bottomHeight * scale (260 at scale 2).
     */
    public void showPanoramaNormalView() {
        if (panoramaNormalView != null) {
            return;
        }
        hideCountDownChoiceView();

        int w = screenWidth;
        int h = (int) (60 * scale);
        int t = screenHeight - (int) (bottomHeight * scale) - h;
        Rect rect = new Rect(0, t, 0 + w, t + h);
        ShadowStyle shadowStyle = new ShadowStyle(context);
        shadowStyle.fillColor = 0;
        shadowStyle.strokeColor = 0xFF000000;
        shadowStyle.startAlpha = 0.6f;
        shadowStyle.endAlpha = 0.7f;
        panoramaNormalView = new JXPanoramaNormalView(context, null, shadowStyle);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(w, h);
        lp.bottomMargin = (int) (bottomHeight * scale);
        lp.leftToLeft = mainLayout.getId();
        lp.rightToRight = mainLayout.getId();
        lp.bottomToBottom = mainLayout.getId();
        panoramaNormalView.setLayoutParams(lp);
        mainLayout.addView(panoramaNormalView);
        // Applies the current orientation before the strip appears, so it matches without waiting
        // for a setOrientation call.
        panoramaNormalView.setItemsVisibility(orientation);
        // Starts one screen width to the right (x = w) and slides to 0 over 200 ms with no
        // completion callback; alpha is set to 0 before the animator starts.
        int xFrom = w;
        panoramaNormalView.setVisibility(View.VISIBLE);
        panoramaNormalView.setAlpha(0);
        SlideAnimator.slideInX(panoramaNormalView, xFrom, 0, 200, null);
    }

    /**
     * 添加 倒计时按钮 --- 底部
     */
    public final void addCountDownBtn() {
        // Stacked one button plus one padding above the gimbal and panorama spot: with scale 2,
        // countDownViewHeight = 55 + 260 + 60 = 375 and topMargin = 2340 - 375 - 40 - 60 = 1865.
        int gimbalBtnTop = (int) (34 * scale) * 2 / 3 + (int) (5 * scale);
        int cameraBottomViewHeight = (int) (bottomHeight * scale);
        int exitBtnSize = (int) (30 * scale);
        int countDownViewHeight = gimbalBtnTop + cameraBottomViewHeight + exitBtnSize;
        int padding = (int) (20 * scale);

        int topMargin = screenHeight - countDownViewHeight - padding - exitBtnSize;
        Rect rect = new Rect(padding, topMargin, padding + exitBtnSize, topMargin + exitBtnSize);
        countDownBtn = new JXATACountDownBtn(context, null, rect, -1);
        countDownBtn.setOnClickListener(this);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(exitBtnSize, exitBtnSize);
        lp.leftMargin = padding;
        // 260 + 55 + 60 + 40 = 415, so the bottom edge lands at 2340 - 415 = 1925 = 1865 + 60, the
        // same as the rect's.
        lp.bottomMargin = (int) (bottomHeight * scale) + gimbalBtnTop + exitBtnSize + padding;
        lp.leftToLeft = cameraPageView.getMainView().getId();
        lp.bottomToBottom = cameraPageView.getMainView().getId();
        countDownBtn.setLayoutParams(lp);
        cameraPageView.getMainView().addView(countDownBtn);
    }

    /**
     * 添加 倒计时 view
     */
    public final void addCountDownView() {
        // Fills mainLayout; it is created once here and reached through getCountDownView.
        countDownView = new JXCountDownView(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = mainLayout.getId();
        lp.rightToRight = mainLayout.getId();
        lp.topToTop = mainLayout.getId();
        lp.bottomToBottom = mainLayout.getId();
        countDownView.setLayoutParams(lp);
        mainLayout.addView(countDownView);
    }

    /**
     * 添加退出页面按钮
     */
    public final void addExitBtn() {

        // With scale 2: l = 40, t = topNavHeight + 40, and the button is 60 square.
        int l = (int) (0 + 20 * scale);
        int t = topNavHeight + l;
        int h = (int) (30 * scale);
        int w = h;
        Rect rect = new Rect(l, t, l + w, t + h);
        // startPoint mirrors the button across the screen: x = screenWidth - 40 - 30 (1010 on a
        // 1080-wide screen) at the height of the button centre, while endPoint is the rect centre
        // (70, t + 30).
        int x = screenWidth - l - (h / 2);
        int y = (int) (t + (w / 2.0));
        Point startPoint = new Point(x, y);
        Point endPoint = new Point((int) rect.centerX(), (int) rect.centerY());
        exitBtn = new JXATABaseThemeOpaqueBtn(context, null, rect, R.drawable.ata_exit);
        exitBtn.startPoint = startPoint;
        exitBtn.endPoint = endPoint;
        exitBtn.setOnClickListener(this);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(w, h);
        lp.leftMargin = l;
        lp.topMargin = t;
        lp.leftToLeft = exitLayout.getId();
        lp.topToTop = exitLayout.getId();
        exitBtn.setLayoutParams(lp);
        exitLayout.addView(exitBtn);
    }

    /**
     * Places the gimbal button at exactly the panorama button's spot: both compute top 1965 and
     * bottomMargin 315 in the scale-2 example. It starts INVISIBLE, so only the panorama button
     * shows there until a caller changes visibility through getGimbalControlBtn.
     */
    public final void addGimbalBtn() {
        int gimbalBtnTop = (int) (34 * scale) * 2 / 3 + (int) (5 * scale);
        int cameraBottomViewHeight = (int) (bottomHeight * scale);
        int exitBtnSize = (int) (30 * scale);
        int countDownViewHeight = gimbalBtnTop + cameraBottomViewHeight + exitBtnSize;
        int padding = (int) (20 * scale);

        int topMargin = screenHeight - countDownViewHeight;
        Rect rect = new Rect(padding, topMargin, padding + exitBtnSize, topMargin + exitBtnSize);
        gimbalControlBtn = new JXATAGimbalControlBtn(context, null, rect, R.drawable.gimbal_control);
        gimbalControlBtn.setOnClickListener(this);
        gimbalControlBtn.setVisibility(View.INVISIBLE);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(exitBtnSize, exitBtnSize);
        lp.leftMargin = padding;
        lp.bottomMargin = (int) (bottomHeight * scale) + gimbalBtnTop;
        lp.leftToLeft = cameraPageView.getMainView().getId();
        lp.bottomToBottom = cameraPageView.getMainView().getId();
        gimbalControlBtn.setLayoutParams(lp);
        cameraPageView.getMainView().addView(gimbalControlBtn);
    }

    /**
     * The bottom menu reports to this view through setCallback and is pinned to the main view's
     * bottom with height bottomHeight * scale.
     */
    public final void addCameraBottomView() {
        JXATACameraBottomView bottom = new JXATACameraBottomView(context);
        bottom.setCallback(this);
        cameraBottomView = bottom;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, (int) (bottomHeight * scale));
        lp.leftToLeft = cameraPageView.getMainView().getId();
        lp.rightToRight = cameraPageView.getMainView().getId();
        lp.bottomToBottom = cameraPageView.getMainView().getId();
        bottom.setLayoutParams(lp);
        cameraPageView.getMainView().addView(bottom);
    }

    public final void addPreviewImage() {
        ImageView im = new ImageView(context);
        ViewHelper.prepare(im);
        // FIT_CENTER keeps the whole bitmap visible with its aspect ratio, leaving the black
        // background layer showing around it.
        im.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewImage = im;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = backgroundLayout.getId();
        lp.rightToRight = backgroundLayout.getId();
        lp.topToTop = backgroundLayout.getId();
        lp.bottomToBottom = backgroundLayout.getId();
        im.setLayoutParams(lp);
        backgroundLayout.addView(im);
    }

    /**
     * Created disabled and INVISIBLE; only showBlurImage makes it visible, and a delayed task
     * hides it again.
     */
    public final void addBlurImage() {
        ImageView blurImage = new ImageView(context);
        ViewHelper.prepare(blurImage);
        blurImage.setEnabled(false);
        blurImage.setVisibility(View.INVISIBLE);
        blurImage.setBackground(BackgroundFactory.create(
                -1, 0, 0, 0, 127));
        this.blurImage = blurImage;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = backgroundLayout.getId();
        lp.rightToRight = backgroundLayout.getId();
        lp.topToTop = backgroundLayout.getId();
        lp.bottomToBottom = backgroundLayout.getId();
        blurImage.setLayoutParams(lp);
        backgroundLayout.addView(blurImage);
    }


    public JXTouchEventView getTouchEventView() {
        return touchEventView;
    }

    /**
     * Each of the seven layer builders below creates a full-size layer constrained to this view's
     * inherited layoutId and stores it in its field. They differ only in background, enabled state
     * and the field written.
     */
    public final void addBackgroundLayout() {
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(context);
        // This black fill shows behind the FIT_CENTER preview wherever the bitmap does not cover
        // the screen.
        layout.setBackgroundColor(0xFF000000);
        layout.setEnabled(false);
        backgroundLayout = layout;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = layoutId;
        lp.rightToRight = layoutId;
        lp.topToTop = layoutId;
        lp.bottomToBottom = layoutId;
        layout.setLayoutParams(lp);
        addView(layout);
    }

    public final void addTouchLayout() {
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(context);
        layout.setEnabled(true);
        touchLayout = layout;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = layoutId;
        lp.rightToRight = layoutId;
        lp.topToTop = layoutId;
        lp.bottomToBottom = layoutId;
        layout.setLayoutParams(lp);
        addView(layout);
    }

    public final void addContentLayout() {
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(context);
        contentLayout = layout;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = layoutId;
        lp.rightToRight = layoutId;
        lp.topToTop = layoutId;
        lp.bottomToBottom = layoutId;
        layout.setLayoutParams(lp);
        addView(layout);
    }

    public final void addDisabledLayout() {
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(context);
        layout.setEnabled(false);
        disabledLayout = layout;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = layoutId;
        lp.rightToRight = layoutId;
        lp.topToTop = layoutId;
        lp.bottomToBottom = layoutId;
        layout.setLayoutParams(lp);
        addView(layout);
    }

    public final void addMainLayout() {
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(context);
        mainLayout = layout;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = layoutId;
        lp.rightToRight = layoutId;
        lp.topToTop = layoutId;
        lp.bottomToBottom = layoutId;
        layout.setLayoutParams(lp);
        addView(layout);
    }

    /**
     * The page view's main view hosts the bottom menu, the zoom bar and the left-side buttons, so
     * this must run before those add methods.
     */
    public final void addPageView() {
        JXATACameraPageView layout = new JXATACameraPageView(context);
        cameraPageView = layout;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = layoutId;
        lp.rightToRight = layoutId;
        lp.topToTop = layoutId;
        lp.bottomToBottom = layoutId;
        layout.setLayoutParams(lp);
        addView(layout);
    }

    public final void addStatusLayout() {
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(context);
        statusLayout = layout;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = layoutId;
        lp.rightToRight = layoutId;
        lp.topToTop = layoutId;
        lp.bottomToBottom = layoutId;
        layout.setLayoutParams(lp);
        addView(layout);
    }

    public final void addExitLayout() {
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(context);
        exitLayout = layout;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = layoutId;
        lp.rightToRight = layoutId;
        lp.topToTop = layoutId;
        lp.bottomToBottom = layoutId;
        layout.setLayoutParams(lp);
        addView(layout);
    }

    /**
     * 录像 中做计时 view
     */
    public final void addRecordStatusView() {
        // Hidden until a caller shows it; 80 x 22 scaled, centred horizontally by the left and
        // right constraints, and placed 20 * scale below the top navigation height.
        JXATAVideoRecordStatusView view = new JXATAVideoRecordStatusView(context);
        view.setVisibility(View.INVISIBLE);
        videoRecordStatusView = view;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.width = (int) (80 * scale);
        lp.height = (int) (22 * scale);
        lp.topMargin = (int) (topNavHeight + 20 * scale);
        lp.leftToLeft = mainLayout.getId();
        lp.rightToRight = mainLayout.getId();
        lp.topToTop = mainLayout.getId();
        view.setLayoutParams(lp);
        mainLayout.addView(view);
    }

    public final void addTrackingDlg() {
        // The panel's layout is added to mainLayout and hidden straight away, so it exists from
        // the start but appears only through showTrackingDlg.
        TrackingDlgPanel p = new TrackingDlgPanel(context, ".VFT");
        trackingDlg = p;
        mainLayout.addView(p.getLayout());
        p.hide();
    }


    /**
     * Callbacks the owner implements; this view calls them from its click, bottom menu and gesture
     * handlers. Because the view holds the listener weakly, the owner must keep its own reference.
     */
    public interface CameraListener {

        /**
         * exit page  --- clicked视图
         */
        void onExitClicked();

        void onShutterClicked();

        /**
         * 倒计时 --- clicked视图
         */
        void onCountDownClicked();

        void onTrackingCancelled();

        void onRecordLongPress();

        /**
         * 全景控制 --- clicked视图
         */
        void onPanoramaClicked();

        /**
         * Fired from the bottom menu's preview button.
         */
        void onPreviewTapped();

        /**
         * Its result becomes the return value of onModeSwitchRequested and goes back to the bottom
         * menu.
         */
        boolean onSwitchChanged(int i, boolean enable);

        /**
         * 云台控制 --- clicked视图
         */
        void onGimbalClicked();

        void onFocusAreaChanged(RectF rect, int w, int h, @Nullable RectF previewRect);

        /**
         * Receives the four values of the touch view's onTap callback.
         */
        void onScrollChanged(float velocityX, float velocityY, float distanceX, float distanceY);

        /**
         * Receives the view size from onSizeReady, not a touch position.
         */
        void onScreenTouched(float x, float y);

        void onBackPressed();
    }

    /**
     * Forwards the focus rectangle, the size and the optional preview rectangle unchanged to
     * onFocusAreaChanged.
     */
    @Override
    public void onFocusRectChanged(RectF rect, int w, int h, @Nullable RectF previewRect) {
        if (listener != null && listener.get() != null) {
            listener.get().onFocusAreaChanged(rect, w, h, previewRect);
        }
    }

    @Override
    public void onTrackingCancelButtonClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onTrackingCancelled();
        }
    }

    @Override
    public void onPreviewButtonClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onPreviewTapped();
        }
    }

    @Override
    public void onRecordButtonLongPressed() {
        if (listener != null && listener.get() != null) {
            listener.get().onRecordLongPress();
        }
    }

    /**
     * A tap from the touch view reaches the listener as onScrollChanged with the same four values.
     */
    @Override
    public void onTap(float velocityX, float velocityY, float distanceX, float distanceY) {
        if (listener != null && listener.get() != null) {
            listener.get().onScrollChanged(velocityX, velocityY, distanceX, distanceY);
        }
    }

    /**
     * The swipe, drag, press and later empty gesture callbacks do nothing, so those gestures reach
     * no listener.
     */
    @Override
    public void onSwipeLeft(float velocityX, float velocityY) {

    }

    @Override
    public void onSwipeRight(float velocityX, float velocityY) {

    }

    @Override
    public void onSwipeUp(float velocityX, float velocityY) {

    }

    @Override
    public void onSwipeDown(float velocityX, float velocityY) {

    }

    @Override
    public void onDragLeft(float velocityX, float velocityY) {

    }

    @Override
    public void onDragRight(float velocityX, float velocityY) {

    }

    @Override
    public void onDragUp(float velocityX, float velocityY) {

    }

    @Override
    public void onDragDown(float velocityX, float velocityY) {

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onPressDown(float velocityX, float velocityY) {

    }

    /**
     * Adds a full-screen overlay to statusLayout unless one already exists. Its touch listener
     * returns true for every event, so touches that reach it are consumed and do not pass to the
     * layers under it. removeNotInCameraView undoes this.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showNotInCameraView() {
        if (notInCameraView != null) {
            return;
        }
        JXATANotInCameraView view = new JXATANotInCameraView(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = statusLayout.getId();
        lp.rightToRight = statusLayout.getId();
        lp.topToTop = statusLayout.getId();
        lp.bottomToBottom = statusLayout.getId();
        view.setLayoutParams(lp);
        statusLayout.addView(view);
        // Uses the current orientation at creation; later changes arrive through setOrientation.
        view.setTipAlpha(orientation);
        view.setOnTouchListener((v, event) -> { return true;});
        notInCameraView = view;
    }

    /**
     * Slides the countdown strip left off screen over 200 ms and removes it, clearing the field,
     * only when the slide completes. Does nothing when the strip is absent or not VISIBLE.
     */
    public void hideCountDownChoiceView() {
        if (countDownChoiceView == null) {
            return;
        }
        if (countDownChoiceView.getVisibility() != View.VISIBLE) {
            return;
        }

        int xFrom = 0;
        int xTo = -screenWidth;
        SlideAnimator.AnimationCallback callback = new SlideAnimator.AnimationCallback() {
            @Override
            public void onComplete() {
                if (countDownChoiceView != null) {
                    mainLayout.removeView(countDownChoiceView);
                    countDownChoiceView = null;
                }
            }
        };
        SlideAnimator.slideOutX(countDownChoiceView, xFrom, xTo, 200, callback);
    }

    /**
     * Creates the countdown strip only when none exists, after starting to hide the panorama
     * strip. It sits 58 * scale above the bottom menu: with scale 2, bottomMargin = 260 + 116 =
     * 376.
     */
    public void showCountDownChoiceView() {
        if (countDownChoiceView != null) {
            return;
        }
        hidePanoramaNormalView();

        int w = screenWidth;
        int h = (int) (60 * scale);
        int t = screenHeight - (int) (bottomHeight * scale)
                - (int) (58 * scale) - h;
        Rect rect = new Rect(0, t, 0 + w, t + h);
        JXATACountDownChoiceView view = new JXATACountDownChoiceView(context, null, rect);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(w, h);
        lp.bottomMargin = (int) (bottomHeight * scale) + (int) (58 * scale);
        lp.leftToLeft = mainLayout.getId();
        lp.rightToRight = mainLayout.getId();
        lp.bottomToBottom = mainLayout.getId();
        view.setLayoutParams(lp);
        mainLayout.addView(view);
        int xFrom = w;
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        SlideAnimator.slideInX(view, xFrom, 0, 200, null);
        // Assigned in the same call that created the view, so the null check at the top blocks a
        // second strip from then on.
        countDownChoiceView = view;
    }

    /**
     * Removes the overlay at once, without animation, and clears the field so showNotInCameraView
     * can add a new one; does nothing when none is shown.
     */
    public void removeNotInCameraView() {
        if (notInCameraView == null) {
            return;
        }
        statusLayout.removeView(notInCameraView);
        notInCameraView = null;
    }

    /**
     * Follows the same pattern as showNotInCameraView: the overlay is added once to statusLayout,
     * swallows every touch that reaches it, and is undone by removeFunctionNoSupportView.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showFunctionNoSupportView() {
        if (functionNoSupportView != null) {
            return;
        }
        JXATACameraFunctionNoSupportView view = new JXATACameraFunctionNoSupportView(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = statusLayout.getId();
        lp.rightToRight = statusLayout.getId();
        lp.topToTop = statusLayout.getId();
        lp.bottomToBottom = statusLayout.getId();
        view.setLayoutParams(lp);
        statusLayout.addView(view);
        view.setTipAlpha(orientation);
        view.setOnTouchListener((v, e) -> {
            return true;
        });
        functionNoSupportView = view;
    }

    /**
     * Returns true for any view and event, the same result as the inline touch listeners on the
     * two overlays.
     */
    public static boolean consumeTouchForNotInCamera(View v, MotionEvent e) {
        return true;
    }

    public static boolean consumeTouchForFunctionNoSupport(View v, MotionEvent e) {
        return true;
    }

    public void removeFunctionNoSupportView() {
        if (functionNoSupportView == null) {
            return;
        }
        statusLayout.removeView(functionNoSupportView);
        functionNoSupportView = null;
    }

    public TrackingDlgPanel getTrackingDlg() {
        return trackingDlg;
    }

    /**
     * Accepts null, which is passed straight to the ImageView; previewImage exists once
     * construction has finished.
     */
    public void setPreviewBitmap(@Nullable Bitmap bm) {
        previewImage.setImageBitmap(bm);
    }

    /**
     * Shows the blur layer and posts hideBlurImage to run after a 100 ms delay, so the blur
     * appears only briefly over the preview.
     */
    public void showBlurImage() {
        blurImage.setVisibility(View.VISIBLE);
        ThreadUtils.postDelayed(100L, JXATACameraView.this::hideBlurImage);
    }

    private void hideBlurImage() {
        blurImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when the panel is shown: it hides the panel and sends a broadcast action so other
     * parts can react. showTrackingDlg mirrors this with its own action.
     */
    public void hideTrackingDlg() {
        if (!trackingDlg.isShown()) {
            return;
        }
        trackingDlg.hide();
        BroadcastRegistry.sendBroadcastAction(
                context, "Key_CameraActivity_View_TrackChoiceView_Hidden");
    }

    public void showTrackingDlg() {
        if (trackingDlg.isShown()) {
            return;
        }
        trackingDlg.show();
        // Passes the current orientation with false, whereas setOrientation passes true; the flag
        // is forwarded as is.
        trackingDlg.setTrackingState(orientation, false);
        BroadcastRegistry.sendBroadcastAction(
                context, "Key_CameraActivity_View_TrackChoiceView_Show");
    }

    public PreviewFitter getScreenInfo() {
        return screenInfo;
    }

    public JXZoomView getZoomView() {
        return zoomView;
    }

    public JXATACameraPageView getCameraPageView() {
        return cameraPageView;
    }

    public JXATACameraBottomView getCameraBottomView() {
        return cameraBottomView;
    }

    /**
     * Returns early when the value is unchanged. The bottom view, record status view and tracking
     * panel are built in initViews and are called without null checks. The buttons, zoom view,
     * strips and overlays are checked first, because the on-demand ones may not exist at that
     * moment.
     */
    public void setOrientation(int o) {
        if (orientation == o) {
            return;
        }
        orientation = o;
        cameraBottomView.setButtonsRotation(o);
        videoRecordStatusView.animateState(o);
        trackingDlg.setTrackingState(o, true);
        if (gimbalControlBtn != null) gimbalControlBtn.applyRotation(o);
        if (notInCameraView != null) notInCameraView.setTipAlpha(o);
        if (functionNoSupportView != null) functionNoSupportView.setTipAlpha(o);
        if (exitBtn != null) exitBtn.applyRotation(o);
        if (countDownBtn != null) countDownBtn.applyRotation(o);
        if (panoramaNormalBtn != null) panoramaNormalBtn.applyRotation(o);
        if (zoomView != null) zoomView.setOrientation(o);
        if (panoramaNormalView != null) panoramaNormalView.setItemsVisibility(o);
        if (countDownChoiceView != null) countDownChoiceView.setIconsAlpha(o);
        if (cameraPageView.getGimbalView() != null) {
            cameraPageView.getGimbalView().updateOrientation(o);
        }
    }

    /**
     * Same weak-reference guard as the other notify methods: nothing happens once the listener has
     * been collected.
     */
    public final void notifyGimbalClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onGimbalClicked();
        }
    }

    public JXATAGimbalControlBtn getGimbalControlBtn() {
        return gimbalControlBtn;
    }

    public JXCountDownView getCountDownView() {
        return countDownView;
    }

    public JXPanoramaNormalBtn getPanoramaNormalBtn() {
        return panoramaNormalBtn;
    }

    public JXATACountDownBtn getCountDownBtn() {
        return countDownBtn;
    }

    @Nullable
    public JXATACountDownChoiceView getCountDownChoiceView() {
        return countDownChoiceView;
    }

    public JXATAVideoRecordStatusView getVideoRecordStatusView() {
        return videoRecordStatusView;
    }

    ///////////////////////// general events callback interface
    public final void notifyExitClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onExitClicked();
        }
    }

    public final void notifyCountDownClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onCountDownClicked();
        }
    }

    public final void notifyPanoramaClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onPanoramaClicked();
        }
    }


    /**
     * Matches the clicked view by id against the four buttons registered with this listener,
     * checking exit, gimbal, countdown and panorama in that order; a view matching none is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == exitBtn.getId()) {
            notifyExitClicked();
        } else if (v.getId() == gimbalControlBtn.getId()) {
            notifyGimbalClicked();
        } else if (v.getId() == countDownBtn.getId()) {
            notifyCountDownClicked();
        } else if (v.getId() == panoramaNormalBtn.getId()) {
            notifyPanoramaClicked();
        }
    }

    @Override
    public void onBackButtonClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onBackPressed();
        }
    }

    @Override
    public void onShutterButtonClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onShutterClicked();
        }
    }

    @Override
    public void onZoom(boolean zoom) {

    }

    /**
     * When the listener is gone the switch is reported as allowed (true); otherwise the listener's
     * answer is returned to the bottom menu.
     */
    @Override
    public boolean onModeSwitchRequested(int cameraType, boolean isVideoMode) {
        if (listener != null && listener.get() != null) {
            return listener.get().onSwitchChanged(cameraType, isVideoMode);
        }
        return true;
    }

    /**
     * Stores the size in screenInfo truncated to int, then hands the float values to the
     * listener's onScreenTouched.
     */
    @Override
    public void onSizeReady(float width, float height) {
        if (screenInfo != null) {
            screenInfo.setViewSize((int) width, (int) height);
        }
        if (listener != null && listener.get() != null) {
            listener.get().onScreenTouched(width, height);
        }
    }

    @Override
    public void onFling() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLongPress(float velocityX, float velocityY) {

    }

    @Override
    public void onReset() {

    }

    /**
     * These static accessors read or assign the strip fields directly, bypassing the show and hide
     * methods and their animations; each write method returns the value it stored.
     */
    public static JXPanoramaNormalView readPanoramaNormalView(JXATACameraView jxataCameraView) {
        return jxataCameraView.panoramaNormalView;
    }

    public static JXPanoramaNormalView writePanoramaNormalView(JXATACameraView jxataCameraView,
                                                               JXPanoramaNormalView panoramaNormalView) {
        jxataCameraView.panoramaNormalView = panoramaNormalView;
        return panoramaNormalView;
    }

    public static JXBaseConstraintLayout readMainLayout(JXATACameraView jxataCameraView) {
        return jxataCameraView.mainLayout;
    }

    public static JXATACountDownChoiceView readCountDownChoiceView(JXATACameraView jxataCameraView) {
        return jxataCameraView.countDownChoiceView;
    }

    public static JXATACountDownChoiceView writeCountDownChoiceView(JXATACameraView jxataCameraView,
                                                                    JXATACountDownChoiceView jxataCountDownChoiceView) {
        jxataCameraView.countDownChoiceView = jxataCountDownChoiceView;
        return jxataCountDownChoiceView;
    }

}
