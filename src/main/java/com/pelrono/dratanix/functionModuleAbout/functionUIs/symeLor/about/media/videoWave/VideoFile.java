/*
 * Reads the first video track of an MP4 file with MediaExtractor, recording the file size,
 * duration and frame rate, and one CodecOutput per sample with offset, size, flags and
 * presentation time. The list is then sorted with PresentationTimeComparator. createFromPath is
 * the entry point: it throws if the file is missing and returns null when the name has no
 * extension or one outside getSupportedExtensions. exportVideo reads the input's video track again
 * and writes each sample into a new MP4 through MediaMuxer. Sample n is stamped with the
 * presentation time of selectedFrames entry n. mSelectedFrames is only stored and returned here;
 * exportVideo takes its selection as a parameter.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoWave;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import media.codec.CodecOutput;
import app.buffer.LogUtils;
import app.sort.PresentationTimeComparator;
import app.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A class for extracting frame data and metadata from a video.
 * Currently only MP4 files are supported.
 */
public class VideoFile {

    // Member variables representing frame data
    public int mFileSize;
    /**
     * Set from the track's KEY_FRAME_RATE during loadFrames.
     */
    public int mFrameRate;
    /**
     * Number of samples read by loadFrames; setFrames does not update it.
     */
    public int mNumFrames;
    /**
     * Track duration from KEY_DURATION, which MediaFormat gives in microseconds.
     */
    public long mDuration;
    /**
     * Never filled by loading; only setWidth sets it.
     */
    public int mWidth;

    // Member variable for video track format
    public MediaFormat mTrackFormat = null;

    public static final String TAG = "VideoFile";

    /**
     * All the frame data we extracted.
     */
    public ArrayList<CodecOutput> mFrames = new ArrayList<CodecOutput>();
    /**
     * 选中的帧数据
     */
    public ArrayList<CodecOutput> mSelectedFrames = new ArrayList<CodecOutput>();

    /**
     * 工厂方法，使用该方法获得视频实例对象，内部会读取数据
     *
     * @param filename      源文件路径
     *
     * @throws FileNotFoundException 文件找不到
     * @throws IOException 生成MediaExtractor时，如果文件不能读取，就会抛出
     * @throws InvalidInputException 如果没有视频track，会抛出
     */
    public static VideoFile createFromPath(String filename)
            throws FileNotFoundException, IOException, InvalidInputException {
        File inputFile = new File(filename);
        if (!inputFile.exists())
            throw new FileNotFoundException(filename);

        String name = inputFile.getName();
        // The lowercased name is split on dots: "Clip.MP4" gives ["clip", "mp4"], while a name
        // with no dot gives one part and a null result.
        String[] components = name.toLowerCase().split("\\.");
        if (components.length < 2) {
            return null;
        }

        List<String> videoExtensions = Arrays.asList(getSupportedExtensions());
        // Only the last part counts, so "a.b.mp4" is accepted.
        if (!videoExtensions.contains(components[components.length - 1])) {
            return null;
        }

        VideoFile video = new VideoFile();
        video.loadFrames(inputFile);
        return video;
    }

    /**
     * 读取视频轨道信息以及所有帧
     * @param inputFile 输入文件
     * @throws FileNotFoundException 文件找不到
     * @throws IOException  设置MediaExtractor数据源失败时抛出
     * @throws InvalidInputException 用于标识没有包含视频流的文件
     */
    @SuppressLint("WrongConstant")
    public final void loadFrames(File inputFile)
            throws FileNotFoundException, IOException, InvalidInputException {
        // A fresh extractor is used for each load and released after the samples are sorted.
        MediaExtractor videoExtractor = new MediaExtractor();
        //选择文件
        mFileSize = (int) inputFile.length();
        videoExtractor.setDataSource(inputFile.getPath());   //设置数据源

        int videoTrackIndex = -1; //标号
        int trackCount = videoExtractor.getTrackCount();
        // The first track whose MIME type starts with "video" is selected; later video tracks are
        // ignored.
        for (int index = 0; index < trackCount; index++) {
            MediaFormat trackFormat = videoExtractor.getTrackFormat(index);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video")) { //找到视频流
                videoTrackIndex = index;
                mTrackFormat = trackFormat;
                videoExtractor.selectTrack(index);
                break;
            }
        }

