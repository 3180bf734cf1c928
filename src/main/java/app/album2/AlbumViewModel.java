package app.album2;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.lifecycle.ViewModel;

import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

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

/**
 * Tracks the viewed item list and index, and forwards album results to a weakly held picker
 * callback.
 */
public class AlbumViewModel extends ViewModel implements AlbumManager2.AlbumListener {


  public int currentIndex;
  public static final String TAG = "a";
  /**
   * One SimpleDateFormat per instance, because the class is not thread-safe.
   */
  public SimpleDateFormat timeFormat = DateFormatUtils.createFormat("HH:mm");
  public SimpleDateFormat fullTimeFormat = DateFormatUtils.createFormat("HH:mm:ss");

  public AlbumManager2 albumManager = AlbumManager2.getInstance();

  /**
   * Weak so this model does not keep the callback alive. Every use checks for a cleared reference
   * and returns silently when it is cleared.
   */
  public WeakReference<PickerCallback> listenerRef;
  public int sortOrder;
  public List<AlbumItemThumbnailModel> items;

  @Override
  public void onEmpty() {

  }

  @Override
  public void onLoaded() {

  }

  @Override
  public void onUrisReady(ArrayList<Uri> uris) {
    // A null or empty list never reaches the callback.
    if (uris == null || uris.size() <= 0) {
      return;
    }
    if (listenerRef != null && listenerRef.get() != null)
      listenerRef.get().onImagesPicked(uris);
  }

  @Override
  public void onCleared() {

  }

  /**
   * Must run before loadAlbumItems or addAlbumItems, which do nothing without a callback. Pair it
   * with release(), which calls popListener.
   */
  public void attach(Context context, PickerCallback listener) {
    listenerRef = new WeakReference<>(listener);
    albumManager.setContext(context);
    albumManager.addListener(this);
  }

  public void loadAlbumItems(ArrayList<AlbumItemThumbnailModel> modelArrayList, boolean isFromLoadCache) {
    if (listenerRef == null || listenerRef.get() == null) return;


    albumManager.applyCheckedItems(modelArrayList, isFromLoadCache, sortOrder, listenerRef.get());
  }

  public void addAlbumItems(ArrayList<AlbumItemThumbnailModel> modelArrayList, boolean isFromLoadCache) {
    // An empty list is dropped here, unlike loadAlbumItems, which passes any list through.
    if (modelArrayList == null || modelArrayList.size() == 0) return;
    if (listenerRef == null || listenerRef.get() == null) return;

    albumManager.dispatchItems(modelArrayList, isFromLoadCache, sortOrder, listenerRef.get());
  }

  public List<AlbumItemThumbnailModel> getItems() {
    return this.items;
  }

  public List<AlbumItemThumbnailModel> getAllItems() {
    return albumManager.getSelectedThumbnails();
  }

  /**
   * An index outside the list gives "" rather than an exception. Otherwise the result is the
   * formatted date, a space, then the file's modification time as HH:mm.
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
   * A null item or an exception gives "". A file without a video track or without a frame-rate key
   * gives "-1".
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

  public String getResolutionText(AlbumItemThumbnailModel item) {
    if (item == null) return "";
    try {
      String path = item.getPath();
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(path);

      String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      retriever.release();
      // The result is "" when either dimension is missing, otherwise something like "1920*1080".
      if (width == null || height == null || width.isEmpty() || height.isEmpty()) {
        return "";
      }

      return width + "*" + height;
    } catch (Exception e) {
      Logger.error(TAG, "Exception : " + e.getMessage());
      return "";
    }
  }

  /**
   * Returns the HH:mm:ss format, not the HH:mm one used for the date text.
   */
  public SimpleDateFormat getTimeFormat() {
    return fullTimeFormat;
  }

  /**
   * Returns -1 for a null or empty path, no video track, a missing frame-rate key, or any
   * extraction exception. The first track whose MIME type starts with "video" is used.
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

      // The loop ran to the end, so no video track was found.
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

  public void release() {
    albumManager.popListener();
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
}
