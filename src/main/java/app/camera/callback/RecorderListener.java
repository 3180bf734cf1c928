package app.camera.callback;

import android.view.Surface;

import androidx.annotation.NonNull;

import com.pelrono.medialibrary.recorder.params.RecorderParams;

import app.camera.state.TrackingState;

/**
 * 录制器监听器
 */
public interface RecorderListener {

  /**
   * 当渲染Surface变化时调用
   */
  default void onSurfaceChanged(@NonNull Surface surface, RecorderParams recorderParams) {}

  /**
   * 当渲染Surface创建完成时调用
   */
  void onSurfaceReady(@NonNull Surface surface, RecorderParams recorderParams);

  /**
   * 当录制文件成功保存后回调
   */
  void onRecordFileSaved(String path, RecorderParams params);

  /**
   * Start, pause and resume mark state changes of one recording; each carries the output path and
   * the recorder parameters in effect.
   */
  default void onRecordStarted(String path, RecorderParams recorderParams) {}

  void onRecordPaused(String path, RecorderParams recorderParams);
  void onRecordResumed(String path, RecorderParams recorderParams);

  /**
   * 当录制文件生成后回调
   */
  void onRecordFileCreated(String addedFilePath, RecorderParams recorderParams, TrackingState trackingState);

  /**
   * 当录制停止后回调
   */
  void onRecordStopped(String path, RecorderParams recorderParams);

  /**
   * 录制进度回调
   */
  void onRecordProgress(String path, double duration, RecorderParams currentParams, TrackingState trackingState);

  /**
   * 当录制文件完成后回调
   */
  void onRecordFileFinished(String path, RecorderParams params);

  /**
   * 当整个录制结束后回调
   */
  void onRecordFinish();

  /**
   * 当录制出错时回调
   */
  void onRecordError(int error);
}
