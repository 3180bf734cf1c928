package camera.callback;

import android.view.Surface;

import c.n0_2;

import com.pelrono.medialibrary.recorder.params.RecordParams;

import recordstop.RecordStopInfo;

public interface RecorderCallback{

     void onSurfaceReady(@n0_2 Surface surface, RecordParams recordParams);

     void onSurfaceChanged(@n0_2 Surface surface, RecordParams recordParams);

     /**
      * The state arrives as a bare int code.
      */
     void onRecordStateChanged(int state);

     void onRecordError(String content, RecordParams recordParams);

     void onRecordPause(String content, RecordParams recordParams);

     void onRecordResume(String content, RecordParams recordParams);

     void onRecordStop(String content, RecordParams recordParams);

     /**
      * Only onRecordSaved and onRecordProgress also receive a RecordStopInfo.
      */
     void onRecordSaved(String content, RecordParams recordParams, RecordStopInfo recordStopInfo);

     void onRecordFinish(String content, RecordParams recordParams);

     void onRecordProgress(String content, double time, RecordParams recordParams, RecordStopInfo recordStopInfo);

     /**
      * onRecordReset is the only event that carries no content or RecordParams.
      */
     void onRecordReset();

     void onRecorderPrepared(String content, RecordParams recordParams);
}
