/*
 * Routes camera textures into a MediaPipe hand-tracking graph and forwards its results to a
 * JXHandleTrackerManager. The constructor builds the EGL manager, the texture converter and the
 * hand FrameProcessor. It then registers itself as the tracker's configure listener, so the
 * tracker can attach the processor to the converter or detach it. onFrameTexture records the frame
 * size and passes the texture to the converter. Three packet callbacks share state through the
 * tracker: handedness stores detections and palm_detections stores scores, and hand_landmarks
 * reads those detections back and combines them with the stored image size.
 */
package com.pelrono.dratanix.managers.tracking.mediaPipe.base;

import android.content.Context;

import com.google.mediapipe.components.FrameProcessor;
import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.formats.proto.LandmarkProto;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCallback;
import com.google.mediapipe.framework.PacketCreator;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.glutil.EglManager;
import com.pelrono.dratanix.managers.tracking.mediaPipe.handTracker.JXHandleTrackerManager;

import java.util.HashMap;
import java.util.List;

import androidx.annotation.NonNull;

import app.gl.Logger;

public class JXMediaPipeManager implements JXHandleTrackerManager.JXHandleConfigureListener {

    private static final String TAG             = "JXMediaPipeManager";
    private static final String LogTag          = "MediaPipe相关|管理类 - ";

    private Context mContext;
    private Object mEglContext;

    private JXHandleTrackerManager mHandleTrackerManager;

    private int mImageWidth;
    private int mImageHeight;

    // get frame texture --> hand
    private FrameProcessor handProcessor;
    private FrameProcessor holisticPostureProcessor;
    private FrameProcessor faceProcessor;

    private JXTextureConverter converter;
    private EglManager eglManager;

    // 私有方法
    private void initData(Context context, @NonNull Object eglContext) {
        // Wraps the caller's EGL context for MediaPipe; both the converter and the processor take
        // their contexts from this manager.
        eglManager = new EglManager(eglContext);

        if (converter == null) {
            Logger.info(TAG, LogTag + "创建JXTextureConverter对象");
            converter = new JXTextureConverter(eglManager.getContext());
        }

        // Loads the hand-tracking graph file and names input_video as the stream it is fed on and
        // output_video as the stream frames come out of.
        handProcessor = new FrameProcessor(
                context,
                eglManager.getNativeContext(),
                "hand_tracking_mobile_gpu.binarypb",
                "input_video",
                "output_video");
        handProcessor.getVideoSurfaceOutput().setFlipY(FLIP_FRAMES_VERTICALLY);

        // Maximum number of hands to track.
        PacketCreator inputSidePacketCreator = handProcessor.getPacketCreator();
        HashMap<String, Packet> inputSidePackets = new HashMap<>();
        // The side packet caps the graph at 10 hands; it must be set before the graph starts,
        // which is why preheat comes last.
        inputSidePackets.put("num_hands", inputSidePacketCreator.createInt32(10));
        handProcessor.setInputSidePackets(inputSidePackets);

        // 1
        handProcessor.addPacketCallback("handedness", packet -> {
            // Stores per-hand detections in the tracker; the hand_landmarks callback later reads
            // them back and pairs them with landmarks by index.
            List<DetectionProto.Detection> handsDetection = PacketGetter.getProtoVector(packet, DetectionProto.Detection.parser());
            if (mHandleTrackerManager != null)
                mHandleTrackerManager.updateMultiHandDetection(handsDetection);
        });

        // 2
        handProcessor.addPacketCallback(
                "palm_detections",
                (packet) -> {
                    List<DetectionProto.Detection> palmDetections = PacketGetter.getProtoVector(packet, DetectionProto.Detection.parser());
                    // An empty palm list is ignored, so earlier scores stay in the tracker.
                    if (palmDetections.size() == 0)
                        return;
                    if (mHandleTrackerManager != null)
                        mHandleTrackerManager.updateMultiHandDetectionScore(palmDetections);
                });

        // 3
        handProcessor.addPacketCallback(
                "hand_landmarks",
                new PacketCallback() {
                    @Override
                    public void process(Packet packet) {
                        try {
                            List<LandmarkProto.NormalizedLandmarkList> multiHandLandmarks = PacketGetter.getProtoVector(packet, LandmarkProto.NormalizedLandmarkList.parser());
                            if (multiHandLandmarks == null || multiHandLandmarks.size() == 0)
                                return;

                            List<DetectionProto.Detection> multiHandDetection = null;
                            if (mHandleTrackerManager != null)
                                multiHandDetection = mHandleTrackerManager.getMultiHandDetection();

                            // Landmarks are used only when the stored detection list has exactly
                            // one entry per hand, because the two lists are matched by position;
                            // otherwise the packet is dropped.
                            if (multiHandDetection == null || multiHandDetection.size() == 0)
                                return;
                            if (multiHandLandmarks.size() != multiHandDetection.size())
                                return;

                            // The width and height come from the most recent onFrameTexture call
                            // and go to the tracker together with the normalized landmarks.
                            if (mHandleTrackerManager != null)
                                mHandleTrackerManager.readHandleGestureData(multiHandLandmarks, multiHandDetection, mImageWidth, mImageHeight);
                        } catch (Exception e) {
                            // Exceptions are printed and swallowed, so a bad packet does not
                            // propagate out of the callback.
                            e.printStackTrace();
                        }
                    }
                });
        // Runs only after the side packets and all three callbacks are set up.
        handProcessor.preheat();
    }

