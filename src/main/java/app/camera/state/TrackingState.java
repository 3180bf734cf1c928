/*
 * Holds two flags, enabled and paused, both false initially.
 */
package app.camera.state;

/**
 * 跟踪状态类
 */
public class TrackingState {
    public boolean enabled = false;

    public boolean paused = false;
}
