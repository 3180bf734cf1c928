/*
 * Sends the motion, query and stop commands of a center track to the connected BLE device, and
 * turns the device's replies into callbacks. Both collaborators are held through weak references
 * and dereferenced on every call without a null check, so they must outlive this handler's use.
 * onDeviceMessage handles two reply codes. A location reply is either flagged as too close to the
 * callback's current location or passed on as the new location. A status reply calls
 * onReachedStart when the device reports reaching the start.
 */
package app.track;

import app.buffer.LogUtils;
import app.common.ByteConverter;

import bluetooth.BleConnectionManager;

import camera.protocol.CameraCommands;
import camera.protocol.DeviceMessage;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import net.dortavo.StreamSession;

import java.lang.ref.WeakReference;

public class CenterTrackHandler {

    public static final String TAG = "b";
    public static final String LOG_PREFIX = "青石轨迹延时 - ";
    public WeakReference<BleConnectionManager> controllerRef;
    public WeakReference<CenterTrackCallback> trackerRef;

    public CenterTrackHandler(BleConnectionManager controller, CenterTrackCallback callback) {
        controllerRef = new WeakReference<>(controller);
        trackerRef = new WeakReference<>(callback);
    }

    public void release() {
    }

    public void sendInitCommands() {
        BleConnectionManager controller = controllerRef.get();
        JXDeviceModel currentModel = controller.getConnectedModel();
        // Motion command 2 goes first, with no callback. The type command follows unless the model
        // has type flag 1024, and the query command always comes last.
        controller.sendCommand(currentModel, CameraCommands.motionCommand(2, 0, 0, null), null);
        if (!currentModel.isTypeFlag1024()) {
            controller.sendCommandByType(currentModel, new StreamSession(150));
        }
        controller.sendQueryCommand(currentModel, new StreamSession(200));
    }

    public void sendStartCommand() {
        BleConnectionManager controller = controllerRef.get();
        controller.sendCommand(
                controller.getConnectedModel(),
                CameraCommands.motionCommand(1, 0, 0, null),
                null);
    }

    public void sendCommandWithData(int status, int value, byte[] data, StreamSession callback) {
        BleConnectionManager controller = controllerRef.get();
        // Note the argument order: value is the second argument to motionCommand and status the
        // third, the reverse of this method's parameters.
        controller.sendCommand(
                controller.getConnectedModel(),
                CameraCommands.motionCommand(0, value, status, data),
                callback);
    }

    public void queryDeviceState(StreamSession callback) {
        BleConnectionManager controller = controllerRef.get();
        controller.sendModeOne(controller.getConnectedModel(), callback);
    }

    public void sendStopCommand(StreamSession callback) {
        BleConnectionManager controller = controllerRef.get();
        controller.sendCommand(controller.getConnectedModel(), CameraCommands.stopCommand(), callback);
    }

    public void onDeviceMessage(int commandType, JXDeviceModel deviceModel, byte[] rawData, DeviceMessage messageObj) {
        if (commandType == 32770) {
            byte[] deviceLocation = (byte[]) messageObj.values.get("deviceLocation_valueKey");
            // A null or differently sized location counts as not nearby, so it reaches
            // updateCenterTrackLocation unchanged, null included.
            if (isNearby(deviceLocation, trackerRef.get().getCurrentLocation())) {
                LogUtils.debug(TAG, "青石轨迹延时 - 位置太近");
                trackerRef.get().onCenterTrackTooClose();
            } else {
                trackerRef.get().updateCenterTrackLocation(deviceLocation);
            }
        } else if (commandType == 16423) {
            // A missing value ends handling. Only status 2 reaches the callback; 1 and 3 are only
            // logged, and any other value does nothing.
            Integer status = (Integer) messageObj.values.get("moveTime_valueKey");
            if (status == null) {
                return;
            }
            if (status == 1) {
                LogUtils.debug(TAG, "青石轨迹延时 - qs - 设置成功");
            } else if (status == 2) {
                LogUtils.debug(TAG, "青石轨迹延时 - qs - 到达起点");
                trackerRef.get().onReachedStart();
            } else if (status == 3) {
                LogUtils.debug(TAG, "青石轨迹延时 - qs - 到达终点");
            }
        }
    }

    /**
     * Bytes 0–1 and 2–3 of each location are read as two values through ByteConverter.toInt. The
     * locations are near when the second values differ by at most 60 and the first values by at
     * most 40. Example: first values 100 and 130 differ by 30, which passes, but second values 500
     * and 561 differ by 61, so the result is false. Both arrays need at least four bytes.
     */
    public final boolean isNearby(byte[] newLocation, byte[] oldLocation) {
        if (newLocation == null || oldLocation == null || newLocation.length != oldLocation.length) {
            return false;
        }
        byte[] firstSection = new byte[]{oldLocation[0], oldLocation[1]};
        byte[] secondSection = new byte[]{oldLocation[2], oldLocation[3]};
        byte[] firstSection1 = new byte[]{newLocation[0], newLocation[1]};
        byte[] secondSection1 = new byte[]{newLocation[2], newLocation[3]};
        int firstSectionValue = ByteConverter.toInt(firstSection1);
        int secondSectionValue = ByteConverter.toInt(secondSection1);
        int firstSectionValue1 = ByteConverter.toInt(firstSection);
        int secondSectionValue1 = ByteConverter.toInt(secondSection);
        return Math.abs(secondSectionValue - secondSectionValue1) <= 60 && Math.abs(firstSectionValue - firstSectionValue1) <= 40;
    }

    public interface CenterTrackCallback {
        byte[] getCurrentLocation();

        boolean isReady();

        void onReachedStart();

        void onCenterTrackTooClose();

        void updateCenterTrackLocation(byte[] loc);
    }
}
