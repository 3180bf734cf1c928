/*
 * Logs frame rate at error level: after enabling or a reset, the first recordFrame only stamps a
 * start time, and each later call counts a frame and logs the average rate since that start, the
 * gap since the previous call and the caller's tag.
 */
package app.device;

import java.util.Date;

import app.gl.Logger;

/**
 * 帧率计算和输出
 * <p>
 * 使用 recordFrame(String) 记录一帧并打印当前帧率
 * <p>
 * 使用 setEnabled(boolean) 开启或关闭统计
 */
public class FpsCounter {

    public static final String logTag = "g";

    public Date lastFrameTime;
    public Date currentFrameTime;

    public boolean enabled;
    public Integer frameCount = 0;

    /**
     * 记录目前帧
     */
    public void recordFrame(String msg) {
        // While disabled every call keeps the counter cleared, so enabling later starts a fresh
        // measurement.
        if (!enabled) {
            reset();
            return;
        }

        if (lastFrameTime == null) {
            lastFrameTime = new Date();
            currentFrameTime = lastFrameTime;
        } else {
            frameCount++;

            Date now = new Date();
            long previous = currentFrameTime.getTime();
            currentFrameTime = now;
            long current = now.getTime();

            long elapsed = current - lastFrameTime.getTime();
            // Average over the whole run: 30 frames in 1000 ms gives 1000 × 30 / 1000 = 30; the
            // 1000L keeps the math in long, and 0 elapsed ms yields 0 instead of dividing by zero.
            int fps = elapsed != 0 ? (int) (1000L * frameCount / elapsed) : 0;

            long diffTime = current - previous;

            Logger.error(logTag, "fps: " + fps + " diffTime " + diffTime + " tag " + msg);

            // Restarts the run before the Integer count can overflow.
            if (frameCount == Integer.MAX_VALUE - 1) {
                reset();
            }
        }
    }

    public void reset() {
        if (lastFrameTime != null) {
            lastFrameTime = null;
        }

        if (frameCount != 0) {
            frameCount = 0;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            reset();
        }
    }

}
