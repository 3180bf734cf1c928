/*
 * Feeds a list of JXMusicModel rows to a RecyclerView through a single MusicItemDelegate, which
 * draws each row and passes its clicks to the given ItemBinder.
 */
package app.rensanix;

import android.content.Context;

import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.util.List;

import app.ui.binding.ItemBinder;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

/**
 * 音乐列表适配器。
 */
public class MusicAdapterManager extends ListDelegationAdapter<List<JXMusicModel>> {

    public MusicItemDelegate delegate;

    public MusicAdapterManager(Context context, List<JXMusicModel> list, ItemBinder<JXMusicModel> listener) {
        // 设置适配器内容
        setItems(list);
        // 设置代理对象
        delegate = new MusicItemDelegate(context, listener);
        delegatesManager.addDelegate(delegate);
    }

    public void setMusicList(List<JXMusicModel> list) {
        // Swaps only the list reference; the delegate reads rows from it at bind time.
        setItems(list);
    }
}
