/*
 * Holds the app's configuration as one process-wide instance that starts from built-in defaults,
 * overlays values stored as one JSON record in SharedPreferences, and writes changes back. Callers
 * take a snapshot with toParam, edit the returned JXAppConfigureParam, and pass it to applyParam.
 * applyParam copies the values back and saves only when a field mirrored in cache has changed. The
 * cache object mirrors a subset of the fields and is what gets serialized; the other fields live
 * in memory only and return to their defaults on the next start. Beauty settings and frame-rate
 * memory are stored separately through JsonPrefs under their class simple names.
 */
package app.config4;

import android.content.Context;
import android.content.SharedPreferences;

import app.flags.FeatureFlags;

import com.google.gson.JsonSyntaxException;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import java.util.ArrayList;

import app.gl.Logger;

import com.google.gson.Gson;

import androidx.annotation.Nullable;

import sort.presets.SortPresets;

import com.google.gson.reflect.TypeToken;

import app.util.AppInfoUtils;

import app.prefs.BeautyFilterCache;
import app.prefs.BeautySettings;
import app.prefs.FrameRateMemory;
import app.prefs.JsonPrefs;

/**
 * 配置数据管理者
 */
public class AppConfigManager {
    public final String TAG = AppConfigManager.class.getSimpleName();
    /**
     * 打印的 标志头 - 前缀
     */
    public final String logPrefix = "AppConfigureManager类 - ";

    public AppConfigManager() {
    }

    /**
     * Assigned only after init has finished inside the lock; volatile makes that fully loaded
     * object visible to threads that take the unlocked fast path in getInstance.
     */
    public static volatile AppConfigManager instance;

    /**
     * Double-checked locking: the outer check avoids locking once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    AppConfigManager created = new AppConfigManager();
                    // Initialising a local object before publishing it means no caller can obtain
                    // an instance whose defaults and stored values are not yet loaded.
                    created.init();
                    instance = created;
                }
            }
        }
        return instance;
    }

    public BeautyFilterCache cache; // 已保存的本地配置数据
    /**
     * Not persisted: it starts as FeatureFlags.isNotDebug() on each launch, and applyParam
     * overwrites it without saving.
     */
    public boolean enabled;
    public boolean disabledOption;
    public int sortMode;
    public boolean flagD;
    public int sortOrder;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    /**
     * Null means no beauty settings are stored; applyParam creates, clears or updates it to match
     * the param.
     */
    @Nullable
    public BeautySettings beautyFilterManager;
    public int pageSize;
    public int itemHeight;
    public int listPadding;
    public int columnCount;
    public int rowCount;
    public int maxItems;
    public ArrayList<JXSearchSortSettingModel> sortSettings;
    public int pageIndex;
    public int spacing;
    public int offsetValue;
    public boolean flagT;
    public boolean flagU;
    /**
     * Non-null after loadFromCache; applyParam replaces it with the param's object by reference.
     */
    public FrameRateMemory smoothSettings;
    public float strength;
    public int mode;
    public int level;
    public int offset;
    public boolean disabled;

    /**
     * Order matters: defaults must exist first so that loadFromCache can override them with stored
     * values and also back-fill missing stored values from them.
     */
    public final void init() {
        setDefaults();  // 预设置 各个配置项 的默认 值
        loadFromCache(); // 从 缓存中读取配置项， 覆盖 默认值
    }

