package com.pelrono.dratanix.components.media.videoWave;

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

import app.debug.LogUtils;

import java.util.ArrayList;

import app.gl.Logger;

/**
 * Draws a fixed grid with 10x, 1x and 0.1x labels plus a curve through points. Maps between
 * pixels, frame indices and the frame timestamps of videoFile.
 */
public class JXVideoFormView extends View {
    public final static String TAG = JXVideoFormView.class.getSimpleName();
    public VideoFile videoFile;         // The video whose frames are displayed
    public int viewId;
    public int totalDuration;         // holds total video length
    public int frameCount;
    @ColorInt
    public int waveColor;
    @ColorInt
    public int markerColor;
    @ColorInt
    public int accentColor;

    public float textScale;
    public TextPaint labelPaint;
    public Paint gridPaint, dashPaint, cursorPaint, waveformPaint;
    public ArrayList<Point> points = new ArrayList<>();
    public Context context;

    public JXVideoFormView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
        initOverlay();
    }

    public final void initOverlay() {
    }

    /**
     * Both control points share the segment's middle x, so the curve leaves the start and reaches
     * the end horizontally and adjacent segments join without a kink. For (0,10) to (100,50) the
     * controls are (50,10) and (50,50).
     */
    public void drawSegment(Canvas canvas, int x0, int x1, int y0, int y1, Paint waveformPaint) {
        Logger.log(TAG, "x0 = " + x0 + " y0 = " + y0 + " x1 = " + x1 + " y1 = " + y1);
        // Create a Path for the curve segment
        Path path = new Path();

        PointF startPoint = new PointF(x0, y0); // Start point of the segment
        PointF endPoint = new PointF(x1, y1);  // End point of the segment

        // Define control points for smooth transition (s-type curve)
        // Both control points sit at the horizontal midpoint of the segment
        float controlX1 = (startPoint.x + endPoint.x) / 2; // Control point 1 (midpoint x)
        float controlY1 = startPoint.y; // Control point 1 (same y as start)
        float controlX2 = (startPoint.x + endPoint.x) / 2; // Control point 2 (midpoint x)
        float controlY2 = endPoint.y;   // Control point 2 (same y as end)

        // Move to the starting point of the segment
        path.moveTo(startPoint.x, startPoint.y);

        // Draw the cubic Bezier curve
        path.cubicTo(controlX1, controlY1, controlX2, controlY2, endPoint.x, endPoint.y);

        canvas.drawPath(path, waveformPaint);
    }

    public final void initPaints() {
        // try to get existing view id, if none generate it
        viewId = getId();
        if (viewId == View.NO_ID) {
            setId(View.generateViewId());
            this.viewId = getId();
        }

        this.setFocusable(false);

        labelPaint = new TextPaint();
        labelPaint.setColor(Color.rgb(255, 255, 255));
        labelPaint.setTextSize(8);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));

        gridPaint = new Paint();
        gridPaint.setColor(Color.rgb(169, 169, 169));

        dashPaint = new Paint();
        dashPaint.setColor(Color.rgb(169, 169, 169));
        // Dashes are 5 px on and 10 px off.
        DashPathEffect dashStyle = new DashPathEffect(new float[]{5, 10}, 0);
        dashPaint.setPathEffect(dashStyle);

        cursorPaint = new Paint();
        cursorPaint.setColor(Color.rgb(255, 0, 0));
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(4);

        waveformPaint = new Paint();
        waveformPaint.setColor(Color.GREEN);
        waveformPaint.setAntiAlias(true);
        waveformPaint.setStrokeWidth(2);
        waveformPaint.setStyle(Paint.Style.STROKE);         // Only draw the outline, not filled


    }

    public long getFrameTimeMs(int frameCount) {
        // Returns -1 past the last frame; a negative index throws from get.
        if (frameCount > videoFile.getFrames().size()-1) {
            return -1;
        }

        // Converts microseconds to milliseconds with truncation: 33366 us gives 33 ms.
        long missingMs = videoFile.getFrames().get(frameCount).getBufferInfo().presentationTimeUs / 1000;
        return missingMs;
    }

    public int framesToPixels(int frameCount) {
        // Multiplying first keeps precision: 1000 px wide with 300 frames puts frame 150 at 500.
        // frameCount must be set by setVideoFile and be nonzero.
        return (getMeasuredWidth() * frameCount) / this.frameCount;
    }

    public boolean hasVideo() {
        return videoFile!=null;
    }

    /**
     * Returns the first index whose frame timestamp in ms exceeds the target, or 0 when none
     * does or the list is empty. Timestamps 0, 33 and 66 with a target of 50 yield index 2.
     */
    public  int frameIndexAt(long playbackTimMs) {
        int index = 0;
        long ms=0;
        for (int i=0; i<videoFile.getFrames().size(); i++) {
            ms = videoFile.getFrames().get(i).getBufferInfo().presentationTimeUs / 1000;
            if (ms>playbackTimMs) {
                index = i;
                break;
            }

        }
        return index;
    }

    public int pixelForTime(long x) {
        return framesToPixels(frameIndexAt(x));
    }

    public int pixelsToFrames(int mouseX) {
        // Inverse of framesToPixels, with truncation: 500 px of 1000 with 300 frames gives frame
        // 150. A measured width of zero throws ArithmeticException.
        return (mouseX * this.frameCount) / (getMeasuredWidth());
    }

    public long pixelsToMilliSecs(int mouseX) {
        int frameCount = pixelsToFrames(mouseX);
        LogUtils.log("pixelsToFrames(", mouseX, ") = ", frameCount, "JXVideoWaveView");
        long ms =getFrameTimeMs(frameCount);
        Logger.log("JXVideoWaveView", "framesToMilliSecs = " + ms);

        return ms;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public long pixelsToSecs(int mouseX) {
        // The -1 returned past the last frame becomes 0 after integer division.
        return pixelsToMilliSecs(mouseX) / 1000;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
        // Text size is 8 px times the scale, truncated, which matches the 8 px set in initPaints
        // at scale 1.
        labelPaint.setTextSize((int)(textScale * 8));
        invalidate();
    }

    public int timeToPixels(long timeSecs) {
        long msTime = timeSecs * 1000;
        return pixelForTime(msTime);
    }

    public void setWaveStyle(
            @ColorInt int accentColor, // color of the cursor line
            @ColorInt int gridColor,  // color of the curve segments
            @ColorInt int waveColor ,// stored color
            ArrayList<Point> pcm        // points of the curve
    ) {
            this.waveColor = waveColor;
            this.markerColor = gridColor;
            this.accentColor = accentColor;
            // The list is kept by reference and nothing is invalidated, so changes appear on the
            // next draw.
            this.points = pcm;
            cursorPaint.setColor(accentColor);
        waveformPaint.setColor(gridColor);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Declare layout metrics
        // widget: total size of the waveform slider area
        final int widgetWidth = getMeasuredWidth();
        final int widgetHeight = getMeasuredHeight();

        Logger.log(TAG, "measuredWidth = " + widgetWidth);
        Logger.log(TAG, "measuredHeight = " + widgetHeight);
        canvas.drawARGB(255, 239, 239, 239);
        Paint linePaint = new Paint();
        int greenColor = Color.rgb(0x27, 0xc7, 0xaf);
        linePaint.setColor(greenColor);
        // Leaves 10 px before the labels, 8 * textScale for them and 10 px after; scale 2 gives 36
        // px.
        float startX = 10 + 8 * this.textScale + 10;
        float startY = widgetHeight * 0.5f;
        float endX = widgetWidth;
        float endY = widgetHeight * 0.5f;
        canvas.drawLine(startX, startY, endX, endY, linePaint);

        // Top boundary edge
        startX = 0;
        startY = 0;
        endX = widgetWidth;
        endY = 0;
        canvas.drawLine(startX, startY, endX, endY, gridPaint);

// Line at 0.75 height of the slider
        startX = 0;
        startY = widgetHeight * 0.25f;
        endX = widgetWidth;
        endY = widgetHeight * 0.25f;
        canvas.drawLine(startX, startY, endX, endY, dashPaint);

        // Line at 0.5 height (middle) of the slider
        startX = 0 + 16 * this.textScale;
        startY = widgetHeight * 0.5f;
        endX = widgetWidth;
        endY = widgetHeight * 0.5f;
        canvas.drawLine(startX, startY, endX, endY, gridPaint);

// Line at 0.25 height of the slider
        startX = 0;
        startY = widgetHeight * 0.75f;
        endX = widgetWidth;
        endY = widgetHeight * 0.75f;
        canvas.drawLine(startX, startY, endX, endY, dashPaint);


// Bottom boundary edge
        startX = 0;
        // The -1 keeps the bottom and right edges on the last pixel row and column inside the
        // view.
        startY = widgetHeight-1;
        endX = widgetWidth;
        endY = widgetHeight-1;
        canvas.drawLine(startX, startY, endX, endY, gridPaint);

// Left boundary edge
        startX = 0;
        startY = 0;
        endX = 0;
        endY = widgetHeight-1;
        canvas.drawLine(startX, startY, endX, endY, gridPaint);


// Right boundary edge
        startX = widgetWidth-1;
        startY = 0;
        endX = widgetWidth-1;
        endY = widgetHeight-1;
        canvas.drawLine(startX, startY, endX, endY, gridPaint);


        canvas.drawText("10x", 10, 30, labelPaint);
        canvas.drawText("1x", 10,  widgetHeight * 0.5f + 2 * textScale, labelPaint);
        canvas.drawText("0.1x", 10, widgetHeight - 4 * textScale, labelPaint);

        // Connect consecutive points with curve segments
        for (int i=0; i<points.size();i++) {
            if (i<(points.size()-1)) {
                int x0 = points.get(i).x;
                int y0 = points.get(i).y;
                int x1 = points.get(i + 1).x;
                int y1 = points.get(i+1).y;
                drawSegment(canvas, x0, x1, y0, y1, waveformPaint);
            }
        }
    }
    

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setVideoFile(VideoFile videoFile) {
        this.videoFile = videoFile;
        // Must run before any pixel or frame conversion, since those read frameCount and
        // videoFile. A null file throws here.
        totalDuration = (int)(videoFile.getDuration() / 1000);
        frameCount = videoFile.getNumFrames();
    }
}
