/*
 * Camera mode that shows a live-broadcast selection view and, when the user picks an option, opens
 * the live broadcast screen only if a Bluetooth device is connected. initView builds the presenter
 * and its view once, registers this module as the view's listener and rotates the view to the
 * stored orientation. onResume then attaches the presenter's view group, so initView must run
 * first. All ten state queries return true.
 */
package app.liveBroadcast;

import android.content.Intent;

import bluetooth.BleConnectionManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast.JXLiveBroadcastActivity;
import com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast.view.liveSelect.JXLiveSelectView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;

import app.pause.OrientationManager;

import app.buffer.LogUtils;

import app.slider.LogHelper;

import views.ViewHelper;

import liveui.LiveBroadcastPresenter;

import toast.ToastUtils;

public class LiveBroadcastModule extends BaseCameraModule implements JXLiveSelectView.SelectionListener {

    public static final String TAG = "JXLiveBroadcastModule";
    public LiveBroadcastPresenter presenter;
    public JXLiveSelectView liveSelectView;

    @Override
    public void resetRecordState() {
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onOrientationStateChanged(int orientation, int duration) {
        // Rotation is skipped while the view is missing or hidden, so a hidden view keeps its old
        // angle until initView applies the stored orientation again.
        if (liveSelectView != null && liveSelectView.isShown()) {
            LogHelper.logWithIndex("LiveBroadcastModule orientation = ",orientation,"JXOrientation");
            ViewHelper.applyOrientation(liveSelectView, orientation);
        }
    }

    @Override
    public void initView() {
        // The presenter and view are created on the first call only and reused afterwards; the
        // rotation below still runs on every call.
        if (presenter == null) {
            presenter = new LiveBroadcastPresenter(context, this);
            liveSelectView = presenter.createView();
            liveSelectView.setListener(this);
        }
        // 对View进行旋转
        OrientationManager sharedPreferencesHelper = componentProvider.getStorageHelper();
        ViewHelper.applyAngle(liveSelectView, sharedPreferencesHelper.getOrientation());
    }

    @Override
    public void onResume() {
        super.onResume();
        attachViewGroup(presenter.getViewGroup());
    }

    @Override
    public void onSelectionChanged(boolean isPhoneSelect) {
        LogUtils.error(TAG,"跳转到选择app页面");
        // isPhoneSelect is never read, so both choices take the same path: without a connected
        // model a rotated toast asks the user to connect, otherwise the live activity is started
        // from the camera's context.
        if (BleConnectionManager.getInstance().getConnectedModel() == null) {
            // ble未连接
            ToastUtils.showToast(context, context.getResources().getString(R.string.toast_connect_pleaseConnectDevice), OrientationManager.getInstance().getOrientation());
        } else {
            // 跳转到直播页面
            Intent intent = new Intent(camera.getContext(), JXLiveBroadcastActivity
                    .class);
            camera.getContext().startActivity(intent);
        }
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isFocusLocked() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return true;
    }

    @Override
    public boolean isGridVisible() {
        return true;
    }

    @Override
    public boolean isUpsideDown() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public boolean isFlashAvailable() {
        return true;
    }

    @Override
    public boolean isStabilized() {
        return true;
    }

    @Override
    public boolean isOverlayShown() {
        return true;
    }

}
