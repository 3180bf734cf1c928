/*
 * Sorts one hand's 21 normalized MediaPipe landmarks into fixed postures and pairs two hands into
 * two-hand postures, using ordering comparisons between coordinates plus a few scaled-distance,
 * ratio and angle checks. Each posture method lets orientation pick which axis and sign its
 * comparisons use, and values outside 0 to 3 fail. It sets one flag per finger and usually one for
 * the palm, and returns true only when every flag it combines is set. Every posture method first
 * stores the checked landmarks in a static list, which onDraw later paints as red circles, so the
 * drawing always follows the most recent check from any caller. The frame_ helpers build a palm
 * bounding box and center from landmarks. The two pairing searches and the two oldNew_ movement
 * tests work on those boxes through JXHandDistinguishModel entries.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker;

import app.util.LogUtil;

import app.gl.Logger;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.formats.proto.LandmarkProto;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.model.JXHandDistinguishModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Landmark indices follow the MediaPipe hand model: 0 wrist, 1-4 thumb, 5-8 index,
// 9-12 middle, 13-16 ring, 17-20 pinky finger.
class JXHandPostureHelper {
    /**
     * Log tag for the per-finger diagnostics written by print_handPostureInfo; the two movement
     * tests log under a different fixed tag given inline.
     */
    private static final String TAG = "JXHandPostureHelper";
    // Landmarks of the hand last checked by one of the posture methods; drawn by onDraw.
    private static List<LandmarkProto.NormalizedLandmark> landmarkList;
    /**
     * Read only by onDraw: it picks which axis receives the delta offset, e.g. for orientation 0
     * the offset goes on x when true and on y when false.
     */
    private boolean baseWidth;
    /**
     * Orientation onDraw uses to choose its offset rule; only 2 and 3 change the mapping, and 0, 1
     * and every other value share the default one.
     */
    private int currentOrientation;
    /**
     * Pixel offset onDraw adds to or subtracts from a scaled coordinate, e.g. x 0.5 with
     * imageWidth 720 and delta 40 is drawn at 400 when the offset falls on x.
     */
    private int delta;
    /**
     * Scale factor onDraw applies to normalized y values to get canvas pixels; imageWidth below
     * does the same for x.
     */
    private int imageHeight;
    private int imageWidth;

    /**
     * Instances hold only the drawing parameters used by onDraw; every posture, pairing and
     * movement check is static and needs no instance.
     */
    public JXHandPostureHelper() {
    }

    /**
     * Returns the fixed value 0.035 on every call, independent of any frame, landmark or stored
     * state.
     */
    public static float constant_getPalmAreaRatioComparison() {
        return 0.035f;
    }

    /**
     * Center of an already built palm box. Example: left 0.2, right 0.4, top 0.5, bottom 0.8 gives
     * (0.3, 0.65). The point stays in the box's own coordinate space, which is normalized when the
     * box came from frame_getPalmRectWithLandmarks.
     */
    public static PointF frame_getPalmRectCenterWithPalmRect(RectF palmRect) {
        return new PointF(palmRect.centerX(), palmRect.centerY());
    }

    /**
     * Builds the palm box from the landmarks and returns its center. It therefore needs at least
     * 18 landmarks, like the box builder it calls.
     */
    public static PointF frame_getPalmRectCenterWithLandmarks(LandmarkProto.NormalizedLandmarkList landmarks) {
        RectF palmRect = frame_getPalmRectWithLandmarks(landmarks);
        return frame_getPalmRectCenterWithPalmRect(palmRect);
    }

    /**
     * Bounding box of the seven palm points 0, 1, 2, 5, 9, 13 and 17: the wrist, the two lowest
     * thumb points and the four finger bases. Fingertips are left out, so spreading or curling the
     * fingers does not change the box. Landmark 17 is the highest index read, so the list must
     * hold at least 18 entries, or getLandmark fails on the missing index.
     */
    public static RectF frame_getPalmRectWithLandmarks(LandmarkProto.NormalizedLandmarkList landmarks) {
        // Nested minimum over the seven x values; the nesting order does not affect the result.
        // The maximum on the next line gives the right edge, so right is never less than left.
        float left = Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(landmarks.getLandmark(2).getX(), landmarks.getLandmark(0).getX()), landmarks.getLandmark(1).getX()), landmarks.getLandmark(5).getX()), landmarks.getLandmark(9).getX()), landmarks.getLandmark(13).getX()), landmarks.getLandmark(17).getX());
        float right = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(landmarks.getLandmark(2).getX(), landmarks.getLandmark(0).getX()), landmarks.getLandmark(1).getX()), landmarks.getLandmark(5).getX()), landmarks.getLandmark(9).getX()), landmarks.getLandmark(13).getX()), landmarks.getLandmark(17).getX());
        // Top is the smallest y and bottom the largest, so width() and height() of the result are
        // never negative. Example: y values 0.62, 0.70, 0.66, 0.40, 0.38, 0.39, 0.42 give top 0.38
        // and bottom 0.70, a height of 0.32.
        float top = Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(landmarks.getLandmark(2).getY(), landmarks.getLandmark(0).getY()), landmarks.getLandmark(1).getY()), landmarks.getLandmark(5).getY()), landmarks.getLandmark(9).getY()), landmarks.getLandmark(13).getY()), landmarks.getLandmark(17).getY());
        float bottom = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(landmarks.getLandmark(2).getY(), landmarks.getLandmark(0).getY()), landmarks.getLandmark(1).getY()), landmarks.getLandmark(5).getY()), landmarks.getLandmark(9).getY()), landmarks.getLandmark(13).getY()), landmarks.getLandmark(17).getY());
        // Uses the RectF argument order left, top, right, bottom, so the four values must not be
        // swapped when the box is built.
        RectF rect = new RectF(left, top, right, bottom);
        return rect;
    }

    /**
     * True for the two combined two-hand types only. On booleans the single | evaluates both
     * comparisons but gives the same value as ||. Any other type, including the four private
     * per-hand sub-types, gives false.
     */
    public static boolean hand_isDoubleHandType(int type) {
        return type == JXHandleTrackerEnum.HandPostTypeLeftRightL | (type == JXHandleTrackerEnum.HandPostTypeLeftRightGood);
    }

    /**
     * True only for the four per-hand sub-types: the left and right parts of the two-hand L type
     * and of the two-hand good type. The combined types themselves give false here.
     */
    public static boolean hand_isDoubleHandPrivateType(int type) {
        return (type == JXHandleTrackerEnum.HandPostType_Private_LeftRightL_LeftL)
                || (type == JXHandleTrackerEnum.HandPostType_Private_LeftRightL_RightL)
                || (type == JXHandleTrackerEnum.HandPostType_Private_LeftRightGood_LeftGood)
                || type == JXHandleTrackerEnum.HandPostType_Private_LeftRightGood_RightGood;
    }

    /**
     * Checks one hand for a pose where the thumb tip meets the index tip, the index folds back
     * past its middle joint, and the middle, ring and pinky extend away from the wrist. width and
     * height turn the normalized tip offsets into the units of the depth-based threshold. There is
     * no empty-list guard, so a list shorter than 21 landmarks throws when a missing index is
     * read. handLabelDetection is never read, and there is no isLeft parameter.
     */
    public static boolean handPosture_isOKPosture(LandmarkProto.NormalizedLandmarkList landmarks, float width, float height, DetectionProto.Detection handLabelDetection, int orientation, boolean isOpposite) {
        int palmFlag8;
        int pinky75;
        int ring75;
        int middle75;
        int index75;
        int thumb75;
        // Publishes this hand to the shared static list before any test runs, so onDraw shows it
        // even when the check fails.
        landmarkList = landmarks.getLandmarkList();
        // Depth of the thumb tip. Only its magnitude is used, and a depth of exactly 0 makes the
        // threshold 0. Then no gap can be below it and the thumb flag is always cleared.
        float thumbTipZ = landmarkList.get(4).getZ();
        // thumb tip and index tip must be closer than this (scaled by the thumb tip depth)
        float threshold = Math.abs(thumbTipZ) * 200.0f;
        // Horizontal thumb-to-index tip gap in scaled units. Example: x8 0.52, x4 0.50 and width
        // 720 give 14.4. With a thumb depth of -0.1 the threshold is 20, so this axis passes.
        float thumbIndexDx = landmarkList.get(8).getX() - landmarkList.get(4).getX();
        float totalThumbIndexXlenth = Math.abs(thumbIndexDx) * width;
        // Vertical gap, scaled by height in the same way; a height of 1280 turns a 0.01 offset
        // into 12.8.
        float thumbIndexDy = landmarkList.get(8).getY() - landmarkList.get(4).getY();
        float totalThumbIndexYlenth = Math.abs(thumbIndexDy) * height;
        // Each axis is judged on its own, so the tips count as close when both the horizontal and
        // the vertical gap are under the threshold. A diagonal gap of 15 by 15 still passes at
        // threshold 20, even though its straight-line length is about 21.
        boolean totalThumbIndexXlenth_judge = totalThumbIndexXlenth < threshold;
        boolean totalThumbIndexYlenth_judge = totalThumbIndexYlenth < threshold;
        // both isOpposite branches run the same checks
        if (isOpposite) {
            // Orientation 0 takes smaller y as the finger direction. Thumb joint 3 and tip 4 must
            // each have smaller y than base 2, and middle, ring and pinky must step PIP, DIP, tip
            // toward smaller y. The index must run the other way, with DIP and tip at larger y
            // than its PIP.
            if (orientation == 0) {
                // Both thumb points are compared with base 2, not with each other, so a tip that
                // falls back below joint 3 still passes as long as it stays past base 2.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(11).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(15).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(19).getY()) ? 1 : 0;
                // The closeness test overrides the thumb. A correctly raised thumb is still
                // rejected unless its tip lies within the threshold of the index tip on both axes.
                if (!totalThumbIndexXlenth_judge || !totalThumbIndexYlenth_judge) {
                    thumb75 = 0;
                }
                // Palm flag: all four finger bases 5, 9, 13 and 17 must have smaller y than the
                // wrist 0. This rejects a hand whose fingers point away from the chosen direction
                // even when each finger's joint order matches.
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2 moves every test to the x axis, with larger x as the finger
                // direction. The index DIP and tip must have smaller x than its PIP, the other
                // fingers larger, and the thumb points beyond base 2 at larger x.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(11).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(15).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(19).getX()) ? 1 : 0;
                if (!totalThumbIndexXlenth_judge || !totalThumbIndexYlenth_judge) {
                    thumb75 = 0;
                }
                // Palm flag for orientation 2: all four bases at larger x than the wrist.
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3 mirrors orientation 2, with smaller x as the finger direction. The
                // index now steps toward larger x, and the thumb points past base 2 at smaller x.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(11).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(15).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(19).getX()) ? 1 : 0;
                if (!totalThumbIndexXlenth_judge || !totalThumbIndexYlenth_judge) {
                    thumb75 = 0;
                }
                // Palm flag for orientation 3: the wrist at larger x than all four bases.
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1 mirrors orientation 0 on the y axis. Larger y is the finger
                // direction, the index folds toward smaller y, and the wrist must have smaller y
                // than all four bases.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(11).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(15).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(19).getY()) ? 1 : 0;
                if (!totalThumbIndexXlenth_judge || !totalThumbIndexYlenth_judge) {
                    thumb75 = 0;
                }
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Any orientation outside 0 to 3 clears all six flags. The method returns false,
                // though the tip gaps above have already been computed.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        } else {
            if (orientation == 0) {
                // These tests match the isOpposite branch line for line, so isOpposite has no
                // effect on the result. Editing only one of the two branches would make the flag
                // start to matter.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(11).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(15).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(19).getY()) ? 1 : 0;
                if (!totalThumbIndexXlenth_judge || !totalThumbIndexYlenth_judge) {
                    thumb75 = 0;
                }
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2 here is the same larger-x rule as in the isOpposite branch,
                // including the thumb override from the tip-closeness test.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(11).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(15).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(19).getX()) ? 1 : 0;
                if (!totalThumbIndexXlenth_judge || !totalThumbIndexYlenth_judge) {
                    thumb75 = 0;
                }
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3, smaller x as the finger direction, same tests as the isOpposite
                // branch.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(11).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(15).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(19).getX()) ? 1 : 0;
                if (!totalThumbIndexXlenth_judge || !totalThumbIndexYlenth_judge) {
                    thumb75 = 0;
                }
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1, larger y as the finger direction, same tests as the isOpposite
                // branch.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(11).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(15).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(19).getY()) ? 1 : 0;
                if (!totalThumbIndexXlenth_judge || !totalThumbIndexYlenth_judge) {
                    thumb75 = 0;
                }
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Unknown orientations fail here too, with every flag cleared.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        }
        // All five finger flags and the palm flag must be set. A single failing finger, e.g. a
        // pinky tip with larger y than its DIP in orientation 0, makes the whole pose false.
        return thumb75 != 0 && index75 != 0 && middle75 != 0 && ring75 != 0 && pinky75 != 0 && palmFlag8 != 0;
    }

    /**
     * Checks one hand for an open palm: every finger extended toward the orientation's direction,
     * the fingers lying side by side in an order that depends on isLeft, and all finger bases
     * beyond the wrist. isLeft flips only the sideways comparisons, never the extension direction.
     * An empty list returns false. A non-empty list with fewer than 21 landmarks throws when a
     * missing index is read.
     */
    public static boolean handPosture_isPalmPosture(LandmarkProto.NormalizedLandmarkList landmarks, boolean isLeft, DetectionProto.Detection handLabelDetection, int orientation, boolean isOpposite) {
        int palmFlag8;
        int pinky75;
        int ring75;
        int middle75;
        int index75;
        int thumb75;
        // Stores the hand for onDraw before the empty check, so an empty hand replaces the
        // previous drawing with nothing rather than leaving the old points on screen.
        landmarkList = landmarks.getLandmarkList();
        if (landmarkList.size() == 0) {
            return false;
        }
        // both isOpposite branches run the same checks
        if (isOpposite) {
            if (orientation == 0) {
                // Orientation 0 thumb: joint 3 has smaller y than base 2 and tip 4 smaller y than
                // joint 3, a chained rise. The tip must also lie on the isLeft side of index base
                // 5 in x: larger x for a left hand, smaller for a right one.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(3).getY() && (isLeft ? landmarkList.get(4).getX() > landmarkList.get(5).getX() : landmarkList.get(4).getX() < landmarkList.get(5).getX())) ? 1 : 0;
                // Index: PIP 6, DIP 7 and tip 8 step toward smaller y. Both the index tip and PIP
                // must sit on the isLeft side of the middle finger's tip 12 and PIP 10, which
                // keeps the fingers in order rather than crossed. Example with isLeft true: x8
                // 0.45 against x12 0.40 and x6 0.44 against x10 0.41 passes.
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(7).getY() && (isLeft ? landmarkList.get(8).getX() > landmarkList.get(12).getX() && landmarkList.get(6).getX() > landmarkList.get(10).getX() : landmarkList.get(8).getX() < landmarkList.get(12).getX() && landmarkList.get(6).getX() < landmarkList.get(10).getX())) ? 1 : 0;
                // Middle repeats the index rule against the ring finger (tips 12 and 16, PIPs 10
                // and 14), and ring repeats it against the pinky (16 and 20, 14 and 18).
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(11).getY() && (isLeft ? landmarkList.get(12).getX() > landmarkList.get(16).getX() && landmarkList.get(10).getX() > landmarkList.get(14).getX() : landmarkList.get(12).getX() < landmarkList.get(16).getX() && landmarkList.get(10).getX() < landmarkList.get(14).getX())) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(15).getY() && (isLeft ? landmarkList.get(16).getX() > landmarkList.get(20).getX() && landmarkList.get(14).getX() > landmarkList.get(18).getX() : landmarkList.get(16).getX() < landmarkList.get(20).getX() && landmarkList.get(14).getX() < landmarkList.get(18).getX())) ? 1 : 0;
                // The pinky has no outer neighbour, so it only has to step PIP, DIP, tip toward
                // smaller y.
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(19).getY()) ? 1 : 0;
                // Palm flag is the same wrist test as in the OK check: all four bases with smaller
                // y than the wrist.
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2 swaps the axes: extension is toward larger x and the side-by-side
                // order is read on y. A left hand wants thumb tip 4 at larger y than index base 5.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(3).getX() && (isLeft ? landmarkList.get(4).getY() > landmarkList.get(5).getY() : landmarkList.get(4).getY() < landmarkList.get(5).getY())) ? 1 : 0;
                // Each finger's tip and PIP must have larger y than the next finger out for a left
                // hand and smaller y for a right hand, the y counterpart of the orientation 0
                // rule.
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(7).getX() && (isLeft ? landmarkList.get(8).getY() > landmarkList.get(12).getY() && landmarkList.get(6).getY() > landmarkList.get(10).getY() : landmarkList.get(8).getY() < landmarkList.get(12).getY() && landmarkList.get(6).getY() < landmarkList.get(10).getY())) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(11).getX() && (isLeft ? landmarkList.get(12).getY() > landmarkList.get(16).getY() && landmarkList.get(10).getY() > landmarkList.get(14).getY() : landmarkList.get(12).getY() < landmarkList.get(16).getY() && landmarkList.get(10).getY() < landmarkList.get(14).getY())) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(15).getX() && (isLeft ? landmarkList.get(16).getY() > landmarkList.get(20).getY() && landmarkList.get(14).getY() > landmarkList.get(18).getY() : landmarkList.get(16).getY() < landmarkList.get(20).getY() && landmarkList.get(14).getY() < landmarkList.get(18).getY())) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(19).getX()) ? 1 : 0;
                // Palm flag for orientation 2: all four bases at larger x than the wrist.
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3 mirrors orientation 2: extension toward smaller x, and every
                // isLeft y comparison flips, so a left hand now needs the thumb tip at smaller y
                // than base 5.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(3).getX() && (isLeft ? landmarkList.get(4).getY() < landmarkList.get(5).getY() : landmarkList.get(4).getY() > landmarkList.get(5).getY())) ? 1 : 0;
                // Index order for orientation 3: a left hand wants tip 8 and PIP 6 at smaller y
                // than the middle's 12 and 10; a right hand the reverse.
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(7).getX() && (isLeft ? landmarkList.get(8).getY() < landmarkList.get(12).getY() && landmarkList.get(6).getY() < landmarkList.get(10).getY() : landmarkList.get(8).getY() > landmarkList.get(12).getY() && landmarkList.get(6).getY() > landmarkList.get(10).getY())) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(11).getX() && (isLeft ? landmarkList.get(12).getY() < landmarkList.get(16).getY() && landmarkList.get(10).getY() < landmarkList.get(14).getY() : landmarkList.get(12).getY() > landmarkList.get(16).getY() && landmarkList.get(10).getY() > landmarkList.get(14).getY())) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(15).getX() && (isLeft ? landmarkList.get(16).getY() < landmarkList.get(20).getY() && landmarkList.get(14).getY() < landmarkList.get(18).getY() : landmarkList.get(16).getY() > landmarkList.get(20).getY() && landmarkList.get(14).getY() > landmarkList.get(18).getY())) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(19).getX()) ? 1 : 0;
                // Palm flag for orientation 3: the wrist at larger x than all four bases.
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1 mirrors orientation 0: extension toward larger y, and the isLeft x
                // comparisons flip. A left hand needs the thumb tip at smaller x than base 5.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(3).getY() && (isLeft ? landmarkList.get(4).getX() < landmarkList.get(5).getX() : landmarkList.get(4).getX() > landmarkList.get(5).getX())) ? 1 : 0;
                // Index order for orientation 1: a left hand wants x8 below x12 and x6 below x10.
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(7).getY() && (isLeft ? landmarkList.get(8).getX() < landmarkList.get(12).getX() && landmarkList.get(6).getX() < landmarkList.get(10).getX() : landmarkList.get(8).getX() > landmarkList.get(12).getX() && landmarkList.get(6).getX() > landmarkList.get(10).getX())) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(11).getY() && (isLeft ? landmarkList.get(12).getX() < landmarkList.get(16).getX() && landmarkList.get(10).getX() < landmarkList.get(14).getX() : landmarkList.get(12).getX() > landmarkList.get(16).getX() && landmarkList.get(10).getX() > landmarkList.get(14).getX())) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(15).getY() && (isLeft ? landmarkList.get(16).getX() < landmarkList.get(20).getX() && landmarkList.get(14).getX() < landmarkList.get(18).getX() : landmarkList.get(16).getX() > landmarkList.get(20).getX() && landmarkList.get(14).getX() > landmarkList.get(18).getX())) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(19).getY()) ? 1 : 0;
                // Palm flag for orientation 1: the wrist at smaller y than all four bases.
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Unknown orientations clear every flag, so the method returns false.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        } else if (orientation == 0) {
            // The non-opposite side is written as one else-if chain, but each orientation case
            // matches the isOpposite one above, so the result does not depend on isOpposite.
            thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(3).getY() && (isLeft ? landmarkList.get(4).getX() > landmarkList.get(5).getX() : landmarkList.get(4).getX() < landmarkList.get(5).getX())) ? 1 : 0;
            index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(7).getY() && (isLeft ? landmarkList.get(8).getX() > landmarkList.get(12).getX() && landmarkList.get(6).getX() > landmarkList.get(10).getX() : landmarkList.get(8).getX() < landmarkList.get(12).getX() && landmarkList.get(6).getX() < landmarkList.get(10).getX())) ? 1 : 0;
            middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(11).getY() && (isLeft ? landmarkList.get(12).getX() > landmarkList.get(16).getX() && landmarkList.get(10).getX() > landmarkList.get(14).getX() : landmarkList.get(12).getX() < landmarkList.get(16).getX() && landmarkList.get(10).getX() < landmarkList.get(14).getX())) ? 1 : 0;
            ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(15).getY() && (isLeft ? landmarkList.get(16).getX() > landmarkList.get(20).getX() && landmarkList.get(14).getX() > landmarkList.get(18).getX() : landmarkList.get(16).getX() < landmarkList.get(20).getX() && landmarkList.get(14).getX() < landmarkList.get(18).getX())) ? 1 : 0;
            pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(19).getY()) ? 1 : 0;
            palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
        } else if (orientation == 2) {
            // Orientation 2 without isOpposite: the same larger-x extension and y-based ordering
            // as above.
            thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(3).getX() && (isLeft ? landmarkList.get(4).getY() > landmarkList.get(5).getY() : landmarkList.get(4).getY() < landmarkList.get(5).getY())) ? 1 : 0;
            index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(7).getX() && (isLeft ? landmarkList.get(8).getY() > landmarkList.get(12).getY() && landmarkList.get(6).getY() > landmarkList.get(10).getY() : landmarkList.get(8).getY() < landmarkList.get(12).getY() && landmarkList.get(6).getY() < landmarkList.get(10).getY())) ? 1 : 0;
            middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(11).getX() && (isLeft ? landmarkList.get(12).getY() > landmarkList.get(16).getY() && landmarkList.get(10).getY() > landmarkList.get(14).getY() : landmarkList.get(12).getY() < landmarkList.get(16).getY() && landmarkList.get(10).getY() < landmarkList.get(14).getY())) ? 1 : 0;
            ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(15).getX() && (isLeft ? landmarkList.get(16).getY() > landmarkList.get(20).getY() && landmarkList.get(14).getY() > landmarkList.get(18).getY() : landmarkList.get(16).getY() < landmarkList.get(20).getY() && landmarkList.get(14).getY() < landmarkList.get(18).getY())) ? 1 : 0;
            pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(19).getX()) ? 1 : 0;
            palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
        } else if (orientation == 3) {
            // Orientation 3 without isOpposite: smaller-x extension, with the isLeft y comparisons
            // flipped as above.
            thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(3).getX() && (isLeft ? landmarkList.get(4).getY() < landmarkList.get(5).getY() : landmarkList.get(4).getY() > landmarkList.get(5).getY())) ? 1 : 0;
            index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(7).getX() && (isLeft ? landmarkList.get(8).getY() < landmarkList.get(12).getY() && landmarkList.get(6).getY() < landmarkList.get(10).getY() : landmarkList.get(8).getY() > landmarkList.get(12).getY() && landmarkList.get(6).getY() > landmarkList.get(10).getY())) ? 1 : 0;
            middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(11).getX() && (isLeft ? landmarkList.get(12).getY() < landmarkList.get(16).getY() && landmarkList.get(10).getY() < landmarkList.get(14).getY() : landmarkList.get(12).getY() > landmarkList.get(16).getY() && landmarkList.get(10).getY() > landmarkList.get(14).getY())) ? 1 : 0;
            ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(15).getX() && (isLeft ? landmarkList.get(16).getY() < landmarkList.get(20).getY() && landmarkList.get(14).getY() < landmarkList.get(18).getY() : landmarkList.get(16).getY() > landmarkList.get(20).getY() && landmarkList.get(14).getY() > landmarkList.get(18).getY())) ? 1 : 0;
            pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(19).getX()) ? 1 : 0;
            palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
        } else if (orientation == 1) {
            // Orientation 1 without isOpposite: larger-y extension, with the isLeft x comparisons
            // flipped as above.
            thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(3).getY() && (isLeft ? landmarkList.get(4).getX() < landmarkList.get(5).getX() : landmarkList.get(4).getX() > landmarkList.get(5).getX())) ? 1 : 0;
            index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(7).getY() && (isLeft ? landmarkList.get(8).getX() < landmarkList.get(12).getX() && landmarkList.get(6).getX() < landmarkList.get(10).getX() : landmarkList.get(8).getX() > landmarkList.get(12).getX() && landmarkList.get(6).getX() > landmarkList.get(10).getX())) ? 1 : 0;
            middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(11).getY() && (isLeft ? landmarkList.get(12).getX() < landmarkList.get(16).getX() && landmarkList.get(10).getX() < landmarkList.get(14).getX() : landmarkList.get(12).getX() > landmarkList.get(16).getX() && landmarkList.get(10).getX() > landmarkList.get(14).getX())) ? 1 : 0;
            ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(15).getY() && (isLeft ? landmarkList.get(16).getX() < landmarkList.get(20).getX() && landmarkList.get(14).getX() < landmarkList.get(18).getX() : landmarkList.get(16).getX() > landmarkList.get(20).getX() && landmarkList.get(14).getX() > landmarkList.get(18).getX())) ? 1 : 0;
            pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(19).getY()) ? 1 : 0;
            palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
        } else {
            // Unknown orientations fail here as well.
            thumb75 = 0;
            index75 = 0;
            middle75 = 0;
            ring75 = 0;
            pinky75 = 0;
            palmFlag8 = 0;
        }
        // All six flags must hold. Any finger out of order or bent short of its tip step rejects
        // the open palm.
        return thumb75 != 0 && index75 != 0 && middle75 != 0 && ring75 != 0 && pinky75 != 0 && palmFlag8 != 0;
    }

    /**
     * Checks one hand for a closed hand whose thumb still rises past its base. The thumb joint and
     * tip must lie beyond thumb base 2 in the orientation's direction and offset sideways by
     * handedness. Index, middle, ring and pinky must each have DIP and tip past their PIP in the
     * opposite direction. The palm flag again requires all four finger bases beyond the wrist.
     * Empty input returns false.
     */
    public static boolean handPosture_isFistPosture(LandmarkProto.NormalizedLandmarkList landmarks, boolean isLeft, DetectionProto.Detection handLabelDetection, int orientation, boolean isOpposite) {
        int palmFlag8;
        int pinky75;
        int ring75;
        int middle75;
        int index75;
        int thumb75;
        // Reads the list into a local and then shares it for onDraw; the empty test below uses the
        // local, which refers to the same list.
        List<LandmarkProto.NormalizedLandmark> landmarkList2 = landmarks.getLandmarkList();
        landmarkList = landmarkList2;
        if (landmarkList2.size() == 0) {
            return false;
        }
        if (isOpposite) {
            if (orientation == 0) {
                // Orientation 0 thumb: joint 3 and tip 4 with smaller y than base 2, and the tip
                // on the isLeft side of base 2 in x, smaller x for left and larger for right.
                // Unlike the open-palm check, the side is measured against the thumb's own base 2,
                // not the index base.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY() && (isLeft ? landmarkList.get(4).getX() < landmarkList.get(2).getX() : landmarkList.get(4).getX() > landmarkList.get(2).getX())) ? 1 : 0;
                // Folded index: DIP 7 and tip 8 both at larger y than PIP 6. The tip is compared
                // with the PIP and not with the DIP, so a tip tucked back under the DIP still
                // counts. Example: y6 0.50, y7 0.55, y8 0.53 passes.
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(6).getY()) ? 1 : 0;
                // Middle, ring and pinky use the same fold rule with their own PIPs 10, 14 and 18.
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                // Palm flag: all four finger bases with smaller y than the wrist.
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2 on the x axis: thumb past its base at larger x, its side read on y
                // (smaller y for a left hand), and the four fingers folded toward smaller x.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX() && (isLeft ? landmarkList.get(4).getY() < landmarkList.get(2).getY() : landmarkList.get(4).getY() > landmarkList.get(2).getY())) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(6).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                // Palm flag for orientation 2: all four bases at larger x than the wrist.
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3 mirrors orientation 2: thumb past its base at smaller x, larger y
                // for a left hand, fingers folded toward larger x.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX() && (isLeft ? landmarkList.get(4).getY() > landmarkList.get(2).getY() : landmarkList.get(4).getY() < landmarkList.get(2).getY())) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(6).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                // Palm flag for orientation 3: the wrist at larger x than all four bases.
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1 mirrors orientation 0: thumb past its base at larger y, larger x
                // for a left hand, fingers folded toward smaller y.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY() && (isLeft ? landmarkList.get(4).getX() > landmarkList.get(2).getX() : landmarkList.get(4).getX() < landmarkList.get(2).getX())) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(6).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                // Palm flag for orientation 1: the wrist at smaller y than all four bases.
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Unknown orientations clear every flag, so the method returns false.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        } else {
            if (orientation == 0) {
                // The thumb side rule here is written with !isLeft but picks the same side as the
                // isOpposite branch: left wants x4 < x2, right x4 > x2. With the finger and palm
                // tests also equal, both branches give the same answer for the same input.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY() && (!isLeft ? landmarkList.get(4).getX() > landmarkList.get(2).getX() : landmarkList.get(4).getX() < landmarkList.get(2).getX())) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(6).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2: left still wants y4 < y2 and right y4 > y2, as in the isOpposite
                // branch.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX() && (!isLeft ? landmarkList.get(4).getY() > landmarkList.get(2).getY() : landmarkList.get(4).getY() < landmarkList.get(2).getY())) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(6).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3: left wants y4 > y2 and right y4 < y2, matching the isOpposite
                // branch.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX() && (!isLeft ? landmarkList.get(4).getY() < landmarkList.get(2).getY() : landmarkList.get(4).getY() > landmarkList.get(2).getY())) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(6).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1: left wants x4 > x2 and right x4 < x2, matching the isOpposite
                // branch.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY() && (!isLeft ? landmarkList.get(4).getX() < landmarkList.get(2).getX() : landmarkList.get(4).getX() > landmarkList.get(2).getX())) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(6).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Unknown orientations fail here too.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        }
        // All six flags must hold, so a single extended finger or a wrist on the wrong side of the
        // bases rejects the fist.
        return thumb75 != 0 && index75 != 0 && middle75 != 0 && ring75 != 0 && pinky75 != 0 && palmFlag8 != 0;
    }

    /**
     * Checks one hand for two raised fingers beside a raised thumb. The thumb must lie beyond its
     * base as in the fist check, with the same handedness side rule. Index and middle must extend
     * past their PIP, while ring and pinky tips fold back past theirs. Empty input returns false.
     */
    public static boolean handPosture_isVictoryPosture(LandmarkProto.NormalizedLandmarkList landmarks, boolean isLeft, DetectionProto.Detection handLabelDetection, int orientation, boolean isOpposite) {
        int pinky75;
        int ring75;
        int middle75;
        int index75;
        int thumb75;
        landmarkList = landmarks.getLandmarkList();
        if (landmarkList.size() == 0) {
            return false;
        }
        // the palm direction checks below do not take part in the result; orientation 1 is not supported
        if (isOpposite) {
            if (orientation == 0) {
                // Thumb test matches the fist check for this orientation, including the isLeft
                // side rule against base 2.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY() && (isLeft ? landmarkList.get(4).getX() < landmarkList.get(2).getX() : landmarkList.get(4).getX() > landmarkList.get(2).getX())) ? 1 : 0;
                // Index extended: DIP 7 and tip 8 with smaller y than PIP 6. The tip is compared
                // with the PIP, not the DIP, so only extension past the middle joint is needed.
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(6).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                // Ring and pinky compare only tip with PIP, with no DIP test. Tip 16 at larger y
                // than PIP 14 is enough, e.g. y14 0.55 and y16 0.60 counts as folded.
                ring75 = landmarkList.get(16).getY() > landmarkList.get(14).getY() ? 1 : 0;
                pinky75 = landmarkList.get(20).getY() > landmarkList.get(18).getY() ? 1 : 0;
                if (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY()) {
                    landmarkList.get(17).getY();
                    landmarkList.get(0).getY();
                }
            } else if (orientation == 2) {
                // Orientation 2 on x with larger x as extension: index and middle beyond their
                // PIPs at larger x, ring and pinky tips at smaller x than their PIPs, and the
                // thumb side read on y.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX() && (isLeft ? landmarkList.get(4).getY() < landmarkList.get(2).getY() : landmarkList.get(4).getY() > landmarkList.get(2).getY())) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(6).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                // In orientation 2 a folded ring finger means tip 16 at smaller x than PIP 14; the
                // pinky uses 20 and 18 the same way.
                ring75 = landmarkList.get(16).getX() < landmarkList.get(14).getX() ? 1 : 0;
                pinky75 = landmarkList.get(20).getX() < landmarkList.get(18).getX() ? 1 : 0;
                if (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX()) {
                    landmarkList.get(17).getX();
                    landmarkList.get(0).getX();
                }
            } else if (orientation == 3) {
                // Orientation 3 mirrors orientation 2 toward smaller x. The thumb side rule flips,
                // so a left hand needs y4 larger than y2.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX() && (isLeft ? landmarkList.get(4).getY() > landmarkList.get(2).getY() : landmarkList.get(4).getY() < landmarkList.get(2).getY())) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(6).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                // In orientation 3 ring and pinky count as folded when their tips have larger x
                // than their PIPs.
                ring75 = landmarkList.get(16).getX() > landmarkList.get(14).getX() ? 1 : 0;
                pinky75 = landmarkList.get(20).getX() > landmarkList.get(18).getX() ? 1 : 0;
                if (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX()) {
                    landmarkList.get(17).getX();
                    landmarkList.get(0).getX();
                }
            } else {
                // Reached for every orientation value besides 0, 2 and 3. All five flags are
                // cleared and the method returns false.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
            }
        } else {
            if (orientation == 0) {
                // The non-opposite tests match the isOpposite branch case for case; the !isLeft
                // form of the thumb rule picks the same side, so isOpposite has no effect here.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY() && (!isLeft ? landmarkList.get(4).getX() > landmarkList.get(2).getX() : landmarkList.get(4).getX() < landmarkList.get(2).getX())) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(6).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = landmarkList.get(16).getY() > landmarkList.get(14).getY() ? 1 : 0;
                pinky75 = landmarkList.get(20).getY() > landmarkList.get(18).getY() ? 1 : 0;
                if (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY()) {
                    landmarkList.get(17).getY();
                    landmarkList.get(0).getY();
                }
            } else if (orientation == 2) {
                // Orientation 2: left wants y4 < y2 and right y4 > y2, as in the isOpposite
                // branch.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX() && (!isLeft ? landmarkList.get(4).getY() > landmarkList.get(2).getY() : landmarkList.get(4).getY() < landmarkList.get(2).getY())) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(6).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = landmarkList.get(16).getX() < landmarkList.get(14).getX() ? 1 : 0;
                pinky75 = landmarkList.get(20).getX() < landmarkList.get(18).getX() ? 1 : 0;
                if (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX()) {
                    landmarkList.get(17).getX();
                    landmarkList.get(0).getX();
                }
            } else if (orientation == 3) {
                // Orientation 3: left wants y4 > y2 and right y4 < y2, as in the isOpposite
                // branch.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX() && (!isLeft ? landmarkList.get(4).getY() < landmarkList.get(2).getY() : landmarkList.get(4).getY() > landmarkList.get(2).getY())) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(6).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = landmarkList.get(16).getX() > landmarkList.get(14).getX() ? 1 : 0;
                pinky75 = landmarkList.get(20).getX() > landmarkList.get(18).getX() ? 1 : 0;
                if (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX()) {
                    landmarkList.get(17).getX();
                    landmarkList.get(0).getX();
                }
            } else {
                // Any other orientation, 1 included, clears the flags here too.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
            }
        }
        // Only the five finger flags form the result. Victory needs raised thumb, index and middle
        // together with folded ring and pinky.
        return thumb75 != 0 && index75 != 0 && middle75 != 0 && ring75 != 0 && pinky75 != 0;
    }

    /**
     * Checks one hand for a thumb raised along the orientation's direction while the other four
     * fingers point sideways from their bases, fold back, and stack in order. The thumb must reach
     * well past the index base, and the palm edge may tilt at most 40 degrees. The hand must match
     * isOpposite by handedness: with isOpposite it must be labelled left, without it right, and
     * any other pairing returns false at once. width and height scale the points used for the tilt
     * angle.
     */
    public static boolean handPosture_isSingleLeftRightGood_LeftGood_Posture(LandmarkProto.NormalizedLandmarkList landmarks, boolean isLeft, float width, float height, DetectionProto.Detection handLabelDetection, int orientation, boolean isOpposite) {
        int palmFlag8;
        int pinky75;
        int ring75;
        int middle75;
        int index75;
        int thumb75;
        List<LandmarkProto.NormalizedLandmark> landmarkList2 = landmarks.getLandmarkList();
        landmarkList = landmarkList2;
        if (landmarkList2.size() == 0) {
            return false;
        }
        // Wrist and landmark 13 (the ring base in the index map) in scaled units. The tilt angle
        // below is taken on the line between them, and the scaling keeps a non-square frame from
        // skewing that angle. Example: width 720 and x0 0.5 give 360.
        float wristPoint_x = landmarkList.get(0).getX() * width;
        float wristPoint_y = landmarkList.get(0).getY() * height;
        float middleBase_x = landmarkList.get(13).getX() * width;
        float middleBase_y = landmarkList.get(13).getY() * height;
        if (isOpposite) {
            // With isOpposite only left-labelled hands continue; the else branch below accepts
            // only right-labelled ones. This method and the RightGood one thereby split the four
            // isOpposite/isLeft pairings between them.
            if (!isLeft) {
                return false;
            }
            if (orientation == 0) {
                // Orientation 0 thumb: joint 3 and tip 4 at larger x than base 2, and a chained
                // rise y4 < y3 < y2, so the thumb climbs toward smaller y while leaning to larger
                // x.
                if (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getY() < landmarkList.get(3).getY() && landmarkList.get(3).getY() < landmarkList.get(2).getY()) {
                    // Thumb reach is the y gap from index base 5 to the thumb tip divided by the y
                    // gap between index base 5 and middle base 9. It must be at least 1.4.
                    // Example: y9 0.50, y5 0.53, y4 0.40 gives 0.13 / 0.03 = 4.3 and passes; a tip
                    // at 0.49 gives 1.3 and fails. If bases 5 and 9 share a y, the ratio is
                    // infinite and passes, unless the tip shares it too, which gives NaN and
                    // fails.
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getY() - landmarkList.get(5).getY());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getY() - landmarkList.get(4).getY());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                // Index in orientation 0: PIP 6 at larger x than base 5, DIP 7 and tip 8 back at
                // smaller x than the PIP, so the finger points sideways and folds. Base 5 and PIP
                // 6 must also have smaller y than the middle's 9 and 10, which stacks the index
                // above the middle.
                index75 = (landmarkList.get(6).getX() > landmarkList.get(5).getX() && landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(6).getX() && landmarkList.get(5).getY() < landmarkList.get(9).getY() && landmarkList.get(6).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                // Middle and ring repeat the index rule against their next neighbour: middle
                // against ring bases 13 and 14, ring against pinky 17 and 18.
                middle75 = (landmarkList.get(10).getX() > landmarkList.get(9).getX() && landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX() && landmarkList.get(9).getY() < landmarkList.get(13).getY() && landmarkList.get(10).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getX() > landmarkList.get(13).getX() && landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX() && landmarkList.get(13).getY() < landmarkList.get(17).getY() && landmarkList.get(14).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                // The pinky gets the same sideways-and-fold rule but no stacking test, since no
                // finger lies beyond it.
                pinky75 = (landmarkList.get(18).getX() > landmarkList.get(17).getX() && landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                // Palm precondition: index base 5 and pinky base 17 at larger x than the wrist,
                // and index base 5 with smaller y than the wrist. If it fails, the tilt is never
                // computed and the palm flag is 0.
                if (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX() && landmarkList.get(5).getY() < landmarkList.get(0).getY()) {
                    // Tilt: asin of the vertical wrist-to-landmark-13 offset over their distance
                    // is the line's angle from the horizontal. Dividing by 0.017453292, pi over
                    // 180, turns radians into degrees, and abs drops the sign. Example: offset
                    // (100, -50) gives 26.6 degrees and passes the 40 limit, while (30, -100)
                    // gives 73.3 and fails. If the two points coincide the division gives NaN and
                    // the flag stays 0.
                    float palmSlty = Math.abs((float) Math.asin((middleBase_y - wristPoint_y) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d) + Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 2) {
                // Orientation 2 turns every test a quarter: the thumb needs y3 and y4 larger than
                // y2 and a chained x4 > x3 > x2. Its reach ratio is then measured on x between
                // bases 5, 9 and the tip.
                if (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getX() > landmarkList.get(3).getX() && landmarkList.get(3).getX() > landmarkList.get(2).getX()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getX() - landmarkList.get(5).getX());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getX() - landmarkList.get(4).getX());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                // Fingers in orientation 2 point from their bases toward larger y and fold back to
                // smaller y. They stack with each base and PIP at larger x than the next finger's.
                index75 = (landmarkList.get(6).getY() > landmarkList.get(5).getY() && landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(6).getY() && landmarkList.get(5).getX() > landmarkList.get(9).getX() && landmarkList.get(6).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getY() > landmarkList.get(9).getY() && landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY() && landmarkList.get(9).getX() > landmarkList.get(13).getX() && landmarkList.get(10).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getY() > landmarkList.get(13).getY() && landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY() && landmarkList.get(13).getX() > landmarkList.get(17).getX() && landmarkList.get(14).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getY() > landmarkList.get(17).getY() && landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                // Palm precondition on swapped axes: bases 5 and 17 at larger y than the wrist,
                // and base 5 at larger x.
                if (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY() && landmarkList.get(5).getX() > landmarkList.get(0).getX()) {
                    // The tilt now takes asin of the horizontal offset, which measures the line's
                    // angle from the vertical. The 40-degree limit is unchanged, so the palm edge
                    // must run within 40 degrees of the y axis.
                    float palmSlty = Math.abs((float) Math.asin((middleBase_x - wristPoint_x) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d) + Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 3) {
                // Orientation 3 mirrors orientation 2: the thumb has smaller y than base 2 and
                // steps toward smaller x, with reach measured on x.
                if (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getX() < landmarkList.get(3).getX() && landmarkList.get(3).getX() < landmarkList.get(2).getX()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getX() - landmarkList.get(5).getX());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getX() - landmarkList.get(4).getX());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                // Fingers in orientation 3 point toward smaller y and fold back to larger y,
                // stacking with each base and PIP at smaller x than the next finger's.
                index75 = (landmarkList.get(6).getY() < landmarkList.get(5).getY() && landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(6).getY() && landmarkList.get(5).getX() < landmarkList.get(9).getX() && landmarkList.get(6).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getY() < landmarkList.get(9).getY() && landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY() && landmarkList.get(9).getX() < landmarkList.get(13).getX() && landmarkList.get(10).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getY() < landmarkList.get(13).getY() && landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY() && landmarkList.get(13).getX() < landmarkList.get(17).getX() && landmarkList.get(14).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getY() < landmarkList.get(17).getY() && landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                // Palm precondition for orientation 3: bases 5 and 17 with smaller y than the
                // wrist, and base 5 at smaller x; tilt measured from the vertical.
                if (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY() && landmarkList.get(5).getX() < landmarkList.get(0).getX()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_x - wristPoint_x) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d) + Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 1) {
                // Orientation 1 mirrors orientation 0: thumb at smaller x than base 2, stepping
                // toward larger y, with reach measured on y.
                if (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getY() > landmarkList.get(3).getY() && landmarkList.get(3).getY() > landmarkList.get(2).getY()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getY() - landmarkList.get(5).getY());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getY() - landmarkList.get(4).getY());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                // Fingers in orientation 1 point toward smaller x and fold back to larger x, with
                // the index base and PIP at larger y than the middle's.
                index75 = (landmarkList.get(6).getX() < landmarkList.get(5).getX() && landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(6).getX() && landmarkList.get(5).getY() > landmarkList.get(9).getY() && landmarkList.get(6).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getX() < landmarkList.get(9).getX() && landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX() && landmarkList.get(9).getY() > landmarkList.get(13).getY() && landmarkList.get(10).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getX() < landmarkList.get(13).getX() && landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX() && landmarkList.get(13).getY() > landmarkList.get(17).getY() && landmarkList.get(14).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getX() < landmarkList.get(17).getX() && landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                // Palm precondition for orientation 1: bases 5 and 17 at smaller x than the wrist,
                // base 5 at larger y; tilt measured from the horizontal.
                if (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX() && landmarkList.get(5).getY() > landmarkList.get(0).getY()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_y - wristPoint_y) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d) + Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else {
                // Unknown orientations clear all six flags, so the method returns false.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        } else {
            // Without isOpposite only right-labelled hands continue. The tests that follow mirror
            // the branch above along the sideways axis.
            if (isLeft) {
                return false;
            }
            if (orientation == 0) {
                // Orientation 0 without isOpposite: thumb at smaller x than base 2 with the same
                // chained rise toward smaller y, and the same y-based reach ratio.
                if (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getY() < landmarkList.get(3).getY() && landmarkList.get(3).getY() < landmarkList.get(2).getY()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getY() - landmarkList.get(5).getY());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getY() - landmarkList.get(4).getY());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                // Fingers point from their bases toward smaller x and fold back to larger x; the
                // stacking still wants the index above the middle in y.
                index75 = (landmarkList.get(6).getX() < landmarkList.get(5).getX() && landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(6).getX() && landmarkList.get(5).getY() < landmarkList.get(9).getY() && landmarkList.get(6).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getX() < landmarkList.get(9).getX() && landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX() && landmarkList.get(9).getY() < landmarkList.get(13).getY() && landmarkList.get(10).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getX() < landmarkList.get(13).getX() && landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX() && landmarkList.get(13).getY() < landmarkList.get(17).getY() && landmarkList.get(14).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getX() < landmarkList.get(17).getX() && landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                // The palm side test flips with the fingers: bases 5 and 17 at smaller x than the
                // wrist, and base 5 with smaller y.
                if (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX() && landmarkList.get(5).getY() < landmarkList.get(0).getY()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_y - wristPoint_y) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d) + Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 2) {
                // Orientation 2 without isOpposite: thumb with smaller y than base 2 and a chained
                // x4 > x3 > x2; fingers point to smaller y and fold back.
                if (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getX() > landmarkList.get(3).getX() && landmarkList.get(3).getX() > landmarkList.get(2).getX()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getX() - landmarkList.get(5).getX());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getX() - landmarkList.get(4).getX());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getY() < landmarkList.get(5).getY() && landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(6).getY() && landmarkList.get(5).getX() > landmarkList.get(9).getX() && landmarkList.get(6).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getY() < landmarkList.get(9).getY() && landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY() && landmarkList.get(9).getX() > landmarkList.get(13).getX() && landmarkList.get(10).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getY() < landmarkList.get(13).getY() && landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY() && landmarkList.get(13).getX() > landmarkList.get(17).getX() && landmarkList.get(14).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getY() < landmarkList.get(17).getY() && landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                // Palm precondition: bases 5 and 17 with smaller y than the wrist and base 5 at
                // larger x; tilt taken from the vertical.
                if (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY() && landmarkList.get(5).getX() > landmarkList.get(0).getX()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_x - wristPoint_x) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d) + Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 3) {
                // Orientation 3 without isOpposite: thumb at larger y than base 2 and stepping
                // toward smaller x; fingers point to larger y and fold back.
                if (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getX() < landmarkList.get(3).getX() && landmarkList.get(3).getX() < landmarkList.get(2).getX()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getX() - landmarkList.get(5).getX());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getX() - landmarkList.get(4).getX());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getY() > landmarkList.get(5).getY() && landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(6).getY() && landmarkList.get(5).getX() < landmarkList.get(9).getX() && landmarkList.get(6).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getY() > landmarkList.get(9).getY() && landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY() && landmarkList.get(9).getX() < landmarkList.get(13).getX() && landmarkList.get(10).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getY() > landmarkList.get(13).getY() && landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY() && landmarkList.get(13).getX() < landmarkList.get(17).getX() && landmarkList.get(14).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getY() > landmarkList.get(17).getY() && landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                if (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY() && landmarkList.get(5).getX() < landmarkList.get(0).getX()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_x - wristPoint_x) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d) + Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 1) {
                // Orientation 1 without isOpposite: thumb at larger x than base 2 and climbing
                // toward larger y; fingers point to larger x and fold back.
                if (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getY() > landmarkList.get(3).getY() && landmarkList.get(3).getY() > landmarkList.get(2).getY()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getY() - landmarkList.get(5).getY());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getY() - landmarkList.get(4).getY());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getX() > landmarkList.get(5).getX() && landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(6).getX() && landmarkList.get(5).getY() > landmarkList.get(9).getY() && landmarkList.get(6).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getX() > landmarkList.get(9).getX() && landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX() && landmarkList.get(9).getY() > landmarkList.get(13).getY() && landmarkList.get(10).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getX() > landmarkList.get(13).getX() && landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX() && landmarkList.get(13).getY() > landmarkList.get(17).getY() && landmarkList.get(14).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getX() > landmarkList.get(17).getX() && landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                if (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX() && landmarkList.get(5).getY() > landmarkList.get(0).getY()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_y - wristPoint_y) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d) + Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else {
                // Unknown orientations fail here as well.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        }
        // All six flags are required. The thumb reach ratio and the tilt limit can each reject a
        // hand whose finger order alone is right.
        return thumb75 != 0 && index75 != 0 && middle75 != 0 && ring75 != 0 && pinky75 != 0 && palmFlag8 != 0;
    }

    /**
     * Checks for the same thumb-raised, fingers-folded-sideways shape as the LeftGood check, with
     * the handedness roles swapped. It accepts a right-labelled hand with isOpposite and a
     * left-labelled one without. Each branch repeats the tests of the LeftGood method's other
     * branch. For the same input the two methods never both pass, because each returns false at
     * once for the pairings the other accepts.
     */
    public static boolean handPosture_isSingleLeftRightGood_RightGood_Posture(LandmarkProto.NormalizedLandmarkList landmarks, boolean isLeft, float width, float height, DetectionProto.Detection handLabelDetection, int orientation, boolean isOpposite) {
        int palmFlag8;
        int pinky75;
        int ring75;
        int middle75;
        int index75;
        int thumb75;
        List<LandmarkProto.NormalizedLandmark> landmarkList2 = landmarks.getLandmarkList();
        landmarkList = landmarkList2;
        if (landmarkList2.size() == 0) {
            return false;
        }
        // Reads the wrist and landmark 13 before the branches. The empty-list return above has to
        // stay ahead of these reads, because get(0) on an empty list throws.
        float wristPoint_x = landmarkList.get(0).getX() * width;
        float wristPoint_y = landmarkList.get(0).getY() * height;
        float middleBase_x = landmarkList.get(13).getX() * width;
        float middleBase_y = landmarkList.get(13).getY() * height;
        if (isOpposite) {
            // With isOpposite only a right-labelled hand goes on.
            if (isLeft) {
                return false;
            }
            if (orientation == 0) {
                // These orientation 0 tests equal the LeftGood method's non-opposite ones: thumb
                // at smaller x than base 2 with a chained rise, and reach at least 1.4 times the
                // base 5 to 9 gap.
                if (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getY() < landmarkList.get(3).getY() && landmarkList.get(3).getY() < landmarkList.get(2).getY()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getY() - landmarkList.get(5).getY());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getY() - landmarkList.get(4).getY());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                // Fingers point toward smaller x from their bases and fold back to larger x,
                // stacked with the index above the middle.
                index75 = (landmarkList.get(6).getX() < landmarkList.get(5).getX() && landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(6).getX() && landmarkList.get(5).getY() < landmarkList.get(9).getY() && landmarkList.get(6).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getX() < landmarkList.get(9).getX() && landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX() && landmarkList.get(9).getY() < landmarkList.get(13).getY() && landmarkList.get(10).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getX() < landmarkList.get(13).getX() && landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX() && landmarkList.get(13).getY() < landmarkList.get(17).getY() && landmarkList.get(14).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getX() < landmarkList.get(17).getX() && landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                // Palm precondition and tilt as in the LeftGood non-opposite case: bases 5 and 17
                // at smaller x than the wrist, and the line to landmark 13 within 40 degrees of
                // the horizontal.
                if (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX() && landmarkList.get(5).getY() < landmarkList.get(0).getY()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_y - wristPoint_y) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d) + Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 2) {
                // Orientation 2: thumb with smaller y than base 2 and stepping toward larger x;
                // fingers point toward smaller y and fold back to larger y.
                if (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getX() > landmarkList.get(3).getX() && landmarkList.get(3).getX() > landmarkList.get(2).getX()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getX() - landmarkList.get(5).getX());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getX() - landmarkList.get(4).getX());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getY() < landmarkList.get(5).getY() && landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(6).getY() && landmarkList.get(5).getX() > landmarkList.get(9).getX() && landmarkList.get(6).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getY() < landmarkList.get(9).getY() && landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY() && landmarkList.get(9).getX() > landmarkList.get(13).getX() && landmarkList.get(10).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getY() < landmarkList.get(13).getY() && landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY() && landmarkList.get(13).getX() > landmarkList.get(17).getX() && landmarkList.get(14).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getY() < landmarkList.get(17).getY() && landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                // Palm precondition for orientation 2: bases 5 and 17 with smaller y than the
                // wrist and base 5 at larger x; tilt from the vertical.
                if (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY() && landmarkList.get(5).getX() > landmarkList.get(0).getX()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_x - wristPoint_x) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d) + Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 3) {
                // Orientation 3: thumb at larger y than base 2 and stepping toward smaller x;
                // fingers point toward larger y and fold back.
                if (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getX() < landmarkList.get(3).getX() && landmarkList.get(3).getX() < landmarkList.get(2).getX()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getX() - landmarkList.get(5).getX());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getX() - landmarkList.get(4).getX());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getY() > landmarkList.get(5).getY() && landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(6).getY() && landmarkList.get(5).getX() < landmarkList.get(9).getX() && landmarkList.get(6).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getY() > landmarkList.get(9).getY() && landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY() && landmarkList.get(9).getX() < landmarkList.get(13).getX() && landmarkList.get(10).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getY() > landmarkList.get(13).getY() && landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY() && landmarkList.get(13).getX() < landmarkList.get(17).getX() && landmarkList.get(14).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getY() > landmarkList.get(17).getY() && landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                if (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY() && landmarkList.get(5).getX() < landmarkList.get(0).getX()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_x - wristPoint_x) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d) + Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 1) {
                // Orientation 1: thumb at larger x than base 2 and climbing toward larger y;
                // fingers point toward larger x and fold back.
                if (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getY() > landmarkList.get(3).getY() && landmarkList.get(3).getY() > landmarkList.get(2).getY()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getY() - landmarkList.get(5).getY());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getY() - landmarkList.get(4).getY());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getX() > landmarkList.get(5).getX() && landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(6).getX() && landmarkList.get(5).getY() > landmarkList.get(9).getY() && landmarkList.get(6).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getX() > landmarkList.get(9).getX() && landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX() && landmarkList.get(9).getY() > landmarkList.get(13).getY() && landmarkList.get(10).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getX() > landmarkList.get(13).getX() && landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX() && landmarkList.get(13).getY() > landmarkList.get(17).getY() && landmarkList.get(14).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getX() > landmarkList.get(17).getX() && landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                if (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX() && landmarkList.get(5).getY() > landmarkList.get(0).getY()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_y - wristPoint_y) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d) + Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else {
                // Unknown orientations clear every flag.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        } else {
            // Without isOpposite only a left-labelled hand goes on. The tests below equal the
            // LeftGood method's isOpposite tests, orientation by orientation.
            if (!isLeft) {
                return false;
            }
            if (orientation == 0) {
                // Orientation 0: thumb at larger x than base 2 with a chained rise toward smaller
                // y, as in the LeftGood isOpposite case.
                if (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getY() < landmarkList.get(3).getY() && landmarkList.get(3).getY() < landmarkList.get(2).getY()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getY() - landmarkList.get(5).getY());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getY() - landmarkList.get(4).getY());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getX() > landmarkList.get(5).getX() && landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(6).getX() && landmarkList.get(5).getY() < landmarkList.get(9).getY() && landmarkList.get(6).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getX() > landmarkList.get(9).getX() && landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX() && landmarkList.get(9).getY() < landmarkList.get(13).getY() && landmarkList.get(10).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getX() > landmarkList.get(13).getX() && landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX() && landmarkList.get(13).getY() < landmarkList.get(17).getY() && landmarkList.get(14).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getX() > landmarkList.get(17).getX() && landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                // Palm precondition: bases 5 and 17 at larger x than the wrist and base 5 with
                // smaller y; tilt from the horizontal.
                if (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX() && landmarkList.get(5).getY() < landmarkList.get(0).getY()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_y - wristPoint_y) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d) + Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 2) {
                // Orientation 2: thumb at larger y than base 2 with a chained step toward larger
                // x, and fingers pointing toward larger y before folding back.
                if (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getX() > landmarkList.get(3).getX() && landmarkList.get(3).getX() > landmarkList.get(2).getX()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getX() - landmarkList.get(5).getX());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getX() - landmarkList.get(4).getX());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getY() > landmarkList.get(5).getY() && landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(6).getY() && landmarkList.get(5).getX() > landmarkList.get(9).getX() && landmarkList.get(6).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getY() > landmarkList.get(9).getY() && landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY() && landmarkList.get(9).getX() > landmarkList.get(13).getX() && landmarkList.get(10).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getY() > landmarkList.get(13).getY() && landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY() && landmarkList.get(13).getX() > landmarkList.get(17).getX() && landmarkList.get(14).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getY() > landmarkList.get(17).getY() && landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                if (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY() && landmarkList.get(5).getX() > landmarkList.get(0).getX()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_x - wristPoint_x) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d) + Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 3) {
                // Orientation 3: thumb with smaller y than base 2 with a chained step toward
                // smaller x, and fingers pointing toward smaller y.
                if (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getX() < landmarkList.get(3).getX() && landmarkList.get(3).getX() < landmarkList.get(2).getX()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getX() - landmarkList.get(5).getX());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getX() - landmarkList.get(4).getX());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getY() < landmarkList.get(5).getY() && landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(6).getY() && landmarkList.get(5).getX() < landmarkList.get(9).getX() && landmarkList.get(6).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getY() < landmarkList.get(9).getY() && landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY() && landmarkList.get(9).getX() < landmarkList.get(13).getX() && landmarkList.get(10).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getY() < landmarkList.get(13).getY() && landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY() && landmarkList.get(13).getX() < landmarkList.get(17).getX() && landmarkList.get(14).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getY() < landmarkList.get(17).getY() && landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                if (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY() && landmarkList.get(5).getX() < landmarkList.get(0).getX()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_x - wristPoint_x) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d) + Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else if (orientation == 1) {
                // Orientation 1: thumb at smaller x than base 2 climbing toward larger y, and
                // fingers pointing toward smaller x.
                if (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getY() > landmarkList.get(3).getY() && landmarkList.get(3).getY() > landmarkList.get(2).getY()) {
                    float thumb_Xlength = Math.abs(landmarkList.get(9).getY() - landmarkList.get(5).getY());
                    float thumbinner_xxxlength = Math.abs(landmarkList.get(5).getY() - landmarkList.get(4).getY());
                    thumb75 = thumbinner_xxxlength / thumb_Xlength >= 1.4f ? 1 : 0;
                } else {
                    thumb75 = 0;
                }
                index75 = (landmarkList.get(6).getX() < landmarkList.get(5).getX() && landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(6).getX() && landmarkList.get(5).getY() > landmarkList.get(9).getY() && landmarkList.get(6).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(10).getX() < landmarkList.get(9).getX() && landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX() && landmarkList.get(9).getY() > landmarkList.get(13).getY() && landmarkList.get(10).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(14).getX() < landmarkList.get(13).getX() && landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX() && landmarkList.get(13).getY() > landmarkList.get(17).getY() && landmarkList.get(14).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(18).getX() < landmarkList.get(17).getX() && landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                if (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX() && landmarkList.get(5).getY() > landmarkList.get(0).getY()) {
                    float palmSlty = Math.abs((float) Math.asin((middleBase_y - wristPoint_y) / (float) Math.sqrt(Math.pow(Math.abs(middleBase_x - wristPoint_x), 2.0d) + Math.pow(Math.abs(middleBase_y - wristPoint_y), 2.0d))) / 0.017453292f);
                    palmFlag8 = palmSlty <= 40.0f ? 1 : 0;
                } else {
                    palmFlag8 = 0;
                }
            } else {
                // Unknown orientations fail here as well.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        }
        // All six flags must hold, the same combination as in the LeftGood check.
        return thumb75 != 0 && index75 != 0 && middle75 != 0 && ring75 != 0 && pinky75 != 0 && palmFlag8 != 0;
    }

    /**
     * Checks one hand for an L shape. The thumb must stick out sideways past its base 2, and the
     * index must extend step by step in the orientation's direction. Middle, ring and pinky must
     * fold with DIP and tip past their PIP, and all four finger bases must lie beyond the wrist.
     * With isOpposite only a right-labelled hand is tested, without it only a left one. width,
     * height and handLabelDetection are not read.
     */
    public static boolean handPosture_isSingleLeftRightL_RightL_Posture(LandmarkProto.NormalizedLandmarkList landmarks, boolean isLeft, float width, float height, DetectionProto.Detection handLabelDetection, int orientation, boolean isOpposite) {
        int palmFlag8;
        int pinky75;
        int ring75;
        int middle75;
        int index75;
        int thumb75;
        List<LandmarkProto.NormalizedLandmark> landmarkList2 = landmarks.getLandmarkList();
        landmarkList = landmarkList2;
        if (landmarkList2.size() == 0) {
            return false;
        }
        if (isOpposite) {
            if (isLeft) {
                return false;
            }
            if (orientation == 0) {
                // Orientation 0 thumb: joint 3 and tip 4 at smaller x than base 2. Only the side
                // is tested, with no rise, so a flat sideways thumb passes.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX()) ? 1 : 0;
                // Index extended as a chain: DIP 7 past PIP 6 and tip 8 past DIP 7 toward smaller
                // y. A bent tip fails here although the looser victory test would accept it.
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(7).getY()) ? 1 : 0;
                // Middle folded: DIP 11 and tip 12 both at larger y than PIP 10. Ring and pinky
                // use the same form with PIPs 14 and 18.
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                // Palm flag: all four bases with smaller y than the wrist.
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2: the thumb side moves to y, smaller than base 2. The index extends
                // toward larger x, and the other three fold toward smaller x.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3: thumb at larger y than base 2, index extending toward smaller x,
                // the rest folding toward larger x, and the wrist at larger x than the bases.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1: thumb at larger x than base 2, index extending toward larger y,
                // the rest folding toward smaller y, and the wrist with smaller y than the bases.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Unknown orientations clear every flag, so the method returns false.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        } else {
            // Without isOpposite only left-labelled hands go on. Each orientation's thumb side
            // flips while the finger and palm tests stay the same.
            if (!isLeft) {
                return false;
            }
            if (orientation == 0) {
                // Orientation 0 here wants thumb joint 3 and tip 4 at larger x than base 2.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2 here wants the thumb at larger y than base 2.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3 here wants the thumb with smaller y than base 2.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1 here wants the thumb at smaller x than base 2.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Unknown orientations fail here too.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        }
        // All six flags must hold, so a second extended finger or a thumb on the wrong side
        // rejects the L.
        return thumb75 != 0 && index75 != 0 && middle75 != 0 && ring75 != 0 && pinky75 != 0 && palmFlag8 != 0;
    }

    /**
     * L-shape check that mirrors the RightL one by handedness. It accepts a left-labelled hand
     * with isOpposite and a right-labelled one without, and each branch uses the thumb side of the
     * RightL method's other branch. Because the two methods accept disjoint isOpposite/isLeft
     * pairings, at most one of them can pass for a given input.
     */
    public static boolean handPosture_isSingleLeftRightL_LeftL_Posture(LandmarkProto.NormalizedLandmarkList landmarks, boolean isLeft, float width, float height, DetectionProto.Detection handLabelDetection, int orientation, boolean isOpposite) {
        int palmFlag8;
        int pinky75;
        int ring75;
        int middle75;
        int index75;
        int thumb75;
        List<LandmarkProto.NormalizedLandmark> landmarkList2 = landmarks.getLandmarkList();
        landmarkList = landmarkList2;
        if (landmarkList2.size() == 0) {
            return false;
        }
        if (isOpposite) {
            if (!isLeft) {
                return false;
            }
            if (orientation == 0) {
                // Orientation 0 with isOpposite: thumb at larger x than base 2, the same side the
                // RightL method uses without isOpposite.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                // Palm flag: all four bases with smaller y than the wrist, as in every orientation
                // 0 case of the L checks.
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2 with isOpposite: thumb at larger y than base 2; index toward
                // larger x, others folded toward smaller x.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3 with isOpposite: thumb with smaller y than base 2; index toward
                // smaller x, others folded toward larger x.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1 with isOpposite: thumb at smaller x than base 2; index toward
                // larger y, others folded toward smaller y.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Unknown orientations clear every flag.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        } else {
            // Without isOpposite only right-labelled hands continue, and the thumb sides flip
            // accordingly.
            if (isLeft) {
                return false;
            }
            if (orientation == 0) {
                // Orientation 0 without isOpposite: thumb at smaller x than base 2.
                thumb75 = (landmarkList.get(3).getX() < landmarkList.get(2).getX() && landmarkList.get(4).getX() < landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() < landmarkList.get(6).getY() && landmarkList.get(8).getY() < landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() > landmarkList.get(10).getY() && landmarkList.get(12).getY() > landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() > landmarkList.get(14).getY() && landmarkList.get(16).getY() > landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() > landmarkList.get(18).getY() && landmarkList.get(20).getY() > landmarkList.get(18).getY()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getY() < landmarkList.get(0).getY() && landmarkList.get(9).getY() < landmarkList.get(0).getY() && landmarkList.get(13).getY() < landmarkList.get(0).getY() && landmarkList.get(17).getY() < landmarkList.get(0).getY()) ? 1 : 0;
            } else if (orientation == 2) {
                // Orientation 2 without isOpposite: thumb with smaller y than base 2.
                thumb75 = (landmarkList.get(3).getY() < landmarkList.get(2).getY() && landmarkList.get(4).getY() < landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() > landmarkList.get(6).getX() && landmarkList.get(8).getX() > landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() < landmarkList.get(10).getX() && landmarkList.get(12).getX() < landmarkList.get(10).getX()) ? 1 : 0;
                // In this case the ring test chains tip 16 past DIP 15 and DIP 15 past PIP 14
                // toward smaller x, so the ring must fold step by step. The middle and pinky only
                // need DIP and tip past the PIP.
                ring75 = (landmarkList.get(15).getX() < landmarkList.get(14).getX() && landmarkList.get(16).getX() < landmarkList.get(15).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() < landmarkList.get(18).getX() && landmarkList.get(20).getX() < landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() > landmarkList.get(0).getX() && landmarkList.get(9).getX() > landmarkList.get(0).getX() && landmarkList.get(13).getX() > landmarkList.get(0).getX() && landmarkList.get(17).getX() > landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 3) {
                // Orientation 3 without isOpposite: thumb at larger y than base 2, index toward
                // smaller x.
                thumb75 = (landmarkList.get(3).getY() > landmarkList.get(2).getY() && landmarkList.get(4).getY() > landmarkList.get(2).getY()) ? 1 : 0;
                index75 = (landmarkList.get(7).getX() < landmarkList.get(6).getX() && landmarkList.get(8).getX() < landmarkList.get(7).getX()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getX() > landmarkList.get(10).getX() && landmarkList.get(12).getX() > landmarkList.get(10).getX()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getX() > landmarkList.get(14).getX() && landmarkList.get(16).getX() > landmarkList.get(14).getX()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getX() > landmarkList.get(18).getX() && landmarkList.get(20).getX() > landmarkList.get(18).getX()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getX() < landmarkList.get(0).getX() && landmarkList.get(9).getX() < landmarkList.get(0).getX() && landmarkList.get(13).getX() < landmarkList.get(0).getX() && landmarkList.get(17).getX() < landmarkList.get(0).getX()) ? 1 : 0;
            } else if (orientation == 1) {
                // Orientation 1 without isOpposite: thumb at larger x than base 2, index toward
                // larger y.
                thumb75 = (landmarkList.get(3).getX() > landmarkList.get(2).getX() && landmarkList.get(4).getX() > landmarkList.get(2).getX()) ? 1 : 0;
                index75 = (landmarkList.get(7).getY() > landmarkList.get(6).getY() && landmarkList.get(8).getY() > landmarkList.get(7).getY()) ? 1 : 0;
                middle75 = (landmarkList.get(11).getY() < landmarkList.get(10).getY() && landmarkList.get(12).getY() < landmarkList.get(10).getY()) ? 1 : 0;
                ring75 = (landmarkList.get(15).getY() < landmarkList.get(14).getY() && landmarkList.get(16).getY() < landmarkList.get(14).getY()) ? 1 : 0;
                pinky75 = (landmarkList.get(19).getY() < landmarkList.get(18).getY() && landmarkList.get(20).getY() < landmarkList.get(18).getY()) ? 1 : 0;
                palmFlag8 = (landmarkList.get(5).getY() > landmarkList.get(0).getY() && landmarkList.get(9).getY() > landmarkList.get(0).getY() && landmarkList.get(13).getY() > landmarkList.get(0).getY() && landmarkList.get(17).getY() > landmarkList.get(0).getY()) ? 1 : 0;
            } else {
                // Unknown orientations fail here as well.
                thumb75 = 0;
                index75 = 0;
                middle75 = 0;
                ring75 = 0;
                pinky75 = 0;
                palmFlag8 = 0;
            }
        }
        // All six flags must hold.
        return thumb75 != 0 && index75 != 0 && middle75 != 0 && ring75 != 0 && pinky75 != 0 && palmFlag8 != 0;
    }

    /**
     * Finds the first pair, one hand from each list, that sits side by side at a similar size and
     * in the expected order. It returns them as a new two-element list with the first-list hand
     * first. It returns null when either list is null or empty or no pair qualifies. The order is
     * judged by landmark 10, the middle PIP. Orientation and camera facing come from the first
     * entry of the first list and apply to every pair.
     */
    public static List<JXHandDistinguishModel> isHandPosture_Double_LeftRightGoodWithLeftGoodArray(List<JXHandDistinguishModel> goodleft_array, List<JXHandDistinguishModel> Otherleft_array) {
        if (goodleft_array == null || goodleft_array.size() == 0 || Otherleft_array == null || Otherleft_array.size() == 0) {
            return null;
        }
        // Taken once from the first good-list entry, so any entry in either list with another
        // orientation or facing is judged by this entry's values.
        int currentOrientation = goodleft_array.get(0).deviceOrientation;
        boolean front = goodleft_array.get(0).isFrontCamera;
        // Outer loop over the first list and inner loop over the second; the first qualifying
        // combination in that order wins, and later combinations are never checked.
        for (int i = 0; i < goodleft_array.size(); i++) {
            JXHandDistinguishModel item = goodleft_array.get(i);
            // Gheight is taken from the box width and Gwidth from its height. The x alignment test
            // below is therefore scaled by box widths and the y test by box heights.
            float Gheight = item.palmRect.width();
            float Gwidth = item.palmRect.height();
            // Area of the first hand's palm box, the denominator of the size test. A zero area
            // makes the ratio infinite or NaN. The infinite case is skipped, while the NaN case
            // (both areas zero) lets the pair through.
            float GarenA = Gheight * Gwidth;
            PointF Gpoint = item.palmRectCenter;
            LandmarkProto.NormalizedLandmarkList Glandmarks = item.landmarks;
            // Middle PIP of the first hand, used to decide which hand lies further along the side
            // axis; each model's list must hold at least 11 landmarks.
            LandmarkProto.NormalizedLandmark G10landmark = Glandmarks.getLandmarkList().get(10);
            for (int i2 = 0; i2 < Otherleft_array.size(); i2++) {
                JXHandDistinguishModel item2 = Otherleft_array.get(i2);
                float Oheight = item2.palmRect.width();
                float Owidth = item2.palmRect.height();
                PointF Opoint = item2.palmRectCenter;
                LandmarkProto.NormalizedLandmarkList Olandmarks = item2.landmarks;
                LandmarkProto.NormalizedLandmark O10landmark = Olandmarks.getLandmarkList().get(10);
                // skip hands whose palm areas differ too much
                if ((float) Math.abs(1.0d - Oheight * Owidth / GarenA) > 0.6d) {
                    continue;
                }
                // X alignment: the center gap over the sum of half widths must be at most 1.3.
                // Example: widths 0.20 and 0.16 give a margin of 0.18. Centers 0.22 apart give
                // 1.22 and count as aligned, while 0.25 apart give 1.39 and do not.
                double distanceOfX = Math.abs(Gpoint.x - Opoint.x);
                double scum_marginofX = (Oheight / 2.0d) + (Gheight / 2.0d);
                float distanceOfX1 = (float) (distanceOfX / scum_marginofX);
                int IssameX = distanceOfX1 <= 1.3f ? 1 : 0;
                // Y alignment uses half heights the same way, e.g. heights 0.30 and 0.26 with
                // centers 0.10 apart give 0.36, well inside 1.3.
                double distanceOfY = Math.abs(Gpoint.y - Opoint.y);
                double scum_marginofY = (Owidth / 2.0d) + (Gwidth / 2.0d);
                float distanceOfY1 = (float) (distanceOfY / scum_marginofY);
                int IssameY = distanceOfY1 <= 1.3f ? 1 : 0;
                // For the same orientation, front and back camera need opposite landmark-10 order.
                // Orientations 0 and 1 need the centers aligned in y, with the hands side by side
                // in x. Orientations 2 and 3 need the centers aligned in x.
                if (front) {
                    if (currentOrientation == 0) {
                        // Front camera, orientation 0: the first hand's landmark 10 must have
                        // smaller x than the other's. Example: 0.30 against 0.65 passes. If the
                        // first hand lies further right, the loop moves on to the next candidate.
                        if (IssameY != 0 && G10landmark.getX() < O10landmark.getX()) {
                            List<JXHandDistinguishModel> firstTwoArray = new ArrayList<>();
                            firstTwoArray.add(item);
                            firstTwoArray.add(item2);
                            return firstTwoArray;
                        }
                    } else if (currentOrientation == 2) {
                        // Front camera, orientation 2: centers aligned in x and the first hand's
                        // landmark 10 with smaller y.
                        if (IssameX != 0 && G10landmark.getY() < O10landmark.getY()) {
                            List<JXHandDistinguishModel> firstTwoArray2 = new ArrayList<>();
                            firstTwoArray2.add(item);
                            firstTwoArray2.add(item2);
                            return firstTwoArray2;
                        }
                    } else if (currentOrientation == 3) {
                        // Front camera, orientation 3 reverses orientation 2's order: the first
                        // hand's landmark 10 at larger y.
                        if (IssameX != 0 && G10landmark.getY() > O10landmark.getY()) {
                            List<JXHandDistinguishModel> firstTwoArray3 = new ArrayList<>();
                            firstTwoArray3.add(item);
                            firstTwoArray3.add(item2);
                            return firstTwoArray3;
                        }
                    } else if (currentOrientation == 1) {
                        // Front camera, orientation 1 reverses orientation 0's order: the first
                        // hand's landmark 10 at larger x.
                        if (IssameY != 0 && G10landmark.getX() > O10landmark.getX()) {
                            List<JXHandDistinguishModel> firstTwoArray4 = new ArrayList<>();
                            firstTwoArray4.add(item);
                            firstTwoArray4.add(item2);
                            return firstTwoArray4;
                        }
                    }
                } else if (currentOrientation == 0) {
                    // Back camera: each orientation keeps the front camera's alignment axis but
                    // reverses the order, so orientation 0 now wants the first hand's landmark 10
                    // at larger x.
                    if (IssameY != 0 && G10landmark.getX() > O10landmark.getX()) {
                        List<JXHandDistinguishModel> firstTwoArray5 = new ArrayList<>();
                        firstTwoArray5.add(item);
                        firstTwoArray5.add(item2);
                        return firstTwoArray5;
                    }
                } else if (currentOrientation == 2) {
                    // Back camera, orientation 2: first hand at larger y.
                    if (IssameX != 0 && G10landmark.getY() > O10landmark.getY()) {
                        List<JXHandDistinguishModel> firstTwoArray6 = new ArrayList<>();
                        firstTwoArray6.add(item);
                        firstTwoArray6.add(item2);
                        return firstTwoArray6;
                    }
                } else if (currentOrientation == 3) {
                    // Back camera, orientation 3: first hand at smaller y.
                    if (IssameX != 0 && G10landmark.getY() < O10landmark.getY()) {
                        List<JXHandDistinguishModel> firstTwoArray7 = new ArrayList<>();
                        firstTwoArray7.add(item);
                        firstTwoArray7.add(item2);
                        return firstTwoArray7;
                    }
                } else if (currentOrientation == 1) {
                    // Back camera, orientation 1: first hand at smaller x.
                    if (IssameY != 0 && G10landmark.getX() < O10landmark.getX()) {
                        List<JXHandDistinguishModel> firstTwoArray8 = new ArrayList<>();
                        firstTwoArray8.add(item);
                        firstTwoArray8.add(item2);
                        return firstTwoArray8;
                    }
                }
            }
        }
        // Reached when no pair passes. That includes every candidate failing the size test, and an
        // orientation outside 0 to 3, which skips every order test.
        return null;
    }

    /**
     * Same pairing search as the good-hand version, but the order between the two hands is judged
     * by thumb tip 4 instead of the middle PIP. Every other rule, threshold, loop order and return
     * shape is the same.
     */
    public static List<JXHandDistinguishModel> isHandPosture_Double_LeftRightLWithLeftLArray(List<JXHandDistinguishModel> GL_array, List<JXHandDistinguishModel> OL_array) {
        if (GL_array == null || GL_array.size() == 0 || OL_array == null || OL_array.size() == 0) {
            return null;
        }
        // Orientation and facing come from the first entry of this first list and apply to all
        // pairs, as in the good-hand search.
        int currentOrientation = GL_array.get(0).deviceOrientation;
        boolean front = GL_array.get(0).isFrontCamera;
        for (int i = 0; i < GL_array.size(); i++) {
            JXHandDistinguishModel item = GL_array.get(i);
            float Gheight = item.palmRect.width();
            float Gwidth = item.palmRect.height();
            float GarenA = Gheight * Gwidth;
            PointF Gpoint = item.palmRectCenter;
            LandmarkProto.NormalizedLandmarkList Glandmarks = item.landmarks;
            // Thumb tip of the first hand; each model's list must hold at least 5 landmarks.
            LandmarkProto.NormalizedLandmark Glandmark = Glandmarks.getLandmarkList().get(4);
            for (int i2 = 0; i2 < OL_array.size(); i2++) {
                JXHandDistinguishModel item2 = OL_array.get(i2);
                float Oheight = item2.palmRect.width();
                float Owidth = item2.palmRect.height();
                PointF Opoint = item2.palmRectCenter;
                LandmarkProto.NormalizedLandmarkList Olandmarks = item2.landmarks;
                LandmarkProto.NormalizedLandmark Olandmark = Olandmarks.getLandmarkList().get(4);
                // skip hands whose palm areas differ too much
                float Gratio_A = (float) Math.abs(1.0d - Oheight * Owidth / GarenA);
                // Same fixed denominator as in the good-hand search: 0.04 against 0.065 gives
                // 0.625, so that pair is skipped.
                if (Gratio_A > 0.6d) {
                    continue;
                }
                // Alignment uses the same half-size margins and 1.3 limit as the good-hand search.
                double distanceOfX = Math.abs(Gpoint.x - Opoint.x);
                double scum_marginofX = (Oheight / 2.0d) + (Gheight / 2.0d);
                float distanceOfX1 = (float) (distanceOfX / scum_marginofX);
                int IssameX = distanceOfX1 <= 1.3f ? 1 : 0;
                double distanceOfY = Math.abs(Gpoint.y - Opoint.y);
                double scum_marginofY = (Owidth / 2.0d) + (Gwidth / 2.0d);
                float distanceOfY1 = (float) (distanceOfY / scum_marginofY);
                int IssameY = distanceOfY1 <= 1.3f ? 1 : 0;
                // The order rules match the good-hand search case for case, with landmark 4 in
                // place of landmark 10. Front camera orientation 0 wants the first thumb tip at
                // smaller x.
                if (front) {
                    if (currentOrientation == 0) {
                        if (IssameY != 0 && Glandmark.getX() < Olandmark.getX()) {
                            List<JXHandDistinguishModel> firstTwoArray = new ArrayList<>();
                            firstTwoArray.add(item);
                            firstTwoArray.add(item2);
                            return firstTwoArray;
                        }
                    } else if (currentOrientation == 2) {
                        if (IssameX != 0 && Glandmark.getY() < Olandmark.getY()) {
                            List<JXHandDistinguishModel> firstTwoArray2 = new ArrayList<>();
                            firstTwoArray2.add(item);
                            firstTwoArray2.add(item2);
                            return firstTwoArray2;
                        }
                    } else if (currentOrientation == 3) {
                        if (IssameX != 0 && Glandmark.getY() > Olandmark.getY()) {
                            List<JXHandDistinguishModel> firstTwoArray3 = new ArrayList<>();
                            firstTwoArray3.add(item);
                            firstTwoArray3.add(item2);
                            return firstTwoArray3;
                        }
                    } else if (currentOrientation == 1) {
                        if (IssameY != 0 && Glandmark.getX() > Olandmark.getX()) {
                            List<JXHandDistinguishModel> firstTwoArray4 = new ArrayList<>();
                            firstTwoArray4.add(item);
                            firstTwoArray4.add(item2);
                            return firstTwoArray4;
                        }
                    }
                } else if (currentOrientation == 0) {
                    // Back camera reverses each order rule, e.g. orientation 0 wants the first
                    // thumb tip at larger x.
                    if (IssameY != 0 && Glandmark.getX() > Olandmark.getX()) {
                        List<JXHandDistinguishModel> firstTwoArray5 = new ArrayList<>();
                        firstTwoArray5.add(item);
                        firstTwoArray5.add(item2);
                        return firstTwoArray5;
                    }
                } else if (currentOrientation == 2) {
                    if (IssameX != 0 && Glandmark.getY() > Olandmark.getY()) {
                        List<JXHandDistinguishModel> firstTwoArray6 = new ArrayList<>();
                        firstTwoArray6.add(item);
                        firstTwoArray6.add(item2);
                        return firstTwoArray6;
                    }
                } else if (currentOrientation == 3) {
                    if (IssameX != 0 && Glandmark.getY() < Olandmark.getY()) {
                        List<JXHandDistinguishModel> firstTwoArray7 = new ArrayList<>();
                        firstTwoArray7.add(item);
                        firstTwoArray7.add(item2);
                        return firstTwoArray7;
                    }
                } else if (currentOrientation == 1) {
                    if (IssameY != 0 && Glandmark.getX() < Olandmark.getX()) {
                        List<JXHandDistinguishModel> firstTwoArray8 = new ArrayList<>();
                        firstTwoArray8.add(item);
                        firstTwoArray8.add(item2);
                        return firstTwoArray8;
                    }
                }
            }
        }
        // Null when no combination passes or an input list was empty.
        return null;
    }

    /**
     * Reports whether a tracked hand has shifted sideways enough to count as moved. Any change of
     * orientation or camera facing counts as movement outright. Otherwise the palm center shift on
     * each axis is divided by the old palm box's longer side, and the hand counts as still only
     * when both shifts stay within 0.2.
     */
    public static boolean oldNew_isExistXYMove_oldDistinguishModel(JXHandDistinguishModel oldModel, JXHandDistinguishModel newModel) {
        if (oldModel.deviceOrientation != newModel.deviceOrientation) {
            return true;
        }
        if (oldModel.isFrontCamera != newModel.isFrontCamera) {
            return true;
        }
        PointF oPrCenter = oldModel.palmRectCenter;
        PointF nPrCenter = newModel.palmRectCenter;
        // The longer side of the old box is the yardstick, so the tolerance grows with hand size.
        // Example: a 0.2 by 0.3 box gives 0.3. A center shift of 0.05 in x is 0.17 and allowed,
        // while 0.07 in y is 0.23 and counts as movement.
        float palmJudge_oR = Math.max(oldModel.palmRect.width(), oldModel.palmRect.height());
        float grapX = Math.abs(nPrCenter.x - oPrCenter.x) / palmJudge_oR;
        float grapY = Math.abs(nPrCenter.y - oPrCenter.y) / palmJudge_oR;
        // With a zero-size old box both ratios become infinite or NaN, both fail these tests, and
        // the method always reports movement.
        boolean isInAllowGrapX = ((double) grapX) <= 0.2d;
        boolean isInAllowGrapY = ((double) grapY) <= 0.2d;
        // The gaps are recomputed only for logging under a fixed tag; the log calls do not feed
        // the result.
        Logger.debug("JXHandleTrackerManager", new StringBuilder("grapX = ").append(Math.abs(nPrCenter.x - oPrCenter.x) / palmJudge_oR).toString());
        Logger.debug("JXHandleTrackerManager", "grapY = " + (Math.abs(nPrCenter.y - oPrCenter.y) / palmJudge_oR));
        Logger.debug("JXHandleTrackerManager", "isInAllowGrapX = " + isInAllowGrapX + " isInAllowGrapY = " + isInAllowGrapY);
        // True when either axis is out of tolerance, so a shift along one axis alone is enough.
        return !isInAllowGrapX || !isInAllowGrapY;
    }

    /**
     * Reports whether the hand moved toward or away from the camera, judged by palm box area.
     * Orientation or camera changes count as movement; otherwise a relative area change above 0.4
     * does. Example: an area going from 0.040 to 0.050 is a 0.25 change and not movement, while
     * 0.060 is 0.5 and counts. Shrinking to 0.020 is also 0.5, since the absolute change is taken.
     */
    public static boolean oldNew_isExistZMove_oldDistinguishModel(JXHandDistinguishModel oldModel, JXHandDistinguishModel newModel) {
        if (oldModel.deviceOrientation != newModel.deviceOrientation) {
            return true;
        }
        if (oldModel.isFrontCamera != newModel.isFrontCamera) {
            return true;
        }
        float oPRArea = oldModel.palmRect.width() * oldModel.palmRect.height();
        float nPRArea = newModel.palmRect.width() * newModel.palmRect.height();
        // A zero old area with a non-zero new one gives an infinite ratio and reports movement;
        // both zero give NaN and report none.
        float grapAreaRatio = (float) Math.abs(1.0d - (nPRArea / oPRArea));
        Logger.debug("JXHandleTrackerManager", "oPRArea = " + oPRArea + " nPRArea = " + nPRArea);
        return ((double) grapAreaRatio) > 0.4d;
    }

    /**
     * Writes one fixed diagnostic for each flag that is true, prefixed by prefix and spread across
     * LogUtil.log, Logger.warn and Logger.error in turn. False flags write nothing, and the flags
     * are independent, so one call can produce up to six lines.
     */
    private static void print_handPostureInfo(String prefix, boolean palmWrong, boolean thumbWrong, boolean indexWrong, boolean middleWrong, boolean ringWrong, boolean pinkyWrong) {
        if (palmWrong) {
            // LogUtil.log takes the prefix, the message and then the tag, while the Logger calls
            // take the tag first and one joined string.
            LogUtil.log(prefix, " \u624b\u638c\u4e0d\u7ad6\u7acb", TAG);
        }
        if (thumbWrong) {
            Logger.warn(TAG, prefix + " \u5927\u62c7\u6307\u4e0d\u5bf9");
        }
        if (indexWrong) {
            Logger.error(TAG, prefix + " \u98df\u6307\u4e0d\u5bf9");
        }
        if (middleWrong) {
            LogUtil.log(prefix, " \u4e2d\u6307\u4e0d\u5bf9", TAG);
        }
        if (ringWrong) {
            Logger.warn(TAG, prefix + " \u65e0\u540d\u6307\u4e0d\u5bf9");
        }
        if (pinkyWrong) {
            Logger.error(TAG, prefix + " \u5c0f\u6307\u4e0d\u5bf9");
        }
    }

    /**
     * Paints a red ring at every landmark in the shared static list. It converts normalized
     * coordinates to pixels with imageWidth and imageHeight, then shifts one or both axes by delta
     * according to baseWidth and currentOrientation. It draws nothing until some posture check has
     * stored a list, and an empty stored list also draws nothing.
     */
    public void onDraw(Canvas canvas) {
        if (landmarkList != null) {
            // A new Paint on each call. Stroke style with width 10 and radius 10 draws rings, not
            // filled dots.
            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(10.0f);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.RED);
            Iterator<LandmarkProto.NormalizedLandmark> it = landmarkList.iterator();
            while (it.hasNext()) {
                LandmarkProto.NormalizedLandmark landmark = it.next();
                // Default mapping, kept for orientation 0, orientation 1 and any value other than
                // 2 or 3: delta goes on x when baseWidth is true, otherwise on y. Example:
                // baseWidth true, x 0.5, imageWidth 720 and delta 40 give 400.
                float x = this.baseWidth ? (landmark.getX() * this.imageWidth) + this.delta : landmark.getX() * this.imageWidth;
                float y = this.baseWidth ? landmark.getY() * this.imageHeight : (landmark.getY() * this.imageHeight) + this.delta;
                int orientation = this.currentOrientation;
                // Only orientations 2 and 3 change the mapping; the orientation 1 case below
                // recomputes the same values as the default.
                if (orientation != 0) {
                    if (orientation == 2) {
                        // Orientation 2: with baseWidth the offset is subtracted from y and x is
                        // plain; without it delta is added to x and y is plain.
                        x = this.baseWidth ? landmark.getX() * this.imageWidth : (landmark.getX() * this.imageWidth) + this.delta;
                        y = this.baseWidth ? (landmark.getY() * this.imageHeight) - this.delta : landmark.getY() * this.imageHeight;
                    } else if (orientation != 3) {
                        if (orientation == 1) {
                            x = this.baseWidth ? (landmark.getX() * this.imageWidth) + this.delta : landmark.getX() * this.imageWidth;
                            y = this.baseWidth ? landmark.getY() * this.imageHeight : (landmark.getY() * this.imageHeight) + this.delta;
                        }
                    } else {
                        // Orientation 3: with baseWidth delta is added to x and subtracted from y;
                        // without it both axes are plain scaled values.
                        x = this.baseWidth ? (landmark.getX() * this.imageWidth) + this.delta : landmark.getX() * this.imageWidth;
                        y = this.baseWidth ? (landmark.getY() * this.imageHeight) - this.delta : landmark.getY() * this.imageHeight;
                    }
                }
                // Circle centered on the mapped point; radius and stroke are in canvas pixels and
                // do not scale with the image size.
                canvas.drawCircle(x, y, 10.0f, mPaint);
            }
        }
    }
}