    @Override
    public void jxHandleConfigure_startConfigureToMediaPipe() {
        // Called by the tracker to attach the hand processor as a consumer of the converter; logs
        // an error if either object is missing.
        if (converter != null && handProcessor != null) {
            converter.addConsumer(handProcessor);
            Logger.info(TAG, "手势识别对象 添加到 MediaPipe 完毕");
        }else {
            Logger.error(TAG, "手势识别对象 添加到 MediaPipe 失败");
        }
    }

    @Override
    public void jxHandleConfigure_releaseConfigureToMediaPipe() {
        // Counterpart of the start call; if either object is missing, nothing is done and nothing
        // is logged.
        if (converter != null && handProcessor != null) {
            converter.removeConsumer(handProcessor);
            Logger.info(TAG, "手势识别对象 从 MediaPipe 移除完毕");
        }
    }

    public JXMediaPipeManager(Context context, @NonNull Object mEgl, JXHandleTrackerManager handleTrackerManager) {
        Logger.info(TAG, LogTag + "开始初始化");

        mContext = context;
        mEglContext = mEgl;

        // initData runs before mHandleTrackerManager is assigned, so the callbacks read the field
        // when they fire and check it for null.
        initData(context, mEgl);

        mHandleTrackerManager = handleTrackerManager;
        if (mHandleTrackerManager != null) {
            // Hands this object to the tracker so it can later call the two jxHandleConfigure
            // methods.
            mHandleTrackerManager.updateWeakConfigureListener(this);
        }
        Logger.info(TAG, LogTag + "初始化完毕");
    }

    /**--------------------- 对外接口 ----------------------*/

    public void activeOnPause() {
        Logger.info(TAG, LogTag + "相机页OnPause，移除相关识别");

        if (converter != null) {
            // Detaches every consumer, not only the hand processor.
            converter.removeAllConsumer();
        }
    }

    public void activeOnResume() {
        Logger.info(TAG, LogTag + "相机页OnResume，恢复相关识别");

        if (converter != null && handProcessor != null && mHandleTrackerManager != null) {
            // Re-attaches the hand processor only if the tracker reports that hand gesture
            // recognition is open.
            if (mHandleTrackerManager.getIsOpeningHandleGesture()) {
                converter.addConsumer(handProcessor);
            }
        }
    }

    /**
     * Applied to the hand processor's video surface output in initData.
     */
    private static final boolean FLIP_FRAMES_VERTICALLY = true;

    public void onFrameTexture(int textureID, int width, int height) {
        // Stored for the hand_landmarks callback, which reads whichever size was recorded last.
        mImageWidth = width;
        mImageHeight = height;

        if (converter != null) {
            converter.onNewTextureFrame(textureID, width, height);
        }
    }
}
