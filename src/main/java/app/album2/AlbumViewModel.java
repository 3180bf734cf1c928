/*
 * Keeps the album picker's grid state on top of the shared AlbumManager2 singleton. It registers
 * itself as that manager's listener in attach, republishes the manager's per-type lists (0 mixed,
 * 1 photos, 2 videos) into three LiveData, and relays manager events to a screen-side
 * AlbumListener and a weakly held PickerCallback. Selection mode lives in the selected flag of the
 * model in chooseTitleLiveData, which is true while checks are shown. It also reads display text
 * for the current item, such as date and time, frame rate and resolution, from the media file
 * itself.
 */
package app.album2;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import album.camera.AlbumManager2;

import app.gl.Logger;

import app.picker.PickerCallback;
import app.util.DateFormatUtils;
import app.util.MediaFileUtils;

public class AlbumViewModel extends ViewModel implements AlbumManager2.AlbumListener {


  /**
   * Index into items; the current-item getters return "" or null whenever it falls outside
   * 0..size-1, including before setItems.
   */
  public int currentIndex;
  public static final String TAG = "a";
  /**
   * Hour:minute format for the time part of getItemDateTimeText; the seconds format below is only
   * handed out by getTimeFormat.
   */
  public SimpleDateFormat timeFormat = DateFormatUtils.createFormat("HH:mm");
  public SimpleDateFormat fullTimeFormat = DateFormatUtils.createFormat("HH:mm:ss");

  public AlbumManager2 albumManager = AlbumManager2.getInstance();

  /**
   * Held weakly, so every use checks get() for null and silently skips the call once the callback
   * is gone.
   */
  public WeakReference<PickerCallback> listenerRef;
  public int sortOrder;
  /**
   * Set by the screen through setItems and used only for current-item lookups; it is separate from
   * the manager's per-type lists.
   */
  public List<AlbumItemThumbnailModel> items;

  public Context context;
  public AlbumListener albumListener;
  /**
   * Album type of the visible tab; checkDate and the long-press handler act on the manager's list
   * for this type.
   */
  public int tabPosition;
  public int mediaType;
  public MutableLiveData<List<AlbumItemModel>> photoLiveData = new MutableLiveData<>();
  public MutableLiveData<List<AlbumItemModel>> videoLiveData = new MutableLiveData<>();
  public MutableLiveData<List<AlbumItemModel>> mixedLiveData = new MutableLiveData<>();
  /**
   * Seeded with a model so getTitleChooseModel has a value to mutate from the first call.
   */
  public MutableLiveData<AlbumItemTitleChooseModel> chooseTitleLiveData = new MutableLiveData<>(new AlbumItemTitleChooseModel());

  /**
   * Rows of the album grid: a date title toggles every item of its date, an item opens the
   * preview, a long press starts selecting.
   */
  public album.AlbumListener<AlbumItemModel> chooseListener = new album.AlbumListener<AlbumItemModel>() {
    // Title rows carry a title model and thumbnail rows a thumbnail model; a title click first
    // copies its selected flag onto the items of its date, then notifies.
    @Override
    public void onItemClick(AlbumItemModel item, View view) {
      if (item == null) return;
      if (item.getAlbumItemTitleModel() != null) {
        checkDate(item);
        if (albumListener != null) albumListener.onTitleToggled(item);
      } else if (item.getAlbumItemThumbnailModel() != null && albumListener != null) {
        // The index comes from the manager's position of this item, so the preview can open at the
        // same place.
        albumListener.onPathSelected(albumManager.indexOfAlbumItem(item), item.getAlbumItemThumbnailModel().getPath());
      }
    }

    @Override
    public void onItemDeselected(AlbumItemModel item) {
    }

    @Override
    public void onItemLongClick(AlbumItemModel item, View view) {
      // Only a long press while checks are hidden enters selection mode on the current tab; a long
      // press during selection does nothing.
      if (item != null && item.getAlbumItemThumbnailModel() != null && !item.getAlbumItemThumbnailModel().isShowCheck()) {
        setItemChecked(false, tabPosition);
      }
    }

    @Override
    public void onItemCheckedChanged(AlbumItemModel item, View view) {
    }

    @Override
    public void onDataClear() {
    }
  };

  /**
   * Every call site null-checks albumListener, so events are dropped before setSelectorListener
   * and after release.
   */
  public interface AlbumListener {
    void onAlbumOpened();

    void onAlbumRefreshed();

    void onPathSelected(int index, String path);

    void onChooseModelChanged(AlbumItemTitleChooseModel chooseModel);

    void onTitleToggled(AlbumItemModel titleModel);

    void onSelectionCleared();
  }

  @Override
  public void onEmpty() {
    if (albumListener != null) albumListener.onSelectionCleared();
  }

  @Override
  public void onLoaded() {
    if (albumListener != null) albumListener.onAlbumRefreshed();
  }

