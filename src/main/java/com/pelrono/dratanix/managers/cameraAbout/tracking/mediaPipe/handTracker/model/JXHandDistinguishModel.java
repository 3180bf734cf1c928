/*
 * Holds one hand result: gesture type, normalized landmarks, frame size, palm rectangle and its
 * center, device orientation, camera facing and handedness. From these it derives the palm's area
 * and its share of the frame.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.mediapipe.formats.proto.LandmarkProto;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerEnum;

public class JXHandDistinguishModel {

    //手势类型
    public @JXHandleTrackerEnum.HandPostType
    int handPostType;
    public LandmarkProto.NormalizedLandmarkList landmarks;
    public float pixelBufferWidth;
    public float pixelBufferHeight;
    public RectF palmRect;
    public PointF palmRectCenter;
    /*
    @return      0    0 度
                 90   90 度
                 180  180度
                 270  270度
     */
    public int deviceOrientation;
    /*
        true 前置
        false 后置
     */
    public boolean isFrontCamera;
    /*
        true 左手
        false 右手
     */
    public boolean isLeftHand;

    /**
     * Needs palmRect to be set. A rectangle with right below left gives a negative width and so a
     * negative area.
     */
    public float getPalmRectArea( ) {
        return palmRect.width( )*palmRect.height( );
    }

    /// 手心矩形覆盖到pixelBuffer上的面积比例
    public float getPalmRectRatioInPixelBuffer( ) {

        float overlapPalmRectArea = getPalmRectArea( );
        float pixelBufferArea = pixelBufferWidth * pixelBufferHeight;
        // For example, a 100×100 palm in a 1000×500 buffer gives 10000 / 500000 = 0.02. A zero
        // buffer size gives infinity or NaN under float division.
        return overlapPalmRectArea/pixelBufferArea;
    }

}
