/*
 * Declares the Java side of a native ncnn library: loading the class loads the library, and every
 * method except the empty constructor is implemented natively. The face methods form three
 * families, Mtcnn, MtcnnKcf and NcnnKcf. Each family has a create call that returns a long and a
 * release call that takes one, and the calls in between take that long as libPtr. So a session is
 * created, then used, then released. The pose methods and the single NcnnFace methods take no such
 * value.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPose;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackCaptureParam;

public class JXNcnnFramework
{
    /**
     * Runs when the class is first initialized. If the library cannot be loaded, initialization
     * throws UnsatisfiedLinkError and no native method can be called.
     */
    static
    {
        System.loadLibrary("ncnnFramework");
    }

    /**
     * The context is not used; constructing an instance only makes sure the library load above has
     * run.
     */
    public JXNcnnFramework(Context context)
    {

    }

    public native void nativeMtcnnFaceCleanTrackingCache(long libPtr);

    public native long nativeMtcnnFaceCreateSession(String modelPath);

    public native int[] nativeMtcnnFaceGetAttributeByIndex(int index, long libPtr);

    public native float[] nativeMtcnnFaceGetEulerAngleByIndex(int index, long libPtr);

    public native int nativeMtcnnFaceGetTrackingIDByIndex(int index, long libPtr);

    public native int[] nativeMtcnnFaceGetTrackingLandmarkByIndex(int index, long libPtr);

    public native int[] nativeMtcnnFaceGetTrackingLocationByIndex(int index, long libPtr);

    public native int nativeMtcnnFaceGetTrackingNum(long libPtr);

    public native void nativeMtcnnFaceInitRGBATracking(byte[] rgba, int width, int height, float scale, int rotation_deg, long libPtr);

    public native void nativeMtcnnFaceInitTracking(byte[] data, int width, int height, long libPtr);

    public native void nativeMtcnnFaceReleaseSession(long libPtr);

    public native void nativeMtcnnFaceSetMinFaceSize(int minFaceSize, long libPtr);

    public native void nativeMtcnnFaceUpdate(byte[] data, int width, int height, long libPtr);

    public native void nativeMtcnnFaceUpdateRGBA(byte[] rgba, int width, int height, float scale, int rotation_deg, long libPtr);

    public native long nativeMtcnnKcfFaceCreateSession(String modelPath);

    public native void nativeMtcnnKcfFaceReleaseSession(long libPtr);

    public native void nativeMtcnnKcfFaceSetMinFaceSize(int minFaceSize, long libPtr);

    /**
     * Unlike the plain Mtcnn update, this one takes flip settings and returns its result as an int
     * array.
     */
    public native int[] nativeMtcnnKcfFaceUpdateRGBA(byte[] rgba, int width, int height, float scale, int rotation_deg, boolean flip, int flip_axis, long libPtr);

    public native float[] nativeNcnnFaceDetectImage(Bitmap bitmap);

    public native boolean nativeNcnnFaceInit(String modelPath);

    public native long nativeNcnnKcfFaceCreateSession(String[] modelPaths, boolean useGpu);

    /**
     * Writes its result into the bitmap the caller passes in rather than returning a new one.
     */
    public native void nativeNcnnKcfFaceGetBitmap(byte[] pixels, JXTrackCaptureParam captureParam, long libPtr, Bitmap out_bitmap);

    public native void nativeNcnnKcfFaceGetFaceBitmap(Bitmap faceBitmap);

    public native int[] nativeNcnnKcfFaceGetFaceRect(byte[] rgba, JXTrackCaptureParam captureParam, long libPtr);

    public native void nativeNcnnKcfFaceReleaseSession(long libPtr);

    public native int[] nativeNcnnKcfFaceUpdateRGBA(byte[] rgba, JXTrackCaptureParam captureParam, float brightness, long libPtr);

    public native JXNcnnPose[] nativeNcnnPoseDetectFilePath(String filePath);

    public native JXNcnnPose[] nativeNcnnPoseDetectRGBA(byte[] rgba, JXTrackCaptureParam captureParam);

    public native void nativeNcnnPoseInit(AssetManager assetManager);

    public native void nativeNcnnPoseRelease();
}