  @Override
  public void onUrisReady(ArrayList<Uri> uris) {
    // Null or empty lists are dropped, so the picker callback only ever sees at least one Uri.
    if (uris == null || uris.size() <= 0) {
      return;
    }
    if (listenerRef != null && listenerRef.get() != null)
      listenerRef.get().onImagesPicked(uris);
  }

  @Override
  public void onCleared() {
    // Reloads only while a screen listener is attached: refresh for mediaType, push all three
    // lists, then report the album as opened.
    if (albumListener != null) {
      albumManager.refreshData(mediaType);
      publishItems();
      albumListener.onAlbumOpened();
    }
  }

  /**
   * The context is only handed to the manager; the context field used by getTabTitles must be set
   * separately through setContext.
   */
  public void attach(Context context, PickerCallback listener) {
    listenerRef = new WeakReference<>(listener);
    albumManager.setContext(context);
    albumManager.addListener(this);
  }

  public void loadAlbumItems(ArrayList<AlbumItemThumbnailModel> modelArrayList, boolean isFromLoadCache) {
    // Unlike addAlbumItems, this passes null or empty lists on to the manager; it only bails out
    // when the callback is gone.
    if (listenerRef == null || listenerRef.get() == null) return;


    albumManager.applyCheckedItems(modelArrayList, isFromLoadCache, sortOrder, listenerRef.get());
  }

  public void addAlbumItems(ArrayList<AlbumItemThumbnailModel> modelArrayList, boolean isFromLoadCache) {
    if (modelArrayList == null || modelArrayList.size() == 0) return;
    if (listenerRef == null || listenerRef.get() == null) return;

    albumManager.dispatchItems(modelArrayList, isFromLoadCache, sortOrder, listenerRef.get());
  }

  public List<AlbumItemThumbnailModel> getItems() {
    return this.items;
  }

  public List<AlbumItemThumbnailModel> getAllItems() {
    // Returns the manager's selected thumbnails, not the items list set on this model.
    return albumManager.getSelectedThumbnails();
  }

  /**
   * Combines the item's date with the file's own last-modified time as HH:mm, so the time part
   * comes from the file rather than the item's date.
   */
  public String getItemDateTimeText() {
    if (items == null) return "";
    if (currentIndex < 0) return "";
    if (items.size() <= currentIndex) return "";
    AlbumItemThumbnailModel item = items.get(currentIndex);
    return DateFormatUtils.formatLocaleDateDots(item.getDate())
      + " " + timeFormat.format(MediaFileUtils.getLastModifiedTime(new File(item.getPath())));
  }

  public AlbumItemThumbnailModel getCurrentItem() {
    if (items == null) return null;
    if (currentIndex < 0) return null;
    if (items.size() <= currentIndex) return null;
    return items.get(currentIndex);
  }

  /**
   * Text of getVideoFrameRate, so a file with no video track or no frame-rate key yields "-1"; ""
   * comes only from a null item or an exception while opening the path.
   */
  public String getFrameRateText(AlbumItemThumbnailModel item) {
    if (item == null) return "";

    try {
      String path = item.getPath();
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(path);

      String frameRate = String.valueOf(getVideoFrameRate(path));

      retriever.release();
      return frameRate;
    } catch (Exception e) {
      Logger.error(TAG, "Exception : " + e.getMessage());
      return "";
    }
  }

  /**
   * Returns width and height joined by "*", for example "1920*1080", or "" when either key is
   * missing or empty.
   */
  public String getResolutionText(AlbumItemThumbnailModel item) {
    if (item == null) return "";
    try {
      String path = item.getPath();
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(path);

      String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      // Released before the checks so the early return does not skip it.
      retriever.release();
      if (width == null || height == null || width.isEmpty() || height.isEmpty()) {
        return "";
      }

      return width + "*" + height;
    } catch (Exception e) {
      Logger.error(TAG, "Exception : " + e.getMessage());
      return "";
    }
  }

  public SimpleDateFormat getTimeFormat() {
    return fullTimeFormat;
  }

  /**
   * Returns the KEY_FRAME_RATE of the first track whose MIME type starts with "video"; for tracks
   * [audio/mp4a-latm, video/avc] index 1 is chosen. The result is -1 for a null or empty path, no
   * video track, a missing key, or an exception, which is only printed.
   */
  public final int getVideoFrameRate(String filePath) {
    int frameRate = -1;

    if (filePath == null || filePath.isEmpty()) {
      return frameRate;
    }

    MediaExtractor mediaExtractor = new MediaExtractor();
    try {
      mediaExtractor.setDataSource(filePath);

      MediaFormat mediaFormat = null;
      int trackCount = mediaExtractor.getTrackCount();

      int videoTrackIndex = 0;
      for (; videoTrackIndex < trackCount; videoTrackIndex++) {
        MediaFormat format = mediaExtractor.getTrackFormat(videoTrackIndex);
        final String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video")) {
          mediaFormat = format;
          mediaExtractor.selectTrack(videoTrackIndex);
          break;
        }
      }

      // The loop reaching trackCount means it never hit break, so there is no video track.
      if (videoTrackIndex == trackCount) {
        mediaExtractor.release();
        return -1;
      }

      if (mediaFormat == null) {
        mediaExtractor.release();
        return -1;
      }

      if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
        frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
      } else {
        frameRate = -1;
      }

