/*
 * Draws a grid chart with three labelled levels and a smooth curve through a caller-supplied point
 * list. It also converts between pixel positions, frame indexes and timestamps of a VideoFile's
 * frames. setVideoFile must run before any conversion, because it sets frameCount and supplies the
 * frames that the mappings read. Pixels map to frames linearly over the measured width, and frames
 * map to milliseconds through each frame's presentation time, so msToPixels and pixelsToMs both
 * pass through a frame index. setScale and setColors change the paints and data that onDraw uses.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoWave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import media.codec.CodecOutput;
import app.buffer.LogUtils;
import app.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

// 视频频谱
public class JXVideoFormView extends View {
    public static final String TAG = "JXVideoFormView";

    /**
     * Multiplies the label text size and the x offsets of the middle lines in onDraw; it is 0
     * until setScale is called.
     */
    public float scale;
    public int durationSeconds;
    public int frameCount;

    @ColorInt public int markerColor;
    @ColorInt public int fillColor;
    @ColorInt public int pathColor;

    public int viewId;
    public Paint gridPaint;
    public Paint dashedPaint;
    public Paint markerPaint;
    public Paint pathPaint;

    public TextPaint textPaint;
    public VideoFile videoFile;

    /**
     * In onDraw each consecutive pair of points is joined by one curve, so fewer than two points
     * draw no curve.
     */
    public ArrayList<Point> points = new ArrayList<>();

    public Context context;

    public JXVideoFormView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
        initState();
    }

    // state of this view
    public final void initState() {
    }

    public final void initPaints() {
        // An id from XML is kept; otherwise one is generated.
        viewId = this.getId();
        if (viewId == NO_ID) {
            setId(View.generateViewId());
            viewId = getId();
        }

        setFocusable(false);

        textPaint = new TextPaint();
        textPaint.setColor(Color.rgb(255, 255, 255));
        textPaint.setTextSize(8);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));

        gridPaint = new Paint();
        gridPaint.setColor(Color.rgb(169, 169, 169));

        dashedPaint = new Paint();
        dashedPaint.setColor(Color.rgb(169, 169, 169));
        // Dashes are 5 px drawn and 10 px blank, with no phase offset.
        DashPathEffect effect = new DashPathEffect(new float[] {5, 10}, 0);
        dashedPaint.setPathEffect(effect);

        markerPaint = new Paint();
        markerPaint.setColor(Color.rgb(255, 0, 0));
        markerPaint.setAntiAlias(true);
        markerPaint.setStrokeWidth(4);

        pathPaint = new Paint();
        pathPaint.setColor(Color.GREEN);
        pathPaint.setAntiAlias(true);
        pathPaint.setStrokeWidth(2);
        pathPaint.setStyle(Paint.Style.STROKE);

    }

    public void setScale(float scale) {
        this.scale = scale;
        // The base text size of 8 px is multiplied by scale and truncated, so scale 1.5 gives 12.
        textPaint.setTextSize((int)(8 * scale));
        invalidate();
    }

    public void setColors(@ColorInt int markerColor, @ColorInt int pathColor, @ColorInt int fillColor, ArrayList<Point> points) {
        this.markerColor = markerColor;
        this.pathColor = pathColor;
        this.fillColor = fillColor;
        // The list is kept by reference, so later changes by the caller affect what onDraw draws.
        this.points = points;
        markerPaint.setColor(markerColor);
        pathPaint.setColor(pathColor);
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    // 计算功能：根据视频的当前帧号，计算波形上对应的像素点。
    public int framesToPixels(int frames) {
        // Multiplies before dividing to keep integer precision: frame 50 of 300 on a 600 px view
        // gives 50 * 600 / 300 = 100. Needs setVideoFile first so that frameCount is set.
        return frames * getMeasuredWidth() / frameCount;
    }

    // 计算功能：根据当前波形上的像素点，计算视频上对应的帧号。Returns the frame number at the given pixel position.
    public int pixelsToFrames(int pixels) {
        // The inverse mapping truncates: pixel 101 on 600 px with 300 frames gives 101 * 300 / 600
        // = 50.
        return pixels * frameCount / getMeasuredWidth();
    }

    public boolean hasVideoFile() {
        return videoFile != null;
    }

    public void setVideoFile(VideoFile videoFile) {
        this.videoFile = videoFile;
        // The duration in ms is truncated to whole seconds, so 95,500 gives 95.
        durationSeconds = (int) (videoFile.getDuration() / 1000);
        frameCount = videoFile.getNumFrames();
    }

    // 功能：根据帧号返回该帧的时间戳，精确到ms；帧号超出范围时返回-1。
    public long getFrameTimeMs(int frameNumber) {
        // Only indexes past the last frame give -1. Otherwise the presentation time in
        // microseconds is divided by 1000, so 1,040,000 µs gives 1040 ms.
        if (frameNumber > videoFile.getFrames().size() - 1) {
            return  -1;
        }
        long time = videoFile.getFrames().get(frameNumber).getBufferInfo().presentationTimeUs / 1000;
        return time;
    }

    // Returns the frame index for the given time in milliseconds, or 0 if none is found.
    public int frameIndexAtMs(long timeMs) {
        int frameIndexC = 0;
        long mFramesMs = 0;
        List<CodecOutput> listCodecOutput = videoFile.getFrames();

        for (int ii = 0; ii < listCodecOutput.size(); ii++) {
            // This returns the last frame whose presentation time is not after timeMs. Frames at
            // 0, 40 and 80 ms give index 1 for 50 ms, and times past the end give the last frame.
            // An empty list yields 0.
            mFramesMs = listCodecOutput.get(ii).getBufferInfo().presentationTimeUs / 1000;
            if (mFramesMs > timeMs) {
                break;
            }
            frameIndexC = ii;
        }
        return frameIndexC;
    }

    // 计算功能：根据指定的时间戳，计算波形上对应的像素点。
    public int msToPixels(long timeMs) {
        // The time is turned into a frame index first, so the pixel snaps to the frame shown at
        // that time.
        return framesToPixels(frameIndexAtMs(timeMs));
    }

    // 计算功能：根据指定的秒数，计算波形上对应的像素点。
    public int secondsToPixels(long seconds) {
        return msToPixels(seconds * 1000);
    }

    // 计算功能：根据指定的像素点，计算时间戳，精确到ms。
    public long pixelsToMs(int pixels) {
        // Maps the pixel to a frame index, then reads that frame's time, so the result is a frame
        // timestamp or -1 when the index is past the end.
        int frameNum2 = pixelsToFrames(pixels);
        LogHelper.debug("pixelsToFrames(", pixels, ") = ", frameNum2, "JXVideoWaveView");
        long framesToMilliSecs = getFrameTimeMs(frameNum2);
        LogUtils.debug("JXVideoWaveView", "framesToMilliSecs = " + framesToMilliSecs);
        return framesToMilliSecs;
    }

    // 计算功能：根据指定的像素点，计算秒数。
    public long pixelsToSeconds(int pixels) {
        // Truncates to whole seconds: 1999 ms gives 1, and a -1 from pixelsToMs gives 0.
        return pixelsToMs(pixels) / 1000;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        LogUtils.debug(TAG, "measuredWidth = " + measuredWidth);
        LogUtils.debug(TAG, "measuredHeight = " + measuredHeight);
        // 先画整个背景
        canvas.drawARGB(255, 239, 239, 239);

        Paint horiziontalSCALEPaint = new Paint();
        horiziontalSCALEPaint.setColor(Color.rgb(39, 199, 175));
        // This teal line starts right of the labels at 8 * scale + 20 px, or 36 px at scale 2. It
        // overlaps the grey midline drawn next, which starts at 16 * scale.
        canvas.drawLine(8 * scale + 10 + 10, measuredHeight * 0.5f, measuredWidth, measuredHeight * 0.5f, horiziontalSCALEPaint);

        // A solid grey border, dashed lines at a quarter and three quarters of the height, and a
        // solid midline.
        canvas.drawLine(0, 0, measuredWidth, 0, gridPaint); // 上边线
        canvas.drawLine(0, measuredHeight * 0.25f, measuredWidth, measuredHeight * 0.25f, dashedPaint); // 虚线
        canvas.drawLine(0 + 16 * scale, measuredHeight * 0.5f, measuredWidth, measuredHeight * 0.5f, gridPaint); // 中线
        canvas.drawLine(0, measuredHeight * 0.75f, measuredWidth, measuredHeight * 0.75f, dashedPaint); // 虚线
        canvas.drawLine(0, measuredHeight - 1, measuredWidth, measuredHeight - 1, gridPaint); // 下边线
        canvas.drawLine(0, 0, 0, measuredHeight - 1, gridPaint); //左边竖线
        canvas.drawLine(measuredWidth - 1, 0, measuredWidth - 1, measuredHeight - 1, gridPaint); //右边竖线
        // All labels sit at x 10: 10x near the top, 1x with its baseline 2 * scale below the
        // midline, and 0.1x 4 * scale above the bottom.
        canvas.drawText("10x", 10, 30, textPaint);
        canvas.drawText("1x", 10, measuredHeight * 0.5f + 2 * scale, textPaint); //1x
        canvas.drawText("0.1x", 10, measuredHeight - 4 * scale, textPaint); //0.1x

        for (int i = 0; i < points.size(); i++) {
            if (i < points.size() - 1) {
                int x0 = points.get(i).x; int x1 = points.get(i + 1).x;
                int y0 = points.get(i).y; int y1 = points.get(i + 1).y;
                drawCurve(canvas, x0, x1, y0, y1, pathPaint);
            }
        }
    }

    // 在两点之间画一条三次贝塞尔曲线。
    public void drawCurve(Canvas canvas, int x0, int x1, int y0, int y1, Paint myPaint) {
        LogUtils.debug(TAG, "x0 = " + x0 + " y0 = " + y0 + " x1 = " + x1 + " y1 = " + y1);
        Path path = new Path();
        PointF p1 = new PointF(x0, y0);
        PointF p2 = new PointF(x1, y1);
        // Both control points share the x midway between the ends. The first keeps the start y and
        // the second the end y, which gives an S-shaped step with flat tangents at each end. From
        // (0, 100) to (40, 20) the controls are (20, 100) and (20, 20).
        float wt = (p1.x + p2.x) / 2;
        PointF p3 = new PointF(wt, p1.y);
        PointF p4 = new PointF(wt, p2.y);
        path.moveTo(p1.x, p1.y); //起点
        path.cubicTo(p3.x, p3.y, p4.x, p4.y, p2.x, p2.y); //c1,c2,endPoint
        canvas.drawPath(path, myPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
