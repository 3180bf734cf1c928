/*
 * Reads the first video track of an MP4 with MediaExtractor and records one BufferHolder per
 * sample (read index, size, flags, presentation time), along with duration, frame rate and file
 * size. open is the entry point: it throws if the file is missing, returns null for a name it does
 * not accept, and otherwise runs parseFile. exportVideo reads the same file's samples again in
 * order and writes them unchanged into a new MP4 with MediaMuxer. Each sample's presentation time
 * is taken from the given frame list by position, so a retimed list changes the output's timing.
 * Only metadata is kept in frames; sample bytes are never stored.
 */
package com.pelrono.dratanix.components.media.videoWave;

import app.gl.Logger;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.sorting.PresentationTimeComparator;

import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import media.BufferHolder;

public class VideoFile {

    public static final String TAG = "VideoFile";

    public MediaFormat trackFormat = null;
    public long durationUs;
    public int frameRate;
    public int numFrames;
    public int selectedCount;
    public int fileSize;
    public ArrayList<BufferHolder> frames = new ArrayList<>();
    public ArrayList<BufferHolder> trimFrames = new ArrayList<>();

    /**
     * Takes the lowercased part after the last dot: "clip.MP4" gives "mp4" and is accepted, while
     * "movie.mp4.bak" gives "bak" and returns null.
     */
    public static VideoFile open(final String filename) throws FileNotFoundException, IOException, InvalidInputException {
        File inputFile = new File(filename);
        VideoFile vFile = null;
        if (!inputFile.exists()) {
            throw new FileNotFoundException(filename);
        }
        // check for supported extensions
        String[] components = inputFile.getName().toLowerCase().split("\\.");
        // A name with no dot splits into one part and returns null instead of throwing.
        if (components.length < 2) {
            return null;
        }
        List<String> allowExtensions = Arrays.asList(getSupportedExtensions());
        if (!allowExtensions.contains(components[components.length - 1])) {
            return null;
        }
        vFile = new VideoFile();
        vFile.parseFile(inputFile);

        return vFile;
    }

    public static String[] getSupportedExtensions() {
        return new String[] { "mp4" };
    }

