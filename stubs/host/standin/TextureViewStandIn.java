/*
 * Stand-in for the window system's part of a TextureView, which Robolectric leaves out (it draws no
 * hardware layer, so no view ever gets its SurfaceTexture): a TextureView laid out in a window at a
 * size gets a SurfaceTexture of that size, and its listener is told it is available. A Robolectric
 * shadow, registered in src/test/resources/robolectric.properties.
 */
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class TextureViewStandIn extends ShadowTextureView {
    @RealObject
    TextureView view;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        // A real TextureView makes its SurfaceTexture and tells the listener on its first hardware
        // draw; here that happens on the first nonzero size while attached.
        if (view.getSurfaceTexture() == null && width > 0 && height > 0 && view.isAttachedToWindow()) {
            SurfaceTexture texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(width, height);
            view.setSurfaceTexture(texture);
            if (view.getSurfaceTextureListener() != null) {
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