      mediaExtractor.release();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return frameRate;
  }

  /**
   * Asks the manager to pop its listener and drops the screen listener so later manager events are
   * no longer relayed.
   */
  public void release() {
    albumManager.popListener();
    albumListener = null;
  }

  public void setCurrentIndex(int index) {
    currentIndex = index;
  }

  public void setItems(List<AlbumItemThumbnailModel> items) {
    this.items = items;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setSelectorListener(AlbumListener albumListener) {
    this.albumListener = albumListener;
  }

  /**
   * Clears every check and the choose state, then loads the album again.
   */
  public void clearSelection() {
    // Types 0 to 2 cover every tab list; checks are reset before the reload so reloaded lists show
    // nothing checked.
    for (int type = 0; type < 3; type++) {
      albumManager.resetSelection(albumManager.getItemsByType(type), false);
    }
    getTitleChooseModel().setSelected(false);
    albumManager.loadData();
  }

  /**
   * Tab order follows the album types: 0 all, 1 photos, 2 videos.
   */
  public String[] getTabTitles() {
    return new String[]{context.getString(R.string.album_thumbnail_tabAll), context.getString(R.string.album_photo), context.getString(R.string.album_thumbnail_tabVideo)};
  }

  /**
   * selecting true leaves the selection (checks hidden), false starts it (checks shown).
   */
  public void setItemChecked(boolean selecting, int albumType) {
    // With selecting false the checks are shown and the choose model becomes selected; with true
    // both are turned off. The listener is told last, so it sees the updated model.
    albumManager.toggleSelection(selecting, albumType);
    albumManager.getSelectedThumbnailsByTab(albumType);
    AlbumItemTitleChooseModel chooseModel = getTitleChooseModel();
    chooseModel.setSelected(!selecting);
    if (albumListener != null) albumListener.onChooseModelChanged(chooseModel);
  }

  /**
   * Same as setItemChecked(true, albumType) but without telling the screen listener.
   */
  public void hideChecks(int albumType) {
    albumManager.toggleSelection(true, albumType);
    getTitleChooseModel().setSelected(false);
  }

  /**
   * Walks the rows after the title in the current tab's list, stopping at the next title or the
   * end, and sets each item's check to the title's selected flag.
   */
  public final void checkDate(AlbumItemModel titleItem) {
    List<AlbumItemModel> list = albumManager.getItemsByType(tabPosition);
    boolean selected = titleItem.getAlbumItemTitleModel().getAlbumItemTitleChooseModel().isSelected();
    // For [T1, a, b, T2, c], T1 gives i = 1, 2 and stops at T2; a title not in the list gives
    // indexOf -1, so i starts at 0 and the i > 0 test ends the loop at once.
    for (int i = list.indexOf(titleItem) + 1; i > 0 && i < list.size() && list.get(i).getAlbumItemTitleModel() == null; i++) {
      list.get(i).getAlbumItemThumbnailModel().setChecked(selected);
    }
  }

  public void attachSelector(int albumType, PickerCallback callback) {
    albumManager.confirmSelection(albumType, callback);
  }

  public void handleDeleteResult(int albumType, PickerCallback callback) {
    albumManager.updateSelection(albumType, callback);
  }

  public void loadAlbum(boolean refresh, int albumType) {
    // Refresh is optional, but all three LiveData are always republished.
    if (refresh) albumManager.refreshData(albumType);
    publishItems();
  }

  public final void publishItems() {
    // Order matches getTabTitles: 0 mixed, 1 photos, 2 videos; LiveData.setValue has to run on the
    // main thread.
    mixedLiveData.setValue(albumManager.getItemsByType(0));
    photoLiveData.setValue(albumManager.getItemsByType(1));
    videoLiveData.setValue(albumManager.getItemsByType(2));
  }

  public AlbumItemTitleChooseModel getTitleChooseModel() {
    // Callers mutate this model in place; LiveData does not notify observers of in-place changes,
    // so they learn of them only through onChooseModelChanged or their own reads.
    return chooseTitleLiveData.getValue();
  }

  public MutableLiveData<AlbumItemTitleChooseModel> getChooseTitleLiveData() {
    return chooseTitleLiveData;
  }

  public MutableLiveData<List<AlbumItemModel>> getPhotoLiveData() {
    return photoLiveData;
  }

  public MutableLiveData<List<AlbumItemModel>> getVideoLiveData() {
    return videoLiveData;
  }

  public MutableLiveData<List<AlbumItemModel>> getMixedLiveData() {
    return mixedLiveData;
  }

  public album.AlbumListener<AlbumItemModel> getChooseListener() {
    return chooseListener;
  }

  public int getTabPosition() {
    return tabPosition;
  }

  public void setTabPosition(int tabPosition) {
    this.tabPosition = tabPosition;
  }

  public void setMediaType(int mediaType) {
    this.mediaType = mediaType;
  }
}
