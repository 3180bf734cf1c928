/*
 * Keeps two lists of music models: the full list that loadMusic takes from MusicListStorage, and a
 * filtered list of entries long enough for the current mirror models. A MusicAdapterManager is
 * built on the filtered list. Because loadMusic stores the very list object that MusicListStorage
 * returns, edits to allMusic are what saveCurrentMusicList writes to disk. loadMusic must run
 * before any adding, removing or filtering, and getAdapter must run before addRecordedMusic, which
 * notifies the adapter without a null check. Item clicks and long clicks arrive through the
 * ItemBinder methods and are passed on to weakly held listeners.
 */
package app.music;

import android.content.Context;
import android.view.View;

import app.rensanix.MusicAdapterManager;
import app.ui.binding.ItemBinder;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * MusicListManager
 * Holds the full music list, the filtered music list and the click listeners.
 */
public class MusicListManager implements ItemBinder {
    /**
     * bindView delivers onMusicClick and unbindView delivers onMusicLongClick to every listener
     * that is still reachable.
     */
    public interface MusicListener {
        void onMusicClick(JXMusicModel model);
        void onMusicLongClick(JXMusicModel model);
    }

    public static final String TAG = "b";
    // 全部的音乐信息列表，使用文件存储
    public ArrayList<JXMusicModel> allMusic;

    // 准备插入时的音频过滤列表，条件：时长不小于原画视频帧总时长
    public ArrayList<JXMusicModel> filteredMusic;

    // 插入音频的原画视频帧列表
    public ArrayList<JXMireLorModel> mirrorModels;

    public String folderName;
    public MusicAdapterManager adapter;
    public Context context;
    public int selectedIndex;
    public FileDescriptor fileDescriptor;
    /**
     * Weak references let listeners be garbage collected without being removed; cleared entries
     * stay in the list and are skipped during dispatch.
     */
    public List<WeakReference<MusicListener>> listeners;

    public MusicListManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the next sequence number for a yyyyMMdd string by scanning allMusic, where each
     * model's author holds its date and its type holds its sequence. Null or empty input gives -1,
     * and a date with no entries gives 1. For example, two entries on the date with types 1 and 3
     * give 4. Matching types that are all zero or negative still give 1, because the maximum
     * starts at 0.
     */
    public final int nextSequenceForDate(String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) {
            return -1;
        }

        ArrayList<Integer> indexes = new ArrayList<>();
        for (JXMusicModel model : allMusic) {
            String modelDate = model.getAuthor();
            if (modelDate == null || modelDate.isEmpty()) {
                continue;
            }

            boolean sameDate = dateStr.equals(modelDate);
            if (sameDate) {
                indexes.add(model.getType());
            }
        }

        if (indexes.isEmpty()) {
            return 1;
        }

        int maxSeq = 0;
        for (Integer i : indexes) {
            if (i > maxSeq) {
                maxSeq = i;
            }
        }

