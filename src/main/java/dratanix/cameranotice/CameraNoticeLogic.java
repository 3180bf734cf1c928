/*
 * Receives named camera-page notices through the activity's broadcast registry and turns them into
 * updates of overlay views, camera settings, client connection state and camera switching. The
 * constructor registers the action keys. After that, onAction passes each action to the
 * camera-state, view and lifecycle handlers in that order, and each handler acts only on the keys
 * it matches. Collaborators are looked up through the shared owner on every call, and each action
 * finally reaches the owner's current module, if any.
 */
package dratanix.cameranotice;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.annotation.NonNull;

import bluetooth.BleConnectionManager;

import app.common.ThumbnailLoader;

import app.broadcast.BroadcastRegistry;

import app.modules.FunctionModuleManager;

import app.camera5.CameraParams;

import app.camera5.CameraSettingsManager;

import app.buffer.LogUtils;

import camera.callback.ComponentProvider;

import camera.ui.CameraOverlayManager;

import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.bleConnectStatusView.JXBleConnectStatusView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.showElectricityView.JXShowElectricityView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraTopView.JXCameraTopView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;

import vft.VftSocketServer;

import device.protocol.CameraState;

import java.util.ArrayList;
import java.util.List;

public class CameraNoticeLogic implements BroadcastRegistry.Listener {
    public static final String TAG = "a";
    public static final String LOG_PREFIX = "通知Logic - ";

    /**
     * Shared source of the host, the event dispatcher and the current module; every handler reads
     * through it on each call, so it must stay set for as long as notices can arrive.
     */
    public FunctionModuleManager owner;

    public CameraNoticeLogic(FunctionModuleManager owner) {
        this.owner = owner;
        // initImageSelector(this) has to run before getImageSelector, because the registry is read
        // back only after this listener has been handed to the activity.
        BaseActivity act = owner.getHost().getActivity();
        act.initImageSelector(this);
        BroadcastRegistry registry = act.getImageSelector();
        // With no registry the constructor stops here, and none of the keys below are added.
        if (registry == null) {
            return;
        }

        List<String> noticeList = new ArrayList<>();
        // Activity 在后方使用 ValueKey_ Class Name - 类名 来标记需要跳转的页面对象
        noticeList.add("Key_CameraActivity_WillStartOtherActivityInCameraActivity");

        // 数据层管理器归与界面组件状态的处理
        noticeList.add("Key_CameraActivity_CameraModuleManagerInitComplete");
        noticeList.add("Key_CameraActivity_ValidCameraCompleteCheck");

        noticeList.add("Key_CameraActivity_OnStart");
        noticeList.add("Key_CameraActivity_OnResume");
        noticeList.add("Key_CameraActivity_OnPause");
        noticeList.add("Key_CameraActivity_OnStop");
        noticeList.add("Key_CameraActivity_onDestroy");
        noticeList.add("Key_CameraActivity_FpsWillReset");

        // 页面大组件菜单层的显示与隐藏
        noticeList.add("Key_CameraActivity_View_SettingMenu_Show");
        noticeList.add("Key_CameraActivity_View_SettingMenu_Hidden");
        noticeList.add("Key_CameraActivity_View_ManualParameter_Show");
        noticeList.add("Key_CameraActivity_View_ManualParameter_Hidden");
        noticeList.add("Key_CameraActivity_View_VideoResolution_Show");
        noticeList.add("Key_CameraActivity_View_VideoResolution_Hidden");
        noticeList.add("Key_CameraActivity_View_BeautyFilter_Show");
        noticeList.add("Key_CameraActivity_View_BeautyFilter_Hidden");
        noticeList.add("Key_CameraActivity_View_PanoramaMode_Show");
        noticeList.add("Key_CameraActivity_View_PanoramaMode_Hidden");
        noticeList.add("Key_CameraActivity_View_TrackChoiceView_Show");
        noticeList.add("Key_CameraActivity_View_TrackChoiceView_Hidden");
        noticeList.add("Key_CameraActivity_View_CameraBottom_Thumbnail_Update");
        // The keys are handed over in one addActions call; FpsWillReset is the only one that no
        // handler here matches, so it reaches only the current module.
        registry.addActions(noticeList);
    }

