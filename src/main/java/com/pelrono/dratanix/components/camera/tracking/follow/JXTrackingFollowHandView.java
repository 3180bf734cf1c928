/*
 * Paints a hand skeleton over an image: a red circle at each landmark and white lines joining
 * fixed pairs of landmark indices. Landmark coordinates are normalized, so each is scaled by
 * imageWidth or imageHeight and then shifted by offset on one or both axes, as the rotation and
 * mirrored fields select. setLandmarks stores a new list and invalidates, while setRotationMode
 * only stores the value. The short constructors leave imageWidth and imageHeight at zero, so
 * points collapse onto 0 or offset until those public fields are set.
 */
package com.pelrono.dratanix.components.camera.tracking.follow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.mediapipe.formats.proto.LandmarkProto;
import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;

import app.debug.LogUtils;

public class JXTrackingFollowHandView extends AppCompatImageView {

    public static final String TAG = "JXTrackingFollowHandView";

    public LandmarkProto.NormalizedLandmarkList landmarks;

    public int imageWidth;

    public int imageHeight;

    /**
     * Pixel shift added to x or y, or subtracted from y, depending on rotation and mirrored; see
     * mapX and mapY.
     */
    public int offset;

    public boolean mirrored;

    /**
     * Values 0 to 3 pick a mapping; any other value maps the same way as 0.
     */
    public int rotation;

    public JXTrackingFollowHandView(@NonNull Context context) {
        super(context);
    }

    public JXTrackingFollowHandView(@NonNull Context context, LandmarkProto.NormalizedLandmarkList landmarks, int imageWidth, int imageHeight, int offset, boolean mirrored) {
        super(context);
        this.landmarks = landmarks;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.offset = offset;
        this.mirrored = mirrored;
        LogUtils.log("imageWidth = ",imageWidth," imageHeight = ",imageHeight,TAG);
    }

    public JXTrackingFollowHandView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public final void drawBone(Canvas c, Paint p, int from, int to){
        c.drawLine(mapX(from), mapY(from), mapX(to), mapY(to), p);
    }

