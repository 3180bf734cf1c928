/*
 * Cleans up after recording and hands the results to the RecordFlowController obtained from
 * recordProvider. handleRecordedVideos deletes the recorded file and points the controller at the
 * first of the new templates. finishRecording clears template state, deletes intermediate files
 * for record type 1 and drops the draft being edited. Only after that does it ask the controller
 * to download the final video to the album.
 */
package app.record;

import android.content.Context;

import app.util.LogUtil;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import draft.DraftStore;

import app.camera.callback.FilterChainProvider;
import app.util.MediaFileUtils;
import recording.RecordFlowController;

import java.io.File;
import java.util.ArrayList;

public class RecordResultHandler {
  public static final String TAG = "a";
  public FilterChainProvider recordProvider;

  public void handleRecordedVideos(Context context,
                                   String recordedPath, ArrayList<JXMireLorModel> templates) {
    if (recordedPath == null || recordedPath.isEmpty()) {
      return;
    }

    RecordFlowController flowController = recordProvider.getFilterChain();
    // The delete flag is true when there is no controller, or when the controller reports that
    // recording is supported.
    boolean shouldDelete = flowController == null || flowController.isRecordSupported();
    MediaFileUtils.deleteFileInBackground(context, recordedPath, shouldDelete);

    // The deletion above runs even when no controller or templates follow.
    if (flowController == null || templates == null || templates.size() == 0) {
      return;
    }
    // Only record type 0 marks templates as not loaded before handing them over; the index is
    // reset to 0 for every type.
    if (flowController.getRecordType() == 0) {
      for (JXMireLorModel template : templates) {
        template.setLoaded(false);
      }
    }
    flowController.setCurRecordIndex(0);
    flowController.setVideoTemplates(templates);
  }

  public void finishRecording(Context context,
                              String localPath,
                              long lastFoundId,
                              ArrayList<JXMireLorModel> models) {
    for (JXMireLorModel model : models) {
      model.setLoaded(false);
    }

    if (recordProvider != null) {
      RecordFlowController flowController = recordProvider.getFilterChain();
      if (flowController == null) {
        return;
      }
      // Record type 1 removes each model's clip and the album file, then blanks the stored paths
      // so nothing later points at deleted files.
      if (flowController.getRecordType() == 1) {
        for (JXMireLorModel model : models) {
          MediaFileUtils.deleteFileInBackground(
              context, model.getPath(), flowController.isRecordSupported());
          model.setPath("");
        }

        String albumPath = flowController.getAlbumPath();
        File albumFile = new File(albumPath);
        if (albumFile.exists()) {
          MediaFileUtils.deleteFileInBackground(
              context, albumPath, flowController.isRecordSupported());
          flowController.setAlbumPath("");
        }
      }
      // The draft is removed before the download call, using the controller's selected draft
      // index.
      if (flowController.isEditingDraft()) {
        DraftStore.removeAt(context, flowController.getSelectedDraftIndex(), flowController.isRecordSupported());
      }
      LogUtil.logMessage("save videoPath = ", localPath, TAG);

      flowController.downloadVideoToAlbum(localPath, lastFoundId);
    }
  }

  public void setRecordProvider(FilterChainProvider recordProvider) {
    this.recordProvider = recordProvider;
  }
}
