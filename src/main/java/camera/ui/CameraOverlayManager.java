/*
 * Builds and owns the camera screen's overlay view tree on a host ConstraintLayout, and connects
 * those views to a single HandTrackBtnListener. The constructor stacks three full-screen layers on
 * the host: preview, touch, and an extend container whose first layout holds the zoom, overlay and
 * main layers. It then places the fixed controls inside them, including the top and bottom bars,
 * status badges, focus ring, hand-track button and zoom slider. Panels, modals and dialogs are
 * built on demand by show methods and kept in nullable fields that also act as "is shown" flags;
 * hide methods clear those fields, sometimes only after an exit animation. Child views call back
 * through the implemented interfaces: menu events first close competing panels, some gestures are
 * held back while the manual parameter panel exists, and the rest go to the listener when one is
 * set.
 */
package camera.ui;

import tracking.TrackingDlgPanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import app.activity.ActivityHolder;
import app.common.ViewAnimationUtils;
import app.broadcast.BroadcastRegistry;
import app.bubble.BubbleConfig;
import camera.callback.HandTrackBtnListener;
import camera.CameraListUtilsHolder;
import app.data.ItemBatch;
import app.data.ItemData;
import app.device2.BluetoothFeatures;
import app.device2.DeviceConfig;
import app.exposure.ExposureOption;
import app.style3.FadeConfig;
import camera.IsoOption;
import app.layout.SliderConfig;
import manual.ManualParamOption;
import app.pause.OrientationManager;
import app.settings.SettingsSnapshot;
import app.style2.ShadowStyle;
import ui.style.ViewStyle;
import app.style.TextStyle;
import toast.ToastUtils;
import cf.FeatureFlags;
import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.cameraAbout.containViewAbout.JXExtendContainView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.EvteMexView.JXEvteMexView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.autoParameterView.JXAutoParameterView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.bleConnectStatusView.JXBleConnectStatusView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.cameraLightningView.JXCameraLightningView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.countDownView.JXCountDownView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.focusView.JXFocusView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.gridView.JXGridView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.handTrackBtn.JXHandTrackBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.horizontalLineView.JXHorizontalLineView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.showElectricityView.JXShowElectricityView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.touchEventView.JXTouchEventView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.cameraQrCodeScan.JXCameraQrCodeScanView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformBtn.JXVideoFrameTransformBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformChoiceView.JXVideoFrameTransformChoiceView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformExplainView.JXVideoFrameTransformExplainView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformQRCodeView.JXVideoFrameTransformQRCodeView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoRecordAbout.JXVideoRecordView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.JXZoomView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView.JXBeautyAndFilterView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.simplifySearch.JXBleSimplifySearchDialog;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.simplifySearch.JXBleSimplifySearchView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.template.JXBleTemplateModalView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraBottomView.JXCameraBottomView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraTopView.JXCameraTopView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.manualParameter.JXManualParameterView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.resolutionView.JXResolutionView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.settingMenu.JXSettingMenuView;
import com.pelrono.dratanix.components.cameraAbout.modalAbout.templateModalAbout.JXTemplateModalView;
import com.pelrono.dratanix.components.cameraAbout.previewAbout.JXGLTextureView;
import com.pelrono.dratanix.components.cameraAbout.previewAbout.JXVisualEffectView;
import com.pelrono.dratanix.components.commonAbout.opInstructions.JXOperatingInstructionsView;
import com.pelrono.dratanix.components.publicAbout.bubbleView.third.BubbleLayout;
import com.pelrono.dratanix.components.publicAbout.bubbleView.views.JXBubView;
import com.pelrono.dratanix.components.publicAbout.textMenuSliderView.JXTextMenuSliderView;
import com.pelrono.dratanix.components.testAbout.JXSocketDebugView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXPanoramaNormalView;
import com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.other.JXQrCodeDetectionConfigure;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements nine callback interfaces so the bars, touch layer, resolution panel, hand-track
 * button, gesture caption, bubble and settings menu can all report back to this one object, which
 * is registered on each of them as it is created.
 */
public class CameraOverlayManager implements JXCameraBottomView.CameraActionListener, OrientationManager.OrientationListener, JXCameraTopView.TopViewListener, JXTouchEventView.GestureListener, JXResolutionView.OnBackgroundClickListener, JXHandTrackBtn.HandTrackCallback, JXEvteMexView.OnConfirmListener, JXBubView.OnBubbleClickListener, JXSettingMenuView.TransitionExclusionProvider {

    public Context context;
    /**
     * Receives the three base layers in this order: previewLayout, touchLayout, extendContainView.
     * Children added later draw above earlier ones, so the extend container sits on top and the
     * camera preview at the bottom. Operating instructions and the bluetooth search dialog also
     * attach here, not to mainLayout.
     */
    public ConstraintLayout rootLayout;

    //屏幕信息
    public JXScreenInfo screenInfo;
    //回调监听器
    public HandTrackBtnListener listener;

    //UI相关
    //------------------------------------------------------------
    public ConstraintLayout previewLayout; //预览界面布局
    /**
     * Holds only touchEventView, whose gesture callbacks arrive in this class. The layer itself is
     * set disabled right after creation.
     */
    public ConstraintLayout touchLayout; // 触控事件图层界面布局
    /**
     * Its firstLayout hosts zoomLayout, overlayLayout and mainLayout. Its secondLayout hosts the
     * QR scan view, so both groups are placed by the container rather than by the host layout
     * directly.
     */
    public JXExtendContainView extendContainView;
    /**
     * First child of the extend container's first layout, so it draws beneath overlayLayout and
     * mainLayout. It carries the lightning view, focus ring, zoom slider and horizontal line.
     */
    public ConstraintLayout zoomLayout; // 变焦图层界面布局
    public ConstraintLayout overlayLayout;
    /**
     * Added last to the first layout, so it draws topmost. Most controls and panels attach here,
     * and its id serves as the constraint anchor for them.
     */
    public ConstraintLayout mainLayout; // 主要图层界面布局


    //主要View
    public JXGLTextureView textureView;
    /**
     * Starts INVISIBLE and joins the preview only through attachPreviewViews. Its visibility is
     * the state that showVisualEffect and hideVisualEffect test before they act.
     */
    public JXVisualEffectView visualEffectView;
    public JXTouchEventView touchEventView; // 触控事件
    public JXCameraLightningView cameraLightningView;
    public JXCameraTopView cameraTopView; // 顶部菜单栏View
    public JXShowElectricityView electricityView; // 电量显示View
    public JXCameraBottomView cameraBottomView;
    public JXBleConnectStatusView bleStatusView;
    public JXTextMenuSliderView menuSliderView; // 文字菜单滑动选择View
    public JXVideoRecordView videoRecordView; // 视频录制View
    public JXCountDownView countDownView;
    public JXAutoParameterView autoParameterView; // 自动参数调节View
    @Nullable
    public JXManualParameterView manualParameterView;//手动参数调节View
    @Nullable
    public JXResolutionView resolutionView;//视频分辨率调节View
    @Nullable
    public JXBeautyAndFilterView beautyAndFilterView;//美颜滤镜View
    @Nullable
    public JXPanoramaNormalView panoramaView;//全景View
    public JXFocusView focusView;
    @Nullable
    public JXSettingMenuView settingMenuView;//设置菜单View
    public JXGridView gridView;//网格View
    @Nullable
    public JXHorizontalLineView horizontalLineView;//水平线View
    /**
     * Created once and never cleared. Unlike the other panels, its shown state comes from
     * isShowing() rather than from a null check.
     */
    public TrackingDlgPanel trackChoiceView;//跟踪选择View
    public JXHandTrackBtn handTrackBtn;
    @Nullable
    public JXEvteMexView evteMexView;
    @Nullable
    public JXBubView bubbleView;//气泡View
    @Nullable
    public JXOperatingInstructionsView operatingInstructionsView;//操作说明View
    @Nullable
    public JXTemplateModalView cameraSettingModal;//模板View（摄像头设置）
    @Nullable
    public JXTemplateModalView lensSwitchModal;//模板View（镜头切换）
    @Nullable
    public JXBleTemplateModalView bleTemplateModal;//模板View（蓝牙）
    public JXBleSimplifySearchDialog bleSearchDialog;
    /**
     * Always constructed, but attached to mainLayout only on the primary device variant. Click and
     * orientation calls still reach it when it is not attached.
     */
    public JXVideoFrameTransformBtn videoFrameTransformBtn;//一键转画幅按钮
    @Nullable
    public JXVideoFrameTransformChoiceView videoFrameTransformChoiceView;//一键转画幅选择View
    @Nullable
    public JXVideoFrameTransformQRCodeView videoFrameTransformQRCodeView;//一键转画幅二维码View
    @Nullable
    public JXVideoFrameTransformExplainView videoFrameTransformExplainView;//一键转画幅教程View
    @Nullable
    public JXCameraQrCodeScanView cameraQrCodeScanView;//二维码扫描View
    /**
     * The bounds and anchor points set at construction are estimates; placeZoomView replaces them
     * once zoomLayout has its real height.
     */
    public JXZoomView zoomView;//变焦View
    //调试模块
    public TextView debugTextView;
    public JXSocketDebugView socketDebugView;
    /**
     * Created lazily by showPlaceholderImage. No method in this class removes it.
     */
    public ImageView placeholderImageView;//占位图片View


