/*
 * Keeps one process-wide static list of music models and mirrors it as Gson JSON to
 * extractMusic.json at the root of the app's external files directory. loadMusicList replaces the
 * static list when the file holds text, and every save rewrites the whole file from the list it is
 * given. addMusic and removeMusic change the static list and save at once; removeMusic also
 * deletes the audio file at the removed entry's path.
 */
package app.music;

import android.content.Context;

import app.util.FileSaver;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * MusicListStorage
 * Persists the music list as JSON in the app's external files directory.
 */
public class MusicListStorage {
    /**
     * Once loaded, this is the same object that MusicListManager holds as allMusic.
     */
    public static ArrayList<JXMusicModel> musicList;
    public static String MUSIC_FILE_NAME = "extractMusic.json";

    // 添加音乐到列表并保存到文件
    public static void addMusic(Context context, JXMusicModel model) {
        if (model == null) {
            return;
        }
        if (musicList == null) {
            musicList = new ArrayList<>();
        }
        musicList.add(model);
        saveMusicList(context, musicList);
    }

    // 删除指定索引的音乐并保存到文件
    public static void removeMusic(Context context, int index) {
        if (index < 0) {
            return;
        }
        if (musicList == null) {
            return;
        }
        if (index >= musicList.size()) {
            return;
        }

        // 删除文件
        String oldPath = musicList.get(index).getPath();
        if (oldPath != null && !oldPath.isEmpty()) {
            File file = new File(oldPath);
            if (file.exists()) {
                file.delete();
            }
        }

        // 从列表中删除
        musicList.remove(index);
        saveMusicList(context, musicList);
    }

    // 获取当前音乐列表
    public static ArrayList<JXMusicModel> getMusicList() {
        return musicList;
    }

    // 从文件加载音乐列表
    public static ArrayList<JXMusicModel> loadMusicList(Context context) {
        String filePath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + MUSIC_FILE_NAME;
        File file = new File(filePath);

        // A missing or empty file leaves any previously loaded list in place; an empty list is
        // created only when nothing is loaded.
        if (file.exists()) {
            String json = FileSaver.readFileText(file);
            if (json == null || json.isEmpty()) {
                // do nothing
            } else {
                // The anonymous TypeToken subclass captures the generic element type, so Gson
                // builds JXMusicModel objects rather than generic maps.
                Type type = new TypeToken<List<JXMusicModel>>() {
                }.getType();
                musicList = new Gson().fromJson(json, type);
            }
        }

        // Also covers JSON text that Gson parses to null.
        if (musicList == null) {
            musicList = new ArrayList<>();
        }

        return musicList;
    }

    // 保存音乐列表到文件
    public static void saveMusicList(Context context, List<JXMusicModel> list) {
        String filePath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + MUSIC_FILE_NAME;
        String json = new Gson().toJson(list, new TypeToken<ArrayList<JXMusicModel>>() {
        }.getType());
        FileSaver.writeTextFile(filePath, json);
    }

    // 保存当前音乐列表到文件
    public static void saveCurrentMusicList(Context context) {
        saveMusicList(context, musicList);
    }
}
