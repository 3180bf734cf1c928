/*
 * Collects up to four device positions into a point list. addPoint sends the inherited primary
 * command, and a command-16 reply in onDeviceData supplies the extracted bytes. Those bytes are
 * appended to pointData unless they are too close to the last stored point, in which case a hint
 * toast is shown instead. Each accepted point is also copied into pointGroups, the list behind the
 * SpotListController adapter, and the adapter is refreshed. submit tells a weakly held callback
 * whether at least two points are stored.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.addTouristAttractions;

import app.gl.Logger;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import app.device.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.util.LogUtil;

import app.util.ByteUtils;

import protocol.FrameCodec;
import protocol.FrameInfo;

import app.spots.ItemClickListener;
import app.spots.SpotListController;

import app.bluetooth.connect.BluetoothConnectPresenter;

import toast.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddTouristAttractionsPresenter extends BluetoothConnectPresenter implements ItemClickListener {
    public static final String TAG = "a";
    public WeakReference<TouristAttractionsPresenterCallback> listener;
    /**
     * Flat byte list of every stored point, four bytes per point read as two little-endian 16-bit
     * values; the limits in addPoint and submit count bytes.
     */
    public ArrayList<Byte> pointData;
    /**
     * One four-byte copy per accepted point, kept in step with pointData for the list adapter.
     */
    public ArrayList<ArrayList<Byte>> pointGroups;
    public SpotListController adapter;
    public boolean waitingForResult;

    public AddTouristAttractionsPresenter() {
        pointData = new ArrayList<>();
        pointGroups = new ArrayList<>();
        waitingForResult = false;
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel jxDeviceModel, ArrayList<JXDeviceModel> activeDevices) {
        super.onDeviceDisconnected(jxDeviceModel, activeDevices);
        waitingForResult = false;
    }

    @Override
    public void onDeviceData(int cmd, JXDeviceModel deviceModel, byte[] receivedData, FrameInfo frameInfo) {
        if (cmd == 16) {
            byte[] data = FrameCodec.extractBytes(receivedData);
            if (data == null) {
                Logger.debug(TAG, " 移动延时 - 解析位置数据错误 ");
                return;
            }
            String bytesHex = ByteUtils.bytesToHex(data);
            LogUtil.logMessage("移动延时摄影 - 解析出的位置数据:  ", bytesHex, TAG);
            // With points already stored, the new bytes are compared with the last data.length
            // bytes of pointData, copied into a Byte array for isSamePosition.
            if (pointData.size() > 0) {
                Byte[] copy = new Byte[data.length];
                pointData.subList(pointData.size() - data.length, pointData.size()).toArray(copy);
                boolean samePosition = isSamePosition(data, copy);
                if (!samePosition) {
                    ByteUtils.appendBytes(data, pointData);
                    // After the append, size / 4 - 1 is the index of the new point: with eight
                    // bytes stored it is 1, covering bytes 4 to 7.
                    ArrayList<Byte> pointGroup = getPointGroup(pointData.size() / 4 - 1);
                    pointGroups.add(pointGroup);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Too close to the previous point: nothing is stored, and the
                    // turn_cloud_before_operation hint is shown.
                    String message = context.getResources().getString(R.string.turn_cloud_before_operation);
                    ToastUtils.showHint(context,message,OrientationManager.getInstance().getState());
                }
            } else {
                // The first point is accepted without comparison and becomes group 0.
                ByteUtils.appendBytes(data, pointData);
                ArrayList<Byte> pointGroup = getPointGroup(0);
                pointGroups.add(pointGroup);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            LogUtil.logMessage("移动延时摄影 - 已保存的位置数据:  ", ByteUtils.byteListToHex(pointData), TAG);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        sendSecondaryCommand();
    }

    public SpotListController getAdapter() {
        // Built once, over pointGroups, and reused on later calls.
        if (adapter == null) {
            adapter = new SpotListController(pointGroups, this);
        }
        return adapter;
    }


    public ArrayList<Byte> getPointGroup(int index) {
        // Returns null when no bytes are stored; otherwise copies the four bytes from index * 4,
        // which must lie within pointData.
        if (pointData == null || pointData.isEmpty()) {
            return null;
        }
        ArrayList<Byte> group = new ArrayList<>();
        for (int i = index * 4; i < (index + 1) * 4; i++) {
            group.add(pointData.get(i));
        }
        return group;
    }

    @Override
    public void onItemClick(Object item, View v) {

    }

    public ArrayList<Byte> getPointData() {
        return pointData;
    }

    /**
     * Reads bytes 0-1 and 2-3 of each array as little-endian shorts. The positions count as the
     * same when the first values differ by less than 500 and the second by less than 300: old
     * 1000/200 against new 1400/450 is the same, but new 1500/200 is not. Null arrays or arrays of
     * different lengths count as different.
     */
    public final boolean isSamePosition(byte[] newData, Byte[] oldData) {
        if (newData == null || oldData == null) {
            return false;
        }
        if (newData.length != oldData.length) {
            return false;
        }
        byte[] oldDataHor = new byte[2];
        oldDataHor[0] = oldData[0];
        oldDataHor[1] = oldData[1];
        byte[] oldDataVer = new byte[2];
        oldDataVer[0] = oldData[2];
        oldDataVer[1] = oldData[3];

        byte[] newDataHor = new byte[2];
        newDataHor[0] = newData[0];
        newDataHor[1] = newData[1];
        byte[] newDataVer = new byte[2];
        newDataVer[0] = newData[2];
        newDataVer[1] = newData[3];

        int horOld = ByteUtils.littleEndianToShort(oldDataHor);
        int verOld = ByteUtils.littleEndianToShort(oldDataVer);
        int horNew = ByteUtils.littleEndianToShort(newDataHor);
        int verNew = ByteUtils.littleEndianToShort(newDataVer);
        if (Math.abs(horOld - horNew) < 500 && Math.abs(verOld - verNew) < 300) {
            return true;
        } else {
            return false;
        }
    }

    // 还原操作
    public void clearPoints() {
        // Only sends the inherited timed command; pointData and pointGroups are left unchanged
        // here.
        sendTimedCommand();
    }

    public void cancelPoints() {
        // Same effect as clearPoints.
        sendTimedCommand();
    }

    public void submit() {
        // Fewer than 8 bytes means fewer than two points.
        if (pointData.size() < 8) {
            if (listener != null && listener.get() != null) {
                listener.get().onTooFewPoints();
            }
        } else {
            if (listener != null && listener.get() != null) {
                listener.get().onPointsReady();
            }
        }
    }

    public void setListener(TouristAttractionsPresenterCallback callback) {
        this.listener = new WeakReference<>(callback);
    }

    public void addPoint() {
        int size = pointData.size();
        // 16 bytes is four points, and at that size a max-points toast is shown instead of a
        // request. Below it, the primary command goes out only while a device is current; the
        // point is stored later, when the command-16 reply arrives.
        if (size < 16) {
            if (bluetoothManager.getCurrentDevice() == null) {
                int state = OrientationManager.getInstance().getState();
                String connectMessage = context.getResources().getString(R.string.toast_connect_pleaseConnectDevice);
                ToastUtils.showToast(context,connectMessage,state);
                return;
            } else {
                sendPrimaryCommand();
            }
        } else {
            int state = OrientationManager.getInstance().getState();
            String maxPointsMessage = context.getResources().getString(R.string.max_four_points);
            ToastUtils.showToast(context,maxPointsMessage,state);
        }
    }

    public void registerCallbacks() {
        // Registers this presenter for both incoming data and connection events; the view calls
        // this from resume.
        bluetoothManager.addDataListener(this);
        bluetoothManager.addConnectionListener(this);
    }


    public interface TouristAttractionsPresenterCallback {
        void onTooFewPoints();

        void onPointsReady();
    }
}
