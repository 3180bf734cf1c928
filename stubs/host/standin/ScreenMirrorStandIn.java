/*
 * Stand-in for the system's screen mirroring into a virtual display (what the compositor does for a
 * display a MediaProjection creates), as a Robolectric shadow of VirtualDisplay registered in
 * src/test/resources/robolectric.properties: from its creation until release, the display's current
 * surface (an ImageReader's, as the projection's user gives it, or the one setSurface gives later)
 * gets a screen frame at FRAME_MS on the phone's clock, on the main looper. The frame's pixels are
 * the image the reader is handed (CameraSensorStandIn.Frame for an RGBA reader).
 */
package standin;

import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(VirtualDisplay.class)
public class ScreenMirrorStandIn {
    /** The screen's refresh: 30 frames a second. */
    public static final long FRAME_MS = 33;

    @RealObject
    VirtualDisplay display;

    protected void __constructor__(DisplayManagerGlobal global, Display shown, IVirtualDisplayCallback token, Surface surface) {
        Shadow.invokeConstructor(VirtualDisplay.class, display, ClassParameter.from(DisplayManagerGlobal.class, global),
                ClassParameter.from(Display.class, shown), ClassParameter.from(IVirtualDisplayCallback.class, token),
                ClassParameter.from(Surface.class, surface));
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (display.getToken() == null) {
                    return;
                }
                Surface target = display.getSurface();
                if (target != null) {
                    // Nothing is drawn on the canvas: the posted frame carries no picture of the
                    // screen's content, unlike the system compositor's.
                    target.unlockCanvasAndPost(target.lockCanvas(null));
                }
                main.postDelayed(this, FRAME_MS);
            }
        }, FRAME_MS);
    }
}