    //初始化 -----------------------------------------------------------------
    public CameraOverlayManager(Context context, ConstraintLayout rootLayout,JXScreenInfo screenInfo, int mode){
        // Fields are stored before initLayout runs because layout reads screenInfo.screen_Density
        // and rootLayout's id. The mode value reaches only videoRecordView.initOrientation during
        // construction.
        this.context = context;
        this.rootLayout = rootLayout;
        this.screenInfo = screenInfo;

        initState();
        initLayout(mode);
    }
    //初始化状态
    public final void initState() {
    }
    //初始化布局
    public final void initLayout(int mode) {
        //基本设置
        Context rootContext = rootLayout.getContext();
        // Used only for the bottom bar height: for example, 2340 px tall gives (int)(2340 * 0.15)
        // = 351 px.
        float screenH = rootContext.getResources().getDisplayMetrics().heightPixels;
        // Scales every dp-style constant below. With density 3, the 44-unit top bar becomes 132 px
        // and r becomes 12 px.
        float density = screenInfo.screen_Density;

        // Selects the badge corner style: radius r when the feature is supported, otherwise a pill
        // radius of half the badge height.
        boolean isSupport = BluetoothFeatures.isSupported();
        int r = (int) (4 * density); //圆角半径，同时作为右边距

        int rootML_Id = rootLayout.getId(); // rootLayout标识符

        //previewLayout 预览图层界面布局
        previewLayout = new ConstraintLayout(context);
        ViewHelper.prepare(previewLayout);
        // The preview and touch layers are disabled as containers; the views inside them handle
        // their own drawing and touches.
        previewLayout.setEnabled(false);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Each base layer is MATCH_PARENT and pinned to all four host edges, so every layer covers
        // the same rectangle.
        layoutParams.leftToLeft = rootML_Id;
        layoutParams.rightToRight = rootML_Id;
        layoutParams.topToTop = rootML_Id;
        layoutParams.bottomToBottom = rootML_Id;
        previewLayout.setLayoutParams(layoutParams);
        rootLayout.addView(previewLayout);

        //touchLayout 触控事件图层界面布局
        touchLayout = new ConstraintLayout(context);
        ViewHelper.prepare(touchLayout);
        touchLayout.setEnabled(false);
        ConstraintLayout.LayoutParams touchLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        touchLayoutParams.leftToLeft = rootML_Id;
        touchLayoutParams.rightToRight = rootML_Id;
        touchLayoutParams.topToTop = rootML_Id;
        touchLayoutParams.bottomToBottom = rootML_Id;
        touchLayout.setLayoutParams(touchLayoutParams);
        rootLayout.addView(touchLayout);

        //extendContainView
        extendContainView = new JXExtendContainView(context);
        ConstraintLayout.LayoutParams extendLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        extendLayoutParams.leftToLeft = rootML_Id;
        extendLayoutParams.rightToRight = rootML_Id;
        extendLayoutParams.topToTop = rootML_Id;
        extendLayoutParams.bottomToBottom = rootML_Id;
        extendContainView.setLayoutParams(extendLayoutParams);
        rootLayout.addView(extendContainView);
        // Layers added to firstLayout move and size with the extend container instead of with the
        // host layout.
        ViewGroup extendLayout = extendContainView.firstLayout;

        //zoomLayout 变焦图层界面布局
        zoomLayout = new ConstraintLayout(context);
        ViewHelper.prepare(zoomLayout);
        ConstraintLayout.LayoutParams zoomLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        zoomLayoutParams.leftToLeft = rootML_Id;
        zoomLayoutParams.rightToRight = rootML_Id;
        zoomLayoutParams.topToTop = rootML_Id;
        zoomLayoutParams.bottomToBottom = rootML_Id;
        zoomLayout.setLayoutParams(zoomLayoutParams);
        extendLayout.addView(zoomLayout);

        //overlayLayout
        overlayLayout = new ConstraintLayout(context);
        ViewHelper.prepare(overlayLayout);
        ConstraintLayout.LayoutParams overlayLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        overlayLayoutParams.leftToLeft = rootML_Id;
        overlayLayoutParams.rightToRight = rootML_Id;
        overlayLayoutParams.topToTop = rootML_Id;
        overlayLayoutParams.bottomToBottom = rootML_Id;
        overlayLayout.setLayoutParams(overlayLayoutParams);
        extendLayout.addView(overlayLayout);

        //mainLayout 主要图层界面布局
        mainLayout = new ConstraintLayout(context);
        ViewHelper.prepare(mainLayout);
        int mainLayoutId = mainLayout.getId(); // mainLayout标识符
        ConstraintLayout.LayoutParams mainLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        mainLayoutParams.leftToLeft = rootML_Id;
        mainLayoutParams.rightToRight = rootML_Id;
        mainLayoutParams.topToTop = rootML_Id;
        mainLayoutParams.bottomToBottom = rootML_Id;
        mainLayout.setLayoutParams(mainLayoutParams);
        extendLayout.addView(mainLayout);

        //cameraTopView 相机顶栏界面
        cameraTopView = new JXCameraTopView(context);
        ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        // The top bar is a fixed 44 units high and pinned to mainLayout's top; several panels hang
        // from its bottom edge.
        layoutParams2.height = (int)(44 * density);
        layoutParams2.leftToLeft = mainLayoutId;
        layoutParams2.rightToRight = mainLayoutId;
        layoutParams2.topToTop = mainLayoutId;
        cameraTopView.setLayoutParams(layoutParams2);
        mainLayout.addView(cameraTopView);

        //cameraBottomView
        cameraBottomView = new JXCameraBottomView(context);
        ConstraintLayout.LayoutParams layoutParams3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        // The bottom bar is 15% of the display height. initLayout repeats that fraction as
        // bottomBarH when it positions the zoom slider, so the two values must change together.
        layoutParams3.height = (int)(screenH * 0.15);
        layoutParams3.leftToLeft = mainLayoutId;
        layoutParams3.rightToRight = mainLayoutId;
        layoutParams3.bottomToBottom = mainLayoutId;
        cameraBottomView.setLayoutParams(layoutParams3);
        mainLayout.addView(cameraBottomView);
        // The slider is owned by the bottom bar; this only keeps a reference for
        // getMenuSliderView.
        menuSliderView = cameraBottomView.getMenuSliderView();

        //设置监听器
        cameraBottomView.actionListener = this;
        cameraTopView.setTopViewListener(this);

        // visualEffectView
        visualEffectView = new JXVisualEffectView(rootContext);
        ViewHelper.prepare(visualEffectView);
        // Not attached here: attachPreviewViews later places it over the texture view at child
        // index 1.
        visualEffectView.setVisibility(View.INVISIBLE);

        // gridView
        gridView = new JXGridView(rootContext);
        // Like visualEffectView, it waits for attachPreviewViews, which stretches it over the
        // texture.
        ViewHelper.prepare(gridView);

        // cameraLightningView
        cameraLightningView = new JXCameraLightningView(rootContext);
        // Index 0 puts the lightning view under every later child of zoomLayout, including the
        // focus ring and zoom slider.
        zoomLayout.addView(cameraLightningView,0);
        ViewHelper.prepare(cameraLightningView);

        // touchEventView
        touchEventView = new JXTouchEventView(rootContext);
        ConstraintLayout.LayoutParams touchEventParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        touchLayout.addView(touchEventView,touchEventParams);
        // All touch gestures on the preview arrive in the onPress, onSwipe, onDrag, onFling and
        // onZoom callbacks below.
        touchEventView.setGestureListener(this);

        // countDownView
        countDownView = new JXCountDownView(rootContext);
        ConstraintLayout.LayoutParams countDownParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Full-size countdown overlay inside mainLayout, drawn above the bars added before it.
        mainLayout.addView(countDownView,countDownParams);

        // videoRecordView
        videoRecordView = new JXVideoRecordView(mainLayout.getContext());
        videoRecordView.setFocusable(false);
        // statusHeight (25 units) is reused as the record bar height, the pill radius and the
        // badge offset. With density 3 it is 75 px, so v_w = 75.
        float statusHeight = 25 * density;
        int v_w = (int) statusHeight;
        ConstraintLayout.LayoutParams recordParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, v_w);
        recordParams.leftToLeft = mainLayoutId;
        recordParams.rightToRight = mainLayoutId;
        recordParams.topToTop = mainLayoutId;
        // Places the record bar 15 units below the navigation bar height taken from resources,
        // centered horizontally.
        recordParams.topMargin = (int)(15 * density + context.getResources().getDimension(R.dimen.camera_topNav_height));
        // Padding is in raw pixels, not scaled by density.
        videoRecordView.setPadding(10,0,20,0);
        mainLayout.addView(videoRecordView,recordParams);
        ViewHelper.prepare(videoRecordView);
        // Starts fully transparent, then takes its orientation from the constructor's mode and
        // refreshes.
        videoRecordView.setAlpha(0);
        videoRecordView.initOrientation(mode);
        videoRecordView.refresh(); //重新刷新

        // bleStatusView
        bleStatusView = new JXBleConnectStatusView(rootContext);
        bleStatusView.setFocusable(false);
        // With density 3 the radius is r = 12 when supported, otherwise v_w / 2 = 37 (integer
        // division), a pill shape.
        bleStatusView.setBackgroundRadius(isSupport ? r : v_w / 2);
        mainLayout.addView(bleStatusView);
        // statusW (40 units) and statusH (31 units) size both the bluetooth badge and the
        // transform button; statusW is also reused as the hand button's bottom margin.
        int statusW = (int)(40 * density);
        int statusH = (int)(31 * density);
        ConstraintLayout.LayoutParams bleParams = new ConstraintLayout.LayoutParams(statusW, statusH);
        bleParams.topToTop = mainLayoutId;
        bleParams.rightToRight = mainLayoutId;
        // The badge sits one statusHeight below the navigation bar height, inset r from the right
        // edge.
        bleParams.topMargin = (int)(context.getResources().getDimension(R.dimen.camera_topNav_height) + statusHeight);
        bleParams.rightMargin = r;
        bleStatusView.setLayoutParams(bleParams);
        bleStatusView.refresh();

