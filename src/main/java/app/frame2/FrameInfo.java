/*
 * Pairs a long timestamp, 0 until set, with a boxed Float scale that stays null until setScale is
 * called.
 */
package app.frame2;

public class FrameInfo {
    public long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public Float getScale() {
        return scale;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    public Float scale;
}
