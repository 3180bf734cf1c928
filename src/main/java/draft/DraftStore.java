/*
 * Keeps the drafts list in a static field shared by all callers and mirrors it to a JSON file in
 * the app's external files directory using Gson. Load replaces the list from the file and clears
 * each draft's checked flag. Add, removeAt, replaceAt and removeItem change the list in place and
 * then rewrite the whole file through save. Load or add must run before getDrafts or removeItem,
 * since the field starts as null.
 */
package draft;

import android.content.Context;

import com.google.common.reflect.TypeToken;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXDraftsModel;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXMasterSimpleModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import app.util.FileSaver;
import app.util.MediaFileUtils;

/**
 * 草稿内存管理
 */
public class DraftStore {
    /**
     * Relative name joined to the external files directory in both load and save.
     */
    public static String fileName = "drafts.json";
    /**
     * Shared static list, null until load or add runs. getDrafts returns this same object, so
     * callers see later in-place edits.
     */
    public static ArrayList<JXDraftsModel> drafts;

    /**
     * 从文件读取全部草稿
     */
    public static ArrayList<JXDraftsModel> load(Context context) {
        String path = context.getExternalFilesDir("").getAbsolutePath() + File.separator + fileName;
        File file = new File(path);
        // If the file is missing or its text is empty, the list already in memory is kept, or a
        // new empty one is made when there is none.
        if (file.exists()) {
            String json = FileSaver.readFileText(file);
            // 将json数据变为类对象
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<JXDraftsModel>>() {
                }.getType();
                Gson gson = new Gson();
                // The cast relies on Gson building an ArrayList for a List type, which is its
                // default collection handling.
                drafts = (ArrayList<JXDraftsModel>) gson.fromJson(json, type);
            }
        }
        if (drafts != null) {
            for (JXDraftsModel model : drafts) {
                // Checked flags are cleared on every load, so no draft is marked checked right
                // after loading.
                model.setChecked(false);
            }
        } else {
            drafts = new ArrayList<JXDraftsModel>();
        }
        return drafts;
    }

    /**
     * 获取草稿列表
     *
     * @return 草稿列表
     */
    public static ArrayList<JXDraftsModel> getDrafts() {
        return drafts;
    }

    /**
     * 将草稿列表保存到文件
     *
     * @param drafts 草稿列表
     */
    public static void save(Context context, List<JXDraftsModel> drafts) {
        String path = context.getExternalFilesDir("").getAbsolutePath() + File.separator + fileName;
        String json = null;
        Type type = new TypeToken<ArrayList<JXDraftsModel>>() {
        }.getType();
        Gson gson = new Gson();
        // 获取json字符串
        json = gson.toJson(drafts, type);
        FileSaver.writeTextFile(path, json);
    }

    public static void add(Context context, JXDraftsModel draft) {
        // A null draft is ignored and nothing is written.
        if (draft == null) return;
        if (drafts == null) {
            drafts = new ArrayList<JXDraftsModel>();
        }
        drafts.add(draft);
        save(context, drafts);
    }

    /**
     * 移除草稿
     *
     * @param index 草稿列表中的位置
     */
    public static void removeAt(Context context, int index, boolean isRecordSupported) {
        if (index < 0) return;
        if (drafts == null) return;
        if (index >= drafts.size()) return;
        // 删除保存的项目文件
        JXDraftsModel model = drafts.get(index);
        List<JXMasterSimpleModel> models = model.getModels();
        // Each entry's media file is handed to a background delete before the draft is dropped and
        // the file rewritten.
        for(JXMasterSimpleModel media: models){
            MediaFileUtils.deleteFileInBackground(context, media.getPath(), isRecordSupported);
        }
        drafts.remove(index);
        save(context, drafts);
    }

    public static void replaceAt(Context context, int index, JXDraftsModel draft) {
        // Out-of-range indexes are ignored without saving; the new draft is stored as given.
        if (index < 0) return;
        if (drafts == null) return;
        if (index >= drafts.size()) return;
        drafts.set(index, draft);
        save(context, drafts);
    }

    /**
     * 移除项目
     *
     * @param type          草稿在列表中的位置
     * @param draftFilePath 项目文件路径
     * @return 是否已经删除了本草稿
     */
    public static boolean removeItem(Context context, int type, String draftFilePath) {
        // Type is used as the index of the draft in the list.
        if (draftFilePath == null || draftFilePath.isEmpty()) return false;
        if (type >= drafts.size()) return false;
        JXDraftsModel draftsModel = drafts.get(type);
        List<JXMasterSimpleModel> models = draftsModel.getModels();
        // -1 means the path matched no entry. In that case nothing changes and nothing is saved,
        // but true is still returned.
        int position = -1;
        for (int i = 0; i < models.size(); i++) {
            JXMasterSimpleModel model = models.get(i);
            if (model.getPath() != null && model.getPath().equals(draftFilePath)) {
                position = i;
                break;
            }
        }
        boolean result = true;
        if (position != -1) {
            JXMasterSimpleModel model = models.get(position);
            // The matched entry stays in the list but is cleared. This keeps the positions of the
            // other entries, which draft ids index into, unchanged.
            model.setChecked(false);
            model.setPath("");
            // The draft is removed only when no entry is still checked. For example, entries
            // checked [true, true] with the first cleared keep the draft and return false, while
            // [true, false] drops it and returns true.
            for (JXMasterSimpleModel m : models) {
                if (m.isChecked()) {
                    result = false;
                    break;
                }
            }
            if (result) {
                drafts.remove(type);
            }
            save(context, drafts);
        }
        return result;
    }
}