    /**
     * 处理来自相机状态的通知
     */
    public final void handleCameraStateNotice(String action, Intent intent) {
        // Every lookup below runs for any action, matched or not, so the recorder params must be
        // non-null whenever a notice arrives, because its status and electricity views are read at
        // once.
        ComponentProvider holder = owner.getHost();
        JXCameraManager cameraManager = holder.getCameraManager();
        CameraOverlayManager recParams = holder.getRecorderParams();
        JXBleConnectStatusView bleConnectStatusView = recParams.getBleStatusView();
        JXShowElectricityView showElectricityView = recParams.getElectricityView();
        CameraSettingsManager mediaSource = holder.getMediaSource();
        CameraEventHandler eventHandler = owner.getEventDispatcher();

        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectDeviceModel = bleManager.getConnectedDevice();
        if (action.equals("Key_CameraActivity_CameraModuleManagerInitComplete")) {
            BatteryManager bm = (BatteryManager)
                    holder.getActivity().getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY gives the phone's remaining charge as a whole percentage,
            // for example 85, and that value is shown as the phone level.
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            showElectricityView.setPhoneLevel(batLevel); // 设置手机电量
        } else if (action.equals("Key_CameraActivity_ValidCameraCompleteCheck")) {
            LogUtils.debug(TAG, LOG_PREFIX + "收到 扫描可用的摄像头CameraId完成 通知");
            LogUtils.debug(TAG, LOG_PREFIX + "开始处理蓝牙状态图标的动画状态 以及 蓝牙电量图标的状态");
            // A connected BLE device gets the steady connected icon; with none, the icon blinks
            // and the equipment battery icon is hidden.
            if (connectDeviceModel != null) {
                bleConnectStatusView.showConnectedState();
            } else {
                bleConnectStatusView.startBlinking();
                showElectricityView.hideEquipmentIcon();
            }

            LogUtils.debug(TAG, LOG_PREFIX + "开始处理专业模式组件的隐藏");
            // Pro mode cleanup runs only if its view exists: sound is switched off in the params
            // from getParams, those params are applied back, and only then is the manual parameter
            // view hidden.
            if (recParams.getProModeView() != null) {
                CameraParams params = mediaSource.getParams();
                params.soundOn = false;
                mediaSource.applyParams(params);
                recParams.hideManualParameter();
            }

            eventHandler.queryDeviceInfo();

            cameraManager.getCameraPollingManager().d();
        }
    }

    /**
     * 处理影响到 View 状态的通知
     */
    public final void handleViewNotice(String action, Intent intent) {
        // The recorder params must be non-null for every action, since getCameraTopView is called
        // before any key is compared.
        CameraOverlayManager recParams = owner.provider.getRecorderParams();
        JXCameraTopView cameraTopView = recParams.getCameraTopView();
        // Each Show key enables its top-bar button and makes the bar background opaque, and the
        // matching Hidden key reverses both; for example, SettingMenu_Show calls
        // setMenuEnabled(true) and setBackgroundTransparent(false).
        if (action.equals("Key_CameraActivity_View_SettingMenu_Show")) {
            cameraTopView.setMenuEnabled(true);
            cameraTopView.setBackgroundTransparent(false);
        } else if (action.equals("Key_CameraActivity_View_SettingMenu_Hidden")) {
            cameraTopView.setMenuEnabled(false);
            cameraTopView.setBackgroundTransparent(true);
        } else if (action.equals("Key_CameraActivity_View_VideoResolution_Show")) {
            cameraTopView.setResolutionEnabled(true);
            cameraTopView.setBackgroundTransparent(false);
        } else if (action.equals("Key_CameraActivity_View_VideoResolution_Hidden")) {
            cameraTopView.setResolutionEnabled(false);
            cameraTopView.setBackgroundTransparent(true);
        } else if (action.equals("Key_CameraActivity_View_BeautyFilter_Show")) {
            cameraTopView.setBeautyEnabled(true);
            cameraTopView.setBackgroundTransparent(false);
        } else if (action.equals("Key_CameraActivity_View_BeautyFilter_Hidden")) {
            cameraTopView.setBeautyEnabled(false);
            cameraTopView.setBackgroundTransparent(true);
        } else if (action.equals("Key_CameraActivity_View_PanoramaMode_Show")) {
            // Panorama mode only toggles the background; no top-bar button is enabled or disabled.
            cameraTopView.setBackgroundTransparent(false);
        } else if (action.equals("Key_CameraActivity_View_PanoramaMode_Hidden")) {
            cameraTopView.setBackgroundTransparent(true);
        } else if (action.equals("Key_CameraActivity_View_ManualParameter_Show")) {
            // The manual parameter keys act on the auto parameter view instead of the top bar.
            recParams.getAutoParameterView().show();
        } else if (action.equals("Key_CameraActivity_View_ManualParameter_Hidden")) {
            recParams.getAutoParameterView().hide();
        } else if (action.equals("Key_CameraActivity_View_TrackChoiceView_Show")) {

        } else if (action.equals("Key_CameraActivity_View_TrackChoiceView_Hidden")) {

        } else if (action.equals("Key_CameraActivity_View_CameraBottom_Thumbnail_Update")) {
            // The image path comes from the intent's thumbnailPath extra, and the loaded bitmap
            // replaces the bottom thumbnail.
            recParams.updateBottomBitmap(ThumbnailLoader.loadThumbnail(intent.getStringExtra("thumbnailPath")));
        }
    }

