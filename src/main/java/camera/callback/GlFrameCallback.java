/*
 * Receives GL frame output: texture updates with timestamps, frame bytes with their size, and the
 * created EGLContext.
 */
package camera.callback;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

public interface GlFrameCallback {

    void onTextureUpdated(int mTextureId, long timestamp);

    void onFrameBytes(ByteBuffer frameData, int width, int height);

    void onEglContextCreated(EGLContext eglContext);

}
