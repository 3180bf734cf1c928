/*
 * Stand-in for the hand graph of the legacy MediaPipe framework (hand_tracking_mobile_gpu, run by
 * com.google.mediapipe.components.FrameProcessor on the native mediapipe_jni), as a Robolectric
 * shadow of the FrameProcessor stub, registered in src/test/resources/robolectric.properties. For
 * each frame the processor is handed, the packets a test sets for the graph's output streams
 * ("handedness", "palm_detections", "hand_landmarks", in that order, as the graph emits them for one
 * frame) go to the callbacks the app registered for them, and the frame is released; with nothing
 * set (no hand) no callback is called. hand(...) sets one hand: its handedness label, its palm
 * score and its 21 landmarks (normalized x, y, z), as the graph's Detection and
 * NormalizedLandmarkList protos; frames counts the frames handed over.
 */
package standin;

import com.google.mediapipe.components.FrameProcessor;
import com.google.mediapipe.formats.proto.DetectionProto.Detection;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmark;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmarkList;
import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCallback;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FrameProcessor.class)
public class MediaPipeHandStandIn {
    /** The list each output stream carries per frame (none unless set). */
    public static volatile Map<String, List<?>> packets = Map.of();
    public static volatile int frames;

    @RealObject
    FrameProcessor processor;

    public static void reset() {
        packets = Map.of();
        frames = 0;
    }

    /** One hand in each frame from now on: label "Left" or "Right", palm score, points[i] = {x, y, z}. */
    public static void hand(String label, float score, float[][] points) {
        NormalizedLandmarkList.Builder landmarks = NormalizedLandmarkList.newBuilder();
        for (float[] p : points) {
            landmarks.addLandmark(NormalizedLandmark.newBuilder().setX(p[0]).setY(p[1]).setZ(p[2]).build());
        }
        Map<String, List<?>> out = new LinkedHashMap<>();
        out.put("handedness", List.of(Detection.newBuilder().addLabel(label).addScore(score).build()));
        out.put("palm_detections", List.of(Detection.newBuilder().addScore(score).build()));
        out.put("hand_landmarks", List.of(landmarks.build()));
        packets = out;
    }

    /**
     * Unlike the real FrameProcessor, which feeds the frame into the native graph and gets the
     * outputs back later on the graph's threads, this calls the registered callbacks at once, on
     * the caller's thread, with the same set packets for every frame, whatever the picture holds.
     */
    @Implementation
    protected void onNewFrame(AppTextureFrame frame) {
        frames++;
        Map<String, PacketCallback> callbacks = ReflectionHelpers.getField(processor, "callbacks");
        for (Map.Entry<String, List<?>> stream : packets.entrySet()) {
            PacketCallback callback = callbacks.get(stream.getKey());
            if (callback != null) {
                callback.process(ReflectionHelpers.callConstructor(Packet.class, ClassParameter.from(Object.class, stream.getValue())));
            }
        }
        frame.release();
    }
}
