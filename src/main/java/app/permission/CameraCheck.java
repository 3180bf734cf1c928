/*
 * Tests camera access by opening the camera with the highest index, writing its own parameters
 * back, attaching a no-op preview callback and starting the preview. It returns true when that
 * works or when there is no camera. On any failure it returns false only if the device reports the
 * camera feature, and it releases the camera on every path after it is opened.
 */
package app.permission;

import android.content.Context;
import android.hardware.Camera;

public class CameraCheck implements PermissionCheck {

    /**
     * Shared callback that drops each preview frame, so the preview can run without any
     * processing.
     */
    public static final Camera.PreviewCallback EMPTY_PREVIEW_CALLBACK =
            new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Do nothing, consume the frame data
                }
            };

    public Context context;

    public CameraCheck(Context context) {
        this.context = context;
    }

    @Override
    public boolean check() throws Throwable {
        Camera camera = null;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            // With no cameras there is nothing to test, so the check passes.
            if (numberOfCameras <= 0) {
                return true;
            }
            // With two cameras this opens index 1, the last one reported.
            camera = Camera.open(numberOfCameras - 1);
            Camera.Parameters params = camera.getParameters();
            camera.setParameters(params);
            camera.setPreviewCallback(EMPTY_PREVIEW_CALLBACK);
            camera.startPreview();
        } catch (Throwable t) {
            // A failure only counts as denied when the device has a camera
            try {
                return !context.getPackageManager().hasSystemFeature("android.hardware.camera");
            } finally {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                }
            }
        }
        // Only reached when every step succeeded, so camera is non-null here. The preview is
        // stopped and released before returning true.
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        return true;
    }
}