    /**
     * 处理影响到 Activity Lifecycle 状态的通知
     */
    public final void handleActivityNotice(String action, Intent intent) {
        // These are the same up-front lookups as in the camera-state handler: the recorder params
        // and its BLE status view are read for every action.
        ComponentProvider holder = owner.getHost();
        JXCameraManager cameraManager = holder.getCameraManager();
        CameraOverlayManager recParams = holder.getRecorderParams();
        JXBleConnectStatusView bleConnectStatusView = recParams.getBleStatusView();
        owner.getEventDispatcher();
        BleConnectionManager bleManager = BleConnectionManager.getInstance();
        JXDeviceModel connectDeviceModel = bleManager.getConnectedDevice();
        // Start and stop mirror each other: both read the client settings, set isActive (true on
        // start, false on stop) and apply the settings with the same two flags.
        if (action.equals("Key_CameraActivity_OnStart")) {
            VftSocketServer connector = holder.getResourceLoader();
            CameraState clientSettings = connector.getClientSettings();
            clientSettings.isActive = true;
            connector.applySettings(clientSettings, true, false);
        } else if (action.equals("Key_CameraActivity_OnResume")) {

        } else if (action.equals("Key_CameraActivity_OnPause")) {
            LogUtils.debug(TAG, LOG_PREFIX + "收到相机页 OnPause 的通知");
            // On pause, the connected icon is refreshed only when a device is connected; without
            // one, the BLE view is left as it is.
            if (connectDeviceModel != null) {
                bleConnectStatusView.showConnectedState();
            }
        } else if (action.equals("Key_CameraActivity_OnStop")) {
            LogUtils.debug(TAG, LOG_PREFIX + "收到相机页 OnStop 的通知");

            cameraManager.getCameraPollingManager().e();
            recParams.getTrackChoiceView().getRenderGroupView().setIconsAlpha(32);

            JXHandleTrackerManager trackerManager = cameraManager.getHandleTrackerManager();
            // The tracker may be absent, so it is checked for null before asking whether a hand
            // gesture is pending and cancelling it.
            if (trackerManager != null &&
                    trackerManager.getIsPendingHandleGesture()) {
                trackerManager.unPendingHandleGesture();
            }

            VftSocketServer connector = holder.getResourceLoader();
            CameraState clientSettings = connector.getClientSettings();
            clientSettings.isActive = false;
            connector.applySettings(clientSettings, true, false);
        } else if (action.equals("Key_CameraActivity_onDestroy")) {
            LogUtils.debug(TAG, LOG_PREFIX + "收到相机页 onDestroy 的通知");
            LogUtils.debug(TAG, LOG_PREFIX + "开始关闭通知");
            BaseActivity act = owner.getHost().getActivity();
            // This releases the image selector that was set up in the constructor, which is the
            // same object this listener was registered on.
            act.releaseImageSelector();
        } else if (action.equals("Key_CameraActivity_WillStartOtherActivityInCameraActivity")) {
            LogUtils.debug(TAG, LOG_PREFIX + "收到相机页 将要从相机页跳转到其他页面 的通知");
            String activityName = intent.getStringExtra("ValueKey_ActivityName");
            if (activityName == null) {
                activityName = "未知页面";
            }

            // The camera is closed only when the filter set reports it open; otherwise this key
            // does nothing here.
            if (holder.getFilterSet().isCameraOpened()) {
                LogUtils.debug(TAG, LOG_PREFIX + "相机页面准备跳转到新页面：" +
                        activityName + " - " + "现在关闭相机");

                JXCameraSwitchInfo cameraSwitchInfo = new JXCameraSwitchInfo(4);

                cameraSwitchInfo.isShowVisualEffect = false;

                // 自定义忽略的条件
                cameraSwitchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                    @Override
                    public boolean isCanIgnore(@NonNull JXCameraSwitchInfo info) {
                        if (info.isWantToCloseCameraProgress()) {
                            return true;
                        }

                        return false;
                    }
                };

                // 执行切换
                cameraManager.switchCamera(cameraSwitchInfo);
            }
        }
    }

    @Override
    public void onAction(String action, Intent intent) {
        LogUtils.debug(TAG, "收到自定义通知：" + action);

        handleCameraStateNotice(action, intent);
        handleViewNotice(action, intent);
        handleActivityNotice(action, intent);

        BaseCameraModule curModule = owner.getCurrentModule();
        if (curModule != null) {
            curModule.onAction(action, intent);
        }
    }
}
