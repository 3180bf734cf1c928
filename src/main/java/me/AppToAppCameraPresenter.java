/*
 * Connects a camera screen to a host that carries commands to a remote device, in both directions.
 * User actions on the camera view and its panels arrive as listener callbacks, and each becomes a
 * small command map that postToHost hands to the host. Device updates come back in three forms.
 * handleStateMessage takes single-key messages, onBitmapCaptured takes preview frames, and
 * applyDeviceStatus takes whole CameraState snapshots. applyDeviceStatus compares each snapshot
 * with the previous one so that only the parts that changed are redrawn, and it treats a null
 * previous state as a full first paint. Several click handlers read cameraState directly, so
 * applyDeviceStatus must run before them, and nothing may be called after release clears the view.
 */
package me;

import tracking.TrackingItem;
import tracking.TrackingDlgPanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.JXATACameraView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.JXATACountDownChoiceView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.JXATAVideoRecordStatusView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.cameraFunctionMenuView.JXATACameraFunctionMenuView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.smallBtnAbout.JXATACountDownBtn;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.menuAbout.JXATACameraBottomView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.menuAbout.JXATACameraPageView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.menuAbout.JXATAGimbalControlView;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.controlRecordingBtn.JXControlRecordingBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.touchEventView.JXTouchEventView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.JXZoomView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.JXPanoramaNormalView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about.panoramaBtn.JXPanoramaNormalBtn;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.other.JXObjectTrackingConstant;

import app.camera.menu.CameraMenuModel;
import app.camera3.TrackingModes;
import app.dialog3.TextStyle;
import app.preview.PreviewFitter;
import device.protocol.CameraState;
import functype.FuncTypeItem;
import ui.style.FloatPair;
import helper.ActivityHelper;
import utils.ResolutionUtils;
import toast.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One presenter object implements seven listener interfaces. The constructor and the panel-opening
 * handlers register this same instance on each view component, so every UI event ends up in one of
 * the methods below.
 */
