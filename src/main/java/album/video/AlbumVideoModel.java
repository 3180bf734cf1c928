/*
 * Top of the album video chain. saveVideoTimes builds the cache path and starts a load through the
 * shared presenter, passing itself as the presenter's listener. Presenter callbacks are relayed to
 * a weakly held ModelListener, and onFilterFinish also keeps the filtered list for getVideos.
 */
package album.video;

import android.content.Context;

import app.buffer.LogUtils;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统相册视频列表
 */
public class AlbumVideoModel implements AlbumVideoPresenter.PresenterListener {

    private static final String TAG = "d";

    /**
     * 过滤后的列表数据
     */
    private List<AlbumItemThumbnailModel> videos;

    // 加载系统相册视频列表
    public interface ModelListener {
        void onLoadStart();

        void onLoadFinish();

        void onFilterFinish();
    }

    /**
     * Base name of the cache file; saveVideoTimes appends .json to it.
     */
    private static String fileName = "sysVideoTimes";

    @Override
    public void onFilterFinish(ArrayList<AlbumItemThumbnailModel> videoModels) {
        // Stores the filtered list before notifying, so the listener can read it through getVideos
        // straight away.
        videos = videoModels;
        if (listener != null && listener.get() != null) {
            listener.get().onFilterFinish();
        }
    }

    @Override
    public void onLoadStart() {
        if (listener != null && listener.get() != null) {
            listener.get().onLoadStart();
        }
    }

    @Override
    public void onLoadFinish() {
        if (listener != null && listener.get() != null) {
            listener.get().onLoadFinish();
        }
    }

    /**
     * 视频列表数据
     */
    public List<AlbumItemThumbnailModel> getVideos() {
        return videos;
    }

    /**
     * 过滤
     */
    public void filterByDuration(long duration, long allVideoDuration) {
        // Results arrive later through onFilterFinish, not as a return value.
        AlbumVideoPresenterProvider.get().filterByDuration(duration, allVideoDuration);
    }

    // 加载系统相册视频列表
    public void saveVideoTimes(Context context) {
        // The cache file sits in the app's external files directory, as sysVideoTimes.json.
        String videoTimePath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + fileName + ".json";
        LogUtils.debug(TAG, "videoTimePath = " + videoTimePath);
        AlbumVideoPresenterProvider.get().loadSystemVideos(context, videoTimePath, this);
    }

    /**
     * Held weakly, so a ModelListener referenced only here is collected and then gets no
     * callbacks.
     */
    private WeakReference<ModelListener> listener;

    public void setListener(ModelListener listener) {
        this.listener = new WeakReference<>(listener);
    }
}