    @SuppressLint("WrongConstant")
    public final void parseFile(File inputFile) throws FileNotFoundException, IOException, InvalidInputException {
        MediaExtractor extractor = new MediaExtractor();
        fileSize = (int) inputFile.length();
        extractor.setDataSource(inputFile.getPath());
        int numTracks = extractor.getTrackCount();
        // find and select the first video track
        int t = 0;
        // t is declared outside the loop, so t equal to numTracks afterwards means no track
        // matched.
        for ( ; t < numTracks; ++t) {
            MediaFormat format = extractor.getTrackFormat(t);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                trackFormat = format;
                extractor.selectTrack(t);
                break;
            }
        }
        if (t == numTracks) {
            throw new InvalidInputException("No audio track found in " + inputFile);
        }
        // MediaFormat stores the duration in microseconds.
        durationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);
        Logger.debug(TAG, new StringBuilder("video mDuration = ").append(durationUs).toString());
        frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        LogHelper.appendAndLog(new StringBuilder("video mFrameRate = "), frameRate, TAG);
        numFrames = 0;
        frames.clear();
        try {
            int sampleFlags = extractor.getSampleFlags();
            int maxSize = trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            // One buffer sized to the track's maximum input size is reused for every read; only
            // its byte count is kept.
            ByteBuffer inputBuffer = ByteBuffer.allocate(maxSize);
            while (true) {
                int bytesWritten = extractor.readSampleData(inputBuffer, 0);
                // readSampleData returns -1 at the end of the selected track.
                if (bytesWritten == -1) {
                    break;
                }
                // A new BufferInfo for each sample, because each holder keeps its own.
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.offset = 0;
                bufferInfo.size = bytesWritten;
                bufferInfo.flags = sampleFlags;
                bufferInfo.presentationTimeUs = extractor.getSampleTime();
                Logger.debug(TAG, "info.presentationTimeUs = " + bufferInfo.presentationTimeUs);
                BufferHolder vf = new BufferHolder();
                // The read position is stored before sorting, so it survives the reordering below.
                vf.index = numFrames;
                vf.bufferInfo = bufferInfo;
                frames.add(vf);
                numFrames++;

                // advance to the next frame
                extractor.advance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The extractor is released here on failure, and the error is rethrown as an
            // IOException with the cause attached.
            extractor.release();
            throw new IOException("Failed to read video samples from " + inputFile, e);
        }
        LogHelper.appendAndLog(new StringBuilder("video mNumFrames = "), numFrames, TAG);
        // Reorders frames with PresentationTimeComparator; each holder's index still gives its
        // read position.
        Collections.sort(frames, new PresentationTimeComparator());
        // release resources
        extractor.release();
    }

    @SuppressLint("WrongConstant")
    public void exportVideo(File inputFile, File outputFile, ArrayList<BufferHolder> frames) throws FileNotFoundException, IOException, InvalidInputException {
        Logger.debug(TAG, "开始生成视频文件...");
        MediaExtractor extractor = new MediaExtractor();
        fileSize = (int) inputFile.length();
        extractor.setDataSource(inputFile.getPath());
        int numTracks = extractor.getTrackCount();
        // find and select the first video track
        int t = 0;
        for (; t < numTracks; ++t) {
            MediaFormat format = extractor.getTrackFormat(t);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                trackFormat = format;
                extractor.selectTrack(t);
                break;
            }
        }
        if (t == numTracks) {
            throw new InvalidInputException("No audio track found in " + inputFile);
        }

        if (outputFile.exists()) {
            outputFile.delete();
        }

        MediaMuxer mediaMuxer = null;
        try {
            mediaMuxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track is added with the source format, so sample bytes pass through without
            // re-encoding; start must come after addTrack.
            int inTrackIndex = mediaMuxer.addTrack(trackFormat);
            mediaMuxer.start();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.presentationTimeUs = 0;
            int sampleFlags = extractor.getSampleFlags();
            int maxSize = trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            int frameIdx = 0;
            ByteBuffer inputBuffer = ByteBuffer.allocate(maxSize);
            while (true) {
                int bytesWritten = extractor.readSampleData(inputBuffer, 0);
                if (bytesWritten == -1) {
                    break;
                }
                bufferInfo.offset = 0;
                bufferInfo.size = bytesWritten;
                // Flags come from the sample currently being read.
                bufferInfo.flags = extractor.getSampleFlags();
                // The third sample read is written with frames.get(2)'s presentation time.
                bufferInfo.presentationTimeUs = frames.get(frameIdx).getBufferInfo().presentationTimeUs;
                Logger.debug(TAG, "info.presentationTimeUs = " + bufferInfo.presentationTimeUs);
                Logger.debug(TAG, "frameInx = " + frameIdx);
                frameIdx ++;
                mediaMuxer.writeSampleData(inTrackIndex, inputBuffer, bufferInfo);
                // advance to the next frame
                extractor.advance();
            }
            // release resources
            extractor.release();
            // Nulled so the catch block does not release the extractor again.
            extractor = null;
            mediaMuxer.stop();
            mediaMuxer.release();
            // Nulled so the catch block does not stop or release the muxer a second time.
            mediaMuxer = null;
            Logger.debug(TAG, "生成视频文件成功");
        } catch (Exception e) {
            // On failure, whichever of the extractor and muxer is still held is released, and the
            // error is rethrown as an IOException.
            e.printStackTrace();
            Logger.debug(TAG, new StringBuilder("视频生成失败：").append(e.getMessage()).toString());
            if (extractor != null) {
                extractor.release();
            }
            if (mediaMuxer != null) {
                mediaMuxer.stop();
                mediaMuxer.release();
            }
            throw new IOException("Failed to export video to " + outputFile, e);
        }
    }

    /**
     * Microseconds, as read from the track format.
     */
    public long getDuration() { return durationUs; }

    public int getFileSize() { return fileSize; }

    public int getFrameRate() {
        return frameRate;
    }

    public ArrayList<BufferHolder> getFrames() {
        return frames;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public ArrayList<BufferHolder> getTrimFrames() { return trimFrames; }

    public void setDuration(long duration) { this.durationUs = duration; }

    public void setFileSize(int size) { this.fileSize = size; }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setFrames(ArrayList<BufferHolder> frames) {
        this.frames = frames;
    }

    public void setNumFrames(int numFrames) {
        this.numFrames = numFrames;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setTrimFrames(ArrayList<BufferHolder> trimFrames) { this.trimFrames = trimFrames; }

    /**
     * An inner, non-static class, so each instance needs an enclosing VideoFile; the throws in the
     * instance methods supply this implicitly.
     */
    public class InvalidInputException extends Exception {
        private static final long serialVersionUID = -2505698991597837165L;
        public InvalidInputException(String string) {
            super(string);
        }
    }
}
