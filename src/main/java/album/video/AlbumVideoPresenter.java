/*
 * Forwards load, filter and list requests to the shared AlbumVideoLoader and relays the loader's
 * three callbacks to a weakly held PresenterListener. loadSystemVideos replaces that listener on
 * each call, then passes this presenter to the loader as its listener. The loader keeps its first
 * live listener, which through the provider is this single presenter.
 */
package album.video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumVideoPresenter implements AlbumVideoLoader.LoadListener {

    /**
     * 系统相册视频列表数据加载类
     */
    private final AlbumVideoLoader model;

    @Override
    public void onLoadStart() {
        if (listener != null && listener.get() != null) {
            listener.get().onLoadStart();
        }
    }

    @Override
    public void onLoadFinish() {
        // 1 获取系统相册视频时间，加载结束
        if (listener != null && listener.get() != null) {
            listener.get().onLoadFinish();
        }
    }

    @Override
    public void onFilterFinish(ArrayList<AlbumItemThumbnailModel> videoModels) {
        if (listener != null && listener.get() != null) {
            listener.get().onFilterFinish(videoModels);
        }
    }

    public interface PresenterListener {
        void onLoadStart();

        void onLoadFinish();

        void onFilterFinish(ArrayList<AlbumItemThumbnailModel> videoModels);
    }

    /**
     * 回调的接口，间接地体现与Model的关联
     */
    private WeakReference<PresenterListener> listener;

    public AlbumVideoPresenter(@NonNull AlbumVideoLoader photoLoader) {
        this.model = photoLoader;
    }

    private static AlbumVideoPresenter instance;

    /**
     * Creates the presenter on the first call only; a loader passed on later calls is ignored, so
     * the first one stays bound.
     */
    public static AlbumVideoPresenter getInstance(AlbumVideoLoader loader) {
        if (instance == null) {
            instance = new AlbumVideoPresenter(loader);
        }
        return instance;
    }

    /**
     * 加载系统相册视频列表
     * @param listener 返回到上层页面
     */
    public void loadSystemVideos(final Context context, final String videoTimePath, PresenterListener listener) {
        // Set before the load starts, so the onLoadStart posted by the loader already finds it.
        this.listener = new WeakReference<>(listener);
        // 获取系统相册视频列表的视频时间，并返回视频列表
        model.loadSystemVideos(context, videoTimePath, this);
    }

    /**
     * 过滤
     */
    public void filterByDuration(long duration, long allVideoDuration) {
        model.filterVideosByDuration(duration, allVideoDuration);
    }

    /**
     * 视频列表数据
     */
    public List<AlbumItemThumbnailModel> getVideos() {
        // Returns the loader's full, unfiltered list, unlike AlbumVideoModel.getVideos, which
        // holds the filtered one.
        return model.getVideoList();
    }
}
