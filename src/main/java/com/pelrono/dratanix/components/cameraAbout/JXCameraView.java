/*
 * Builds and drives the camera screen as a stack of layers: a preview layer with the GL texture,
 * the visual-effect cover and the grid; a touch layer; and an extend container that holds the
 * overlay layer, the custom-module layer and the main container with the top bar, bottom bar,
 * badges and every panel. The four-argument constructor stores context, screen info and rotation
 * and then runs initViews, which needs all three. Panels, modals, bubbles and explain views are
 * created on demand, and a non-null field means that view is currently in the container, so show
 * methods return early when it is set and hide methods clear it. Gesture, bar and panel callbacks
 * close the panels that conflict with each other and forward to cameraUiEvent when one is set.
 * onOrientationChanged rotates each live child, and most show and hide calls post a ShowOrHidden
 * key through ToastUtils with 0 for shown and 1 for hidden.
 */
package com.pelrono.dratanix.components.cameraAbout;

import animation.AnimationUtils;

import nullability.NullableAnnotation;

import modal.ModalConfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.components.base.JXBaseCameraView;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.cameraAbout.containViewAbout.JXExtendContainView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.autoParameterView.JXAutoParameterView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.bleConnectStatusView.JXBleConnectStatusView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.cameraLightningView.JXCameraLightningView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.countDownView.JXCountDownView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.focusView.JXFocusView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.gridView.JXGridView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.handTrackBtn.JXHandTrackBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.handTrackExplain.JXHandTrackExplainView;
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
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackFraming.JXTrackFramingView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg.JXTrackChoiceView;
import com.pelrono.dratanix.components.commonAbout.opInstructions.JXOperatingInstructionsView;
import com.pelrono.dratanix.components.publicAbout.bubbleView.third.BubbleLayout;
import com.pelrono.dratanix.components.publicAbout.bubbleView.views.JXBubView;
import com.pelrono.dratanix.components.publicAbout.textMenuSliderView.JXTextMenuSliderView;
import com.pelrono.dratanix.components.testAbout.JXSocketDebugView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXPanoramaNormalView;
import com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.other.JXQrCodeDetectionConfigure;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import activitystack.ActivityTracker;
import autoparameter.AutoParameterConfig;
import bubble.BubbleConfig;
import cameraevents.CameraEventSource;
import cameraui.CameraUiListener;
import explain.ExplainSlice;
import frametransform.FrameTransformChoiceConfig;
import manualgroup.ManualParameterGroup;
import manualrange.ManualParameterRange;
import manualvalue.ManualParameterValue;
import toast.ToastUtils;
import panoramaconfig.PanoramaConfig;
import previewrotation.PreviewRotation;
import resolution.ResolutionConfig;
import searchdialog.SearchDialogConfig;
import templatemodal.TemplateItem;
import templatemodal.TemplateModel;
import uiconfig.FeatureSwitch;
import uiconfig.UiStyle;
import app.buffer.ViewUtils;
import zoom.ZoomConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相机界面 views
 */
public class JXCameraView extends JXBaseCameraView implements JXCameraBottomView.CameraBottomListener, CameraEventSource.Listener, JXCameraTopView.CameraTopListener, JXTouchEventView.TouchGestureListener, JXResolutionView.ResolutionPanelListener, JXHandTrackBtn.HandTrackListener {

	public static final String TAG = "JXCameraView";
	public static final String LOG_PREFIX = "相机界面CameraView - ";

	/**
	 * 蓝牙模板模态
	 */
	@Nullable
	public JXBleTemplateModalView bleTemplateModalView;

	// 视频切换 按钮
	public JXVideoFrameTransformBtn videoFrameTransformBtn;

	// 视频切换 选项 ui
	@Nullable
	public JXVideoFrameTransformChoiceView videoFrameTransformChoiceView;

	// 视频切换 二维码 ui
	@Nullable
	public JXVideoFrameTransformQRCodeView videoFrameTransformQRCodeView;

	// 视频切换 解说 ui
	@Nullable
	public JXVideoFrameTransformExplainView videoFrameTransformExplainView;

	// Camera QrCode 扫描框
	@Nullable
	public JXCameraQrCodeScanView cameraQrCodeScanView;

	// zoom 滑块
	public JXZoomView zoomView;

	// 蓝牙搜索对话框
	public JXBleSimplifySearchDialog bleSimplifySearchDialog;

	// 手动轨迹
	@Nullable
	public JXTrackFramingView trackFramingView;

	// 相机调试信息
	public TextView tvDebugInfo;

	// socket调试view
	public JXSocketDebugView socketDebugView;

	/**
	 * Debug image view created lazily by showImageReader; it stays null until that method runs.
	 */
	public ImageView imageReaderView;

	/**
	 * 监听
	 */
	public CameraUiListener cameraUiEvent;

	/**
	 * 预览层
	 */
	public ConstraintLayout previewLayout;
	/**
	 * Touch layer sits above the preview layer and holds only the full-size touch event view that
	 * reports gestures to this class.
	 */
	public ConstraintLayout touchLayout;
	/**
	 * Overlay layer holds the lightning effect at index 0, the focus view, the zoom slider and the
	 * horizontal line, so later additions draw above the lightning effect.
	 */
	public ConstraintLayout overlayLayout;
	/**
	 * 扩展容器
	 */
	public JXExtendContainView extendContainView;
	/**
	 * Custom-module layer is a full-size sibling added between the overlay and the main container,
	 * and is exposed through getCustomModuleUIRootView.
	 */
	public ConstraintLayout customModuleLayout;
	/**
	 * 主容器布局, 包含其它
	 */
	public ConstraintLayout containLayout;
	/**
	 * 预览view
	 */
	public JXGLTextureView previewTextureView;
	/**
	 * 用于显示视蒙效果的view
	 */
	public JXVisualEffectView visualEffectView;

	// 触碰事件
	public JXTouchEventView touchEventView;

	/**
	 * 闪光灯效果view
	 */
	public JXCameraLightningView cameraLightningView;

	// 顶部操作栏
	public JXCameraTopView cameraTopView;

	// 显示电量
	public JXShowElectricityView showElectricityView;

	// 底部 ui
	public JXCameraBottomView cameraBottomView;

	// 连接状态 ui
	public JXBleConnectStatusView bleConnectStatusView;

	// 底部菜单栏部分 ui
	public JXTextMenuSliderView funcTextMenuView;

	// 视频录制时间显示
	public JXVideoRecordView videoRecordTimeView;

	/**
	 * Manual parameter panel; non-null only between showManualParameter and hideManualParameter,
	 * and hideAllPanels does not touch it.
	 */
	@Nullable
	public JXManualParameterView manualParameterView;

	// 分辨率面板
	@Nullable
	public JXResolutionView resolutionView;

	// 美颜与滤镜
	@Nullable
	public JXBeautyAndFilterView beautyAndFilterView;

	// 全景图
	@Nullable
	public JXPanoramaNormalView panoramaNormalView;

	/**
	 * 聚焦view
	 */
	public JXFocusView focusView;

	// 设置菜单
	@Nullable
	public JXSettingMenuView settingMenuView;

	/**
	 * 网格view
	 */
	public JXGridView gridView;

	// 定时拍照
	public JXCountDownView countDownView;

	/**
	 * 水平线
	 */
	@Nullable
	public JXHorizontalLineView horizontalLineView;

	// 轨迹选择
	public JXTrackChoiceView trackChoiceView;

	// 自动参数
	public JXAutoParameterView autoParameterView;

	// 手势追踪解说
	@Nullable
	public JXHandTrackExplainView handTrackExplainView;

	// 手势追踪图标按钮
	public JXHandTrackBtn handTrackBtn;

	// 实验功能气泡提示
	@Nullable
	public JXBubView experimentBubbleView;

	// 操作说明
	@Nullable
	public JXOperatingInstructionsView operatingInstructionsView;

	/**
	 * 相机设置模态
	 */
	@Nullable
	public JXTemplateModalView cameraSettingModalView;
	/**
	 * 镜头切换模态
	 */
	@Nullable
	public JXTemplateModalView cameraLensModalView;

	//上下文
	public Context context;
	//屏幕配置
	public JXScreenInfo screenInfo;
	//布局旋转模式
	public int rotation;
	//当前方向
	public int orientation;

	/**
	 * Calls only the superclass constructor, so context, screenInfo and every child view stay
	 * unset; the methods here that read them need the four-argument constructor, which runs
	 * initViews.
	 */
	public JXCameraView(Context context) {
		super(context);
	}

	/**
	 * Static accessor used inside the anonymous animator listeners to reach the container through
	 * the enclosing instance.
	 */
	public static ConstraintLayout getContainLayout(JXCameraView camera) {
		return camera.containLayout;
	}

	public static JXPanoramaNormalView getPanoramaOf(JXCameraView camera) {
		return camera.panoramaNormalView;
	}

	public static JXResolutionView getResolutionOf(JXCameraView camera) {
		return camera.resolutionView;
	}

	public static JXSettingMenuView getSettingMenuOf(JXCameraView camera) {
		return camera.settingMenuView;
	}

	/**
	 * Replacing a panel reference changes what the show and hide methods believe is on screen,
	 * because they test these fields for null and do not check the view hierarchy.
	 */
	public static void setPanoramaOf(JXCameraView camera, JXPanoramaNormalView view) {
		camera.panoramaNormalView = view;
	}

	public static void setResolutionOf(JXCameraView camera, JXResolutionView view) {
		camera.resolutionView = view;
	}

	public static void setSettingMenuOf(JXCameraView camera, JXSettingMenuView view) {
		camera.settingMenuView = view;
	}

	@Override
	public void onPreviewPause() {
        // Forwards the preview pause only when a UI listener has been set; otherwise the event is
        // dropped.
        if(cameraUiEvent!=null) cameraUiEvent.onPreviewPause();
    }

	/**
	 * 展示切换比例 解说view, 并启动其 动画弹出
	 * @param explainSlices 输入文本信息片
	 * */
	public void showVideoFrameTransformExplain(ArrayList<ExplainSlice> explainSlices) {
		//比例解说已存在, 则不启动
		if (videoFrameTransformExplainView != null) {
			// The non-null field marks an explain view that is still showing, so a second call
			// does nothing until the hide method clears it.
			return;
		}
		//当前 相机视图 size
		Size size=new Size(screenInfo.cameraViewWidth,screenInfo.cameraViewHeight);
		// 比例解说 初始化
		Rect bounds = new Rect(0, 0, size.getWidth(), size.getHeight());
		// The bounds cover the full camera view size taken from screen info, for example 1080 by
		// 1920 gives a rect from 0,0 to 1080,1920, and the same Size is then passed to the entry
		// animation.
		videoFrameTransformExplainView = new JXVideoFrameTransformExplainView(context, null, bounds, explainSlices);
		// 父容器布局约束
		ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		// Pinning all four edges to the main container with MATCH_PARENT makes the explain view
		// cover the whole container and sit above the views added earlier.
		constraintParams.leftToLeft = containLayout.getId();
		constraintParams.rightToRight = containLayout.getId();
		constraintParams.topToTop = containLayout.getId();
		constraintParams.bottomToBottom = containLayout.getId();
		//add into
		containLayout.addView(videoFrameTransformExplainView, constraintParams);
		//旋转角度
		final int rot90 = orientation;
		//适配旋转方向
		videoFrameTransformExplainView.rotateTo(rot90);
		//core 动画降入
		animateViewIn(videoFrameTransformExplainView, size, rot90,null);
	}

