/*
 * Connects a SocketClient to a PacketBuffer. The parser created here calls onPacket with each
 * complete frame, and onPacket forwards it to a weakly held MessageListener. The other methods
 * pass straight through to the client, and after release every method that uses the device returns
 * early.
 */
package device.protocol;

import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;
import client.SocketClient;
import callback.SendCallback;

public class DeviceController implements PacketBuffer.PacketListener {

    public PacketBuffer parser;
    public WeakReference<MessageListener> listenerRef;

    public interface MessageListener {
        void onMessage(DeviceController deviceController, CameraMessage message);
    }
    public SocketClient device;

    public void setState(int state) {
        this.state = state;
    }

    public int state;

    public DeviceController(SocketClient device, MessageListener listener) {
        // Only a weak reference is kept, so once the listener has no other strong reference and is
        // collected, frames are dropped silently.
        this.listenerRef = new WeakReference<>(listener);
        this.state = 0;
        this.device = device;
        this.parser = new PacketBuffer(this);
    }

    @Override
    public void onPacket(CameraMessage message) {
        if (listenerRef == null) {
            return;
        }
        if (listenerRef.get() == null) {
            return;
        }
        listenerRef.get().onMessage(this, message);
    }

    /**
     * pause calls the client's connect() and resume calls disconnect(); stopRecording calls
     * startReading() only while the socket is connected.
     */
    public void pause() {
        if (this.device == null) {
            return;
        }
        this.device.connect();
    }

    public void resume() {
        if (this.device == null) {
            return;
        }
        this.device.disconnect();
    }

    public PacketBuffer getParser() {
        return this.parser;
    }

    public SocketClient getDevice() {
        return device;
    }

    public void sendData(byte[] data, @Nullable SendCallback callback) {
        if (!isDeviceReady()) {
            return;
        }
        this.device.send(data, callback);
    }

    public boolean isDeviceReady() {
        if (device == null) {
            return false;
        }
        return device.isSocketConnected();
    }

    public void stopRecording() {
        if (!isDeviceReady()) {
            return;
        }
        this.device.startReading();
    }

    public void release() {
        // Clearing parser makes getParser return null afterwards.
        this.device = null;
        this.parser = null;
    }

    public void stop() {
        if (this.device == null) {
            return;
        }
        // Resources are released only when the socket is not connected; with a live connection
        // stop does nothing.
        if (isDeviceReady()) {
            return;
        }
        this.device.releaseResources();
    }
}
