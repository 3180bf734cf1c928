/*
 * Stand-in for the phone's video hardware under the app's GL code, which Robolectric's shadows leave
 * out: a SurfaceTexture taking frames from its producer (frame(texture) posts one, stamped with the
 * clock; the camera sensor stand-in posts one into each texture a capture targets), the EGL window surface around an encoder's input surface (each swap hands the
 * encoder one frame stamped with the time eglPresentationTimeANDROID set), and the H.264 encoder's
 * input surface (createInputSurface / signalEndOfInputStream; Robolectric's codec then copies each
 * frame out as one FRAME_BYTES-byte sample).
 * All are registered in src/test/resources/robolectric.properties.
 */
package standin;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.SystemClock;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaCodec.class)
public class VideoEncoderStandIn extends ShadowMediaCodec {
    public static final int FRAME_BYTES = 64;
    static final Map<Surface, MediaCodec> inputs = new ConcurrentHashMap<>();
    static final Map<EGLSurface, Surface> windows = new ConcurrentHashMap<>();
    static final Map<EGLSurface, Long> times = new ConcurrentHashMap<>();
    static final AtomicLong handles = new AtomicLong(100);

    @RealObject
    MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        // The real codec makes its input surface natively and only once configured; here any state
        // gets a Surface on a fresh SurfaceTexture, noted in inputs.
        Surface surface = new Surface(new SurfaceTexture(0));
        inputs.put(surface, codec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        // The real call needs no input buffer; here an empty buffer flagged END_OF_STREAM is
        // queued instead.
        queue(codec, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    static void queue(MediaCodec codec, long timeUs, int flags) {
        int index = codec.dequeueInputBuffer(1_000_000L);
        codec.getInputBuffer(index).put(new byte[flags == 0 ? FRAME_BYTES : 0]);
        codec.queueInputBuffer(index, 0, flags == 0 ? FRAME_BYTES : 0, timeUs, flags);
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attrs, int offset) {
            EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, handles.incrementAndGet()));
            if (window instanceof Surface && inputs.containsKey(window)) {
                windows.put(surface, (Surface) window);
            }
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            Surface window = windows.get(surface);
            if (window != null && inputs.containsKey(window)) {
                // Real EGL hands on the drawn image; here each swap on an encoder window queues
                // zero bytes at the set time in microseconds, e.g. 33_333_333 ns gives 33_333.
                queue(inputs.get(window), times.getOrDefault(surface, 0L) / 1000, 0);
            }
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class Ext {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            times.put(surface, timeNs);
            return true;
        }
    }

    @Implements(SurfaceTexture.class)
    public static class Texture {
        /** The live textures by the name a Surface made on one carries (the texture's toString). */
        static final Map<String, WeakReference<SurfaceTexture>> made = new ConcurrentHashMap<>();
        volatile long stamp;

        @Implementation
        protected void nativeInit(boolean detached, int texName, boolean singleBuffer, WeakReference<SurfaceTexture> self) {
            made.put(self.get().toString(), self);
        }

        @RealObject
        SurfaceTexture texture;

        @Implementation
        protected void nativeRelease() {
            made.remove(texture.toString());
        }

        /** The texture a Surface was made on, if it lives. */
        static SurfaceTexture of(Surface surface) {
            String name = ReflectionHelpers.getField(surface, "mName");
            WeakReference<SurfaceTexture> self = name != null ? made.get(name) : null;
            return self != null ? self.get() : null;
        }

        /** The camera puts one frame into the texture now. */
        public static void frame(SurfaceTexture texture) {
            ((Texture) Shadow.extract(texture)).stamp = SystemClock.elapsedRealtimeNanos();
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }

        @Implementation
        protected long nativeGetTimestamp() {
            // Set when frame posts, not by updateTexImage as on a phone; 0 before the first frame.
            return stamp;
        }
    }
}
