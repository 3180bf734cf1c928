/*
 * Manages the recorded-song lists behind a music chooser. allMusic is the list object returned by
 * MusicCache.loadMusicList, so MusicCache.saveCurrentMusicList persists edits made here.
 * recentMusic holds the songs at least as long as the current mirror animation, and it is the list
 * the adapter shows. loadMusic and getAdapter need to run before setMirrorModels or addMusic,
 * which use allMusic, recentMusic and adapter without null checks. Item clicks from the adapter
 * are forwarded to weakly held listeners.
 */
package app.music;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ui.adapter.ItemClickListener;
import ui.music.ChooseMusicController;

public class MusicManager implements ItemClickListener
{
	public static final String TAG = "b";



	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public String title ;

	//比较原始 的 储存的全部歌曲的路径List
	public ArrayList< JXMusicModel > allMusic;
	//时长不短于当前镜子动画总时长的歌曲列表
	public ArrayList< JXMusicModel > recentMusic ;
	//各个动画段落的数据模型 列表
	public ArrayList<JXMireLorModel> mirrorModels ;

	public FileDescriptor fileDescriptor ;

	public ChooseMusicController adapter ;

	public Context context;

	public List<WeakReference<MusicListener>> listeners ;

	public int mode ;

	public MusicManager( Context context )
	{
		this.context = context;
	}

	public void setMode( int mode )
	{
		this.mode = mode ;
	}

	public int getMode()
	{
		return mode;
	}


	public void setMirrorModels( ArrayList<JXMireLorModel> mirrorModels )
	{
		this.mirrorModels = mirrorModels;

		// With segment durations of 3000 and 2000 the total is 5000, so a 4000 song is left out.
		// With no segments the total is -1 and every song passes.
		long totalDuration = getTotalSize() ;

		// The list is cleared and refilled in place because the adapter holds this same object.
		recentMusic.clear();

		for( JXMusicModel musicModel : allMusic )
		{
			if( musicModel.getDuration() >=  totalDuration )
				recentMusic.add( musicModel ) ;
		}

		RecyclerView.Adapter adapter = this.adapter ;

		if( adapter != null )
			adapter.notifyDataSetChanged();
	}

	public ArrayList<JXMireLorModel> getMirrorModels() {
		return mirrorModels;
	}

	public long getTotalSize()
	{
		if( mirrorModels == null || mirrorModels.isEmpty() )
			return - 1 ;

		long total = 0 ;

		for ( JXMireLorModel mirrorModel : mirrorModels )
		{
			total = total + mirrorModel.getDuration();
		}

		return total;
	}


	public void loadMusic()
	{
		// Loads only once. Later calls keep the existing list and any edits made to it.
		if( allMusic == null ){

			//本地缓存的最近创建的音乐记录
			ArrayList<JXMusicModel> cacheMusicList = MusicCache.loadMusicList( context );

			allMusic =  cacheMusicList ;

		}
	}


	public ArrayList<JXMusicModel> getRecentMusic() {

		if( recentMusic == null ){
			recentMusic  = new ArrayList<>() ;
		}

		return recentMusic ;
	}


	public ChooseMusicController getAdapter()
	{
		// The adapter is created lazily over getRecentMusic(). It shows the list object that
		// setMirrorModels and addMusic later change in place.
		if( adapter == null )
			adapter = new ChooseMusicController( context, getRecentMusic() ,this );


		return adapter;
	}

