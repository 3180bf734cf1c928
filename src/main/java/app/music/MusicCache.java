/*
 * Keeps a static in-memory list of music models and mirrors the whole list to a JSON file in the
 * app's external files directory. loadMusicList fills the list from that file. addMusic and
 * removeMusic change the list and rewrite the entire file each time.
 */
package app.music;

import android.content.Context;

import app.common.ImageSaver;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicCache
{
	public static ArrayList<JXMusicModel> musicList ;

	public static String fileName = "extractMusic.json" ;

	public static void addMusic( Context context ,  JXMusicModel musicModel )
	{
		if( musicModel == null ) return ;

		if( musicList == null )
			musicList = new ArrayList<>() ;

		musicList.add( musicModel ) ;
		saveMusicList( context ,  musicList );

	}

	public static void removeMusic( Context context , int index )
	{
		if( index < 0  ) return ;
		if( musicList == null ) return ;

		if( index >= musicList.size() ) return ;

		// Before the entry is dropped, the audio file at the model's path is deleted. An index
		// below 0 or past the end, or a list that was never created, leaves everything unchanged.
		JXMusicModel musicModel = musicList.get( index ) ;
		String path = musicModel.getPath();
		if (path != null && !path.isEmpty())
		{
			File file = new File( path );
			if( file.exists() )
				file.delete();

		}

		musicList.remove( index ) ;
		saveMusicList(context , musicList) ;



	}

	public static  ArrayList<JXMusicModel> getMusicList()
	{
		return musicList ;
	}


	public static ArrayList<JXMusicModel>  loadMusicList( Context context )
	{
		// This is the same path that saveMusicList writes to.
		String path =  context.getExternalFilesDir("").getAbsolutePath() + File.separator + fileName ;

		File file = new File( path ) ;

		if( file.exists() )
		{
			String json =  ImageSaver.readFile( file );

			if (json != null && !json.isEmpty())
			{
				// Gson builds a new list object. Any code still holding the previous list keeps
				// the old contents.
				musicList = new Gson()
						.fromJson(json, new TypeToken<List<JXMusicModel>>() {}.getType()) ;
			}

		}

		// A missing or empty file still yields an empty, non-null list.
		if( musicList == null )
			musicList = new ArrayList<>() ;

		return musicList ;


	}

	public static void saveMusicList( Context context , List<JXMusicModel> list )
	{

		String path = context.getExternalFilesDir("").getAbsolutePath() + File.separator + fileName  ; //app专用外部存储路径

		// The whole list is serialized on every save, not just the changed entry.
		String json = new Gson()
				    .toJson(list, new TypeToken<ArrayList<JXMusicModel>>() {}.getType());

		ImageSaver.writeFile( path , json );

	}

	public static void saveCurrentMusicList( Context context )
	{
		saveMusicList( context ,  musicList );
	}
}
