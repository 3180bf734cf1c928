/*
 * Runs the live-broadcast screen, where the user picks a streaming app and the screen is then
 * captured for face tracking. Picking an app goes through onAppSelected and then
 * checkPermissionsAndStart, which checks notifications, the overlay and battery optimization
 * before requestScreenCapture. The projection result comes back in onActivityResult and reaches
 * launchThirdPartyApp, which binds the JXLiveScreenCapture service and opens the chosen app. The
 * service's callbacks for face position, tracking and camera changes become BLE commands to the
 * connected device through BleManager. Device data and poller ticks flow the other way. The
 * screenCapture reference and the captureRunning flag are shared by every path that starts or
 * stops capture.
 */
package com.pelrono.dratanix.activitys.cameraPage.liveBroadcast;

import app.ble.BleManager;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.device.FpsCounter;
import app.device.OrientationManager;
import app.device.QueryPoller;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackingXY;
import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;

import androidx.core.app.NotificationManagerCompat;

import app.autostart.JumpSettingsHelper;
import app.config4.AppConfigManager;
import app.device2.DeviceConfig;
import app.camera.move.MoveRequest;
import app.protocol2.Frame;
import data.DeviceState;
import protocol.CommandBuilder;
import protocol.FrameCodec;
import protocol.FrameInfo;
import image.decode.DecodeOptions;
import app.util.AppInfoUtils;
import toast.ToastUtils;
import device.DeviceUtil;
import app.gl.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the single callback target for the selection view, the capture service, orientation
 * changes, BLE connection and switch events, and the periodic poller, so most methods below are
 * entry points called from those sources rather than from within this class.
 */
