/*
 * Gives callers the managers and core components of the camera screen through one object. Each
 * abstract getter returns one component. The default methods at the end are aliases that forward
 * to those getters, so an implementer writes only the abstract ones, and each alias returns
 * whatever its target getter returns. Getter names and return types often disagree, so go by each
 * getter's return type rather than its name when choosing which one to call.
 */
package app.camera.callback;

import app.camera.settings.CameraSettings;
import app.device.BluetoothScoManager;
import app.device.CountDownManager;
import app.device.MainThreadHelper;
import app.device.OrientationManager;
import app.device.PreviewController;
import app.idle.IdleTimer;
import app.camera.ui.CameraLayoutController;
import app.modulemanager.ModuleManager;
import app.settings.PreferenceStore;
import media.ringtone.SwitchState;
import permission2.PermissionManager;

import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

/**
 * 组件提供者接口
 * 提供对管理器和核心组件的访问
 */
public interface ComponentProvider {

    CountDownManager getDeviceInfo();

    BluetoothScoManager getCameraSettings();

    IdleTimer getDataCache();

    /**
     * 获取屏幕信息
     */
    JXScreenInfo getScreenInfo();

    PreferenceStore getFaceTracker();

    PreviewController getMusicProvider();

    SwitchState getTrackerManager();

    OrientationManager getCaptureProvider();

    CameraSettings getEffectProvider();

    PermissionManager getStickerProvider();

    CameraLayoutController getFaceDetector();

    ModuleManager getBeautyProvider();

    MainThreadHelper getPreviewConfig();

    /**
     * Returns the PermissionManager from the permission package, not the permission2 one imported
     * above.
     */
    permission.PermissionManager getRenderer();

    /**
     * 获取Activity
     */
    BaseActivity getActivity();

    /**
     * Returns the CameraSettings from app.camera3, a different type from the app.camera.settings
     * CameraSettings returned by getEffectProvider.
     */
    app.camera3.CameraSettings getEncoderProvider();

    JXCameraManager getCameraManager();

    /**
     * Forwards to getDeviceInfo, the getter typed as CountDownManager.
     */
    default CountDownManager getCountDownManager() {
        return getDeviceInfo();
    }

    /**
     * Forwards to getCaptureProvider, the getter typed as OrientationManager.
     */
    default OrientationManager getOrientationManager() {
        return getCaptureProvider();
    }

    /**
     * This default and the next three all forward to getFaceDetector, so all four return the same
     * CameraLayoutController.
     */
    default CameraLayoutController getLayoutController() {
        return getFaceDetector();
    }

    default CameraLayoutController getCameraLayout() {
        return getFaceDetector();
    }

    default CameraLayoutController getCameraPage() {
        return getFaceDetector();
    }

    default CameraLayoutController getCameraView() {
        return getFaceDetector();
    }

    /**
     * Forwards to getCameraSettings, the getter typed as BluetoothScoManager.
     */
    default BluetoothScoManager getBluetoothScoManager() {
        return getCameraSettings();
    }

    /**
     * This default and the next two all forward to getPreviewConfig, so all three share one
     * MainThreadHelper.
     */
    default MainThreadHelper getWorkers() {
        return getPreviewConfig();
    }

    default MainThreadHelper getTaskManager() {
        return getPreviewConfig();
    }

    default MainThreadHelper getTaskContext() {
        return getPreviewConfig();
    }
}