    /**
     * Scales the landmark's normalized x to pixels and truncates to int. Rotation 2 adds offset
     * when not mirrored; every other value adds it when mirrored. Example: x 0.5, imageWidth 1080,
     * offset 100, rotation 0 gives 640 if mirrored and 540 if not.
     */
    public final int mapX(int index){

        if (rotation == 0) {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getX() * imageWidth + offset : landmarks.getLandmarkList().get(index).getX() * imageWidth);
        } else if (rotation == 2) {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getX() * imageWidth : landmarks.getLandmarkList().get(index).getX() * imageWidth + offset);
        } else if (rotation == 3) {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getX() * imageWidth + offset : landmarks.getLandmarkList().get(index).getX() * imageWidth);
        } else if (rotation == 1) {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getX() * imageWidth + offset : landmarks.getLandmarkList().get(index).getX() * imageWidth);
        } else {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getX() * imageWidth + offset : landmarks.getLandmarkList().get(index).getX() * imageWidth);
        }
    }

    /**
     * Same idea for y: rotations 0 and 1 (and unknown values) add offset when not mirrored, while
     * 2 and 3 subtract it when mirrored. Example: y 0.25, imageHeight 1920, offset 100, rotation 2
     * mirrored gives 480 - 100 = 380.
     */
    public final int mapY(int index){
        if (rotation == 0) {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getY() * imageHeight : landmarks.getLandmarkList().get(index).getY() * imageHeight + offset);
        } else if (rotation == 2) {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getY() * imageHeight - offset : landmarks.getLandmarkList().get(index).getY() * imageHeight);
        } else if (rotation == 3) {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getY() * imageHeight - offset : landmarks.getLandmarkList().get(index).getY() * imageHeight);
        } else if (rotation == 1) {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getY() * imageHeight : landmarks.getLandmarkList().get(index).getY() * imageHeight + offset);
        } else {
            return (int) (mirrored ? landmarks.getLandmarkList().get(index).getY() * imageHeight : landmarks.getLandmarkList().get(index).getY() * imageHeight + offset);
        }
    }

    public void setLandmarks(LandmarkProto.NormalizedLandmarkList landmarks) {
        // Passes the current image size to LogHelper before swapping in the new list; a null list
        // makes onDraw draw nothing.
        LogHelper.appendAndLog(new StringBuilder("imageWidth = ").append(imageWidth).append(" imageHeight = "), imageHeight, TAG);
        this.landmarks = landmarks;
        invalidate();
    }

    public void setRotationMode(int rotation) {
        // No invalidate here, so the new rotation appears only once something else triggers a
        // redraw.
        this.rotation = rotation;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (landmarks != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);

            Paint p =  new Paint();
            p.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            p.setAntiAlias(true);
            p.setColor(Color.WHITE);

            for (LandmarkProto.NormalizedLandmark lm : landmarks.getLandmarkList()) {

                // These defaults equal the rotation 0 mapping and stay in force when rotation is
                // outside 0 to 3; each branch repeats mapX and mapY in float, so circle centres
                // and bone ends agree to within the int truncation.
                float cx = mirrored ? lm.getX() * imageWidth + offset : lm.getX() * imageWidth;
                float cy = mirrored ? lm.getY() * imageHeight : lm.getY() * imageHeight + offset;

                if (rotation == 0) {
                    cx = mirrored ? lm.getX() * imageWidth + offset : lm.getX() * imageWidth;
                    cy = mirrored ? lm.getY() * imageHeight : lm.getY() * imageHeight + offset;
                } else if (rotation == 2) {
                    cx = mirrored ? lm.getX() * imageWidth : lm.getX() * imageWidth + offset;
                    cy = mirrored ? lm.getY() * imageHeight - offset : lm.getY() * imageHeight;
                } else if (rotation == 3) {
                    cx = mirrored ? lm.getX() * imageWidth + offset : lm.getX() * imageWidth;
                    cy = mirrored ? lm.getY() * imageHeight - offset : lm.getY() * imageHeight;
                } else if (rotation == 1) {
                    cx = mirrored ? lm.getX() * imageWidth + offset : lm.getX() * imageWidth;
                    cy = mirrored ? lm.getY() * imageHeight : lm.getY() * imageHeight + offset;
                }

                canvas.drawCircle(cx, cy, 10, paint);
            }

            /**************** draw thumb ****************/
            drawBone(canvas, p, 0, 1);
            // Bones reach landmark index 20, so a list with fewer than 21 entries makes the list
            // lookup in mapX throw IndexOutOfBoundsException; nothing here checks the size first.
            drawBone(canvas, p, 1, 2);
            drawBone(canvas, p, 2, 3);
            drawBone(canvas, p, 3, 4);

            /**************** draw index finger ****************/
            drawBone(canvas, p, 0, 5);
            drawBone(canvas, p, 5, 6);
            drawBone(canvas, p, 6, 7);
            drawBone(canvas, p, 7, 8);

            /**************** draw middle finger ****************/
            drawBone(canvas, p, 9, 10);
            // Middle, ring and pinky chains start at 9, 13 and 17 and are tied to the rest only
            // through the palm-side lines drawn below.
            drawBone(canvas, p, 10, 11);
            drawBone(canvas, p, 11, 12);

            /**************** draw ring finger ****************/
            drawBone(canvas, p, 13, 14);
            drawBone(canvas, p, 14, 15);
            drawBone(canvas, p, 15, 16);

            /**************** draw pinky ****************/
            drawBone(canvas, p, 17, 18);
            drawBone(canvas, p, 18, 19);
            drawBone(canvas, p, 19, 20);

            /**************** draw palm sides ****************/
            drawBone(canvas, p, 5, 9);
            drawBone(canvas, p, 9, 13);
            drawBone(canvas, p, 13, 17);

            // This edge from 0 to 17 pairs with the 0 to 5 link drawn for the index finger to
            // outline the palm.
            drawBone(canvas, p, 0, 17);


        }
    }


}
