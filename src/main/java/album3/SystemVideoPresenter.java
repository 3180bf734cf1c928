/*
 * Relays between the loader and a single PresenterCallback. loadVideos registers the callback and
 * starts a load with this presenter as the loader's callback. Loader events are forwarded
 * unchanged, except that onFilterFinished reaches the callback as onVideosReady. One shared
 * instance is returned by getInstance.
 */
package album3;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SystemVideoPresenter implements SystemVideoLoader.LoadCallback {

    public final SystemVideoLoader loader;
    public static SystemVideoPresenter instance;
    /**
     * Replaced on each loadVideos call and held weakly; events are dropped while it is unset or
     * collected.
     */
    public WeakReference<PresenterCallback> listenerRef;

    public interface PresenterCallback {
        void onVideosReady(ArrayList<AlbumItemThumbnailModel> videos);

        void onLoadStarted();

        void onLoadFinished();
    }

    public SystemVideoPresenter(@NonNull SystemVideoLoader loader) {
        this.loader = loader;
    }

    /**
     * The loader argument is used only on the first call; later calls return the existing instance
     * whatever loader is passed.
     */
    public static SystemVideoPresenter getInstance(SystemVideoLoader podcastVideoLoader) {
        if (instance == null) {
            instance = new SystemVideoPresenter(podcastVideoLoader);
        }
        return instance;
    }

    @Override
    public void onLoadStarted() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLoadStarted();
        }
    }

    @Override
    public void onLoadFinished() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLoadFinished();
        }
    }

    @Override
    public void onFilterFinished(ArrayList<AlbumItemThumbnailModel> videos) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onVideosReady(videos);
        }
    }

    public void loadVideos(final Context context, final String fileName,PresenterCallback callback) {
        listenerRef = new WeakReference<>(callback);
        // Passes this presenter as the loader's callback, so loader events reach the callback
        // stored on the line above.
        loader.loadSystemVideos(context,fileName,this);
    }

    public void filterByDuration(long startMs, long endMs) {
        loader.filterByDuration(startMs, endMs);
    }

    /**
     * Returns the loader's full, unfiltered list, not the filtered list that reaches
     * onVideosReady.
     */
    public List<AlbumItemThumbnailModel> getVideos() {
        return loader.getVideos();
    }
}