public class AppToAppCameraPresenter implements JXATACameraView.CameraListener,
        JXATACameraFunctionMenuView.ItemSelectListener,
        JXTrackingDlgView.TrackingSelectionListener,
        JXATAGimbalControlView.GimbalControlListener,
        JXZoomView.ZoomListener,
        JXATACountDownChoiceView.CountDownChoiceListener,
        JXPanoramaNormalView.SelectionListener {
    /**
     * Supplies everything the presenter cannot build itself: the activity, the camera view (built
     * with the presenter passed in), the channel that sends command maps, and callbacks for a
     * confirmed disconnect and for detaching the view on release.
     */
    public interface CameraHost {
        BaseActivity getBaseActivity();
        JXATACameraView createCameraView(AppToAppCameraPresenter presenter);
        void sendCommand(Map<String, Object> map);
        void onDisconnectConfirmed();
        void onCameraViewDetached(JXATACameraView cameraView);
    }
    public static final String TAG = "a";
    /**
     * Held weakly so the presenter does not keep the host alive. Every use checks both the
     * reference and its referent, and does nothing if the host is gone.
     */
    public WeakReference<CameraHost> hostRef;
    /**
     * Supplies the function menu items in the constructor. In applyDeviceStatus, containsItemId
     * decides whether the device's current function is supported or whether the placeholder view
     * is shown.
     */
    public CameraMenuModel functionHelper;
    /**
     * Taken from the camera view. Its crop rectangle is recomputed from every preview frame and is
     * used to clip touches and to turn scroll points into relative focus coordinates.
     */
    public PreviewFitter screenInfo;
    /**
     * Set only by onReverseToggled. It is copied as VR_IsReverse into every VR command, and
     * onGimbalClicked uses it to preselect the reverse button.
     */
    public boolean vrReverse = false;
    public JXATACameraView cameraView;
    /**
     * Null until the first applyDeviceStatus call. showToast and showToastRes stay silent while it
     * is null, and applyDeviceStatus treats the null previous value as a first full paint.
     */
    public CameraState cameraState;
    /**
     * The host is stored first so that getHostActivity can reach the activity for the menu model.
     * The camera view must then be created before screenInfo and its child views are read. The
     * host is used directly here, not through the weak reference.
     */
    public AppToAppCameraPresenter(CameraHost host) {
        this.hostRef = new WeakReference<>(host);
        BaseActivity baseActivity = getHostActivity();
        this.functionHelper = new CameraMenuModel(baseActivity);
        ArrayList<FuncTypeItem> functionItems = functionHelper.getItems();
        this.cameraView = host.createCameraView(this);
        this.screenInfo = cameraView.getScreenInfo();
        JXATACameraFunctionMenuView functionMenuView = cameraView.getCameraBottomView().getMenuView();
        functionMenuView.setListener(this);
        functionMenuView.setItems(functionItems);
        TrackingDlgPanel trackingDlgPanel = cameraView.getTrackingDlg();
        trackingDlgPanel.getTrackingDlgView().setListener(this);
        trackingDlgPanel.getTrackingDlgView().reloadTrackTypes(14, true);
        JXZoomView zoomView = cameraView.getZoomView();
        zoomView.setListener(this);
    }
    /**
     * Only the first key found is handled, in the order RecordTime, CountDowndingTime,
     * PhotoFlashing, ZM, Toast. A map carrying both RecordTime and ZM therefore only updates the
     * recording time. Values are cast to int, so each must be an Integer or the cast throws.
     */
    public void handleStateMessage(Map<String, Object> map) {
        if (map.get("RecordTime") != null) {
            int recordedTime = (int) map.get("RecordTime");
            JXATAVideoRecordStatusView videoRecordStatusView = cameraView.getVideoRecordStatusView();
            videoRecordStatusView.setElapsedSeconds(recordedTime);
        }else if (map.get("CountDowndingTime") != null) {
            int countDownTime = (int) map.get("CountDowndingTime");
            // A countdown value of zero is ignored: the icon is not changed and no activity
            // trigger fires.
            if(countDownTime != 0) {
                cameraView.getCountDownView().setDelayIcon(countDownTime);
                BaseActivity activity = getHostActivity();
                if (activity != null) {
                    ActivityHelper.trigger(activity, ActivityHelper.COUNT_DOWN);
                }
            }
        }else if(map.get("PhotoFlashing") != null) {
            cameraView.showBlurImage();
        }else if(map.get("ZM") != null) {
            // ZM arrives in hundredths and is divided after the int cast. For example, 250 becomes
            // 2.5F, which mirrors the scaling in onZoomChanged.
            float zoom = (float) ((int) map.get("ZM")) / 100F;
            JXZoomView zoomView = cameraView.getZoomView();
            // Device zoom updates are dropped while the user is dragging the zoom control, so
            // incoming values do not fight the gesture.
            if (zoomView.isTouching()) return;
            zoomView.setZoomValue(zoom);
        }else if(map.get("Toast") != null) {
            // The value is a status code that TrackingModes turns into text. showToast drops null
            // text.
            int itemToast = (int) map.get("Toast");
            BaseActivity activity = getHostActivity();
            if (activity == null) return;
            String toast = TrackingModes.getTrackingStatusText(activity,itemToast);
            showToast(toast);
        }
    }
    /**
     * Frames are dropped until the view size is known. The crop rectangle is recomputed from each
     * frame's own size before the frame is shown, so touch mapping always follows the latest frame
     * geometry.
     */
    public void onBitmapCaptured(Bitmap bitmap) {
        if (bitmap == null) return;
        if (!screenInfo.isViewSizeSet()) return;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        screenInfo.updateCropRect(bmpWidth,bmpHeight);
        cameraView.setPreviewBitmap(bitmap);
    }
    @Nullable
    public final BaseActivity getHostActivity() {
        if(this.hostRef != null && this.hostRef.get() != null) {
            return this.hostRef.get().getBaseActivity();
        }
        return null;
    }
    /**
     * Returns 0 before any state has been applied.
     */
    public int getDeviceType() {
        if (cameraState != null) {
            return cameraState.deviceType;
        }
        return 0;
    }
    /**
     * The host is told which view to detach before the fields are cleared. After this call,
     * callbacks and applyDeviceStatus dereference the null cameraView, so the presenter must not
     * be used again. hostRef is kept.
     */
    public void release() {
        if (this.hostRef != null && this.hostRef.get() != null) {
            this.hostRef.get().onCameraViewDetached(cameraView);
        }
        this.cameraView = null;
        this.functionHelper = null;
        this.cameraState = null;
    }
    /**
     * Commands are silently dropped once the host is gone, so a callback that fires late sends
     * nothing.
     */
    public final void postToHost(Map<String, Object> map) {
        if (this.hostRef != null && this.hostRef.get() != null) {
            this.hostRef.get().sendCommand(map);
        }
    }
    @Override
    public void onBackPressed() { }
    @Override
    public void onTrackSelected(@Nullable TrackingItem trackingItem) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Track",32);
        postToHost(map);
        this.cameraView.hideTrackingDlg();
    }
    /**
     * Needs both the activity and a current state, because the device type from the state is
     * passed as the toast theme. With either one missing, nothing is shown.
     */
    public final void showToastRes(int textResId) {
        AppCompatActivity activity = getHostActivity();
        if (activity != null && cameraState != null) {
            int theme = cameraState.deviceType;
            String text = activity.getResources().getString(textResId);
            ToastUtils.show(activity, text, theme);
        }
    }
    /**
     * Same rules as showToastRes. A null string, for example from an unmatched status code, is
     * dropped before any other check.
     */
    public final void showToast(String string) {
        if (string == null) return;
        BaseActivity activity = getHostActivity();
        if (activity != null && cameraState != null) {
            int temp = cameraState.deviceType;
            ToastUtils.show(activity, string, temp);
        }
    }
    @Override
    public void onTrackUnselected(@NonNull TrackingItem trackingItem) {
        int itemTrackType = trackingItem.trackType;
        HashMap<String, Object> map = new HashMap<>();
        map.put("Track",itemTrackType);
        postToHost(map);
        this.cameraView.hideTrackingDlg();
    }
    @Override
    public void onModeSelected(int mode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("SwitchPanoramaNormalType", mode);
        postToHost(map);
    }
    @Override
    public void onTrackingCancelled() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("SwitchCameraBackFront",0);
        postToHost(map);
    }
    @Override
    public void onItemSelected(FuncTypeItem funcTypeItem) {
        int funcType = funcTypeItem.funcType;
        HashMap<String, Object> map = new HashMap<>();
        map.put("SwitchFuncType",funcType);
        postToHost(map);
        this.cameraView.hideTrackingDlg();
    }
    @Override
    public void onMiddleClick() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("GimbalMiddle",0);
        postToHost(map);
    }
    @Override
    public void onChoiceSelected(int i) {
        this.cameraView.hideCountDownChoiceView();
        HashMap<String, Object> map = new HashMap<>();
        map.put("SwitchFixedTimeType",i);
        postToHost(map);
    }
    @Override
    public boolean onSwitchChanged(int i, boolean b) {
        return true;
    }
    @Override
    public void onReverseToggled(boolean b) {
        vrReverse = b;
    }
    /**
     * A fixed margin that applyDeviceStatus passes to every bottom-view show or hide.
     */
    public final int getBottomMargin() {
        return 99;
    }
    @Override
    public void onPanoramaClicked() {
        if(this.cameraView.getPanoramaNormalView() == null) {
            this.cameraView.showPanoramaNormalView();
            JXPanoramaNormalView panoramaNormalView = this.cameraView.getPanoramaNormalView();
            panoramaNormalView.setSelectedMode(this.cameraState.getPanoramaNormalType());
            panoramaNormalView.setListener(this);
        }else {
            this.cameraView.hidePanoramaNormalView();
        }
    }
    @Override
    public void onPreviewTapped() {
        boolean shownDlg = this.cameraView.getTrackingDlg().isShown();
        if(shownDlg) {
            this.cameraView.hideTrackingDlg();
        }else {
            this.cameraView.showTrackingDlg();
        }
    }
    @Override
    public void onExitClicked() {
        Context hostContext = getHostActivity();
        if (hostContext == null) return;
        int deviceType = getDeviceType();
        String tips = hostContext.getString(R.string.app_to_app_need_disconnect);
        TextStyle textStyle = new TextStyle();
        textStyle.deviceType = deviceType;
        JXBaseDialogView messageDlg = new JXCustomMessageDialog(hostContext, this.cameraView, textStyle, tips);
        ((JXCustomMessageDialog)messageDlg).actionListener = new JXCustomMessageDialog.DialogActionListener(){
            @Override
            public void onDialogSure(JXCustomMessageDialog dialog) {
                if(hostRef != null && hostRef.get() != null) {
                    hostRef.get().onDisconnectConfirmed();
                }
            }
        };
        messageDlg.show();
    }
    @Override
    public void onScreensClick() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("SwitchPortraitLandscape",0);
        postToHost(map);
    }
    @Override
    public void onCloseClick() {
        this.cameraView.getCameraPageView().hideGimbalView();
    }
    @Override
    public void onCountDownClicked() {
        if(this.cameraView.getCountDownChoiceView() == null) {
            this.cameraView.showCountDownChoiceView();
            JXATACountDownChoiceView countDownChoiceView = this.cameraView.getCountDownChoiceView();
            countDownChoiceView.updateSelection(this.cameraState.getFixedTimeType());
            countDownChoiceView.setChoiceListener(this);
        }else {
            this.cameraView.hideCountDownChoiceView();
        }
    }
    @Override
    public void onWheelDragged(double v, float v1, float v2, float v3) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("VR_Status",1);
        map.put("VR_Angle",(int)(v * 100.));
        map.put("VR_DistanceRatio",(int) (v1 * 100));
        map.put("VR_DistanceXRatio",(int)(v2 * 100));
        map.put("VR_DistanceYRatio",(int)(v3 * 100));
        map.put("VR_IsReverse",vrReverse);
        postToHost(map);
    }
    @Override
    public void onZoomChanged(float v) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ZM",(int)(v * 100));
        postToHost(map);
    }
    @Override
    public void onShutterClicked() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("RecordPause",0);
        postToHost(map);
    }
    @Override
    public void onWheelMoved(double v, float v1, float v2, float v3) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("VR_Status",2);
        map.put("VR_Angle",0);
        map.put("VR_DistanceRatio",0);
        map.put("VR_DistanceXRatio",0);
        map.put("VR_DistanceYRatio",0);
        map.put("VR_IsReverse",vrReverse);
        postToHost(map);
    }
    @Override
    public void onShootClick() {
        onRecordLongPress();
    }
    @Override
    public void onScreenTouched(float x, float y) {
        if(cameraState != null
            && cameraState.trackType == 8
            && screenInfo.hasCropRect()) {
            this.cameraView.getTouchEventView().setClipRect(screenInfo.cropRect);
        }
    }
    @Override
    public void onScrollChanged(float x, float y, float dx, float dy) {
        RectF cropRect = screenInfo.cropRect;
        if(cropRect == null) return;
        if(!cropRect.contains(x,y)) return;
        float offsetX = (x - cropRect.left) / cropRect.width();
        float offsetY = (y - cropRect.top) / cropRect.height();
        HashMap<String, Object> map = new HashMap<>();
        map.put("PointFocus",0);
        map.put("PointFocus_X",(int)(offsetX * 1000));
        map.put("PointFocus_Y",(int)(offsetY * 1000));
        postToHost(map);
    }
    @Override
    public void onWheelStopped() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("VR_Status",0);
        map.put("VR_Angle",0);
        map.put("VR_DistanceRatio",0);
        map.put("VR_DistanceXRatio",0);
        map.put("VR_DistanceYRatio",0);
        map.put("VR_IsReverse",vrReverse);
        postToHost(map);
    }
    @Override
    public void onFocusAreaChanged(RectF secondaryRectF, int imageWidth, int imageHeight, @Nullable RectF drawRect) {
        final float width = secondaryRectF.width();
        final float height = secondaryRectF.height();
        // Validate tracking size
        if (width < JXObjectTrackingConstant.Track_Min_Width()
            || height < JXObjectTrackingConstant.Track_Min_Height()
            || width / height < JXObjectTrackingConstant.Track_Min_WHRatio()) {
            showToastRes(R.string.object_tracking_too_small);
        }else {
            // Valid tracking dimensions > 0
            if (width > 0.0F && height > 0.0F && drawRect != null) {
                final float drawWidth = drawRect.width();
                final float drawHeight = drawRect.height();
                float left = secondaryRectF.left - drawRect.left;
                float top = secondaryRectF.top - drawRect.top;
                float offsetX = left / drawWidth;
                float offsetY = top / drawHeight;
                float ratioX = width / drawWidth;
                float ratioY = height / drawHeight;
                HashMap<String, Object> map = new HashMap<>();
                map.put("TrackRect",0);
                map.put("TrackRect_X",offsetX);
                map.put("TrackRect_Y",offsetY);
                map.put("TrackRect_Width",ratioX);
                map.put("TrackRect_Height",ratioY);
                postToHost(map);
            }
        }
    }
    @Override
    public void onGimbalClicked() {
        if(!cameraState.gimbalConnected) {
            showToastRes(R.string.toast_connect_pleaseConnectDevice);
        }else {
            this.cameraView.hideCountDownChoiceView();
            this.cameraView.hideTrackingDlg();
            JXATACameraPageView cameraPageView = this.cameraView.getCameraPageView();
            cameraPageView.showGimbalView();
            JXATAGimbalControlView gimbalControlView = cameraPageView.getGimbalView();
            if(gimbalControlView != null) {
                gimbalControlView.setListener(this);
                gimbalControlView.setButtonTheme(this.cameraState.deviceType);
                if(ResolutionUtils.isPhotoFunc(this.cameraState.funcType)) {
                    gimbalControlView.disableRecordButton();
                }else {
                    gimbalControlView.enableRecordButton();
                }
                if(cameraState.recording) gimbalControlView.stopRecordAnimation();
                if(vrReverse) gimbalControlView.setReverseButtonSelected();
            }
        }
    }
    @Override
    public void onCloseClicked() {
        this.cameraView.hideTrackingDlg();
    }
    @Override
    public void onRecordLongPress() {
        if(cameraState.isTrackFunc() || cameraState.isPanoramaFunc()) {
            if(!cameraState.gimbalConnected) {
                showToastRes(R.string.toast_connect_pleaseConnectDevice);
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("Shutter",0);
        postToHost(map);
    }

    /**
     * Compares each part of the snapshot with the previous state and updates only what changed.
     * When there is no previous state, every part is applied. All views are fetched once at the
     * top. The gimbal panel fetched there may be null while closed, and the countdown and panorama
     * panels fetched later may also be null, so each is checked before use. cameraView must still
     * be set, so this must not run after release.
     */
    public void applyDeviceStatus(CameraState newState){
        JXATACameraView cameraView = this.cameraView;
        Context context = cameraView.getContext();
        JXTouchEventView touchEventView = cameraView.getTouchEventView();
        JXATACameraBottomView cameraBottomView = cameraView.getCameraBottomView();
        JXATACameraPageView cameraPageView = cameraView.getCameraPageView();
        JXATACameraFunctionMenuView functionMenuView = cameraBottomView.getMenuView();
        JXATAVideoRecordStatusView videoRecordStatusView = cameraView.getVideoRecordStatusView();
        View gimbalControlBtn = cameraView.getGimbalControlBtn();
        JXPanoramaNormalBtn panoramaNormalBtn = cameraView.getPanoramaNormalBtn();
        JXZoomView zoomView = cameraView.getZoomView();
        JXATAGimbalControlView gimbalControlView = cameraPageView.getGimbalView();
        // State Replacement.
        CameraState oldState = this.cameraState;
        // The state is replaced before any UI work, so the toasts shown further down see a
        // non-null state and use the new device type as their theme. On the very first call, that
        // is what lets these toasts appear at all.
        this.cameraState = newState;
        // 1 Theme.
        int theme = newState.deviceType;
        // The toast theme and the view orientation are both keyed on device type. They are applied
        // on the first state, and afterwards only when the device type changes.
        if(oldState == null) {
            ToastUtils.setTheme(theme, true);
            cameraView.setOrientation(theme);
        }else if(oldState.deviceType != theme) {
            ToastUtils.setTheme(theme, true);
            cameraView.setOrientation(theme);
        }
        // 2 Countdown mode.
        int timeType = newState.getFixedTimeType();
        JXATACountDownBtn countDownBtn = cameraView.getCountDownBtn();
        JXATACountDownChoiceView countDownChoiceView = cameraView.getCountDownChoiceView();
        if(oldState == null) {
            countDownBtn.setDelayIcon(timeType);
            if(countDownChoiceView != null) {
                countDownChoiceView.updateSelection(timeType);
            }
        }else if(oldState.fixedTime != newState.fixedTime) {
            countDownBtn.setDelayIcon(timeType);
            if(countDownChoiceView != null) {
                countDownChoiceView.updateSelection(timeType);
            }
        }
        // 3 Gimbal and function checks.
        int funcType = newState.funcType;
        // Holds isPhotoFunc. Photo functions resume the shoot animation and disable the gimbal
        // record button; all other functions stop the animation and enable the button.
        boolean gimbalFunction = ResolutionUtils.isPhotoFunc(funcType);
        // Menu updates happen only for functions the menu model knows. For an unknown function,
        // the else branch clears the preview, shows the placeholder, resets and folds zoom, and
        // closes the gimbal panel. It does this on every call while the function stays unknown,
        // not only when it changes.
        if(this.functionHelper.containsItemId(funcType)) {
            cameraView.removeFunctionNoSupportView();
            if(oldState == null) {
                // 1 Function and bottom UI update.
                functionMenuView.selectItem(funcType);
                if(gimbalFunction) {
                    cameraBottomView.resumeShootAnim();
                    if(gimbalControlView != null) {
                        gimbalControlView.disableRecordButton();
                    }
                }else {
                    cameraBottomView.stopShootAnim();
                    if(gimbalControlView != null) {
                        gimbalControlView.enableRecordButton();
                    }
                }
                // 2 POI and panorama UI update.
                if(newState.isSwitchFunc() || newState.isFixedTimeFunc()) {
                    gimbalControlBtn.setVisibility(View.VISIBLE);
                    panoramaNormalBtn.setVisibility(View.INVISIBLE);
                    zoomView.setVisibility(View.VISIBLE);
                }else {
                    if(newState.isTrackFunc()) {
                        gimbalControlBtn.setVisibility(View.INVISIBLE);
                        panoramaNormalBtn.setVisibility(View.VISIBLE);
                        zoomView.setVisibility(View.INVISIBLE);
                    }else if(newState.isPanoramaFunc()) {
                        gimbalControlBtn.setVisibility(View.INVISIBLE);
                        panoramaNormalBtn.setVisibility(View.INVISIBLE);
                        zoomView.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                // The function changed
                if(oldState.funcType != newState.funcType) {
                    // 1 Function and bottom UI update.
                    functionMenuView.selectItem(funcType);
                    if(gimbalFunction) {
                        cameraBottomView.resumeShootAnim();
                        if(gimbalControlView != null) {
                            gimbalControlView.disableRecordButton();
                        }
                    }else {
                        cameraBottomView.stopShootAnim();
                        if(gimbalControlView != null) {
                            gimbalControlView.enableRecordButton();
                        }
                    }
                    // 2 POI and panorama UI update.
                    if(newState.isSwitchFunc() || newState.isFixedTimeFunc()) {
                        // On a later function change, the panorama and countdown panels are also
                        // closed, so that no panel from the old function stays on screen.
                        gimbalControlBtn.setVisibility(View.VISIBLE);
                        panoramaNormalBtn.setVisibility(View.INVISIBLE);
                        zoomView.setVisibility(View.VISIBLE);
                        cameraView.hidePanoramaNormalView();
                        cameraView.hideCountDownChoiceView();
                    }else {
                        // The track and panorama functions also disable wheel touch and close the
                        // gimbal panel if it is open.
                        if(newState.isTrackFunc()) {
                            gimbalControlBtn.setVisibility(View.INVISIBLE);
                            panoramaNormalBtn.setVisibility(View.VISIBLE);
                            zoomView.setVisibility(View.INVISIBLE);
                            cameraView.hidePanoramaNormalView();
                            cameraView.hideCountDownChoiceView();
                            if(gimbalControlView != null) {
                                gimbalControlView.disableWheelTouch();
                                cameraPageView.hideGimbalView();
                            }

                        }else if(newState.isPanoramaFunc()) {
                            gimbalControlBtn.setVisibility(View.INVISIBLE);
                            panoramaNormalBtn.setVisibility(View.INVISIBLE);
                            zoomView.setVisibility(View.VISIBLE);
                            cameraView.hidePanoramaNormalView();
                            cameraView.hideCountDownChoiceView();
                            if(gimbalControlView != null) {
                                gimbalControlView.disableWheelTouch();
                                cameraPageView.hideGimbalView();
                            }
                        }
                    }
                }
            }
        }else {
            cameraView.setPreviewBitmap(null);
            cameraView.showFunctionNoSupportView();
            // Reset zoom view.
            zoomView.resetZoom();
            if(zoomView.isExpanded()) zoomView.fold(false);
            if(gimbalControlView != null) {
                gimbalControlView.disableWheelTouch();
                cameraPageView.hideGimbalView();
            }
        }
        // 4 Check is in Camera View.
        if(newState.inCameraView) {
            cameraView.removeNotInCameraView();
        }else {
            cameraView.setPreviewBitmap(null);
            cameraView.showNotInCameraView();
            // Reset zoom view.
            zoomView.resetZoom();
            if(zoomView.isExpanded()) zoomView.fold(false);
            if(gimbalControlView != null) {
                gimbalControlView.disableWheelTouch();
                cameraPageView.hideGimbalView();
            }
        }
        // 5. Recording state update
        boolean isRecording = newState.recording;
        // The fixed margin used for all four bottom-view show and hide calls below.
        int bottomMargin = getBottomMargin();
        if(isRecording) {
            // Enter the recording state.
            if(oldState == null) {
                // Show record time text. [00:00]
                if(videoRecordStatusView.getVisibility() == View.INVISIBLE) {
                    videoRecordStatusView.setElapsedSeconds(0);
                    videoRecordStatusView.setVisibility(View.VISIBLE);
                }
                // Start or stop blinking.
                if(newState.blinking) {
                    videoRecordStatusView.startBlink();
                }else {
                    videoRecordStatusView.stopBlink();
                }
                cameraBottomView.onShowItems(bottomMargin);
                cameraBottomView.pauseShootAnim();
                // Update record button icon.
                if(funcType == 4) {
                    JXControlRecordingBtn recordingBtn = cameraBottomView.getRecordingBtn();
                    recordingBtn.enterRecordingState();
                    // On the first state, the button icon follows blinking here. On later states,
                    // the icon changes only in the blink-change block below.
                    if(newState.blinking) {
                        recordingBtn.showStartIcon();
                    }else {
                        recordingBtn.showStopIcon();
                    }
                }
                // Gimbal.
                if(gimbalControlView != null) gimbalControlView.stopRecordAnimation();
            }else {
                // The recording state changed.
                if(oldState.recording != isRecording) {
                    // Show record time text.
                    if(videoRecordStatusView.getVisibility() == View.INVISIBLE) {
                        videoRecordStatusView.setElapsedSeconds(0);
                        videoRecordStatusView.setVisibility(View.VISIBLE);
                    }
                    cameraBottomView.onShowItems(bottomMargin);
                    cameraBottomView.pauseShootAnim();
                    // Update record buttons.
                    if(funcType == 4) {
                        JXControlRecordingBtn recordingBtn = cameraBottomView.getRecordingBtn();
                        recordingBtn.enterRecordingState();
                    }
                    // Gimbal.
                    if(gimbalControlView != null) gimbalControlView.stopRecordAnimation();
                }
                // The blink state changed.
                if(oldState.blinking != newState.blinking) {
                    // Update video record button.
                    if(funcType == 4) {
                        JXControlRecordingBtn recordingBtn = cameraBottomView.getRecordingBtn();
                        if(newState.blinking) {
                            recordingBtn.showStartIcon();
                            videoRecordStatusView.startBlink();
                        }else {
                            recordingBtn.showStopIcon();
                            videoRecordStatusView.stopBlink();
                        }
                    }
                }
            }
        }else {
            // Enter the not recording state.
            if(oldState == null) {
                // Hide record time text.
                if(videoRecordStatusView.getVisibility() != View.INVISIBLE) {
                    videoRecordStatusView.setVisibility(View.INVISIBLE);
                }
                // Stop blink.
                videoRecordStatusView.stopBlink();
                cameraBottomView.onHideItems(bottomMargin);
                cameraBottomView.startShootAnim();
                // Update record buttons.
                if(funcType == 4) {
                    JXControlRecordingBtn recordingBtn = cameraBottomView.getRecordingBtn();
                    recordingBtn.exitRecordingState();
                    recordingBtn.showStopIcon();
                }
                // Gimbal.
                if(gimbalControlView != null) gimbalControlView.startRecordAnimation();
            }else {
                // The recording state changed.
                if(oldState.recording != isRecording) {
                    // Hide record time text.
                    if(videoRecordStatusView.getVisibility() != View.INVISIBLE) {
                        videoRecordStatusView.setVisibility(View.INVISIBLE);
                    }
                    // Stop blink.
                    videoRecordStatusView.stopBlink();
                    cameraBottomView.onHideItems(bottomMargin);
                    cameraBottomView.startShootAnim();
                    // Update record buttons.
                    if(funcType == 4) {
                        JXControlRecordingBtn recordingBtn = cameraBottomView.getRecordingBtn();
                        recordingBtn.exitRecordingState();
                        recordingBtn.showStopIcon();
                    }
                    // When recording ends in the panorama function, status code 200 is shown as a
                    // toast.
                    String strToast;
                    if(newState.isPanoramaFunc()) {
                        strToast = TrackingModes.getTrackingStatusText(context,200);
                        showToast(strToast);
                    }
                    // Gimbal.
                    if(gimbalControlView != null) gimbalControlView.startRecordAnimation();
                }
            }
        }
        // 6 Connection status changed. Gimbal Connection
        if(oldState == null) {
            if(!newState.gimbalConnected) {
                cameraPageView.hideGimbalView();
            }
        }else {
            if(oldState.gimbalConnected != newState.gimbalConnected) {
                if(!newState.gimbalConnected) {
                    cameraPageView.hideGimbalView();
                    String strToast = TrackingModes.getTrackingStatusText(context,101);
                    showToast(strToast);
                }else {
                    String strToast = TrackingModes.getTrackingStatusText(context, 102);
                    showToast(strToast);
                }
            }
        }
        //  Shows or hides the bottom menu bar.
        boolean trackFunc = newState.tracking;
        if(trackFunc) {
            if(oldState == null) {
                // hide menu
                cameraBottomView.hideItems(16,0);
                cameraView.hideTrackingDlg();
            }else if(oldState.tracking != trackFunc) {
                // hide menu
                cameraBottomView.hideItems(16,0);
                cameraView.hideTrackingDlg();
            }
        }else  {
            if(oldState == null) {
                if(newState.menuShown) {
                    // show menu
                    cameraBottomView.showItems(16,0);
                }else {
                    // hide menu
                    cameraBottomView.hideItems(16,0);
                    cameraView.hideTrackingDlg();
                }
            }else if(oldState.tracking != trackFunc || oldState.menuShown != newState.menuShown){
                // 当前状态和旧状态不同，展现或者隐藏菜单栏
                if(newState.menuShown) {
                    // show menu
                    cameraBottomView.showItems(16,0);
                }else {
                    // hide menu
                    cameraBottomView.hideItems(16,0);
                    cameraView.hideTrackingDlg();
                }
            }
        }
        //  切换POI标记框的操作
        TrackingDlgPanel trackingDlgPanel = cameraView.getTrackingDlg();
        int trackType = newState.trackType;
        if (oldState == null) {
            trackingDlgPanel.getTrackingDlgView().setTrackType(trackType);
            // Update touch event view.
            touchEventView.clearTouchPoints();
            if(trackType == 8) {
                touchEventView.enterCaptureMode();
                if(screenInfo.hasCropRect()) {
                    touchEventView.setClipRect(screenInfo.cropRect);
                }
            }else {
                touchEventView.exitCaptureMode();
                touchEventView.setClipRect(null);
            }
        } else if (oldState.trackType != trackType) {
            trackingDlgPanel.getTrackingDlgView().setTrackType(trackType);
            // Update touch event view.
            touchEventView.clearTouchPoints();
            if(trackType == 8) {
                touchEventView.enterCaptureMode();
                if(screenInfo.hasCropRect()) {
                    touchEventView.setClipRect(screenInfo.cropRect);
                }
            }else {
                touchEventView.exitCaptureMode();
                touchEventView.setClipRect(null);
            }
            // 更新 Track Toast Start
            String strToast = null;
            if(newState.isCaptureTrack()) {
                strToast = TrackingModes.getTrackingStatusText(context,1);
            }else if(newState.isLineTrack()) {
                strToast = TrackingModes.getTrackingStatusText(context,2);
            }else if(newState.isThreeDimensionTrack()) {
                strToast = TrackingModes.getTrackingStatusText(context,3);
            }else if(newState.isMoveLocationTrack()) {
                strToast = TrackingModes.getTrackingStatusText(context,4);
            }
            showToast(strToast);
        }
        // 7 Zoom stops update
        int stopCount = newState.zoomViewPoints.size();
        if(oldState == null) {
            // Init zoom stops.
            ArrayList<FloatPair> floatPairArr = new ArrayList<>();
            for (int i = 0; i < stopCount;i += 3){
                float item1 = ((float) newState.zoomViewPoints.get(i)) / 100F;
                float item2 = ((float) newState.zoomViewPoints.get(i + 1)) / 100F;
                int isTrackLocation = newState.zoomViewPoints.get(i + 2);
                boolean enabled = isTrackLocation == 1;
                FloatPair pair = new FloatPair(item1, item2);
                pair.enabled = enabled;
                floatPairArr.add(pair);
            }
            zoomView.setStops(floatPairArr);
        }else {
            // The lists are compared first by size, then element by element with Objects.equals,
            // stopping at the first difference. Any difference rebuilds every stop.
            boolean stopsChanged = false;
            if(oldState.zoomViewPoints.size() != newState.zoomViewPoints.size()) {
                stopsChanged = true;
            }else {
                for (int i = 0;i < newState.zoomViewPoints.size();i++) {
                    Integer item = newState.zoomViewPoints.get(i);
                    Integer oldItem = oldState.zoomViewPoints.get(i);
                    boolean equalItem = Objects.equals(item, oldItem);
                    if(!equalItem) {
                        stopsChanged = true;
                        break;
                    }
                }
            }
            if(stopsChanged) {
                ArrayList<FloatPair> floatPairArr = new ArrayList<>();
                for (int i = 0; i < stopCount;i += 3){
                    float item1 = ((float) newState.zoomViewPoints.get(i)) / 100F;
                    float item2 = ((float) newState.zoomViewPoints.get(i + 1)) / 100F;
                    int isTrackLocation = newState.zoomViewPoints.get(i + 2);
                    boolean enabled = isTrackLocation == 1;
                    FloatPair pair = new FloatPair(item1, item2);
                    pair.enabled = enabled;
                    floatPairArr.add(pair);
                }
                zoomView.setStops(floatPairArr);
            }
        }
        // 8 Panorama
        int panoramaType = newState.getPanoramaNormalType();
        JXPanoramaNormalView panoramaNormalView = cameraView.getPanoramaNormalView();
        if(oldState == null) {
            panoramaNormalBtn.setImageForMode(panoramaType);
            if(panoramaNormalView != null) {
                panoramaNormalView.setSelectedMode(panoramaType);
            }
            // While panorama shooting, the bottom items are shown, and the mode button and panel
            // are hidden so the mode cannot be switched during a shot.
            if(newState.panoramaShooting) {
                cameraBottomView.onShowItems(bottomMargin);
                panoramaNormalBtn.setVisibility(View.INVISIBLE);
                cameraView.hidePanoramaNormalView();
                cameraBottomView.pauseShootAnim();
            }else if(newState.isTrackFunc()){
                cameraBottomView.onHideItems(bottomMargin);
                panoramaNormalBtn.setVisibility(View.VISIBLE);
            }
        }else {
            if(oldState.panoramaMode != newState.panoramaMode) {
                panoramaNormalBtn.setImageForMode(panoramaType);
                if(panoramaNormalView != null) {
                    panoramaNormalView.setSelectedMode(panoramaType);
                }
            }
            // When shooting ends, status toast 200 is shown for any function. The mode button and
            // shoot animation are restored only in the track function.
            if(oldState.panoramaShooting != newState.panoramaShooting) {
                if(newState.panoramaShooting) {
                    cameraBottomView.onShowItems(bottomMargin);
                    panoramaNormalBtn.setVisibility(View.INVISIBLE);
                    cameraView.hidePanoramaNormalView();
                    cameraBottomView.pauseShootAnim();
                }else {
                    cameraBottomView.onHideItems(bottomMargin);
                    if(newState.isTrackFunc()) {
                        panoramaNormalBtn.setVisibility(View.VISIBLE);
                        cameraBottomView.startShootAnim();
                    }
                    showToast(TrackingModes.getTrackingStatusText(context,200));
                }
            }
        }
    }
}
