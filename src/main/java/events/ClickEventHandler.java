package events;

import android.content.Intent;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ble.BleManager;
import app.camera.beauty.BeautyFilterController;
import app.camera.callback.ComponentProvider;
import app.camera.callback.HandTrackCallback;
import app.camera.settings.SettingsSnapshot;
import app.camera3.CameraSettings;
import app.config4.AppConfigManager;
import app.device.CountDownManager;
import app.device.OrientationManager;
import app.dialog.MessageDialog;
import app.filter.model.Item;
import app.camera.ui.CameraLayoutController;
import app.modulemanager.ModuleManager;
import app.recordtimer.VideoRecorder;

import app.ui.dialog.ImmersiveDialog;
import app.util.ViewRotationUtils;
import camera.IsoOption;
import iso.IsoItem;
import protocol.CommandBuilder;
import ui.search.BluetoothSearchDialog;

import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.album.AlbumActivity;
import com.pelrono.dratanix.activitys.cameraPage.cameraSetting.JXCameraSettingActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.JXCloudSettingActivity;

import com.pelrono.dratanix.components.bluetooth.search.JXBlueToothSearchView;
import com.pelrono.dratanix.components.camera.focus.JXFocusView;
import com.pelrono.dratanix.components.camera.tracking.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.components.handpostGesture.JXHandTrackBtn;
import com.pelrono.dratanix.components.other.JXControlRecordingBtn;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackGather;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;

import app.camera.profile.ResolutionProfile;
import app.model2.CameraInfo;
import tracking.TrackingOption;

import java.util.ArrayList;

/**
 * The camera screen's click handler: the layout controller's buttons and gestures, the tracking
 * choice, the setting menu and filter panels, the countdown, the focus frame, the message dialog
 * and the Bluetooth search dialog. Screen-wide actions are done here, then the event goes to the
 * current module.
 */
