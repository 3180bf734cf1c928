/*
 * Feeds camera texture frames into a MediaPipe hand-tracking graph and hands its outputs to a
 * JXHandleTrackerManager. The constructor builds an EGL manager, a JXTextureConverter and the hand
 * FrameProcessor, registers the stream callbacks, and then registers itself as the tracker
 * manager's configure listener. Frames enter through onFrameTexture, which records the frame size
 * and passes the texture to the converter. The converter forwards frames only to processors added
 * as consumers. Consumers are added or removed by the lifecycle methods and the two listener
 * callbacks.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.base;

import app.gl.Logger;

import android.content.Context;

import com.google.mediapipe.components.FrameProcessor;
import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.formats.proto.LandmarkProto;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCreator;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.framework.SurfaceOutput;
import com.google.mediapipe.glutil.EglManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

/**
 * 相关-相机关于追踪
 */

public class JXMediaPipeManager implements JXHandleTrackerManager.JXHandleConfigureListener{

    private static final String LogTag = "MediaPipe相关|管理类 - ";

    /**
     * Passed to setFlipY on the hand processor's video surface output, so rendered output frames
     * are flipped vertically.
     */
    private static final boolean FLIP_FRAMES_VERTICALLY = true;

    private static final String TAG = "JXMediaPipeManager";

    private Context mContext;

    private Object mEglContext;

    private JXHandleTrackerManager mHandleTrackerManager;

    private JXTextureConverter converter;

    private EglManager eglManager;
    private FrameProcessor handProcessor;
    private FrameProcessor faceProcessor;
    private FrameProcessor holisticPostureProcessor;


    /**
     * initData runs before mHandleTrackerManager is assigned. The packet callbacks read the field
     * each time they fire and check it for null, so packets that arrive before the assignment are
     * ignored rather than failing.
     */
    public JXMediaPipeManager(Context context, @Nullable Object eglContext, JXHandleTrackerManager handleTrackerManager) {
        Logger.info(TAG, LogTag + "开始初始化");
        mContext = context;
        mEglContext = eglContext;

        initData(context, eglContext);

        mHandleTrackerManager = handleTrackerManager;

        if (mHandleTrackerManager != null) {
            mHandleTrackerManager.updateWeakConfigureListener(this);
        }

        Logger.info(TAG, LogTag + "初始化完毕");
    }

