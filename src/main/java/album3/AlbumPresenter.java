/*
 * Drives an album screen that lists local videos and turns one chosen video into an audio track.
 * SystemVideoModel loads the videos and reports back through the ViewCallback methods once
 * loadThumbnails has registered this presenter. The resulting list feeds AlbumListAdapter, and its
 * clicks return through ViewActionListener, where a checking click unchecks every other thumbnail.
 * extractAudio checks the selection, the file and its audio track, then either reuses an earlier
 * output or hands the job to MediaWatcher, whose SplitterListener callbacks are posted to the main
 * thread. The view is held weakly, so each report first checks that it still exists.
 */
package album3;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import app.album.adapter.AlbumListAdapter;
import app.callback.ViewActionListener;

import app.gl.Logger;
import media.MediaWatcher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 可以选择视频的专辑
 */
public class AlbumPresenter implements ViewActionListener, MediaWatcher.SplitterListener, SystemVideoModel.ViewCallback
{
	public static final String TAG = "a";

	/**
	 * Equals 20 * 60 * 1000 = 1,200,000 ms, or 20 minutes. It is passed with startTime to the
	 * loader's filterVideos each time loading finishes.
	 */
	public static final long DEFAULT_TIMEOUT_MS = 20 * 60 * 1000;

	/**
	 * Read by onViewLoadFinished, so it must be set before loading finishes to affect which videos
	 * are kept.
	 */
	public long startTime; //开始时间
	public int  mode;

	public String folder;

	/**
	 * The thumbnail extractAudio works on. A checking click or setSelectedThumbnail sets it; an
	 * unchecking click and every finished load reset it to null.
	 */
	public AlbumItemThumbnailModel selectedThumbnail; //选中的缩略图

	public AlbumListAdapter            adapter;
	public ArrayList<JXMireLorModel> mirrorModels;
	/**
	 * Starts empty so the adapter and hasCheckedItems work before any load. onViewVideosReady
	 * replaces this object rather than refilling it.
	 */
	public ArrayList<AlbumItemThumbnailModel> thumbnails = new ArrayList<>();

	public Context context;
	/**
	 * Weak, so the presenter never keeps a closed view alive. Reports made before setView, or
	 * after the view is collected, are dropped.
	 */
	public WeakReference<AlbumView> viewRef;
	/**
	 * Bound to the main looper so MediaWatcher callbacks and adapter refreshes run on the UI
	 * thread.
	 */
	public Handler                  handler   = new Handler(Looper.getMainLooper());
	public MediaWatcher            converter; //提取器
	public SystemVideoModel          loader;  //缩略图加载器

	public AlbumPresenter(Context context)
	{
		this.context = context;
		// The converter gets this presenter as its listener, so onExtractStarted and
		// onExtractFinished arrive here.
		this.converter = new MediaWatcher(this);
		this.loader = new SystemVideoModel();
	}

	//MARK:--------------------------静态接口
	public interface AlbumView
	{
		void onLoaded();

		void onLoading();

		void onNoAudioTrack();

		void onThumbnailClicked(int index, AlbumItemThumbnailModel thumb);

		void onSelectionChanged(boolean selected);

		void onSelectionUpdated();

		void onMusicReady(JXMusicModel music);

		void onProbeFailed();

		void onExtractFailed();

		void onFileMissing();
	}

	//MARK:--------------------------Public方法
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setMirrorModels(ArrayList<JXMireLorModel> models)
	{
		this.mirrorModels = models;
	}

	public void setFolder(String folder)
	{
		this.folder = folder;
	}

	public void setView(AlbumView view)
	{
		this.viewRef = new WeakReference<>(view);
	}

	@Override
	public void onViewLoadStarted()
	{
		if (viewRef != null && viewRef.get() != null)
			viewRef.get().onLoaded();
	}

	@Override
	public void onViewLoadFinished()
	{
		// A selection from the previous list is dropped before the loader filters again by
		// startTime and DEFAULT_TIMEOUT_MS.
		selectedThumbnail = null;
		loader.filterVideos(startTime, DEFAULT_TIMEOUT_MS);
	}

	@Override
	public void onViewVideosReady()
	{
		//已经准备好
		thumbnails = (ArrayList<AlbumItemThumbnailModel>) loader.getVideos();
		if (adapter != null)
			adapter.updateItems(thumbnails);

		if (viewRef != null && viewRef.get() != null)
			viewRef.get().onSelectionUpdated();
	}

