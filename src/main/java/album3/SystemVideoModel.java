/*
 * Sits between a view and the shared presenter. saveVideoTimes starts a load with a time-store
 * path under the app's external files directory. filterVideos forwards a duration range, and the
 * filtered list that comes back is kept. Presenter callbacks are passed on to a weakly held
 * ViewCallback, arriving on the main looper where the loader posts them.
 */
package album3;

import android.content.Context;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.gl.Logger;

public class SystemVideoModel implements SystemVideoPresenter.PresenterCallback {
    public static final String TAG = "d";

    public List<AlbumItemThumbnailModel> videos;
    public WeakReference<ViewCallback> viewRef;
    /**
     * saveVideoTimes builds the store path from this name as "<external files
     * dir>/sysVideoTimes.json".
     */
    public static String  videoTimeFileName="sysVideoTimes";
    public interface ViewCallback {
        void onViewVideosReady();

        void onViewLoadStarted();

        void onViewLoadFinished();
    }

    @Override
    public void onVideosReady(ArrayList<AlbumItemThumbnailModel> videos) {
        // Keeps the filtered, newest-first list from the latest filter; getVideos returns null
        // until a filter has finished.
        this.videos = videos;
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onViewVideosReady();
        }
    }

    @Override
    public void onLoadStarted() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onViewLoadStarted();
        }
    }

    @Override
    public void onLoadFinished() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onViewLoadFinished();
        }
    }

    public List<AlbumItemThumbnailModel> getVideos() {
        return videos;
    }

    public void filterVideos(long startMs, long endMs) {
        SystemVideoPresenterProvider.getPresenter().filterByDuration(startMs, endMs);
    }

    public void saveVideoTimes(Context context) {
        String videoTimePath = context.getExternalFilesDir("").getAbsolutePath() + File.separator+videoTimeFileName+".json";
        Logger.info(TAG, "videoTimePath = " + videoTimePath);
        // Starts a full load with this object as the presenter callback, replacing any earlier
        // callback.
        SystemVideoPresenterProvider.getPresenter().loadVideos(context,videoTimePath,this);
    }

    public void setListener(ViewCallback callback) {
        // Replaces any earlier view; it is held weakly, so the view must be referenced elsewhere
        // to receive callbacks.
        viewRef = new WeakReference<>(callback);
    }
}
