/*
 * Holds per-stream state: size, sent and received counters, a pause flag, an optional data
 * callback and the last sender config. Constructors that omit width or height take them from the
 * static defaultValue as it stands at construction time, so setDefaultValue affects only sessions
 * created afterwards.
 */
package net.dortavo;

import androidx.annotation.Nullable;

import app.transport.TransferConfig;

public class StreamSession {
    public static int UNSET = -999;
    public static int defaultValue = 30;
    public boolean paused;
    public int sentCount;
    @Nullable
    public DataCallback callback;
    public int receivedCount;
    @Nullable
    public TransferConfig lastSender;
    public int height, width;
    /**
     * Starts at UNSET's value, -999 unless that mutable static has been reassigned before this
     * object is built.
     */
    public int previous = UNSET;


    public StreamSession(int width, int height, @Nullable DataCallback callback) {
        this.width = width;
        this.height = height;
        this.callback = callback;
        this.sentCount = 0;
        this.receivedCount = 0;
    }

    public static StreamSession create() {
        return new StreamSession();
    }

    public StreamSession() {
        this(defaultValue, defaultValue, null);
    }
    public StreamSession(int width) {
        this(width, defaultValue, null);
    }

    public StreamSession(@Nullable DataCallback callback) {
        this(defaultValue, defaultValue, callback);
    }

    public StreamSession(int width, @Nullable DataCallback callback) {
        this(width, defaultValue, callback);
    }
    public static int getDefaultValue() {
        return defaultValue;
    }

    public static void setDefaultValue(int value) {
        defaultValue = value;
    }
    /**
     * Clears only the callback and sender references; counters, size, pause flag and previous keep
     * their values.
     */
    public void reset() {
        this.callback = null;
        this.lastSender = null;
    }

    public static int getMinItemSize() {
        return 40;
    }

    public static int getMaxItemSize() {
        return 200;
    }

    public static int getItemSize() {
        return 40;
    }

    public static int getHeaderSize() {
        return 40;
    }

    public static int getMaxHeaderSize() {
        return 200;
    }

    public static StreamSession createDefault() {
        // Width 0 and height from defaultValue, whereas create() uses defaultValue for both.
        return new StreamSession(0);
    }
    public interface DataCallback {
        void onDataReceived(String deviceId, boolean isBt, int kind, byte[] data, int size);

        void onDataSent(String deviceId, boolean isBt, int kind, byte[] data, int size);
    }
}
