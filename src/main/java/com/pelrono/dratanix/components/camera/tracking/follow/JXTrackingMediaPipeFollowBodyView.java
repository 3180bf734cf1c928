/*
 * Paints a 33-point body pose over an image: red circles at the landmarks except indices 9 and 10,
 * and white lines for the face, torso, arms and legs. Positions are mapped as in the hand view,
 * with normalized coordinates scaled by imageWidth and imageHeight and shifted by offset on the
 * axes chosen by rotation and mirrored. onDraw draws only when the list holds exactly 33
 * landmarks, which keeps every bone index, up to 32, in range. setLandmarks invalidates;
 * setRotationMode does not.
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

public class JXTrackingMediaPipeFollowBodyView extends AppCompatImageView {

    public static final String TAG = "JXTrackingMediaPipeFollowBodyView";

    public LandmarkProto.NormalizedLandmarkList landmarks;

    public int imageWidth;

    public int imageHeight;

    /**
     * Pixel shift applied to x, y or both according to rotation and mirrored; rotations 2 and 3
     * subtract it from y when mirrored.
     */
    public int offset;

    public boolean mirrored;

    /**
     * Values 0 to 3 select a mapping; any other value behaves like 0.
     */
    public int rotation;


    public JXTrackingMediaPipeFollowBodyView(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the image size and offset; the others leave them at zero until
     * the public fields are assigned.
     */
    public JXTrackingMediaPipeFollowBodyView(@NonNull Context context, LandmarkProto.NormalizedLandmarkList landmarks, int imageWidth, int imageHeight, int offset, boolean mirrored) {
        super(context);
        this.landmarks = landmarks;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.offset = offset;
        this.mirrored = mirrored;
        LogUtils.log("imageWidth = ",imageWidth," imageHeight = ",imageHeight,TAG);
    }

    public JXTrackingMediaPipeFollowBodyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void drawBone(Canvas c, Paint p, int from, int to){
        c.drawLine(mapX(from), mapY(from), mapX(to), mapY(to), p);
    }

    /**
     * Normalized x times imageWidth, truncated to int, plus offset when mirrored, except rotation
     * 2 which adds it only when not mirrored. Example: x 0.2, imageWidth 720, offset 40, rotation
     * 2 unmirrored gives 144 + 40 = 184.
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
     * Normalized y times imageHeight; rotations 0 and 1 add offset when not mirrored, 2 and 3
     * subtract it when mirrored. Example: y 0.6, imageHeight 1280, offset 40, rotation 3 mirrored
     * gives 768 - 40 = 728.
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
        // Passes the current image size to LogHelper first; a null list, or one not holding 33
        // landmarks, draws nothing.
        LogHelper.appendAndLog(new StringBuilder("imageWidth = ").append(imageWidth).append(" imageHeight = "), imageHeight, TAG);
        this.landmarks = landmarks;
        invalidate();
    }

    public void setRotationMode(int rotation) {
        // Stores the value without invalidating, so it takes effect on the next redraw.
        this.rotation = rotation;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any other count, including an empty list, skips all drawing; with 33 entries every index
        // passed to drawBone is in range.
        if (landmarks != null && landmarks.getLandmarkList().size() == 33) {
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


            int index = 0;

            for (LandmarkProto.NormalizedLandmark lm : landmarks.getLandmarkList()) {

                // Defaults match rotation 0 and remain for rotations outside 0 to 3; the branches
                // below repeat mapX and mapY in float so circles line up with bone ends.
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

                // landmarks 9 and 10 are not drawn
                if (index != 9 && index != 10) {
                    canvas.drawCircle(cx, cy, 10, paint);
                }
                // Incremented for skipped landmarks too, so index always equals the position in
                // the list.
                index ++;
            }


            /**************** draw face ****************/
            drawBone(canvas, p, 0, 1);
            // Two chains leave landmark 0: 0-1-2-3-7 and 0-4-5-6-8. Landmarks 9 and 10 are in no
            // bone either, so they are not shown at all.
            drawBone(canvas, p, 1, 2);
            drawBone(canvas, p, 2, 3);
            drawBone(canvas, p, 3, 7);

            drawBone(canvas, p, 0, 4);
            drawBone(canvas, p, 4, 5);
            drawBone(canvas, p, 5, 6);
            drawBone(canvas, p, 6, 8);

            /**************** draw upper body ****************/
            drawBone(canvas, p, 11, 12);
            // Closed four-sided torso outline: 11-12-24-23 and back to 11.
            drawBone(canvas, p, 12, 24);
            drawBone(canvas, p, 24, 23);
            drawBone(canvas, p, 23, 11);


            /**************** draw left arm ****************/
            drawBone(canvas, p, 11, 13);
            // Each arm runs from 11 to 13 to 15, then a closed triangle 15-17-19 and a single spur
            // from 15 to 21; the right arm repeats this on the even indices 12 to 22.
            drawBone(canvas, p, 13, 15);
            drawBone(canvas, p, 15, 17);
            drawBone(canvas, p, 17, 19);
            drawBone(canvas, p, 19, 15);
            drawBone(canvas, p, 15, 21);

            /**************** draw right arm ****************/
            drawBone(canvas, p, 12, 14);
            drawBone(canvas, p, 14, 16);
            drawBone(canvas, p, 16, 18);
            drawBone(canvas, p, 18, 20);
            drawBone(canvas, p, 20, 16);
            drawBone(canvas, p, 16, 22);

            /**************** draw left leg ****************/
            drawBone(canvas, p, 23, 25);
            // Each leg runs 23-25-27 and ends in a closed triangle 27-29-31; the right leg repeats
            // it on 24-26-28-30-32.
            drawBone(canvas, p, 25, 27);
            drawBone(canvas, p, 27, 29);
            drawBone(canvas, p, 29, 31);
            drawBone(canvas, p, 31, 27);

            /**************** draw right leg ****************/
            drawBone(canvas, p, 24, 26);
            drawBone(canvas, p, 26, 28);
            drawBone(canvas, p, 28, 30);
            drawBone(canvas, p, 30, 32);
            drawBone(canvas, p, 32, 28);
        }
    }


}
