/*
 * Tracks the time since the last recorded activity and reports a timeout once that time passes a
 * limit, with an optional weakly held listener. By default the timer is enabled, the limit is
 * 180000 ms and no activity is recorded.
 */
package app.idle;

import java.lang.ref.WeakReference;

public class IdleTimer {
  public long timeoutMillis;
  public boolean enabled;
  public Long lastActiveTime;
  public WeakReference<IdleListener> listener;

  {
    // Runs before any constructor body, so every new timer starts from the reset defaults.
    reset();
  }

  public final void reset() {
    enabled = true;
    timeoutMillis = 180000L;
    lastActiveTime = null;
  }

  public boolean isTimedOut() {
    if (!enabled) {
      return false;
    }

    // Until markActive is called, or after clearActive, no timeout is ever reported.
    if (lastActiveTime == null) {
      return false;
    }

    long elapsedTime = System.currentTimeMillis() - lastActiveTime;
    // The check is strictly greater than: with the default limit, exactly 180000 ms elapsed is not
    // yet a timeout.
    return elapsedTime > timeoutMillis;
  }

  public void markActive() {
    lastActiveTime = System.currentTimeMillis();
  }

  public void clearActive() {
    lastActiveTime = null;
  }

  public void notifyListener() {
    if (listener != null) {
      if (listener.get() != null) {
        listener.get().onIdle();
      }
    }
  }

  public void setListener(IdleListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  public interface IdleListener {
    void onIdle();
  }
}