        // 没有找到视频流时抛出异常
        if (videoTrackIndex == -1) {
            throw new InvalidInputException("No audio track found in " + inputFile);
        }

        //载入时长
        mDuration = mTrackFormat.getLong(MediaFormat.KEY_DURATION);
        String dumpMsg = "video mDuration = " + mDuration;
        LogUtils.debug(TAG,dumpMsg);

        //载入帧率
        mFrameRate = mTrackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        LogUtil.appendAndLog(new StringBuilder("video mFrameRate = "), mFrameRate,TAG);

        //统计帧数
        mNumFrames = 0;
        mFrames.clear();
        // Errors from KEY_MAX_INPUT_SIZE or the read loop are logged, the extractor is released
        // and an IOException is thrown.
        try {
            int sampleSize = 0;
            // Flags are read once, before any sample is advanced, and every stored frame gets that
            // same value.
            int whatSampleFlagDefine = videoExtractor.getSampleFlags();
            int maxInputSize = mTrackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);

            // One buffer sized to KEY_MAX_INPUT_SIZE is reused for each sample, because only the
            // BufferInfo is kept, not the sample bytes.
            ByteBuffer buffer = ByteBuffer.allocate(maxInputSize);
            // readSampleData returns -1 once the selected track has no more samples, which ends
            // the loop.
            while ((sampleSize = videoExtractor.readSampleData(buffer, 0)) != -1) {
                MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                frameInfo.offset = 0;
                frameInfo.size = sampleSize;
                frameInfo.flags = whatSampleFlagDefine;

                //presentationTimeUs
                frameInfo.presentationTimeUs = videoExtractor.getSampleTime();
                LogUtils.debug(TAG, "info.presentationTimeUs = " + frameInfo.presentationTimeUs);
                //保存获得的frame
                CodecOutput frame = new CodecOutput();
                // index records read order. It is kept after sorting, so it can differ from a
                // frame's position in the sorted mFrames.
                frame.index = mNumFrames;
                frame.bufferInfo = frameInfo;
                mFrames.add(frame);

                mNumFrames++;
                videoExtractor.advance();
            }
        }catch (Exception e){
            e.printStackTrace();
            videoExtractor.release();
            throw new IOException("Failed to read video samples from " + inputFile, e);
        }

        LogUtil.appendAndLog(new StringBuilder("video mNumFrames = "),mNumFrames,TAG);

        //排序
        Collections.sort(mFrames, new PresentationTimeComparator());

        videoExtractor.release();
    }

    /**
     * 保存视频
     */
    @SuppressLint("WrongConstant")
    public void exportVideo(File inputFile, File outputFile, ArrayList<CodecOutput> selectedFrames)
            throws FileNotFoundException, IOException, InvalidInputException {
        LogUtils.debug(TAG,"开始生成视频文件...");

        // A second extractor reads the input again; the frames loaded earlier supply no sample
        // data.
        MediaExtractor extractor = new MediaExtractor();
        //选择文件
        mFileSize = (int) inputFile.length();
        extractor.setDataSource(inputFile.getPath());

        int videoTrackIndex = -1;
        int trackCount = extractor.getTrackCount();

        //首先判断是否存在视频流
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video")) {
                videoTrackIndex = i;
                mTrackFormat = format;
                extractor.selectTrack(i);
                break;
            }
        }
        if (videoTrackIndex == -1) {
            throw new InvalidInputException("No audio track found in " + inputFile);
        }

        //然后判断导出路径是否存在，如果存在，删除
        if (outputFile.exists()) {
            outputFile.delete();
        }
        MediaMuxer mediaMuxer = null;
        try {
            // Any existing file at the output path has already been deleted, so the muxer writes a
            // fresh MP4.
            mediaMuxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track must be added with the source format before start(), as MediaMuxer
            // requires.
            int videoTrack = mediaMuxer.addTrack(mTrackFormat);
            mediaMuxer.start();

            //按选中帧的显示时间，将每帧写入目标文件
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.presentationTimeUs = 0;
            int sampleSize = 0;
            int flags = extractor.getSampleFlags();
            int frameInx = 0;
            int maxInputSize = mTrackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            ByteBuffer buffer = ByteBuffer.allocate(maxInputSize);
            // Every input sample is written. Sample n takes selectedFrames.get(n)'s presentation
            // time, so selectedFrames needs an entry for each sample.
            while ((sampleSize = extractor.readSampleData(buffer, 0)) != -1) {    //读取每帧数据到buffer中
                bufferInfo.offset = 0;
                bufferInfo.size = sampleSize;
                // Unlike loadFrames, flags are read again for each sample here.
                bufferInfo.flags = extractor.getSampleFlags();
                bufferInfo.presentationTimeUs = selectedFrames.get(frameInx).getBufferInfo().presentationTimeUs;
                LogUtils.debug(TAG,"info.presentationTimeUs = "+bufferInfo.presentationTimeUs);
                LogUtils.debug(TAG, "frameInx = "+frameInx);

                //将该帧写入到目标文件中
                ++frameInx;
                mediaMuxer.writeSampleData(videoTrack, buffer, bufferInfo);
                extractor.advance();
            }
            extractor.release();
            // Set to null after the successful release, so the catch block does not release it a
            // second time.
            extractor = null;

            mediaMuxer.stop();
            mediaMuxer.release();
            LogUtils.debug(TAG,"生成视频文件成功");
        } catch (Exception e) {
            // Failures in this block are logged, resources are released, and an IOException
            // is thrown so callers know the export did not complete.
            e.printStackTrace();
            LogUtils.debug(TAG,"视频生成失败：" + e.getMessage());
            if (extractor != null) {
                extractor.release();
            }
            // The muxer is stopped and released in the catch block as well, before the failure is
            // rethrown as an IOException.
            if (mediaMuxer != null) {
                mediaMuxer.stop();
                mediaMuxer.release();
            }
            throw new IOException("视频生成失败：" + e.getMessage(), e);
        }
    }

    /** 只支持“.mp4”，其他后缀名直接返回null */
    public static String[] getSupportedExtensions() {
        // "mp4" is the only entry, so createFromPath returns null for every other extension.
        String[] extensions = new String[] {
                "mp4"
        };
        return extensions;
    }

    /**
     * Thrown when the input file has no usable track, so that we know the
     * file failed to load and can report gracefully to the user.
     */
    public class InvalidInputException extends Exception {
        private static final long serialVersionUID = -2505698991597837165L;

        public InvalidInputException(String message) {
            super(message);
        }
    }

    /**
     * In microseconds, as read from KEY_DURATION.
     */
    public long getDuration() {
        return mDuration;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect this object.
     */
    public ArrayList<CodecOutput> getFrames() {
        return mFrames;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int getWidth() {
        return mWidth;
    }

    public ArrayList<CodecOutput> getSelectedFrames() {
        return mSelectedFrames;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setFileSize(int fileSize) {
        this.mFileSize = fileSize;
    }

    public void setFrameRate(int frameRate) {
        this.mFrameRate = frameRate;
    }

    /**
     * Replaces the list but leaves mNumFrames unchanged.
     */
    public void setFrames(ArrayList<CodecOutput> frames) {
        this.mFrames = frames;
    }

    public void setNumFrames(int numFrames) {
        this.mNumFrames = numFrames;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setSelectedFrames(ArrayList<CodecOutput> selectedFrames) {
        this.mSelectedFrames = selectedFrames;
    }
}
