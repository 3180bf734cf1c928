/*
 * Stand-in for the native library "opencv-panorama" behind
 * module/panorama/other/JXPanoramaHelper, as a Robolectric shadow: with
 * @Config(shadows = PanoramaStitcherStandIn.class) the class is instrumented, so its System.loadLibrary
 * is skipped, and the stitcher, which does not run here, answers every composition with its failure code
 * ([2, 0, 0]: log code 2, no size); the other natives answer 0/null. images is the number of shots
 * the last composition was given.
 */
package standin;

import com.pelrono.dratanix.module.panorama.model.JXPanoramaImageModel;
import com.pelrono.dratanix.module.panorama.other.JXPanoramaConfigure;
import com.pelrono.dratanix.module.panorama.other.JXPanoramaHelper;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JXPanoramaHelper.class)
public class PanoramaStitcherStandIn {
    public static volatile int images;

    @Implementation
    protected static int[] nativeComposePanoramaWithFiles(ArrayList<JXPanoramaImageModel> images, JXPanoramaConfigure configure) {
        PanoramaStitcherStandIn.images = images.size();
        return new int[]{2, 0, 0};
    }
}