        return maxSeq + 1;
    }

    public void addRecordedMusic(JXMusicModel model, boolean saveList) {
        if (model == null) return;
        if (this.filteredMusic == null) this.filteredMusic = new ArrayList<>();

        // 设定作者为时间：yyyyMMdd
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String modifiedDate = simpleDateFormat.format(System.currentTimeMillis());
        model.setAuthor(modifiedDate);

        // 设定类型为dateStr的序号：
        int index = nextSequenceForDate(modifiedDate);
        model.setType(index);

        // 设定名称为：yyyyMMdd-xx
        String name = modifiedDate;
        // Single-digit sequences are padded to two digits, so sequence 7 is named date-07 and
        // sequence 12 is named date-12; sequences of 100 or more get three digits.
        if (index < 10) {
            name += "-0" + index;
        } else {
            name += "-" + index;
        }
        model.setName(name);

        // New recordings go to the front of both lists, so the newest appears first in the
        // adapter.
        if (this.allMusic.size() == 0) {
            this.allMusic.add(model);
        } else {
            this.allMusic.add(0, model);
        }

        if (filteredMusic.size() == 0) {
            this.filteredMusic.add(model);
        } else {
            this.filteredMusic.add(0, model);
        }
        adapter.notifyDataSetChanged();

        // Passing false leaves the file unchanged, and the entry exists only in memory until a
        // later save.
        if (saveList) {
            MusicListStorage.saveCurrentMusicList(context);
        }
    }


    public MusicAdapterManager getAdapter() {
        if (this.adapter == null) {
            // The adapter is created lazily on the same filtered list object, so in-place changes
            // to that list show up after a notify. This manager is passed in as the ItemBinder.
            this.adapter = new MusicAdapterManager(context, getFilteredMusic(), this);
        }
        return adapter;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void bindView(final Object model, View ignore) {
        if (this.listeners != null && this.listeners.size() > 0) {
            for (WeakReference<MusicListener> wr : this.listeners) {
                if (wr == null || wr.get() == null) {
                    continue;
                }

                wr.get().onMusicClick((JXMusicModel) model);
            }
        }
    }

    @Override
    public void unbindView(final Object model, View ignore) {
        if (this.listeners != null && this.listeners.size() > 0) {
            for (WeakReference<MusicListener> wr : this.listeners) {
                if (wr == null || wr.get() == null) {
                    continue;
                }

                wr.get().onMusicLongClick((JXMusicModel) model);
            }
        }
    }

    // 加载全部音乐列表（仅在尚未加载时）
    public void loadMusic() {
        if (allMusic == null) {
            allMusic = MusicListStorage.loadMusicList(context);
        }
    }

    public ArrayList<JXMireLorModel> getMirrorModels() {
        return mirrorModels;
    }

    /**
     * Sums getTimestamp over the mirror models, so timestamps of 2000 and 3000 give 5000. Returns
     * -1 when there are no models.
     */
    public long getTotalMirrorSize() {
        if (mirrorModels == null) {
            return -1;
        }

        if (mirrorModels.size() == 0) {
            return -1;
        }

        long size = 0;
        for (JXMireLorModel model : mirrorModels) {
            size += model.getTimestamp();
        }

        return size;
    }

    // 获取插入用的过滤后音乐列表
    public ArrayList<JXMusicModel> getFilteredMusic() {
        if (this.filteredMusic == null) {
            this.filteredMusic = new ArrayList<>();
        }

        return this.filteredMusic;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Removes the most recently added entry, whether or not its listener has been collected.
     */
    public void removeLastListener() {
        if (this.listeners != null && this.listeners.size() > 0) {
            listeners.remove(this.listeners.size() - 1);
        }
    }

    // 删除指定索引
    public void removeMusicAt(int index, boolean saveList) {
        if (this.filteredMusic == null) {
            return;
        }

        if (this.allMusic == null) {
            return;
        }

        if (index >= this.filteredMusic.size()) {
            return;
        }

        // 删除记录
        JXMusicModel oldModel = this.filteredMusic.remove(index);
        int pathIndex = -1;
        for (int i = 0; i < this.allMusic.size(); i++) {
            if (allMusic.get(i).getPath().equals(oldModel.getPath())) {
                pathIndex = i;
                break;
            }
        }

        if (pathIndex != -1) {
            allMusic.remove(pathIndex);
        }

        if (saveList) {
            MusicListStorage.saveCurrentMusicList(context);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    // 用完整的视频帧列表刷新本地用于插入的原画视频帧列表
    public void setMirrorModels(ArrayList<JXMireLorModel> mirrorModels) {
        this.mirrorModels = mirrorModels;

        // 时长短于视频帧总时长的音乐从音乐列表中剔除
        long totalMirrorSize = getTotalMirrorSize();
        this.filteredMusic.clear();
        for (JXMusicModel model : this.allMusic) {
            if (model.getDuration() >= totalMirrorSize) {
                this.filteredMusic.add(model);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addListener(MusicListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }

        listeners.add(new WeakReference<>(listener));
    }
}
