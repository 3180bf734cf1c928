/*
 * Callback contract for a recorder. It announces the input Surface when it is ready or changed,
 * and reports the recorder state as an int. It then covers each stage from prepare through pause,
 * resume, stop, save and finish, plus progress time and errors. Most calls carry a content string
 * and the RecordParams, and save and progress also pass a RecordStopInfo.
 */
package camera.callback;

import android.view.Surface;

import androidx.annotation.NonNull;

import com.pelrono.medialibrary.recorder.params.RecordParams;

import recordstop.RecordStopInfo;

public interface RecorderCallback{

     void onSurfaceReady(@NonNull Surface surface, RecordParams recordParams);

     void onSurfaceChanged(@NonNull Surface surface, RecordParams recordParams);

     void onRecordStateChanged(int state);

     void onRecordError(String content, RecordParams recordParams);

     void onRecordPause(String content, RecordParams recordParams);

     void onRecordResume(String content, RecordParams recordParams);

     void onRecordStop(String content, RecordParams recordParams);

     void onRecordSaved(String content, RecordParams recordParams, RecordStopInfo recordStopInfo);

     void onRecordFinish(String content, RecordParams recordParams);

     void onRecordProgress(String content, double time, RecordParams recordParams, RecordStopInfo recordStopInfo);

     void onRecordReset();

     void onRecorderPrepared(String content, RecordParams recordParams);
}
