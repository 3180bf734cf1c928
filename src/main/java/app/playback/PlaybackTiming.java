/*
 * Holds a timestamp and a playback speed. The speed is a boxed Float, so it stays null until set.
 */
package app.playback;

public class PlaybackTiming {

    public long timestamp;

    public Float speed;

    public long getTimestamp() {
        return timestamp;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

}
