/*
 * Persists a list of VideoTime records as a JSON array in a text file through Gson, with load and
 * save reading and writing the same file name. load gives an empty list when the file is missing
 * or its text is empty, so a first run needs no special case.
 */
package app.common;

import com.google.common.reflect.TypeToken;
import com.pelrono.dratanix.activitys.cameraAbout.album.model.VideoTime;

import app.buffer.LogUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：用来 保存视频时间的 存储类</p>
 */
public class VideoTimeStore {

    public final static String TAG = "z";

    public static ArrayList<VideoTime> load(final String fileName) {
        ArrayList<VideoTime> videoTimes = new ArrayList<>();
        File videoThumbnail = new File(fileName);

        LogUtils.debug(TAG, "videoTimes path = " + videoThumbnail.getAbsolutePath());

        if (videoThumbnail.exists()) {
            String jsonStr = ImageSaver.readText(videoThumbnail);
            if (jsonStr == null || jsonStr.isEmpty())
                return videoTimes;
            // The anonymous TypeToken subclass captures the generic element type, so Gson builds
            // VideoTime objects instead of generic maps.
            Type dataType = new TypeToken<List<VideoTime>>() {
            }.getType();

            videoTimes = new com.google.gson.Gson().fromJson(jsonStr, dataType);
        }
        return videoTimes;
    }

    public static void save(final String fileName, final List<VideoTime> videoTimes) {
        Type type = new TypeToken<ArrayList<VideoTime>>() {
        }.getType();

        // Serialised as ArrayList<VideoTime> while load reads List<VideoTime>; both are plain JSON
        // arrays, so the formats match.
        String jsonStr = new com.google.gson.Gson().toJson(videoTimes, type);

        if (jsonStr != null)
            ImageSaver.writeText(fileName, jsonStr);
    }
}