        // electricityView
        electricityView = new JXShowElectricityView(rootContext);
        electricityView.setFocusable(false);
        electricityView.setBackgroundRadius(isSupport ? r : (int)(statusHeight / 2));
        ConstraintLayout.LayoutParams electricityParams = new ConstraintLayout.LayoutParams(statusW, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Stacks the battery view directly below the bluetooth badge; this needs the badge's id to
        // be valid when read here.
        electricityParams.topToBottom = bleStatusView.getId();
        electricityParams.rightToRight = mainLayoutId;
        // The chained assignment keeps the 3-unit gap in statusGap, so the transform button can
        // use the same spacing below the battery view.
        int statusGap = electricityParams.topMargin = (int)(3 * density);
        electricityParams.rightMargin = r;
        mainLayout.addView(electricityView,electricityParams);
        ViewHelper.prepare(electricityView);

        // trackChoiceView
        trackChoiceView = new TrackingDlgPanel(rootContext, ".Camera");
        // Only the panel's layout view joins mainLayout; the panel object itself stays in
        // trackChoiceView.
        mainLayout.addView(trackChoiceView.getLayout());
        //默认不显示UI内容
        trackChoiceView.hide();

        // focusView
        focusView = new JXFocusView(rootContext);
        // Focus ring is a 100-unit square in zoomLayout and starts INVISIBLE.
        int f_sq = (int)(100 * density);
        ConstraintLayout.LayoutParams focusParams = new ConstraintLayout.LayoutParams(f_sq, f_sq);
        zoomLayout.addView(focusView,focusParams);
        focusView.setVisibility(View.INVISIBLE);

        // handTrackBtn
        handTrackBtn = new JXHandTrackBtn(context);
        // The 0 by 0 params are placeholders: width and height are set to 50 units below. The
        // button is pinned left by besideMargin (20 units) and sits statusW above the bottom bar.
        ConstraintLayout.LayoutParams handParams = new ConstraintLayout.LayoutParams(0, 0);
        handParams.leftToLeft = mainLayoutId;
        handParams.bottomToTop = cameraBottomView.getId();
        int besideMargin = (int)(20 * density);
        handParams.leftMargin = besideMargin;
        handParams.bottomMargin = statusW;
        handParams.height = handParams.width = (int)(50 * density);
        mainLayout.addView(handTrackBtn,handParams);
        handTrackBtn.refresh();
        //设置回调
        handTrackBtn.setCallback(this);

        // autoParameterView
        int magapx = (int)(10*density); //调节设置与底栏的间距
        // Centered above the bottom bar, 260 units wide and besideMargin (20 units) high, and
        // created disabled.
        autoParameterView = new JXAutoParameterView(context, CameraListUtilsHolder.getCameraList());
        autoParameterView.setEnabled(false);
        ConstraintLayout.LayoutParams autoParams = new ConstraintLayout.LayoutParams(0, 0);
        autoParams.leftToLeft = mainLayoutId;
        autoParams.rightToRight = mainLayoutId;
        autoParams.bottomToTop = cameraBottomView.getId();
        autoParams.bottomMargin = magapx;
        autoParams.width = (int)(260 * density);
        autoParams.height = besideMargin;
        mainLayout.addView(autoParameterView,autoParams);

        // videoFrameTransformBtn
        boolean showTransformBtn = DeviceConfig.isPrimaryVariant();
        JXVideoFrameTransformBtn transformBtn = new JXVideoFrameTransformBtn(context);
        transformBtn.setBackgroundRadius(isSupport ? r : (int)(statusHeight / 2));
        videoFrameTransformBtn = transformBtn;
        // When the device is not the primary variant, the button is only hidden and never added to
        // a parent, but it still gets a click listener and orientation updates.
        if (showTransformBtn) {
            // 在电量图标下方
            ConstraintLayout.LayoutParams transformParams = new ConstraintLayout.LayoutParams(statusW, statusH);
            transformParams.topMargin = statusGap;
            transformParams.rightMargin = r;
            transformParams.topToBottom = electricityView.getId();
            transformParams.rightToRight = mainLayoutId;
            mainLayout.addView(transformBtn,transformParams);
        } else {
            // 默认隐藏
            transformBtn.setVisibility(View.INVISIBLE);
        }

        // zoomView（默认水平居中）
        DisplayMetrics dm = rootContext.getResources().getDisplayMetrics();
        // Width comes from screenInfo's real width, height from display metrics; the two sources
        // can differ in how they count system bars.
        int scW = screenInfo.screen_RealWidth;
        int scH = dm.heightPixels;
        int bottomBarH = (int)(scH * 0.15);
        int zoomGap = (int)(5 * density);
        //变焦View高度为 zh
        int zh = (int)(35 * density);
        //变焦View宽度为 zw
        int zw = (int)(scW * 0.6);
        //变焦View左上角位置为 zl zt
        int zl = (scW - zw) / 2;
        // The slider's bottom edge sits above the bottom bar, besideMargin and magapx. Example:
        // density 3, 1080 by 2340 gives zh 105, zw 648, zl 216, bottomBarH 351, so zt = 2340 - 351
        // - 60 - 30 - 105 = 1794.
        int zt = scH - bottomBarH - besideMargin - magapx - zh;
        // The 2-unit margin is used only by placeZoomView for the side anchor points.
        int margin = (int)(2 * density);
        Rect rect = new Rect(
                /* left */zl,
                /* top */zt,
                /* right */zl + zw,
                /* bottom */zt + zh
        );

        // The zoom view gets the estimated rectangle at construction, and its layout margins
        // mirror the same zl and zt.
        JXZoomView newZoomView = new JXZoomView(rootContext, null, rect, new ViewStyle());
        zoomView = newZoomView;
        ConstraintLayout.LayoutParams zoomParams = new ConstraintLayout.LayoutParams(zw, zh);
        zoomParams.leftMargin = zl;
        zoomParams.topMargin = zt;
        zoomParams.leftToLeft = zoomLayout.getId();
        zoomParams.topToTop = zoomLayout.getId();
        newZoomView.setLayoutParams(zoomParams);
        zoomLayout.addView(newZoomView);

        //布局完成后按实际高度重新定位
        zoomLayout.post(() -> placeZoomView(zoomLayout, bottomBarH, besideMargin, magapx, zh, zoomGap, zl, zw, margin,
                scH, scW, density, newZoomView));

        // Runs last because the handlers reference bleStatusView and videoFrameTransformBtn, both
        // created above.
        bindClickListeners();
    }

    /**
     * The handlers read listener at click time, so setListener may be called after construction
     * without rebinding; clicks before then are dropped.
     */
    public final void bindClickListeners() {
        bleStatusView.setOnClickListener(v -> onBleStatusClick(v));

        videoFrameTransformBtn.setOnClickListener(v -> onTransformBtnClick(v));
    }
    private void onBleStatusClick(View item) {
        if (listener != null) {
            listener.onBleStatusClicked();
        }
    }
    private void onTransformBtnClick(View item) {
        // 一键转画幅
        if (listener != null) {
            listener.onTransformBtnClicked();
        }
    }
    /**
     * Rebuilds the zoom view's rectangle and its four anchor points from the measured layer
     * height, and writes the same left and top into its existing layout params. Callers must pass
     * the same sizes used to build the view. The method is static, and it reads no state from the
     * manager.
     */
    public static void placeZoomView(ConstraintLayout zoomLayout,
                                        int bottomBarH,
                                        int besideMargin,
                                        int magapx,
                                        int zh,
                                        int zoomGap,
                                        int zl,
                                        int zw,
                                        int margin,
                                        int scH,
                                        int scW,
                                        float density, JXZoomView zoomView){
        // Example: layer height 2340, density 3: top = 2340 - 351 - 60 - 30 - 105 - 15 = 1779, so
        // rect = (216, 1779, 864, 1884).
        int top = zoomLayout.getHeight() - bottomBarH - besideMargin - magapx - zh - zoomGap;
        Rect rect = new Rect(
                /* left */zl,
                /* top */top,
                /* right */zw + zl,
                /* bottom */top + zh
        );
        // Rect.centerX and centerY use integer halving: (216 + 864) / 2 = 540 and (1779 + 1884) >>
        // 1 = 1831.
        Point point = new Point(rect.centerX(), rect.centerY());
        // Side anchors sit at mid-screen height. With density 3 (margin 6, besideMargin 60, zh / 2
        // = 52), rightPoint.x = 118 near the left edge and leftPoint.x = 1080 - 118 = 962 near the
        // right edge.
        Point rightPoint = new Point(margin + besideMargin + (zh / 2), scH / 2);
        Point leftPoint = new Point(scW - margin - besideMargin - (zh / 2), scH / 2);
        // Same as rightPoint shifted right by 44 units: 6 + 60 + 132 + 52 = 250 at density 3.
        Point nullPoint = new Point(margin + besideMargin + (int) (density * 44) + (zh / 2), scH / 2);

        zoomView.bounds = rect;
        zoomView.centerPoint = point;
        zoomView.rightPoint = rightPoint;
        zoomView.leftPoint = leftPoint;
        zoomView.extraPoint = nullPoint;

        // The cast holds because initLayout gave the zoom view ConstraintLayout params; any other
        // params type would throw ClassCastException. Margins are changed on the existing params
        // object.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) zoomView.getLayoutParams();
        layoutParams.leftMargin = zl;
        layoutParams.topMargin = top;
    }