public class ClickEventHandler implements HandTrackCallback,
        JXTrackingDlgView.TrackSelectionListener,
        CameraSettings.CameraListener,
        CountDownManager.CountDownListener,
        BeautyFilterController.FilterListener,
        JXFocusView.OnFocusListener,
        app.camera.settings.CameraSettings.SettingsListener,
        MessageDialog.MessageListener,
        JXBlueToothSearchView.SearchListener {

    public ModuleManager manager;
    public BluetoothSearchDialog searchDialog;

    public ClickEventHandler(ModuleManager manager) {
        this.manager = manager;
    }

    public ComponentProvider host() {
        return manager.getHost();
    }

    public CameraLayoutController layout() {
        return host().getFaceDetector();
    }

    public int state() {
        return OrientationManager.getInstance().getState();
    }

    @Nullable
    public BaseCameraModule module() {
        return manager.getCurrentModule();
    }

    // ------------------------------------------------------------------ camera actions

    public void takePhoto() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onGestureStart();
        }
    }

    public void cancelAction() {
        switchFacing();
    }

    public final void switchFacing() {
        BaseCameraModule module = module();
        JXCameraManager cameraManager = host().getCameraManager();
        if (module == null || cameraManager.isCameraSwitching()) {
            return;
        }
        int facing = cameraManager.cameraFacing_getCurrentCameraFacing() == 111 ? 222 : 111;
        CameraInfo info = cameraManager.getValidCameraManager().buildCameraCollection().findFirstWithType0(facing);
        if (info == null) {
            return;
        }
        ResolutionProfile profile = cameraManager.getResolutionAndFrameManager().findModel(module.getMode(), info.cameraId);
        if (profile == null || profile.currentModel == null) {
            return;
        }
        cameraManager.getResolutionAndFrameManager().setCurrentModel(profile);
        JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(JXCameraSwitchInfo.JXCameraSwitchTypeCameraRotate, profile.currentModel);
        switchInfo.isNeedTakeNativePicture = module.isNeedTakeNativePicture();
        cameraManager.switchCamera(switchInfo);
    }

    public void selectPreviousModule() {
        selectByOffset(-1);
    }

    public void selectNextModule() {
        selectByOffset(1);
    }

    public final void selectByOffset(int offset) {
        ArrayList<BaseCameraModule> modules = manager.getModules();
        int index = manager.selectedIndex + offset;
        if (index < 0 || index >= modules.size()) {
            return;
        }
        manager.selectModuleType(modules.get(index).getMode());
    }

    public void applyFocusMode(int flashMode) {
        host().getCameraManager().getFlashManager().setTorchMode(flashMode == 1);
    }

    public void applyCameraState(ComponentProvider provider, boolean auto) {
        if (!auto) {
            return;
        }
        JXCameraManager cameraManager = provider.getCameraManager();
        cameraManager.getExposureTimeManager().setAutoExposure();
        cameraManager.getIsoManager().setIso(0);
        cameraManager.getExposureManager().setExposureCompensation(0);
        cameraManager.getFocusManager().startContinuousAutoFocus();
    }

    public void handleCameraException() {
        host().getActivity().finish();
    }

    public final void sendToDevice(app.protocol2.Frame frame) {
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel model = bleManager.findConnectedModel();
        if (model == null || frame == null) {
            return;
        }
        bleManager.sendCommand(model, frame, null);
    }

    // ------------------------------------------------------------------ Bluetooth search dialog

    public BluetoothSearchDialog getSearchDialog() {
        return searchDialog;
    }

    public boolean isSearchShowing() {
        return searchDialog != null && searchDialog.isShowing();
    }

    public void dismissSearch() {
        if (searchDialog != null) {
            searchDialog.cancel();
            searchDialog = null;
        }
    }

    public final void showSearch() {
        dismissSearch();
        searchDialog = new BluetoothSearchDialog(host().getActivity());
        searchDialog.setCancelable(false);
        ViewRotationUtils.setRotationInstant(searchDialog.getSearchView(), state());
        searchDialog.getSearchView().setConnectButtonVisible(false);
        searchDialog.show();
        searchDialog.getSearchView().setInterfaceListener(this);
        searchDialog.getSearchView().startWave();
        searchDialog.setBackListener(new ImmersiveDialog.OnBackListener() {
            @Override
            public void onBack() {
                dismissSearch();
            }

            @Override
            public void onBackKey() {
                dismissSearch();
            }
        });
        BleManager.getInstance().startScan();
    }

    @Override
    public void onCloseClick() {
        dismissSearch();
        BleManager.getInstance().stopScan();
    }

    @Override
    public void onConnectClick() {
        dismissSearch();
    }

    @Override
    public void onDeviceClick(int position, JXDeviceModel device) {
        BleManager bleManager = BleManager.getInstance();
        if (!bleManager.isBluetoothEnabled() || device.isConnected() || device.isConnecting() || device.isDisConnecting()) {
            return;
        }
        AppConfigManager configManager = AppConfigManager.getInstance();
        JXAppConfigureParam param = configManager.toParam();
        param.disabled = false;
        configManager.applyParam(param);
        if (!device.special) {
            bleManager.disconnectAllDevices();
            bleManager.connectDevice(device.address);
        } else if (device.isBonded()) {
            bleManager.connectDevice(device.address);
        } else if (device.isUnBonded()) {
            bleManager.startPairing(device.address);
        }
    }

    @Override
    public void onRefreshClick() {
        BleManager.getInstance().startScan();
        if (searchDialog != null) {
            searchDialog.getSearchView().pauseWave();
        }
    }

    @Override
    public void onDeviceLongClick(int position, JXDeviceModel device) {
        AppConfigManager configManager = AppConfigManager.getInstance();
        JXAppConfigureParam param = configManager.toParam();
        param.disabled = true;
        configManager.applyParam(param);
        if (device.special) {
            BleManager.getInstance().cancelPairing(device.address);
        } else {
            BleManager.getInstance().requestDisconnect(device.address);
        }
    }

    // ------------------------------------------------------------------ layout controller

    @Override
    public void onGestureStart() {
        takePhoto();
    }

    @Override
    public void onReset() {
        CameraLayoutController layout = layout();
        if (layout.getBeautyFilterView() != null) {
            BeautyFilterController beauty = host().getCameraManager().getBeautyAndFilterManager();
            if (beauty.isCustomFilterEnabled()) {
                beauty.disableCustomFilter();
            }
            return;
        }
        switchFacing();
        BaseCameraModule module = module();
        if (module != null) {
            module.onReset();
        }
    }

    @Override
    public void onPinchEnd() {
        CameraLayoutController layout = layout();
        if (layout.getResolutionView() != null) {
            layout.hideResolution();
        } else {
            layout.showResolution(state(), host().getFaceTracker().snapshot());
        }
        BaseCameraModule module = module();
        if (module != null) {
            module.onPinchEnd();
        }
    }

    @Override
    public void onHandFound() {
        CameraLayoutController layout = layout();
        if (layout.getSettingMenuView() != null) {
            layout.hideSettingMenu();
        } else {
            layout.showSettingMenu(state());
        }
        BaseCameraModule module = module();
        if (module != null) {
            module.onHandFound();
        }
    }

    @Override
    public void onHandLost() {
        CameraLayoutController layout = layout();
        if (layout.getBeautyFilterView() != null) {
            layout.hideBeautyFilter();
        } else {
            layout.showBeautyFilter(state());
        }
        BaseCameraModule module = module();
        if (module != null) {
            module.onHandLost();
        }
    }

    @Override
    public void onHideControls() {
        CameraLayoutController layout = layout();
        if (layout.getPanoramaModeView() != null) {
            layout.hidePanoramaMode();
        } else {
            layout.showPanoramaMode(host(), state());
        }
        BaseCameraModule module = module();
        if (module != null) {
            module.onHideControls();
        }
    }

    @Override
    public void onPause() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onPause();
        }
        AlbumActivity.start(host().getActivity());
    }

    @Override
    public void onRecordStop() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onRecordStop();
        }
        host().getActivity().onBackPressed();
    }

    @Override
    public void onTrackButtonReleased() {
        if (isSearchShowing()) {
            dismissSearch();
        } else {
            showSearch();
        }
        BaseCameraModule module = module();
        if (module != null) {
            module.onTrackButtonReleased();
        }
    }

    @Override
    public void onTrackButtonPressed(JXHandTrackBtn currentTackBtn) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onTrackButtonPressed(currentTackBtn);
        }
    }

    @Override
    public boolean shouldHandleTrackButton(JXHandTrackBtn currentTackBtn) {
        BaseCameraModule module = module();
        return module == null || module.shouldHandleTrackButton(currentTackBtn);
    }

    @Override
    public boolean handleKey(int code, boolean longPress) {
        BaseCameraModule module = module();
        return module == null || module.handleKey(code, longPress);
    }

    @Override
    public void onScrollMove(float dx, float dy) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onScrollMove(dx, dy);
        }
    }

    @Override
    public void onScrollEnd() {
        layout().showTrackChoice(state());
        BaseCameraModule module = module();
        if (module != null) {
            module.onScrollEnd();
        }
    }

    @Override
    public void onDragStart(float startX, float startY) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onDragStart(startX, startY);
        }
    }

    @Override
    public void onDragMove(float currentX, float currentY) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onDragMove(currentX, currentY);
        }
    }

    @Override
    public void onPointerMove(float currentX, float currentY) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onPointerMove(currentX, currentY);
        }
    }

    @Override
    public void onFlingStart(float velocityX, float velocityY) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onFlingStart(velocityX, velocityY);
        }
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        BaseCameraModule module = module();
        if (module != null) {
            module.setTrackingEnabled(enabled);
        }
    }

    @Override
    public void onDismiss() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onDismiss();
        }
    }

    @Override
    public void onResume() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onResume();
        }
    }

    @Override
    public void onCancelGesture() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onCancelGesture();
        }
    }

    @Override
    public void onGestureEnd() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onGestureEnd();
        }
    }

    @Override
    public void onRecordStart() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onRecordStart();
        }
    }

    @Override
    public void onTap(float currentX, float currentY, float previewWidth, float previewHeight) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onTap(currentX, currentY, previewWidth, previewHeight);
        }
    }

    @Override
    public void onZoom(float currentX, float currentY) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onZoom(currentX, currentY);
        }
    }

    @Override
    public void onLongPress() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onLongPress();
        }
    }

    @Override
    public void drawOverlay(float currentX, float currentY, float offsetX, float offsetY, RectF rect, int width, int height) {
        host().getCameraManager().getObjectTrackingManager().updateTrackingRect(rect, width, height);
        BaseCameraModule module = module();
        if (module != null) {
            module.drawOverlay(currentX, currentY, offsetX, offsetY, rect, width, height);
        }
    }

    @Override
    public void setRecordButtonState(JXControlRecordingBtn record, boolean isRecording) {
        VideoRecorder recorder = host().getCameraManager().getRecordPresenter();
        if (recorder.isRecording()) {
            if (recorder.isPaused()) {
                recorder.resume();
                record.showIdleState();
            } else {
                recorder.pause();
                record.showRecordingState();
            }
        }
        BaseCameraModule module = module();
        if (module != null) {
            module.setRecordButtonState(record, isRecording);
        }
    }

    @Override
    public void onTouchMove(float x, float y) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onTouchMove(x, y);
        }
    }

    @Override
    public void onTouchUp(float x, float y) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onTouchUp(x, y);
        }
    }

    @Override
    public void onTouchDown(float x, float y) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onTouchDown(x, y);
        }
    }

    @Override
    public void onDoubleTap() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onDoubleTap();
        }
    }

    @Override
    public void onPinchMove(float finalX, float finalY) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onPinchMove(finalX, finalY);
        }
    }

    // ------------------------------------------------------------------ tracking choice

    @Override
    public void onTrackDeselected(@Nullable TrackingOption track) {
        if (track == null) {
            return;
        }
        layout().getTrackChoiceView().getTrackingDlgView().setTrackType(32);
        ArrayList<JXCloseTrackConfigure> configs = new ArrayList<>();
        if (track.flag == 2) {
            configs.add(JXCloseTrackConfigure.CreateWithTrackFace());
        } else if (track.flag == 4) {
            configs.add(JXCloseTrackConfigure.CreateWithTrackPose());
        } else if (track.flag == 8) {
            configs.add(JXCloseTrackConfigure.CreateWithTrackObject());
        }
        host().getCameraManager().getTrackGather().track_stopTracking(configs);
    }

    @Override
    public void onTrackSelected(@NonNull TrackingOption track) {
        JXTrackGather trackGather = host().getCameraManager().getTrackGather();
        layout().getTrackChoiceView().getTrackingDlgView().setTrackType(track.flag);
        if (track.flag == 2) {
            trackGather.track_startFaceTracking();
        } else if (track.flag == 4) {
            trackGather.track_startPoseTracking();
        } else if (track.flag == 8) {
            trackGather.track_openObjectTracking();
        }
        // The object tracker's box is drawn on the preview (see drawOverlay).
        if (track.flag == 8) {
            layout().getTouchEventView().enterDrawMode();
        } else {
            layout().getTouchEventView().exitDrawMode();
        }
    }

    @Override
    public void onCloseClicked() {
        layout().hideTrackChoice();
    }

    // ------------------------------------------------------------------ setting menu (camera3.CameraSettings codes)

    @Override
    public void onFocusChanged(int focus) {
        CountDownManager countDownManager = host().getDeviceInfo();
        int timerMode = host().getEncoderProvider().toSettings().timerMode;
        if (timerMode == 0) {
            countDownManager.resetDuration();
        } else {
            countDownManager.setDuration(timerMode == 1 ? 3 : 10);
        }
    }

    @Override
    public void onZoomChanged(int zoom) {
        applyFocusMode(host().getEncoderProvider().toSettings().flashMode);
    }

    @Override
    public void onRatioChanged(int ratio) {
        layout().getGridView().setMode(ratio);
        AppConfigManager configManager = host().getCameraManager().getAppConfigureManager();
        JXAppConfigureParam param = configManager.toParam();
        param.offset = ratio;
        configManager.applyParam(param);
    }

    @Override
    public void onGridChanged(boolean grid) {
        JXCameraManager cameraManager = host().getCameraManager();
        ResolutionProfile profile = cameraManager.getResolutionAndFrameManager().getCurrentModel();
        if (profile == null || profile.currentModel == null || !cameraManager.getCameraSession().hasSession()) {
            return;
        }
        JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(JXCameraSwitchInfo.JXCameraSwitchTypeResetSession, profile.currentModel);
        switchInfo.isNeedTakeNativePicture = profile.selected;
        cameraManager.switchCamera(switchInfo);
    }

    @Override
    public void onExposureChanged(boolean exposure) {
        CameraLayoutController layout = layout();
        JXCameraManager cameraManager = host().getCameraManager();
        if (!host().getEncoderProvider().toSettings().gridEnabled) {
            cameraManager.getZoomManager().resetCurrentZoom();
            applyCameraState(host(), true);
            layout.hideManualParameter();
            return;
        }
        ArrayList<IsoItem> isoItems = new ArrayList<>();
        ArrayList<IsoOption> isoOptions = cameraManager.getIsoManager().buildIsoOptions();
        if (isoOptions != null) {
            for (IsoOption option : isoOptions) {
                IsoItem item = new IsoItem();
                item.label = option.label;
                item.value = option.value;
                isoItems.add(item);
            }
        }
        layout.showManualParameter(state(), cameraManager.getExposureManager().getExposureSteps(), isoItems,
                cameraManager.getExposureTimeManager().buildExposureItems(), null);
    }

    @Override
    public void onFlashChanged(boolean flash) {
        CameraLayoutController layout = layout();
        boolean show = host().getEncoderProvider().toSettings().horizontalLine;
        if (show) {
            layout.showHorizontalLine(state());
        } else {
            layout.hideHorizontalLine();
        }
        AppConfigManager configManager = host().getCameraManager().getAppConfigureManager();
        JXAppConfigureParam param = configManager.toParam();
        param.flagU = show;
        configManager.applyParam(param);
    }

    @Override
    public void onCapture() {
        BaseCameraModule module = module();
        if (module != null) {
            module.syncCameraState();
        }
    }

    @Override
    public void onStop() {
        BaseActivity activity = host().getActivity();
        activity.startActivity(new Intent(activity, JXCloudSettingActivity.class));
    }

    @Override
    public void onStart() {
        JXCameraSettingActivity.start(host().getActivity());
    }

    @Override
    public void onColorChanged(int hue, int saturation, int sharpness) {
        sendToDevice(CommandBuilder.setHorizontalTrim(hue));
    }

    @Override
    public void onRegionChanged(int x, int y, int width) {
        host().getCameraManager().getZoomManager().setZoomStepByProgress(x);
    }

    // ------------------------------------------------------------------ countdown

    @Override
    public void onCountDownStarted() {
        BaseCameraModule module = module();
        if (module != null) {
            module.onCountDownStarted();
        }
    }

    @Override
    public void onCountDownFinished(int duration) {
        BaseCameraModule module = module();
        if (module != null) {
            module.onCountDownFinished(duration);
        }
    }

    // ------------------------------------------------------------------ beauty and filters

    @Override
    public void onBeautyToggled(boolean enabled) {
        layout().getCameraTopView().setBeautyEnabled(enabled || host().getCameraManager().getBeautyAndFilterManager().isCustomFilterEnabled());
    }

    @Override
    public void onCustomFilterToggled(boolean enabled) {
        layout().getCameraTopView().setBeautyEnabled(enabled || host().getCameraManager().getBeautyAndFilterManager().isBeautyEnabled());
    }

    @Override
    public void onSnapshotApplied(SettingsSnapshot snapshot) {
        BeautyFilterController beauty = host().getCameraManager().getBeautyAndFilterManager();
        onFloatChanged(1, snapshot.balanceX);
        onFloatChanged(2, snapshot.balanceY);
        onFloatChanged(3, snapshot.bias);
        onFlagChanged(snapshot.enabled);
        if (snapshot.selected != null) {
            beauty.applyCustomFilter(snapshot.selected);
        } else if (beauty.isCustomFilterEnabled()) {
            beauty.disableCustomFilter();
        }
    }

    @Override
    public void onItemSelected(Item item) {
        BeautyFilterController beauty = host().getCameraManager().getBeautyAndFilterManager();
        if (item == null) {
            beauty.disableCustomFilter();
        } else {
            beauty.applyCustomFilter(item);
        }
    }

    @Override
    public void onFlagChanged(boolean enabled) {
        BeautyFilterController beauty = host().getCameraManager().getBeautyAndFilterManager();
        if (enabled && !beauty.isBeautyEnabled()) {
            beauty.enableBeauty();
        } else if (!enabled && beauty.isBeautyEnabled()) {
            beauty.disableBeauty();
        }
    }

    @Override
    public void onFloatChanged(int field, float value) {
        BeautyFilterController beauty = host().getCameraManager().getBeautyAndFilterManager();
        if (field == 1) {
            beauty.setSmoothLevel(value);
        } else if (field == 2) {
            beauty.setRuddyLevel(value);
        } else if (field == 3) {
            beauty.setWhitenLevel(value);
        }
    }

    // ------------------------------------------------------------------ focus frame and dialogs

    @Override
    public void onFocusHidden(JXFocusView view, boolean autoFocusing) {
        if (!autoFocusing) {
            host().getCameraManager().getFocusManager().startContinuousAutoFocus();
        }
    }

    @Override
    public void onSureClick(int tag) {
        BaseActivity activity = host().getActivity();
        activity.dismissMessageDialog();
        if (tag == MessageDialog.styleG) {
            handleCameraException();
        }
    }

    @Override
    public void onCancelClick(int tag) {
        host().getActivity().dismissMessageDialog();
    }
}
