/*
 * Draws a ring over the view for each pose key point, coloured by how confident that point is. The
 * key points array is held by reference. setKeyPoints swaps in a new array and invalidates, which
 * makes Android call onDraw. There, points flagged for drawing are sorted into four probability
 * bands, and anything at or below 0.4 is skipped.
 */
package com.pelrono.dratanix.components.camera.tracking.follow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPoseKeyPoint;

public class JXTrackingNcnnFollowBodyView extends AppCompatImageView {
    public Paint redPaint;
    public Paint greenPaint;
    public Paint yellowPaint;
    public Paint cyanPaint;

    /**
     * Read on every onDraw. A null array draws nothing, and each element must be non-null because
     * the loop calls its getters directly.
     */
    public JXNcnnPoseKeyPoint[] keyPoints;

    public JXTrackingNcnnFollowBodyView(@NonNull Context context, JXNcnnPoseKeyPoint[] keyPoints) {
        super(context);
        this.keyPoints = keyPoints;

        //定义画笔
        Paint redPaint = new Paint();
        // All four paints share the same setup of anti-aliased 10-pixel strokes, so drawCircle
        // gives outlined rings and only the colour tells the bands apart.
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth((float) 10);
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);
        this.redPaint = redPaint;
        Paint greenPaint = new Paint();
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth((float) 10);
        greenPaint.setAntiAlias(true);
        greenPaint.setColor(Color.GREEN);
        this.greenPaint = greenPaint;
        Paint yellowPaint = new Paint();
        yellowPaint.setStyle(Paint.Style.STROKE);
        yellowPaint.setStrokeWidth((float) 10);
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW);
        this.yellowPaint = yellowPaint;
        Paint cyanPaint = new Paint();
        cyanPaint.setStyle(Paint.Style.STROKE);
        cyanPaint.setStrokeWidth((float) 10);
        cyanPaint.setAntiAlias(true);
        cyanPaint.setColor(Color.CYAN);
        this.cyanPaint = cyanPaint;
    }

    public void setKeyPoints(JXNcnnPoseKeyPoint[] keyPoints) {
        this.keyPoints = keyPoints;
        // Without invalidate the new points would stay undrawn until something else caused a
        // redraw.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(keyPoints != null) {
            for (JXNcnnPoseKeyPoint keyPoint : keyPoints) {
                    //绘制人体实例
                    if (keyPoint.getIsDraw()) {
                        // 绘制
                        if (keyPoint.getProb() > 0.85) {
                            // Bands are tested from the highest down, so each point gets exactly
                            // one colour: prob 0.9 is red, 0.8 green, 0.6 yellow and 0.45 cyan.
                            // Because every test is strict, 0.4 itself draws nothing. X and Y are
                            // used directly as view coordinates, with a radius of 10.
                            canvas.drawCircle(keyPoint.getX(), keyPoint.getY(), 10, redPaint);
                        }else if (keyPoint.getProb() > 0.7) {
                            canvas.drawCircle(keyPoint.getX(), keyPoint.getY(), 10, greenPaint);
                        }else if (keyPoint.getProb() > 0.5) {
                            canvas.drawCircle(keyPoint.getX(), keyPoint.getY(), 10, yellowPaint);
                        }else if (keyPoint.getProb() > 0.4) {
                            canvas.drawCircle(keyPoint.getX(), keyPoint.getY(), 10, cyanPaint);
                        }
                }
            }
        }

    }

}