    //调试模块
    public final void showDebugText() {
        // Debug aid: adds a scroll box between the bars, with raw-pixel margins of 40 above and
        // 180 below. Each call adds another box and repoints debugTextView to the newest text
        // view.
        ScrollView videoFrameTransformChoiceBtn_boxs =  new ScrollView(this.context);
        ViewHelper.prepare(videoFrameTransformChoiceBtn_boxs);
        ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams1.leftToLeft = mainLayout.getId();
        layoutParams1.rightToRight = mainLayout.getId();
        layoutParams1.bottomToTop = cameraBottomView.getId();
        layoutParams1.topToBottom = cameraTopView.getId();

        layoutParams1.topMargin = 40;
        layoutParams1.bottomMargin = 180;

        mainLayout.addView(videoFrameTransformChoiceBtn_boxs,layoutParams1);

        // The text view is placed inside the ScrollView, not directly in mainLayout, so long text
        // can scroll.
        debugTextView = new TextView(context);
        ViewHelper.prepare(debugTextView);
        debugTextView.setSingleLine(false);
        debugTextView.setTextColor(Color.WHITE);
        debugTextView.setGravity(Gravity.CENTER); // 上下左右居中对齐
        debugTextView.setText("测试");

        ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.leftToLeft = videoFrameTransformChoiceBtn_boxs.getId();
        layoutParams2.rightToRight = videoFrameTransformChoiceBtn_boxs.getId();
        layoutParams2.bottomToTop = videoFrameTransformChoiceBtn_boxs.getId();
        layoutParams2.topToBottom = videoFrameTransformChoiceBtn_boxs.getId();
        layoutParams2.leftMargin = 30;
        videoFrameTransformChoiceBtn_boxs.addView(debugTextView,layoutParams2);
    }

    //绑定属性（支持重复更改）
    public void applyLayoutMode(int mode){
        // Both bars restyle for the new mode. Repeat calls are fine, because closing the panels
        // afterwards keeps a panel built for the old mode from staying open.
        cameraTopView.applyMode(mode);
        cameraBottomView.applyMode(mode);

        hideOverlayViews();
    }

    //隐藏所有菜单View
    public void hideOverlayViews() {
        // Closes only the settings menu, beauty filter, resolution panel and panorama view. Manual
        // parameters, track choice, gesture caption and modals stay open. The settings, resolution
        // and panorama views may remain non-null until their exit animations finish.
        if(getSettingMenuView()!=null) hideSettingMenu();
        if(getBeautyFilterView()!=null) hideBeautyFilter();
        if(getResolutionView()!=null) hideResolutionView();
        if(getPanoramaView()!=null) hidePanoramaView();
    }

    //将预览相关View加入预览布局
    public void attachPreviewViews() {
        // Precondition: textureView must already exist, created through getTextureView, or this
        // dereference fails. The parent check makes repeat calls no-ops, and since the effect and
        // grid views are added only inside it, they are never added twice.
        if (textureView.getParent() == null) {
            int previewId = previewLayout.getId();
            int textureId = textureView.getId();
            ConstraintLayout.LayoutParams textureParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            textureParams.leftToLeft = previewId;
            textureParams.rightToRight = previewId;
            textureParams.topToTop = previewId;
            textureParams.bottomToBottom = previewId;
            // Texture goes to index 0 and the blur view to index 1; the grid is appended last so
            // it draws on top. Both overlays are MATCH_CONSTRAINT to the texture's edges, so they
            // cover exactly the texture's wrap-content size.
            previewLayout.addView(textureView, 0, textureParams);
            ConstraintLayout.LayoutParams effectParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            effectParams.leftToLeft = textureId;
            effectParams.rightToRight = textureId;
            effectParams.topToTop = textureId;
            effectParams.bottomToBottom = textureId;
            previewLayout.addView(visualEffectView, 1, effectParams);
            ConstraintLayout.LayoutParams gridParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            gridParams.leftToLeft = textureId;
            gridParams.rightToRight = textureId;
            gridParams.topToTop = textureId;
            gridParams.bottomToBottom = textureId;
            previewLayout.addView(gridView, gridParams);
        }
    }


