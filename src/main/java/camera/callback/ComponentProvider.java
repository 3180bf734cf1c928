/*
 * Provider contract that hands camera code its activity, camera managers, screen and encoder info,
 * and a set of helper objects. Each getter takes no arguments and returns a single object.
 */
package camera.callback;

import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import app.pause.BluetoothScoHelper;
import app.pause.CountDownManager;
import helpers.EncoderInfo;
import app.pause.OrientationManager;
import app.pause.ProcessListener;
import app.pause.ThreadHelperHolder;

import app.idle.IdleTimer;

import permissions.PermissionManager;

import app.settings.SettingsStore;

import app.camera5.CameraSettingsManager;

import camera.ui.CameraOverlayManager;

import effect.EffectConfig;

import vft.VftSocketServer;

import app.modules.FunctionModuleManager;

import app.location.LocationHelper;

/**
 * Two getters yield camera managers: getMediaSource returns a JXCameraManager and
 * getCameraSettingsManager returns a CameraSettingsManager. Choose by return type.
 */
public interface ComponentProvider {
    /** 当前 Activity 上下文。 */
    BaseActivity getActivity();

    /**
     * Callers receive a BluetoothScoHelper here. For this getter and the ones that follow, rely on
     * the declared return type.
     */
    BluetoothScoHelper getAppContext();

    CountDownManager getEventBus();

    ThreadHelperHolder getDeviceInfo();

    /** 主控摄像头管理器。 */
    JXCameraManager getMediaSource();

    ProcessListener getConfigManager();

    EffectConfig getAccountStore();

    CameraOverlayManager getRecorderParams();

    /** 屏幕尺寸信息。 */
    JXScreenInfo getScreenInfo();

    /**
     * Returns permissions.PermissionManager. getNetworkClient returns access.PermissionManager, a
     * different type with the same simple name.
     */
    PermissionManager getFilterSet();

    SettingsStore getStickerRenderer();

    access.PermissionManager getNetworkClient();

    /** 编码器配置持有器。 */
    EncoderInfo getEncoderInfo();

    OrientationManager getStorageHelper();

    VftSocketServer getResourceLoader();

    IdleTimer getGestureDetector();

    FunctionModuleManager getEffectManager();

    LocationHelper getTimerController();

    /** 摄像头设置管理器。 */
    CameraSettingsManager getCameraSettingsManager();

}
