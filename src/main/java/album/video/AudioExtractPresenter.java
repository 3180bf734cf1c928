/*
 * Lists album videos, lets the user check one of them and extracts its audio track into a file
 * under the app's external files directory, reporting outcomes to a weakly held view.
 * registerLoader makes this the listener of AlbumVideoModel; onLoadFinish then asks the loader to
 * filter by startTime and MAX_DURATION, and onFilterFinish copies the result into thumbnails and
 * the adapter. Item clicks keep only the clicked path checked and remember it in
 * selectedThumbnail, which extractAudio reads. Converter callbacks are posted to the main thread,
 * while loader callbacks call the view directly; setStartTime must come before onLoadFinish, which
 * reads it.
 */
package album.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.album.ui2.AlbumSection;
import app.buffer.LogUtils;
import app.ui.callback.ItemActionListener;
import converter.AudioConverter;

import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 音频提取Presenter - 管理数据和业务逻辑
 */
public class AudioExtractPresenter implements ItemActionListener, AudioConverter.ConvertListener, AlbumVideoModel.ModelListener {
    /**
     * Receives the presenter's outcomes; every call is skipped when no view was set or the view
     * has been collected.
     */
    public interface AudioExtractView {
        void onDataRefreshed();

        void onLoadingStarted();

        void onCheckedChanged(boolean isChecked);

        void onThumbnailSelected(int position, AlbumItemThumbnailModel item);

        void onExtractionFailed();

        void onFileMissing();

        void onNoAudioTrack();

        void onExtractionStarted();

        void onMusicExtracted(JXMusicModel music);

        void onConversionFailed();
    }
    public static final String TAG = "a";

    /**
     * 20 * 60 * 1000 = 1,200,000, passed together with startTime to the loader's duration filter.
     */
    public static final long MAX_DURATION = 20 * 60 * 1000L;

    public Context context;
    /**
     * Starts empty and is replaced, not mutated, by onFilterFinish; the adapter is built on
     * whichever list is current when getOrCreateAdapter first runs.
     */
    public ArrayList<AlbumItemThumbnailModel> thumbnails = new ArrayList<>();
    public AlbumSection adapter;
    /**
     * Weak so the presenter does not keep the view alive; every use checks both the reference and
     * its referent for null.
     */
    public WeakReference<AudioExtractView> viewRef;
    /**
     * Bound to the main looper; converter callbacks and adapter refreshes are posted here so they
     * reach the UI on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public AudioConverter audioConverter;
    public long startTime;
    public AlbumVideoModel mediaLoader;
    public ArrayList<JXMireLorModel> mirrorModels;
    public int selectedIndex;
    public String folderPath;
    /**
     * The thumbnail last checked by a click; cleared when a click unchecks or a load finishes, and
     * read by extractAudio.
     */
    public AlbumItemThumbnailModel selectedThumbnail;

    public AudioExtractPresenter(Context context) {
        this.context = context;
        audioConverter = new AudioConverter(this);
        mediaLoader = new AlbumVideoModel();
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setMirrorModels(ArrayList<JXMireLorModel> models) {
        mirrorModels = models;
    }

    public void setView(AudioExtractView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onLoadFinish() {
        // A new load invalidates the previous selection before filtering starts.
        selectedThumbnail = null;
        mediaLoader.filterByDuration(startTime, MAX_DURATION);
    }

    @Override
    public void onFilterFinish() {
        // The filtered list replaces thumbnails; updateItems is needed because an existing adapter
        // still holds the previous list.
        thumbnails = (ArrayList<AlbumItemThumbnailModel>) mediaLoader.getVideos();

        if (adapter != null) {
            adapter.updateItems(thumbnails);
        }

        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onDataRefreshed();
        }
    }

    @Override
    public void onItemClick(Object item, View view, int position) {
        AlbumItemThumbnailModel thumbnail = (AlbumItemThumbnailModel) item;
        // The item is expected to carry its new checked state already; this method reacts to that
        // state rather than toggling it.
        boolean isChecked = thumbnail.isChecked;

        if (isChecked) {
            if (thumbnails == null || thumbnails.isEmpty()) {
                return;
            }

            selectedThumbnail = thumbnail;

            String selectedPath = thumbnail.path;
            // Matching by path leaves only the clicked video checked: with A, B and C listed and B
            // clicked, A and C become false and B true.
            for (AlbumItemThumbnailModel item2 : thumbnails) {
                if (item2.path.equals(selectedPath)) {
                    item2.isChecked = thumbnail.isChecked;
                } else {
                    item2.isChecked = false;
                }
            }

            refreshAdapter();
        } else {
            // Unchecking clears only the selection; other items are left as they are.
            selectedThumbnail = null;
        }

        // Reached for both states, except when a check arrives while the list is empty.
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onCheckedChanged(isChecked);
        }
    }

    @Override
    public void onItemLongClick(Object item, View view, int position) {
        if (viewRef != null && viewRef.get() != null) {
            AlbumItemThumbnailModel thumbnail = (AlbumItemThumbnailModel) item;
            viewRef.get().onThumbnailSelected(position, thumbnail);
        }
    }

