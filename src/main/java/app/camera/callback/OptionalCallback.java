/*
 * Lifecycle hooks with defaults: enabled unless overridden, and attach and detach do nothing.
 */
package app.camera.callback;

/**
 * 可选回调接口
 */
public interface OptionalCallback {

    /**
     * 获取启用状态
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * 附加回调
     */
    default void onAttach() {
    }

    /**
     * 分离回调
     */
    default void onDetach() {
    }
}
