/*
 * Stand-in for the pixels a virtual display mirrors into an ImageReader (the screen the projection
 * captures), as a Robolectric shadow of ImageReader's SurfaceImage: with
 * @Config(shadows = ScreenFrameStandIn.class) an image posted to the reader's surface
 * (lockCanvas/unlockCanvasAndPost) has one RGBA plane of the reader's size.
 */
package standin;

import android.media.Image;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ScreenFrameStandIn extends ShadowImageReader.ShadowSurfaceImage {
    @Implementation
    protected Image.Plane[] getPlanes() {
        final int rowStride = getWidth() * 4;
        final ByteBuffer buffer = ByteBuffer.allocate(rowStride * getHeight());
        return new Image.Plane[]{new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        }};
    }
}
