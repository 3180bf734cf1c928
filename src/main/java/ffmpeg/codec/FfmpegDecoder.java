/*
 * Runs a native FFmpeg socket decoder on its own worker thread, with creation, decoding and
 * teardown all posted there. Until the posted creation runs, nativeHandle stays at NULL_HANDLE, so
 * queueFrame drops input and matchesParams reports a match. Decoded frames go to a weakly held
 * listener, so this object does not keep the listener alive, and frames are dropped once it has
 * been collected.
 */
package ffmpeg.codec;

import com.pelrono.medialibrary.ffmpeg.JXFFMpegLibrary;
import com.pelrono.medialibrary.ffmpeg.codeAbout.JXFFMpegSocketCodeData;

import threading.NamedThread;
import app.util.ThreadUtils;

import java.lang.ref.WeakReference;

public class FfmpegDecoder extends CodecConstants {
    public NamedThread thread;
    public long nativeHandle;

    public interface DecodeListener {
        void onFrameDecoded(byte[] bytes, int width, int height, int fps);
    }
    public WeakReference<DecodeListener> listenerRef;

    public FfmpegDecoder(DecodeListener listener, int width, int height, int fps, boolean sendDecodedFrame){
        listenerRef = new WeakReference<>(listener);

        thread = new NamedThread("yg.socket.ffmpeg.decode.thread", true);
        ThreadUtils.runOn(thread, () -> createDecoder(width, height, fps, sendDecodedFrame));
    }

    public boolean matchesParams(int width, int height, int fps){
        // Before creation has run there is nothing to compare, so any parameters count as
        // matching.
        if (nativeHandle == NULL_HANDLE) return true;

        return JXFFMpegLibrary.nativeFFMpegLibrarySocketDecodeIsSameParam(nativeHandle, width, height, fps);
    }

    public void queueFrame(byte[] buffer){
        if (nativeHandle == NULL_HANDLE) return;

        ThreadUtils.runOn(thread, () -> decodeFrame(buffer));
    }

    public void release(){
        ThreadUtils.runOn(thread, () -> destroyDecoder());
    }

    private void createDecoder(int width, int height, int fps, boolean sendDecodedFrame){
        long handle = JXFFMpegLibrary.nativeFFMpegLibrarySocketDecodeCreate(width, height, fps, sendDecodedFrame);
        this.nativeHandle = handle;
    }

    private void decodeFrame(byte[] buffer){
        if (nativeHandle == NULL_HANDLE) return;

        JXFFMpegLibrary.nativeFFMpegLibrarySocketDecodeFrameWithYUVData(nativeHandle, buffer);
        JXFFMpegSocketCodeData data = null;
        // One input buffer can yield zero or more frames, so the native side is drained until it
        // returns null.
        do{
            data = JXFFMpegLibrary.nativeFFMpegLibrarySocketDecodeGetDecodedYUVData(nativeHandle);
            if (data!=null){
                byte[] d = data.data;
                int w = data.imageWidth;
                int h = data.imageHeight;
                int f = data.fps;
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onFrameDecoded(d, w, h, f);
                }
            }
        }while (data!=null);
    }

    private void destroyDecoder(){
        long handle = nativeHandle;

        // Clearing the handle first makes any later decodeFrame on this thread return early rather
        // than pass a freed handle to the native library.
        nativeHandle = NULL_HANDLE;
        JXFFMpegLibrary.nativeFFMpegLibrarySocketDecodeDestroy(handle);

        thread.quit();
    }
}
