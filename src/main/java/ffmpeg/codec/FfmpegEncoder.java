/*
 * Drives a native FFmpeg socket encoder from a dedicated worker thread, to which creation,
 * encoding and teardown are all posted. Raw frames are queued together with a nanos value. Every
 * packet the encoder yields afterwards is passed, with its size, rate and key-frame flag, to a
 * listener held through a weak reference. Until creation has run, nativeHandle equals NULL_HANDLE,
 * so frames queued that early are discarded and matchesParams answers true.
 */
package ffmpeg.codec;

import com.pelrono.medialibrary.ffmpeg.JXFFMpegLibrary;
import com.pelrono.medialibrary.ffmpeg.codeAbout.JXFFMpegSocketCodeData;

import threading.NamedThread;
import app.util.ThreadUtils;

import java.lang.ref.WeakReference;

public class FfmpegEncoder extends CodecConstants {
    public NamedThread thread;
    public long nativeHandle;

    public interface EncodeListener {
        void onFrameEncoded(byte[] bytes, int width, int height, int fps, boolean keyFrame);
    }
    /**
     * Once the listener has been garbage collected, encoded packets are still pulled from the
     * native side but are silently dropped.
     */
    public WeakReference<EncodeListener> listenerRef;

    public boolean matchesParams(int width, int height, int fps){
        if (nativeHandle == NULL_HANDLE) return true;

        return JXFFMpegLibrary.nativeFFMpegLibrarySocketEncodeIsSameParam(nativeHandle, width, height, fps);
    }

    public void queueFrame(byte[] buffer, long nanos){
        if (nativeHandle == NULL_HANDLE) return;

        ThreadUtils.runOn(thread, () -> encodeFrame(buffer, nanos));
    }

    public void release(){
        ThreadUtils.runOn(thread, () -> destroyEncoder());
    }

    public FfmpegEncoder(EncodeListener listener, int width, int height, int fps){
        listenerRef = new WeakReference<>(listener);

        thread = new NamedThread("yg.socket.ffmpeg.encode.thread", true);
        ThreadUtils.runOn(thread, () -> createEncoder(width, height, fps));
    }

    private void createEncoder(int width, int height, int fps){
        long handle = JXFFMpegLibrary.nativeFFMpegLibrarySocketEncodeCreate(width, height, fps);
        this.nativeHandle = handle;
    }

    private void encodeFrame(byte[] buffer, long nanos){
        if (nativeHandle == NULL_HANDLE) return;

        JXFFMpegLibrary.nativeFFMpegLibrarySocketEncodeFrameWithYUVData(nativeHandle, buffer, nanos);
        JXFFMpegSocketCodeData data = null;
        // A single input can produce no packet or several, so the loop keeps pulling until the
        // native call returns null.
        do{
            data = JXFFMpegLibrary.nativeFFMpegLibrarySocketEncodeGetEncodedYUVData(nativeHandle);
            if (data!=null){
                byte[] d = data.data;
                int w = data.imageWidth;
                int h = data.imageHeight;
                int f = data.fps;
                boolean isKeyFrame = data.isKeyFrame;
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onFrameEncoded(d, w, h, f, isKeyFrame);
                }
            }
        }while (data!=null);
    }

    private void destroyEncoder(){
        long handle = nativeHandle;

        // The handle is cleared before the native destroy, so encodeFrame, which checks it first,
        // cannot reach the freed encoder afterwards.
        nativeHandle = NULL_HANDLE;
        JXFFMpegLibrary.nativeFFMpegLibrarySocketEncodeDestroy(handle);

        thread.quit();
    }
}