    /**
     * Builds a detached snapshot for editing, so changes to the param don't reach this manager
     * until applyParam; smoothSettings is the exception and is shared by reference. Several fields
     * are renamed on the way: disabledOption→disabled, offsetValue→offset, strength→scale,
     * mode→startPage, level→maxPages, offset→baseIndex, disabled→flagZ.
     */
    public JXAppConfigureParam toParam() {
        JXAppConfigureParam param = new JXAppConfigureParam();
        param.enabled = enabled;
        param.disabled = disabledOption;
        param.sortMode = sortMode;
        param.flagD = flagD;
        param.sortOrder = sortOrder;
        param.flagF = flagF;
        param.flagG = flagG;
        param.flagH = flagH;
        param.flagI = flagI;
        param.pageSize = pageSize;
        param.itemHeight = itemHeight;
        param.listPadding = listPadding;
        param.columnCount = columnCount;
        param.rowCount = rowCount;
        param.maxItems = maxItems;
        // ArrayList.clone is shallow: the list is new, but the JXSearchSortSettingModel elements
        // are the same objects.
        param.sortSettings = (ArrayList<JXSearchSortSettingModel>) sortSettings.clone();
        param.pageIndex = pageIndex;
        param.spacing = spacing;
        param.offset = offsetValue;
        param.flagT = flagT;
        param.flagU = flagU;
        param.scale = strength;
        param.startPage = mode;
        param.maxPages = level;
        param.baseIndex = offset;
        param.flagZ = disabled;
        if (beautyFilterManager != null) {
            param.searchConfig = beautyFilterManager.copy();
        }
        param.settings = smoothSettings;
        return param;
    }

    /**
     * For each field mirrored in cache, the value is compared first and, only when it differs,
     * written to cache and flagged for saving, so an unchanged param causes no preference write.
     * E.g. changing only pageSize from 30 to 40 still writes the whole cache record once. Expects
     * cache, param.sortSettings and param.settings to be non-null.
     */
    public void applyParam(JXAppConfigureParam param) {
        // Collects changes so the cache is written at most once per call.
        boolean needSave = false;
        // enabled and disabledOption are memory-only, so they are assigned without a change check.
        enabled = param.enabled;
        disabledOption = param.disabled;
        if (sortMode != param.sortMode) {
            sortMode = param.sortMode;
            cache.sortMode = param.sortMode;
            needSave = true;
        }
        if (flagD != param.flagD) {
            flagD = param.flagD;
            cache.flagD = param.flagD;
            needSave = true;
        }
        if (sortOrder != param.sortOrder) {
            sortOrder = param.sortOrder;
            cache.sortOrder = param.sortOrder;
            needSave = true;
        }
        if (flagG != param.flagG) {
            flagG = param.flagG;
            cache.flagG = param.flagG;
            needSave = true;
        }
        if (flagH != param.flagH) {
            flagH = param.flagH;
            cache.flagH = param.flagH;
            needSave = true;
        }
        if (flagI != param.flagI) {
            flagI = param.flagI;
            cache.flagI = param.flagI;
            needSave = true;
        }
        // flagF has no cache mirror and is not persisted.
        flagF = param.flagF;
        if (pageSize != param.pageSize) {
            pageSize = param.pageSize;
            cache.pageSize = param.pageSize;
            needSave = true;
        }
        if (itemHeight != param.itemHeight) {
            itemHeight = param.itemHeight;
            cache.itemHeight = param.itemHeight;
            needSave = true;
        }
        if (listPadding != param.listPadding) {
            listPadding = param.listPadding;
            cache.listPadding = param.listPadding;
            needSave = true;
        }
        if (columnCount != param.columnCount) {
            columnCount = param.columnCount;
            cache.columnCount = param.columnCount;
            needSave = true;
        }
        if (rowCount != param.rowCount) {
            rowCount = param.rowCount;
            cache.rowCount = param.rowCount;
            needSave = true;
        }
        if (maxItems != param.maxItems) {
            maxItems = param.maxItems;
            cache.maxItems = param.maxItems;
            needSave = true;
        }
        // ArrayList.equals compares size and then the elements in order, using each element's
        // equals.
        if (!sortSettings.equals(param.sortSettings)) {
            sortSettings = (ArrayList<JXSearchSortSettingModel>) param.sortSettings.clone();
            // cache and this manager now share the cloned list, so the next save serializes
            // exactly what this manager holds.
            cache.sortSettings = sortSettings;
            needSave = true;
        }
        if (pageIndex != param.pageIndex) {
            pageIndex = param.pageIndex;
            cache.pageIndex = param.pageIndex;
            needSave = true;
        }
        // spacing is memory-only.
        spacing = param.spacing;
        if (offsetValue != param.offset) {
            offsetValue = param.offset;
            cache.offsetValue = param.offset;
            needSave = true;
        }
        if (flagT != param.flagT) {
            flagT = param.flagT;
            cache.flagT = param.flagT;
            needSave = true;
        }
        if (flagU != param.flagU) {
            flagU = param.flagU;
            cache.flagU = param.flagU;
            needSave = true;
        }
        // These five are memory-only; they return to their setDefaults values on the next launch.
        strength = param.scale;
        mode = param.startPage;
        level = param.maxPages;
        offset = param.baseIndex;
        disabled = param.flagZ;
        if (needSave) {
            saveCacheToPrefs();
        }
        // Same key that loadFromCache passes to JsonPrefs.load, so saving null under it clears the
        // stored beauty settings.
        String key = BeautySettings.class.getSimpleName();
        // Three cases: newly present means copy and save; removed means drop and clear storage;
        // present on both sides means update the existing object in place. If both are null,
        // nothing is touched.
        if (beautyFilterManager == null && param.searchConfig != null) {
            beautyFilterManager = param.searchConfig.copy();
            beautyFilterManager.save();
        } else if (beautyFilterManager != null && param.searchConfig == null) {
            beautyFilterManager = null;
            JsonPrefs.save(null, key);
        } else if (beautyFilterManager != null && param.searchConfig != null) {
            beautyFilterManager.updateFrom(param.searchConfig);
        }
        smoothSettings = param.settings;
        // Saved only when marked dirty; clearing the flag first means a later applyParam with the
        // same object won't save again unless it is marked dirty anew.
        if (smoothSettings.isDirty()) {
            smoothSettings.clearDirty();
            smoothSettings.save();
        }
    }

