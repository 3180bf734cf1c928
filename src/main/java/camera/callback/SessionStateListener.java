/*
 * Listener for capture session lifecycle steps: will-create, configured or configure-failed,
 * active, will-close, closed and discard.
 */
package camera.callback;

import capture.PlaybackState;

public interface SessionStateListener {
    void session_onConfigured(boolean backUp, boolean isEnabling, PlaybackState state);
    void session_willCreate(boolean backUp);
    void session_onClosed();
    void session_onActive(boolean backUp, PlaybackState state);
    void session_willClose();
    void session_onDiscard();
    void session_onConfigureFailed(boolean backUp);
}
