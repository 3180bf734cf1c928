/*
 * Stand-in for the native libraries "opencv-tracking-kk" and "opencv-tracking-tld-kcf"
 * behind managers/cameraAbout/tracking/object/JXObjectTrackingManager,
 * as a Robolectric shadow: with @Config(shadows = ObjectTrackerStandIn.class) the class loads without
 * System.loadLibrary, and the KCF tracker answers with what a test feeds in. result: the int[]
 * {status, left, top, width, height} in image pixels (status 1 = box, 2 = too small, else lost);
 * window: the last search window {left, top, width, height} the app handed over.
 */
package standin;

import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackCaptureParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JXObjectTrackingManager.class)
public class ObjectTrackerStandIn {
    public static volatile int[] result = {0, 0, 0, 0, 0};
    public static volatile float[] window;
    public static volatile int releases;

    public static void reset() {
        result = new int[]{0, 0, 0, 0, 0};
        window = null;
        releases = 0;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int[] nativeKCFTrackWithData(byte[] rgbaBuffer, JXTrackCaptureParam param, int frameIndex, float[] trackingBox, boolean isYuvScaleToRGB, boolean hog, boolean fixedWindow, boolean multiscale, boolean lab, float scale_step, float scale_weight) {
        // The frame and every tracker option are ignored; each call answers the same fed-in
        // result, wherever the object in the picture is.
        window = trackingBox.clone();
        return result.clone();
    }

    @Implementation
    protected static void nativeKCFTrackRelease() {
        releases++;
    }
}
