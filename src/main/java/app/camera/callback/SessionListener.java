package app.camera.callback;

import camera.capture.SessionResolutionInfo;

/**
 * 会话监听器
 */
public interface SessionListener {

    /**
     * 当会话即将创建时调起
     */
    void session_willCreate(boolean isFront);

    /**
     * 当会话配置完成时调起
     */
    void session_onConfigured(boolean isFront, boolean cameraChange, SessionResolutionInfo fixPreviewSize);

    /**
     * 当会话配置失败时调起
     */
    void session_onConfigureFailed(boolean isFront);

    /**
     * 当会话激活时调起
     */
    void session_onActive(boolean isFront, SessionResolutionInfo cameraChange);

    /**
     * 当会话关闭时调起
     */
    void session_onClosed();

    /**
     * 当会话丢弃时调起
     */
    void session_onDiscard();

    /**
     * 当会话即将关闭时调起
     */
    void session_willClose();
}
