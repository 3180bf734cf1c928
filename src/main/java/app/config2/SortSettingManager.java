/*
 * Keeps the user's search order as a list of JXSearchSortSettingModel entries in one lazily
 * created shared instance. On creation, initData reads a Gson JSON string from SharedPreferences
 * and falls back to DefaultSortProvider's list when nothing usable is stored. getSortList hands
 * out a copy, while setSortList replaces the list and writes the whole SortData back.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.AppInstallChecker;
import app.sort.DefaultSortProvider;

import com.google.gson.JsonSyntaxException;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.homeAbout.searchSortSetting.model.JXSearchSortSettingModel;

import app.buffer.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 云台搜索顺序的读取与保存
 */
public class SortSettingManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public volatile static SortSettingManager instance;
    public final String logPrefix = "云台搜索顺序排序类 - ";
    public final String TAG = SortSettingManager.class.getSimpleName();
    public final String prefsName ="SearchSortSettingALRWK";
    public SortData data;

    public SortSettingManager() {}

    public static SortSettingManager getInstance(){
        if(instance == null) {
            synchronized(SortSettingManager.class) {
                if(instance == null) {
                    // The instance is loaded before it is assigned, so no thread can see it with
                    // data still null.
                    SortSettingManager created = new SortSettingManager();
                    created.initData();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * 获取搜索顺序序列
     * @return
     */
    public ArrayList<JXSearchSortSettingModel> getSortList(){
        // A shallow copy: callers may reorder it without changing the stored order, but the model
        // objects are shared.
        return new ArrayList<>(data.items);
    }

    /**
     * 设置搜索顺序序列
     */
    public void setSortList(ArrayList<JXSearchSortSettingModel> sortList){
        // Null or empty input is ignored, so the order never becomes empty here; a valid list is
        // kept by reference, not copied.
        if(sortList != null && !sortList.isEmpty()) {
            data.items = sortList;
            saveToPrefs();
        }
    }

    /**
     * 数据初始化
     */
    public final void initData(){
        // 读取sp，并赋值
        loadFromPrefs();

        if(data == null){
            data = new SortData();
            data.items = DefaultSortProvider.createDefault();
        }
    }

    /**
     * 从 sp 中读取数据
     */
    public final void loadFromPrefs(){

        Context context = JXApplication.getAppContext();
        // The file name is the install prefix plus prefsName, and prefsName is also the key;
        // saveToPrefs builds both the same way, so they must stay in step.
        SharedPreferences sp = context.getSharedPreferences(AppInstallChecker.getPrefix(context) + prefsName,
                Context.MODE_PRIVATE
        );
        String jsonStr = sp.getString(prefsName, null);
        if (jsonStr != null && !jsonStr.isEmpty()) {
            com.google.gson.Gson converter = new com.google.gson.Gson();
            Type type = new com.google.gson.reflect.TypeToken<SortData>() {
            }.getType();

            try {
                data = converter.fromJson(jsonStr, type);
            } catch (JsonSyntaxException e) {
                LogUtils.error(TAG, "json字符串 转 模型" + " - 严重错误");
                e.printStackTrace();
            }
        }
    }

    /**
     * 数据保存到 sp
     */
    public final void saveToPrefs(){

        Context context = JXApplication.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(AppInstallChecker.getPrefix(context) + prefsName,
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sp.edit();
        Type type = new com.google.gson.reflect.TypeToken<SortData>() {
        }.getType();
        com.google.gson.Gson converter = new com.google.gson.Gson();
        String jsonStr = converter.toJson(data, type);
        editor.putString(prefsName, jsonStr);
        // commit writes synchronously on the calling thread, so each setSortList blocks until the
        // data is stored.
        editor.commit();
    }

    /**
     * 存放搜索顺序的数据类
     */
    public static class SortData {
        public ArrayList<JXSearchSortSettingModel> items;

        public SortData() {
            items = new ArrayList<>();
        }
    }
}