    private void initData(Context context, @Nullable Object eglContext) {
        // eglContext may be null, and the converter below is built on this manager's context so
        // that it shares textures with the processor.
        eglManager = new EglManager(eglContext);

        // Always true when called from the constructor, because nothing assigns the converter
        // before this point.
        if (converter == null) {
            Logger.info(TAG, LogTag + "创建JXTextureConverter对象");
            converter =
                    new JXTextureConverter(eglManager.getContext());
        }

        // Loads the hand-tracking graph asset and binds its input_video and output_video streams,
        // using the EGL manager's native context.
        handProcessor =
                new FrameProcessor(
                        context,
                        eglManager.getNativeContext(),
                        "hand_tracking_mobile_gpu.binarypb",
                        "input_video",
                        "output_video");

        SurfaceOutput videoSurfaceOutput = handProcessor.getVideoSurfaceOutput();
        if (videoSurfaceOutput != null) {
            videoSurfaceOutput.setFlipY(FLIP_FRAMES_VERTICALLY);
        }

        // 手
        PacketCreator pc = handProcessor.getPacketCreator();
        Map<String, Packet> inputSidePackets = new HashMap<>();
        // Sets the num_hands input side packet to 10. Side packets and callbacks are all set
        // before preheat at the end of this method, so the graph starts with them in place.
        inputSidePackets.put("num_hands", pc.createInt32(10));

        handProcessor.setInputSidePackets(inputSidePackets);

        // Stores each frame's handedness detections in the tracker manager. The hand_landmarks
        // callback reads them back through getMultiHandDetection.
        handProcessor.addPacketCallback(
                "handedness",
                (packet) -> {
                    List<DetectionProto.Detection> multiHandDetection = PacketGetter.getProtoVector(packet, DetectionProto.Detection.parser());
                    if (mHandleTrackerManager != null) {
                        mHandleTrackerManager.updateMultiHandDetection(multiHandDetection);
                    }
                });

        // Empty palm detection lists are dropped here, so they never reach
        // updateMultiHandDetectionScore.
        handProcessor.addPacketCallback(
                "palm_detections",
                (packet) -> {
                    List<DetectionProto.Detection> detections = PacketGetter.getProtoVector(packet, DetectionProto.Detection.parser());
                    if (detections.size() == 0) {
                        return;
                    }
                    if (mHandleTrackerManager != null) {
                        mHandleTrackerManager.updateMultiHandDetectionScore(detections);
                    }

                });

        // Landmarks are only passed on when the stored handedness list is non-empty and has the
        // same length as the landmark list; otherwise the frame is skipped. The width and height
        // come from the most recent onFrameTexture call. Any exception is printed and swallowed,
        // so it does not leave the callback.
        handProcessor.addPacketCallback(
                "hand_landmarks",
                (packet) -> {
                    try {
                        List<LandmarkProto.NormalizedLandmarkList> landmarks = PacketGetter.getProtoVector(packet, LandmarkProto.NormalizedLandmarkList.parser());
                        if (landmarks == null || landmarks.size() == 0) {
                            return;
                        }
                        List<DetectionProto.Detection> detections = null;
                        if (mHandleTrackerManager != null) {
                            detections = mHandleTrackerManager.getMultiHandDetection();
                        }

                        if (detections == null || detections.size() == 0) {
                            return;
                        }

                        if (landmarks.size() != detections.size()) {
                            return;
                        }

                        if (mHandleTrackerManager != null) {
                            mHandleTrackerManager.readHandleGestureData(landmarks, detections, mImageWidth, mImageHeight);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        handProcessor.preheat();
    }

    /**
     * Removing every consumer stops frames from reaching any processor while the page is paused.
     */
    public void activeOnPause() {
        Logger.info(TAG, LogTag + "相机页OnPause，移除相关识别");
        if (converter != null) {
            converter.removeAllConsumer();
        }
    }

    /**
     * The hand processor is re-added only if all three objects exist and gesture recognition is
     * currently open, so a paused page that had gestures off stays without consumers.
     */
    public void activeOnResume() {
        Logger.info(TAG, LogTag + "相机页OnResume，恢复相关识别");
        if (converter != null && handProcessor != null && mHandleTrackerManager != null) {
            if (mHandleTrackerManager.getIsOpeningHandleGesture()) {
                converter.addConsumer(handProcessor);
            }
        }
    }

    /**
     * Called through the listener registered in the constructor. Removing the consumer stops hand
     * frames without tearing down the graph.
     */
    @Override
    public void jxHandleConfigure_releaseConfigureToMediaPipe() {
        if (converter != null && handProcessor != null) {
            converter.removeConsumer(handProcessor);
            Logger.info(TAG, "手势识别对象 从 MediaPipe 移除完毕");
        }
    }

    /**
     * Counterpart of the release callback. If the converter or the processor is missing, the
     * failure is only logged and nothing is added.
     */
    @Override
    public void jxHandleConfigure_startConfigureToMediaPipe() {
        if (converter != null && handProcessor != null) {
            converter.addConsumer(handProcessor);
            Logger.info(TAG, "手势识别对象 添加到 MediaPipe 完毕");
        } else {
            Logger.error(TAG, "手势识别对象 添加到 MediaPipe 失败");
        }
    }

    /**
     * Last frame size, written by onFrameTexture and read by the hand_landmarks callback.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * The size is recorded even when the converter is null, so landmark callbacks always use the
     * newest frame size that was received.
     */
    public void onFrameTexture(int textureId, int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        if (converter != null) {
            converter.onNewTextureFrame(textureId, width, height);
        }
    }
}
