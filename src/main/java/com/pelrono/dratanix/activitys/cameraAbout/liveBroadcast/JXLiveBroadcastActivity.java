/*
 * Runs the live-broadcast screen: the user picks a streaming target from a list built from device
 * feature ids, the activity checks notification and overlay permissions, asks for screen-capture
 * consent, then binds JXLiveScreenCapture with the projection result. Once bound, the service
 * reports face-tracking events back through the listener methods, and each tracked offset is
 * scaled by screen density, filtered by a dead zone and sent as a move command to the connected
 * Bluetooth device. Bluetooth messages flow the other way too: certain command bytes or key
 * presses toggle face tracking or stop capture. A PollScheduler ticks onPoll to query device
 * status, and OrientationManager changes re-orient the activity, the capture service and any open
 * dialog. screenCapture is non-null only between onServiceConnected and onScreenCaptureStopped,
 * and isServiceBound and messageDialog are the other shared state.
 */
package com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;

import bluetooth.BleConnectionManager;

import caption.CaptionTipDialog;

import command.Command;

import app.common.AppInstallChecker;
import app.common.OverlayPermissionUtil;

import config.AppConfigureManager;

import app.device2.DeviceConfig;

import app.dialog3.TextStyle;

import layout.LayoutConfig;

import app.buffer.LogUtils;

import camera.protocol.CameraCommands;
import camera.protocol.CommandBuilder;
import camera.protocol.DeviceMessage;

import app.model.DeviceStatus;

import net.dortavo.StreamSession;

import app.style3.FadeConfig;

import toast.ToastUtils;

