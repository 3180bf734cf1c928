package app.camera.events;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.ble.BleManager;
import app.camera.callback.ComponentProvider;
import app.camera.ui.CameraLayoutController;
import app.camera3.CameraSettings;
import app.camera3.CameraSnapshot;
import app.gl.Logger;
import app.modulemanager.ModuleManager;
import app.notification.NotificationRegistrar;
import app.util.ThumbnailLoader;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.components.camera.JXCameraTopView;
import com.pelrono.dratanix.components.other.JXBleConnectStatusView;
import com.pelrono.dratanix.components.other.JXShowElectricityView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;

import java.util.ArrayList;

/**
 * 相机页面上，所有通知的处理逻辑
 */
public class CameraNotifyLogic
        implements NotificationRegistrar.ActionListener {
    public static final String TAG = "a";
    public static final String LOG_PREFIX = "通知Logic - ";
    public ModuleManager host;

    public CameraNotifyLogic(ModuleManager host) {
        this.host = host;

        // The popup is shown with this listener first, and its registrar is fetched only
        // afterwards.
        BaseActivity activity = this.host.getHost().getActivity();
        // 初始化通知功能
        activity.showListPopup(this);
        NotificationRegistrar notifyProxy = activity.getListPopup();
        // Without a registrar the constructor stops here and no action is registered.
        if (notifyProxy == null) {
            return;
        }

        // 动态注册上custom通知。注册上通知
        ArrayList<String> menuCustomNotifyList = new ArrayList<>();
        // Every action key matched in the handlers below is listed here. FpsWillReset matches none
        // of them and only reaches the current module.
        menuCustomNotifyList.add("Key_CameraActivity_WillStartOtherActivityInCameraActivity");
        menuCustomNotifyList.add("Key_CameraActivity_CameraModuleManagerInitComplete");
        menuCustomNotifyList.add("Key_CameraActivity_ValidCameraCompleteCheck");

        menuCustomNotifyList.add("Key_CameraActivity_OnResume");
        menuCustomNotifyList.add("Key_CameraActivity_OnPause");
        menuCustomNotifyList.add("Key_CameraActivity_OnStop");
        menuCustomNotifyList.add("Key_CameraActivity_onDestroy");
        menuCustomNotifyList.add("Key_CameraActivity_FpsWillReset");

        menuCustomNotifyList.add("Key_CameraActivity_View_SettingMenu_Show");
        menuCustomNotifyList.add("Key_CameraActivity_View_SettingMenu_Hidden");

        menuCustomNotifyList.add("Key_CameraActivity_View_ManualParameter_Show");
        menuCustomNotifyList.add("Key_CameraActivity_View_ManualParameter_Hidden");
        menuCustomNotifyList.add("Key_CameraActivity_View_VideoResolution_Show");
        menuCustomNotifyList.add("Key_CameraActivity_View_VideoResolution_Hidden");

        menuCustomNotifyList.add("Key_CameraActivity_View_BeautyFilter_Show");
        menuCustomNotifyList.add("Key_CameraActivity_View_BeautyFilter_Hidden");
        menuCustomNotifyList.add("Key_CameraActivity_View_PanoramaMode_Show");
        menuCustomNotifyList.add("Key_CameraActivity_View_PanoramaMode_Hidden");

        menuCustomNotifyList.add("Key_CameraActivity_View_TrackChoiceView_Show");
        menuCustomNotifyList.add("Key_CameraActivity_View_TrackChoiceView_Hidden");
        menuCustomNotifyList.add("Key_CameraActivity_View_CameraBottom_Thumbnail_Update");

        // Registration happens once, when this instance is built.
        notifyProxy.registerActions(menuCustomNotifyList);
    }


    /**
     * 接收 活动页 和 布局 的 通知(生命周期通知)
     *
     * @param intentAction 广播接受的消息
     * @param intent       接收的intent
     */
    public final void handleLifecycleEvent(String intentAction, Intent intent) {
        // 获取处理相机页面和页面组件的类
        ComponentProvider cameraPageAndComponentHandler = this.host.getHost();
        // 获取相机相关的 管理器
        JXCameraManager cameraTrackManager = cameraPageAndComponentHandler.getCameraManager();
        // 获取相机页面的组件
        CameraLayoutController cameraTopContainerViewList = cameraPageAndComponentHandler.getFaceDetector();
        // 获取 显示蓝牙状态 的View
        JXBleConnectStatusView viewBleConnectStatus = cameraTopContainerViewList.getBleStatusView();

        // 获取CameraEventHandler对象，用于获取 连接设备 等信息
        CameraEventHandler eventHandler = this.host.getDeviceHandler();
        // 从接口获取当前 连接的设备
        JXDeviceModel connectedDeviceModel = BleManager.getInstance().findConnectedModel();


        // The lookups above run for every incoming action, before any key is compared. OnResume is
        // matched but does nothing here, although it still reaches the current module.
        if (intentAction.equals("Key_CameraActivity_OnResume")) {
            // 1.收到 相机页 onResume 的通知

        } else if (intentAction.equals("Key_CameraActivity_OnPause")) {
            // 2.收到 相机页 OnPause 的通知
            Logger.debug(TAG, "通知Logic - 收到相机页 OnPause 的通知");
            // 停止蓝牙连接View 的动画
            if (connectedDeviceModel != null) {
                // The animation is stopped only when a device is connected.
                viewBleConnectStatus.stopAnimating();
            }

        } else if (intentAction.equals("Key_CameraActivity_OnStop")) {
            // 3.收到 相机页 OnStop 的通知
            Logger.debug(TAG, "通知Logic - 收到相机页 OnStop 的通知");

            // Stops the polling that is started on ValidCameraCompleteCheck.
            cameraTrackManager.getCameraPollingManager().stop();

            cameraTopContainerViewList.getTrackChoiceView().getTrackingDlgView().dispatchTrackSelection(32);

            // 把正在等待卸载手势标记关闭。通俗讲就是，等待卸载手势，现在不卸载了
            JXHandleTrackerManager handleTrackerManager = cameraTrackManager.getHandleTrackerManager();
            // The pending gesture is cleared only when the manager exists and a gesture is
            // actually pending.
            if (handleTrackerManager != null) {
                if (handleTrackerManager.getIsPendingHandleGesture()) {
                    handleTrackerManager.unPendingHandleGesture();
                }
            }
        } else if (intentAction.equals("Key_CameraActivity_onDestroy")) {


            // 4.收到 相机页 onDestroy 的通知
            Logger.debug(TAG, "通知Logic - 收到相机页 onDestroy 的通知");
            Logger.debug(TAG, "通知Logic - 开始关闭通知");

            // Dismisses the popup shown in the constructor. The current module still receives
            // onDestroy after this.
            this.host.getHost().getActivity().dismissListPopup();



        } else if (intentAction.equals("Key_CameraActivity_WillStartOtherActivityInCameraActivity")) {
            // 5.收到 即将从相机页 跳转到其他页面 的通知
            Logger.debug(TAG, "通知Logic - 收到相机页 将要从相机页跳转到其他页面 的通知");

            // When the extra is missing, a placeholder name is used, but only in the log line.
            String activityName = intent.getStringExtra("ValueKey_ActivityName");
            if (activityName == null) {
                activityName = "未知页面";
            }

            boolean isMovingSticker = cameraPageAndComponentHandler.getStickerProvider().isSevenGranted();
            // The camera is switched only while a sticker is moving. Otherwise this action has no
            // effect here.
            if (isMovingSticker) {
                Logger.debug(TAG, "通知Logic - 相机页面准备跳转到新页面：" + activityName + " - 现在关闭相机");

                JXCameraSwitchInfo cameraSwitchInfo = new JXCameraSwitchInfo(4);
                // This switch runs without a visual effect.
                cameraSwitchInfo.isShowVisualEffect = false;
                cameraSwitchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                    @Override
                    public boolean isCanIgnore(@NonNull JXCameraSwitchInfo argsInfo) {
                        // Allows this switch to be ignored whenever the other switch info wants to
                        // close the camera progress.
                        return argsInfo.isWantToCloseCameraProgress();
                    }
                };
                cameraTrackManager.switchCamera(cameraSwitchInfo);
            }
        }

    }

    /**
     * 接收 活动页 和 布局 的 通知(相机启动通知)
     */
    public final void handleCameraReadyEvent(String intentAction, Intent intent) {
        // 获取处理相机页面和页面组件的类
        ComponentProvider cameraPageAndComponentHandler = this.host.getHost();
        // 获取相机相关的 管理器
        JXCameraManager cameraTrackManager = cameraPageAndComponentHandler.getCameraManager();
        // 获取相机页面的组件
        CameraLayoutController cameraTopContainerViewList = cameraPageAndComponentHandler.getFaceDetector();
        JXBleConnectStatusView viewBleConnectStatus = cameraTopContainerViewList.getBleStatusView();
        JXShowElectricityView electricityView = cameraTopContainerViewList.getElectricityView();

        // 获取CameraParamsHelper对象，用于获取 设置参数 等信息
        CameraSettings cameraParamsHelper = cameraPageAndComponentHandler.getEncoderProvider();
        // 获取CameraEventHandler对象，用于获取 连接设备 等信息
        CameraEventHandler eventHandler = this.host.getDeviceHandler();
        // 从接口获取当前 连接的设备
        JXDeviceModel connectedDeviceModel = BleManager.getInstance().findConnectedModel();


        // Reads the phone battery through BatteryManager as an integer percentage and shows it.
        if (intentAction.equals("Key_CameraActivity_CameraModuleManagerInitComplete")) {

            BatteryManager batteryManager = (BatteryManager) cameraPageAndComponentHandler.getActivity().getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            // 更新View展示的手机电量
            electricityView.setPhoneLevel(batteryLevel);
        } else if (intentAction.equals("Key_CameraActivity_ValidCameraCompleteCheck")) {
            // 1.收到 相机页 扫描可用的摄像头CameraId完成 通知
            Logger.debug(TAG, "通知Logic - 收到 扫描可用的摄像头CameraId完成 通知");

            // 开始处理蓝牙状态图标的动画状态 以及 蓝牙电量图标的状态
            Logger.debug(TAG, "通知Logic - 开始处理蓝牙状态图标的动画状态 以及 蓝牙电量图标的状态");
            // With a connected device the status animation stops. Without one it keeps animating
            // and the device icon is hidden.
            if (connectedDeviceModel != null) {
                // 停止蓝牙连接View 的动画
                viewBleConnectStatus.stopAnimating();
            } else {
                viewBleConnectStatus.startAnimating();
                electricityView.hideEquipmentIcon();
            }

            // 隐藏手动模式的组件
            Logger.debug(TAG, "通知Logic - 开始处理专业模式组件的隐藏");
            if (cameraTopContainerViewList.getManualParameterView() != null) {
                // Runs only when the manual view exists. The grid is turned off by copying the
                // settings, clearing gridEnabled, and applying the snapshot back before the view
                // is hidden.
                final CameraSnapshot settings = cameraParamsHelper.toSettings();
                // 关闭网格
                settings.gridEnabled=false;
                cameraParamsHelper.applySettings(settings);
                cameraTopContainerViewList.hideManualParameter();
            }

            // The connected device is queried before polling begins.
            eventHandler.queryConnectedDeviceInfo();


            // Polling starts only here and is stopped again on OnStop.
            cameraTrackManager.getCameraPollingManager().start();

        }
    }


    /**
     * 接收 活动页 和 布局 的 通知(界面元素 显示，隐藏，的状态处理)
     *
     * @param intentAction 广播接受的消息
     * @param intent       接收的intent
     */
    public final void handleViewVisibilityEvent(String intentAction, Intent intent) {
        // 获取相机页面的组件
        CameraLayoutController cameraTopContainerViewList = this.host.host.getFaceDetector();
        JXCameraTopView view = cameraTopContainerViewList.getCameraTopView();

        // Each Show action enables its entry and clears dimming, and each Hidden action disables
        // it and dims. Dimming is shared, so the latest of these actions decides it.
        if (intentAction.equals("Key_CameraActivity_View_SettingMenu_Show")) {
            view.setMenuEnabled(true);
            view.setDimmed(false);

        } else if (intentAction.equals("Key_CameraActivity_View_SettingMenu_Hidden")) {
            view.setMenuEnabled(false);
            view.setDimmed(true);

        } else if (intentAction.equals("Key_CameraActivity_View_VideoResolution_Show")) {
            view.setResolutionEnabled(true);
            view.setDimmed(false);

        } else if (intentAction.equals("Key_CameraActivity_View_VideoResolution_Hidden")) {
            view.setResolutionEnabled(false);
            view.setDimmed(true);

        } else if (intentAction.equals("Key_CameraActivity_View_BeautyFilter_Show")) {
            view.setBeautyEnabled(true);
            view.setDimmed(false);
        } else if (intentAction.equals("Key_CameraActivity_View_BeautyFilter_Hidden")) {
            view.setBeautyEnabled(false);
            view.setDimmed(true);

        } else if (intentAction.equals("Key_CameraActivity_View_PanoramaMode_Show")) {
            view.setPanoramaEnabled(true);
            view.setDimmed(false);
        } else if (intentAction.equals("Key_CameraActivity_View_PanoramaMode_Hidden")) {
            view.setPanoramaEnabled(false);
            view.setDimmed(true);

        } else if (intentAction.equals("Key_CameraActivity_View_ManualParameter_Show")) {
            // The manual and auto parameter views are shown one at a time. Each action swaps them
            // immediately.
            cameraTopContainerViewList.getAutoParameterView().hideImmediately();

        } else if (intentAction.equals("Key_CameraActivity_View_ManualParameter_Hidden")) {
            cameraTopContainerViewList.getAutoParameterView().showImmediately();

        }
        else if (intentAction.equals("Key_CameraActivity_View_TrackChoiceView_Show")) {

        } else if (intentAction.equals("Key_CameraActivity_View_TrackChoiceView_Hidden")) {

        } else if (intentAction.equals("Key_CameraActivity_View_CameraBottom_Thumbnail_Update")) {
            // getStringExtra returns null when the extra is absent, and the path is passed on as
            // is.
            String path = intent.getStringExtra("thumbnailPath");
            cameraTopContainerViewList.setBottomPreview(ThumbnailLoader.getImageThumbnail(path));

        }
    }

    //region ActionListener的接口

    @Override
    public void onBroadcastReceived(String intentAction, Intent intent) {

        Logger.debug(TAG, "收到自定义通知：" + intentAction);

        // Every action goes through all three handlers in this order: camera ready, then
        // visibility, then lifecycle. Each handler ignores keys it does not match.
        handleCameraReadyEvent(intentAction, intent);
        handleViewVisibilityEvent(intentAction, intent);
        handleLifecycleEvent(intentAction, intent);

        // 调用当前激活模块的通知处理
        BaseCameraModule currentModule = this.host.getCurrentModule();
        // The active module is notified last, after this class has handled the action, and only
        // when a module is present.
        if (currentModule != null) {
            currentModule.onBroadcastReceived(intentAction, intent);
        }
    }

    //endregion
}
