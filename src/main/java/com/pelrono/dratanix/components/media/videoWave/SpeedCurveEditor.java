/*
 * Turns a user-drawn curve into playback speeds and retimes a video's frames with them. buildCurve
 * joins the points with cubic Bezier segments into one y value per x column, maps each y to a
 * speed (1x at the baseline, 10x at y = 0, 0.1x at twice the baseline), and turns the frame
 * timestamps into gaps between frames. adjustCurve redraws the two segments beside one dragged
 * point, divides those gaps by the speeds, and stores the summed timestamps as the video's trim
 * frames, which exportVariableVideo writes out. The VideoFile that loadVideo's worker thread sets
 * is shared by every later step, so calls must go setSource, loadVideo, setPoints, buildCurve,
 * then adjustCurve or export.
 */
package com.pelrono.dratanix.components.media.videoWave;

import app.gl.Logger;

import android.graphics.Point;
import android.media.MediaCodec;

import androidx.lifecycle.ViewModel;

import media.BufferHolder;
import app.sorting.PresentationTimeComparator;
import app.sorting.ValueComparator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class SpeedCurveEditor extends ViewModel {
    public static final String logTag = "a";

    /**
     * Curve control points in view coordinates; setPoints keeps the caller's list itself, so a
     * Point moved in place is what adjustCurve later reads, and each x also serves as an index
     * into curveValues.
     */
    public ArrayList<Point> points;
    /**
     * One y per x column, built by buildCurve and overwritten in place by adjustCurve, which
     * therefore needs it to be sized already.
     */
    public ArrayList<Integer> curveValues = new ArrayList<>();
    /**
     * Speed for each entry of curveValues at the same index; each column j is later mapped to a
     * frame by the cursor loop in adjustCurve.
     */
    public ArrayList<Float> speeds = new ArrayList<>();

    /**
     * Dereferences videoFile, so it throws NullPointerException until loadVideo's worker has
     * assigned it.
     */
    public ArrayList<BufferHolder> getFrames() {
        return videoFile.getFrames();
    }

    /**
     * Reads the list adjustCurve last handed to setTrimFrames, so it only reflects the curve after
     * adjustCurve has run.
     */
    public ArrayList<BufferHolder> getVariableFrames() {
        return videoFile.getTrimFrames();
    }

    /**
     * Entry 0 is the first frame's own holder with its absolute timestamp; every later entry
     * holds, in presentationTimeUs, the gap since the frame before it.
     */
    public ArrayList<BufferHolder> frameTimes = new ArrayList<>();
    /**
     * Copies of frameTimes whose gaps adjustCurve rescales by the curve's speeds.
     */
    public ArrayList<BufferHolder> varFrameTimes = new ArrayList<>();

    public VideoFile videoFile;

    public String filePath;

    public String outputPath;

    /**
     * The listener is held weakly, so once it is garbage collected the callbacks are silently
     * skipped.
     */
    public void setSource(String filePath, LoadCallback listener){
        this.filePath = filePath;
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Needs videoFile loaded, since it reads the frames without a null check; with fewer than two
     * points it returns and leaves every list as it was.
     */
    public void buildCurve(int curveBottomY){
        if(points == null || points.size() < 2){
            return;
        }

        curveValues.clear();

        for (int i = 0; i < points.size() - 1; i++){
            // 得到单个贝塞尔曲线的四个点
            Point P1 = points.get(i);
            Point P4 = points.get(i + 1);

            // Both inner control points sit at the segment's middle x, at the heights of the two
            // ends, so each segment leaves and meets its end points level and adjoining segments
            // join smoothly.
            Point P2 = new Point((P1.x + P4.x) / 2, P1.y);
            Point P3 = new Point((P1.x + P4.x) / 2, P4.y);

            int count = P4.x - P1.x;
            // A vertical segment adds one value per y from P1.y up to P4.y, so a rising one adds
            // P4.y - P1.y + 1 values and a falling one adds none.
            if(count == 0){
                for(int y = P1.y; y <= P4.y; y++){
                    curveValues.add(y);
                }
                continue;
            }

            // t starts at step, not 0, so a segment skips its left end, which the previous segment
            // already added as its right end; for count = 4, t runs 0.25, 0.5, 0.75, 1.0 and
            // yields values for x + 1 to x + 4.
            float step = 1.0f / count;

            int y;
            for(double t = step; t < step + 1.0; t += step) {
                y = (int) (P1.y * (1 - t) * (1 - t) * (1 - t)
                        + 3 * P2.y * t * (1 - t) * (1 - t)
                        + 3 * P3.y * t * t * (1 - t)
                        + P4.y * t * t * t);
                curveValues.add(y);
            }
        }

        speeds.clear();
        for (int i = 0; i < curveValues.size(); i++){

            // 计算倍速值
            int delta = curveValues.get(i) - curveBottomY;

            //0.1 - 10
            //1 - 1x
            float s = 1.0f;

            // Smaller y means higher on screen and faster; with curveBottomY = 100, y = 50 gives
            // 50 * 9 / 100 + 1 = 5.5x and y = 150 gives 1 - 50 * 0.9 / 100 = 0.55x.
            if(delta < 0){
                s = Math.abs(delta) * 9.0f / curveBottomY + 1.0f;
            }else if(delta > 0){
                s = 1.0f - delta * 0.9f / curveBottomY;
            }else {
                //刚好等于curveBottomY的时候，即1x
            }

            speeds.add(s);
        }

        this.frameTimes.clear();
        this.varFrameTimes.clear();

        ArrayList<BufferHolder> frames = videoFile.getFrames();

        Logger.log(logTag, "frameTimes.size = " + frames.size());

        // For timestamps 0, 33333, 66666 this yields the original first holder, then gaps of 33333
        // and 33333; later holders are new objects, so the video's own frames keep their
        // timestamps.
        for(int i = 0; i < frames.size(); i++){
            if(i == 0) {
                this.frameTimes.add(frames.get(i));
                continue;
            }

            Long duration = frames.get(i).getBufferInfo().presentationTimeUs
                    - frames.get(i - 1).getBufferInfo().presentationTimeUs;

            BufferHolder bh = new BufferHolder();
            bh.index = frames.get(i).getIndex();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.offset = 0;
            bufferInfo.size = frames.get(i).getBufferInfo().size;
            bufferInfo.flags = frames.get(i).getBufferInfo().flags;
            bufferInfo.presentationTimeUs = duration;

            bh.bufferInfo = bufferInfo;

            this.frameTimes.add(bh);
        }

        // varFrameTimes gets its own copy of every entry, so the gaps adjustCurve retimes there
        // leave the original gaps in frameTimes, and the video's first frame, as they were.
        for(BufferHolder frameTime : this.frameTimes){
            BufferHolder bh = new BufferHolder();
            bh.index = frameTime.getIndex();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.offset = frameTime.getBufferInfo().offset;
            bufferInfo.size = frameTime.getBufferInfo().size;
            bufferInfo.flags = frameTime.getBufferInfo().flags;
            bufferInfo.presentationTimeUs = frameTime.getBufferInfo().presentationTimeUs;

            bh.bufferInfo = bufferInfo;
            this.varFrameTimes.add(bh);
        }
    }

    public WeakReference<LoadCallback> listenerRef;

    /**
     * A missing path or file reports three nulls to the listener at once on the calling thread;
     * only the open runs on a new thread.
     */
    public void loadVideo(){
        if(filePath == null || filePath.isEmpty()){
            if(listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onVideoLoaded(null,null,null);
            }
            return;
        }

        File sourceFile = new File(filePath);

        if(!sourceFile.exists()){

            if(listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onVideoLoaded(null,null,null);
            }

            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    VideoFile videoFile = VideoFile.open(sourceFile.getAbsolutePath());

                    // A failed open returns without any callback, so the listener is never told.
                    if (videoFile == null) {
                        return;
                    }

                    // Assigned before the listener check, so the editor still has the video even
                    // if the listener is gone.
                    SpeedCurveEditor.this.videoFile = videoFile;
                    Logger.log(logTag, "mVideoFile = videoFile");

                    if (listenerRef != null && listenerRef.get() != null) {

                        // Both lists are separate copies of getFrames sorted the same way, so a
                        // receiver can change one without touching the other or the video's own
                        // list.
                        ArrayList<BufferHolder> frames = new ArrayList<>();
                        frames.addAll(videoFile.getFrames());

                        Collections.sort(frames, new PresentationTimeComparator());

                        ArrayList<BufferHolder> trimFrames = new ArrayList<>();
                        trimFrames.addAll(videoFile.getFrames());

                        Collections.sort(trimFrames, new PresentationTimeComparator());

                        // Runs on the worker thread, not the thread that called loadVideo.
                        listenerRef.get().onVideoLoaded(videoFile, frames, trimFrames);
                    }
                } catch(Exception e){
                    // Any exception is printed and swallowed, and no callback follows.
                    e.printStackTrace();
                }
            }
        };

        thread.start();

    }

    /**
     * Only rewrites entries that buildCurve created, using set, so buildCurve must have run on the
     * same points; curveBottomY here is half the view height, which puts 1x at the vertical
     * middle.
     */
    public void adjustCurve(int index, int curveWidth, int curveHeight) {

        if(videoFile == null){
            return;
        }

        int curveBottomY = curveHeight / 2;

        Logger.log(logTag, "width = " + curveWidth);

        // 拖动的那个点的前一个点
        Point Q1 = null;
        if (index - 1 >= 0) {
            Q1 = points.get(index - 1);
        }

        // 拖动的那个点
        Point Q2 = points.get(index);

        // 拖动的那个点的后一个点
        Point Q3 = null;
        if (index + 1 < points.size()) {
            Q3 = points.get(index + 1);
        }

        int i;
        float step;
        int y;

        // 调整Q1~Q2的曲线
        if(Q1 != null && Q2 != null) {
            Point P1 = Q1;
            Point P4 = Q2;
            Point P2 = new Point((P1.x + P4.x) / 2, P1.y);
            Point P3 = new Point((P1.x + P4.x) / 2, P4.y);

            int count = P4.x - P1.x;
            // Writing starts at index P1.x, which lines up with buildCurve's list only when the
            // first point sits at x = 0 and each segment added one value per x unit.
            i = P1.x;
            if (count == 0) {
                if(P1.y > Q2.y) {
                    for (y = P1.y; y <= P4.y; y--) {
                        curveValues.set(i, y);

                        // 计算倍速值
                        int delta = y - curveBottomY;

                        //0.1 - 10
                        //1 - 1x
                        float s = 1.0f;

                        if (delta < 0) {
                            s = Math.abs(delta) * 9.0f / curveBottomY + 1.0f;
                        } else if (delta > 0) {
                            s = 1.0f - delta * 0.9f / curveBottomY;
                        } else {
                            //刚好等于curveBottomY的时候，即1x
                        }

                        speeds.set(i, s);

                        i++;
                    }
                }else{
                    // Vertical rising segment: one entry per y step, matching what buildCurve
                    // added for it.
                    for (y = P1.y; y <= P4.y; y++) {
                        curveValues.set(i, y);

                        // 计算倍速值
                        int delta = y - curveBottomY;

                        //0.1 - 10
                        //1 - 1x
                        float s = 1.0f;

                        if (delta < 0) {
                            s = Math.abs(delta) * 9.0f / curveBottomY + 1.0f;
                        } else if (delta > 0) {
                            s = 1.0f - delta * 0.9f / curveBottomY;
                        } else {
                            //刚好等于curveBottomY的时候，即1x
                        }

                        speeds.set(i, s);
                        i++;
                    }
                }
            } else {
                step = 1.0f / count;

                // Same Bezier sampling as buildCurve, but each value and its speed replace the
                // entries at i, i + 1, and so on.
                for (double t = step; t < step + 1.0; t += step) {
                    y = (int) (P1.y * (1 - t) * (1 - t) * (1 - t)
                            + 3 * P2.y * t * (1 - t) * (1 - t)
                            + 3 * P3.y * t * t * (1 - t)
                            + P4.y * t * t * t);

                    curveValues.set(i, y);

                    // 计算倍速值
                    int delta = y - curveBottomY;

                    //0.1 - 10
                    //1 - 1x
                    float s = 1.0f;

                    if (delta < 0) {
                        s = Math.abs(delta) * 9.0f / curveBottomY + 1.0f;
                    } else if (delta > 0) {
                        s = 1.0f - delta * 0.9f / curveBottomY;
                    } else {
                        //刚好等于curveBottomY的时候，即1x
                    }

                    speeds.set(i, s);
                    i++;
                }
            }
        }

        // 调整Q2~Q3的曲线
        if(Q2 != null && Q3 != null) {
            Point P1 = Q2;
            Point P4 = Q3;
            Point P2 = new Point((P1.x + P4.x) / 2, P1.y);
            Point P3 = new Point((P1.x + P4.x) / 2, P4.y);

            int count = P4.x - P1.x;

            // Same rewrite for the segment to the right of the dragged point, again starting at
            // that segment's left x.
            i = P1.x;
            if (count == 0) {
                if(P1.y > Q3.y) {
                    for (y = P1.y; y <= P4.y; y--) {
                        curveValues.set(i, y);

                        // 计算倍速值
                        int delta = y - curveBottomY;

                        //0.1 - 10
                        //1 - 1x
                        float s = 1.0f;

                        if (delta < 0) {
                            s = Math.abs(delta) * 9.0f / curveBottomY + 1.0f;
                        } else if (delta > 0) {
                            s = 1.0f - delta * 0.9f / curveBottomY;
                        } else {
                            //刚好等于curveBottomY的时候，即1x
                        }

                        speeds.set(i, s);
                        i++;
                    }
                }else{
                    for (y = P1.y; y <= P4.y; y++) {
                        curveValues.set(i, y);

                        // 计算倍速值
                        int delta = y - curveBottomY;

                        //0.1 - 10
                        //1 - 1x
                        float s = 1.0f;

                        if (delta < 0) {
                            s = Math.abs(delta) * 9.0f / curveBottomY + 1.0f;
                        } else if (delta > 0) {
                            s = 1.0f - delta * 0.9f / curveBottomY;
                        } else {
                            //刚好等于curveBottomY的时候，即1x
                        }

                        speeds.set(i, s);
                        i++;
                    }
                }
            } else {
                step = (float) 1.0 / count;

                for (double t = step; t < step + 1.0; t += step) {
                    y = (int) (P1.y * (1 - t) * (1 - t) * (1 - t)
                            + 3 * P2.y * t * (1 - t) * (1 - t)
                            + 3 * P3.y * t * t * (1 - t)
                            + P4.y * t * t * t);

                    curveValues.set(i, y);

                    // 计算倍速值
                    int delta = y - curveBottomY;

                    //0.1 - 10
                    //1 - 1x
                    float s = 1.0f;

                    if (delta < 0) {
                        s = Math.abs(delta) * 9.0f / curveBottomY + 1.0f;
                    } else if (delta > 0) {
                        s = 1.0f - delta * 0.9f / curveBottomY;
                    } else {
                        //刚好等于curveBottomY的时候，即1x
                    }

                    speeds.set(i, s);

                    i++;
                }
            }
        }

        Logger.log(logTag, "mYCoordinateSpeeds.size = " + speeds.size());
        Logger.log(logTag, "mFrameContinuousTimes.size = " + frameTimes.size());
        Logger.log(logTag, "mVarFrameContinuousTimes.size = " + varFrameTimes.size());

        // 游标法更新时间
        int cursorIndex = 0;
        // Columns map to frames in proportion: tempIndex = frameCount * j / curveWidth, so with
        // 300 frames and width 600, columns 0 and 1 both hit frame 0 and column 599 hits frame
        // 299; columns past curveWidth land beyond the last frame and are skipped below.
        for(int j = 0; j < speeds.size(); j++){
            int tempIndex = frameTimes.size() * j / curveWidth;

            if(tempIndex >= frameTimes.size()) {
                continue;
            }

            // Dividing the original gap by the speed shortens it when the speed is above 1x; a
            // 33333 µs gap at 2x becomes 16666 µs; for frame 0 it is the first frame's absolute
            // time that gets scaled.
            Long newTime = (long) (frameTimes.get(tempIndex).getBufferInfo().presentationTimeUs
                / speeds.get(j));

            // When columns are fewer than frames the index jumps; with 1200 frames and width 600,
            // column 1 gives tempIndex 2 from cursor 0, so frames 0 and 1 take that newTime and
            // frame 2 is written by the next column's range.
            if(tempIndex - cursorIndex > 1){
                for(int m = cursorIndex; m < tempIndex; m++){
                    varFrameTimes.get(m).getBufferInfo().presentationTimeUs = newTime;
                }
            }else{
                // When several columns map to one frame, the last of them sets its gap.
                varFrameTimes.get(tempIndex)
                        .getBufferInfo().presentationTimeUs = newTime;
            }

            cursorIndex = tempIndex;
        }

        Long totalTime = 0l;

        ArrayList<BufferHolder> trimFrames = new ArrayList<>();

        // A running sum turns gaps back into timestamps; gaps 0, 16666, 16666 become 0, 16666,
        // 33332, written into new holders so varFrameTimes keeps its gaps for the next drag.
        for(int m = 0; m < varFrameTimes.size(); m++){

            totalTime += varFrameTimes.get(m).getBufferInfo().presentationTimeUs;

            Logger.log(logTag,"i = " + m);

            BufferHolder bh = new BufferHolder();
            bh.index = varFrameTimes.get(m).getIndex();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            bufferInfo.offset = varFrameTimes.get(m).getBufferInfo().offset;
            bufferInfo.size = varFrameTimes.get(m).getBufferInfo().size;
            bufferInfo.flags = varFrameTimes.get(m).getBufferInfo().flags;
            bufferInfo.presentationTimeUs = totalTime;

            bh.bufferInfo = bufferInfo;

            trimFrames.add(bh);
        }

        Logger.log(logTag, "total time = " + totalTime);

        Collections.sort(trimFrames, new ValueComparator());

        // Replaces the video's trim frames, which getVariableFrames and exportVariableVideo read.
        videoFile.setTrimFrames(trimFrames);

    }

    public void exportVariableVideo(){

        if(videoFile == null){
            return;
        }

        // 导出的路径
        int index = filePath.lastIndexOf(".");
        // The extension is stripped only if the last dot comes after the last separator:
        // /sdcard/a.b/clip.mp4 becomes /sdcard/a.b/clip_var.mp4, while /sdcard/a.b/clip becomes
        // /sdcard/a.b/clip_var.mp4 by appending.
        outputPath = (index > filePath.lastIndexOf(File.separatorChar) ? filePath.substring(0, index) : filePath)
                + "_var" + ".mp4";

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    File output = new File(outputPath);
                    if (output.exists()) {
                        // An earlier export at the same path is deleted before writing; errors are
                        // printed and there is no completion callback.
                        output.delete();
                    }
                    if (videoFile != null) {
                        File input = new File(filePath);
                        // Exports with the retimed list from the last adjustCurve call.
                        videoFile.exportVideo(input, output, videoFile.getTrimFrames());
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }

            }
        };

        thread.start();
    }

    public void setPoints(ArrayList<Point> points) {
        this.points = points;
    }

    /**
     * onVideoLoaded gets three nulls when the path is empty or the file is missing; after a
     * successful open it gets the video and two separately sorted copies of its frames.
     */
    public interface LoadCallback{
        void onVideoLoaded(VideoFile videoFile,
                           ArrayList<BufferHolder> keyFrames,
                           ArrayList<BufferHolder> varKeyFrames);

        void onReset();
    }

    public int mIndex = -1;

    /**
     * Time each curve sample covers; with a 10,000,000 µs video and 500 speeds it is 20,000 µs.
     */
    public long frameDurationUs = 0;

    public long startTimeUs = 0;

    public void computeAverageSpeeds(){
        // Needs videoFile loaded and speeds non-empty, since the gap below divides by the speed
        // count and an empty list throws ArithmeticException.
        Logger.log(logTag,"startSpeedPlay");
        //这一帧的持续播放时间
        frameDurationUs = (int)(videoFile.getDuration() / speeds.size());

        averageSpeeds.clear();

        // gap is speeds.size() / speeds.size(), which is 1 for any non-empty list, so each window
        // holds one sample and averageSpeeds ends as an element-by-element copy of speeds.
        int gap = speeds.size() / speeds.size();
        for(int index = 0; index < speeds.size();){
            int count = 0;
            float sum = 0.0f;
            // The else branch takes the last, possibly shorter, window up to the end of the list.
            if(index + gap < speeds.size()){
                for(int i = index; i < index + gap; i++){
                    sum += speeds.get(i);
                    count++;
                }
            }else{
                for(int i = index; i < speeds.size(); i++){
                    sum += speeds.get(i);
                    count++;
                }
            }
            index += gap;
            averageSpeeds.add(sum / count);
        }
    }

    /**
     * Mean speed per window of gap samples, rebuilt on each computeAverageSpeeds call.
     */
    public ArrayList<Float> averageSpeeds = new ArrayList<>();

}