	public void addMusic( JXMusicModel musicModel , boolean isCache )
	{
		if( musicModel == null ) return ;

		if( recentMusic == null )
			recentMusic = new ArrayList<>();

		// The yyyyMMdd date is stored in the author field and the per-day sequence number in type.
		// getNextIndex relies on both.
		Long stamp = System.currentTimeMillis() ;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String date =  format.format( stamp ) ;

		musicModel.setAuthor( date );
		int index = getNextIndex( date );

		musicModel.setType(index);

		//名称为 日期 + "-" + 两位序号（不足两位前部补 0）
		String musicName = date ;

		if( index < 10 )
			musicName = musicName   + "-0" + index ;
		else
			musicName = musicName   + "-" + index ;

		musicModel.setName( musicName );


		if( allMusic.isEmpty() )
			allMusic.add( musicModel );
		else
			allMusic.add( 0 , musicModel );  //最新记录的歌曲放在数组前方

		if( recentMusic.isEmpty() )
			recentMusic.add( musicModel );
		else
			recentMusic.add( 0 , musicModel ); //最新记录的歌曲放在数组前方

		// The adapter must already exist here, because it is used without a check.
		adapter.notifyDataSetChanged();

		if( isCache ){ //保存缓存列表

			MusicCache.saveCurrentMusicList( context );
		}


	}


	//返回指定日期下一个可用的序号
	public final int getNextIndex( String date )
	{

		// Scans allMusic for songs with the same date in author and returns the highest type plus
		// one. For example, types 1 and 4 give 5, and no match gives 1. Gaps are never reused.
		if( date == null || date.isEmpty() ) return -1 ;

		ArrayList<Integer> typeList = new ArrayList<>() ;

		for( JXMusicModel musicModel : allMusic )
		{
			String author = musicModel.getAuthor() ;

			if( author == null || author.isEmpty() ) continue;

			if( date.equals( author ) )
				typeList.add( musicModel.getType() ) ;
		}

		if( !typeList.isEmpty() )
		{
			int number = 0 ;

			for ( Integer integer : typeList )
			{
				if( integer > number )
					number = integer;
			}

			return ++ number ;
		}

		return 1;
	}


	public void removeMusic( int position , boolean isCache )
	{
		if( recentMusic == null ) return ;
		if( allMusic == null ) return ;

		if( position >= recentMusic.size() ) return ;

		// position indexes recentMusic. The matching allMusic entry is then found by path, and
		// only the first match is removed. The audio file stays on disk.
		JXMusicModel musicModel = recentMusic.remove( position );

		int removeIndex = -1 ;

		for ( int i = 0 ; i < allMusic.size() ; i ++ )
		{
			if( allMusic.get( i ).getPath().equals( musicModel.getPath() ) )
			{
				removeIndex = i ;
				break;
			}
		}

		if( removeIndex != -1 )
		{
			allMusic.remove( removeIndex );
		}

		if( isCache ){
			//保存缓存列表
			MusicCache.saveCurrentMusicList( context );
		}


	}

	public FileDescriptor getFileDescriptor()
	{
		return fileDescriptor;
	}


	public void addListener(MusicListener listener)
	{
		if (listeners == null)
			listeners = new ArrayList<>();

		// Weak references let listeners be collected without removeListener. onItemClick and
		// onItemLongClick skip cleared references.
		listeners.add( new WeakReference<MusicListener>(listener) );
	}

	public void removeListener()
	{
		if (listeners == null || listeners.isEmpty()  ) return;
		// Removes the most recently added listener, not a particular one.
		listeners.remove( listeners.size() -1);
	}


	@Override
	public void onItemClick( Object data, View view)
	{
		if ( listeners == null || listeners.isEmpty() ) return;
		for (WeakReference<MusicListener> weakReference : listeners) {
			if (weakReference == null || weakReference.get() == null)
				continue;
			// data must be a JXMusicModel, otherwise the cast throws ClassCastException.
			JXMusicModel model = (JXMusicModel) data;
			weakReference.get().onItemClicked( model );
		}

	}

	@Override
	public void onItemLongClick(Object data, View view)
	{
		if ( listeners == null || listeners.isEmpty() ) return;

		for ( WeakReference<MusicListener> weakReference : listeners)
		{
			if( weakReference == null || weakReference.get() == null )
				continue;

			JXMusicModel musicModel = ( JXMusicModel ) data ;
			weakReference.get().onItemLongClicked( musicModel );
		}

	}



	public interface MusicListener
	{
		void onItemClicked(JXMusicModel song);
		void onItemLongClicked(JXMusicModel song);
	}
}
