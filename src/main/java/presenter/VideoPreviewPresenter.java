package presenter;

import android.content.Context;

import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.PageSnapHelper;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * State of the album-video preview of the smart templates: the templates and the template position
 * the preview was opened for (with its title and time), the album videos shown and the one on
 * screen. Adding (or removing) the video on screen returns to the video list.
 */
public class VideoPreviewPresenter {

    public interface PresenterCallback extends PageSnapHelper.PositionListener {
        void onPreviousClick();
    }

    public final Context context;
    public WeakReference<PresenterCallback> viewRef;
    public ArrayList<JXMireLorModel> mirrorModels;
    public int position;
    public String title;
    public long timestamp;
    public ArrayList<AlbumItemThumbnailModel> thumbnails = new ArrayList<>();
    public AlbumItemThumbnailModel currentThumbnail;
    public int currentPosition = -1;

    public VideoPreviewPresenter(Context context) {
        this.context = context;
    }

    public void attachView(PresenterCallback view) {
        viewRef = new WeakReference<>(view);
    }

    public void setMirrorModels(ArrayList<JXMireLorModel> mirrorModels) {
        this.mirrorModels = mirrorModels;
    }

    public ArrayList<JXMireLorModel> getMirrorModels() {
        return mirrorModels;
    }

    /** The template position the preview was opened for. */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getCurrentPosition() {
        return position;
    }

    /** The index of the album video on screen. */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getSelectedPosition() {
        return currentPosition;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setThumbnailList(ArrayList<AlbumItemThumbnailModel> thumbnails) {
        if (thumbnails != null) {
            this.thumbnails = thumbnails;
        }
    }

    public ArrayList<AlbumItemThumbnailModel> getThumbnails() {
        return thumbnails;
    }

    public void setCurrentThumbnail(AlbumItemThumbnailModel currentThumbnail) {
        this.currentThumbnail = currentThumbnail;
    }

    public void onCheckedChanged(boolean checked) {
        if (currentThumbnail != null) {
            currentThumbnail.setChecked(checked);
        }
    }

    public void onAddClicked() {
        if (currentThumbnail != null) {
            currentThumbnail.setChecked(!currentThumbnail.isChecked());
        }
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onPreviousClick();
        }
    }
}