import app.pause.FpsCounter;
import app.pause.OrientationManager;
import app.pause.PollScheduler;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast.service.JXLiveScreenCapture;
import com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast.view.liveSelectContent.JXLiveSelectContentView;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackResultModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackingXY;
import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JXLiveBroadcastActivity extends BaseActivity implements JXLiveSelectContentView.SelectContentListener, JXLiveScreenCapture.ScreenCaptureListener, OrientationManager.OrientationListener, BleConnectionManager.DeviceListener, BleConnectionManager.DeviceCommandListener, PollScheduler.PollListener {

    private static final String TAG = "JXLiveBroadcastActivity";

    /**
     * Fetched lazily by requestScreenCapture on first use and reused for later capture requests.
     */
    public MediaProjectionManager projectionManager;

    /**
     * Entry chosen in the select view; startScreenCaptureService only proceeds while it is
     * non-null and its type is not 7, and checkPermissionsAndStart clears it when overlay
     * permission is missing.
     */
    private JXThirdPartyAppModel selectedApp;

    /**
     * Used for both the notification permission request and the screen-capture consent intent;
     * onActivityResult starts the capture service when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_CAPTURE = 0;

    /**
     * onActivityResult answers an OK result with this code by calling requestScreenCapture again.
     */
    private static final int REQUEST_CODE_PROJECTION = 1;

    private ConstraintLayout rootLayout;
    private JXLiveScreenCapture screenCapture;
    private JXLiveSelectContentView selectContentView;

    /**
     * Display density read in onCreate; onTrackResult divides pixel offsets by it so the dead zone
     * and move values are in density-independent units.
     */
    private float density;
    /**
     * Last facing reported by onCameraFacingChanged; onResume compares it with the service's value
     * to resync the select view.
     */
    private boolean isFrontCamera; // 是否是前置摄像头
    /**
     * Set true just before bindService and back to false in closeScreenCapture, so unbindService
     * runs at most once per bind.
     */
    private boolean isServiceBound; // 屏幕捕获服务是否已经绑定

    /**
     * Last offset sent to the device; onTrackResult and onTrackingReset skip sending when it
     * reports the new offset as equal and zero.
     */
    private JXTrackingXY trackingXY;
    private FpsCounter faceTrackingSession;

    /**
     * Started in onCreate and stopped in onDestroy; each tick arrives in onPoll.
     */
    private PollScheduler faceTrackingHelper;

    /**
     * Orientation singleton; this activity registers itself in onCreate and removes itself in both
     * onBackPressed and onDestroy.
     */
    private OrientationManager cameraController;

    /**
     * Package chosen by onThirdAppSelected; empty for type 6 or when nothing is installed, and
     * startScreenCaptureService launches it only when non-empty.
     */
    private String targetPackageName = "";

    /**
     * Currently shown dialog, or null; onOrientationStateChanged resizes it while set, and each
     * dialog's onDismissed clears it.
     */
    private JXCustomMessageDialog messageDialog;

    //=====================   Life cycle   ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();

        trackingXY = new JXTrackingXY();
        faceTrackingSession = new FpsCounter();
        faceTrackingSession.setEnabled(false);

        selectedApp = null;
        density = getResources().getDisplayMetrics().density; // 获取屏幕密度


        setContentView(R.layout.livebroadcast_activity);

        rootLayout = findViewById(R.id.liveBroadcastView);


        // 自定义内容选择控制器
        selectContentView = findViewById(R.id.liveSelectContentView);
        selectContentView.setSelectListener(this);
        LayoutConfig layoutConfig = new LayoutConfig();
        selectContentView.setLayoutConfig(layoutConfig);

        // List order follows DeviceConfig.getFeatureIds; ids with no matching entry are dropped by
        // buildThirdPartyAppList.
        ArrayList<JXThirdPartyAppModel> list = buildThirdPartyAppList();
        selectContentView.setAppList(list);

        // 启动方向控制
        cameraController = OrientationManager.getInstance();
        cameraController.addListener(this);
        // When the controller is already reversed at startup, it is asked to notify this listener
        // straight away rather than waiting for the next change event.
        if (cameraController.isReversed()) {
            cameraController.notifyListenerOf(this);
        }

        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel model = manager.getConnectedModel();
        if (model != null) {
            // Sends a status command to the connected device as the screen opens; with no device
            // nothing is sent.
            manager.sendStatusCommand(model, null);
        }

        faceTrackingHelper = new PollScheduler();
        faceTrackingHelper.setListener(this);
        // Starting here means onPoll begins ticking before any capture is running.
        faceTrackingHelper.start();

        // Shows the caption tip unless the stored preference was turned off.
        showCaptionReminder();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.debug(TAG, "live - onStart");
        // Registers this activity for the Bluetooth device and command callbacks it implements
        // below.
        BleConnectionManager.getInstance().addDeviceListener(this);
        BleConnectionManager.getInstance().addCommandListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // 同步前后置摄像头状态
        if (screenCapture != null && screenCapture.isFrontCamera() != isFrontCamera) {
            selectContentView.setCameraFacing(screenCapture.isFrontCamera());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "live - onDestroy");

        // Stops onPoll ticks before the closing command is sent.
        faceTrackingHelper.stop();

        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel model = manager.getConnectedModel();
        if (model != null) {
            // Sends a typed command with a null session to the connected device while leaving;
            // with no device nothing is sent.
            manager.sendCommandByType(model, null);
        }
        manager.removeDeviceListener(this);
        manager.removeCommandListener(this);
        cameraController.removeListener(this);

        // When the service is still bound, the same teardown as a service-initiated stop clears
        // screenCapture and unbinds.
        if (screenCapture != null) {
            onScreenCaptureStopped();
        }

        super.onDestroy();
    }

    /**
     * 处理方向变化，更新屏幕捕获方向
     */
    @Override
    public void onOrientationStateChanged(int reversed, int isWeb) {
        // 设置屏幕方向
        boolean isPortraitMode = false;
        // Surface rotation values map to requested orientations: ROTATION_0 portrait, ROTATION_90
        // reverse portrait, ROTATION_180 landscape, ROTATION_270 reverse landscape; any other
        // value leaves the orientation unchanged but still counts as portrait.
        if (reversed == Surface.ROTATION_0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortraitMode = true;
        } else if (reversed == Surface.ROTATION_90) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            isPortraitMode = true;
        } else if (reversed == Surface.ROTATION_180) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (reversed == Surface.ROTATION_270) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            isPortraitMode = true;
        }

        // 通知屏幕捕获方向变化
        if (screenCapture != null) {
            // The raw rotation value goes to the service, not the portrait flag.
            screenCapture.setOrientation(reversed);
        }
        if (selectContentView != null) {
            selectContentView.setPortraitMode(isPortraitMode);
        }

        if (messageDialog != null) {
            FadeConfig config = messageDialog.getConfigure();
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) messageDialog.getDialogView().getLayoutParams();
            // Portrait uses the config's maxAlpha as the dialog's percent width and landscape its
            // minAlpha; with values 0.8 and 0.5 the dialog would span 80% or 50% of the parent
            // width.
            layoutParams.matchConstraintPercentWidth = isPortraitMode ? config.maxAlpha : config.minAlpha;
        }
    }

    @Override
    public void onTrackingStarted() {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel model = manager.getConnectedModel();
        if (model == null) {
            return;
        }
        // Transport mode one gets a status command carrying a session of 120, mode two gets
        // center-follow with all-zero arguments, and other modes send nothing.
        if (model.isTransportModeOne()) {
            manager.sendStatusCommand(model, new StreamSession(120));
        } else if (model.isTransportModeTwo()) {
            manager.sendCommand(model, CameraCommands.setCenterFollow(0, 0, 0, 0), null);
        }
    }

    @Override
    public void onTrackingReset() {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel model = manager.getConnectedModel();
        if (model == null) {
            return;
        }

        // Avoids resending a zero move when the last sent offset is already zero; otherwise
        // records 0,0 so later results compare against it.
        if (trackingXY != null) {
            if (trackingXY.isEqualAndZero(0, 0)) {
                return;
            }
            trackingXY.setTrackingXY(0, 0);
        }

        // Mode two replaces the zero move with center-follow state 2 and zero offsets, the same
        // state onTrackResult uses in that mode.
        Command command = CommandBuilder.buildMove(0, 0, 0);
        if (model.isTransportModeTwo()) {
            command = CameraCommands.setCenterFollow(2, 0, 0, 0);
        }
        StreamSession streamSession = StreamSession.createDefault();
        streamSession.sentCount = 0;
        manager.sendCommand(model, command, streamSession);
    }

    @Override
    public void onTrackingStopped(int remainingTrackingTime) {
        // From API 30 a plain short Toast is shown; older versions go through
        // ToastUtils.showDelayed with the remaining time passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(this, getResources().getString(R.string.tracking_close), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.showDelayed(this, getResources().getString(R.string.tracking_close), remainingTrackingTime);
        }
    }

    @Override
    public void onTrackingStateChanged(boolean enabled, int remainingDuration) {
        if (enabled) {
            // Enabling clears the stored offset so the next tracking result is compared against
            // reset values.
            if (trackingXY != null) {
                trackingXY.resetXY();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(this, getResources().getString(enabled ? R.string.tracking_face_open : R.string.tracking_close), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.showDelayed(this, getResources().getString(enabled ? R.string.tracking_face_open : R.string.tracking_close), remainingDuration);
        }
    }

    @Override
    public void onTrackResult(JXTrackResultModel trackResultModel, float dx, float dy, float screenWidth, float screenHeight) {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel connectModel = manager.getConnectedModel();
        if (connectModel == null) {
            return;
        }

        // Pixels become density-independent units: with density 3.0, dx 90 px gives 30 and dy 9 px
        // gives 3; the int casts then truncate toward zero, so 14.9 becomes 14 and -14.9 becomes
        // -14.
        float dxAbs = 1.0F * dx / this.density;
        float dyAbs = dy / this.density;

        int endX = (int) dxAbs;
        int endY = (int) dyAbs;

        JXAppConfigureParam params = AppConfigureManager.getInstance().toParam();
        // Each axis under the dead zone is zeroed on its own: with deadZone 5, the 30,3 example
        // becomes 30,0.
        int minDisplacement = params.deadZone;
        if (Math.abs(endX) < minDisplacement) {
            endX = 0;
        }
        if (Math.abs(endY) < minDisplacement) {
            endY = 0;
        }


        if (this.trackingXY != null) {
            // Skips the send when the tracker reports the new pair as equal to the last and zero,
            // so repeated zero results send nothing; any other pair is stored before sending.
            if (this.trackingXY.isEqualAndZero(endX, endY)) {
                return;
            }
            this.trackingXY.setTrackingXY(endX, endY);
        }

        int moveSpeed = params.baseSpeed;
        // Mode two uses alternateSpeed and center-follow state 2; other modes use baseSpeed with a
        // plain move.
        if (connectModel.isTransportModeTwo()) {
            moveSpeed = params.alternateSpeed;
        }

        Command mCmd = CommandBuilder.buildMove(endX, endY, moveSpeed);
        if (connectModel.isTransportModeTwo()) {
            int faceState = 2;
            mCmd = CameraCommands.setCenterFollow(faceState, endX, endY, moveSpeed);
        }

        StreamSession session = StreamSession.createDefault();
        session.sentCount = 0;
        // Unlike onTrackingReset, the session here is marked paused.
        session.paused = true;
        manager.sendCommand(connectModel, mCmd, session);
    }

    @Override
    public void onTrackingClosed(JXCloseTrackConfigure configure) {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel model = manager.getConnectedModel();
        if (model == null) {
            return;
        }
        if (model.isTransportModeOne()) {
            // Mode one sends the stop command only when the close configuration asks for it; mode
            // two always re-enables center follow.
            if (configure.isSendDeviceModeRestoreCmdWhenCloseTrack) {
                sendStopCommand();
            }
        } else if (model.isTransportModeTwo()) {

            manager.sendCommand(model, CameraCommands.enableCenterFollow(), null);
        }
    }

    @Override
    public void onBackClicked() {
        // Routes the view's back button through the same teardown as the system back press.
        onBackPressed();
    }

    @Override
    public void onCameraFacingChanged(boolean isFrontCamera) {
        // The facing is pushed to the service if it is bound, and always recorded for onResume's
        // comparison.
        if (screenCapture != null) {
            screenCapture.setFrontCamera(isFrontCamera);
        }
        this.isFrontCamera = isFrontCamera;
    }

    @Override
    public void onCameraSwitched(boolean isFrontCamera, int remainingDuration) {
        selectContentView.setCameraFacing(isFrontCamera);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(this, getResources().getString(isFrontCamera ? R.string.front_camera_caption : R.string.back_camera_caption), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.showDelayed(this, getResources().getString(isFrontCamera ? R.string.front_camera_caption : R.string.back_camera_caption), remainingDuration);
        }
    }

    @Override
    public void onThirdAppSelected(JXThirdPartyAppModel selected) {
        this.selectedApp = selected;
        // Type 6 has no package list, so it skips the installed-app search and goes straight to
        // the permission checks.
        if (selected.thirdAppType == 6) {
            checkPermissionsAndStart();
        } else {
            this.targetPackageName = "";
            boolean isInstalled = false;

            // The first non-empty, installed package wins and becomes the launch target; with
            // packages A (not installed) and B (installed), B is chosen and the loop stops.
            for (String packageName : selected.packageNames) {
                if (!packageName.isEmpty() && AppInstallChecker.isInstalled(this, packageName)) {
                    isInstalled = true;
                    this.targetPackageName = packageName;
                    checkPermissionsAndStart();
                    break;
                }
            }

            // No installed package leaves targetPackageName empty and only shows the entry's
            // failure message.
            if (!isInstalled) {
                int failResId = selected.jumpFailResId;
                ToastUtils.show(this, getString(failResId));
            }
        }
    }

    private void checkPermissionsAndStart() {
        int currentAndroidVersion = android.os.Build.VERSION.SDK_INT;

        // Below API 26 the notification check is skipped. From API 33 a disabled state triggers a
        // runtime request for POST_NOTIFICATIONS, answered in onRequestPermissionsResult; from 26
        // to 32 the user is sent to notification settings instead. Either way this call returns,
        // and nothing here re-runs it after a grant, so the app must be picked again.
        if (currentAndroidVersion >= android.os.Build.VERSION_CODES.O) {
            if (currentAndroidVersion >= android.os.Build.VERSION_CODES.TIRAMISU) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                boolean hasNotificationPermission = notificationManager.areNotificationsEnabled();
                if (!hasNotificationPermission) {
                    String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    // 请求通知权限
                    this.requestPermissions(permissions, REQUEST_CODE_CAPTURE);
                    return;
                }

            } else {
                NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
                boolean enabled = managerCompat.areNotificationsEnabled();
                if (!enabled) {
                    scheduleOpenSettings();
                    return;
                }
            }

        }

        // Screen capture is requested only when both overlay checks pass; when
        // Settings.canDrawOverlays is false the selection is dropped and a dialog offers the
        // overlay settings page.
        if (hasOverlayPermission()) {
            boolean granted = OverlayPermissionUtil.hasPermission(this);
            if (!granted) {
                return;
            }
            requestScreenCapture();
        } else {
            selectedApp = null;
            Resources resources = getResources();
            String message = resources.getString(R.string.live_floatingMenu_message);
            String replacedMessage = message.replace("ACMECAM", "ACMECAM");
            showMessageDialog(getString(R.string.live_FloatingMenu_title), replacedMessage);
        }
    }

    private void showCaptionReminder() {
        Context appCtx = JXApplication.getAppContext();
        SharedPreferences sharePreferences = appCtx.getSharedPreferences("live_broadcast_caption", MODE_PRIVATE);
        // Defaults to true, so the tip shows until false is stored under remindAgain.
        Boolean remindAgain = sharePreferences.getBoolean("remindAgain", true);
        if (remindAgain == null || remindAgain) {
            CaptionTipDialog.show(this);
        }
    }

    /**
     * Shown after a POST_NOTIFICATIONS denial with no rationale to show; its confirm button opens
     * this app's notification settings.
     */
    private void showNotificationPermissionDialog() {
        TextStyle textStyle = new TextStyle();
        textStyle.alignment = 0;
        textStyle.bold = false;

        String content = getString(R.string.permission_need_notification);
        messageDialog = new JXCustomMessageDialog(this, rootLayout, textStyle, content);
        messageDialog.listener = new JXCustomMessageDialog.DialogActionListener() {
            @Override
            public void onDialogSure(JXCustomMessageDialog dialog) {
                openAppNotificationSettings();
            }

            @Override
            public void onDismissed(JXBaseDialogView dialog) {
                // Clearing the field before dismiss means a repeated onDismissed call finds null
                // and does nothing, and onOrientationStateChanged stops resizing this dialog.
                if (messageDialog != null) {
                    JXBaseDialogView shownDialog = messageDialog;
                    messageDialog = null;
                    shownDialog.dismiss();
                }
            }
        };
        messageDialog.show();
    }

    /**
     * Overlay-permission prompt: confirm opens the system overlay settings for this package, and
     * the result returns to onActivityResult under request code 0.
     */
    private void showMessageDialog(String title, String message) {
        TextStyle textStyle = new TextStyle();
        textStyle.fontFamily = title;
        textStyle.alignment = 0;
        textStyle.bold = false;

        String content = message;
        messageDialog = new JXCustomMessageDialog(this, rootLayout, textStyle, content);
        messageDialog.listener = new JXCustomMessageDialog.DialogActionListener() {
            @Override
            public void onDialogSure(JXCustomMessageDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
            }

            @Override
            public void onDismissed(JXBaseDialogView dialog) {
                // Same clear-then-dismiss order as the notification dialog.
                if (messageDialog != null) {
                    JXBaseDialogView customMessageDialog = messageDialog;
                    messageDialog = null;
                    customMessageDialog.dismiss();
                }
            }
        };
        messageDialog.show();
    }

    @Override
    public void onScreenCaptureStopped() {
        // Nulls the reference first so later callbacks stop using the service, then unbinds if
        // still bound.
        screenCapture = null;
        closeScreenCapture();
    }

    /**
     * 将本组件置后台
     */
    public void moveToBackground() {
        // Passing true moves the whole task to the back even when this activity is not the task's
        // root.
        moveTaskToBack(true);
    }

    /**
     * 启动屏幕捕获服务
     */
    public void startScreenCaptureService(int requestCode, int resultCode, Intent data) {
        // Does nothing without a selection or for type 7. The projection result code and data
        // travel as extras with the current orientation; BIND_AUTO_CREATE creates the service, and
        // its binder arrives in screenCaptureConnection.
        if (selectedApp != null && selectedApp.thirdAppType != 7) {
            Intent intentService = new Intent(JXLiveBroadcastActivity.this, JXLiveScreenCapture.class);
            intentService.putExtra("code", resultCode);
            intentService.putExtra("data", data);
            intentService.putExtra("orientation", cameraController.getOrientation());
            isServiceBound = true;
            bindService(intentService, screenCaptureConnection, BIND_AUTO_CREATE);


            BleConnectionManager manager = BleConnectionManager.getInstance();
            JXDeviceModel model = manager.getConnectedModel();
            if (model != null) {
                // Sends a status command once capture binding has been requested.
                manager.sendStatusCommand(model, null);
            }


            // Type 6 has no app to open, so the user is told to minimize and the task moves to the
            // back after 1000 ms; other types open the chosen package's launcher intent, skipped
            // if the package has none.
            if (selectedApp.thirdAppType == 6) {
                ToastUtils.show(this, getString(R.string.live_minimize_prompt));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToBackground();
                    }
                }, 1000);
            } else if (!targetPackageName.isEmpty()) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(targetPackageName);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    private void openAppNotificationSettings() {
        LogUtils.error(TAG, "没有权限");
        // Opens the system notification settings page for this package.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    /**
     * Used from API 26 to 32 when notifications are off: shows a hint, then opens the settings
     * 1000 ms later from a Timer thread.
     */
    public void scheduleOpenSettings() {
        String showContent = getString(R.string.live_gotoSettingNotification);
        ToastUtils.show(this, showContent);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                openAppNotificationSettings();
            }

        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Walks the parallel arrays; only a denied POST_NOTIFICATIONS with no rationale to show
        // leads to the in-app dialog that points to settings.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        showNotificationPermissionDialog();
                    }
                }
            }
        }
    }

    private void sendStopCommand() {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel model = manager.getConnectedModel();
        if (model == null) {
            return;
        }
        // Session 100 is passed along with the typed command; returns quietly with no device.
        StreamSession streamSession = new StreamSession(100);
        manager.sendCommandByType(model, streamSession);
    }

    /**
     * 关闭屏幕捕获服务
     */
    private void closeScreenCapture() {
        if (isServiceBound) {// 如果服务已经开启
            LogUtils.debug(TAG, " === close_ScreenCapture === ");
            isServiceBound = false;
            unbindService(screenCaptureConnection);
        }
    }
    @Override
    public void onBackPressed() {
        Application application = this.getApplication();
        String closeText = getString(R.string.live_face_followClose);
        ToastUtils.show(application, closeText);

        // Stops orientation updates, then stops a bound capture through the service, or only
        // unbinds when no service reference is held.
        cameraController.removeListener(this);
        if (screenCapture != null) {
            screenCapture.stopCapture();
        } else {
            closeScreenCapture();
        }

        Looper looper = Looper.getMainLooper();
        Handler mainHandler = new Handler(looper);
        // Finishing waits 800 ms, giving the closing toast time on screen, then cancels the toast
        // before finish.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.cancel();
                JXLiveBroadcastActivity.this.finish();
            }

        }, 800L);
    }

    //=====================   Third App Data   ====================

    private ArrayList<JXThirdPartyAppModel> buildThirdPartyAppList() {

        // Feature ids come in order from DeviceConfig; each known type 0 to 6 becomes one entry,
        // any other id is skipped, and a repeated id yields a repeated entry.
        List<Integer> apps = DeviceConfig.getFeatureIds();

        ArrayList<JXThirdPartyAppModel> list = new ArrayList<>();


        for (int i = 0; i < apps.size(); i++) {

            int type = apps.get(i);

            JXThirdPartyAppModel app = new JXThirdPartyAppModel();
            app.thirdAppType = type;

            if (app.thirdAppType == 0) {// 抖音
                List<String> packages = DeviceConfig.getAppPackagesFor(type);

                app.nameResId = R.string.live_face_selectTikTok;
                app.iconDrawableId = R.drawable.tiktok;
                app.packageNames = packages;

                app.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                // Every entry uses the same string for success and failure.
                app.jumpFailResId = R.string.live_face_pleaseDownloadApp;

                list.add(app);
            } else if (app.thirdAppType == 1) {// 快手
                List<String> packages = DeviceConfig.getAppPackagesFor(type);

                app.nameResId = R.string.live_face_SelectKwai;
                app.iconDrawableId = R.drawable.kwai;
                app.packageNames = packages;

                app.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                app.jumpFailResId = R.string.live_face_pleaseDownloadApp;

                list.add(app);
            } else if (app.thirdAppType == 2) {// Beauty
                List<String> packages = DeviceConfig.getAppPackagesFor(type);

                app.nameResId = R.string.live_face_SelectBeauty;
                app.iconDrawableId = R.drawable.beauty_cam;
                app.packageNames = packages;

                app.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                app.jumpFailResId = R.string.live_face_pleaseDownloadApp;

                list.add(app);
            } else if (app.thirdAppType == 3) {// Instagram
                // Type 3 uses a fixed single package instead of asking DeviceConfig.
                List<String> packages = Arrays.asList("com.instagram.android");

                app.nameResId = R.string.live_face_selectInstagram;
                app.iconDrawableId = R.drawable.instagram;
                app.packageNames = packages;

                app.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                app.jumpFailResId = R.string.live_face_pleaseDownloadApp;

                list.add(app);
            } else if (app.thirdAppType == 4) {// YouTube
                List<String> packages = DeviceConfig.getAppPackagesFor(type);

                app.nameResId = R.string.live_face_SelectYouTube;
                app.iconDrawableId = R.drawable.youtube;
                app.packageNames = packages;

                app.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                app.jumpFailResId = R.string.live_face_pleaseDownloadApp;

                list.add(app);
            } else if (app.thirdAppType == 5) {// Facebook
                List<String> packages = DeviceConfig.getAppPackagesFor(type);

                app.nameResId = R.string.live_face_SelectFacebook;
                app.iconDrawableId = R.drawable.facebook;
                app.packageNames = packages;

                app.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                app.jumpFailResId = R.string.live_face_pleaseDownloadApp;

                list.add(app);
            } else if (app.thirdAppType == 6) {// 其他
                // Type 6 gets no packageNames; onThirdAppSelected handles it before touching that
                // list.
                app.nameResId = R.string.live_face_SelectOther;
                app.iconDrawableId = R.drawable.other;

                app.jumpSucResId = R.string.live_face_pleaseDownloadApp;
                app.jumpFailResId = R.string.live_face_pleaseDownloadApp;

                list.add(app);
            }
        }

        return list;
    }

    //=====================   Screen capture   ====================

    private ServiceConnection screenCaptureConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to the service's own binder type to reach the instance; the
            // service then receives this activity, the current orientation and the view's facing,
            // and a toast names the camera in use.
            JXLiveScreenCapture.ScreenCaptureBinder binder = (JXLiveScreenCapture.ScreenCaptureBinder) service;
            screenCapture = binder.getService();
            screenCapture.setActivity(JXLiveBroadcastActivity.this);
            screenCapture.setOrientation(cameraController.getOrientation());
            screenCapture.setFrontCamera(selectContentView.getCurrentDirection()); // 传递前后置摄像头状态

            if (selectContentView.getCurrentDirection()) {
                ToastUtils.show(JXLiveBroadcastActivity.this, getString(R.string.front_camera_caption));
            } else {
                ToastUtils.show(JXLiveBroadcastActivity.this, getString(R.string.back_camera_caption));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logged; screenCapture keeps its last value until onScreenCaptureStopped.
            LogUtils.error(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Of the device callbacks, only onDeviceDeleted acts; the rest are empty.
     */
    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> devices) {

    }
    
    @Override
    public void onDeviceConnected(JXDeviceModel model) {
        
    }
    
    @Override
    public void onDeviceDisconnected(JXDeviceModel model) {

    }

    @Override
    public void onDeviceDeleted(@Nullable JXDeviceModel model) {
        // Losing the device sends the user to CameraActivity through its start helper.
        CameraActivity.start(JXLiveBroadcastActivity.this);
    }

    @Override
    public void onRemoved(JXDeviceModel model) {

    }

    @Override
    public void onDeviceUpdated(JXDeviceModel device) {

    }

    @Override
    public void onConnecting(JXDeviceModel device) {

    }

    @Override
    public void onDisconnecting(JXDeviceModel device) {

    }

    @Override
    public void onServicesDiscovered(JXDeviceModel device) {

    }

    @Override
    public void onBondingFailed(JXDeviceModel device) {

    }

    @Override
    public void onBonded(JXDeviceModel device) {

    }

    @Override
    public void onUnbonded(JXDeviceModel device) {

    }

    @Override
    public void onBluetoothOff() {

    }

    @Override
    public void onBluetoothOn() {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onDataReceived(int cmdByte, JXDeviceModel device, byte[] payload, DeviceMessage rawMessage) {
        // In the tracking branches canSendMask allows a toggle when connectTask is absent or
        // inactive; in the 81 branch it allows a stop only when connectTask is active.
        boolean canSendMask = false;
        if (device.isTransportModeTwo()) {
            // In mode two, command 16411 toggles face tracking through the bound service.
            if (cmdByte == 16411) {

                DeviceStatus connectTask = device.connectTask;
                if (connectTask == null || !connectTask.isActive()) {
                    canSendMask = true;
                }

                LogUtils.debug(TAG, "live - 当前是否可以切换跟踪状态：" + canSendMask);
                if (screenCapture != null && canSendMask) {
                    LogUtils.debug(TAG, "live - 切换人脸跟踪状态 ");
                    screenCapture.switchFaceTracking();
                }
            }
        } else if (device.isTransportModeOne()) {
            // In mode one, 97 re-sends the status command while isMatchedStatusTwo is false.
            if (cmdByte == 97) {
                if (!device.isMatchedStatusTwo()) {
                    BleConnectionManager.getInstance().sendStatusCommand(device, null);
                }
            } else if (cmdByte == 81) {
                DeviceStatus connectTask = device.connectTask;
                if (connectTask != null && connectTask.isActive()) {
                    canSendMask = true;
                }
                if (canSendMask) {
                    if (screenCapture != null) {
                        screenCapture.stopCapture();
                    } else {
                        closeScreenCapture();
                    }

                }


            } else {
                // Key event: the payload is parsed into an operation and a direction, and a null
                // parse is ignored.
                if (cmdByte == -124) {
                    LogUtils.debug(TAG, "live - 收到按键指令 ");

                    HashMap parts = CommandBuilder.parseParams(payload);
                    if (parts == null) {
                        return;
                    }

                    int operation = (Integer) parts.get(CommandBuilder.KEY_FIRST);

                    int direction = (Integer) parts.get(CommandBuilder.KEY_SECOND);
                    // 按设备类型判断是否为人脸跟踪按键
                    boolean isFaceKey = false;

                    // Face-key pairs depend on device flags, checked in this order: flag1 needs
                    // 9,2; otherwise any of flags 4, 8, 16 or 64 needs 4,3; a device with only
                    // flag2 among these needs 3,3; a device with none of them never matches. A
                    // flag2-only device sending 4,3 is ignored.
                    if (device.isTypeFlag1()) {
                        if (operation == 9 && direction == 2) {
                            isFaceKey = true;
                        }

                    } else if (!device.isTypeFlag4() && !device.isTypeFlag8() && !device.isTypeFlag16() && !device.isTypeFlag64()) {
                        if (device.isTypeFlag2()) {
                            if (operation == 3 && direction == 3) {
                                isFaceKey = true;
                            }

                        }
                    } else {
                        if (operation == 4 && direction == 3) {
                            isFaceKey = true;
                        }
                    }

                    // 执行逻辑动作
                    if (isFaceKey) {

                        // Same toggle rule as mode two: connectTask absent or inactive, and the
                        // service bound.
                        DeviceStatus connectTask = device.connectTask;
                        if (connectTask == null || !connectTask.isActive()) {
                            canSendMask = true;
                        }
                        LogUtils.debug(TAG, "live - 当前是否可以切换跟踪状态：" + canSendMask);
                        if (screenCapture != null && canSendMask) {
                            LogUtils.debug(TAG, "live - 切换人脸跟踪状态 ");
                            screenCapture.switchFaceTracking();
                        }
                    }


                }


            }

        }
    }

    @Override
    public void onPoll(PollScheduler session, PollScheduler.PollCounters ctx) {

        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel model = manager.getConnectedModel();

        // Every tick increments all counters and resets J, I, H and K; when L has expired it is
        // reset and, if a connected device has a connectTask, a status query is sent.
        ctx.incrementAll();

        ctx.resetJ();
        ctx.resetI();
        ctx.resetH();
        ctx.resetK();

        if (ctx.isCountLExpired()) {
            if (model == null) {
                ctx.resetL();
            } else {

                DeviceStatus connectTask = model.connectTask;

                ctx.resetL();
                if (connectTask != null) {

                    // Mode two sends querySystemStatus; other modes send the default command.
                    Command base = CommandBuilder.defaultCommand();
                    if (model.isTransportModeTwo()) {
                        manager.sendCommand(model, CameraCommands.querySystemStatus(), null);
                    } else {
                        manager.sendCommand(model, base, null);
                    }
                }
            }
        }

    }

    /**
     * Lazily obtains the projection manager, then launches the system consent screen, whose result
     * returns to onActivityResult under REQUEST_CODE_CAPTURE.
     */
    public void requestScreenCapture() {
        // 获取屏幕捕获所需的权限
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        }
        Intent intent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    public boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "执行 - onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        // Only RESULT_OK results start anything; the overlay check below runs for the capture code
        // whatever the result, toasting an authorization failure when overlays are still not
        // allowed.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PROJECTION) {
                requestScreenCapture();
            }
            if (requestCode == REQUEST_CODE_CAPTURE) {
                startScreenCaptureService(requestCode, resultCode, data);
            }
        }

        if (requestCode == REQUEST_CODE_CAPTURE) {
            if (!hasOverlayPermission()) {
                String authMsg = getString(R.string.authorization_failed);
                ToastUtils.show(this, authMsg);
            }
        }
    }


    //=====================   ItemClickListener   ====================

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemClickListener {
    }
}
