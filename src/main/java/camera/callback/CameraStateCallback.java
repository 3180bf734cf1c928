/*
 * Camera lifecycle hooks; all three have default bodies, so implementers override only what they
 * need.
 */
package camera.callback;

/**
 * 相机状态回调接口。
 */
public interface CameraStateCallback {

    /** 摄像头开始回调。 */
    default void onStart() {

    }

    /** 摄像头停止回调。 */
    default void onStop() {

    }

    /**
     *  默认返回 true。
     */
    default boolean isEnabled() {
        return true;
    }

}
