/*
 * Callback contract for a camera renderer. It passes GL texture frames for preview and for
 * recording with their size and timestamp, and a captured frame as a ByteBuffer. It also sends a
 * notice before a preview size reset and another after it.
 */
package camera.callback;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;

import java.nio.ByteBuffer;

public interface CameraRenderCallback {

     void cameraRender_onRecordFrameAvailable(int textureId, int width, int height, long timestamp);

     void cameraRender_onTextureFrameAvailable(int textureId, int width, int height, long timestamp);

     void cameraRender_onCapture(ByteBuffer data, int width, int height);

     void cameraRender_willResetPreviewSize(JXRenderWillResetParam param);

    void cameraRender_resetPreviewSizeComplete(@NonNull JXRenderResetPreviewSizeParam param);
}
