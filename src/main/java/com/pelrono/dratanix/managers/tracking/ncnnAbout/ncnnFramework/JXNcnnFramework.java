/*
 * Declares the Java entry points into the ncnnFramework native library, which the static block
 * loads when the class is first initialized. The methods form separate groups. One is a face
 * detector set up with a model path and run on a Bitmap. One is pose detection set up from an
 * AssetManager that returns JXNcnnPose arrays. The others are tracking sessions. Each tracking
 * group's create method returns a long handle, which the caller passes as MtcnnPtr to that group's
 * update, query and release methods. Instances hold no state, and each method only forwards its
 * arguments to native code.
 */
package com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFramework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPose;
import com.pelrono.dratanix.managers.tracking.other.JXTrackCaptureParam;

public class JXNcnnFramework {
    /**
     * The context is ignored. An instance is still needed because the native methods are instance
     * methods.
     */
    public JXNcnnFramework(Context context) {

    }
    /**
     * A native method that is implemented by the 'ncnnFramework' native library,
     * which is packaged with this application.
     */
    public native boolean nativeNcnnFaceInit(String modelPath);
    public native float[] nativeNcnnFaceDetectImage(Bitmap bitmap);

    //ncnn姿态检测
    public native void nativeNcnnPoseInit(AssetManager mgr);
    public native JXNcnnPose[] nativeNcnnPoseDetectRGBA(byte[] image, JXTrackCaptureParam trackCaptureParam);
    public native void nativeNcnnPoseRelease();

    //ncnn Kcf人脸追踪 可跟踪多张人脸
    public native long nativeNcnnKcfFaceCreateSession(String[] modelPath, boolean useGPU);
    public native int[] nativeNcnnKcfFaceUpdateRGBA(byte[] imageDate, JXTrackCaptureParam trackCaptureParam, float scale, long MtcnnPtr);
    //ncnn Kcf 获取追踪到的人脸封面
    public native void nativeNcnnKcfFaceGetFaceBitmap(Bitmap bitmap);//填充Face的Bitmap


    public native void nativeNcnnKcfFaceGetBitmap(byte[] imageDate, JXTrackCaptureParam trackCaptureParam, long faceIndex, Bitmap faceBitmap);
    public native void nativeNcnnKcfFaceReleaseSession(long MtcnnPtr);

    //ncnn Kcf人脸追踪ID 和人脸矩形框位置
    public native int[] nativeNcnnKcfFaceGetFaceRect(byte[] image, JXTrackCaptureParam trackCaptureParam, long faceIndex);

    //mtcnn Kcf人脸追踪
    public native long nativeMtcnnKcfFaceCreateSession(String modelPath);
    /**
     * Unlike the ncnn Kcf update, this takes the width, height and rotation as separate arguments
     * instead of a JXTrackCaptureParam.
     */
    public native int[] nativeMtcnnKcfFaceUpdateRGBA(byte[] imageDate, int width, int height, float scale, int rotate, boolean isTracking, int faceNum, long MtcnnPtr);
    public native void nativeMtcnnKcfFaceSetMinFaceSize(int minSize,long MtcnnPtr);
    public native void nativeMtcnnKcfFaceReleaseSession(long MtcnnPtr);


//=======================================mtcnn正脸模型=====================================================

    public native long nativeMtcnnFaceCreateSession(String modelPath);
    public native void nativeMtcnnFaceInitRGBATracking(byte[] imageDate, int width, int height, float scale, int rotate, long MtcnnPtr);
    public native void nativeMtcnnFaceUpdateRGBA(byte[] imageDate, int width, int height, float scale, int rotate, long MtcnnPtr);

    /**
     * A second form of init and update that takes only the frame size, with no scale or rotation.
     */
    public native void nativeMtcnnFaceInitTracking(byte[] imageDate,int width, int height,long MtcnnPtr);
    public native void nativeMtcnnFaceUpdate(byte[] imageDate,int width, int height,long MtcnnPtr);
    /**
     * The ByIndex queries each take an index along with the session handle.
     */
    public native float[] nativeMtcnnFaceGetEulerAngleByIndex(int index, long MtcnnPtr);
    public native int nativeMtcnnFaceGetTrackingNum(long MtcnnPtr);
    public native int nativeMtcnnFaceGetTrackingIDByIndex(int index, long MtcnnPtr);
    public native int[] nativeMtcnnFaceGetTrackingLocationByIndex(int index, long MtcnnPtr);
    public native int[] nativeMtcnnFaceGetTrackingLandmarkByIndex(int index, long MtcnnPtr);
    public native int[] nativeMtcnnFaceGetAttributeByIndex(int index, long MtcnnPtr);

    public native void nativeMtcnnFaceSetMinFaceSize(int minSize,long MtcnnPtr);
    public native void nativeMtcnnFaceCleanTrackingCache(long MtcnnPtr);
    public native void nativeMtcnnFaceReleaseSession(long MtcnnPtr);

    /**
     * This is the only tracking call with no session handle. It takes a texture id and the source
     * size.
     */
    public native void nativeGlTrackerOnNextTexture(int textureId, int srcWidth, int srcHeight);

    // Used to load the 'ncnnFramework' library on application startup.
    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("ncnnFramework");
    }
}
