/*
 * Callbacks from the render side of the camera pipeline: preview and recording textures for each
 * frame, a captured image buffer with its size, and two calls around a preview-size reset, one
 * before the reset and one when it is complete.
 */
package app.camera.callback;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;

import java.nio.ByteBuffer;

public interface CameraRenderListener {

    /**
     * 纹理帧可用
     */
    void cameraRender_onTextureFrameAvailable(int textureId, int stride, int rotation, long timestamp);

    /**
     * 录制帧可用
     */
    void cameraRender_onRecordFrameAvailable(int textureId, int stride, int rotation, long timestamp);

    void cameraRender_onCapture(ByteBuffer imageBuffer, int width, int height);

    void cameraRender_willResetPreviewSize(JXRenderWillResetParam param);

    void cameraRender_resetPreviewSizeComplete(@NonNull JXRenderResetPreviewSizeParam param);

}