    @Override
    public void onConvertStart() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The reference is read again inside the Runnable because the view may be
                    // collected between posting and running.
                    AudioExtractView view = viewRef != null ? viewRef.get() : null;
                    if (view != null) {
                        view.onExtractionStarted();
                    }
                }
            });
        }
    }

    @Override
    public void onConverted(String audioName, String audioPath, String videoPath, long duration) {
        // -1 is the converter's failure marker; any other duration is treated as success.
        if (duration == -1) {
            if (viewRef != null && viewRef.get() != null && mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AudioExtractView view = viewRef != null ? viewRef.get() : null;
                        if (view != null) {
                            view.onExtractionFailed();
                        }
                    }
                });
            }
            return;
        }

        if (viewRef != null && viewRef.get() != null) {
            // Built before posting so the Runnable only delivers it; the source video path and
            // output name are passed with the duration.
            JXMusicModel model = new JXMusicModel(videoPath, audioName, duration);

            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AudioExtractView view = viewRef != null ? viewRef.get() : null;
                        if (view != null) {
                            view.onMusicExtracted(model);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoadStart() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onLoadingStarted();
        }
    }

    /**
     * Created lazily once over the current thumbnails with this presenter as the click listener;
     * later lists reach it through updateItems.
     */
    public AlbumSection getOrCreateAdapter() {
        if (adapter == null) {
            adapter = new AlbumSection(thumbnails, this);
        }
        return adapter;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public ArrayList<AlbumItemThumbnailModel> getThumbnails() {
        return thumbnails;
    }

    /**
     * The listener is set before saveVideoTimes so that the load callbacks reach this presenter.
     */
    public void registerLoader() {
        mediaLoader.setListener(this);
        mediaLoader.saveVideoTimes(context);
    }

    public ArrayList<JXMireLorModel> getMirrorModels() {
        return mirrorModels;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public boolean hasCheckedThumbnail() {
        if (thumbnails == null || thumbnails.isEmpty()) {
            return false;
        }

        for (AlbumItemThumbnailModel thumbnail : thumbnails) {
            if (thumbnail.isChecked) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查视频是否有音频轨道
     */
    public final boolean hasAudioTrack(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is reported as the string "yes"; null or any other value counts as no audio
        // track.
        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        return hasAudio != null && hasAudio.equals("yes");
    }

    public void refreshAdapter() {
        if (mainHandler != null) {
            // Posted so that notifyDataSetChanged runs on the main thread whichever thread calls
            // this.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * 提取音频
     */
    public void extractAudio() {
        // Both guards matter: after an extraction clearChecked unchecks the item but leaves
        // selectedThumbnail set, so a repeated call stops at the isChecked check.
        if (selectedThumbnail == null) {
            return;
        }

        if (!selectedThumbnail.isChecked) {
            return;
        }

        String videoPath = selectedThumbnail.path;

        File videoFile = new File(videoPath);
        // The view is told and nothing else happens when the file is gone.
        if (!videoFile.exists()) {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onFileMissing();
            }
            return;
        }

        if (!hasAudioTrack(videoPath)) {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onNoAudioTrack();
            }
            return;
        }

        // Output goes to a NORTHWIND subfolder of the app's external files directory; mkdir
        // creates only that last level.
        String audioFolderPath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "NORTHWIND";

        File audioFolder = new File(audioFolderPath);
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }

        long duration = selectedThumbnail.duration;
        // Takes from the last separator, inclusive, to the last dot: "/sdcard/DCIM/clip.mov" gives
        // "/clip", so audioName ends in "NORTHWIND/clip.mp4".
        String videoName = videoPath.substring(videoPath.lastIndexOf(File.separator), videoPath.lastIndexOf("."));
        String audioName = audioFolderPath + videoName + ".mp4";

        LogUtils.debug(TAG, "videoName = " + videoPath);
        LogUtils.debug(TAG, "audioName = " + audioName);

        File audioFile = new File(audioName);
        // An earlier extraction of the same video is reused: the view gets the model at once, on
        // the calling thread, and no conversion runs.
        if (audioFile.exists()) {
            if (viewRef != null && viewRef.get() != null) {
                JXMusicModel model = new JXMusicModel(videoPath, audioName, duration);
                viewRef.get().onMusicExtracted(model);
            }
        } else {
            convertToAudio(videoPath, audioName);
        }

        // Runs whether the result was reused or a conversion was only started, so the list is
        // unchecked before any conversion finishes.
        clearChecked();
    }

    public void clearChecked() {
        if (thumbnails != null && !thumbnails.isEmpty()) {
            for (AlbumItemThumbnailModel thumbnail : thumbnails) {
                thumbnail.isChecked = false;
            }
            refreshAdapter();
        }
    }

    public void onStateChanged(int state) {
        // Only hiding detaches the loader listener; becoming visible again needs another
        // registerLoader call.
        if (state == View.GONE || state == View.INVISIBLE) {
            mediaLoader.setListener(null);
        }
    }

    /**
     * 转换为音频
     */
    public final void convertToAudio(String videoPath, String audioPath) {
        if (audioConverter == null) {
            return;
        }

        // A probe result of -1 is reported to the view at once and no conversion is started.
        long probe = audioConverter.probe(videoPath);
        if (probe == -1) {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onConversionFailed();
            }
        } else {
            // Source and output are set before start; the result then arrives through
            // onConvertStart and onConverted.
            audioConverter.setSource(videoPath);
            audioConverter.setOutput(audioPath);
            audioConverter.start();
        }
    }

    public void setSelectedThumbnail(AlbumItemThumbnailModel thumbnail) {
        this.selectedThumbnail = thumbnail;
    }

    /**
     * selectedIndex and folderPath are only stored here for their getters; nothing in this class
     * reads them.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setFolderPath(String path) {
        this.folderPath = path;
    }
}
