/*
 * Stand-in for the native library "ncnnFramework" behind
 * managers/cameraAbout/tracking/ncnnAbout/ncnnFramework/JXNcnnFramework, as a Robolectric shadow:
 * with @Config(shadows = NcnnFrameworkStandIn.class) the class loads without System.loadLibrary and
 * its face and pose natives answer with what a test feeds in. Natives not listed here answer 0/null.
 * faceResult: the int[] {code, x, y, width, height} nativeNcnnKcfFaceUpdateRGBA returns (code 2 =
 * target, 1 = no target); poses: what nativeNcnnPoseDetectRGBA returns. frames counts the calls.
 */
package standin;

import android.content.res.AssetManager;

import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPose;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackCaptureParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JXNcnnFramework.class)
public class NcnnFrameworkStandIn {
    public static volatile int[] faceResult = {1, 0, 0, 0, 0};
    public static volatile JXNcnnPose[] poses;
    public static volatile int frames;
    public static volatile JXTrackCaptureParam lastParam;

    public static void reset() {
        faceResult = new int[]{1, 0, 0, 0, 0};
        poses = null;
        frames = 0;
        lastParam = null;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long nativeNcnnKcfFaceCreateSession(String[] modelPaths, boolean useGpu) {
        return 1;
    }

    @Implementation
    protected int[] nativeNcnnKcfFaceUpdateRGBA(byte[] rgba, JXTrackCaptureParam captureParam, float brightness, long libPtr) {
        lastParam = captureParam;
        frames++;
        return faceResult.clone();
    }

    @Implementation
    protected void nativeNcnnKcfFaceReleaseSession(long libPtr) {
    }

    @Implementation
    protected void nativeNcnnPoseInit(AssetManager assetManager) {
    }

    @Implementation
    protected JXNcnnPose[] nativeNcnnPoseDetectRGBA(byte[] rgba, JXTrackCaptureParam captureParam) {
        lastParam = captureParam;
        frames++;
        return poses;
    }

    @Implementation
    protected void nativeNcnnPoseRelease() {
    }
}
