/*
 * Runs a recording page that coordinates the camera with one of two device-side controllers
 * reached over BLE. recordMode shows which controller owns the current session: MODE_FIRST uses
 * mirrorController for category-1 devices, MODE_SECOND uses videoController for category-2
 * devices, and STATE_NONE means idle, which is what isBusy tests. onCameraError starts a session
 * according to the device category. Controller callbacks then show or dismiss a loading dialog and
 * start or stop recording. onRecordSaved or the end callbacks close the controller session and
 * return the page to STATE_NONE, while stop, disconnect and broadcast events notify the owning
 * controller during a session.
 */
package app.stealth;

import app.ble.BleManager;
import app.camera.callback.OptionalCallback;
import app.camera.callback.RecorderListener;
import app.camera.pages.DmVideoPage;
import app.device.OrientationManager;
import app.dialog.LoadingDialog;
import app.inception.InceptionCommander;
import app.inception.InceptionController;
import app.gl.Logger;
import toast.ToastUtils;
import app.util.ThreadUtils;
import app.util.ViewRotationUtils;
import androidx.annotation.Nullable;
import protocol.FrameInfo;

import android.content.Intent;
import android.widget.Toast;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class StealthRecordPage extends VideoModuleBase implements RecorderListener,
    InceptionController.InceptionCallback, InceptionCommander.CommanderCallback {
  public static final String TAG = StealthRecordPage.class.getSimpleName();

  /**
   * STATE_NONE is 2, so it cannot collide with the mode values 0 and 1 that recordMode also holds.
   */
  public static final int STATE_NONE = 2;
  public static final int MODE_FIRST = 0;
  public static final int MODE_SECOND = 1;

  public InceptionCommander videoController;
  public InceptionController mirrorController;
  public DmVideoPage presenter;
  @RecordState public int recordMode;

  @Override
  public boolean isSessionActive() {
    return true;
  }
  @Override
  public boolean isRecording() {
    return true;
  }

  @Override
  public boolean isPreviewing() {
    return true;
  }

  @Override
  public void onModuleStart() {
    super.onModuleStart();
    // The presenter is rebuilt on every start, but the controllers below are created once and
    // reused across restarts; recordMode is always reset to idle here.
    presenter = new DmVideoPage(context, this);

    BleManager manager = BleManager.getInstance();
    recordMode = STATE_NONE;
    if (videoController == null) {
      videoController = new InceptionCommander(manager, this);
    }
    if (mirrorController == null) {
      mirrorController = new InceptionController(manager, this);
    }
  }

  @Override
  public void syncCameraState() {
    super.syncCameraState();
    // Relies on onModuleStart having created the presenter.
    setPreviewView(presenter.createView());
  }

  @Override
  public void onRecordSaved() {
    Logger.log(TAG, "盗梦空间视频录制完毕");
    // The owning controller is told to finish only after the recording is saved, and then the page
    // returns to idle.
    if (recordMode == MODE_SECOND) {
      videoController.stopInception(null);
    } else if (recordMode == MODE_FIRST) {
      mirrorController.endDMMode(null);
    }

    recordMode = STATE_NONE;
  }

  @Override
  public boolean isCameraReady() {
    return recordPresenter.isRecording();
  }

  @Override
  public void onStop() {
    clearAllState();
    // The inherited state is cleared first, but recordMode keeps its value, so the owning
    // controller is still notified.
    if (recordMode == STATE_NONE) return;

    if (recordMode == MODE_SECOND) {
      videoController.notifyStateAsync();
    } else if (recordMode == MODE_FIRST) {
      mirrorController.triggerInceptionStart();
    }
  }

  @Override
  public void onGestureStart() {
    JXDeviceModel model = BleManager.getInstance().findConnectedModel();
    if (model == null) {
      if (context == null) {
        return;
      }
      int orientation = OrientationManager.getInstance().getState();
      String toastNotConnect = context.getResources()
          .getString(R.string.toast_connect_pleaseConnectDevice);
      ToastUtils.showWithOrientation(context, toastNotConnect, orientation);
      return;
    }

    // Class-1 devices get a long caption toast instead of the recording toggle.
    if (model.isClass1()) {
      if (context == null) {
        return;
      }
      int orientation = OrientationManager.getInstance().getState();
      String toastNotConnect = context.getResources().getString(R.string.s1_dm_caption);
      ToastUtils.showWithDuration(context, toastNotConnect,
          Toast.LENGTH_LONG, orientation);
      return;
    }

    startOrStopRecording(new OptionalCallback() {
      @Override
      public boolean isEnabled() {
        // The toggle is allowed only while no controller session is active.
        return !isBusy();
      }
    });
  }

  @Override
  public void onCameraError() {
    long now = System.currentTimeMillis();
    // Calls within 1000 ms of lastTime are dropped; for example, a call 400 ms after the previous
    // one is ignored. The immediate path of startCapture also refreshes lastTime.
    if ((now - lastTime) < 1000) {
      return;
    }
    lastTime = now;

    // 已有任务在进行
    if (isBusy()) {
      // While a session is active, a second trigger ends it: the running recording is stopped, or
      // if none is running, the owning controller is notified.
      if (isVideoRecording()) {
        stopRecord();
      } else {
        if (recordMode == MODE_SECOND) {
          videoController.notifyStateAsync();
        } else if (recordMode == MODE_FIRST) {
          mirrorController.triggerInceptionStart();
        }
      }
      return;
    }

    JXDeviceModel model = BleManager.getInstance().findConnectedModel();
    if (model == null) {
      return;
    }

    // Category 2 is checked first. A device in neither category leaves recordMode idle and starts
    // nothing.
    if (model.isCategory2()) {
      recordMode = MODE_SECOND;
      videoController.doWhenStart();
    } else if (model.isCategory1()) {
      recordMode = MODE_FIRST;
      mirrorController.doWhenStart();
    }
  }

  @Override
  public boolean isSelected() {
    return false;
  }

  @Override
  public boolean isFlashOn() {
    return false;
  }

  @Override
  public boolean isCaptureEnabled() {
    return true;
  }

  @Override
  public void onScreenUnlocked() {
    super.onScreenUnlocked();
  }

  @Override
  public void onBeforePrepare() {
    // Shows the preparing dialog before the controller starts; onCancelMove shows the same dialog.
    prepareAndStop();
  }

  @Override
  public void onInceptionReset() {
    stopCapture();
  }

  @Override
  public void onCancelMove() {
    prepareAndStop();
  }

  @Override
  public void onMoveEnd() {
    // If a recording is running, stopping it leads to onRecordSaved, which closes the owning
    // controller's session and resets the mode. Otherwise both steps happen here directly;
    // onInceptionEnd does the same for mirrorController.
    stopCapture();
    if (isVideoRecording()) {
      stopRecord();
    } else {
      recordMode = STATE_NONE;
      videoController.stopInception(null);
    }
  }

  @Override
  public void onPrepared() {
    // Recording begins once the controller reports that it is prepared; onBeforeMove does the
    // same.
    startCapture();
  }

  @Override
  public void onCameraNotReady() {
    stopCapture();
  }

  @Override
  public void onInceptionEnd() {
    stopCapture();
    if (isVideoRecording()) {
      stopRecord();
    } else {
      recordMode = STATE_NONE;
      mirrorController.endDMMode(null);
    }
  }

  @Override
  public void onNotReady() {
    if (isVideoRecording()) {
      stopRecord();
    }
  }

  @Override
  public void onReset() {
    if (isVideoRecording()) {
      stopRecord();
    }
  }

  @Override
  public void onBeforeMove() {
    startCapture();
  }

  @Override
  public boolean isExposureLocked() {
    // True in every state except MODE_FIRST, including idle.
    return recordMode != MODE_FIRST;
  }

  @Override
  public boolean isMoveReady() {
    return recordPresenter.isRecording();
  }

  @Override
  public void onDeviceDisconnected(@Nullable JXDeviceModel model, ArrayList<JXDeviceModel> allModes) {
    // Device events are handled only while switching is set and a session is active.
    if (!switching) {
      return;
    }

    if (!isBusy()) {
      return;
    }

    if (model == null) {
      return;
    }

    if (model.isCategory2()) {
      videoController.notifyStateAsync();
    } else if (model.isCategory1()) {
      mirrorController.triggerInceptionStart();
    }
  }

  @Override
  public void onDeviceData(int cmd, JXDeviceModel deviceModel, byte[] data, FrameInfo imageInfo) {
    if (!switching) {
      return;
    }

    if (!isBusy()) {
      return;
    }

    // Data is routed by the reporting device's category, not by recordMode.
    if (deviceModel.isCategory2()) {
      videoController.onDeviceMessage(cmd, deviceModel, data, imageInfo);
    } else if (deviceModel.isCategory1()) {
      mirrorController.onDeviceMessage(cmd, deviceModel, data, imageInfo);
    }
  }

  @Override
  public void onNotInceptionMode() {
    stopCapture();
    String toastNotConnect = context.getResources().getString(R.string.s2_dm_caption);
    ToastUtils.show(context, toastNotConnect);
    int orientation = OrientationManager.getInstance().getState();
    // Rotates the toast's view to the current device orientation after the toast is shown.
    ViewRotationUtils.setRotationInstant(ToastUtils.currentToast.getView(), orientation);
    recordMode = STATE_NONE;
    mirrorController.endDMMode(null);
  }

  @Override
  public boolean isSwitching() {
    // These four state queries all report true only while the page is idle.
    return !isBusy();
  }

  @Override
  public boolean isFrontCamera() {
    return !isBusy();
  }

  @Override
  public boolean isReady() {
    return !isBusy();
  }

  @Override
  public boolean isConfigured() {
    return !isBusy();
  }

  @Override
  public void onBroadcastReceived(String action, Intent intent) {
    // If the activity stops during a session, the owning controller is notified.
    if (action.equals("Key_CameraActivity_OnStop")) {
      if (isBusy()) {
        if (recordMode == MODE_SECOND) {
          videoController.notifyStateAsync();
        } else if (recordMode == MODE_FIRST) {
          mirrorController.triggerInceptionStart();
        }
      }
    }
  }

  public final void stopCapture() {
    host.getActivity().dismissLoading();
  }

  public final void prepareAndStop() {
    if (context == null) {
      return;
    }

    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // Runs on the main thread because it builds dialog UI. The 5000 ms timeout dismisses the
        // dialog through stopCapture.
        int orientation = host.getCaptureProvider().getState();
        String caption = context.getResources().getString(R.string.preparing);
        host.getActivity().showDefaultLoading(caption, orientation,
            5000, new LoadingDialog.TimeoutListener() {
              @Override
              public void onTimeout() {
                stopCapture();
              }
            });
      }
    });
  }

  public final void startCapture() {
    // The rotation is computed before the optional 300 ms delay and is captured by the delayed
    // task.
    final int rotation = toRotationDegrees(2);
    // When handleImageUri returns true for the shutter sound, recording starts 300 ms later on the
    // preview handler; otherwise it starts at once.
    if (handleImageUri(shutterSoundUri)) {
      host.getPreviewConfig().getHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          beginRecording(rotation);
        }
      }, 300L);
      return;
    }

    lastTime = System.currentTimeMillis();
    beginRecording(rotation);
  }

  public final boolean isBusy() {
    return recordMode != STATE_NONE;
  }

  /**
   * A source-only annotation that marks recordMode as holding STATE_NONE, MODE_FIRST or
   * MODE_SECOND; it has no runtime effect.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface RecordState { }

}
