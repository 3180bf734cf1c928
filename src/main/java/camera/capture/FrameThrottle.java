/*
 * Reports whether intervalMs has passed since the last markNow. Before the first mark, or after
 * reset, it reports false.
 */
package camera.capture;

public class FrameThrottle {

    public static int UNSET_TIME = -1;
    /**
     * Static, so every instance shares one interval.
     */
    public static int intervalMs = 2000;
    public long lastTimeMs;

    public FrameThrottle() {
        reset();
    }

    public boolean isIntervalElapsed() {
        if (lastTimeMs == (long) UNSET_TIME) {
            return false;
        }
        if (System.currentTimeMillis() - lastTimeMs >= intervalMs) {
            return true;
        }
        return false;
    }

    public void reset() {
        lastTimeMs = (long) UNSET_TIME;
    }

    public void markNow() {
        lastTimeMs = System.currentTimeMillis();
    }
}
