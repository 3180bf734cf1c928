/*
 * Holds per-channel transfer settings with optional status and data callbacks. The constructor
 * sets a 3000 ms timeout, three retries and no listeners, and callers may overwrite any of these
 * through the public fields.
 */
package app.transport;

import androidx.annotation.Nullable;

public class TransferConfig {
    public @Nullable
    StatusListener statusListener;
    public @Nullable DataListener dataListener;
    public int channel;
    public int timeoutMs;
    public int retryCount;

    public TransferConfig(int channel) {
        this.channel = channel;
        this.timeoutMs = 3000;
        this.retryCount = 3;
        this.dataListener = null;
        this.statusListener = null;
    }

    public interface StatusListener {
        void onStatusChanged(String deviceUuid, boolean online);
    }

    public interface DataListener {
        boolean onData(int channel, byte[] data);
    }
}
