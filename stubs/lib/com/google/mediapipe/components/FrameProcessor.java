// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): the real one runs a
// native ML graph (mediapipe_jni) on each frame and calls the stream callbacks with its results.
// There is no graph here: frames are released unprocessed. On the host the shadow
// standin.MediaPipeHandStandIn (robolectric.properties) stands in for the hand graph: with each frame
// it calls the registered callbacks with the packets a test sets, none while no hand is set.
package com.google.mediapipe.components;

import android.content.Context;

import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCallback;
import com.google.mediapipe.framework.PacketCreator;
import com.google.mediapipe.framework.SurfaceOutput;

import java.util.HashMap;
import java.util.Map;

public class FrameProcessor implements TextureFrameConsumer {
    private final SurfaceOutput videoSurfaceOutput = new SurfaceOutput();
    private final PacketCreator packetCreator = new PacketCreator();
    private final Map<String, PacketCallback> callbacks = new HashMap<>();
    private Map<String, Packet> inputSidePackets;

    public FrameProcessor(Context context, long parentNativeContext, String graphName,
                          String inputStream, String outputStream) {
    }

    public SurfaceOutput getVideoSurfaceOutput() {
        return videoSurfaceOutput;
    }

    public PacketCreator getPacketCreator() {
        return packetCreator;
    }

    public void setInputSidePackets(Map<String, Packet> inputSidePackets) {
        this.inputSidePackets = inputSidePackets;
    }

    public void addPacketCallback(String outputStream, PacketCallback callback) {
        callbacks.put(outputStream, callback);
    }

    public void preheat() {
    }

    @Override
    public void onNewFrame(AppTextureFrame frame) {
        frame.release();
    }
}