    /**
     * 设置预设置 各个配置项 的默认 值 放在这里
     */
    public final void setDefaults() {
        // A fresh cache here means that an absent or unparsable stored record still leaves a
        // non-null cache for loadFromCache to back-fill.
        cache = new BeautyFilterCache();
        enabled = FeatureFlags.isNotDebug();
        disabledOption = false;
        sortMode = 0;
        flagD = false;
        sortOrder = 3;
        flagF = false;
        flagG = false;
        flagH = false;
        pageSize = 30;
        itemHeight = 45;
        listPadding = 30;
        columnCount = 11;
        rowCount = 8;
        maxItems = 30;
        sortSettings = SortPresets.createSortSettings();
        pageIndex = 222;
        spacing = 4;
        offsetValue = 0;
        flagT = false;
        flagU = false;
        strength = 0.2f;
        mode = 1;
        level = 5;
        offset = 0;
        disabled = false;
    }

    /**
     * 从缓存中 加载 已有配置数据
     */
    public final void loadFromCache() {
        // Replaces cache with the stored record if one parses; otherwise cache stays the empty
        // object from setDefaults.
        readCacheFromPrefs(); // 读取本地缓存到 cache（内存）

        // Each block follows the same rule: a non-null stored value overrides the default, and a
        // null one is filled from the default so the next save writes a complete record. E.g. a
        // record saved without pageIndex leaves pageIndex at 222 and sets cache.pageIndex to 222.
        if (cache.sortMode != null) {
            sortMode = cache.sortMode;
        } else {
            cache.sortMode = sortMode;
        }

        if (cache.pageIndex != null) {
            pageIndex = cache.pageIndex;
        } else {
            cache.pageIndex = pageIndex;
        }

        if (cache.offsetValue != null) {
            offsetValue = cache.offsetValue;
        } else {
            cache.offsetValue = offsetValue;
        }

        if (cache.flagT != null) {
            flagT = cache.flagT;
        } else {
            cache.flagT = flagT;
        }

        if (cache.flagU != null) {
            flagU = cache.flagU;
        } else {
            cache.flagU = flagU;
        }

        if (cache.flagD != null) {
            flagD = cache.flagD;
        } else {
            cache.flagD = flagD;
        }

        if (cache.sortOrder != null) {
            sortOrder = cache.sortOrder;
        } else {
            cache.sortOrder = sortOrder;
        }

        if (cache.flagG != null) {
            flagG = cache.flagG;
        } else {
            cache.flagG = flagG;
        }

        if (cache.flagH != null) {
            flagH = cache.flagH;
        } else {
            cache.flagH = flagH;
        }

        if (cache.flagI != null) {
            flagI = cache.flagI;
        } else {
            cache.flagI = flagI;
        }

        if (cache.pageSize != null) {
            pageSize = cache.pageSize;
        } else {
            cache.pageSize = pageSize;
        }

        if (cache.itemHeight != null) {
            itemHeight = cache.itemHeight;
        } else {
            cache.itemHeight = itemHeight;
        }

        if (cache.listPadding != null) {
            listPadding = cache.listPadding;
        } else {
            cache.listPadding = listPadding;
        }

        if (cache.columnCount != null) {
            columnCount = cache.columnCount;
        } else {
            cache.columnCount = columnCount;
        }

        if (cache.rowCount != null) {
            rowCount = cache.rowCount;
        } else {
            cache.rowCount = rowCount;
        }

        if (cache.maxItems != null) {
            maxItems = cache.maxItems;
        } else {
            cache.maxItems = maxItems;
        }

        if (cache.sortSettings != null) {
            // The field now shares the same list object with cache.
            sortSettings = cache.sortSettings;
        } else {
            cache.sortSettings = sortSettings;
        }
        // Stored apart from cache under the class simple name; a null result means none is stored,
        // which the log shows as 无.
        BeautySettings beautyFilterManager = (BeautySettings) JsonPrefs.load(BeautySettings.class, BeautySettings.class.getSimpleName());
        this.beautyFilterManager = beautyFilterManager;
        String desc = beautyFilterManager != null ? beautyFilterManager.describe() : "无";
        Logger.info(TAG, logPrefix + "本地沙盒记忆的美颜滤镜数据：" + desc);
        // Falls back to a new FrameRateMemory so snapshots from toParam carry a non-null settings
        // object, which applyParam dereferences.
        smoothSettings = (FrameRateMemory) JsonPrefs.load(FrameRateMemory.class, FrameRateMemory.class.getSimpleName());
        if (smoothSettings == null) {
            smoothSettings = new FrameRateMemory();
        }
    }

