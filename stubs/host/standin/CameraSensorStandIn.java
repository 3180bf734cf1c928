/*
 * Stand-in for the camera sensor behind Robolectric's camera shadows (the phone's camera hardware).
 * A repeating request runs the sensor at the request's frame rate (its CONTROL_AE_TARGET_FPS_RANGE,
 * else 30 fps) on the phone's clock until stopRepeating, abortCaptures, a newer repeating request or
 * close: each frame completes the capture (with the request's controls and auto exposure settled)
 * and puts one image into each ImageReader the request targets and one frame into each SurfaceTexture
 * (VideoEncoderStandIn.Texture); a still capture does the same once (captures counts them). An
 * image is the sensor's current frame: `scene` (what the lens sees; a grey field unless a run sets
 * one) scaled to the reader, as a JPEG in one plane for a JPEG reader, as one RGBA plane for an
 * RGBA_8888 reader, or as the Y plane and the interleaved U/V planes (pixel stride 2) for a YUV_420_888
 * reader. A session's onClosed comes once, on close (not from the garbage collector). The readers
 * are Robolectric's Java ImageReader (ShadowImageReader), whose surfaces take what the sensor posts
 * in every graphics mode. The nested Recorder stands in for the media recorder writing its file.
 * All are registered in src/test/resources/robolectric.properties.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTotalCaptureResult;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class CameraSensorStandIn extends ShadowCameraCaptureSessionImpl {
    /** What the lens sees; null: a grey field. */
    public static volatile Bitmap scene;
    public static final AtomicInteger captures = new AtomicInteger();
    private static final AtomicInteger epoch = new AtomicInteger();

    public static void reset() {
        scene = null;
        captures.set(0);
        epoch.incrementAndGet();
    }

    /** The sensor's current frame at the given size, as ARGB pixels. */
    static int[] frame(int width, int height) {
        Bitmap seen = scene;
        if (seen == null) {
            seen = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            seen.eraseColor(0xff808080);
        }
        int sw = seen.getWidth();
        int sh = seen.getHeight();
        int[] source = new int[sw * sh];
        seen.getPixels(source, 0, sw, 0, 0, sw, sh);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = source[(y * sh / height) * sw + x * sw / width];
            }
        }
        return out;
    }

    @RealObject
    CameraCaptureSession session;
    private final AtomicInteger repeating = new AtomicInteger();
    private volatile boolean closed;

    /** The sensor runs the repeating request: a frame now, then one each frame time. */
    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        int id = super.setRepeatingRequest(request, callback, handler);
        int mine = repeating.incrementAndGet();
        int era = epoch.get();
        Range<Integer> fps = request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
        long frameMs = 1000 / (fps != null ? fps.getUpper() : 30);
        Handler on = handler != null ? handler : Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
        Runnable frame = new Runnable() {
            @Override
            public void run() {
                if (repeating.get() != mine || epoch.get() != era) {
                    return;
                }
                post(request);
                if (callback != null) {
                    callback.onCaptureCompleted(session, request, frameResult(request));
                }
                if (on != null) {
                    on.postDelayed(this, frameMs);
                }
            }
        };
        if (on != null) {
            on.post(frame);
        } else {
            frame.run();
        }
        return id;
    }

    /** What the camera reports for a preview frame: the request's controls, auto exposure settled. */
    static TotalCaptureResult frameResult(CaptureRequest request) {
        TotalCaptureResult result = ShadowTotalCaptureResult.newTotalCaptureResult();
        ShadowCaptureResult shadow = Shadow.extract(result);
        shadow.set(CaptureResult.CONTROL_MODE, or(request.get(CaptureRequest.CONTROL_MODE), CaptureResult.CONTROL_MODE_AUTO));
        shadow.set(CaptureResult.CONTROL_AF_MODE, or(request.get(CaptureRequest.CONTROL_AF_MODE), CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO));
        shadow.set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED);
        shadow.set(CaptureResult.CONTROL_AE_MODE, or(request.get(CaptureRequest.CONTROL_AE_MODE), CaptureResult.CONTROL_AE_MODE_ON));
        shadow.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED);
        shadow.set(CaptureResult.CONTROL_AE_LOCK, or(request.get(CaptureRequest.CONTROL_AE_LOCK), false));
        shadow.set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, or(request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION), 0));
        shadow.set(CaptureResult.CONTROL_AWB_MODE, CaptureResult.CONTROL_AWB_MODE_AUTO);
        shadow.set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED);
        shadow.set(CaptureResult.SENSOR_SENSITIVITY, 100);
        shadow.set(CaptureResult.SENSOR_EXPOSURE_TIME, 10000000L);
        shadow.set(CaptureResult.LENS_FOCUS_DISTANCE, 0f);
        Rect crop = request.get(CaptureRequest.SCALER_CROP_REGION);
        if (crop != null) {
            shadow.set(CaptureResult.SCALER_CROP_REGION, crop);
        }
        return result;
    }

    private static <T> T or(T value, T fallback) {
        return value != null ? value : fallback;
    }

    @Implementation
    protected void abortCaptures() {
        repeating.incrementAndGet();
    }

    @Implementation
    protected void stopRepeating() {
        repeating.incrementAndGet();
    }

    /** A session closes once (its onClosed comes once), as the framework's does. */
    @Implementation
    @Override
    protected void close() {
        repeating.incrementAndGet();
        if (!closed) {
            closed = true;
            super.close();
        }
    }

    /**
     * The phone closes a session when the device makes the next one or closes; Robolectric does
     * not, so a session the app let go would get its onClosed from the garbage collector at any
     * later time. That is left out.
     */
    @Implementation
    protected void finalize() {
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        int id = super.capture(request, callback, handler);
        captures.incrementAndGet();
        post(request);
        return id;
    }

    /** One image into each ImageReader the request targets, one frame into each SurfaceTexture. */
    private static void post(CaptureRequest request) {
        Collection<Surface> targets = ReflectionHelpers.callInstanceMethod(request, "getTargets");
        for (Surface surface : targets) {
            SurfaceTexture texture = VideoEncoderStandIn.Texture.of(surface);
            if (texture != null) {
                VideoEncoderStandIn.Texture.frame(texture);
            } else if (surface.getClass().getName().endsWith("FakeSurface")) {
                Canvas canvas = surface.lockCanvas(null);
                surface.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * The phone's media recorder: on stop it leaves its output file (a path or a descriptor) behind,
     * an MP4 (written through the media muxer) of the time recorded (paused time left out, on the
     * phone's clock): a video track of the set size with one empty sample per frame at the set frame
     * rate, and a sound track when a sound source was set (the encoder hardware that would fill the
     * samples does not run here).
     */
    @Implements(android.media.MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private FileDescriptor descriptor;
        private long startMs;
        private long pausedAtMs = -1;
        private long pausedMs;

        @Implementation
        @Override
        protected void setOutputFile(FileDescriptor fd) {
            super.setOutputFile(fd);
            descriptor = fd;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            startMs = SystemClock.elapsedRealtime();
        }

        @Implementation
        protected void pause() {
            if (pausedAtMs < 0) {
                pausedAtMs = SystemClock.elapsedRealtime();
            }
        }

        @Implementation
        protected void resume() {
            if (pausedAtMs >= 0) {
                pausedMs += SystemClock.elapsedRealtime() - pausedAtMs;
                pausedAtMs = -1;
            }
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            resume();
            if (getOutputPath() == null && descriptor == null) {
                return;
            }
            long recordedUs = (SystemClock.elapsedRealtime() - startMs - pausedMs) * 1000L;
            try {
                MediaMuxer muxer = getOutputPath() != null
                        ? new MediaMuxer(getOutputPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                        : new MediaMuxer(descriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int video = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, getVideoWidth(), getVideoHeight()));
                boolean sound = getAudioSource() != MediaRecorder.AudioSource.DEFAULT;
                int audio = sound ? muxer.addTrack(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                        getAudioSamplingRate(), getAudioChannels())) : -1;
                muxer.start();
                write(muxer, video, recordedUs, 1_000_000L / Math.max(1, getVideoFrameRate()));
                if (sound) {
                    write(muxer, audio, recordedUs, 1024 * 1_000_000L / Math.max(1, getAudioSamplingRate()));
                }
                muxer.stop();
                muxer.release();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void write(MediaMuxer muxer, int track, long recordedUs, long stepUs) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (long t = 0; t == 0 || t + stepUs <= recordedUs; t += stepUs) {
                info.set(0, VideoEncoderStandIn.FRAME_BYTES, t, t == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(track, ByteBuffer.allocate(VideoEncoderStandIn.FRAME_BYTES), info);
            }
        }
    }

    /**
     * The image the sensor leaves on an ImageReader, made from its current frame at the reader's
     * size; on an RGBA_8888 reader (a virtual display's, mirroring the screen where the live app
     * shows what the camera sees) one RGBA plane, pixel stride 4.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Image realImage;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
            int w = realImage.getWidth();
            int h = realImage.getHeight();
            int[] argb = frame(w, h);
            if (realImage.getFormat() == android.graphics.PixelFormat.RGBA_8888) {
                ByteBuffer rgba = ByteBuffer.allocate(w * h * 4);
                for (int c : argb) {
                    rgba.putInt(c << 8 | c >>> 24);
                }
                rgba.rewind();
                return planes(new int[]{w * 4}, new int[]{4}, rgba);
            }
            if (realImage.getFormat() != ImageFormat.YUV_420_888) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                return planes(new int[]{0}, new int[]{0}, ByteBuffer.wrap(jpeg.toByteArray()));
            }
            byte[] y = new byte[w * h];
            byte[] uv = new byte[w * h / 2];
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int c = argb[row * w + col];
                    int r = (c >> 16) & 0xff;
                    int g = (c >> 8) & 0xff;
                    int b = c & 0xff;
                    y[row * w + col] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
                    if (row % 2 == 0 && col % 2 == 0) {
                        int at = row / 2 * w + col;
                        uv[at] = (byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                        uv[at + 1] = (byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128);
                    }
                }
            }
            return planes(new int[]{w, w, w}, new int[]{1, 2, 2}, ByteBuffer.wrap(y),
                    ByteBuffer.wrap(uv, 0, uv.length).slice(), ByteBuffer.wrap(uv, 1, uv.length - 1).slice());
        }

        private Object planes(int[] rowStrides, int[] pixelStrides, ByteBuffer... buffers) throws Exception {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> constructor = planeClass.getDeclaredConstructor(realImage.getClass(), int.class, int.class, ByteBuffer.class);
            constructor.setAccessible(true);
            Object planes = Array.newInstance(planeClass, buffers.length);
            for (int i = 0; i < buffers.length; i++) {
                Array.set(planes, i, constructor.newInstance(realImage, rowStrides[i], pixelStrides[i], buffers[i]));
            }
            return planes;
        }
    }
}
