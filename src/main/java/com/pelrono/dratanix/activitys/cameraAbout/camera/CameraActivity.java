/*
 * Runs the camera screen. onCreate builds the permission model, sets the layout, and wires the
 * screen metrics, camera manager, orientation, settings, overlay and helper objects. When every
 * permission check passes, the valid-camera check starts. Its completion callback creates the
 * function module manager once, applies stored defaults, binds the preview view, and opens the
 * camera either at once or from onSurfaceTextureAvailable. Bluetooth, orientation and device
 * callbacks reach the modules only after that manager exists, and moduleProvider gives modules the
 * shared helpers. Connected device type codes and the resolved country code are merged into the
 * stored account and posted to the server when they change.
 */
package com.pelrono.dratanix.activitys.cameraAbout.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import common.ScreenUtils;
import app.common.ThumbnailLoader;

import com.google.gson.internal.LinkedTreeMap;
import com.google.mediapipe.framework.AndroidAssetUtil;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.components.cameraAbout.previewAbout.JXGLTextureView;
import com.pelrono.dratanix.components.commonAbout.opInstructions.JXOperatingInstructionsView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import app.pause.BluetoothScoHelper;
import app.pause.CountDownManager;
import app.pause.OrientationManager;
import app.pause.ProcessListener;
import camerahelper.TextureHelper;
import app.pause.ThreadHelperHolder;

import app.idle.IdleTimer;

import runtime.RuntimeChecker;

import permission.PermissionManager;

import app.permission.PermissionCombination;
import app.permission.PermissionGroup;
import permissionmodel.PermissionModel;

import permissionhandler.ImHandler;

import permissionpreset.PermissionPresets;

import app.device2.DeviceConfig;
import appinfo.SystemInfo;

import app.framerate.FrameRateManager;

import app.resolution.CameraModel;
import app.resolution.ResolutionModel;

import framemodel.CameraFrameParams;

import cameracheck.ResolutionState;

import camera3.CameraCapabilityScanner;

import app.settings.SettingsSnapshot;
import app.settings.SettingsStore;

import app.camera5.CameraParams;
import app.camera5.CameraSettingsManager;

import app.modules.FunctionModuleManager;

import app.location.LocationHelper;

import locationmodel.LocalizationInfo;

import app.buffer.LogUtils;

import app.broadcast.BroadcastRegistry;

import app.userinfo.UserInfoManager;

import account.AccountInfo;

import api.AccountApi;

import app.net.NetworkUtils;

import app.util.ThreadUtils;

import toast.ToastUtils;

import camera.callback.ComponentProvider;

import camera.ui.CameraOverlayManager;

import config.AppConfigureManager;

import configmodel.FilterParam;
import configmodel.ResolutionParams;

import vft.VftSocketServer;

import connectionhandler.ServerHandler;

import device.protocol.CameraState;

import effect.EffectConfig;
import effect.EffectSnapshot;

import filter.CustomFilter;

import message.MessageDto;

import session.CameraSession;

import sessiondata.PlaybackState;

import video.profile.VideoProfiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 相机界面，处理功能模块的创建、初始化
 */
