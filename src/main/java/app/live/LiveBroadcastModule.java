/*
 * Camera module that shows a live-stream selection view and opens the live broadcast screen when a
 * selection is made. onModuleStart creates the page and its select view once and registers this
 * module as the view's listener. On every start it also snaps the view to the current orientation.
 * syncCameraState then installs the page's view as the preview, so it depends on that start having
 * run. Later orientation changes animate the view's rotation while it is shown, and every boolean
 * status check returns true.
 */
package app.live;

import android.content.Intent;
import android.view.View;

import app.ble.BleManager;
import app.camera.pages.LiveSelectPage;
import app.device.OrientationManager;
import app.gl.Logger;
import toast.ToastUtils;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.liveBroadcast.JXLiveBroadcastActivity;
import com.pelrono.dratanix.activitys.cameraPage.liveBroadcast.JXLiveSelectView;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;

/**
 * 直播相机组件
 */
public class LiveBroadcastModule extends BaseCameraModule implements JXLiveSelectView.SelectionListener {
    public static final String TAG = "JXLiveBroadcastModule";
    public LiveSelectPage presenter;
    public JXLiveSelectView selectView;

    @Override
    public void onModuleStart() {
        if (presenter == null) {
            presenter = new LiveSelectPage(context, this);

            selectView = presenter.getLiveSelectView();
            selectView.setListener(this);
        }
        int state = host.getOrientationManager().getState();
        // Applied instantly, without animation, on every start.
        ViewRotationUtils.setRotationInstant(selectView, state);
    }

    @Override
    public void syncCameraState() {
        super.syncCameraState();
        View view = presenter.createView();
        super.setPreviewView(view);
    }

    @Override
    public void onSelectionChanged(boolean isVerticalMode) {
        Logger.i(TAG, "跳转到选择app页面");

        // A connected device is required; without one a toast oriented to the current state is
        // shown and no screen opens. isVerticalMode is not consulted.
        if (BleManager.getInstance().findConnectedModel() == null) {
            // 没有连接设备,提示连接设备
            ToastUtils.show(context
                    , context.getResources().getString(R.string.toast_connect_pleaseConnectDevice)
                    , OrientationManager.getInstance().getState());
            return;
        }
        Intent intent = new Intent(cameraManager.getContext(), JXLiveBroadcastActivity.class);
        cameraManager.getContext().startActivity(intent);
    }

    /**
     * 选择视图屏幕旋转
     *
     * @param uiRotation 屏幕旋转
     */
    @Override
    public void onStateChanged(int uiRotation, int sensorRotation) {
        // Rotation is skipped while the view is absent or not shown.
        if (selectView == null || !selectView.isShown()) {
            return; // 不需要旋转 selectView
        }

        Logger.d("JXOrientation", "LiveBroadcastModule orientation = " + uiRotation);
        ViewRotationUtils.animateRotation(selectView, uiRotation);
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean isSwitching() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isSessionActive() {
        return true;
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public boolean isFlashOn() {
        return true;
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    @Override
    public boolean isCaptureEnabled() {
        return true;
    }

    @Override
    public boolean isFrontCamera() {
        return true;
    }

    @Override
    public boolean isExposureLocked() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void prepareModule() {
    }
}
