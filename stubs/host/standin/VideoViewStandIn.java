/*
 * Stand-in for the window system's part of a VideoView, as a Robolectric shadow registered in
 * src/test/resources/robolectric.properties. Robolectric's own ShadowVideoView replaces the player
 * with a state record that never prepares; here the real VideoView runs on the phone's media player
 * (whose sources standin.PhoneStandIn describes). What Robolectric leaves out is the window's surface:
 * a VideoView measured in a window at a size is told that its surface is created at that size, and
 * that it is destroyed when the view leaves the window.
 */
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(VideoView.class)
public class VideoViewStandIn extends ShadowSurfaceView {
    @RealObject
    VideoView view;
    private boolean created;

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        reflector(VideoViewReflector.class, view).onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // A real SurfaceView gets its surface from the window, not from measuring; here
        // surfaceCreated then surfaceChanged fire once, on the first nonzero measure while
        // attached, until onDetachedFromWindow resets created.
        if (!created && width > 0 && height > 0 && view.isAttachedToWindow()) {
            created = true;
            for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(getFakeSurfaceHolder());
            }
            getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        if (created) {
            created = false;
            for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(getFakeSurfaceHolder());
            }
        }
        reflector(VideoViewReflector.class, view).onDetachedFromWindow();
    }

    @ForType(VideoView.class)
    interface VideoViewReflector {
        @Direct
        void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

        @Direct
        void onDetachedFromWindow();
    }
}
