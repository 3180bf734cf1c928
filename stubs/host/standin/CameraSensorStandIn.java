/*
 * Stand-in for the camera sensor behind Robolectric's camera shadows (the phone's camera hardware):
 * the first frame of a repeating preview request completes its capture (with the request's controls
 * and auto exposure settled), a

 * capture request that targets an ImageReader puts one image on that reader, whose single plane

 * holds `picture` (the JPEG the sensor "shot"; a small grey JPEG unless a test sets one), and
 * abortCaptures/stopRepeating, which the shadows leave to the framework, do nothing. captures counts
 * the still captures. The nested Recorder stands in for the media recorder writing its file. Use as
 * @Config(shadows = {CameraSensorStandIn.class, CameraSensorStandIn.Frame.class, CameraSensorStandIn.Recorder.class}).

 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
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
import android.view.Surface;

import java.io.ByteArrayOutputStream;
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
import org.robolectric.shadows.ShadowTotalCaptureResult;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class CameraSensorStandIn extends ShadowCameraCaptureSessionImpl {
    public static volatile byte[] picture;
    public static final AtomicInteger captures = new AtomicInteger();

    public static void reset() {
        picture = null;
        captures.set(0);
    }

    public static byte[] defaultPicture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @RealObject
    CameraCaptureSession session;

    /** The sensor delivers the first frame of a repeating preview request: its capture completes. */
    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        int id = super.setRepeatingRequest(request, callback, handler);
        if (callback != null) {
            Runnable frame = () -> callback.onCaptureCompleted(session, request, frameResult(request));
            if (handler != null) {
                handler.post(frame);
            } else {
                frame.run();
            }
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
    }

    @Implementation
    protected void stopRepeating() {
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        int id = super.capture(request, callback, handler);
        captures.incrementAndGet();
        Collection<Surface> targets = ReflectionHelpers.callInstanceMethod(request, "getTargets");
        for (Surface surface : targets) {
            if (surface.getClass().getName().endsWith("FakeSurface")) {
                Canvas canvas = surface.lockCanvas(null);
                surface.unlockCanvasAndPost(canvas);
            }
        }
        return id;
    }

    /**
     * The phone's media recorder: on stop it leaves its output file behind, an MP4 (written through
     * the media muxer) of the recorded time: a video track of the set size with one empty sample per
     * frame at the set frame rate, and a sound track when a sound source was set (the encoder
     * hardware that would fill the samples does not run here).
     */
    @Implements(android.media.MediaRecorder.class)
    public static class Recorder extends org.robolectric.shadows.ShadowMediaRecorder {
        private long startNs;

        @Implementation
        @Override
        protected void start() {
            super.start();
            startNs = System.nanoTime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            if (getOutputPath() == null) {
                return;
            }
            long recordedUs = (System.nanoTime() - startNs) / 1000L;
            try {
                MediaMuxer muxer = new MediaMuxer(getOutputPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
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
            } catch (java.io.IOException e) {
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

    /** The image a capture leaves on an ImageReader: one plane with the sensor's picture. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Image realImage;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
            byte[] bytes = picture != null ? picture : defaultPicture();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> constructor = planeClass.getDeclaredConstructor(realImage.getClass(), int.class, int.class, ByteBuffer.class);
            constructor.setAccessible(true);
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, constructor.newInstance(realImage, 0, 0, ByteBuffer.wrap(bytes)));
            return planes;
        }
    }
}