public class JXLiveBroadcastActivity extends BaseActivity
        implements
        JXLiveSelectContentView.ContentListener,
        JXLiveScreenCapture.CaptureListener,
        OrientationManager.OrientationListener,
        BleManager.ConnectProxy,
        BleManager.SwitchProxy,
        QueryPoller.PollCallback {
    public static final String TAG = "JXLiveBroadcastActivity";
    /**
     * Non-null only between onServiceConnected and onServiceStopped, so every use below checks it
     * for null first.
     */
    public JXLiveScreenCapture screenCapture;
    /**
     * Set true just before bindService and false in closeScreenCapture, so unbindService runs at
     * most once per bind.
     */
    public boolean captureRunning;

    public MediaProjectionManager projectionManager;
    public OrientationManager orientationManager;
    public JXTrackingXY trackingXY;
    /**
     * Last facing chosen through onModeChanged or onDirectionChanged; onResume compares it with
     * the facing the service actually uses.
     */
    public boolean frontCamera;
    /**
     * Display density, used by onFaceDetected to scale face speeds down before they are sent to
     * the device.
     */
    public float density;
    public QueryPoller queryPoller;
    public FpsCounter fpsCounter;

    /**
     * Set in onAppSelected and read by launchThirdPartyApp once the projection result arrives; the
     * overlay gate nulls it so a later result cannot launch an app.
     */
    public JXThirdPartyAppModel pendingApp;
    /**
     * Package found installed for the pending app; it is only reset when the selected type is not
     * 6.
     */
    public String pendingPackage = "";
    public JXLiveSelectContentView selectContentView;

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetainedMarker {}

    /**
     * Runs once the bind from launchThirdPartyApp completes. It registers this activity as the
     * service callback before pushing the current orientation and camera facing, so events from
     * the service reach this class from the start.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            JXLiveScreenCapture.CaptureBinder captureBinder = (JXLiveScreenCapture.CaptureBinder) iBinder;
            screenCapture = captureBinder.getService();
            screenCapture.setCallback(JXLiveBroadcastActivity.this);

            screenCapture.onOrientationChanged(orientationManager.getState());
            screenCapture.applyCameraFacing(selectContentView.getCurrentDirection());
            // The caption toast reflects the direction the view currently shows, which is the same
            // value just applied to the service.
            if (selectContentView.getCurrentDirection()) {
                ToastUtils.makeText(JXLiveBroadcastActivity.this, getString(R.string.front_camera_caption));
            } else {
                ToastUtils.makeText(JXLiveBroadcastActivity.this, getString(R.string.back_camera_caption));
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info(TAG, "onServiceDisconnected");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();

        // trackingXY holds the last offsets sent to the device, so that repeated identical moves
        // can be skipped in onFaceDetected and onFaceLost.
        trackingXY = new JXTrackingXY();
        fpsCounter = new FpsCounter();
        fpsCounter.setEnabled(false);
        pendingApp = null;
        density = getResources().getDisplayMetrics().density;

        setContentView(R.layout.livebroadcast_activity);
        selectContentView = (JXLiveSelectContentView) findViewById(R.id.liveSelectContentView);
        selectContentView.setListener(this);
        DecodeOptions config = new DecodeOptions();
        selectContentView.setDisplayConfig(config);

        ArrayList<JXThirdPartyAppModel> apps = loadThirdPartyApps();
        selectContentView.setAppModels(apps);

        // If the device is already landscape, the current state is dispatched to this listener at
        // once, so the requested orientation and the view layout match before any change event
        // arrives.
        orientationManager = OrientationManager.getInstance();
        orientationManager.addListener(this);
        if (orientationManager.isLandscape()) {
            orientationManager.dispatchState(this);
        }

        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel model = bleManager.findConnectedModel();
        // When a device is already connected, it gets the turn-on command at launch; onDestroy
        // sends the matching sendByStatus.
        if (model != null) {
            bleManager.sendCommandOn(model, null);
        }

        // The poller drives onPollTick until onDestroy stops it.
        queryPoller = new QueryPoller();
        queryPoller.setCallback(this);
        queryPoller.start();

        showCaptionDialog();
    }

    /**
     * The proxies are added here but removed only in onDestroy, so BLE callbacks keep arriving
     * while the activity is stopped and the streaming app is in front.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(TAG, "live - onStart");
        BleManager.getInstance().addSwitchProxy(this);
        BleManager.getInstance().addConnectProxy(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * For every type except 6, the first non-empty listed package that is installed is chosen; for
     * example, the package list ["", "a.b"] skips the empty entry and picks "a.b" if it is
     * installed. If none is installed, a failure toast is shown and the permission chain never
     * starts. Type 6 has no package list and goes straight to the checks.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onAppSelected(JXThirdPartyAppModel callback) {
        pendingApp = callback;
        boolean hasInstalled = false;
        if (callback.thirdAppType != 6) { // Others
            pendingPackage = "";
            for (String pkg : callback.packageNames) {
                if (!pkg.isEmpty() && AppInfoUtils.isInstalled(this, pkg)) {
                    hasInstalled = true;
                    pendingPackage = pkg;
                    break;
                }
            }
            if (!hasInstalled) {
                ToastUtils.makeText(this, getString(callback.jumpFailResId));
                return;
            }
        }
        checkPermissionsAndStart();
    }

    @Override
    public void onBackIconClicked() {
        onBackPressed();
    }

    /**
     * Checks notification, overlay and battery optimization permissions before requesting screen capture.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void checkPermissionsAndStart() {
        // Below Android O, the notification check is skipped. From Android 13 the runtime
        // permission is requested; between those versions the user is sent to the settings page
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (!nm.areNotificationsEnabled()) {
                    requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 0);
                    return;
                }
            } else {
                if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    showNotificationGuide();
                    return;
                }
            }
        }

        // Clearing pendingApp means that, when the user returns from overlay settings with request
        // code 0, launchThirdPartyApp returns early instead of binding the service.
        if (!hasOverlayPermission()) {
            pendingApp = null;
            String msg = getResources().getString(R.string.live_floatingMenu_message)
                    .replace("ACMECAM", "ACMECAM");
            selectContentView.showDialog(getString(R.string.live_FloatingMenu_title), msg);
            return;
        }

        if (!isBatteryOptimizationIgnored()) {
            if (DeviceUtil.needsDelayedRequest()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    ToastUtils.makeText(this, getResources().getString(R.string.jump_unlimited)).show();
                }
                // On devices that need a delayed request, the battery exemption request is posted
                // with this activity as the token and runs 1000 ms later; the toast is shown only
                // above Android Q.
                new Handler().postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        requestIgnoreBatteryOptimization();
                    }
                }, this, SystemClock.uptimeMillis() + 1000);
            } else {
                requestIgnoreBatteryOptimization();
            }
            return;
        }

        requestScreenCapture();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service can change camera facing on its own, which is reported through
        // onCameraSwitched without updating frontCamera, so the view is resynced here whenever the
        // two differ.
        if (screenCapture != null && screenCapture.isFrontCamera() != frontCamera) {
            selectContentView.setDirection(screenCapture.isFrontCamera());
        }
    }

    /**
     * @param requestCode 0 for screen capture, 1 for battery optimization
     * @param resultCode  result of the started activity
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 means the battery exemption screen returned OK, so screen capture is requested
        // next. Code 0 with OK carries the projection grant into launchThirdPartyApp. Code 0 is
        // also used by onConfirm for overlay settings, so the overlay check below runs after
        // either screen and toasts if the overlay is still missing.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "\u6267\u884c - onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                requestScreenCapture();
            }
            if (requestCode == 0) {
                launchThirdPartyApp(requestCode, resultCode, data);
            }
        }
        if (requestCode == 0) {
            if (!hasOverlayPermission()) {
                ToastUtils.makeText(this, getString(R.string.authorization_failed));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    @Override
    public void onBackPressed() {
        // If the service is bound, it is asked to shut down; otherwise any pending bind is
        // released directly. The finish call is posted 800 ms later, after cancelling the toast
        // shown here.
        ToastUtils.makeText(getApplication(), getString(R.string.live_face_followClose));
        orientationManager.removeListener(this);
        if (screenCapture != null) {
            screenCapture.shutdown();
        } else {
            closeScreenCapture();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.cancel();
                finish();
            }
        }, 800);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "live - onDestroy");
        // Stops polling and sends sendByStatus to any connected device. It then removes the BLE
        // proxies added in onStart, so no callbacks reach this activity after it is gone.
        queryPoller.stop();
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel model = bleManager.findConnectedModel();
        if (model != null) {
            bleManager.sendByStatus(model, null);
        }
        bleManager.removeSwitchProxy(this);
        bleManager.removeConnectProxy(this);
        orientationManager.removeListener(this);
        // A still-bound service is released through onServiceStopped, which also clears the
        // reference.
        if (screenCapture != null) {
            onServiceStopped();
        }
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean hasOverlayPermission() {
        if (Settings.canDrawOverlays(this)) {
            return true;
        } else {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public final boolean isBatteryOptimizationIgnored() {
        // Reports false when no PowerManager is available, which makes checkPermissionsAndStart
        // request the exemption.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            return pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimization() {
        // Request code 1 routes the return to onActivityResult, which then continues with
        // requestScreenCapture. If the direct request screen cannot be resolved, the general
        // settings list is opened with the same code.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // Fall back to the general battery optimization settings
            startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 1);
        }
    }

    public void showNotificationGuide() {
        ToastUtils.makeText(this, getString(R.string.live_gotoSettingNotification));
        // The settings page is opened from the Timer's own background thread one second after the
        // toast, and the Timer is not kept or cancelled.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                openNotificationSettings();
            }
        }, 1000);
    }

    public final void openNotificationSettings() {
        Logger.info(TAG, "\u6ca1\u6709\u6743\u9650");
        Intent intent = new Intent();
        // Opens this app's notification settings page, identified by the package extra.
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        startActivity(intent);
    }

    /**
     * Builds one model for each supported type id returned by DeviceConfig, in that order. Ids
     * other than 0 to 6 are skipped silently; for example, the ids [0, 6, 9] give two models. Type
     * 3 uses a fixed single-package list instead of DeviceConfig, and type 6 gets no package list,
     * which matches onAppSelected skipping the install check for it.
     */
    public final ArrayList<JXThirdPartyAppModel> loadThirdPartyApps() {
        ArrayList<JXThirdPartyAppModel> apps = new ArrayList<>();
        List<Integer> deviceTypes = DeviceConfig.getSupportedTypeIds();

        for (int i = 0; i < deviceTypes.size(); i++) {
            int type = deviceTypes.get(i);
            JXThirdPartyAppModel model = new JXThirdPartyAppModel();
            model.thirdAppType = type;

            if (type == 0) {
                List<String> packages = DeviceConfig.getPackageNames(type);
                model.nameResId = R.string.live_face_selectTikTok;
                model.iconDrawableId = R.drawable.tiktok;
                model.packageNames = packages;
                model.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                model.jumpFailResId = R.string.live_face_pleaseDownloadApp;
                apps.add(model);
            } else if (type == 1) {
                List<String> packages = DeviceConfig.getPackageNames(type);
                model.nameResId = R.string.live_face_SelectKwai;
                model.iconDrawableId = R.drawable.kwai;
                model.packageNames = packages;
                model.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                model.jumpFailResId = R.string.live_face_pleaseDownloadApp;
                apps.add(model);
            } else if (type == 2) {
                List<String> packages = DeviceConfig.getPackageNames(type);
                model.nameResId = R.string.live_face_SelectBeauty;
                model.iconDrawableId = R.drawable.beauty_cam;
                model.packageNames = packages;
                model.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                model.jumpFailResId = R.string.live_face_pleaseDownloadApp;
                apps.add(model);
            } else if (type == 3) { // Instagram
                List<String> packages = Arrays.asList("com.instagram.android");
                model.nameResId = R.string.live_face_selectInstagram;
                model.iconDrawableId = R.drawable.instagram;
                model.packageNames = packages;
                model.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                model.jumpFailResId = R.string.live_face_pleaseDownloadApp;
                apps.add(model);
            } else if (type == 4) { // YouTube
                List<String> packages = DeviceConfig.getPackageNames(type);
                model.nameResId = R.string.live_face_SelectYouTube;
                model.iconDrawableId = R.drawable.youtube;
                model.packageNames = packages;
                model.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                model.jumpFailResId = R.string.live_face_pleaseDownloadApp;
                apps.add(model);
            } else if (type == 5) { // Facebook
                List<String> packages = DeviceConfig.getPackageNames(type);
                model.nameResId = R.string.live_face_SelectFacebook;
                model.iconDrawableId = R.drawable.facebook;
                model.packageNames = packages;
                model.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                model.jumpFailResId = R.string.live_face_pleaseDownloadApp;
                apps.add(model);
            } else if (type == 6) { // Others
                model.nameResId = R.string.live_face_SelectOther;
                model.iconDrawableId = R.drawable.other;
                model.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                model.jumpFailResId = R.string.live_face_pleaseDownloadApp;
                apps.add(model);
            }
        }
        return apps;
    }

    /**
     * Requests screen capture permission; the result arrives in onActivityResult with request code 0.
     */
    public void requestScreenCapture() {
        // The projection manager is fetched once and reused on later requests.
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        }
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        // The grant returns to onActivityResult with code 0, together with the data intent that
        // the capture service needs.
        startActivityForResult(captureIntent, 0);
    }

    public void moveToBackground() {
        moveTaskToBack(true);
    }

    public void launchThirdPartyApp(int requestCode, int resultCode, Intent data) {
        // Returns without binding when nothing is pending, for example after the overlay gate
        // cleared it, or when the pending type is 7.
        if (pendingApp == null || pendingApp.thirdAppType == 7) {
            return;
        }
        // The projection result code, its data intent and the current orientation travel to the
        // service as extras on the bind intent.
        Intent intent = new Intent(this, JXLiveScreenCapture.class);

        // Hand the screen capture result over to the capture service
        intent.putExtra("code", resultCode);
        intent.putExtra("data", data);
        intent.putExtra("orientation", orientationManager.getState());
        // The flag is set before the bind completes, so closeScreenCapture still unbinds if the
        // user leaves before onServiceConnected runs.
        captureRunning = true;
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel model = bleManager.findConnectedModel();
        if (model != null) {
            bleManager.sendCommandOn(model, null);
        }
        // Type 6 has no target app, so the task moves to the background after one second and the
        // user can open any app. Otherwise the chosen package's launch intent is started, and
        // nothing is launched if the package has none.
        if (pendingApp.thirdAppType == 6) {
            ToastUtils.makeText(this, getString(R.string.live_minimize_prompt));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveToBackground();
                }
            }, 1000);
        } else if (!pendingPackage.isEmpty()) {
            Intent targetIntent = getPackageManager().getLaunchIntentForPackage(pendingPackage);
            if (targetIntent != null) {
                startActivity(targetIntent);
            }
        }

    }

    /**
     * Shows the brand-specific caption unless the stored remindAgain flag is false; the flag
     * defaults to true and this class never writes it.
     */
    public final void showCaptionDialog() {
        SharedPreferences dialogPreferences = JXApplication.getAppContext()
                .getSharedPreferences("live_broadcast_caption", Context.MODE_PRIVATE);
        Boolean remindAgain = dialogPreferences.getBoolean("remindAgain", true);

        if (remindAgain == null || remindAgain) {
            JumpSettingsHelper.showCaptionForBrand(this);
        }
    }

    @Override
    public void onBeforeConnect() {
    }

    @Override
    public void onDeviceConnected(JXDeviceModel jxDeviceModel, ArrayList<JXDeviceModel> arrayList) {
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel model, ArrayList<JXDeviceModel> list) {
    }

    @Override
    public void onDeviceLinked(JXDeviceModel model, ArrayList<JXDeviceModel> list) {
    }

    @Override
    public void onDeviceReady(JXDeviceModel model) {
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel model) {
    }

    /**
     * Losing the device connection sends the user to CameraActivity. The other connection and bond
     * callbacks below are deliberately empty.
     */
    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel disconnected, ArrayList<JXDeviceModel> list) {
        CameraActivity.launch(this);
    }

    @Override
    public void onSwitchReset() {
    }

    @Override
    public void onSwitchCleared() {
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> models) {
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel model) {
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel model) {
    }
    @Override
    public void onDeviceBonded(JXDeviceModel model) {
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {
    }
    @Override
    public void onDeviceDisBonding(JXDeviceModel model) {
    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel model, boolean timeout) {
    }

    /**
     * From Android R the platform Toast is used and close is ignored; earlier versions pass close
     * to ToastUtils.showText.
     */
    @Override
    public void onCameraSwitched(boolean isFrontCamera, int close) {
        selectContentView.setDirection(isFrontCamera);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(this, getResources().getString(isFrontCamera ?
                    R.string.front_camera_caption : R.string.back_camera_caption), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.showText(this, getResources().getString(isFrontCamera ?
                    R.string.front_camera_caption : R.string.back_camera_caption), close);
        }
    }

    @Override
    public void onCloseRequested(int close) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(this, getResources().getString(R.string.tracking_close), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.showText(this, getResources().getString(R.string.tracking_close), close);
        }
    }

    /**
     * When tracking starts, the last sent offsets are cleared, so the next position from
     * onFaceDetected or onFaceLost is compared against a fresh state.
     */
    @Override
    public void onTrackingStateChanged(boolean isTracking, int close) {
        if (isTracking) {
            if (trackingXY != null) {
                trackingXY.resetXY();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(this, getResources().getString(isTracking ? R.string.tracking_face_open : R.string.tracking_close), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.showText(this, getResources().getString(isTracking ? R.string.tracking_face_open : R.string.tracking_close), close);
        }
    }

    /**
     * Sends a zero move to stop the device when the face is lost. It returns early when trackingXY
     * reports 0,0 through isEqualAndZero, and otherwise records 0,0 first. Category 2 devices get
     * a center-follow frame with mode 2 instead of the plain move frame.
     */
    @Override
    public void onFaceLost() {
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel device = bleManager.findConnectedModel();
        if (device == null) return;
        if (trackingXY != null) {
            if (trackingXY.isEqualAndZero(0, 0)) return;
            trackingXY.setTrackingXY(0, 0);
        }
        Frame frame = FrameCodec.buildMoveFrame(0, 0, 0);
        if (device.isCategory2()) {
            frame = CommandBuilder.setCenterFollow(2, 0, 0, 0);
        }
        MoveRequest req = MoveRequest.createWithZeroDelay();
        req.step = 0;
        bleManager.sendCommand(device, frame, req);
    }

    /**
     * Both this method and onDirectionChanged forward the facing to a bound service and record it
     * in frontCamera for onResume.
     */
    @Override
    public void onModeChanged(boolean detect) {
        if (screenCapture != null) screenCapture.applyCameraFacing(detect);
        frontCamera = detect;
    }
    @Override
    public void onDirectionChanged(boolean isFront) {
        if (screenCapture != null) screenCapture.applyCameraFacing(isFront);
        frontCamera = isFront;
    }

    /**
     * The reference is cleared before unbinding, so other callbacks stop using the service at
     * once; onDestroy also relies on this method for cleanup.
     */
    @Override
    public void onServiceStopped() {
        screenCapture = null;
        closeScreenCapture();
    }
    public final void closeScreenCapture() {
        if (!captureRunning) {
            return;
        }
        Logger.debug(TAG, " === close_ScreenCapture === ");
        captureRunning = false;
        unbindService(serviceConnection);
    }

    /**
     * States 0 to 3 map to portrait, reverse portrait, landscape and reverse landscape. Any other
     * value leaves the requested orientation unchanged. The navigation bar flag is true for both
     * portrait states and for unknown values, and the state is forwarded to the service and the
     * view.
     */
    @Override
    public void onStateChanged(int state, int orientation) {
        boolean hideNavigationBar = false;
        if (state == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            hideNavigationBar = true;
        } else if (state == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            hideNavigationBar = true;
        } else if (state == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (state == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            hideNavigationBar = true;
        }

        if (screenCapture != null) {
            screenCapture.onOrientationChanged(state);
        }
        if (selectContentView != null) {
            selectContentView.applyLayoutConfig(hideNavigationBar);
        }
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    /**
     * Category 2 devices toggle face tracking on action 16411. For category 1 devices, action 97
     * resends the turn-on command unless the device is in status two, and action 81 stops capture
     * if the device state listener is active. Action -124 carries a button frame. A toggle is
     * allowed only while the state listener is absent or inactive, and needs a bound service.
     */
    @Override
    public void onDeviceData(int action, JXDeviceModel model, byte[] data, FrameInfo info) {
        if (model.isCategory2()) {
            if (action == 16411) {
                boolean isAdjusting = model.stateListener == null || !model.stateListener.isActive();
                Logger.debug(TAG, "live - \u5f53\u524d\u662f\u5426\u53ef\u4ee5\u5207\u6362\u8ddf\u8e2a\u72b6\u6001\uff1a" + isAdjusting);
                if (screenCapture != null && isAdjusting) {
                    Logger.debug(TAG, "live - \u5207\u6362\u4eba\u8138\u8ddf\u8e2a\u72b6\u6001 ");
                    screenCapture.toggleTracking();
                }
            }
        } else if (model.isCategory1()) {
            if (action == 97) {
                if (!model.isStatusTwo()) {
                    BleManager.getInstance().sendCommandOn(model, null);
                }
            } else if (action == 81) {
                boolean isActive = model.stateListener != null && model.stateListener.isActive();
                if (isActive) {
                    if (screenCapture != null) {
                        screenCapture.shutdown();
                    } else {
                        closeScreenCapture();
                    }
                }
            } else if (action == -124) {
                boolean shouldSwitch = false;
                Logger.debug(TAG, "live - \u6536\u5230\u6309\u952e\u6307\u4ee4 ");
                // The button frame decodes into a map with two key states; a frame that cannot be
                // parsed is ignored.
                HashMap stateMap = FrameCodec.parseByteMap(data);
                if (stateMap == null) {
                    return;
                }
                int buttonState1 = (Integer) stateMap.get(FrameCodec.keyOne);
                int buttonState2 = (Integer) stateMap.get(FrameCodec.keyTwo);

                // The key combination that toggles face tracking depends on the device class
                if (model.isClass1()) {
                    // The toggling pair depends on the device class: class 1 needs states 9 and 2,
                    // class 2 needs 3 and 3, and classes 4, 8, 16 and 64 need 4 and 3. Any other
                    // pair, such as 9 and 3 on class 1, leaves shouldSwitch false.
                    shouldSwitch = buttonState1 == 9 && buttonState2 == 2;
                } else if (model.isClass4() || model.isClass8() || model.isClass16() || model.isClass64()) {
                    shouldSwitch = buttonState1 == 4 && buttonState2 == 3;
                } else if (model.isClass2()) {
                    shouldSwitch = buttonState1 == 3 && buttonState2 == 3;
                }

                if (shouldSwitch) {
                    boolean isAdjusting = model.stateListener == null || !model.stateListener.isActive();
                    Logger.debug(TAG, "live - \u5f53\u524d\u662f\u5426\u53ef\u4ee5\u5207\u6362\u8ddf\u8e2a\u72b6\u6001\uff1a" + isAdjusting);
                    if (screenCapture != null && isAdjusting) {
                        Logger.debug(TAG, "live - \u5207\u6362\u4eba\u8138\u8ddf\u8e2a\u72b6\u6001 ");
                        screenCapture.toggleTracking();
                    }
                }
            }
        }
    }

    /**
     * Category 1 devices get the turn-on command with a MoveRequest built from 120; category 2
     * devices get a center-follow frame with mode 0 and zero offsets.
     */
    @Override
    public void onTrackingStarted() {
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel device = bleManager.findConnectedModel();
        if (device == null) {
            return;
        }

        if (device.isCategory1()) {
            MoveRequest req = new MoveRequest(120);
            bleManager.sendCommandOn(device, req);
        } else if (device.isCategory2()) {
            Frame frame = CommandBuilder.setCenterFollow(0, 0, 0, 0);
            bleManager.sendCommand(device, frame, null);
        }
    }

    /**
     * Category 1 devices are restored only when the close configuration asks for it; category 2
     * devices get enableCenterFollow.
     */
    @Override
    public void onTrackingClosed(JXCloseTrackConfigure currentConfig) {
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel device = bleManager.findConnectedModel();
        if (device == null) {
            return;
        }

        if (device.isCategory1()) {
            if (currentConfig.isSendDeviceModeRestoreCmdWhenCloseTrack) {
                restoreDeviceMode();
            }
        } else if (device.isCategory2()) {
            Frame frame = CommandBuilder.enableCenterFollow();
            bleManager.sendCommand(device, frame, null);
        }
    }

    /**
     * Sends sendByStatus with a MoveRequest built from 100 to the connected device; onDestroy
     * makes the same call with no request.
     */
    public final void restoreDeviceMode() {
        final BleManager bleManager = BleManager.getInstance();
        final JXDeviceModel device = bleManager.findConnectedModel();
        if (device == null) {
            return;
        }
        MoveRequest request = new MoveRequest(100);
        bleManager.sendByStatus(device, request);
    }

    /**
     * Opens the overlay permission page with request code 0, the same code as screen capture, so
     * its return goes through the code-0 branch of onActivityResult.
     */
    @Override
    public void onConfirm() {
        Logger.info(TAG, "sure");
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onCancel() {
        Logger.info(TAG, "cancel");
    }

    /**
     * Speeds are divided by density and truncated, and any axis below listPadding becomes 0. For
     * example, at density 2.75 with listPadding 5, an xSpeed of 30 becomes 10 and is kept, while a
     * ySpeed of 8 becomes 2 and is zeroed. The move is skipped when trackingXY reports these
     * offsets through isEqualAndZero. Category 2 devices take their speed from rowCount and use a
     * mode-2 center-follow frame; others use itemHeight and a plain move frame.
     */
    @Override
    public void onFaceDetected(int x1, int y1, int x2, int y2, final float xSpeed, final float ySpeed, float xx1, float yy2) {
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel device = bleManager.findConnectedModel();
        if (device == null) return;
        int sendX, sendY;
        // Scale the gesture speed by the screen density
        sendX = (int) (xSpeed * 1.0f / density);
        sendY = (int) (ySpeed / density);
        JXAppConfigureParam appConfig = AppConfigManager.getInstance().toParam();
        int listPadding = appConfig.listPadding;
        if (Math.abs(sendX) < listPadding) {
            sendX = 0;
        }
        if (Math.abs(sendY) < listPadding) {
            sendY = 0;
        }

        if (trackingXY != null) {
            if (trackingXY.isEqualAndZero(sendX, sendY)) return;
            trackingXY.setTrackingXY(sendX, sendY);
        }

        int speed = appConfig.itemHeight;
        if (device.isCategory2()) {
            speed = appConfig.rowCount;
        }
        Frame frame = FrameCodec.buildMoveFrame(sendX, sendY, speed);
        if (device.isCategory2()) {
            frame = CommandBuilder.setCenterFollow(2, sendX, sendY, speed);
        }
        // The request has zero delay, step 0 and ready set to true, unlike the one in onFaceLost,
        // which leaves ready unset.
        MoveRequest req = MoveRequest.createWithZeroDelay();
        req.step = 0;
        req.ready = true;
        bleManager.sendCommand(device, frame, req);
    }

    /**
     * On each tick the counters advance. When the lock interval is due, it is reset whether or not
     * a device is connected. If a connected device has a state listener, a status query goes to
     * category 2 devices and frame 81 to all others.
     */
    @Override
    public void onPollTick(QueryPoller source, QueryPoller.PollCounters counters) {
        BleManager bleManager = BleManager.getInstance();
        JXDeviceModel device = bleManager.findConnectedModel();
        counters.tick();
        counters.isHeartbeatDue();
        counters.isInfoDue();
        counters.isStatusDue();
        counters.isPingDue();

        if (counters.isLockDue()) {
            if (device == null) {
                counters.resetLock();
            } else {
                DeviceState state = device.stateListener;
                counters.resetLock();

                if (state != null) {
                    Frame lock = FrameCodec.buildFrame81();
                    Frame frame = device.isCategory2() ? CommandBuilder.queryStatus() : lock;
                    bleManager.sendCommand(device, frame, null);
                }
            }
        }
    }
}
