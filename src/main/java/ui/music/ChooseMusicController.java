/*
 * List adapter over music models that keeps the items itself and leaves their rows to a single
 * MusicItemAdapter delegate, which receives the caller's context and listener.
 */
package ui.music;

import android.content.Context;

import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import db.BaseListAdapter;

import java.util.List;

import listeners.MusicActionListener;

public class ChooseMusicController extends BaseListAdapter<List<JXMusicModel>> {
     public MusicItemAdapter adapter;


    public ChooseMusicController(Context context, List<JXMusicModel> itemList, MusicActionListener<JXMusicModel> listener) {
        setItems(itemList);
        delegatesManager.addDelegate((adapter = new MusicItemAdapter(context, listener)));
    }


    public void updateMusicList(List<JXMusicModel> musicList) {
        // Only replaces the items; any refresh of the visible rows is left to setItems.
        setItems(musicList);

    }

}
