/*
 * Bundles a capture request builder with an optional callback, a label and two untyped slots, so
 * they can be passed as one object.
 */
package camera.capture;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

public class CaptureContext {

    public Object extra;
    public Object payload;
    public String label;
    public CaptureRequest.Builder requestBuilder;
    public CameraCaptureSession.CaptureCallback callback;

    public CaptureContext(CaptureRequest.Builder builder) {
        requestBuilder = builder;
    }
}