	//MARK:--------------------------ViewActionListener方法
	@Override
	public void onItemClick(Object tag, View view, int position)
	{
		// The row tag must be an AlbumItemThumbnailModel. Its checked flag is read as the state to
		// apply and to report to the view.
		AlbumItemThumbnailModel selectedThumb = (AlbumItemThumbnailModel) tag;
		boolean isChecked = selectedThumb.isChecked(); //是否被选中
		if (isChecked)
		{
			if (thumbnails == null || thumbnails.size() == 0)
				return;
			selectedThumbnail = selectedThumb;
			String selectedPath = selectedThumb.getPath();
			// Entries are matched by path, not identity: each entry with the chosen path takes its
			// checked state and all others are unchecked. An empty list returns before the view is
			// told anything.
			for (AlbumItemThumbnailModel thumb : thumbnails)
			{
				if (thumb.getPath().equals(selectedPath))
					thumb.setChecked(selectedThumb.isChecked());
				else
					thumb.setChecked(false);
			}
			notifyAdapterChanged();
		}
		else
			selectedThumbnail = null;

		if (viewRef != null && viewRef.get() != null)
			viewRef.get().onSelectionChanged(isChecked);
	}

	@Override
	public void onItemLongClick(Object item, View view, int index)
	{
		// A long press only reports the index and item to the view; the selection is left
		// unchanged.
		if (viewRef != null && viewRef.get() != null)
			viewRef.get().onThumbnailClicked(index, (AlbumItemThumbnailModel) item);
	}