	/**
	 * 隐藏 切换比例解说view, 并动画消失
	 * */
	public void hideVideoFrameTransformExplain() {
		//未启动, 则不作处理
		if(videoFrameTransformExplainView == null)
            return;
		//适配旋转方向
		final int rot90 = orientation;
		//consume
		JXVideoFrameTransformExplainView consumeView = videoFrameTransformExplainView;
		//remove memory
		videoFrameTransformExplainView = null;
		// The field is cleared before the exit animation starts, so a new explain view can be
		// shown at once while the old instance, held only in consumeView, is still animating out.
		Size size=new Size(screenInfo.cameraViewWidth,screenInfo.cameraViewHeight);
		// core 动画消失
		animateViewOut(consumeView,size, rot90,null);
	}

	/**
	 * 展示 切换比例 二维码
	 * */
	public void showVideoFrameTransformQRCode() {
		//比例二维码已有, 不启动
		if(videoFrameTransformQRCodeView != null)
            return;
		//parent参考
		int pId = containLayout.getId();
		//适配旋转方向
		final int rot90 = orientation;
		// Unlike the explain view, the QR code view is added without any animation and is rotated
		// with the second argument false.
		JXVideoFrameTransformQRCodeView qrCodeView = new JXVideoFrameTransformQRCodeView(context);
		// 消耗点触事件
		qrCodeView.setClickable(true);
		// The field is assigned before the view is added, so the rest of the method can use either
		// reference.
		videoFrameTransformQRCodeView = qrCodeView;
		// 父参考布局
		ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		// Full-container constraints make the QR code view cover the whole main container.
		constraintParams.leftToLeft = pId;
		constraintParams.rightToRight = pId;
		constraintParams.topToTop = pId;
		constraintParams.bottomToBottom = pId;
		//add into
		containLayout.addView(qrCodeView, constraintParams);
		//适配旋转
		qrCodeView.rotateTo(rot90, false);
	}

	/**
	 * 隐藏 切换比例 二维码
	 * */
	public void hideVideoFrameTransformQRCode() {
		// Removal is immediate and has no animation; the field is cleared so the next show call
		// creates a fresh view.
		if(videoFrameTransformQRCodeView != null) {
			containLayout.removeView(videoFrameTransformQRCodeView);
			videoFrameTransformQRCodeView = null;
		}
	}

	/**
	 * 方向改变
	 * @param orientation 指定方向
	 * @param duration 持续时间
	 * **/
	@Override
	public void onOrientationChanged(int orientation, int duration) {
		//无效方向
		if(orientation == 4)
			return;
		//方向变化
		if(this.orientation != orientation) {
			//记录新方向
			this.orientation = orientation;
			// 底部栏 rotate
			cameraBottomView.rotateTo(orientation, duration);
			// 顶部栏 rotate
			cameraTopView.rotateTo(orientation, duration);
			//显示电量view
			showElectricityView.rotateTo(orientation,duration);
			// 蓝牙view
			bleConnectStatusView.rotateTo(orientation, duration);
			//聚焦view
			focusView.rotateTo(orientation);
			// 轨迹选择view
			if (trackChoiceView != null) {
				// The track choice view exists from initViews onward, so the null check here only
				// matters before initViews has run.
				trackChoiceView.rotateTo(orientation, true);
			}
			// 自定义轨迹view
			if (trackFramingView != null) {
				trackFramingView.rotateTo(orientation);
			}
			// 相机录制时间view
			if(videoRecordTimeView != null) {
				videoRecordTimeView.rotateTo(orientation);
			}
			// 自动参数view
			if(autoParameterView != null) {
				autoParameterView.rotateTo(orientation);
			}
			//手动相机设置view
			if(manualParameterView != null) {
				manualParameterView.rotateTo(orientation);
			}
			// 美颜与滤镜view
			if(beautyAndFilterView != null) {
				beautyAndFilterView.rotateTo(orientation,true);
			}
			// 全景模式view
			if(panoramaNormalView != null) {
				panoramaNormalView.rotateTo(orientation);
			}
			// 菜单view
			if(settingMenuView != null) {
				settingMenuView.rotateTo(orientation,true);
			}
			// 分辨率view
			if(resolutionView != null) {
				resolutionView.rotateTo(orientation,true);
			}
			//手势追踪解说
			if(handTrackExplainView != null && handTrackExplainView.isShown()) {
				// The hand track explain view is rotated only while it reports isShown, so a
				// hidden instance keeps its old orientation.
				handTrackExplainView.rotateTo(orientation,true);
			}
			// 手势追踪图标触发点view
			if(handTrackBtn != null) {
				handTrackBtn.rotateTo(orientation,true);
			}
			//气泡移除
			if(experimentBubbleView != null)
                hideExperimentBubble();
			// 相机设置
			if(cameraSettingModalView != null) {
				// Both template modals and the BLE template modal rotate with a single argument,
				// unlike most panels, which also take an animate flag.
				cameraSettingModalView.rotateTo(orientation);
			}
			if(cameraLensModalView != null) {
				cameraLensModalView.rotateTo(orientation);
			}
			if(bleTemplateModalView != null) {
				bleTemplateModalView.rotateTo(orientation);
			}
			// 视频比例切换按钮view
			if(videoFrameTransformBtn != null) {
				videoFrameTransformBtn.rotateTo(orientation,duration);
			}
			// 视频比例切换选择view
			if(videoFrameTransformChoiceView != null) {
				videoFrameTransformChoiceView.rotateTo(orientation,true);
			}
			// 视频比例切换二维码
			if(videoFrameTransformQRCodeView != null) {
				videoFrameTransformQRCodeView.rotateTo(orientation,true);
			}
			// 视频比例切换解说
			if(videoFrameTransformExplainView != null) {
				videoFrameTransformExplainView.rotateTo(orientation);
			}
			// zoom view
			if(zoomView != null) {
				zoomView.rotateTo(orientation);
			}
			//相机界面, 同步 旋转角度
			if(ActivityTracker.instance.getCurrentActivity() instanceof CameraActivity && PreviewRotation.renderer != null) {
				// The preview renderer rotation is synced only while the tracked current activity
				// is the camera activity and a renderer exists, so orientation changes on other
				// screens leave the renderer untouched.
				PreviewRotation.rotate(orientation, true);
			}
		}
	}