    //getter
    public JXGLTextureView getTextureView() {
        // Created lazily with the preview layer's context, so it must be called after
        // construction. It does not attach the view; attachPreviewViews does.
        if(textureView==null){
            textureView = new JXGLTextureView(previewLayout.getContext());
            ViewHelper.prepare(textureView);
        }
        return textureView;
    }
    public JXBleConnectStatusView getBleStatusView() {
        return bleStatusView;
    }
    public JXShowElectricityView getElectricityView() {
        return electricityView;
    }
    public JXCameraBottomView getCameraBottomView() {
        return cameraBottomView;
    }
    public @Nullable JXResolutionView getResolutionView() {
        return resolutionView;
    }
    public JXCameraTopView getCameraTopView() {
        return cameraTopView;
    }
    public JXZoomView getZoomView() {
        return zoomView;
    }
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }
    public ConstraintLayout getMainLayout() {
        return mainLayout;
    }
    public ConstraintLayout getOverlayLayout() {
        return overlayLayout;
    }
    public JXExtendContainView getExtendContainView() {
        return extendContainView;
    }
    public JXTouchEventView getTouchEventView() {
        return touchEventView;
    }
    public JXCountDownView getCountDownView() {
        return countDownView;
    }
    public JXFocusView getFocusView() {
        return focusView;
    }
    public JXGridView getGridView() {
        return gridView;
    }
    public JXHandTrackBtn getHandTrackBtn() {
        return handTrackBtn;
    }
    public JXVideoRecordView getVideoRecordView() {
        return videoRecordView;
    }
    public JXAutoParameterView getAutoParameterView() {
        return autoParameterView;
    }
    public TrackingDlgPanel getTrackChoiceView() {
        return trackChoiceView;
    }
    public @Nullable JXManualParameterView getManualParameterView() {
        return manualParameterView;
    }
    public @Nullable JXSettingMenuView getSettingMenuView() {
        return settingMenuView;
    }
    public @Nullable JXOperatingInstructionsView getOperatingInstructionsView() {
        return operatingInstructionsView;
    }
    public JXTextMenuSliderView getMenuSliderView() {
        return menuSliderView;
    }
    public JXTemplateModalView getCameraSettingModal() {
        return cameraSettingModal;
    }
    public JXTemplateModalView getLensSwitchModal() {
        return lensSwitchModal;
    }
    public JXBleTemplateModalView getBleTemplateModal() {
        return bleTemplateModal;
    }
    public JXVideoFrameTransformBtn getVideoFrameTransformBtn() {
        return videoFrameTransformBtn;
    }
    public @Nullable JXBubView getBubbleView() {
        return bubbleView;
    }
    public @Nullable TextView getDebugTextView() {
        return debugTextView;
    }
    /**
     * Holds a single listener: a new call replaces the previous one, and null silently stops all
     * forwarding, since every forward checks for null.
     */
    public void setListener(HandTrackBtnListener listener) {
        this.listener = listener;
    }




    //动效相关
    public void showVisualEffect(boolean is_blur) {
        // Visibility is the guard: while a show or its fade is in progress, the view is already
        // VISIBLE, so repeat calls do nothing.
        if (visualEffectView.getVisibility() == View.VISIBLE) {
            return; //不需要调用
        }
        // Resets the view to transparent but VISIBLE so the fade starts from zero.
        visualEffectView.clearAnimation();
        visualEffectView.setAlpha(0.0f);
        visualEffectView.setVisibility(View.VISIBLE);
        // Takes a snapshot of the current preview frame as the blur source; textureView must
        // exist, or this fails.
        Bitmap bitmap1 =  textureView.getBitmap();

        visualEffectView.applyBlur(context, bitmap1);

        ObjectAnimator animator;
        if (is_blur) {
            // Four evenly spaced keyframes over 400 ms: alpha reaches 1 at about 133 ms and holds.
            // The end or cancel then calls hideVisualEffect's 200 ms fade, so a blur flash lasts
            // about 600 ms in all.
            animator = ObjectAnimator.ofFloat(visualEffectView, "alpha", 0f, 1f,1f,1f);
            animator.setDuration(400); // 淡入动画持续时间
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    hideVisualEffect();
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideVisualEffect();
                }
            });
        } else {
            // In the non-blur branch, no listener is attached, so the overlay stays visible until
            // a caller invokes hideVisualEffect.
            animator = ObjectAnimator.ofFloat(visualEffectView, "alpha", 0f, 1f);
            animator.setDuration(100); // 淡入动画持续时间
        }
        animator.start();
    }
    public void hideVisualEffect() {
        // Nothing to fade if the overlay is already INVISIBLE; this also makes repeat hides
        // harmless.
        if(visualEffectView.getVisibility() == View.INVISIBLE){
            return; //不需要调用
        }

        visualEffectView.clearAnimation();
        visualEffectView.setAlpha((float) 1.0f);
        visualEffectView.setVisibility(View.VISIBLE);


        // Fades from full alpha to zero. Both end and cancel set INVISIBLE, so the guard in
        // showVisualEffect lets the next show through either way.
        ObjectAnimator animator = ObjectAnimator.ofFloat(visualEffectView, "alpha", 1f, 0f);
        animator.setDuration(200); // 淡出动画持续时间
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                visualEffectView.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                visualEffectView.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Null check only; the view is always created in initLayout, so this normally flashes.
     */
    public void triggerLightning() {
        if (cameraLightningView != null) {
            cameraLightningView.flash();
        }
    }

    /**
     * Passes the latest capture to the bottom bar's thumbnail slot.
     */
    public void setBottomThumbnail(Bitmap bitmap) {
        cameraBottomView.setThumbnail(bitmap);
    }


    //屏幕变化
    @Override
    public void onOrientationStateChanged(int m,int rotation) {
        // An orientation value of 4 updates nothing. Views built in initLayout are called without
        // null checks; views built on demand are updated only when they exist.
        if(m == 4){
            return;
        }

        // Only the bars, badges, countdown, focus ring and transform button get the rotation
        // value; the other views take only the orientation value.
        cameraBottomView.updateOrientation(m,rotation);

        cameraTopView.updateOrientation(m, rotation);

        electricityView.updateOrientation(m,rotation);

        bleStatusView.updateOrientation(m,rotation);

        countDownView.updateOrientation(m, rotation);

        focusView.updateOrientation(m, rotation);

        // Orientation-change calls pass true as the second argument, while the first placement
        // inside each show method passes false.
        if(trackChoiceView!=null)trackChoiceView.updateOrientation(m,true);

        if(videoRecordView!=null)videoRecordView.updateOrientation(m);

        if(autoParameterView!=null) autoParameterView.updateOrientation(m);

        if(manualParameterView!=null) manualParameterView.updateOrientation(m);

        if(beautyAndFilterView!=null) beautyAndFilterView.updateOrientation(m,true);

        if(panoramaView!=null) panoramaView.updateOrientation(m);

        if(settingMenuView!=null) settingMenuView.updateOrientation(m, true);

        if(resolutionView!=null) resolutionView.updateOrientation(m,true);

        // Only updated when View.isShown() is true, meaning the caption and all its ancestors are
        // visible.
        if(evteMexView!=null && evteMexView.isShown()) evteMexView.updateOrientation(m,true);

        if(handTrackBtn!=null) handTrackBtn.updateOrientation(m, true);

        // 气泡存在的话直接删除
        if(bubbleView!=null) hideBubble();

        //摄像头模板View
        if (cameraSettingModal != null) {
            cameraSettingModal.updateOrientation(m);
        }

        //镜头设置模板View
        if (lensSwitchModal != null) {
            lensSwitchModal.updateOrientation(m);
        }

        //蓝牙连接View
        if (bleTemplateModal != null) {
            bleTemplateModal.updateOrientation(m);
        }

        //一键转画幅按钮
        if(videoFrameTransformBtn != null) videoFrameTransformBtn.updateOrientation(m, rotation);

        if(videoFrameTransformChoiceView!=null) videoFrameTransformChoiceView.updateOrientation(m, true);

        //二维码
        if(videoFrameTransformQRCodeView != null) videoFrameTransformQRCodeView.updateOrientation(m,true);

        //一键转画幅教程View
        if(videoFrameTransformExplainView != null) videoFrameTransformExplainView.updateOrientation(m);

        // zoom变焦View
        if(zoomView!= null) zoomView.updateOrientation(m);

        // The toast update runs only when the current activity is a CameraActivity and the toast
        // helper's instance exists.
        if(ActivityHolder.getInstance().getActivity() instanceof CameraActivity && ToastUtils.instance != null){
            ToastUtils.updateOrientation(m,true);
        }
    }


    //视频分辨率调节View相关（显示，隐藏）
    public void showResolutionView(int m, SettingsSnapshot settingsSnapshot) {
        // Returns early while a panel exists, including during its exit animation, so a quick
        // reopen is ignored until removal finishes.
        if(resolutionView!=null) return;
        int mainLayoutId = mainLayout.getId();

        resolutionView = new JXResolutionView(context, settingsSnapshot);
        // Width stretches between mainLayout's edges; height is the panel's own portrait height,
        // hung from the top bar's bottom.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, resolutionView.getPortraitHeight());
        layoutParams.leftToLeft = mainLayoutId;
        layoutParams.rightToRight = mainLayoutId;
        layoutParams.topToBottom = cameraTopView.getId();
        mainLayout.addView(resolutionView, layoutParams);

        ViewHelper.prepare(resolutionView);
        // Tapping the panel background calls onBackgroundClick, which hides the panel.
        resolutionView.setContainerLayout(mainLayout);
        resolutionView.setOnBackgroundClickListener(this);
        resolutionView.updateOrientation(m,false);
        // Alpha is set to 0 first so animateIn starts from invisible rather than popping in.
        resolutionView.setAlpha(0);
        resolutionView.animateIn();

        // The broadcast goes out right after the animation starts; the matching hidden broadcast
        // in hideResolutionView is sent before its exit animation ends.
        BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_VideoResolution_Show");
    }
    public void hideResolutionView(){
        if(resolutionView != null){
            // Removal and nulling wait for the end or cancel of the exit animation; until then
            // resolutionView stays set and showResolutionView keeps returning early.
            resolutionView.animateOut(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mainLayout.removeView(resolutionView);
                    resolutionView = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mainLayout.removeView(resolutionView);
                    resolutionView = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_VideoResolution_Hidden");
        }
    }

    //手动参数调节View相关（显示，隐藏）
    public void showManualParameter(int m, ArrayList<ExposureOption> exposureParasList, ArrayList<IsoOption> isoParasList, ArrayList<ManualParamOption> manualParasList, HashMap<Integer, Boolean> paraState){
        if(manualParameterView!=null) return;
        float density = screenInfo.screen_Density;
        int mainLayoutId = mainLayout.getId();

        hideManualParameter();


        //重新构建手动调节View
        manualParameterView = new JXManualParameterView(context);
        // The 0 width means MATCH_CONSTRAINT, so with the 0.90 percent the panel spans 90% of
        // mainLayout's width, centered. At density 3 it is 300 px tall and its bottom sits 210 px
        // above the bottom bar.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.leftToLeft = mainLayoutId;
        layoutParams.rightToRight = mainLayoutId;
        layoutParams.bottomToTop = cameraBottomView.getId();
        layoutParams.bottomMargin = (int)(70 * density);
        layoutParams.matchConstraintPercentWidth = 0.90f;
        layoutParams.height =  (int)(density * 100);
        mainLayout.addView(manualParameterView, layoutParams);

        ViewHelper.prepare(manualParameterView);
        // The three option lists and the state map go straight to the view; the lists are kept by
        // this class only as arguments.
        manualParameterView.setExposureParas(exposureParasList);
        manualParameterView.setIsoParas(isoParasList);
        manualParameterView.setManualParas(manualParasList);
        manualParameterView.setParaState(paraState);

        manualParameterView.setAlpha(0);
        // Unlike the other panels, the orientation value is handed to animateIn rather than to a
        // separate updateOrientation call.
        manualParameterView.animateIn(m);

        BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_ManualParameter_Show");
    }
    public void hideManualParameter(){
        // Removed at once, with no exit animation. Clearing the field also re-enables the four
        // gestures held back while the panel was open.
        if(manualParameterView != null){
            mainLayout.removeView(manualParameterView);
            manualParameterView = null;
            BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_ManualParameter_Hidden");
        }
    }


    //美颜滤镜View相关（显示，隐藏）
    public @Nullable JXBeautyAndFilterView getBeautyFilterView() {
        return beautyAndFilterView;
    }
    public void showBeautyFilter(int m) {
        if(beautyAndFilterView!=null) return;
        int mainLayoutId = mainLayout.getId();

        // Full width, hung under the top bar, using the panel's own portrait height.
        beautyAndFilterView = new JXBeautyAndFilterView(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_PARENT, beautyAndFilterView.getPortraitHeight());
        layoutParams.leftToLeft = mainLayoutId;
        layoutParams.topToBottom = cameraTopView.getId();
        mainLayout.addView(beautyAndFilterView,layoutParams);
        ViewHelper.prepare(beautyAndFilterView);
        beautyAndFilterView.setContainerLayout(mainLayout);

        beautyAndFilterView.setAlpha(0);
        beautyAndFilterView.updateOrientation(m,false);
        beautyAndFilterView.animateIn();

        BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_BeautyFilter_Show");
    }
    public void hideBeautyFilter() {
        if(beautyAndFilterView!=null){
            // Removal is immediate, so a following showBeautyFilter can rebuild the panel right
            // away.
            mainLayout.removeView(beautyAndFilterView);
            beautyAndFilterView = null;
            BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_BeautyFilter_Hidden");
        }
    }


    //全景View相关（显示，隐藏）
    public @Nullable JXPanoramaNormalView getPanoramaView() {
        return panoramaView;
    }
    public void showPanoramaView(int m) {
        if(panoramaView!=null) return;
        int mainLayoutId = mainLayout.getId();
        float density = screenInfo.screen_Density;
        int screenW = screenInfo.screen_RealWidth;
        // At density 3 the panel is 330 px tall and spans screenInfo's full real width.
        int panoramaH = (int)(110 * density);

        ShadowStyle shadowStyle = new ShadowStyle(context);
        JXPanoramaNormalView view = new JXPanoramaNormalView(context,null,shadowStyle);
        panoramaView = view;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(screenW, panoramaH);
        layoutParams.leftToLeft = mainLayoutId;
        layoutParams.rightToRight = mainLayoutId;
        layoutParams.topToBottom = cameraTopView.getId();
        mainLayout.addView(panoramaView,layoutParams);

        view.updateOrientation(m);
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);

        // Starts above its resting place and slides down. Example: density 3 with a 351 px bottom
        // bar gives -(75 + 351 + 330) = -756.
        int fromLocation = -(int)(density * 25 + (cameraBottomView.getHeight() + panoramaH));
        ViewAnimationUtils.slideInY(view, fromLocation, 0,200L,null);

        BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_PanoramaMode_Show");
    }
    public void hidePanoramaView() {
        if(panoramaView != null){
            // The exit distance uses 70 units instead of the 110-unit height: at density 3, -(75 +
            // 351 + 210) = -636.
            int toLocation = -(int)(screenInfo.screen_Density * 25 + (cameraBottomView.getHeight() + (int)(70 * screenInfo.screen_Density)));
            ViewAnimationUtils.slideOutY(panoramaView, 0, toLocation,200L,new ViewAnimationUtils.AnimationCallback(){
                @Override
                public void onFinish() {
                    // The null check makes a second finishing callback, from a repeated hide, do
                    // nothing.
                    if(panoramaView!=null){
                        mainLayout.removeView(panoramaView);
                        panoramaView = null;
                    }
                }
            });

            BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_PanoramaMode_Hidden");
        }
    }


    //设置菜单View相关（显示，隐藏）
    public void showSettingMenu(int m){
        if(settingMenuView!=null) return;
        int mainLayoutId = mainLayout.getId();

        // Only the beauty filter is closed here; onSettingMenuClicked closes the resolution and
        // panorama panels before forwarding.
        hideBeautyFilter();

        //创建设置菜单
        settingMenuView = new JXSettingMenuView(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_PARENT, settingMenuView.getPortraitHeight());
        layoutParams.leftToLeft = mainLayoutId;
        layoutParams.topToBottom = cameraTopView.getId();
        mainLayout.addView(settingMenuView,layoutParams);
        //设置排除对象
        settingMenuView.setExclusionProvider(this);
        settingMenuView.setContainerLayout(mainLayout,cameraTopView.getId());
        settingMenuView.updateOrientation(m,false);
        settingMenuView.setAlpha(0);
        settingMenuView.animateIn();

        BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_SettingMenu_Show");
    }
    public void hideSettingMenu(){
        if(settingMenuView!=null){
            // Same deferred teardown as the resolution panel: the field stays set until the exit
            // animation ends or is cancelled.
            settingMenuView.animateOut(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mainLayout.removeView(settingMenuView);
                    settingMenuView = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mainLayout.removeView(settingMenuView);
                    settingMenuView = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_SettingMenu_Hidden");
        }
    }


    //跟踪选择View相关（显示，隐藏）
    public void hideTrackChoiceView() {
        // The broadcast is sent only when the panel was actually showing, so repeat hides stay
        // silent.
        if (!trackChoiceView.isShowing()) {
            return;
        }
        trackChoiceView.hide();
        BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_TrackChoiceView_Hidden");
    }
    public void showTrackChoiceView(int m) {
        if (trackChoiceView.isShowing()) {
            return;
        }
        // Closes the menu panels and the gesture caption first. showEvteMex in turn closes
        // this panel, so the two never overlap.
        hideOverlayViews();
        hideEvteMex();
        trackChoiceView.show();
        // Orientation is applied after show, with false, matching the first placement in the other
        // show methods.
        trackChoiceView.updateOrientation(m, false);
        BroadcastRegistry.sendBroadcastAction(context, "Key_CameraActivity_View_TrackChoiceView_Show");
    }


    //气泡相关
    public void showBubble(View target, BubbleLayout.Look lookAt) {
        if(bubbleView!=null) return;

        bubbleView = new JXBubView(context);
        // Opaque fill color, the experimental-features caption string, white text, a size of 14
        // and a final value of 100 are passed straight to the bubble config.
        BubbleConfig bubbleConfig = new BubbleConfig(target, lookAt, Color.argb(255, 85, 85, 255),
                context.getString(R.string.experimental_features_caption),
                Color.WHITE,
                14,
                100
        );
        bubbleView.setConfigure(bubbleConfig);
        bubbleView.setOnBubbleClickListener(this);


        // No orientation argument is passed in, so the current value is read from the orientation
        // singleton.
        int m = OrientationManager.getInstance().getOrientation();
        bubbleView.setAlpha(0);
        bubbleView.updateOrientation(m);

        ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.leftToLeft = mainLayout.getId();
        layoutParams1.rightToRight = mainLayout.getId();
        layoutParams1.topToTop = mainLayout.getId();
        layoutParams1.bottomToBottom = mainLayout.getId();
        // Full-size over mainLayout; an edge tap comes back as onEdgeClick, which removes the
        // bubble.
        mainLayout.addView(bubbleView, layoutParams1);
    }
    /**
     * Orientation changes call this too, so a bubble never stays on screen after a rotation.
     */
    public void hideBubble() {
        if(bubbleView==null) return;

        bubbleView.setVisibility(View.INVISIBLE);
        mainLayout.removeView(bubbleView);
        bubbleView = null;
    }

    //水平线相关（显示，隐藏）
    public void showHorizontalLine(int m) {
        // The line is 40% of zoomLayout's width, with a 1:2 ratio constraint, centered in the zoom
        // layer.
        if(horizontalLineView!=null) return;
        int zoomLayoutId = zoomLayout.getId();

        horizontalLineView = new JXHorizontalLineView(context);
        int rotaion = 0;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = zoomLayoutId;
        layoutParams.rightToRight = zoomLayoutId;
        layoutParams.topToTop = zoomLayoutId;
        layoutParams.bottomToBottom = zoomLayoutId;
        layoutParams.matchConstraintPercentWidth = 0.4f;
        layoutParams.dimensionRatio  = "W,1:2";


        //设置旋转
        if(m != 0){
            if(m == 2){
                rotaion = 90;
            }
            else if(m == 3){
                rotaion = -90;
            }
            else if(m == 1){
                rotaion = 180;
            }
        }
        horizontalLineView.setRotationAngle(rotaion);


        zoomLayout.addView(horizontalLineView, layoutParams);
    }
    public void hideHorizontalLine(){
        if(horizontalLineView != null){
            zoomLayout.removeView(horizontalLineView);
            horizontalLineView = null;
        }
    }


    //动作帮助展示相关（显示，隐藏）
    public JXEvteMexView getEvteMexView() {
        return evteMexView;
    }
    public void showEvteMex(int m){
        if(evteMexView!=null) return;
        // Hides the track panel first, the mirror of showTrackChoiceView, so the caption and that
        // panel never show together.
        hideTrackChoiceView();
        int mainLayoutId = mainLayout.getId();

        evteMexView = new JXEvteMexView(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = mainLayoutId;
        layoutParams.rightToRight = mainLayoutId;
        layoutParams.bottomToBottom = mainLayoutId;
        layoutParams.topToTop = mainLayoutId;
        // Centered in mainLayout, at 80% of its width and 32% of its height.
        layoutParams.matchConstraintPercentWidth = 0.80f;
        layoutParams.matchConstraintPercentHeight = 0.32f;
        mainLayout.addView(evteMexView, layoutParams);

        ViewHelper.prepare(evteMexView);
        // The confirm button returns through onConfirm, which removes the caption.
        evteMexView.setOnConfirmListener(this);
        evteMexView.updateOrientation(m,false);
    }
    public void hideEvteMex(){
        if(evteMexView!=null){
            mainLayout.removeView(evteMexView);
            evteMexView = null;
        }
    }


    //摄像头设置模板View相关（显示，隐藏）
    public void showCameraSettingModal(ArrayList<ItemData> itemDataArrayList){
        // No existing-modal guard: each call builds and adds a new modal, and the field points to
        // the newest one.
        int m = OrientationManager.getInstance().getOrientation();

        ItemBatch itemBatch = new ItemBatch();
        // This batch count is 1; the lens-switch modal uses 2 with the same setup.
        itemBatch.count = 1;
        itemBatch.items = itemDataArrayList;

        String cameraSettingTips = context.getResources().getString(R.string.settingMenu_cameraSetting);
        SliderConfig sliderConfig = new SliderConfig(context);
        // smallBottomRect is overwritten with bottomRect before currentRect takes it, so this
        // modal uses bottomRect in every orientation, unlike showBleTemplate.
        sliderConfig.smallBottomRect = sliderConfig.bottomRect;
        sliderConfig.currentRect = sliderConfig.smallBottomRect;
        JXTemplateModalView templateModalView = new JXTemplateModalView(context, itemBatch, cameraSettingTips, sliderConfig, m);
        templateModalView.bind(); // 只需要绑定一次
        this.cameraSettingModal = templateModalView;

        ConstraintLayout.LayoutParams newLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT); // 匹配父布局

        newLayoutParams.leftToLeft = mainLayout.getId();
        newLayoutParams.rightToRight = mainLayout.getId();
        newLayoutParams.topToTop = mainLayout.getId();
        newLayoutParams.bottomToBottom = mainLayout.getId();

        // Full-size over mainLayout. While the field is set, getExcludedChildIds reports this
        // modal's id to the settings menu.
        mainLayout.addView(templateModalView, newLayoutParams);

        //显示
        templateModalView.show();
    }
    public void dismissCameraSettingModal() {
        if(cameraSettingModal!=null){
            // Clearing the field after dismiss also drops this id from the excluded list.
            cameraSettingModal.dismiss();
            cameraSettingModal = null;
        }
    }


    //镜头切换模板View相关（显示，隐藏）
    public void showLensSwitchModal(ArrayList<ItemData> itemDataArrayList) {
        int m = OrientationManager.getInstance().getOrientation();

        ItemBatch itemBatch = new ItemBatch();
        // Same construction as the camera-setting modal but with batch count 2 and the lens-switch
        // title string.
        itemBatch.count = 2;
        itemBatch.items = itemDataArrayList;

        String lensSwitchTips = context.getResources().getString(R.string.settingMenu_lenSwitch);
        SliderConfig sliderConfig = new SliderConfig(context);
        sliderConfig.smallBottomRect = sliderConfig.bottomRect;
        sliderConfig.currentRect = sliderConfig.smallBottomRect;
        JXTemplateModalView templateModalView = new JXTemplateModalView(context, itemBatch, lensSwitchTips, sliderConfig, m);
        templateModalView.bind(); // 只需要绑定一次
        this.lensSwitchModal = templateModalView;

        ConstraintLayout.LayoutParams newLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT); // 匹配父布局

        newLayoutParams.leftToLeft = mainLayout.getId();
        newLayoutParams.rightToRight = mainLayout.getId();
        newLayoutParams.topToTop = mainLayout.getId();
        newLayoutParams.bottomToBottom = mainLayout.getId();

        mainLayout.addView(templateModalView, newLayoutParams);

        //显示
        templateModalView.show();
    }
    public void dismissLensSwitchModal() {
        if(lensSwitchModal!=null){
            lensSwitchModal.dismiss();
            lensSwitchModal = null;
        }
    }


    //蓝牙连接模板View相关（显示，隐藏）
    public void showBleTemplate(){
        int m = OrientationManager.getInstance().getOrientation();

        String bleTips = context.getResources().getString(R.string.device_connect);
        SliderConfig sliderConfig = new SliderConfig(context);
        // Orientation 0 or 1 uses bottomRect; every other value uses smallBottomRect.
        if(m != 0 && m != 1){
            // 横屏时
            sliderConfig.currentRect = sliderConfig.smallBottomRect;
        }
        else{
            sliderConfig.currentRect = sliderConfig.bottomRect;
        }

        // Starts with an empty item list. This modal's id is never added to getExcludedChildIds.
        JXBleTemplateModalView templateModalView = new JXBleTemplateModalView(context, new ArrayList<>(), bleTips, sliderConfig, m);
        this.bleTemplateModal = templateModalView;

        ConstraintLayout.LayoutParams newLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT); // 匹配父布局

        newLayoutParams.leftToLeft = mainLayout.getId();
        newLayoutParams.rightToRight = mainLayout.getId();
        newLayoutParams.topToTop = mainLayout.getId();
        newLayoutParams.bottomToBottom = mainLayout.getId();

        mainLayout.addView(templateModalView, newLayoutParams);

        //显示
        templateModalView.show();
    }
    public void dismissBleTemplate(){
        if(bleTemplateModal!= null){
            bleTemplateModal.dismiss();
            bleTemplateModal = null;
        }
    }


    //蓝牙连接输入框相关（显示，隐藏）
    public @Nullable JXBleSimplifySearchDialog getBleSearchDialog() {
        return bleSearchDialog;
    }
    public void showBleSearch(){
        // Only one search dialog at a time; call dismissBleSearch before starting again.
        if(bleSearchDialog != null) return;
        int m = OrientationManager.getInstance().getOrientation();

        // Fade settings: alpha up to 0.82, mode 1, and the current orientation value as offset.
        FadeConfig config = new FadeConfig();
        config.maxAlpha = 0.82f;
        config.mode = 1;
        config.offset = m;
        // The dialog attaches to rootLayout, not mainLayout; the search starts right after show().
        bleSearchDialog = new JXBleSimplifySearchDialog(context, rootLayout, config);
        JXBleSimplifySearchView view = bleSearchDialog.getBleSimplifySearchView();
        bleSearchDialog.show();
        view.startSearch();
    }
    public void dismissBleSearch(){
        if(bleSearchDialog != null){
            // The field is cleared before dismiss, so a nested call back into this method during
            // dismissal finds null and returns.
            JXBaseDialogView view = bleSearchDialog;
            bleSearchDialog=null;
            view.dismiss();
        }
    }


    //一键转画幅相关（显示，隐藏）
    public @Nullable JXVideoFrameTransformQRCodeView getVideoFrameQrCodeView() {
        return videoFrameTransformQRCodeView;
    }
    public void showVideoFrameQrCode(){
        //避免重复运行
        if(videoFrameTransformQRCodeView != null) return;
        int mainLayoutId = mainLayout.getId();
        int m = OrientationManager.getInstance().getOrientation();

        videoFrameTransformQRCodeView = new JXVideoFrameTransformQRCodeView(context);
        // A clickable full-size view takes the touches it receives, so taps do not pass through to
        // controls underneath.
        videoFrameTransformQRCodeView.setClickable(true);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = mainLayoutId;
        layoutParams.rightToRight = mainLayoutId;
        layoutParams.topToTop = mainLayoutId;
        layoutParams.bottomToBottom = mainLayoutId;

        mainLayout.addView(videoFrameTransformQRCodeView, layoutParams);
        videoFrameTransformQRCodeView.updateOrientation(m,false);
    }
    public void hideVideoFrameQrCode(){
        if(videoFrameTransformQRCodeView != null){
            mainLayout.removeView(videoFrameTransformQRCodeView);
            videoFrameTransformQRCodeView = null;
        }
    }
    public @Nullable JXVideoFrameTransformChoiceView getVideoFrameChoiceView() {
        return videoFrameTransformChoiceView;
    }
    public void showVideoFrameChoice(FeatureFlags featureFlags){
        //避免重复运行
        if(videoFrameTransformChoiceView != null) return;

        int mainLayoutId = mainLayout.getId();
        int m = OrientationManager.getInstance().getOrientation();

        // Same full-screen clickable placement as the QR code view, with the feature flags handed
        // to the view.
        videoFrameTransformChoiceView = new JXVideoFrameTransformChoiceView(context, null,featureFlags);
        videoFrameTransformChoiceView.setClickable(true);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = mainLayoutId;
        layoutParams.rightToRight = mainLayoutId;
        layoutParams.topToTop = mainLayoutId;
        layoutParams.bottomToBottom = mainLayoutId;

        mainLayout.addView(videoFrameTransformChoiceView, layoutParams);
        videoFrameTransformChoiceView.updateOrientation(m,false);
    }
    public void hideVideoFrameChoice(){
        // Removal is immediate, with no animation.
        if(videoFrameTransformChoiceView == null){
            return;
        }
        mainLayout.removeView(videoFrameTransformChoiceView);
        videoFrameTransformChoiceView = null;
    }
    public @Nullable JXVideoFrameTransformExplainView getVideoFrameExplainView() {
        return videoFrameTransformExplainView;
    }
    public void showVideoFrameExplain(ArrayList<TextStyle> excludeLinkStyles){
        //避免重复运行
        if(videoFrameTransformExplainView != null) return;
        // The tutorial's rectangle and slide-in distances come from display metrics;
        // hideVideoFrameExplain instead uses the view's measured size.
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;

        Rect rect = new Rect(0, 0, screenW, screenH);
        videoFrameTransformExplainView = new JXVideoFrameTransformExplainView(context, null,rect, excludeLinkStyles);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = mainLayout.getId();
        layoutParams.rightToRight = mainLayout.getId();
        layoutParams.topToTop = mainLayout.getId();
        layoutParams.bottomToBottom = mainLayout.getId();
        videoFrameTransformExplainView.setLayoutParams(layoutParams);
        mainLayout.addView(videoFrameTransformExplainView);

        int m = OrientationManager.getInstance().getOrientation();
        videoFrameTransformExplainView.updateOrientation(m);
        videoFrameTransformExplainView.setVisibility(View.VISIBLE);
        // Alpha starts at 0 and onFinish sets 1, so the panel always ends fully opaque, whatever
        // the slide helper does with alpha.
        videoFrameTransformExplainView.setAlpha(0);

        //显示效果
        ViewAnimationUtils.AnimationCallback animationCallback = new ViewAnimationUtils.AnimationCallback() {
            @Override
            public void onFinish() {
                videoFrameTransformExplainView.setAlpha(1);
            }
        };
        // Example, 1080 by 2340: orientation 2 slides in from x -360, orientation 3 from x +360,
        // and any other value from y +468 below.
        if(m == 2){ // 横屏
            int fromX =-(int) (screenW /3.0);
            ViewAnimationUtils.slideInX(videoFrameTransformExplainView,fromX,0,200,animationCallback);
        }
        else if(m == 3){ // 反向横屏
            int fromX = (int) (screenW /3.0);
            ViewAnimationUtils.slideInX(videoFrameTransformExplainView,fromX,0,200,animationCallback);
        }
        else{ // 竖屏
            int fromY = (int) (screenH /5.0);
            ViewAnimationUtils.slideInY(videoFrameTransformExplainView,fromY,0,200,animationCallback);
        }
    }
    public void hideVideoFrameExplain() {
        if(videoFrameTransformExplainView == null) return;
        int m = OrientationManager.getInstance().getOrientation();
        // If the view has not been laid out yet, these sizes are 0 and the exit slides no distance
        // before removal.
        int measuredWidth = videoFrameTransformExplainView.getWidth();
        int measuredHeight = videoFrameTransformExplainView.getHeight();

        videoFrameTransformExplainView.setVisibility(View.VISIBLE);
        videoFrameTransformExplainView.setAlpha(1);
        //隐藏效果
        ViewAnimationUtils.AnimationCallback animationCallback = new ViewAnimationUtils.AnimationCallback() {
            @Override
            public void onFinish() {
                // The null check makes a repeat hide harmless; a show during the exit returns
                // early because the field is still set.
                if(videoFrameTransformExplainView!=null){
                    videoFrameTransformExplainView.setAlpha(0);
                    mainLayout.removeView(videoFrameTransformExplainView);
                    videoFrameTransformExplainView = null;
                }
            }
        };
        if(m == 2){ // 横屏
            int toX =-(int) (measuredWidth /3.0);
            int fromX =0;
            ViewAnimationUtils.slideOutX(videoFrameTransformExplainView,fromX,toX,200,animationCallback);
        }
        else if(m == 3){ // 反向横屏
            int toX = (int) (measuredWidth /3.0);
            int fromX =0;
            ViewAnimationUtils.slideOutX(videoFrameTransformExplainView,fromX,toX,200,animationCallback);
        }
        else{ // 竖屏
            int toY = (int) (measuredHeight /5.0);
            int fromY =0;
            ViewAnimationUtils.slideOutY(videoFrameTransformExplainView,fromY,toY,200,animationCallback);
        }
    }


    //二维码扫描相关（显示，隐藏）
    public @Nullable  JXCameraQrCodeScanView getQrCodeScanView() {
        return cameraQrCodeScanView;
    }
    public void showQrCodeScan(JXQrCodeDetectionConfigure configure){
        if(cameraQrCodeScanView != null) return;
        // Placed in the extend container's second layout, not in mainLayout, so it follows that
        // container's arrangement.
        JXBaseConstraintLayout secondLayout = extendContainView.secondLayout;
        int secondLayoutId = secondLayout.getId();

        cameraQrCodeScanView = new JXCameraQrCodeScanView(context, null,configure);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = secondLayoutId;
        layoutParams.rightToRight = secondLayoutId;
        layoutParams.topToTop = secondLayoutId;
        layoutParams.bottomToBottom = secondLayoutId;
        secondLayout.addView(cameraQrCodeScanView, layoutParams);
    }
    public void hideQrCodeScan(){
        if(cameraQrCodeScanView == null) return;
        // Must be removed from the same secondLayout it was added to.
        extendContainView.secondLayout.removeView(cameraQrCodeScanView);
        cameraQrCodeScanView = null;
    }


    //占位图片ImageView
    public ImageView getPlaceholderImageView() {
        return placeholderImageView;
    }
    public void showPlaceholderImage() {
        if(placeholderImageView==null){
            int mainLayoutId = mainLayout.getId();
            placeholderImageView = new ImageView(context);
            ViewHelper.prepare(placeholderImageView);
            // A fixed 400 by 500 raw-pixel box at mainLayout's top-left, created once and kept.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(400, 500);
            layoutParams.topToTop = mainLayoutId;
            layoutParams.leftToLeft = mainLayoutId;
            placeholderImageView.setLayoutParams(layoutParams);
            mainLayout.addView(placeholderImageView);
        }
    }


    //操作说明View相关（创建，显示，隐藏）
    public void showOperatingInstructions() {
        if(operatingInstructionsView!=null) return;

        // Only constructs the view; showOperatingInstructionsOnRoot must follow to put it on
        // screen.
        operatingInstructionsView = new JXOperatingInstructionsView(context, null);
    }
    public void showOperatingInstructionsOnRoot() {
        // Adds the view to rootLayout, above every layer. Call it once per created view, because
        // adding a view that already has a parent throws IllegalStateException.
        if(operatingInstructionsView == null) return;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(operatingInstructionsView, layoutParams);
    }
    public void hideOperatingInstructions() {
        if(operatingInstructionsView == null) return;

        // Removes it from rootLayout, where showOperatingInstructionsOnRoot placed it, and clears
        // the field so a new one can be created.
        rootLayout.removeView(operatingInstructionsView);
        operatingInstructionsView = null;
    }



    //回调触发
    @Override
    public void onPhotoClicked() {
        // These callbacks pass straight through to the listener and do nothing when none is set.
        if(listener!=null) listener.onPhotoClicked();
    }
    @Override
    public void onVideoClicked() {
        if(listener!=null) listener.onVideoClicked();
    }
    @Override
    public void onReset() {
        if(listener!=null) listener.onReset();
    }
    @Override
    public void onLayoutDone() {
        if(listener!=null) listener.onLayoutDone();
    }
    @Override
    public void onCancel() {
        if(listener!=null) listener.onCancel();
    }
    @Override
    public void onRotateEnd() {
        if(listener!=null) listener.onRotateEnd();
    }
    @Override
    public void onHideStart() {
        if(listener!=null) listener.onHideStart();
    }
    @Override
    public void onShowStart() {
        if(listener!=null) listener.onShowStart();
    }
    @Override
    public void onHoldStart() {
        if(listener!=null) listener.onHoldStart();
    }
    @Override
    public void onPressUp() {
        if(listener!=null) listener.onPressUp();
    }
    @Override
    public void onHideEnd() {
        if(listener!=null) listener.onHideEnd();
    }

    //当点击菜单
    @Override
    public void onMenuItemClicked() {
        // Before forwarding, closes the settings menu and resolution panel.
        if(getSettingMenuView()!=null) hideSettingMenu();
        if(getResolutionView()!=null) hideResolutionView();

        if(listener!=null) listener.onMenuItemClicked();
    }
    @Override
    public void onMenuOptionClicked() {
        if(getSettingMenuView()!=null) hideSettingMenu();
        if(getResolutionView()!=null) hideResolutionView();

        if(listener!=null) listener.onMenuOptionClicked();
    }
    @Override
    public void onBeautyFilterClicked() {
        if(getSettingMenuView()!=null) hideSettingMenu();
        if(getResolutionView()!=null) hideResolutionView();
        if(getPanoramaView()!=null) hidePanoramaView();

        if(listener!=null) listener.onBeautyFilterClicked();
    }
    @Override
    public void onPanoramaClicked() {
        // Panorama closes settings, beauty filter and resolution, then forwards.
        if(getSettingMenuView()!=null) hideSettingMenu();
        if(getBeautyFilterView()!=null) hideBeautyFilter();
        if(getResolutionView()!=null) hideResolutionView();

        if(listener!=null) listener.onPanoramaClicked();
    }
    @Override
    public void onSettingMenuClicked() {
        // Settings closes beauty filter, resolution and panorama; showSettingMenu itself closes
        // the beauty filter again.
        if(getBeautyFilterView()!=null) hideBeautyFilter();
        if(getResolutionView()!=null) hideResolutionView();
        if(getPanoramaView()!=null) hidePanoramaView();

        if(listener!=null) listener.onSettingMenuClicked();
    }
    @Override
    public void onResolutionClicked() {
        // Resolution closes settings, beauty filter and panorama, then forwards.
        if(getSettingMenuView()!=null) hideSettingMenu();
        if(getBeautyFilterView()!=null) hideBeautyFilter();
        if(getPanoramaView()!=null) hidePanoramaView();

        if(listener!=null) listener.onResolutionClicked();
    }

    @Override
    public void onBackgroundClick() {
        // Background taps on the resolution panel close only that panel and are not forwarded.
        hideResolutionView();
    }

    @Override
    public void onConfirm() {
        // 确认按钮
        if(evteMexView != null){
            // hideEvteMex already clears the field; the confirm tap is not forwarded to the
            // listener.
            hideEvteMex();
            evteMexView = null;
        }
    }

    @Override
    public void onEdgeClick() {
        // Tapping outside the bubble's content removes it.
        hideBubble();
    }


    @Override
    public void onPressDown(float x, float y) {
        if(listener!=null) listener.onPressDown(x,y);
    }

    /**
     * While the manual parameter panel exists, onSwipeMove, onSwipeUp, onDragUp and onDragRight
     * are dropped. Swipe down and right, drag down and left, press and fling always pass through.
     */
    @Override
    public void onSwipeMove(float x, float y) {
        // 手动调节参数时不处理
        if(listener!=null && getManualParameterView()==null) listener.onSwipeMove(x,y);
    }
    @Override
    public void onSwipeUp(float vx, float vy) {
        if(listener!=null && getManualParameterView()==null) listener.onSwipeUp(vx,vy);
    }
    @Override
    public void onSwipeDown(float vx, float vy) {
        if(listener!=null) listener.onSwipeDown(vx,vy);
    }
    @Override
    public void onSwipeRight(float vx, float vy) {
        if(listener!=null) listener.onSwipeRight(vx,vy);
    }

    @Override
    public void onDragUp(float xView, float yView) {
        if(listener!=null && getManualParameterView()==null) listener.onDragUp(xView,yView);
    }
    @Override
    public void onDragDown(float xView, float yView) {
        if(listener!=null) listener.onDragDown(xView,yView);
    }
    @Override
    public void onDragLeft(float xView, float yView) {
        if(listener!=null) listener.onDragLeft(xView,yView);
    }
    @Override
    public void onDragRight(float xView, float yView) {
        if(listener!=null && getManualParameterView()==null) listener.onDragRight(xView,yView);
    }

    @Override
    public void onFlingStart(float vx, float vy) {
        if(listener!=null) listener.onFlingStart(vx,vy);
    }

    @Override
    public void onZoom(boolean isNotZoom) {
        // Zoom gestures are forwarded whatever panel is open.
        if(listener!=null) listener.onZoom(isNotZoom);
    }

    @Override
    public void onAngleChanged(int angle) {
        // Live angles apply only while the horizontal line exists; they replace the initial angle
        // set from orientation.
        if(horizontalLineView==null) return;
        horizontalLineView.setRotationAngle(angle);
    }

    @Override
    public boolean onModeSelected(int mode, boolean selected) {
        // With no listener, every mode selection is accepted by returning true.
        if(listener!=null) return listener.onModeSelected(mode, selected);
        return true;
    }

    @Override
    public void onResize(float x, float y) {
        // 只需要修改UI的屏幕参数
        if(screenInfo!=null) screenInfo.touchSize_update((int)x,(int)y); //修改触摸大小
    }
    /**
     * Rotation-cancel, region-selection and tracking-stopped events go through unchanged,
     * including the nullable extra rectangle.
     */
    @Override
    public void onRotateCancelAlt(float x,float y,float num1,float num2) {
        if(listener!=null) listener.onRotateCancelAlt(x,y,num1,num2);
    }

    @Override
    public void onRegionSelected(RectF contentRectF, int panX, int panY, @Nullable RectF EXTRA) {
        if(listener!=null) listener.onRegionSelected(contentRectF, panX,panY,EXTRA);
    }
    @Override
    public void onTrackingStopped(JXHandTrackBtn handTrackBtn) {
        if(listener!=null) listener.onTrackingStopped(handTrackBtn);
    }
    @Override
    public boolean isBtnTracked(JXHandTrackBtn handTrackBtn) {
        // With no listener, the button counts as tracked.
        if(listener!=null) return listener.isBtnTracked(handTrackBtn);
        return true;
    }

    @Override
    public ArrayList<Integer> getExcludedChildIds() {
        // A fresh list on each call, holding 0 to 2 ids: the camera-setting and lens-switch modals
        // when present. The bluetooth modal is never listed.
        ArrayList<Integer> excludedIds = new ArrayList<>();

        // 添加cameraSettingModal和lensSwitchModal的Id
        if(cameraSettingModal != null) excludedIds.add(cameraSettingModal.getId());
        if(lensSwitchModal != null) excludedIds.add(lensSwitchModal.getId());

        return excludedIds;
    }
}