	//MARK:--------------------------实现SplitterListener接口
	@Override
	public void onExtractFinished(String audioPath, String inputPath, String audioName, long duration)
	{
		// MediaWatcher signals failure with a duration of -1. Any other value is treated as a
		// finished extraction.
		if (duration == -1)
		{
			//提取失败
			if (viewRef != null && viewRef.get() != null)
			{
				if (handler != null)
				{
					// The view is read again inside the Runnable because the weak reference can
					// clear between posting and running.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							AlbumView view = viewRef != null ? viewRef.get() : null;
							if (view != null)
								view.onExtractFailed();
						}
					});
				}
			}
		}
		else
		{
			//提取成功
			if (viewRef == null || viewRef.get() == null)
				return;
			// Pairs the source video path with the extracted audio path and its duration.
			final JXMusicModel music = new JXMusicModel(inputPath, audioPath, duration);
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						AlbumView view = viewRef != null ? viewRef.get() : null;
						if (view != null)
							view.onMusicReady(music);
					}
				});
			}
		}
	}

	@Override
	public void onExtractStarted()
	{
		//提示展示加载弹框
		if (handler != null)
		{
			// Posted so the loading indicator is shown on the main thread, whatever thread
			// MediaWatcher calls from.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					AlbumView view = viewRef != null ? viewRef.get() : null;
					if (view != null)
						view.onLoading();
				}
			});
		}
	}

	//MARK:--------------------------Getter方法
	public int getMode()
	{
		return mode;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public ArrayList<AlbumItemThumbnailModel> getThumbnails()
	{
		return thumbnails;
	}

	public void loadThumbnails()
	{
		//设置加载器代理
		loader.setListener(this);
		// The listener is set before saveVideoTimes runs, so any callback it causes reaches this
		// presenter. onModeChanged can later detach it.
		loader.saveVideoTimes(context);
	}

	public ArrayList<JXMireLorModel> getMirrorModels()
	{
		return mirrorModels;
	}

	public String getFolder()
	{
		return this.folder;
	}

	public AlbumListAdapter getOrCreateAdapter()
	{
		// Created once around the current list, with this presenter as its click listener. Later
		// lists reach it through updateItems.
		if (adapter == null)
			adapter = new AlbumListAdapter(thumbnails, this);
		return adapter;
	}

	public boolean hasCheckedItems()
	{
		boolean checked = false;
		// Returns false for a null or empty list; otherwise it stops at the first checked
		// thumbnail.
		if (thumbnails == null || thumbnails.size() == 0)
			return checked;
		for (AlbumItemThumbnailModel thumb : thumbnails)
		{
			if (thumb.isChecked())
			{
				checked = true;
				break;
			}
		}
		return checked;
	}

	//判断路径的文件是否有音频
	public final boolean hasAudio(String path)
	{
		// A failed setDataSource is printed, not rethrown. The result is true only when
		// METADATA_KEY_HAS_AUDIO reads exactly "yes", so a null value gives false.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try
		{
			mmr.setDataSource(path);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String hasAudioTrackMetadata = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
		return hasAudioTrackMetadata != null && hasAudioTrackMetadata.equals("yes");
	}

	//当适配器的数据发生改变时更新界面
	public void notifyAdapterChanged()
	{
		if (handler != null)
		{
			// Posting makes notifyDataSetChanged run on the UI thread even when called from a
			// background callback. A null adapter is skipped.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			});
		}
	}

	//从选中的文件中 提取出音频
	public void extractAudio()
	{
		//判断是否存在选中
		if (selectedThumbnail == null)
			return;
		// A selected thumbnail that is no longer checked does nothing.
		if (!selectedThumbnail.isChecked())
			return;
		//判断文件是否存在
		String path = selectedThumbnail.getPath();
		File file = new File(path);
		// Each failed check reports one reason to the view and stops: onFileMissing here, then
		// onNoAudioTrack for a file with no audio track.
		if (!file.exists())
		{
			if (viewRef != null && viewRef.get() != null)
				viewRef.get().onFileMissing();
			return;
		}
		//判断是否有音频
		boolean hasAudio = hasAudio(path);
		if (!hasAudio)
		{
			if (viewRef != null && viewRef.get() != null)
				viewRef.get().onNoAudioTrack();
			return;
		}
		//构建路径
		String aochuanPath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "AOCHUAN";
		File aochuanDir = new File(aochuanPath);
		if (!aochuanDir.exists())
			aochuanDir.mkdir();
		Long videoTime = selectedThumbnail.getDuration();
		// The name runs from the last separator, which is kept, up to the last dot. For example,
		// /sdcard/DCIM/clip.mov gives /clip and an output of <folder>/clip.mp4. A path with no dot
		// after its last separator makes substring throw.
		String videoName = path.substring(path.lastIndexOf(File.separator), path.lastIndexOf("."));
		String audioName = aochuanPath + videoName + ".mp4";
		Logger.debug(TAG, "videoName = " + path);
		Logger.debug(TAG, "audioName = " + audioName);
		file = new File(audioName);
		// An existing output is reused. The view gets the music at once, on the calling thread,
		// with the thumbnail's duration and no probe.
		if (file.exists()) //判断是否提取过
		{
			if (viewRef != null && viewRef.get() != null)
			{
				JXMusicModel music = new JXMusicModel(path, audioName, videoTime);
				viewRef.get().onMusicReady(music);
			}
		}
		else
			startExtraction(path, audioName); //开始提取
		//提取完就要清空界面
		clearSelection();
	}

	//清空界面选中项
	public void clearSelection()
	{
		//取消所有的选中
		if (thumbnails == null || thumbnails.size() == 0)
			return;
		// Unchecks every thumbnail but leaves selectedThumbnail set. A null or empty list returns
		// without refreshing the adapter.
		for (AlbumItemThumbnailModel thumb : thumbnails)
		{
			thumb.setChecked(false);
		}
		//更新adapter
		notifyAdapterChanged();

	}


	public void setSelectedThumbnail(AlbumItemThumbnailModel thumbnail)
	{
		this.selectedThumbnail = thumbnail;
	}

	//MARK:--------------------------私有方法
	//开始提取
	public final void startExtraction(String filePath, String output)
	{
		//提取音频
		if (converter == null)
			return;
		// A duration of -1 is reported as onProbeFailed. Otherwise the input and output are set
		// before start, and progress comes back through the SplitterListener methods.
		long duration = converter.probeDuration(filePath);
		if (duration == -1)
		{
			if (viewRef != null && viewRef.get() != null)
				viewRef.get().onProbeFailed();
		}
		else
		{
			//文件信息读取成功
			converter.setInputPath(filePath); //设置输入文件
			converter.setOutputPath(output); //设置输出文件
			converter.start();
		}
	}

	//模式发生改变
	public void onModeChanged(int mode)
	{
		//模式为 8 或 4 时停止加载缩略图
		if (mode == 8 || mode == 4)
			loader.setListener(null);
	}

}
