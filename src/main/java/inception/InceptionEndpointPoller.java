/*
 * Runs a two-step endpoint handshake with a connected BLE device and reports each step to a
 * callback. startEndpointRecording moves endpointStage from STAGE_FINISHED to STAGE_IDLE and sends
 * a first point. onDeviceMessage then advances the stage on each code 16390 message whose value is
 * 1: first from idle to arrived, which may also request the next endpoint, then from arrived to
 * finished. Every command goes through sendCommand, which builds a setDreamSpace frame for the
 * manager's connected model. The manager and callback are held through WeakReference, so they stay
 * reachable only while something else holds them strongly.
 */
package inception;

import bluetooth.BleConnectionManager;

import androidx.annotation.Nullable;

import app.buffer.LogUtils;

import camera.protocol.CameraCommands;
import camera.protocol.DeviceMessage;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.util.ThreadUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import net.dortavo.StreamSession;

public class InceptionEndpointPoller {
    public static final String TAG = "b";

    /**
     * Starts at STAGE_FINISHED (2), so isEndpointActive is false and startEndpointRecording can
     * run on a fresh poller.
     */
    public int endpointStage = 2;
    public WeakReference<InceptionEndpointCallback> callbackRef;
    public WeakReference<BleConnectionManager> deviceRef;

    public static final int STAGE_IDLE = 0;
    public static final int STAGE_ARRIVED = 1;
    public static final int STAGE_FINISHED = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface InceptionEndpointDef {
    }

    public interface InceptionEndpointCallback {
        boolean isBusy();

        void onSendEndpoint();

        void onEndpointReset();

        void onEndpointAccepted();

        void onEndpointFinished();

        void onCompleted();
    }

    public InceptionEndpointPoller(BleConnectionManager deviceManager, InceptionEndpointCallback callback) {
        deviceRef = new WeakReference<>(deviceManager);
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * Code 16389 reports completion to the callback only while a recording is in progress. Code
     * 16390 carries an Integer under inception_valueKey that drives the stage machine. Values
     * other than 0, 1 and 2 are ignored.
     */
    public void onDeviceMessage(int code, JXDeviceModel sessionModel, byte[] messageData, DeviceMessage deviceMessage) {
        InceptionEndpointCallback callback = callbackRef.get();
        if (code == 16389) {
            if (endpointStage != STAGE_FINISHED) {
                callback.onCompleted();
            }
        } else if (code == 16390) {
            Integer result = (Integer) deviceMessage.values.get("inception_valueKey");
            if (result == 0) {
                LogUtils.debug(TAG, "盗梦空间 - 收到确认回复");
            } else if (result == 1) {
                LogUtils.debug(TAG, "盗梦空间 - 云台已到达 起点 或者 终点");

                // First arrival. After startEndpointRecording has set stage 0, a value-1 message
                // moves it to 1. Unless the callback reports busy, that message also requests the
                // second endpoint at once with mode 0x02.
                if (endpointStage == STAGE_IDLE) {
                    endpointStage = STAGE_ARRIVED;
                    callback.onEndpointAccepted();

                    if(!callback.isBusy()){
                        callback.onSendEndpoint();
                        requestEndpoint(null);
                    }
                } else if (endpointStage == STAGE_ARRIVED) {
                    // A second value-1 message completes the pair. Further value-1 messages while
                    // finished match neither branch and are ignored.
                    endpointStage = STAGE_FINISHED;
                    callback.onEndpointFinished();
                }
            } else if (result == 2) {
                LogUtils.debug(TAG, "盗梦空间 - 云台已结束盗梦空间");
            }
        }
    }

    /**
     * The wrappers below choose the mode: 0x01 sends a point, 0x02 requests an endpoint and 0x03
     * resets. The snippet is handed to the manager together with the built command.
     */
    public final void sendCommand(int mode, int index, int x, int y, @Nullable StreamSession snippet) {
        BleConnectionManager manager = deviceRef.get();
        manager.sendCommand(manager.getConnectedModel(), CameraCommands.setDreamSpace(mode, index, x, y), snippet);
    }

    public void resetEndpoint(@Nullable StreamSession snippet) {
        // The literal 2 equals STAGE_FINISHED, so isEndpointActive is already false when the reset
        // command is sent.
        endpointStage = 2;
        sendCommand(0x03, 0x00, 0, 0, snippet);
    }

    public final void requestEndpoint(@Nullable StreamSession snippet) {
        sendCommand(0x02, 0x00, 0, 0, snippet);
    }

    public final void sendEndpointPoint(int index, int x, int y, @Nullable StreamSession snippet) {
        sendCommand(0x01, index, x, y, snippet);
    }

    public boolean isEndpointActive() {
        return endpointStage != STAGE_FINISHED;
    }

    /**
     * Runs only from the finished stage. The callback hears onEndpointReset before the stage drops
     * to idle, and the first point (index 20) is sent without a session.
     */
    public void startEndpointRecording() {
        if (isEndpointActive()) {
            return;
        }

        callbackRef.get().onEndpointReset();

        endpointStage = 0;
        sendEndpointPoint(20, -700, 1300, null);
    }

    public void notifyEndpointReached() {
        // Posts onCompleted to the main thread, whereas onDeviceMessage calls the callback on
        // whichever thread delivers the message.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callbackRef.get().onCompleted();
            }
        });
    }
}
