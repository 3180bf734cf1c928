/*
 * Logs a running frame rate while enabled: each recordFrame call after the first counts a frame
 * and logs the average rate since the first call plus the gap since the previous call. Disabling
 * resets the count and start time.
 */
package app.pause;

import java.util.Date;

import app.buffer.LogUtils;

public class FpsCounter {
    public static final String TAG = "g";

    public Integer frameCount = 0;
    public Date startTime;
    public boolean enabled;
    public Date lastTime;

    public FpsCounter() {

    }

    public void recordFrame(String tag) {
        if (!enabled) {
            reset();
           return;
        }

        // The first call only sets the start time, so frames are counted from the second call on.
        if (startTime == null) {
           startTime =  new Date();
            lastTime = startTime;
        }
        else
        {
           frameCount++;

            Date now = new Date();
            long before = lastTime.getTime();
            lastTime = now;

            long curTime = now.getTime();
            long diffgetTime = curTime - before; //毫秒
            long startTime2 = startTime.getTime();
            long allTime = curTime - startTime2;//毫秒
            // Average ms per frame, floored at 1 to avoid dividing by zero: 10 frames over 200 ms
            // give 20 ms, so 50 fps.
            int allTimeInt = (int)(allTime/frameCount);
            int fps = 1000/Math.max(allTimeInt, 1);

            LogUtils.error(TAG,"fps: " + fps  + " diffTime " + diffgetTime + " tag " + tag);

            if (frameCount == Integer.MAX_VALUE - 1)//避免溢出
            {
                reset();
            }
        }
    }

    public void reset() {
        if (startTime != null) {
            startTime = null;
        }

        if (frameCount != 0) {
            frameCount = 0;
        }
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
        if (!enable) {
            reset();
        }
    }
}
