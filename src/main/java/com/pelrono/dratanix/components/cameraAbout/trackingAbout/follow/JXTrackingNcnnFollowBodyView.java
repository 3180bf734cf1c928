/*
 * Draws pose key points as colour-coded circle outlines over an image view. The constructor keeps
 * the first key point array and builds four stroke paints that differ only in colour. setKeyPoints
 * swaps in a new array and invalidates the view. onDraw then walks the array, skips points whose
 * draw flag is false, and picks a paint by probability band.
 */
package com.pelrono.dratanix.components.cameraAbout.trackingAbout.follow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPoseKeyPoint;

public class JXTrackingNcnnFollowBodyView extends AppCompatImageView {
    public Paint paintRed;
    public Paint paintGreen;
    public Paint paintYellow;
    public Paint paintCyan;

    public JXNcnnPoseKeyPoint keyPoints[];
    /**
     * Stores the caller's array reference itself, so the next draw reads whatever that array
     * holds; null is allowed and draws nothing.
     */
    public void setKeyPoints(JXNcnnPoseKeyPoint keyPoints[]){
        this.keyPoints = keyPoints;
        invalidate();
    }

    public JXTrackingNcnnFollowBodyView(@NonNull Context context,JXNcnnPoseKeyPoint keyPoints[]) {
        super(context);
        this.keyPoints = keyPoints;
        // Each paint draws an outline 10 px thick, so the circles drawn below are rings rather
        // than filled dots.
        paintRed = new Paint();
        paintRed.setStyle(Paint.Style.STROKE);
        paintRed.setStrokeWidth(10);
        paintRed.setAntiAlias(true);//抗锯齿
        paintRed.setColor(Color.RED);

        paintGreen = new Paint();
        paintGreen.setStyle(Paint.Style.STROKE);
        paintGreen.setStrokeWidth(10);
        paintGreen.setAntiAlias(true);//抗锯齿
        paintGreen.setColor(Color.GREEN);

        paintYellow = new Paint();
        paintYellow.setStyle(Paint.Style.STROKE);
        paintYellow.setStrokeWidth(10);
        paintYellow.setAntiAlias(true);//抗锯齿
        paintYellow.setColor(Color.YELLOW);

        paintCyan = new Paint();
        paintCyan.setStyle(Paint.Style.STROKE);
        paintCyan.setStrokeWidth(10);
        paintCyan.setAntiAlias(true);//抗锯齿
        paintCyan.setColor(Color.CYAN);

    }

    @Override
    public void onDraw(Canvas canvas) {
        if(this.keyPoints != null) {
            for (JXNcnnPoseKeyPoint keyPoint : this.keyPoints) {
                if (keyPoint.getIsDraw() == true) {
                    // the circle colour shows the key point's confidence
                    if (keyPoint.getProb() > 0.85) {
                        // Bands use strict comparisons: 0.9 is red, exactly 0.85 falls to green,
                        // exactly 0.5 falls to cyan, and 0.4 or lower draws nothing. Coordinates
                        // are used as given, with a radius of 10.
                        canvas.drawCircle(keyPoint.getX(), keyPoint.getY(), 10, paintRed);
                    } else if (keyPoint.getProb() > 0.7) {
                        canvas.drawCircle(keyPoint.getX(), keyPoint.getY(), 10, paintGreen);
                    } else if (keyPoint.getProb() > 0.5) {
                        canvas.drawCircle(keyPoint.getX(), keyPoint.getY(), 10, paintYellow);
                    } else if (keyPoint.getProb() > 0.4) {
                        canvas.drawCircle(keyPoint.getX(), keyPoint.getY(), 10, paintCyan);
                    }
                }
            }
        }
    }

}