public class CameraActivity extends BaseActivity implements CameraSession.DeviceStatusListener,
        BleConnectionManager.BluetoothConnectionProxy, BleConnectionManager.BluetoothSwitchListener,
        OrientationManager.OrientationListener, PermissionManager.PermissionHost, TextureHelper.TextureListener,
        LocationHelper.LocationProxy {
    /**
     * Assigned in the static block, just before the native libraries are loaded.
     */
    public static final String TAG;
    public static final String LOG_PREFIX = "相机Activity - ";
    /**
     * 屏幕信息
     */
    public JXScreenInfo screenInfo;
    /**
     * Its thread helper is handed to the camera manager, and the holder itself is set on the
     * single device manager in initCameraComponents.
     */
    public ThreadHelperHolder previewHelper;
    /**
     * Created only in onValidCameraCheckComplete and null until then. Each forwarding callback
     * checks it and drops events that arrive earlier.
     */
    public FunctionModuleManager moduleManager;
    /**
     * Built on the camera_root layout with the screen info and the current rotation. It supplies
     * the preview view, thumbnail, ratio selector, countdown view, loading blocker and
     * instructions view.
     */
    public CameraOverlayManager cameraPage;
    /**
     * 相机控制模块
     */
    public JXCameraManager cameraManager;
    /**
     * Wraps the overlay's countdown view. onPause cancels it only while it is counting.
     */
    public CountDownManager surfaceHelper;
    /**
     * Told about each touch the activity dispatches, before normal dispatch runs.
     */
    public IdleTimer touchHandler;
    public CameraSettingsManager settingsStore;
    /**
     * 滤镜
     */
    public EffectConfig filterManager;
    /**
     * 记忆
     */
    public SettingsStore recordManager;
    public OrientationManager cameraIdManager;
    public BluetoothScoHelper mediaStoreManager;
    public VftSocketServer sessionManager;
    /**
     * Receives volume-key presses through onKeyDown. onResume starts it with the configured
     * interval and onPause pauses it.
     */
    public ProcessListener shutterController;
    public TextureHelper textureHelper;
    /**
     * Gives modules access to the activity's shared helpers. Each getter reads the field when it
     * is called, so fields assigned later in initCameraComponents or onCreate are seen.
     * getCameraManager and getDeviceInfo return singletons instead. The getter names do not match
     * their types: for example, getScreenInfo returns the SettingsStore and getFilterSet returns
     * the JXScreenInfo.
     */
    public ComponentProvider moduleProvider = new ComponentProvider() {
        @Override
        public ProcessListener getConfigManager() {
            return shutterController;
        }

        @Override
        public EffectConfig getAccountStore() {
            return filterManager;
        }

        @Override
        public FunctionModuleManager getEffectManager() {
            return moduleManager;
        }

        @Override
        public TextureHelper getEncoderInfo() {
            return textureHelper;
        }

        @Override
        public PermissionModel getPermissionModel() {
            return permissionManager;
        }

        @Override
        public CameraSettingsManager getMediaSource() {
            return settingsStore;
        }

        @Override
        public JXScreenInfo getFilterSet() {
            return screenInfo;
        }

        @Override
        public SettingsStore getScreenInfo() {
            return recordManager;
        }

        @Override
        public OrientationManager getStickerRenderer() {
            return cameraIdManager;
        }

        @Override
        public IdleTimer getGestureDetector() {
            return touchHandler;
        }

        @Override
        public LocationHelper getCameraManager() {
            return LocationHelper.getInstance();
        }

        @Override
        public VftSocketServer getEventBus() {
            return sessionManager;
        }

        @Override
        public CameraOverlayManager getCameraPage() {
            return cameraPage;
        }

        @Override
        public ThreadHelperHolder getResourceLoader() {
            return previewHelper;
        }

        @Override
        public PermissionManager getDeviceInfo() {
            return PermissionManager.getInstance();
        }

        @Override
        public JXCameraManager getNetworkClient() {
            return cameraManager;
        }

        @Override
        public BluetoothScoHelper getStorageHelper() {
            return mediaStoreManager;
        }

        @Override
        public CountDownManager getTimerController() {
            return surfaceHelper;
        }

        @Override
        public BaseActivity getActivity() {
            return CameraActivity.this;
        }
    };

    static {
        TAG = "CameraActivity";
        // Load failures are only printed, so the class still initialises when a library cannot be
        // loaded.
        try {
            System.loadLibrary("mediapipe_jni");
            System.loadLibrary("opencv_java4");
        } catch (SecurityException | UnsatisfiedLinkError | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted with a 300 ms delay from initDefaultParams after the camera identifier changes, so
     * the instructions are shown again on the root view.
     */
    private void refreshPageView() {
        cameraPage.showOperatingInstructionsOnRoot();
    }

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CameraActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onOrientationStateChanged(int scope, int fromDirection) {
        // Orientation changes reach the modules only when no operating-instructions view exists
        // and the module manager has been created.
        JXOperatingInstructionsView instructionsView = cameraPage.getOperatingInstructionsView();
        if (null != instructionsView) {
            return;
        }
        if (null == moduleManager) {
            return;
        }
        moduleManager.onOrientationStateChanged(scope, fromDirection);
    }

    @Override
    public void onPermissionDeniedPermanently(PermissionGroup group) {
        // A permission group denied for good closes the screen.
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        LogUtils.debug(TAG, LOG_PREFIX + "触发预览组件的onSurfaceTextureAvailable，代表预览组件的SurfaceTexture初始化完毕 预览组件的宽度：" + width + " 高度： " + height);
        // Binds the new surface to the session first, so the flow has a target. startCameraFlow
        // does nothing until moduleManager exists; in that case onValidCameraCheckComplete starts
        // the flow later, because the surface is already present then.
        cameraManager.previewSurfaceTexture_bindSurfaceTextureToSession(surface);
        startCameraFlow();
    }

    @Override
    public void onDeviceDisconnected(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceDisconnected(device);
    }

    @Override
    public void onPermissionCancelled(PermissionGroup group) {
        LogUtils.debug(TAG, LOG_PREFIX + "权限组被用户拒绝，被拒绝的权限信息：");
        group.logInfo();
        // Even after a group is cancelled, the valid-camera check starts if the session is not yet
        // open and camera permission is held. An already open session needs nothing more.
        if (cameraManager.getCameraSession().isOpened()) {
            return;
        }
        if (!permissionManager.hasCameraPermission()) {
            return;
        }
        cameraManager.getValidCameraManager().startCheck();
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel device) {
        // Marks the device as connected in the socket server's camera state before the modules are
        // told. This part always runs, even without network or a module manager.
        VftSocketServer server = moduleProvider.getEventBus();
        CameraState state = server.getCameraState();
        state.connectedDevice = true;
        server.updateCameraState(state, true, false);
        if (null != moduleManager) {
            moduleManager.onDeviceConnecting(device);
        }
        //保存devices数据
        if (!DeviceConfig.isEnabled() || !NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        AccountInfo info = UserInfoManager.getInstance().getUserInfo();
        if (null == info) {
            return;
        }
        // Merges the device type code into productList. Example: the list is [2, 5] and the code
        // is 7, so the list becomes [2, 5, 7] and the profile syncs; with code 5 nothing changes
        // and no request is sent. A null list is replaced by a new one, which is stored only if
        // the code was added.
        boolean deviceChanged = false;
        ArrayList<Integer> deviceTypeCodes = info.productList;
        if (null == deviceTypeCodes) {
            deviceTypeCodes = new ArrayList<>();
        }
        int typeCode = device.typeCode;
        if (!deviceTypeCodes.contains(typeCode)) {
            deviceTypeCodes.add(typeCode);
            deviceChanged = true;
            info.productList = deviceTypeCodes;
        }
        if (!deviceChanged) {
            return;
        }
        this.syncUserProfile(info);
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceUnbonded(device);
    }

    /**
     * Does nothing when an adapter exists; otherwise it logs and shows the unsupported-Bluetooth
     * toast.
     */
    public final void checkBluetoothSupport() {
        BleConnectionManager bluetoothService = BleConnectionManager.getInstance();
        if (bluetoothService.hasAdapter()) {
            return;
        }
        LogUtils.debug(TAG, LOG_PREFIX + "设备应该不支持蓝牙功能，不做操作");
        ToastUtils.show(this, getResources().getString(com.aochuan.dratanix.R.string.ble_unsupport));
    }

    @Override
    public void onDataReceived(int pkgType, JXDeviceModel device, byte[] body, MessageDto packet) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDataReceived(pkgType, device, body, packet);
    }

    /**
     * Applies stored app configuration to the camera params, overlay, filters, resolution models
     * and settings store. It needs cameraManager, settingsStore, cameraIdManager, cameraPage and
     * moduleManager to be set, which is why it is called from onValidCameraCheckComplete right
     * after moduleManager is created.
     */
    public final void initDefaultParams() {
        LogUtils.debug(TAG, LOG_PREFIX + "现在初始化默认参数等");

        ResolutionState control = cameraManager.getValidCameraManager().getResolutionState();
        FrameRateManager resolutionAndFrameManager = cameraManager.getResolutionAndFrameManager();
        // Read at the start; a null value here only skips the server sync at the end.
        JXDeviceModel devInfo = BleConnectionManager.getInstance().getConnectedModel();
        int cameraRotation = cameraIdManager.getRotation();

        AppConfigureManager pageParameterManager = cameraManager.getAppConfigureManager();
        JXAppConfigureParam pageParameters = pageParameterManager.getParam();
        CameraSettingsManager pageCameraManager = settingsStore;
        CameraParams cameraInfo = pageCameraManager.getParams();
        // Copies the ratio, grid and horizontal-line flags from app configuration into the camera
        // params, which are written back after the intensity is computed.
        cameraInfo.ratioCode = pageParameters.ratioCode;
        cameraInfo.gridOn = pageParameters.gridOn;
        cameraInfo.horizontalLineOn = pageParameters.horizontalLineOn;

        String imagePath = cameraManager.album_getAlbumBtnPath();
        // The loaded bitmap, null or not, is logged and handed to the overlay as the album
        // thumbnail.
        Bitmap thumbnailImage = ThumbnailLoader.loadBitmap(imagePath);
        LogUtils.debug(TAG, LOG_PREFIX + "加载缩略图结果 - thumbnailImage：" + thumbnailImage + " 路径：" + imagePath);
        cameraPage.setThumbnail(thumbnailImage);

        float beautyRate = pageParameters.intensity;
        int intensityMax = cameraInfo.intensityMax;
        int intensityMin = cameraInfo.intensityMin;
        //map[0, 1]
        cameraInfo.intensityValue = (int) (beautyRate * (intensityMax - intensityMin)) + intensityMin;
        //更新Camera参数
        pageCameraManager.setParams(cameraInfo);

        /*更新按钮参数*/
        cameraPage.getRatioSelector().setRatio(pageParameters.ratioCode);

        // The horizontal line is drawn for the rotation read at the start only when it is enabled;
        // otherwise the overlay is left as it is.
        if (pageParameters.horizontalLineOn) {
            cameraPage.updateHorizontalLine(cameraRotation);
        }

        /*加载滤镜*/
        FilterParam effectParam = pageParameters.filterConfig;
        if (null != effectParam) {
            EffectConfig accountStore = EffectConfig.getInstance();
            EffectSnapshot effectSnapshot = accountStore.getSnapshot();
            // The store is reloaded before the lookup by id. If the id is not found,
            // selectedFilter stays unchanged, but the type and tuning values are still copied and
            // applied.
            effectSnapshot.filterStore.reload();
            CustomFilter targetInputSticker = effectSnapshot.filterStore.findFilter(effectParam.filterId);
            if (null != targetInputSticker) {
                LogUtils.debug(TAG, LOG_PREFIX + "当前默认使用的滤镜模型 - filterId: " + targetInputSticker.filterId + " 滤镜名称：" + targetInputSticker.filterName);
                targetInputSticker.selected = true;
                effectSnapshot.selectedFilter = targetInputSticker;
            }
            effectSnapshot.filterType = effectParam.filterType;
            effectSnapshot.brightness = effectParam.brightness;
            effectSnapshot.contrast = effectParam.contrast;
            effectSnapshot.saturation = effectParam.saturation;
            effectSnapshot.exposure = effectParam.exposure;
            effectSnapshot.sharpness = effectParam.sharpness;
            accountStore.applySnapshot(effectSnapshot, false);
        }

        /*加载摄像头*/
        int cameraComponent = pageParameters.cameraType;
        int functionModelType = pageParameters.functionType;
        // Uses the first camera that the resolution state returns for the stored camera type. If
        // there is none, or no model exists for that module and camera, the current resolution
        // model stays as it was.
        List<CameraCapabilityScanner> cameras = control.filterCameras(cameraComponent, 0);
        if (!cameras.isEmpty()) {
            String cameraId = cameras.get(0).cameraId;
            ResolutionModel model = resolutionAndFrameManager.getResolutionModel(functionModelType, cameraId);
            if (null == model) {
                LogUtils.debug(TAG, "获取分辨率帧率信息模型为空 - 默认模块：" + functionModelType + " 镜头：" + cameraId);
            } else {
                resolutionAndFrameManager.setCurrentModel(model);
            }
        }

        /*加载视频分辨率帧率等配置*/
        ResolutionParams resolutionInfo = pageParameters.resolutionParams;
        // This is the same recordManager field, reached through moduleProvider.getScreenInfo.
        SettingsStore recordManager = this.moduleProvider.getScreenInfo();
        SettingsSnapshot newDefault = recordManager.getSnapshot();
        newDefault.resolutionRecord = resolutionInfo.getRecord();
        recordManager.applySnapshot(newDefault);

        List<ResolutionParams.Item> items = resolutionInfo.items;
        if (null != items) {
            // Each remembered item selects, in its model, the first frame params whose width and
            // height match exactly. Example: an item of 1920x1080 for some module and camera id
            // picks the first 1920x1080 entry of that model. A missing model or no matching size
            // skips the item, and that model keeps its current selection.
            for (ResolutionParams.Item item : items) {
                LogUtils.debug(TAG, LOG_PREFIX + "单个分辨率帧率记忆模型：" + item.getDescription());
                String record_cameraId = item.cameraId;
                //从这个模块里面 获取分辨率帧率信息
                ResolutionModel model = resolutionAndFrameManager.getResolutionModel(item.moduleType, record_cameraId);
                if (null == model) {
                    continue;
                }
                CameraFrameParams targetframeRate = null;
                for (CameraFrameParams dataitem : model.resolutionModels) {
                    if (dataitem.width == item.width && dataitem.height == item.height) {
                        targetframeRate = dataitem;
                        break;
                    }
                }
                if (null == targetframeRate) {
                    continue;
                }
                model.currentModel = targetframeRate;
            }
        }

        //标识变化后保存新标识并重新展示操作说明
        String cameraId = SystemInfo.getIdentifier();
        // When the stored identifier differs from the system identifier, including when it is
        // null, the new value is saved, the instructions are refreshed and shown for the current
        // module type, and refreshPageView is posted 300 ms later.
        if (!Objects.equals(pageParameters.cameraIdentifier, cameraId)) {
            pageParameters.cameraIdentifier = cameraId;
            pageParameterManager.saveParam(pageParameters);
            cameraPage.refreshInstructionState();
            JXOperatingInstructionsView control_filterSpin = cameraPage.getOperatingInstructionsView();
            if (null != control_filterSpin) {
                control_filterSpin.showInstructions(moduleManager.getCurrentModuleType());
            }
            ThreadUtils.postDelayed(300L, this::refreshPageView);
        }

        cameraIdManager.notifyOrientation();

        //同步设备型号到服务器
        LocationHelper locationHelper = this.moduleProvider.getCameraManager();
        // The server sync runs only with device config enabled, network available, no location
        // held by the helper, and a connected device. onLocationResolved does the same merge
        // together with the country code.
        if (!DeviceConfig.isEnabled() || !NetworkUtils.isNetworkAvailable(this) || locationHelper.hasLocation() || null == devInfo) {
            return;
        }

        int productType = devInfo.typeCode;
        AccountInfo info = UserInfoManager.getInstance().getUserInfo();
        if (null == info) {
            return;
        }

        // Same merge as in onDeviceConnecting. Nothing is sent unless productList actually gains
        // the code.
        boolean deviceBundleInfoChanged = false;

        ArrayList<Integer> deviceTypeCodes = info.productList;
        if (null == deviceTypeCodes) {
            deviceTypeCodes = new ArrayList<>();
        }
        if (!deviceTypeCodes.contains(productType)) {
            deviceTypeCodes.add(productType);
            deviceBundleInfoChanged = true;
            info.productList = deviceTypeCodes;
        }
        if (!deviceBundleInfoChanged) {
            return;
        }
        syncUserProfile(info);
    }

    @Override
    public void onValidCameraCheckComplete(List<CameraCapabilityScanner> cameraInfoList) {
        LogUtils.debug(TAG, LOG_PREFIX + "摄像头筛选流程完毕回调被触发");
        if (!loadingShowing) {
            LogUtils.debug(TAG, LOG_PREFIX + "核心数据未初始化，现在初始化JXCameraModuleManager、默认参数等");

            // Set before the setup, so a repeated callback skips it.
            loadingShowing = true;

            ResolutionState control = cameraManager.getValidCameraManager().getResolutionState();
            if (control != null) {
                //优先获取模型数据后，才可以实例化JXCameraModuleManager
                ArrayList<CameraModel> resolutions = control.getCameraModels();
                cameraManager.getResolutionAndFrameManager().setCameraModels(resolutions);
            }

            moduleManager = new FunctionModuleManager(this, moduleProvider);

            initDefaultParams();

            LogUtils.debug(TAG, LOG_PREFIX + "发送通知 - JXCameraModuleManager和默认参数等初始化完成");
            // Sent only after the module manager and the defaults are ready, so receivers can rely
            // on both.
            BroadcastRegistry.sendBroadcastAction(this, "Key_CameraActivity_CameraModuleManagerInitComplete");
        }
        LogUtils.debug(TAG, LOG_PREFIX + "发送通知 - 扫描可用的摄像头CameraId完成");
        BroadcastRegistry.sendBroadcastAction(this, "Key_CameraActivity_ValidCameraCompleteCheck");

        // The texture view is bound on every call, not only the first.
        final JXGLTextureView view = cameraPage.getPreviewTextureView();
        textureHelper.bindTextureView(view);
        cameraPage.onPreviewViewBound();

        // Without a SurfaceTexture yet, the flow starts later from onSurfaceTextureAvailable. When
        // the texture already exists, the flow starts from here.
        SurfaceTexture sur = view.getSurfaceTexture();
        if (null != sur) {
            LogUtils.debug(TAG, LOG_PREFIX + "预览组件已经创建SurfaceTexture完成，现在开始相机流程");
            startCameraFlow();
        } else {
            LogUtils.debug(TAG, LOG_PREFIX + "预览组件还没有创建SurfaceTexture完成，等待SurfaceTexture创建完成后再开启摄像头");
        }

        LocationHelper locationHelper = LocationHelper.getInstance();
        LogUtils.debug(TAG, LOG_PREFIX + "定位管理 - 相机页尝试开始持续定位");
        // Tracking starts here and stops in onStop.
        locationHelper.startTracking();
    }

    @Override
    public void onDeviceRemoved(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceRemoved(device);
    }

    /**
     * Does nothing until moduleManager exists. It starts the default module, then asks the camera
     * manager for a switch with code 3 using the selected frame params of the current resolution
     * model.
     */
    public final void startCameraFlow() {
        if (null == moduleManager) {
            return;
        }

        LogUtils.debug(TAG, LOG_PREFIX + "开始默认功能模型、开始默认摄像头id的相机开启流程");
        moduleManager.startDefaultModule();
        ResolutionModel control = cameraManager.getResolutionAndFrameManager().getCurrentModel();
        CameraFrameParams targetframeRate = control.currentModel;
        JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(3, targetframeRate);
        // The request may be ignored while the session or device is running. The ignore listener
        // returns true only for open-camera or reset-session progress.
        switchInfo.isCanIgnoreWhenSessionOrDeviceRunning = true;
        // Whether a native picture is needed follows the current model's autoMode.
        switchInfo.isNeedTakeNativePicture = control.autoMode;
        switchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
            @Override
            public boolean isCanIgnore(@NonNull JXCameraSwitchInfo info) {
                if (info.isWantToOpenCameraProgress()) {
                    return true;
                }
                if (info.isWantToResetSessionProgress()) {
                    return true;
                }
                return false;
            }
        };
        cameraManager.switchCamera(switchInfo);
    }

    /**
     * Posts the profile fields, including productList and the ISO code, to the account API. A
     * response with error code 0 is parsed, given the locally stored token, and saved. Other error
     * codes, unparseable responses and onError leave the local record unchanged.
     */
    public final void syncUserProfile(AccountInfo userInfo) {
        //同步到服务器
        final HashMap<String, Object> postData = new HashMap<>();
        postData.put("nickname", userInfo.nickname);
        postData.put("age", userInfo.age);
        postData.put("token", userInfo.token);
        postData.put("gender", userInfo.gender);
        postData.put("signature", userInfo.signature);
        postData.put("iso_code", userInfo.isoCode);
        postData.put("product_list", userInfo.productList);
        AccountApi.instance.updateProfile(postData, null, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int errorCode, @NonNull LinkedTreeMap<String, Object> map) {
                if (0 != errorCode) {
                    return;
                }
                AccountInfo remoteUser = AccountInfo.fromMap(map);
                if (null == remoteUser) {
                    return;
                }
                AccountInfo oldInfo = UserInfoManager.getInstance().getUserInfo();
                if (null == oldInfo) {
                    return;
                }
                // The saved token is carried over from the local record before the response
                // replaces it.
                remoteUser.token = oldInfo.token;
                UserInfoManager.getInstance().saveUserInfo(CameraActivity.this, remoteUser);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onDeviceReset(@Nullable JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceReset(device);
    }

    /**
     * 加载资源 和 少量核心数据
     */
    public final void initCameraComponents() {
        // Must run after setContentView, because camera_root is looked up here. The order matters:
        // the screen info comes before the camera manager and overlay, previewHelper before the
        // camera manager, the rotation is read before the overlay is built, and the overlay exists
        // before its countdown view is wrapped.
        AndroidAssetUtil.initializeNativeAssetManager(this);
        Point point = ScreenUtils.getRealScreenSize(this);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        JXScreenInfo info = new JXScreenInfo(0);
        screenInfo = info;
        // The real screen size and the status bar height are stored together with the density, for
        // the camera manager and the overlay.
        info.screen_RealWidth = point.x;
        info.screen_RealHeight = point.y;
        info.screen_Density = displayMetrics.density;
        info.other_statusBarHeight = statusBarHeight;
        previewHelper = new ThreadHelperHolder(this);
        cameraManager = new JXCameraManager(this, info, previewHelper.getThreadHelper());
        cameraManager.getSingleDeviceManager().setDeviceHelper(previewHelper);
        cameraIdManager = OrientationManager.getInstance();
        cameraIdManager.init(this);
        cameraIdManager.addListener(this);
        // The orientation manager is a singleton and is started only if it has not started yet.
        // This activity is added as a listener here and again in onStart.
        if (!cameraIdManager.isStarted()) {
            cameraIdManager.start();
        }
        settingsStore = CameraSettingsManager.getInstance();
        filterManager = EffectConfig.getInstance();
        recordManager = SettingsStore.getInstance();
        ConstraintLayout layout = (ConstraintLayout) findViewById(com.aochuan.dratanix.R.id.camera_root);
        int rotation = cameraIdManager.getRotation();
        cameraPage = new CameraOverlayManager(this, layout, info, rotation);
        surfaceHelper = new CountDownManager(cameraPage.getCountDownView());
        touchHandler = new IdleTimer();
        mediaStoreManager = BluetoothScoHelper.getInstance();
        mediaStoreManager.init(JXApplication.getAppContext());
        shutterController = new ProcessListener();
        ServerHandler serverHandler = new ServerHandler();
        sessionManager = new VftSocketServer(serverHandler);
        textureHelper = new TextureHelper();
        textureHelper.setListener(this);
        // Routes the valid-camera completion to onValidCameraCheckComplete.
        cameraManager.getValidCameraManager().setListener(this);
        checkBluetoothSupport();
        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    @Override
    public void onConnectionStateUpdated(@Nullable JXDeviceModel device) {
        // The connection flag comes from the Bluetooth manager rather than from the argument, so a
        // null device still updates the camera state.
        boolean connected = BleConnectionManager.getInstance().isConnected();
        VftSocketServer server = moduleProvider.getEventBus();
        CameraState state = server.getCameraState();
        state.connectedDevice = connected;
        server.updateCameraState(state, true, false);
        if (null == moduleManager) {
            return;
        }
        moduleManager.onConnectionStateUpdated(device);
    }

    @Override
    public void onDeviceModelChanged(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceModelChanged(device);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        LogUtils.debug(TAG, LOG_PREFIX + "触发预览组件的onSurfaceTextureDestroyed，代表预览组件的SurfaceTexture已经销毁");
        // The camera manager is told the preview surface is gone, and true is returned to the
        // texture helper.
        cameraManager.onSurfaceDestroyed();
        return true;
    }

    @Override
    public void onDeviceBonded(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceBonded(device);
    }

    @Override
    public void onBluetoothOn() {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onBluetoothOn();
    }

    @Override
    public void onBondRemoved(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onBondRemoved(device);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports every touch to the idle timer, then lets normal dispatch proceed.
        if (null != touchHandler) {
            touchHandler.onUserInteraction();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAngleChanged(int angle) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onAngleChanged(angle);
    }

    @Override
    public void onBluetoothOff() {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onBluetoothOff();
    }

    @Override
    public void onBondCancelled(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onBondCancelled(device);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission manager handles the result first; modules get it only once they exist.
        PermissionManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
        if (null == moduleManager) {
            return;
        }
        moduleManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        CameraSettingsManager ps = settingsStore;
        CameraParams params = ps.getParams();
        // Before anything else, the params are marked inactive and closed by the back key, then
        // saved.
        params.isActive = false;
        // 标记：由按返回键关闭
        params.closedByBackKey = true;
        ps.setParams(params);
        if (null == moduleManager) {
            return;
        }
        BaseCameraModule module = moduleManager.getCurrentModule();
        // The activity finishes only when the current module allows leaving on back. Otherwise the
        // press is consumed with no default action, and the params stay marked as closed by the
        // back key.
        if (null != module && module.canExitOnBack()) {
            super.onBackPressed();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, LOG_PREFIX + "===== onCreate =====");

        /*权限检查*/
        PermissionManager manager = PermissionManager.getInstance();
        // Combinations are added in this order: default, microphone, camera, then Bluetooth only
        // when device config is enabled.
        manager.setActivityRef(this);
        PermissionCombination defaultcombination = PermissionModel.getDefaultCombination();
        PermissionCombination microphoneCombination = PermissionPresets.getMicrophoneCombination();
        PermissionCombination cameraCombination = PermissionPresets.getCameraCombination();
        PermissionCombination bluetoothCombination = null;
        if (DeviceConfig.isEnabled()) {
            bluetoothCombination = PermissionPresets.getBluetoothCombination();
        }
        ArrayList<PermissionCombination> combinations = new ArrayList<>();
        combinations.add(defaultcombination);
        combinations.add(microphoneCombination);
        combinations.add(cameraCombination);
        if (null != bluetoothCombination) {
            combinations.add(bluetoothCombination);
        }

        permissionManager = manager.createModel(combinations);
        permissionManager.setHost(this);
        permissionManager.setAutoRequest(true);
        // Auto-request is enabled on the model; the request mode value is passed as it stands.
        permissionManager.setRequestMode(1);
        AppConfigureManager appConfigureManager = AppConfigureManager.getInstance();
        JXAppConfigureParam navConfig = appConfigureManager.getParam();
        PermissionGroup locationPermission = permissionManager.getLocationGroup();
        // For a logged location group, an ImHandler is attached and consumed is taken from
        // locationEnabled, which onAllPermissionsGranted sets to true once location has been
        // rejected outright.
        if (null != locationPermission && locationPermission.logged) {
            ImHandler imHandler = new ImHandler();
            locationPermission.handler = imHandler;
            locationPermission.consumed = navConfig.locationEnabled;
            LogUtils.debug(TAG, LOG_PREFIX + "定位管理 - 相机的定位权限是不是已经不可以发起请求：" + locationPermission.consumed);
        }

        // Window styling and the content view come before initCameraComponents, which needs the
        // inflated layout.
        updateStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();

        setContentView(com.aochuan.dratanix.R.layout.activity_camera);

        initCameraComponents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, LOG_PREFIX + "===== onDestroy =====");
        BleConnectionManager bluetoothService = BleConnectionManager.getInstance();
        // Removes the Bluetooth and location listeners added in onStart. The orientation listener
        // is removed further below.
        if (null != bluetoothService) {
            bluetoothService.removeConnectionProxy(this);
            bluetoothService.removeSwitchListener(this);
        }
        //定位管理
        LocationHelper.getInstance().removeProxy(this);

        if (null != moduleManager) {
            // The modules are released before the socket server and before the destroy broadcast.
            moduleManager.release();
        }
        if (null != cameraIdManager) {
            cameraIdManager.removeListener(this);
        }

        if (null != sessionManager) {
            sessionManager.release(true);
        }
        BroadcastRegistry.sendBroadcastAction(this, "Key_CameraActivity_onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Both volume keys are consumed and passed to the shutter controller, with true
                // meaning volume up; other keys go to default handling.
                shutterController.onVolumeKey(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
                return true;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug(TAG, LOG_PREFIX + "===== onPause =====");
        // The camera manager is paused first, then the shutter controller; the keep-screen-on flag
        // is cleared and a running countdown is cancelled.
        cameraManager.activeOnPause();

        shutterController.pause();
        clearKeepScreenOn();
        if (surfaceHelper.isCounting()) {
            surfaceHelper.cancel();
        }
        BroadcastRegistry.sendBroadcastAction(this, "Key_CameraActivity_OnPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, LOG_PREFIX + "===== onResume =====");
        cameraManager.activeOnResume();
        keepScreenOn();
        // The current toast is cancelled only when the runtime checker asks for it.
        if (RuntimeChecker.shouldCancelToast()) {
            Toast toast = ToastUtils.currentToast;
            if (null != toast) {
                toast.cancel();
            }
        }

        CameraOverlayManager coreWorker = cameraPage;
        if (null != coreWorker) {
            // Dismisses the loading blocker on each resume, if the overlay exists.
            coreWorker.getLoadingBlocker().dismiss();
        }

        PermissionManager pcm = PermissionManager.getInstance();
        // If a permission check is already running, it continues only while it waits for the user
        // on the settings page. Otherwise a new check starts on the model. That check can end in
        // onAllPermissionsGranted, which starts the valid-camera check.
        boolean isContinue = pcm.isChecking();
        if (isContinue) {
            boolean isNeedContinue = pcm.isWaitingForSettings();
            LogUtils.debug(TAG, LOG_PREFIX + "正在检测权限流程 - 是否正在等待安排权限在系统设置页面用户的授权: " + isNeedContinue);
            if (isNeedContinue) {
                pcm.continueCheck();
            }
        } else {
            permissionManager.startCheck();
            pcm.continueCheck();
        }

        AppConfigureManager pageParameterManager = cameraManager.getAppConfigureManager();
        JXAppConfigureParam pageParameters = pageParameterManager.getParam();
        // The interval comes from app configuration on every resume, before the controller starts.
        shutterController.setInterval(pageParameters.scanInterval);
        shutterController.start();
        BroadcastRegistry.sendBroadcastAction(this, "Key_CameraActivity_OnResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG, LOG_PREFIX + "===== onStart =====");
        // The activity reference and the orientation, Bluetooth and location listeners are
        // registered on each start; onStop does not remove them.
        PermissionManager.getInstance().setActivityRef(this);
        //屏幕方向监听注册
        cameraIdManager.addListener(this);
        //蓝牙监听注册
        BleConnectionManager bluetoothService = BleConnectionManager.getInstance();
        bluetoothService.addConnectionProxy(this);
        bluetoothService.addSwitchListener(this);
        //定位管理
        LocationHelper locationHelper = LocationHelper.getInstance();
        locationHelper.addProxy(this);
        BroadcastRegistry.sendBroadcastAction(this, "Key_CameraActivity_OnStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(TAG, LOG_PREFIX + "===== onStop =====");
        // Location tracking stops. If camera permission is held, a switch with code 4 is requested
        // without the visual effect, and it may be ignored while a close-camera progress is
        // running.
        LocationHelper.getInstance().stopTracking();
        if (permissionManager.hasCameraPermission()) {
            JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(4);
            switchInfo.isShowVisualEffect = false;
            switchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
                @Override
                public boolean isCanIgnore(@NonNull JXCameraSwitchInfo info) {
                    if (info.isWantToCloseCameraProgress()) {
                        return true;
                    }
                    return false;
                }
            };
            cameraManager.switchCamera(switchInfo);
        }
        BroadcastRegistry.sendBroadcastAction(this, "Key_CameraActivity_OnStop");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes straight to the base class.
        return super.onTouchEvent(event);
    }

    @Override
    public void onLocationResolved(LocalizationInfo data) {
        // Runs only with device config enabled and the network available. It merges the connected
        // device's type code and the resolved country code into the stored account. Example:
        // stored isoCode "FR" and resolved "DE" change isoCode to "DE" and sync. A null country,
        // or an unchanged code and list, sends nothing.
        if (!DeviceConfig.isEnabled() || !NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        BleConnectionManager bleService = BleConnectionManager.getInstance();
        AccountInfo info = UserInfoManager.getInstance().getUserInfo();
        if (null == info) {
            return;
        }
        boolean changed = false;
        JXDeviceModel deviceModel = bleService.getConnectedModel();
        if (null != deviceModel) {
            ArrayList<Integer> deviceTypeCodes = info.productList;
            if (null == deviceTypeCodes) {
                deviceTypeCodes = new ArrayList<>();
            }
            int code = deviceModel.typeCode;
            if (!deviceTypeCodes.contains(code)) {
                deviceTypeCodes.add(code);
                info.productList = deviceTypeCodes;
                changed = true;
            }
        }
        String country = data.countryCode;
        if (null != country && !Objects.equals(info.isoCode, country)) {
            changed = true;
            info.isoCode = country;
        }
        if (!changed) {
            return;
        }
        this.syncUserProfile(info);
    }

    @NonNull
    @Override
    public PermissionModel getPermissionModel() {
        // This is the same model built in onCreate and given to moduleProvider.
        return permissionManager;
    }

    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> devices) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDevicesScanned(devices);
    }

    @Override
    public void onAllPermissionsGranted() {
        LogUtils.debug(TAG, LOG_PREFIX + "所有权限扫描完成");
        AppConfigureManager appConfigureManager = AppConfigureManager.getInstance();
        JXAppConfigureParam navConfig = appConfigureManager.getParam();
        PermissionGroup group = permissionManager.getLocationGroup();
        if (null != group && group.logged) {
            // The computed state is read as 1 granted, 2 rejected and 0 undetermined. In the
            // stored config, locationEnabled set to true means no further location requests.
            int state = group.computeState();
            boolean granted = (state == 1);
            boolean rejected = (state == 2);
            boolean undetermined = (state == 0);
            if (undetermined) {
                LogUtils.error(TAG, LOG_PREFIX + "定位管理 - 异常 - 定位权限未知授权状态");
            } else if (granted) {
                // When granted, the block on location requests is cleared and saved only if it was
                // set.
                if (navConfig.locationEnabled) {
                    LogUtils.debug(TAG, LOG_PREFIX + "定位管理 - 定位权限都同意 - 设置相机的定位权限，后续可以再请求");
                    navConfig.locationEnabled = false;
                    appConfigureManager.saveParam(navConfig);
                }
            } else if (rejected && !group.isAnyAllowed() && !navConfig.locationEnabled) {
                LogUtils.debug(TAG, LOG_PREFIX + "定位管理 - 定位权限都没有同意 - 设置相机的定位权限，后续不可以再请求");
                navConfig.locationEnabled = true;
                appConfigureManager.saveParam(navConfig);
            }
        }

        // A Bluetooth scan starts only when Bluetooth is granted and auto-scan is enabled in the
        // config.
        if (permissionManager.isBluetoothGranted() && navConfig.isAutoScanEnabled()) {
            BleConnectionManager.getInstance().startScan();
        }

        if (permissionManager.isCameraGroupGranted()) {
            // Starting the check here leads to onValidCameraCheckComplete.
            cameraManager.getValidCameraManager().startCheck();
        }
    }

    @Override
    public void onDeviceStatusChanged(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceStatusChanged(device);
    }

    @Override
    public void onDeviceNotify(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceNotify(device);
    }

    @Override
    public void onSessionResolutionChanged(@NonNull SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight, int w, int h, boolean isChangeComponentPreviewWidthAndHeight) {
        LogUtils.debug(TAG, LOG_PREFIX + "session使用了新的分辨率 的代理被触发  预览组件的宽度：" + surfaceWidth + " 高度： " + surfaceHeight
                + " 选择的分辨率宽度：" + w + " 高度：" + h + " 是否触发了预览组件真实宽高改变：" + isChangeComponentPreviewWidthAndHeight);
        // The render sizes come from the session's output info. The width and height passed in are
        // only logged.
        PlaybackState cameraOutData = cameraManager.getCameraSession().getOutputInfo();
        int currentRsolutionWidth = cameraOutData.previewWidth;
        int currentRsolutionHeight = cameraOutData.previewHeight;

        JXPreviewSurfaceObj previewSurfaceTexture = cameraManager.getPreviewSurfaceObj();
        boolean isHaveToNeedVideoNativePreview = cameraOutData.needVideoNativePreview;
        // The filter and output size is derived from the session's preview size, and is sent
        // together with the follow sizes and the native-preview flag.
        Size filter = VideoProfiles.getFilterSize(currentRsolutionWidth, currentRsolutionHeight);
        JXRenderResetPreviewSizeParam recodeParams = new JXRenderResetPreviewSizeParam();
        recodeParams.previewSurfaceObj = previewSurfaceTexture;
        recodeParams.filterAndOutputFilterWidth = filter.getWidth();
        recodeParams.filterAndOutputFilterHeight = filter.getHeight();
        recodeParams.previewWidth = currentRsolutionWidth;
        recodeParams.previewHeight = currentRsolutionHeight;
        recodeParams.followPreviewWidth = cameraOutData.followWidth;
        recodeParams.followPreviewHeight = cameraOutData.followHeight;
        recodeParams.isHaveToNeedVideoNativePreview = isHaveToNeedVideoNativePreview;
        // Marks the resize as triggered by a session start.
        recodeParams.isTriggerBySessionWillStart = true;
        LogUtils.debug(TAG, LOG_PREFIX + "由于session使用了新的分辨率，现在将调整渲染流程使用的尺寸，如滤镜尺寸，视频录制尺寸，相机采集数据输出到的PreviewOutputTexture的尺寸等");
        cameraManager.previewSurfaceTexture_previewSizeChange(recodeParams);
    }

    @Override
    public void onPermissionMaxRetry(PermissionGroup group) {
        // Running out of permission retries closes the screen.
        finish();
    }

    @Override
    public void onDeviceUpdated(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onDeviceUpdated(device);
    }

    @Override
    public void onServicesReady(JXDeviceModel device) {
        if (null == moduleManager) {
            return;
        }
        moduleManager.onServicesReady(device);
    }

    @Override
    public void onBluetoothOffNotify() {

    }
}
