/*
 * Persists a list of VideoTime records as JSON text at a given path and reads it back with Gson.
 */
package app.util;

import com.google.common.reflect.TypeToken;
import com.pelrono.dratanix.activitys.cameraPage.album.model.VideoTime;

import app.gl.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoTimeStore {
    public static final String TAG = "z";

    /**
     * A missing file or empty text yields an empty list rather than null.
     */
    public static ArrayList<VideoTime> loadVideoTimes(String path) {
        ArrayList<VideoTime> videoTimes = new ArrayList<>();
        File fs = new File(path);
        Logger.info(TAG, "videoTimes path = " + fs.getAbsolutePath());
        if (fs.exists()) {
            String json = FileSaver.readFileText(fs);
            if (json != null && !json.isEmpty()) {
                // The anonymous TypeToken subclass carries the generic element type, which Gson
                // needs in order to build VideoTime objects instead of plain maps.
                videoTimes = new Gson().fromJson(json, new TypeToken<List<VideoTime>>(){}.getType());
            }
        }
        return videoTimes;
    }

    public static void saveVideoTimes(String path, List<VideoTime> videoTimes) {
        Gson gsonHelper = new Gson();

        String json = gsonHelper.toJson(videoTimes, new TypeToken<ArrayList<VideoTime>>() {}.getType());
        if (json != null) {
            FileSaver.writeTextFile(path, json);
        }
    }
}
