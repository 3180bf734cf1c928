package app.camera.callback;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

/**
 * 帧消费者接口
 * 用于接收帧数据的回调
 */
public interface FrameConsumer {

    /**
     * 帧缓冲回调
     */
    void onFrameBuffer(ByteBuffer buffer, int size, int format);

    /**
     * 纹理帧可用回调
     */
    void onTextureFrame(int textureId, long timestamp);

    /**
     * EGL上下文创建回调
     */
    void onEglContextCreated(EGLContext eglContext);
}
