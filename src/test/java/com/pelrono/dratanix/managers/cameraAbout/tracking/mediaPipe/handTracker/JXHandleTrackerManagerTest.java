/*
 * Feeds made-up hand landmarks through the hand gesture tracker the way the camera's MediaPipe
 * graph does. setUp sets handedness and palm score, and each frames call passes the same landmark
 * list to readHandleGestureData once per frame. The listener turns the tracker's callbacks into
 * strings. Each test then checks which callbacks fired, and in what order, while gestures are
 * opened, paused, prohibited, restricted or closed.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.mediapipe.formats.proto.DetectionProto.Detection;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmark;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmarkList;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.base.JXMediaPipeManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Hand gestures as the camera wires them: the MediaPipe manager is the configure listener, and each
 * frame's graph outputs (handedness, palm score, landmarks) are handed to the tracker manager the way
 * JXMediaPipeManager's packet callbacks hand them over.
 */
@RunWith(RobolectricTestRunner.class)
public class JXHandleTrackerManagerTest {

    private final List<String> events = new ArrayList<>();
    private JXHandleTrackerManager hands;
    private List<Detection> handedness;
    /** Held as the camera holds them: the tracker manager keeps both only weakly. */
    private JXMediaPipeManager mediaPipe;
    private final JXHandleTrackerManager.HandleTrackerManagerListener listener = new JXHandleTrackerManager.HandleTrackerManagerListener() {
        @Override public void handleTracker_startHandTrackerWithIsNeedShowExplain(boolean explain) { events.add("open " + explain); }
        @Override public void handleTracker_stopHandTracker() { events.add("closed"); }
        @Override public void handleTracker_handTrackSuccess(int type, boolean pending) { events.add("gesture " + type); }
    };

    @Before
    public void setUp() {
        // 1080 x 1920 matches the frame size that frames passes on every call.
        hands = new JXHandleTrackerManager(1080, 1920, 3f);
        hands.updateListener(listener);
        mediaPipe = new JXMediaPipeManager(RuntimeEnvironment.getApplication(), null, hands);
        handedness = List.of(Detection.newBuilder().addLabel("Right").build());
        hands.updateMultiHandDetection(handedness);
        // A 0.9 palm score is above the acceptance level, which the second test places between
        // 0.79 and 0.8.
        hands.updateMultiHandDetectionScore(List.of(Detection.newBuilder().addScore(0.9f).build()));
    }

    /** An open right palm facing the back camera, shifted right by dx (normalized units). */
    private static NormalizedLandmarkList palm(float dx) {
        // The first five points are the wrist and the thumb chain, followed by four fingers of
        // four joints each: 21 landmarks in all.
        float[][] xy = {{0.50f, 0.80f}, {0.40f, 0.75f}, {0.36f, 0.70f}, {0.34f, 0.65f}, {0.32f, 0.60f}};
        NormalizedLandmarkList.Builder list = NormalizedLandmarkList.newBuilder();
        for (float[] p : xy) {
            list.addLandmark(NormalizedLandmark.newBuilder().setX(p[0] + dx).setY(p[1]).build());
        }
        float[] fingerX = {0.42f, 0.48f, 0.54f, 0.60f};
        for (float x : fingerX) {
            for (int joint = 0; joint < 4; joint++) {
                // Each finger's joints climb from y 0.6 to 0.3 in steps of 0.1, so every finger
                // points straight up.
                list.addLandmark(NormalizedLandmark.newBuilder().setX(x + dx).setY(0.6f - 0.1f * joint).build());
            }
        }
        return list.build();
    }

    private void frames(int n, float dx) {
        for (int i = 0; i < n; i++) {
            // Every frame uses the handedness list set in setUp.
            hands.readHandleGestureData(List.of(palm(dx)), handedness, 1080, 1920);
        }
    }

    @Test
    public void aPalmHeldStillForNineFramesFiresOnce() {
        // Before openHandleGesture, nothing is reported however long the palm is held.
        frames(9, 0);
        assertEquals(List.of(), events);

        hands.openHandleGesture(true);
        frames(8, 0);
        assertEquals(List.of("open true"), events);
        // The ninth still frame after opening fires gesture 2.
        frames(1, 0);
        assertEquals(List.of("open true", "gesture 2"), events);

        // A hand that moves more than a fifth of its size starts the count again.
        frames(5, 0);
        // The 0.1 shift breaks the still run, so eight shifted frames stay silent and only the
        // ninth fires.
        frames(8, 0.1f);
        assertEquals(2, events.size());
        frames(1, 0.1f);
        assertEquals("gesture 2", events.get(2));
    }

    @Test
    public void pausedProhibitedOrLOnlyGesturesAreIgnored() {
        hands.openHandleGesture(false);
        hands.pendingHandleGesture();
        frames(12, 0);
        hands.unPendingHandleGesture();
        // Unpausing leaves the gesture open, so later frames are judged again.
        assertTrue(hands.getIsOpeningHandleGesture());

        // Type 2, the one this palm fires, is prohibited for a duration of 60; removing it early
        // enables it again.
        hands.status_setProhibitTrackInDurationWithTrackType(2, 60);
        frames(12, 0);
        hands.status_removeProhibitTrackInDurationWithTrackType(2);

        // With only the L posture tracked, the open palm is ignored.
        hands.setOnlyTrackHandPostTypeLeftRightL(true);
        frames(12, 0);
        hands.setOnlyTrackHandPostTypeLeftRightL(false);

        hands.updateMultiHandDetectionScore(List.of(Detection.newBuilder().addScore(0.79f).build()));
        frames(12, 0);
        // Twelve frames at score 0.79 fire nothing.
        assertEquals(List.of("open false"), events);

        hands.updateMultiHandDetectionScore(List.of(Detection.newBuilder().addScore(0.8f).build()));
        // Nine frames at 0.8 fire, so 0.8 is accepted.
        frames(9, 0);
        hands.closeHandleGesture();
        assertEquals(List.of("open false", "gesture 2", "closed"), events);
    }
}