    /**
     * The preferences file is named with the app prefix plus prefsKey, and the record sits under
     * prefsKey inside it. This runs after construction, so prefsKey's field initializer has
     * already run.
     */
    public final void readCacheFromPrefs() {
        Context context = JXApplication.getAppContext();
        String prefix = AppInfoUtils.getPrefsPrefix(context);
        SharedPreferences sp = context.getSharedPreferences(prefix + prefsKey, Context.MODE_PRIVATE);
        String json = sp.getString(prefsKey, null);
        // A missing or empty record keeps the current cache.
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            try {
                cache = (BeautyFilterCache) gson.fromJson(json, new TypeToken<BeautyFilterCache>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // Malformed JSON is logged and ignored, leaving the current cache and therefore
                // the defaults in place.
                Logger.error(TAG, "json字符串 转 模型 - 严重错误");
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the whole cache, not just the changed fields, to the same file and key that
     * readCacheFromPrefs reads.
     */
    public final void saveCacheToPrefs() {
        Context context = JXApplication.getAppContext();
        String prefix = AppInfoUtils.getPrefsPrefix(context);
        String json = new Gson().toJson(cache, new TypeToken<BeautyFilterCache>() {
        }.getType());
        SharedPreferences sp = context.getSharedPreferences(prefix + prefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(prefsKey, json);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        edit.commit();
    }

    /**
     * Names both the preferences file suffix and the entry key, so changing it leaves previously
     * saved records unread.
     */
    public final String prefsKey = "AppConfigureLRWK";

}