	/**
	 * 展示分辨率设置view
	 * */
	public void showResolutionView(ResolutionConfig config) {
		//已显示, 不再重复展示
		if(resolutionView != null)
			return;
		//隐藏其它面板
		hideAllPanels();
		//mainView参考
		int pId = containLayout.getId();
		//分辨率view 初始化
		resolutionView = new JXResolutionView(context, config);
		// Width MATCH_CONSTRAINT with left and right pinned to the container stretches the panel
		// across it, and its height starts at the panel's own portrait height.
		ConstraintLayout.LayoutParams resolutionParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, resolutionView.getPortraitHeight());
		//父参考
		resolutionParams.leftToLeft = pId;
		resolutionParams.rightToRight = pId;
		//位于顶部栏下方
		resolutionParams.topToBottom = cameraTopView.getId();
		//add into
		containLayout.addView(resolutionView,resolutionParams);
		//生成id
		ViewUtils.generateId(resolutionView);
		//设置父容器
		resolutionView.setParentLayout(containLayout);
		//设置监听
		resolutionView.setListener(this);
		//初始化布局方向
		resolutionView.rotateTo(orientation,false);
		//隐藏 alpha
		resolutionView.setAlpha(0);
		//展示动画
		resolutionView.showAnimated();
        //通知 显示
        ToastUtils.post(context,"Key_CameraActivity_View_CameraVideoResolution_ShowOrHidden", 0,null);
	}

	/**
	 * Forwards camera closure to the UI listener when one is set.
	 */
	@Override
	public void onCameraClosed() {
		if(cameraUiEvent != null)
			cameraUiEvent.onCameraClosed();
	}

	/**
	 * 隐藏分辨率设置view
	 * */
	public void hideResolutionView() {
		// The field stays set until the hide animation ends or is cancelled, so showResolutionView
		// returns early during the fade-out; the hide key is posted right away, before the view is
		// removed.
		if(resolutionView != null) {
			//隐藏动画, 结束后移除
			resolutionView.hideAnimated(new Animator.AnimatorListener() {
                // Cancel and end run the same cleanup, so an interrupted hide still removes the
                // view and clears the field.
                @Override
                public void onAnimationCancel(Animator animation) {
                    //解布局
                    getContainLayout(JXCameraView.this).removeView(resolutionView);
                    //ref为空
                    resolutionView = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //解布局
                    getContainLayout(JXCameraView.this).removeView(resolutionView);
                    //ref为空
                    resolutionView = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }

            });
            //通知 隐藏
            ToastUtils.post(context,"Key_CameraActivity_View_CameraVideoResolution_ShowOrHidden", 1,null);
		}
	}

	/**
	 * Applies the new angle only while the horizontal line is on screen; without it the value is
	 * dropped.
	 */
	@Override
	public void onLineAngleChanged(int angle) {
		if (horizontalLineView != null) {
			horizontalLineView.setLineAngle(angle);
		}
	}

	/**
	 * 隐藏所有动画面板
	 * */
	public void hideAllPanels() {
		// Each branch calls the matching hide method, and several of those animate, so some panels
		// stay in the container briefly after this method returns.
		if(settingMenuView != null) {
			hideSettingMenu();
		}
		if(beautyAndFilterView != null) {
			hideBeautyAndFilter();
		}
		if(resolutionView != null) {
			hideResolutionView();
		}
		if(panoramaNormalView != null) {
			hidePanorama();
		}
		if(videoFrameTransformChoiceView != null) {
			hideVideoFrameTransformChoice();
		}
		if(videoFrameTransformQRCodeView != null) {
			hideVideoFrameTransformQRCode();
		}
		if(videoFrameTransformExplainView != null) {
			hideVideoFrameTransformExplain();
		}
		if(handTrackExplainView != null) {
			hideHandTrackExplain();
		}
		// 手动轨迹设置
		if(trackFramingView != null) {
			hideTrackFraming();
		}
		// 轨迹选择
		hideTrackChoice();
	}

    /**
     * Relays focus area data, including the optional cut area, unchanged to the UI listener, and
     * does nothing when none is set.
     */
    @Override
    public void onFocusAreaChanged(RectF area, int width, int height, @Nullable RectF cutArea) {
	    if (cameraUiEvent == null) {
	        return;
        }

        cameraUiEvent.onFocusAreaChanged(area, width, height, cutArea);
    }

	/**
	 * [隐藏视蒙]-渐变消失
	 * */
	public void showVisualEffect() {
		// Despite its name this fades the visual-effect cover out, using tag 0.
		showVisualEffectWithTag(0);
	}

	/**
	 * @param tag 视蒙标识, 随通知传出
	 * [隐藏视蒙]-渐变消失
	 * */
	public void showVisualEffectWithTag(@NullableAnnotation Integer tag) {
		// 视蒙已隐藏
		if(visualEffectView.getVisibility() == View.INVISIBLE)
			return;
		//清除动画
		visualEffectView.clearAnimation();
		// 不透明
		visualEffectView.setAlpha(1.0f);
		// 可见
		visualEffectView.setVisibility(View.VISIBLE);
		// 创建一个ObjectAnimator，对visualEffectView的alpha属性应用动画
		ObjectAnimator animator = ObjectAnimator.ofFloat(visualEffectView, "alpha", new float[]{1.0f, 0.0f});
		// 设置动画持续时间
		animator.setDuration(200L);
		// 通知 将隐藏
		HashMap<String, Object> userInfo = new HashMap<>();
		// The tag, which may be null, is put in the user info so receivers can match the will and
		// had notifications of one fade; the value 1 marks the hide direction.
		userInfo.put("VisualEffect_UserInfoKey_Tag", tag);
		ToastUtils.post(context, "Key_CameraActivity_View_CameraVisualEffect_WillShowOrHidden", 1,userInfo);
		//动画执行后
        Runnable onFinished = () -> {
            // Visibility is switched to INVISIBLE only after the fade, so isVisualEffectVisible
            // stays true and animateVisualEffect stays blocked while the fade runs.
            visualEffectView.setVisibility(View.INVISIBLE);
            HashMap<String, Object> userInfo2 = new HashMap<>();
            userInfo2.put("VisualEffect_UserInfoKey_Tag", tag);
            ToastUtils.post(context,"Key_CameraActivity_View_CameraVisualEffect_HadShowOrHidden", 1, userInfo2);
        };
		// Cancel and end both run the finishing step, so the cover still becomes INVISIBLE and the
		// had notification is still posted when the fade is interrupted.
		animator.addListener(new AnimatorListenerAdapter() {
            @Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				onFinished.run();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				onFinished.run();
			}
		});
		//开始
		animator.start();
	}

	/**
	 * 将预览view与视蒙, 网格加入预览层
	 * */
	public void attachPreviewViews() {
		// The parent check is made on the texture only; the visual-effect cover and the grid are
		// attached in the same block, so all three go in together.
		if (previewTextureView.getParent() == null) {
			int pId = previewLayout.getId();
			int textureId = previewTextureView.getId();
			ConstraintLayout.LayoutParams textureParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
			textureParams.leftToLeft = pId;
			textureParams.rightToRight = pId;
			textureParams.topToTop = pId;
			textureParams.bottomToBottom = pId;
			// Index 0 puts the texture at the bottom of the preview layer, and the cover is added
			// at index 1 right above it, so the cover can hide the live preview.
			previewLayout.addView(previewTextureView, 0, textureParams);
			// 视蒙与预览同大小
			ConstraintLayout.LayoutParams visualEffectParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
			// The cover and the grid are constrained to the texture's edges rather than to the
			// layer, so they follow the texture's size.
			visualEffectParams.leftToLeft = textureId;
			visualEffectParams.rightToRight = textureId;
			visualEffectParams.topToTop = textureId;
			visualEffectParams.bottomToBottom = textureId;
			previewLayout.addView(visualEffectView, 1, visualEffectParams);
			// 网格与预览同大小
			ConstraintLayout.LayoutParams gridParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
			gridParams.leftToLeft = textureId;
			gridParams.rightToRight = textureId;
			gridParams.topToTop = textureId;
			gridParams.bottomToBottom = textureId;
			previewLayout.addView(gridView, gridParams);
		}
	}

	/**
	 * Reports the cover as visible from the moment a fade-in starts until a fade-out finishes,
	 * since visibility changes only at those points.
	 */
	public boolean isVisualEffectVisible() {
		return visualEffectView.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onHandTrackBtnTap(JXHandTrackBtn handTrackBtn) {
		// Lets the UI listener decide the tap result; with no listener the tap is treated as
		// handled by returning true.
		if (cameraUiEvent != null) {
			return cameraUiEvent.onHandTrackBtnTap(handTrackBtn);
		}
		return true;
	}

	/**
	 * [美颜与滤镜] 显示面板
	 * */
	public void showBeautyAndFilter() {
		// A non-null field means the panel is already shown, so a second call returns before
		// hideAllPanels runs.
		if(beautyAndFilterView != null) {
            return;
        }
		//隐藏所有动画面板
		hideAllPanels();
		//容器view整体约束
		int pId = containLayout.getId();
		// The panel is created after hideAllPanels so the other panels start closing first; only
		// the left edge is pinned, and the width is MATCH_PARENT.
		beautyAndFilterView = new JXBeautyAndFilterView(context);
		// Height starts at the panel's portrait height; rotateTo with false afterwards sets the
		// size for the current orientation without animation.
		ConstraintLayout.LayoutParams beautyParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, beautyAndFilterView.getPortraitHeight());
		//父参考
		beautyParams.leftToLeft = pId;
		//位于顶部栏下方
		beautyParams.topToBottom = cameraTopView.getId();
		//add into
		containLayout.addView(beautyAndFilterView, beautyParams);
		//生成id
		ViewUtils.generateId(beautyAndFilterView);
        //设置父容器
        beautyAndFilterView.setParentLayout(containLayout);
        //alpha 0
        beautyAndFilterView.setAlpha(0);
        //依据方向同步size
        beautyAndFilterView.rotateTo(orientation,false);
		//展示动画
		beautyAndFilterView.showAnimated();
        //通知 显示
        ToastUtils.post(context,"Key_CameraActivity_View_CameraBeautyFilter_ShowOrHidden", 0,null);
	}

	/**
	 * [显示视蒙view]
	 * */
	public void hideVisualEffect(boolean flag) {
		// Despite its name this fades the cover in, with tag 0; when flag is true the cover fades
		// back out afterwards.
		animateVisualEffect(flag, 0);
	}

	@Override
	public void onSwitchCameraClick() {
		// Forwards the camera switch tap only when a listener is set.
		if (cameraUiEvent != null) {
			cameraUiEvent.onSwitchCameraClick();
		}
	}

	/**
	 * [美颜与滤镜] 隐藏面板
	 * */
	public void hideBeautyAndFilter() {
		if(beautyAndFilterView != null) {
			// Beauty and filter is removed at once with no exit animation, unlike the setting menu
			// and the resolution panel.
			containLayout.removeView(beautyAndFilterView);
			beautyAndFilterView = null;
            //通知 隐藏
            ToastUtils.post(context,"Key_CameraActivity_View_CameraBeautyFilter_ShowOrHidden", 1,null);
		}
	}

	/**
	 * @param flag 显示后是否再渐变消失
	 * @param tag 视蒙标识, 随通知传出
	 * [显示视蒙view]-以预览画面渐变显示视蒙, flag为true时随后渐变消失
	 * */
	public void animateVisualEffect(boolean flag, @NullableAnnotation Integer tag) {
		// 视蒙已显示
		if(visualEffectView.getVisibility() == View.VISIBLE)
			return;
		//清除动画
		visualEffectView.clearAnimation();
		// 透明
		visualEffectView.setAlpha(0.0f);
		// 可见
		visualEffectView.setVisibility(View.VISIBLE);
		// 获取 texture 位图
		Bitmap bitmap = previewTextureView.getBitmap();
		//依据bitmap渲染
		visualEffectView.renderBitmap(context, bitmap);
		// 动画关键帧
		float []values = flag ?  new float[]{0.0f, 1.0f, 1.0f, 1.0f} : new float[]{0.0f, 1.0f};
		// The longer 400 ms run gives the frozen frame time to stay fully opaque before the
		// fade-out that follows.
		long duration = flag ? 400L : 200L;
		// 创建一个ObjectAnimator，对visualEffectView的alpha属性应用动画
		ObjectAnimator animator = ObjectAnimator.ofFloat(visualEffectView, "alpha", values);
		// 设置动画持续时间
		animator.setDuration(duration);
		// 通知 将显示
		HashMap<String, Object> userInfo = new HashMap<>();
		userInfo.put("VisualEffect_UserInfoKey_Tag", tag);
		// Posts the will notification with 0 for the show direction and the caller's tag before
		// the fade starts.
		ToastUtils.post(context, "Key_CameraActivity_View_CameraVisualEffect_WillShowOrHidden", 0,userInfo);
		//动画执行后
        Runnable onFinished = () -> {
            HashMap<String, Object> userInfo1 = new HashMap<>();
            userInfo1.put("VisualEffect_UserInfoKey_Tag", tag);
            ToastUtils.post(context,"Key_CameraActivity_View_CameraVisualEffect_HadShowOrHidden", 0, userInfo1);
            // When flag is true the finishing step starts the fade-out; the cover is VISIBLE by
            // then, so the guard in showVisualEffectWithTag lets it run, but the fade-out carries
            // tag 0 rather than this call's tag.
            if(flag)
                showVisualEffect();
        };
		// Cancel and end share the finishing step, so an interrupted fade-in still posts its had
		// notification and, with flag set, still starts the fade-out.
		animator.addListener(new AnimatorListenerAdapter() {
            @Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				onFinished.run();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				onFinished.run();
			}
		});
		//开始
		animator.start();
	}

    /**
     * 移除蓝牙搜索对话框
 */
    public void hideBleSearchDialog() {
        // The field is cleared before dismissDialog is called, so anything that runs during the
        // dismissal sees no dialog and showBleSearchDialog can open a new one.
        if(bleSimplifySearchDialog != null) {
			JXBaseDialogView templateDialog = bleSimplifySearchDialog;
			bleSimplifySearchDialog=null;
            templateDialog.dismissDialog();
        }
    }

	@Override
	public void onTouchGesture(PointF currentPoint, PointF startPoint, float previousWidth, float currentWidth, float absDelta, float absPreviousDelta, float concurrencyFactor, float longSideConcurrency, boolean isHorizontal, boolean multiPointer, boolean singlePointer) {
		// Gesture data is forwarded unchanged to the UI listener and dropped when none is set.
		if (cameraUiEvent == null) {
			return;
		}
		cameraUiEvent.onTouchGesture(currentPoint, startPoint, previousWidth, currentWidth, absDelta, absPreviousDelta, concurrencyFactor, longSideConcurrency, isHorizontal, multiPointer, singlePointer);
	}

	/**
	 * 拉起蓝牙搜索对话框
*/
	public void showBleSearchDialog() {
		//已存在
		if(bleSimplifySearchDialog != null)
            return;
        // The dialog width is 0.82 of its reference width, style 1 is passed as it stands, and the
        // current orientation is read once at creation.
        int rot90 = orientation;
        SearchDialogConfig configure = new SearchDialogConfig();
        configure.widthRatio = 0.82f;
        configure.style = 1;
        configure.orientation = rot90;
        bleSimplifySearchDialog = new JXBleSimplifySearchDialog(context,configure,0);
        //提取 具体搜索ui
        JXBleSimplifySearchView searchView = bleSimplifySearchDialog.getBleSimplifySearchView();
        // The dialog is shown before its search view starts searching, so results arrive while the
        // dialog is already on screen.
        bleSimplifySearchDialog.showDialog();
        searchView.startSearch();
	}

	@Override
	public void onPanoramaAction() {
		// Before the panorama action is forwarded, the setting menu, beauty and filter, and
		// resolution panels are closed; the panorama panel itself is left to the listener.
		if(getSettingMenuView() != null)
			hideSettingMenu();
		if(getBeautyAndFilterView() != null)
			hideBeautyAndFilter();
		if(getResolutionView() != null)
			hideResolutionView();
		if (cameraUiEvent != null) {
			cameraUiEvent.onPanoramaAction();
		}
	}

	public void showBleTemplate() {
		// Reads the orientation once; values 0 and 1 switch the modal to its portrait layout, and
		// any other value keeps the landscape layout.
		int rot90 = orientation;
		String title = context.getResources().getString(R.string.device_connect);
		ModalConfig modalConfiguration = new ModalConfig(context);
		//横屏布局
		modalConfiguration.currentLayout = modalConfiguration.landscapeLayout;
		//竖屏布局
		if (rot90 == 0 || rot90 == 1) {
			modalConfiguration.currentLayout = modalConfiguration.portraitLayout;
		}
		// The BLE template modal starts with an empty item list and is sized to cover the whole
		// main container.
		bleTemplateModalView = new JXBleTemplateModalView(context,new ArrayList<>(),title,modalConfiguration,rot90);
		ConstraintLayout.LayoutParams multipleModalViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT);
		multipleModalViewLayoutParams.leftToLeft = containLayout.getId();
		multipleModalViewLayoutParams.rightToRight = containLayout.getId();
		multipleModalViewLayoutParams.topToTop = containLayout.getId();
		multipleModalViewLayoutParams.bottomToBottom = containLayout.getId();
		//add
		containLayout.addView(bleTemplateModalView,multipleModalViewLayoutParams);
		//展示动画
		bleTemplateModalView.showAnimated();
	}

	public void hideBleTemplate() {
		// The modal is dismissed and the field cleared in the same call; removing the view is left
		// to the modal's dismiss.
		if (bleTemplateModalView != null) {
			bleTemplateModalView.dismiss();
			//ref
			bleTemplateModalView = null;
		}
	}

	public void showCameraQrCodeScan(JXQrCodeDetectionConfigure qrCodeDetectionConfigure) {
		// Returns early when a scan frame already exists, so only one scan frame is placed at a
		// time.
		if (cameraQrCodeScanView != null) {
			return;
		}
		// The scan frame goes into the extend container's scan container rather than the main
		// container, and is pinned to all four edges of it.
		JXBaseConstraintLayout parentView = extendContainView.scanContainer;
		int pId = parentView.getId();
		cameraQrCodeScanView = new JXCameraQrCodeScanView(context, null, qrCodeDetectionConfigure);
		// 父级参考布局
		ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		constraintParams.leftToLeft = pId;
		constraintParams.rightToRight = pId;
		constraintParams.topToTop = pId;
		constraintParams.bottomToBottom = pId;
		parentView.addView(cameraQrCodeScanView, constraintParams);
	}

	@Override
	public void onFocusTouch(PointF point, float newValue, float oldValue) {
		// Forwards the focus touch point and its new and old values when a listener is set.
		if (cameraUiEvent != null) {
			cameraUiEvent.onFocusTouch(point, newValue, oldValue);
		}
	}

	@Override
	public void onStatusChanged(boolean flag) {
		// Forwards the status flag unchanged to the UI listener when one is set.
		if(cameraUiEvent != null)
			cameraUiEvent.onStatusChanged(flag);
    }

	public void hideCameraQrCodeScan() {
		if (cameraQrCodeScanView == null) {
			return;
		}
		// Removes the scan frame from the scan container and clears the field so the next show
		// call creates a new one.
		extendContainView.scanContainer.removeView(cameraQrCodeScanView);
		cameraQrCodeScanView = null;
	}

	/**
	 * 蓝牙状态与视频切换按钮 点击监听
	 * */
	public final void bindClickListeners() {
		// Each click handler checks cameraUiEvent when the click happens, so a listener set after
		// binding still receives the clicks.
		bleConnectStatusView.setOnClickListener(v -> {
            if(cameraUiEvent != null)
                cameraUiEvent.onBleStatusClick();
        });

		// The frame-transform button gets its handler even when the feature switch kept it out of
		// the container in initViews.
		videoFrameTransformBtn.setOnClickListener(v -> {
            if(cameraUiEvent != null)
                cameraUiEvent.onVideoFrameTransformClick();
        });
	}

	/**
	 * 创建调试面板
	 * */
	public final void createDebugPanel() {
		// Builds a scroll view between the top and bottom bars, with raw pixel margins of 40 above
		// and 180 below, and places the multi-line debug text inside it; calling it again adds a
		// second panel.
		ScrollView scrollView = new ScrollView(context);
		ViewUtils.generateId(scrollView);
		ConstraintLayout.LayoutParams scrollViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
		scrollViewParams.leftToLeft = containLayout.getId();
		scrollViewParams.rightToRight = containLayout.getId();
		scrollViewParams.bottomToTop = cameraBottomView.getId();
		scrollViewParams.topToBottom = cameraTopView.getId();
		scrollViewParams.topMargin = 40;
		scrollViewParams.bottomMargin = 180;
		containLayout.addView(scrollView,scrollViewParams);
		//text
		tvDebugInfo = new TextView(context);
		ViewUtils.generateId(tvDebugInfo);
		// Multi-line white centred text, so debug output can span many lines inside the scroll
		// view.
		tvDebugInfo.setSingleLine(false);
		tvDebugInfo.setTextColor(Color.WHITE);
		tvDebugInfo.setGravity(Gravity.CENTER);
		tvDebugInfo.setText("测试");
		ConstraintLayout.LayoutParams tvDebugInfoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
		tvDebugInfoParams.leftToLeft =  scrollView.getId();
		tvDebugInfoParams.rightToRight = scrollView.getId();
		tvDebugInfoParams.bottomToTop = scrollView.getId();
		tvDebugInfoParams.topToBottom = scrollView.getId();
		tvDebugInfoParams.leftMargin = 30;
		//debug info
		scrollView.addView(tvDebugInfo,tvDebugInfoParams);
	}

	/**
	 * [体验气泡]展示
	 * */
	public void showExperimentBubble(View anchor, BubbleLayout.Look look) {
		//已经存在气泡, 不重复执行
        if(this.experimentBubbleView != null)
            return;
        // The bubble covers the whole main container, gets the anchor and arrow look from the
        // caller and the experimental-features caption from resources, and starts at alpha 0 with
        // no animation here.
        this.experimentBubbleView = new JXBubView(context);
        BubbleConfig configure = new BubbleConfig(anchor,look, Color.argb(255,85,85,255),context.getString(R.string.experimental_features_caption), Color.WHITE,14,100);
        this.experimentBubbleView.setConfigure(configure);
        int rot90 = orientation;
        this.experimentBubbleView.setAlpha(0);
        // Rotated to the orientation at creation; later orientation changes remove the bubble
        // instead of rotating it.
        this.experimentBubbleView.rotateTo(rot90);
        //约束布局入参
        ConstraintLayout.LayoutParams experimentBubbleViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT);
        experimentBubbleViewParams.leftToLeft = containLayout.getId();
        experimentBubbleViewParams.rightToRight = containLayout.getId();
        experimentBubbleViewParams.topToTop = containLayout.getId();
        experimentBubbleViewParams.bottomToBottom = containLayout.getId();
        //add
        containLayout.addView(experimentBubbleView,experimentBubbleViewParams);
	}

	/**
	 * [隐藏气泡]
	 * */
	public void hideExperimentBubble() {
        // Makes the bubble INVISIBLE before removing it and clears the field, so
        // showExperimentBubble can create a new one.
        if(this.experimentBubbleView == null)
            return;
		this.experimentBubbleView.setVisibility(View.INVISIBLE);
        this.containLayout.removeView(this.experimentBubbleView);
        this.experimentBubbleView = null;
	}

	/**
	 * 切换旋转模式
	 * */
	public void setRotation(int rotation) {
		//已设置不执行
        if(this.rotation == rotation)
            return;
        //记录
        this.rotation = rotation;
		//更新方向视图
		updateOrientationViews();
	}

	/**
	 * 展示手势追踪解说
	 * */
	public void showHandTrackExplain() {
        // Returns when the explain view exists; otherwise all panels are closed first so the
        // explain view is the only one open.
        if(this.handTrackExplainView != null)
            return;
        hideAllPanels();
        //主容器id
        int pId = containLayout.getId();
        this.handTrackExplainView = new JXHandTrackExplainView(context);
        ConstraintLayout.LayoutParams handTrackExplainParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        handTrackExplainParams.leftToLeft = pId;
        handTrackExplainParams.rightToRight = pId;
        handTrackExplainParams.bottomToBottom = pId;
        handTrackExplainParams.topToTop = pId;
        // Centred on all four container edges, the explain view takes 80 percent of the container
        // width and 32 percent of its height.
        handTrackExplainParams.matchConstraintPercentWidth = 0.8f;
        handTrackExplainParams.matchConstraintPercentHeight = 0.32f;
        containLayout.addView(this.handTrackExplainView,handTrackExplainParams);
		//生成id
		ViewUtils.generateId(this.handTrackExplainView);
		// An id is generated before rotating so the view can be referenced by constraints;
		// rotation is not animated on first show.
		this.handTrackExplainView.rotateTo(orientation,false);
	}

    /**
     * 隐藏手势追踪解说
 * */
    public void hideHandTrackExplain() {
        // Removes the explain view at once and clears the field.
        if(this.handTrackExplainView == null)
            return;
        containLayout.removeView(this.handTrackExplainView);
        this.handTrackExplainView = null;
    }

	/**
	 * 展示水平线, 依方向设置角度
	 * */
	public void showHorizontalLine(int orientation) {
		// Only one horizontal line exists at a time; while one is shown, a call with a new
		// orientation changes nothing, and onLineAngleChanged updates the angle instead.
		if (horizontalLineView != null) {
			return;
		}
		int pId = overlayLayout.getId();
		horizontalLineView = new JXHorizontalLineView(context);
		int angle = 0;
		ConstraintLayout.LayoutParams lineParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
		lineParams.leftToLeft = pId;
		lineParams.rightToRight = pId;
		lineParams.topToTop = pId;
		lineParams.bottomToBottom = pId;
		// Centred in the overlay at 40 percent of its width, with the other side tied to it by the
		// W,1:2 ratio string.
		lineParams.matchConstraintPercentWidth = 0.4f;
		lineParams.dimensionRatio = "W,1:2";
		// Orientation 0 keeps angle 0, 2 gives 90, 3 gives -90 and 1 gives 180; any other value
		// also stays at 0.
		if (orientation != 0) {
			if (orientation == 2) {
				angle = 90;
			} else if (orientation == 3) {
				angle = -90;
			} else if (orientation == 1) {
				angle = 180;
			}
		}
		horizontalLineView.setLineAngle(angle);
		overlayLayout.addView(horizontalLineView, lineParams);
	}

	/**
	 * Removes the line from the overlay layer and clears the field.
	 */
	public void hideHorizontalLine() {
		if (horizontalLineView != null) {
			overlayLayout.removeView(horizontalLineView);
			horizontalLineView = null;
		}
	}

	/**
	 * 重置方向
	 * */
	public final void resetOrientation() {
        // Only resets the stored value and rotates no child, so a later onOrientationChanged with
        // 0 is skipped as unchanged while any other value rotates everything.
        this.orientation = 0;
	}

	/**
	 * 隐藏设置, 美颜, 全景面板
	 * */
	@Override
	public void onPanelsCollapsed() {
		if(getSettingMenuView() != null)
			hideSettingMenu();
		if(getBeautyAndFilterView() != null)
			hideBeautyAndFilter();
		if(getPanoramaNormalView() != null) {
			hidePanorama();
		}
		if (cameraUiEvent != null) {
			cameraUiEvent.onPanelsCollapsed();
		}
	}

	/**
	 * 初始化views
	 * */
	public final void initViews() {
		//显示参数
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		//屏幕密度
		float density = screenInfo.screen_Density;
		// The square-corner style switches badge corners to a fixed 4 dp radius instead of a pill
		// radius of half the 25 dp item height.
		boolean isClampRange = UiStyle.isSquareCorner();
		//圆角尺寸
		int roundRadius1 = (int)(4.0f*density);
		// 父容器id
		int pId = getId();
		// 预览层
		previewLayout = new ConstraintLayout(context);
		ViewUtils.generateId(previewLayout);
		// Preview and touch layers are added first and are disabled; the extend container added
		// after them lies above both.
		previewLayout.setEnabled(false);
		ConstraintLayout.LayoutParams previewLayoutConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		previewLayoutConstraintParams.leftToLeft = pId;
		previewLayoutConstraintParams.rightToRight = pId;
		previewLayoutConstraintParams.topToTop = pId;
		previewLayoutConstraintParams.bottomToBottom = pId;
		previewLayout.setLayoutParams(previewLayoutConstraintParams);
		addView(previewLayout);
		// touch层
		touchLayout = new ConstraintLayout(context);
		ViewUtils.generateId(touchLayout);
		touchLayout.setEnabled(false);
		ConstraintLayout.LayoutParams touchLayoutConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		touchLayoutConstraintParams.leftToLeft = pId;
		touchLayoutConstraintParams.rightToRight = pId;
		touchLayoutConstraintParams.topToTop = pId;
		touchLayoutConstraintParams.bottomToBottom = pId;
		touchLayout.setLayoutParams(touchLayoutConstraintParams);
		addView(touchLayout);
		// 扩展容器
		extendContainView = new JXExtendContainView(context);
		ConstraintLayout.LayoutParams extendLayoutConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		extendLayoutConstraintParams.leftToLeft = pId;
		extendLayoutConstraintParams.rightToRight = pId;
		extendLayoutConstraintParams.topToTop = pId;
		extendLayoutConstraintParams.bottomToBottom = pId;
		extendContainView.setLayoutParams(extendLayoutConstraintParams);
		addView(extendContainView);
		//容器
		ViewGroup extendLayout = extendContainView.contentLayout;
		// overlay层: 网格, 聚焦, zoom...
		overlayLayout = new ConstraintLayout(context);
		ViewUtils.generateId(overlayLayout);
		ConstraintLayout.LayoutParams overlayLayoutConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		overlayLayoutConstraintParams.leftToLeft = pId;
		overlayLayoutConstraintParams.rightToRight = pId;
		overlayLayoutConstraintParams.topToTop = pId;
		overlayLayoutConstraintParams.bottomToBottom = pId;
		overlayLayout.setLayoutParams(overlayLayoutConstraintParams);
        extendLayout.addView(overlayLayout);
		// customModule 层
		customModuleLayout = new ConstraintLayout(context);
		ViewUtils.generateId(customModuleLayout);
		ConstraintLayout.LayoutParams customModuleLayoutConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		customModuleLayoutConstraintParams.leftToLeft = pId;
		customModuleLayoutConstraintParams.rightToRight = pId;
		customModuleLayoutConstraintParams.topToTop = pId;
		customModuleLayoutConstraintParams.bottomToBottom = pId;
		customModuleLayout.setLayoutParams(customModuleLayoutConstraintParams);
        extendLayout.addView(customModuleLayout);
		// 主容器
		containLayout = new ConstraintLayout(context);
		ViewUtils.generateId(containLayout);
		// 主容器id
		int cId = containLayout.getId();
		ConstraintLayout.LayoutParams contentConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		contentConstraintParams.leftToLeft = pId;
		contentConstraintParams.rightToRight = pId;
		contentConstraintParams.topToTop = pId;
		contentConstraintParams.bottomToBottom = pId;
		containLayout.setLayoutParams(contentConstraintParams);
        extendLayout.addView(containLayout);
		/*-
		1...顶部操作栏
		*/
		cameraTopView = new JXCameraTopView(context);
		// The top bar is 44 dp tall, for example 132 px at density 3, and pinned to the top of the
		// main container.
		ConstraintLayout.LayoutParams topViewConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int)(44*density));
		topViewConstraintParams.leftToLeft = cId;
		topViewConstraintParams.rightToRight = cId;
		topViewConstraintParams.topToTop = cId;
		cameraTopView.setLayoutParams(topViewConstraintParams);
        containLayout.addView(cameraTopView);
		/*-
		2...底部操作栏
		*/
		cameraBottomView = new JXCameraBottomView(context);
		// The bottom bar height is 15 percent of the display height in pixels, for example 2340
		// gives 351 px; the zoom slider below uses the same fraction.
		ConstraintLayout.LayoutParams bottomViewConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int)(dm.heightPixels*0.15));
		bottomViewConstraintParams.leftToLeft = cId;
		bottomViewConstraintParams.rightToRight = cId;
		bottomViewConstraintParams.bottomToBottom = cId;
		cameraBottomView.setLayoutParams(bottomViewConstraintParams);
		containLayout.addView(cameraBottomView);
		//菜单
		funcTextMenuView = cameraBottomView.getMenuSliderView();
		//bottom监听
		cameraBottomView.listener = this;
		//top监听
		cameraTopView.setListener(this);
		/*-
		3....视蒙view
		*/
		visualEffectView = new JXVisualEffectView(context);
		// The cover and the grid are only created here; attachPreviewViews puts them into the
		// preview layer next to the texture.
		ViewUtils.generateId(visualEffectView);
		// 默认隐藏
		visualEffectView.setVisibility(View.INVISIBLE);
		/*-
		4...网格
		*/
		gridView = new JXGridView(context);
		ViewUtils.generateId(gridView);
		// 闪光灯光效 view
		cameraLightningView = new JXCameraLightningView(context);
		// 位于overlay的最底层
		overlayLayout.addView(cameraLightningView, 0);
		ViewUtils.generateId(cameraLightningView);
		// touch事件处理view
		touchEventView = new JXTouchEventView(context);
		ConstraintLayout.LayoutParams touchEventViewConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		// The touch view fills the touch layer and sends gestures to this class, which relays them
		// to the UI listener.
		touchLayout.addView(touchEventView, touchEventViewConstraintParams);
		//监听
		touchEventView.setGestureListener(this);
		//定时拍照
		countDownView = new JXCountDownView(context);
		ConstraintLayout.LayoutParams countDownViewConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		// The countdown view has MATCH_PARENT params without constraints and covers the main
		// container.
		containLayout.addView(countDownView, countDownViewConstraintParams);
		/*-
		//视频录制 时间显示view
		*/
		videoRecordTimeView = new JXVideoRecordView(containLayout.getContext());
		videoRecordTimeView.setFocusable(false);
		// The 25 dp item height, 75 px at density 3, sets the record-time view height and the BLE
		// badge offset and pill radius.
		float itemHeight = 25*density;
		int itemSize = (int)itemHeight;
		//约束, 父级, 离 顶部尺寸
		ConstraintLayout.LayoutParams videoRecordTimeViewConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,itemSize);
		videoRecordTimeViewConstraintParams.leftToLeft = cId;
		videoRecordTimeViewConstraintParams.rightToRight = cId;
		videoRecordTimeViewConstraintParams.topToTop = cId;
		// The record-time view sits 15 dp below the top navigation height taken from resources.
		videoRecordTimeViewConstraintParams.topMargin = (int)(15*density+context.getResources().getDimension(R.dimen.camera_topNav_height));
		videoRecordTimeView.setPadding(10, 0, 20, 0);
		containLayout.addView(videoRecordTimeView, videoRecordTimeViewConstraintParams);
		//默认隐藏
		ViewUtils.generateId(videoRecordTimeView);
		// Starts at alpha 0 and hidden until recording is shown.
		videoRecordTimeView.setAlpha(0);
		videoRecordTimeView.hide();
		/*-
		6...BLE连接状态
		*/
		bleConnectStatusView = new JXBleConnectStatusView(context);
		bleConnectStatusView.setFocusable(false);
		//圆角弧度
		bleConnectStatusView.setBackgroundRadius(isClampRange ? roundRadius1 : itemSize/2);
		//add into
		containLayout.addView(bleConnectStatusView);
		// The BLE badge is 40 by 31 dp, placed at the top navigation height plus 25 dp from the
		// container top and inset by the corner radius on the right.
		ConstraintLayout.LayoutParams bleConnectStatusViewConstraintParams = new ConstraintLayout.LayoutParams((int)(40 * density), (int)(31 * density));
		bleConnectStatusViewConstraintParams.topToTop = cId;
		bleConnectStatusViewConstraintParams.rightToRight = cId;
		bleConnectStatusViewConstraintParams.topMargin = (int)(context.getResources().getDimension(R.dimen.camera_topNav_height)+itemHeight);
		bleConnectStatusViewConstraintParams.rightMargin = roundRadius1;
		bleConnectStatusView.setLayoutParams(bleConnectStatusViewConstraintParams);
		// Resets the BLE badge to its starting state after its layout params are applied.
		bleConnectStatusView.resetState();
		/*-
		//6.1 显示电量
		*/
		showElectricityView = new JXShowElectricityView(context);
		showElectricityView.setFocusable(false);
		//圆角弧度
		showElectricityView.setBackgroundRadius(isClampRange ? roundRadius1 : (int)(itemHeight/2f));
		//位于蓝牙连接状态下方
		ConstraintLayout.LayoutParams showElectricityViewConstraintParams = new ConstraintLayout.LayoutParams((int)(40*density), ConstraintLayout.LayoutParams.WRAP_CONTENT);
		// The battery badge hangs 3 dp below the BLE badge, so moving the BLE badge moves it too.
		showElectricityViewConstraintParams.topToBottom = bleConnectStatusView.getId();
		showElectricityViewConstraintParams.rightToRight = cId;
		showElectricityViewConstraintParams.topMargin = (int)(3*density);
		showElectricityViewConstraintParams.rightMargin = roundRadius1;
		containLayout.addView(showElectricityView, showElectricityViewConstraintParams);
		// The id is generated here because the frame-transform button below is constrained to this
		// badge.
		ViewUtils.generateId(showElectricityView);
		/*-
		7...轨迹选择
		*/
		trackChoiceView = new JXTrackChoiceView(context, null, ".Camera");
		ConstraintLayout.LayoutParams trackChoiceViewConstraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
		//宽度占比
		trackChoiceViewConstraintParams.matchConstraintPercentWidth = 0.6f;
		trackChoiceViewConstraintParams.leftToLeft = cId;
		trackChoiceViewConstraintParams.rightToRight = cId;
		trackChoiceViewConstraintParams.topToTop = cId;
		trackChoiceViewConstraintParams.bottomToBottom = cId;
		//add into
		trackChoiceView.setLayoutParams(trackChoiceViewConstraintParams);
		containLayout.addView(trackChoiceView);
		//默认隐藏
		trackChoiceView.hide();
		/*-
		8...聚焦
		*/
		focusView = new JXFocusView(context);
		// A 140 dp square focus marker in the overlay, invisible until a focus event shows it.
		ConstraintLayout.LayoutParams focusViewParams = new ConstraintLayout.LayoutParams((int)(140 * density), (int)(140 * density));
		overlayLayout.addView(focusView, focusViewParams);
		//默认不显示
		focusView.setVisibility(View.INVISIBLE);
		int dp20 = (int)(20*density);
		int dp10 = (int)(10*density);
		int dp35 = (int)(35*density);
		/*-
		9...手势追踪图标
		*/
		handTrackBtn = new JXHandTrackBtn(context);
		// The zero size is replaced just below by a 50 dp square placed 20 dp from the left and 40
		// dp above the bottom bar.
		ConstraintLayout.LayoutParams handTrackBtnLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
		handTrackBtnLayoutParams.leftToLeft = cId;
		//位于底部栏上方
		handTrackBtnLayoutParams.bottomToTop = cameraBottomView.getId();
		handTrackBtnLayoutParams.leftMargin = dp20;
		handTrackBtnLayoutParams.bottomMargin = (int)(40 * density);
		int dp50 = (int)(50*density);
		handTrackBtnLayoutParams.height = handTrackBtnLayoutParams.width = dp50;
		containLayout.addView(handTrackBtn, handTrackBtnLayoutParams);
		// The button's starting state is set before its listener is attached, so setting up state
		// does not call back into this class.
		handTrackBtn.initState();
		//手势追踪 图标按钮 监听
		handTrackBtn.setListener(this);
		/*-
		//10...自动参数view
		*/
		autoParameterView = new JXAutoParameterView(context, AutoParameterConfig.create());
		autoParameterView.setEnabled(false);
		// 260 by 20 dp, centred horizontally and 10 dp above the bottom bar; that 10 dp margin
		// also enters the zoom slider's position.
		ConstraintLayout.LayoutParams autoParameterViewZoomSeekBarLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
		autoParameterViewZoomSeekBarLayoutParams.leftToLeft = cId;
		autoParameterViewZoomSeekBarLayoutParams.rightToRight = cId;
		autoParameterViewZoomSeekBarLayoutParams.bottomToTop = cameraBottomView.getId();
		autoParameterViewZoomSeekBarLayoutParams.bottomMargin = dp10;
		autoParameterViewZoomSeekBarLayoutParams.width = (int)(260*density);
		autoParameterViewZoomSeekBarLayoutParams.height = dp20;
		containLayout.addView(autoParameterView, autoParameterViewZoomSeekBarLayoutParams);
		/*-
		//11...视频切换 按钮
		*/
		boolean showItem = FeatureSwitch.isVideoFrameTransformEnabled();
		videoFrameTransformBtn = new JXVideoFrameTransformBtn(context);
		videoFrameTransformBtn.setBackgroundRadius(isClampRange ? roundRadius1 : (int)(itemHeight/2f));
		if(showItem) {
			ConstraintLayout.LayoutParams videoFrameTransformBtnLayoutParams = new ConstraintLayout.LayoutParams((int)(40 * density), (int)(31 * density));
			// Reuses the battery badge's 3 dp top margin, so the three right-side badges stack
			// with equal gaps.
			videoFrameTransformBtnLayoutParams.topMargin = showElectricityViewConstraintParams.topMargin;
			videoFrameTransformBtnLayoutParams.rightMargin = roundRadius1;
			//位于电量view下方
			videoFrameTransformBtnLayoutParams.topToBottom = showElectricityView.getId();
			videoFrameTransformBtnLayoutParams.rightToRight = cId;
			//add into
			containLayout.addView(videoFrameTransformBtn, videoFrameTransformBtnLayoutParams);
		}
		else {
			//默认不显示
			videoFrameTransformBtn.setVisibility(View.INVISIBLE);
		}
		/*-
		//12...zoom seek bar
		*/
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		//真实屏幕宽度
		int width = screenInfo.screen_RealWidth;
		// Height comes from display metrics, while width is the real screen width from screen
		// info, so the two sources can differ on devices with system bars.
		int height = displayMetrics.heightPixels;
		//底部栏高度
		int bottomHeight = (int)(height * 0.15);
		//start-end
		int startEndSpacing = (int)(2*density);
		//间隔
		int vSpacing = (int)(5*density);
		//滑块高度
		int sHeight = dp35;
		//滑块宽度
		int sWidth = (int)(width * 0.6);
		//水平居中
		int startX = (width - sWidth) / 2;
		// Worked example at density 3 on 1080 by 2340: bottomHeight 351, slider 648 by 105, startX
		// 216, startY 2340 minus 351, 60, 30 and 105, which is 1794.
		int startY = height - bottomHeight - dp20 - autoParameterViewZoomSeekBarLayoutParams.bottomMargin - sHeight;
		Rect rect1 = new Rect(startX,startY,startX+sWidth,startY+sHeight);
		// This first rect uses the display height as an estimate; the posted block below replaces
		// it once the overlay has been measured.
		zoomView = new JXZoomView(context, null, rect1, new ZoomConfig());
		ConstraintLayout.LayoutParams zoomSeekBarLayoutParams = new ConstraintLayout.LayoutParams(sWidth,sHeight);
		zoomSeekBarLayoutParams.leftMargin = startX;//left
		zoomSeekBarLayoutParams.topMargin = startY;//top
		zoomSeekBarLayoutParams.leftToLeft = overlayLayout.getId();//依父
		zoomSeekBarLayoutParams.topToTop = overlayLayout.getId();//依父
		zoomView.setLayoutParams(zoomSeekBarLayoutParams);
		overlayLayout.addView(zoomView);
		//需要等待宽高
		ConstraintLayout targetView = overlayLayout;
		// Posted so it runs after layout, when the overlay has a real height; it also subtracts a
		// 5 dp gap, so with an overlay height of 2340 and density 3 the top becomes 1779 instead
		// of 1794.
		overlayLayout.post(() -> {
            //获取容器高度后, 刷新
            int sTop1 = targetView.getHeight() - bottomHeight - dp20 - dp10 - sHeight - vSpacing;
            Rect rect2 = new Rect(startX,sTop1,sWidth + startX,sTop1+sHeight);
            //中点X
            int centerX = rect2.centerX();
            //中点Y
            int centerY = rect2.centerY();
            //滑块中点
            Point c = new Point(centerX, centerY);
            //结束点 left
            Point p1 = new Point(startEndSpacing + dp20 + sHeight/2,height/2);
            //结束点 right
            Point p2 = new Point(width - startEndSpacing - dp20 - sHeight/2,height/2);
            //start 点
            Point p0 = new Point(startEndSpacing + dp20 + (int)(44*density) + sHeight/2,height/2);
            //zoomView 参数更新
            zoomView.sliderRect = rect2;
            zoomView.centerPoint = c;
            zoomView.leftPoint = p1;
            zoomView.rightPoint = p2;
            zoomView.startPoint = p0;
            //更新layout参数, 以left, top为准
            ViewGroup.MarginLayoutParams zoomViewLayoutParams1 = (ConstraintLayout.LayoutParams)zoomView.getLayoutParams();
            zoomViewLayoutParams1.leftMargin = startX;
            zoomViewLayoutParams1.topMargin = sTop1;
        });
		//点击监听
		bindClickListeners();
		//更新布局方向
		updateOrientationViews();
	}

	/**
	 * [底部操作栏]录像开始
	 * */
	@Override
	public void onRecordingStarted(){
        // Forwards the recording start from the bottom bar when a listener is set.
        if(cameraUiEvent != null)
            cameraUiEvent.onRecordingStarted();
	}

	/**
	 * 展示手动参数面板
	 * */
	public void showManualParameter(int mode, ArrayList<ManualParameterGroup> groups, ArrayList<ManualParameterValue> values, ArrayList<ManualParameterRange> ranges, HashMap<Integer, Boolean> enabledMap) {
		// Returns when the panel is already shown, so the hideManualParameter call below always
		// finds the field null.
		if (manualParameterView != null) {
			return;
		}
		float density = screenInfo.screen_Density;
		int pId = containLayout.getId();
		hideManualParameter();
		manualParameterView = new JXManualParameterView(context);
		// 90 percent of the container width, 100 dp tall, 70 dp above the bottom bar.
		ConstraintLayout.LayoutParams manualParameterParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, 0);
		manualParameterParams.leftToLeft = pId;
		manualParameterParams.rightToRight = pId;
		manualParameterParams.bottomToTop = cameraBottomView.getId();
		manualParameterParams.bottomMargin = (int)(70*density);
		manualParameterParams.matchConstraintPercentWidth = 0.9f;
		manualParameterParams.height = (int)(density*100);
		containLayout.addView(manualParameterView, manualParameterParams);
		ViewUtils.generateId(manualParameterView);
		// Groups, values, ranges and enabled states are passed before the mode is set; the panel
		// starts at alpha 0 and no animation is started here.
		manualParameterView.setGroups(groups);
		manualParameterView.setValues(values);
		manualParameterView.setRanges(ranges);
		manualParameterView.setEnabledStates(enabledMap);
		manualParameterView.setAlpha(0);
		manualParameterView.setMode(mode);
		//通知 显示
		ToastUtils.post(context, "Key_CameraActivity_View_CameraManualParameter_ShowOrHidden", 0, null);
	}

	/**
	 * Before the top menu action is forwarded, the setting menu and resolution panels are closed.
	 */
	@Override
	public void onTopMenuAction() {
		if(getSettingMenuView() != null)
			hideSettingMenu();
		if(getResolutionView() != null)
			hideResolutionView();
		if (cameraUiEvent != null) {
			cameraUiEvent.onTopMenuAction();
		}
	}

	public void hideManualParameter() {
		// Removes the panel at once, clears the field and posts the hide key with 1.
		if (manualParameterView != null) {
			containLayout.removeView(manualParameterView);
			manualParameterView = null;
			//通知 隐藏
			ToastUtils.post(context, "Key_CameraActivity_View_CameraManualParameter_ShowOrHidden", 1, null);
		}
	}

	/**
	 * Only constructs the instructions view; attachOperatingInstructions must run afterwards to
	 * place it on screen.
	 */
	public void createOperatingInstructions() {
		if (operatingInstructionsView != null) {
			return;
		}
		operatingInstructionsView = new JXOperatingInstructionsView(context, null);
	}

	public void removeOperatingInstructions() {
		if (operatingInstructionsView == null) {
			return;
		}
		((FrameLayout) ((BaseActivity) context).getWindow().getDecorView()).removeView(operatingInstructionsView);
		operatingInstructionsView = null;
	}

	public JXAutoParameterView getAutoParameterView() {
		return autoParameterView;
	}

	@Nullable
    public JXBeautyAndFilterView getBeautyAndFilterView() {
        return beautyAndFilterView;
    }

	public JXBleConnectStatusView getBleConnectStatusView() {
		return bleConnectStatusView;
	}

	@Nullable
	public JXBleSimplifySearchDialog getBleSimplifySearchDialog() {
		return bleSimplifySearchDialog;
	}

	public JXBleTemplateModalView getBleTemplateModalView() {
		return bleTemplateModalView;
	}

	public JXCameraBottomView getCameraBottomView() {
		return cameraBottomView;
	}

	@Nullable
	public JXCameraQrCodeScanView getCameraQrCodeScanView() {
		return cameraQrCodeScanView;
	}

	public JXCameraTopView getCameraTopView() {
		return cameraTopView;
	}

	public ConstraintLayout getContainView() {
		return containLayout;
	}

	public JXCountDownView getCountDownView() {
		return countDownView;
	}

	public ConstraintLayout getCustomModuleUIRootView() {
		return customModuleLayout;
	}

	@Nullable
	public JXBubView getExperimentBubbleView() {
		return experimentBubbleView;
	}

	public JXExtendContainView getExtendContainView() {
		return extendContainView;
	}

	public JXFocusView getFocusView() {
		return focusView;
	}

	public JXTextMenuSliderView getFuncTextMenuView() {
		return funcTextMenuView;
	}

	public JXGridView getGridView() {
		return gridView;
	}

	public JXHandTrackBtn getHandTrackBtn() {
		return handTrackBtn;
	}

	public JXHandTrackExplainView getHandTrackExplainView() {
		return handTrackExplainView;
	}

	public ImageView getImageReaderView() {
		return imageReaderView;
	}

	@Nullable
	public JXManualParameterView getManualParameterView() {
		return manualParameterView;
	}

	@Nullable
	public JXOperatingInstructionsView getOperatingInstructionsView() {
		return operatingInstructionsView;
	}

	@Nullable
	public JXPanoramaNormalView getPanoramaNormalView() {
		return panoramaNormalView;
	}

	/**
	 * Creates the texture lazily with the preview layer's context, so it needs initViews to have
	 * run; attachPreviewViews expects this to have been called first.
	 */
	public JXGLTextureView getPreviewTextureView() {
		if (previewTextureView == null) {
			previewTextureView = new JXGLTextureView(previewLayout.getContext());
			ViewUtils.generateId(previewTextureView);
		}
		return previewTextureView;
	}

	@Nullable
	public JXResolutionView getResolutionView() {
		return this.resolutionView;
	}

	@Nullable
	public JXSettingMenuView getSettingMenuView() {
        return this.settingMenuView;
    }

	public JXShowElectricityView getShowElectricityView() {
		return showElectricityView;
	}

	public JXTemplateModalView getTemplateModalCameraLensView() {
		return cameraLensModalView;
	}

	public JXTemplateModalView getTemplateModalCameraSettingView() {
		return cameraSettingModalView;
	}

	public JXTouchEventView getTouchEventView() {
		return touchEventView;
	}

	public JXTrackChoiceView getTrackChoiceView() {
		return trackChoiceView;
	}

	@Nullable
	public JXTrackFramingView getTrackFramingView() {
		return trackFramingView;
	}

	@Nullable
	public TextView getTvDebugInfo() {
		return tvDebugInfo;
	}

	public JXVideoFrameTransformBtn getVideoFrameTransformBtn() {
        return videoFrameTransformBtn;
    }

	@Nullable
	public JXVideoFrameTransformChoiceView getVideoFrameTransformChoiceView() {
		return videoFrameTransformChoiceView;
	}

	@Nullable
	public JXVideoFrameTransformExplainView getVideoFrameTransformExplainView() {
		return videoFrameTransformExplainView;
	}

	@Nullable
	public JXVideoFrameTransformQRCodeView getVideoFrameTransformQRCodeView() {
		return videoFrameTransformQRCodeView;
	}

	public JXVideoRecordView getVideoRecordTimeView() {
		return videoRecordTimeView;
	}

	public JXVisualEffectView getVisualEffectView() {
		return visualEffectView;
	}

	public JXZoomView getZoomView() {
		return zoomView;
	}

	/**
     * 模式切换, 通知执行; 无监听时返回true
     *
     * @param range  区域
     * @param newFlag 新模式标记
*/
	@Override
	public boolean onModeChanged(int range,boolean newFlag){
		// Lets the UI listener accept or reject the mode change; with no listener the change is
		// allowed by returning true.
		if(cameraUiEvent != null)
			return cameraUiEvent.onModeChanged(range, newFlag);
		return true;
	}

	/**
	 * 将操作说明加入 decorView
	 * */
	public void attachOperatingInstructions() {
		// Does nothing until createOperatingInstructions has made the view; each call adds it to
		// the activity's decor view at full window size.
		if (operatingInstructionsView == null) {
			return;
		}
		ViewGroup decorView = (FrameLayout) ((BaseActivity) context).getWindow().getDecorView();
		decorView.addView(
				operatingInstructionsView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT
				)
		);
	}

	/**
	 * [底部操作栏]录像结束
	 * */
	@Override
	public void onRecordingFinished(){
        // Forwards the recording end from the bottom bar when a listener is set.
        if(cameraUiEvent != null)
            cameraUiEvent.onRecordingFinished();
	}

	// 全景 ui 展示
	public void showPanorama() {
		// 已存在 ui 效果
		if (panoramaNormalView != null)
            return;
		// 隐藏所有动画面板
		hideAllPanels();
		// main parent ref
		int pId = containLayout.getId();
		float density = screenInfo.screen_Density;
		int realWidth = screenInfo.screen_RealWidth;
		int dp110 = (int)(110f*density);
		PanoramaConfig configure = new PanoramaConfig(context);
		panoramaNormalView = new JXPanoramaNormalView(context, null, configure);
		// The panel is as wide as the real screen and 110 dp tall, placed right under the top bar.
		ConstraintLayout.LayoutParams panoramaNormalViewLayoutParams = new ConstraintLayout.LayoutParams(realWidth,dp110);
		panoramaNormalViewLayoutParams.leftToLeft = pId;
		panoramaNormalViewLayoutParams.rightToRight = pId;
		panoramaNormalViewLayoutParams.topToBottom = cameraTopView.getId();
		//应用
		containLayout.addView(panoramaNormalView,panoramaNormalViewLayoutParams);
		panoramaNormalView.rotateTo(orientation);
		panoramaNormalView.setVisibility(View.VISIBLE);
		//初始隐藏
		panoramaNormalView.setAlpha(0);
		//相对偏移
		int toY1 = (int)(dp110+cameraBottomView.getHeight()+25*density);
		//向下动画
		AnimationUtils.slideIn(panoramaNormalView, -toY1, 0, 200, null);
        //通知 显示
        ToastUtils.post(context,"Key_CameraActivity_View_CameraPanoramaMode_ShowOrHidden", 0,null);
	}

	/**
	 * The hide key is posted right away, but the field is cleared only when the slide ends, so
	 * showPanorama returns early while the slide-out runs.
	 */
	public void hidePanorama() {
		if (panoramaNormalView == null) {
			return;
		}
		float density = screenInfo.screen_Density;
		// The exit distance uses 70 dp instead of the 110 dp used on entry: with the same numbers
		// the panel slides to minus 636.
		int dp70 = (int)(70f*density);
		//相对偏移
		int toY1 = -(int)(dp70+cameraBottomView.getHeight()+25f*density);
		//向上动画
		AnimationUtils.slideOut(panoramaNormalView, 0, toY1, 200, new AnimationUtils.AnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				// Checks the getter before removing, since another path may already have cleared
				// the field by the time the animation ends.
				if(getPanoramaNormalView() != null){
					containLayout.removeView(panoramaNormalView);
					panoramaNormalView = null;
				}
			}
		});
        //通知 隐藏
        ToastUtils.post(context,"Key_CameraActivity_View_CameraPanoramaMode_ShowOrHidden", 1,null);
	}

	/**
	 * [底部操作栏]拍照
	 * */
	@Override
	public void onSnapshotTaken() {
        // Forwards the snapshot event when a listener is set.
        if(cameraUiEvent != null)
            cameraUiEvent.onSnapshotTaken();
	}

	/**
	 * Adds a 400 by 500 pixel image view at the container's top-left once; later calls keep the
	 * existing view.
	 */
	public void showImageReader() {
		if (imageReaderView == null) {
			int pId = containLayout.getId();
			imageReaderView = new ImageView(context);
			ViewUtils.generateId(imageReaderView);
			ConstraintLayout.LayoutParams imageViewLayoutParams = new ConstraintLayout.LayoutParams(400,500);
			imageViewLayoutParams.topToTop = pId;
			imageViewLayoutParams.leftToLeft = pId;
			//应用
			imageReaderView.setLayoutParams(imageViewLayoutParams);
			containLayout.addView(imageReaderView);
		}
	}

	/**
	 * 展示设置菜单
	 * */
	public void showSettingMenu() {
        // Returns when the menu exists; otherwise it closes other panels first and creates the
        // menu below the top bar.
        if(settingMenuView != null)
            return;
        //main view id
        int pId = containLayout.getId();
        //隐藏其它面板
        hideAllPanels();
        settingMenuView = new JXSettingMenuView(context);
        ConstraintLayout.LayoutParams settingMenuViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,settingMenuView.getPortraitHeight());
        //父参考
        settingMenuViewLayoutParams.leftToLeft = pId;
        //位于顶部栏下方
        settingMenuViewLayoutParams.topToBottom = cameraTopView.getId();
        //add into
        containLayout.addView(settingMenuView,settingMenuViewLayoutParams);
		//设置父容器与顶部栏参考
		settingMenuView.setParentLayout(containLayout,cameraTopView.getId());
		//初始化布局方向
		settingMenuView.rotateTo(orientation,false);
		//隐藏 alpha
		settingMenuView.setAlpha(0);
		//展示动画
		settingMenuView.showAnimated();
        //通知 显示
        ToastUtils.post(context,"Key_CameraActivity_View_CameraSettingMenu_ShowOrHidden", 0,null);
	}

	/**
	 * 关闭设置菜单
	 * */
	public void hideSettingMenu() {
		// As with the resolution panel, the field stays set until the hide animation ends or is
		// cancelled, so showSettingMenu is blocked during the fade-out; the hide key is posted
		// right away.
		if(settingMenuView != null) {
			//隐藏动画, 结束后移除
			settingMenuView.hideAnimated(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    //解布局
                    getContainLayout(JXCameraView.this).removeView(settingMenuView);
                    //ref为空
                    settingMenuView = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //解布局
                    getContainLayout(JXCameraView.this).removeView(settingMenuView);
                    //ref为空
                    settingMenuView = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            //通知 隐藏
            ToastUtils.post(context,"Key_CameraActivity_View_CameraSettingMenu_ShowOrHidden", 1,null);
        }
	}

	@Override
	public void onTapFocus(PointF point) {
		// Forwards the tap-to-focus point when a listener is set.
		if (cameraUiEvent != null) {
			cameraUiEvent.onTapFocus(point);
		}
	}

	/**
	 * Guards against a call before initViews has created the lightning view.
	 */
	public void stopLightningEffect() {
		if (cameraLightningView == null) return;
		cameraLightningView.stopEffect();
	}

	/**
	 * Builds a type 2 template modal with the given items and the lens switch title, covering the
	 * whole container; it does not check whether a lens modal already exists.
	 */
	public void showLensSwitchModal(ArrayList<TemplateItem> cameraSetting) {
		int rot90 = orientation;
        TemplateModel cameraSettingModel = new TemplateModel();
        //模态类型
        cameraSettingModel.type = 2;
        //modal data
        cameraSettingModel.items = cameraSetting;
		//标题
		String title = context.getResources().getString(R.string.settingMenu_lenSwitch);
		ModalConfig modalConfiguration = new ModalConfig(context);
		// Copying the portrait layout over the landscape one makes the modal use the portrait
		// layout in every orientation.
		modalConfiguration.landscapeLayout = modalConfiguration.portraitLayout;
		modalConfiguration.currentLayout = modalConfiguration.portraitLayout;
        cameraLensModalView = new JXTemplateModalView(context,cameraSettingModel,title,modalConfiguration, rot90);
		// initContent runs before the modal is added to the container and before its show
		// animation.
		cameraLensModalView.initContent();
        ConstraintLayout.LayoutParams multipleModalViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT);
        multipleModalViewLayoutParams.leftToLeft = containLayout.getId();
        multipleModalViewLayoutParams.rightToRight = containLayout.getId();
        multipleModalViewLayoutParams.topToTop = containLayout.getId();
        multipleModalViewLayoutParams.bottomToBottom = containLayout.getId();
        //add
        containLayout.addView(cameraLensModalView,multipleModalViewLayoutParams);
		//展示动画
		cameraLensModalView.showAnimated();
	}

	/**
	 * 闪光灯: 隐藏设置面板与分辨率面板
	 * */
	@Override
	public void onFlashToggle() {
		// Before the flash toggle is forwarded, the setting menu and resolution panels are closed.
		if(getSettingMenuView() != null)
			hideSettingMenu();
		if(getResolutionView() != null)
			hideResolutionView();
		if (cameraUiEvent != null) {
			cameraUiEvent.onFlashToggle();
		}
	}

	public void hideLensModal() {
		// Dismisses the lens modal and clears the field, leaving view removal to the modal.
		if(cameraLensModalView != null) {
			cameraLensModalView.dismiss();
			//ref
			cameraLensModalView = null;
		}
	}

	/**
	 * Same construction as the lens modal but with type 1 and the camera setting title; both
	 * orientations use the portrait layout.
	 */
	public void showCameraSettingModal(ArrayList<TemplateItem> cameraSetting) {
        int rot90 = orientation;
        TemplateModel cameraSettingModel = new TemplateModel();
        //模态类型
      	cameraSettingModel.type = 1;
        //modal data
        cameraSettingModel.items = cameraSetting;
		//标题
		String title = context.getResources().getString(R.string.settingMenu_cameraSetting);
		ModalConfig modalConfiguration = new ModalConfig(context);
		modalConfiguration.landscapeLayout = modalConfiguration.portraitLayout;
		modalConfiguration.currentLayout = modalConfiguration.portraitLayout;
        cameraSettingModalView = new JXTemplateModalView(context, cameraSettingModel, title, modalConfiguration, rot90);
		cameraSettingModalView.initContent();
        ConstraintLayout.LayoutParams multipleModalViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT);
        multipleModalViewLayoutParams.leftToLeft = containLayout.getId();
        multipleModalViewLayoutParams.rightToRight = containLayout.getId();
        multipleModalViewLayoutParams.topToTop = containLayout.getId();
        multipleModalViewLayoutParams.bottomToBottom = containLayout.getId();
        //add
        containLayout.addView(cameraSettingModalView,multipleModalViewLayoutParams);
		//展示动画
		cameraSettingModalView.showAnimated();
	}

	@Override
	public void onPinchGesture(PointF currentPoint, PointF startPoint, float previousWidth, float currentWidth, float absDelta, float absPreviousDelta, float concurrencyFactor, float longSideConcurrency, boolean isHorizontal, boolean multiPointer) {
		// Pinch data is forwarded unchanged to the UI listener and dropped when none is set.
		if (cameraUiEvent == null) {
			return;
		}
		cameraUiEvent.onPinchGesture(currentPoint, startPoint, previousWidth, currentWidth, absDelta, absPreviousDelta, concurrencyFactor, longSideConcurrency, isHorizontal, multiPointer);
	}

	@Override
	public void onHandTrackBtnPressed(JXHandTrackBtn handTrackBtn) {
		// Forwards the hand track press when a listener is set.
		if (cameraUiEvent == null) {
			return;
		}

		cameraUiEvent.onHandTrackBtnPressed(handTrackBtn);
	}

	public void hideCameraSettingModal() {
		// Dismisses the camera setting modal and clears the field.
		if(cameraSettingModalView != null) {
			cameraSettingModalView.dismiss();
			//ref
			cameraSettingModalView = null;
		}
	}

	@Override
	public void onTapLocation(PointF point) {
		// Forwards the tapped location when a listener is set.
		if (cameraUiEvent != null) {
			cameraUiEvent.onTapLocation(point);
		}
	}

	/**
	 * Touch end is accepted but does nothing here.
	 */
	@Override
	public void onTouchEnded() {
	}

	/**
	 * 底部栏预览图
	 * */
	public void setPreviewBitmap(Bitmap previewBitmap) {
		// Passes the thumbnail to the bottom bar; needs initViews to have created it.
		cameraBottomView.setPreviewBitmap(previewBitmap);
	}

	/**
	 * 设置界面事件监听
	 * */
	public void setCameraUiEvent(CameraUiListener cameraUiEvent) {
		// A null listener is allowed; every forwarding method checks for it, and the click
		// handlers read it at click time.
		this.cameraUiEvent = cameraUiEvent;
	}

	public void hideTrackChoice() {
		// Track choice is toggled with show and hide on one view rather than by field presence, so
		// the view must already exist; hideAllPanels calls this on every run.
		if (!trackChoiceView.isShowing()) {
			return;
		}
		// 收起轨迹选择
		trackChoiceView.hide();
		// 通知 隐藏
		ToastUtils.post(context, "Key_CameraActivity_View_CameraTrackChoiceView_ShowOrHidden", 1, null);
	}

	public void showTrackChoice() {
		// Showing the track choice closes all other panels, shows and rotates it without
		// animation, then posts the show key.
		if (trackChoiceView.isShowing()) {
			return;
		}
		// 隐藏所有动画面板
		hideAllPanels();
		// 展示轨迹选择
		trackChoiceView.show();
		// 方向调整
		trackChoiceView.rotateTo(orientation, false);
		// 通知 显示
		ToastUtils.post(context, "Key_CameraActivity_View_CameraTrackChoiceView_ShowOrHidden", 0, null);
	}

	/**
	 * Returns when a framing view exists; it fills the container and animates in sized to the
	 * camera view from screen info, passing its show-or-hide key to the animation helper where the
	 * explain view passes null.
	 */
	public void showTrackFraming(int framingType) {
		if (trackFramingView != null) {
			return;
		}
		Size size=new Size(screenInfo.cameraViewWidth,screenInfo.cameraViewHeight);
		Rect bounds = new Rect(0, 0, size.getWidth(), size.getHeight());
		trackFramingView = new JXTrackFramingView(context, null, framingType);
		// 父级参考布局
		ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		constraintParams.leftToLeft = containLayout.getId();
		constraintParams.rightToRight = containLayout.getId();
		constraintParams.topToTop = containLayout.getId();
		constraintParams.bottomToBottom = containLayout.getId();
		containLayout.addView(trackFramingView, constraintParams);
		// 方向
		final int rot90 = orientation;
        /* 框选方向设置*/
        trackFramingView.rotateTo(rot90);
		/* 动画进入*/
		animateViewIn(trackFramingView, size,rot90,"Key_CameraActivity_View_CameraTrackFraming_ShowOrHidden");
	}

	@Override
	public void onTrackingCancelled() {
		// Forwards tracking cancellation when a listener is set.
		if (cameraUiEvent == null) return;
		cameraUiEvent.onTrackingCancelled();
	}

	/**
	 * Clears the field before the exit animation, like the explain view, so a new framing view can
	 * be shown while the old one animates out; its key is passed to the exit animation helper.
	 */
	public void hideTrackFraming() {
		if (trackFramingView == null) {
			return;
		}
		//适配旋转方向
		final int rot90 = orientation;
		//consume
		JXTrackFramingView consumeView = trackFramingView;
		//remove memory
		trackFramingView = null;
		//当前 相机视图 size
		Size size=new Size(screenInfo.cameraViewWidth,screenInfo.cameraViewHeight);
		// core 动画消失
		animateViewOut(consumeView, size, rot90,"Key_CameraActivity_View_CameraTrackFraming_ShowOrHidden");
	}

	@Override
	public void onResolutionViewDismiss() {
		// The resolution panel's own dismiss request goes through the same animated hide as other
		// closures.
		hideResolutionView();
	}

	/**
	 * Applies the stored rotation mode to both bars and then closes every panel, so panels reopen
	 * under the new layout.
	 */
	public void updateOrientationViews() {
		int rotation = this.rotation;
        cameraTopView.applyRotation(rotation);
        cameraBottomView.applyRotation(rotation);
		//隐藏所有动画面板
		hideAllPanels();
	}

	/**
	 * 展示切换比例选择器
	 * */
	public void showVideoFrameTransformChoice(FrameTransformChoiceConfig config) {
		//比例选择器已存在, 不显示
		if (videoFrameTransformChoiceView != null) {
			// Returns when the choice view already exists; a new one fills the container and is
			// made clickable so touches stop there.
			return;
		}
		int pId = containLayout.getId();
		//适配旋转方向
		final int rot90 = orientation;
		videoFrameTransformChoiceView = new JXVideoFrameTransformChoiceView(context, null, config);
		// 默认消耗点触事件
		videoFrameTransformChoiceView.setClickable(true);
		// 父参考布局
		ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		constraintParams.leftToLeft = pId;
		constraintParams.rightToRight = pId;
		constraintParams.topToTop = pId;
		constraintParams.bottomToBottom = pId;
		containLayout.addView(videoFrameTransformChoiceView, constraintParams);
		// Rotated to the current orientation without animation on first show.
		videoFrameTransformChoiceView.rotateTo(rot90, false);
	}

	/**
	 * 隐藏设置, 分辨率, 全景面板
	 * */
	@Override
	public void onBackgroundTap(){
		if(getSettingMenuView() != null)
			hideSettingMenu();
		if(getResolutionView() != null)
			hideResolutionView();
		if(getPanoramaNormalView() != null)
			hidePanorama();
		if (cameraUiEvent != null) {
			cameraUiEvent.onBackgroundTap();
		}
	}

	/**
	 * 隐藏美颜, 分辨率, 全景面板
	 * */
	@Override
	public void onSettingMenuAction() {
		if(getBeautyAndFilterView() != null)
			hideBeautyAndFilter();
		if(getResolutionView() != null)
			hideResolutionView();
		if(getPanoramaNormalView() != null)
			hidePanorama();
		if (cameraUiEvent != null) {
			cameraUiEvent.onSettingMenuAction();
		}
	}

	/**
	 * 隐藏 切换比例选择器ui
	 * */
	public void hideVideoFrameTransformChoice() {
		// Removes the choice view at once with no animation and clears the field.
		if (videoFrameTransformChoiceView == null) {
			return;
		}
		// 选择器直接隐藏
		containLayout.removeView(videoFrameTransformChoiceView);
		// 清除引用对象
		videoFrameTransformChoiceView = null;
	}

	/**
	 * @param context 上下文
	 * @param screenDeviceInfo 屏幕配置
	 * @param rotation 布局旋转模式
	 * */
	public JXCameraView(Context context,JXScreenInfo screenDeviceInfo,int rotation,int form) {
		// Context, screen info and rotation are stored before initViews, which reads all three;
		// orientation starts at 0.
		super(context);

		//记录上下文
		this.context=context;

		//记录屏幕配置
		this.screenInfo=screenDeviceInfo;

		//记录旋转模式
		this.rotation=rotation;
		//默认方向
		this.orientation = 0;

		//初始化视图层
		initViews();
	}
}
