/*
 * Stand-in for the native library "ncnnFramework" behind
 * managers/cameraAbout/tracking/ncnnAbout/ncnnFramework/JXNcnnFramework, as a Robolectric shadow:
 * with @Config(shadows = NcnnFrameworkStandIn.class) the class loads without System.loadLibrary and
 * its face and pose natives answer with what a test feeds in. Natives not listed here answer 0/null.
 * faceResult: the int[] {code, x, y, width, height} nativeNcnnKcfFaceUpdateRGBA returns (code 2 =
 * target, 1 = no target); poses: the bodies nativeNcnnPoseDetectRGBA finds (none unless set), handed
 * out as new objects each frame (the app moves their boxes into preview coordinates in place).
 * frames counts the calls.
 */
package standin;

import android.content.res.AssetManager;
import android.graphics.Rect;

import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPose;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackCaptureParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JXNcnnFramework.class)
public class NcnnFrameworkStandIn {
    public static volatile int[] faceResult = {1, 0, 0, 0, 0};
    public static volatile JXNcnnPose[] poses = {};
    public static volatile int frames;
    public static volatile JXTrackCaptureParam lastParam;

    public static void reset() {
        faceResult = new int[]{1, 0, 0, 0, 0};
        poses = new JXNcnnPose[0];
        frames = 0;
        lastParam = null;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * The model paths and GPU flag are ignored and nothing is loaded; every session gets handle 1.
     */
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
        JXNcnnPose[] found = poses.clone();
        for (int i = 0; i < found.length; i++) {
            Rect box = found[i].getRect();
            found[i] = new JXNcnnPose(box.left, box.top, box.width(), box.height(), 1f, found[i].getKeyPoints());
        }
        return found;
    }

    @Implementation
    protected void nativeNcnnPoseRelease() {
    }
}
