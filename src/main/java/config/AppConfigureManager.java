/*
 * Keeps one process-wide set of camera and beauty settings, built lazily by getInstance:
 * setDefaults fills defaults, then restoreState overlays values from a JSON cache in
 * SharedPreferences and loads two config objects from ObjectStore. toParam copies the current
 * values into a JXAppConfigureParam, and applyParam copies one back, mirroring each changed
 * tracked field into the cache object and writing the cache once if any differed. enabled,
 * isLocal, spare, smoothStrength, filterType, sharpnessLevel and useFilter are copied both ways
 * but never cached, so each new process starts them from setDefaults.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import store.AlbumRepository;
import store.BeautyConfig;
import store.ObjectStore;
import store.RepositoryProvider;

import com.google.gson.JsonSyntaxException;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import app.common.AppInstallChecker;
import app.buffer.LogUtils;

import annotations.MayBeNull;

import json.JsonMapper;
import reflect.TypeCapture;
import util.AppFlags;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * 功能：App配置
 */
public class AppConfigureManager {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully initialized instance to
     * other threads.
     */
    public static volatile AppConfigureManager instance;

    public final String TAG = AppConfigureManager.class.getSimpleName();
    public final String logPrefix = "AppConfigureManager类 - ";

    /**
     * filterConfig is passed through copy(), while beautyConfig is handed over by reference, so
     * changing fields of the returned param's beautyConfig changes this manager's object too.
     */
    public JXAppConfigureParam toParam() {

        JXAppConfigureParam aAppConfigureParam = new JXAppConfigureParam();
        aAppConfigureParam.enabled = this.enabled;
        aAppConfigureParam.level = this.level;
        aAppConfigureParam.useFrontCamera = this.useFrontCamera;
        aAppConfigureParam.filterName = this.filterName;
        aAppConfigureParam.filterPath = this.filterPath;
        aAppConfigureParam.flagI = this.flagI;
        aAppConfigureParam.flagJ = this.flagJ;
        aAppConfigureParam.flagK = this.flagK;
        aAppConfigureParam.isLocal = this.isLocal;
        aAppConfigureParam.flagM = this.flagM;
        aAppConfigureParam.flagN = this.flagN;
        aAppConfigureParam.flagO = this.flagO;
        aAppConfigureParam.sharpness = this.sharpness;
        aAppConfigureParam.whitening = this.whitening;
        aAppConfigureParam.smoothing = this.smoothing;
        aAppConfigureParam.enlargeEyes = this.enlargeEyes;
        aAppConfigureParam.faceSlim = this.faceSlim;
        aAppConfigureParam.skinTone = this.skinTone;
        aAppConfigureParam.filterAlpha = this.filterAlpha;
        aAppConfigureParam.spare = this.spare;
        aAppConfigureParam.stickerId = this.stickerId;
        aAppConfigureParam.showStickers = this.showStickers;
        aAppConfigureParam.showBeauty = this.showBeauty;
        aAppConfigureParam.smoothStrength = this.smoothStrength;
        aAppConfigureParam.filterType = this.filterType;
        aAppConfigureParam.sharpnessLevel = this.sharpnessLevel;
        aAppConfigureParam.useFilter = this.useFilter;

        // When filterConfig is null, the param's filterConfig is left unset here.
        if (filterConfig != null) {
            aAppConfigureParam.filterConfig = this.filterConfig.copy();
        }
        aAppConfigureParam.beautyConfig = this.beautyConfig;
        return aAppConfigureParam;
    }

    /**
     * Needs cache and the param's beautyConfig to be non-null, since fields are written into cache
     * and shouldApply is called on beautyConfig. Example: if only whitening differs, 45 to 60,
     * then whitening and cache.whitening become 60 and saveCache runs once; if only isLocal
     * differs, nothing is saved.
     */
    public void applyParam(JXAppConfigureParam aJXAppConfigureParam) {

        boolean needToSave = false;
        enabled = aJXAppConfigureParam.enabled;
        // Each tracked field follows the same rule: on change, update both this field and its
        // cache mirror and mark the cache for saving.
        if (this.level != aJXAppConfigureParam.level) {
            needToSave = true;
            this.level = aJXAppConfigureParam.level;
            cache.level = this.level;
        }

        if (this.useFrontCamera != aJXAppConfigureParam.useFrontCamera) {
            needToSave = true;
            this.useFrontCamera = aJXAppConfigureParam.useFrontCamera;
            cache.useFrontCamera = this.useFrontCamera;
        }

        // Objects.equals lets a null name on either side compare without a NullPointerException.
        if (!Objects.equals(this.filterName, aJXAppConfigureParam.filterName)) {
            needToSave = true;
            this.filterName = aJXAppConfigureParam.filterName;
            cache.filterName = this.filterName;
        }

        if (!Objects.equals(this.filterPath, aJXAppConfigureParam.filterPath)) {
            needToSave = true;
            this.filterPath = aJXAppConfigureParam.filterPath;
            cache.filterPath = this.filterPath;
        }

        if (this.flagI != aJXAppConfigureParam.flagI) {
            needToSave = true;
            this.flagI = aJXAppConfigureParam.flagI;
            cache.flagI = this.flagI;
        }

        if (this.flagJ != aJXAppConfigureParam.flagJ) {
            needToSave = true;
            this.flagJ = aJXAppConfigureParam.flagJ;
            cache.flagJ = this.flagJ;
        }

        if (this.flagK != aJXAppConfigureParam.flagK) {
            needToSave = true;
            this.flagK = aJXAppConfigureParam.flagK;
            cache.flagK = this.flagK;
        }

        if (this.flagM != aJXAppConfigureParam.flagM) {
            needToSave = true;
            this.flagM = aJXAppConfigureParam.flagM;
            cache.flagM = this.flagM;
        }

        if (this.flagN != aJXAppConfigureParam.flagN) {
            needToSave = true;
            this.flagN = aJXAppConfigureParam.flagN;
            cache.flagN = this.flagN;
        }

        if (this.flagO != aJXAppConfigureParam.flagO) {
            needToSave = true;
            this.flagO = aJXAppConfigureParam.flagO;
            cache.flagO = this.flagO;
        }

        // isLocal is copied without comparison and has no cache mirror.
        this.isLocal = aJXAppConfigureParam.isLocal;

        if (this.sharpness != aJXAppConfigureParam.sharpness) {
            needToSave = true;
            this.sharpness = aJXAppConfigureParam.sharpness;
            cache.sharpness = this.sharpness;
        }

        if (this.whitening != aJXAppConfigureParam.whitening) {
            needToSave = true;
            this.whitening = aJXAppConfigureParam.whitening;
            cache.whitening = this.whitening;
        }

        if (this.smoothing != aJXAppConfigureParam.smoothing) {
            needToSave = true;
            this.smoothing = aJXAppConfigureParam.smoothing;
            cache.smoothing = this.smoothing;
        }

        if (this.enlargeEyes != aJXAppConfigureParam.enlargeEyes) {
            needToSave = true;
            this.enlargeEyes = aJXAppConfigureParam.enlargeEyes;
            cache.enlargeEyes = this.enlargeEyes;
        }

        if (this.faceSlim != aJXAppConfigureParam.faceSlim) {
            needToSave = true;
            this.faceSlim = aJXAppConfigureParam.faceSlim;
            cache.faceSlim = this.faceSlim;
        }

        if (this.skinTone != aJXAppConfigureParam.skinTone) {
            needToSave = true;
            this.skinTone = aJXAppConfigureParam.skinTone;
            cache.skinTone = this.skinTone;
        }

        if (this.filterAlpha != aJXAppConfigureParam.filterAlpha) {
            needToSave = true;
            this.filterAlpha = aJXAppConfigureParam.filterAlpha;
            cache.filterAlpha = this.filterAlpha;
        }

        // spare is copied unconditionally and never cached.
        this.spare = aJXAppConfigureParam.spare;

        if (this.stickerId != aJXAppConfigureParam.stickerId) {
            needToSave = true;
            this.stickerId = aJXAppConfigureParam.stickerId;
            cache.stickerId = this.stickerId;
        }

        if (this.showStickers != aJXAppConfigureParam.showStickers) {
            needToSave = true;
            this.showStickers = aJXAppConfigureParam.showStickers;
            cache.showStickers = this.showStickers;
        }

        if (this.showBeauty != aJXAppConfigureParam.showBeauty) {
            needToSave = true;
            this.showBeauty = aJXAppConfigureParam.showBeauty;
            cache.showBeauty = this.showBeauty;
        }

        // These four settings are also taken as-is and not cached.
        this.smoothStrength = aJXAppConfigureParam.smoothStrength;
        this.filterType = aJXAppConfigureParam.filterType;
        this.sharpnessLevel = aJXAppConfigureParam.sharpnessLevel;
        this.useFilter = aJXAppConfigureParam.useFilter;
        
        // Written before the filter and beauty configs are handled; those two are persisted
        // separately through ObjectStore.
        if (needToSave) {
            this.saveCache();
        }

        // The ObjectStore key is the simple name of RepositoryProvider, matching the key
        // restoreState loads from.
        String className = RepositoryProvider.class.getSimpleName();
        // Three cases: newly present is copied and saved; cleared writes null under the key;
        // present on both sides is updated in place through update. When both are null nothing
        // happens.
        if (this.filterConfig == null && aJXAppConfigureParam.filterConfig != null) {
            this.filterConfig = aJXAppConfigureParam.filterConfig.copy();
            this.filterConfig.save();
        } else if (this.filterConfig != null && aJXAppConfigureParam.filterConfig == null) {
            this.filterConfig = null;
            ObjectStore.save(null, className);
        } else if (this.filterConfig != null && aJXAppConfigureParam.filterConfig != null) {
            this.filterConfig.update(aJXAppConfigureParam.filterConfig);
        }

        // beautyConfig is replaced by reference and is saved and applied only when shouldApply
        // returns true.
        this.beautyConfig = aJXAppConfigureParam.beautyConfig;
        if (this.beautyConfig.shouldApply()) {
            this.beautyConfig.save();
            this.beautyConfig.apply();
        }
    }

    /**
     * Does not call init; only getInstance runs setDefaults and restoreState, so a directly
     * constructed manager has null cache, filterConfig and beautyConfig.
     */
    public AppConfigureManager() {
    }


    /**
     * init runs on a local object before it is assigned to instance, so no thread sees a
     * half-restored manager.
     */
    public static AppConfigureManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigureManager.class) {
                if (instance == null) {
                    AppConfigureManager created = new AppConfigureManager();
                    created.init();
                    instance = created;
                }
            }
        }
        return instance;
    }


    /**
     * Defaults must come first so restoreState can copy them into cache fields the stored JSON
     * lacks.
     */
    private void init() {
        setDefaults();
        restoreState();
    }

    /**
     * 设置默认值
     */
    private void setDefaults() {
        // A fresh cache gives restoreState and applyParam a target when no JSON is stored or
        // parsing fails.
        this.cache = new AlbumRepository();
        // enabled comes from AppFlags on every start and has no cache entry.
        this.enabled = AppFlags.isEnabled();

        this.level = 0;
        this.useFrontCamera = false;
        this.filterName = "";
        this.filterPath = "";
        this.flagJ = 3;
        this.sharpness = 30;
        this.whitening = 45;
        this.smoothing = 30;
        this.enlargeEyes = 11;
        this.faceSlim = 8;
        this.skinTone = 30;
        this.filterAlpha = 222;
        this.spare = 4;
        this.stickerId = 0;
        this.showStickers = false;
        this.showBeauty = false;
        this.smoothStrength = 0.2f;
        this.filterType = 1;
        this.sharpnessLevel = 5;
        this.useFilter = false;
        this.flagI = false;
        this.flagK = false;
        this.isLocal = false;
        this.flagM = false;
        this.flagN = false;
    }
    
    /**
     * 恢复状态
     */
    private void restoreState() {
        // May replace cache with the parsed object; any setting absent from the stored JSON is
        // null there.
        this.readCacheJson();

        // enabled 属性未缓存起来

        if (this.cache.level != null) {
            this.level = this.cache.level;
        } else {
            this.cache.level = this.level;
        }

        if (this.cache.useFrontCamera != null) {
            this.useFrontCamera = this.cache.useFrontCamera;
        } else {
            this.cache.useFrontCamera = this.useFrontCamera;
        }
        if (this.cache.filterName != null) {
            this.filterName = this.cache.filterName;
        } else {
            this.cache.filterName = this.filterName;
        }
        if (this.cache.filterPath != null) {
            this.filterPath = this.cache.filterPath;
        } else {
            this.cache.filterPath = this.filterPath;
        }
        if (this.cache.filterAlpha != null) {
            this.filterAlpha = this.cache.filterAlpha;
        } else {
            this.cache.filterAlpha = this.filterAlpha;
        }
        if (this.cache.stickerId != null) {
            this.stickerId = this.cache.stickerId;
        } else {
            this.cache.stickerId = this.stickerId;
        }
        if (this.cache.showStickers != null) {
            this.showStickers = this.cache.showStickers;
        } else {
            this.cache.showStickers = this.showStickers;
        }
        if (this.cache.showBeauty != null) {
            this.showBeauty = this.cache.showBeauty;
        } else {
            this.cache.showBeauty = this.showBeauty;
        }
        if (this.cache.flagI != null) {
            this.flagI = this.cache.flagI;
        } else {
            this.cache.flagI = this.flagI;
        }
        if (this.cache.flagJ != null) {
            this.flagJ = this.cache.flagJ;
        } else {
            this.cache.flagJ = this.flagJ;
        }
        if (this.cache.flagK != null) {
            this.flagK = this.cache.flagK;
        } else {
            this.cache.flagK = this.flagK;
        }

        if (this.cache.flagM != null) {
            this.flagM = this.cache.flagM;
        } else {
            this.cache.flagM = this.flagM;
        }

        if (this.cache.flagN != null) {
            this.flagN = this.cache.flagN;
        } else {
            this.cache.flagN = this.flagN;
        }

        // setDefaults has no entry for flagO, so without a cached value it keeps Java's default of
        // false.
        if (this.cache.flagO != null) {
            this.flagO = this.cache.flagO;
        } else {
            this.cache.flagO = this.flagO;
        }

        if (this.cache.sharpness != null) {
            this.sharpness = this.cache.sharpness;
        } else {
            this.cache.sharpness = this.sharpness;
        }

        if (this.cache.whitening != null) {
            this.whitening = this.cache.whitening;
        } else {
            this.cache.whitening = this.whitening;
        }

        if (this.cache.smoothing != null) {
            this.smoothing = this.cache.smoothing;
        } else {
            this.cache.smoothing = this.smoothing;
        }

        if (this.cache.enlargeEyes != null) {
            this.enlargeEyes = this.cache.enlargeEyes;
        } else {
            this.cache.enlargeEyes = this.enlargeEyes;
        }

        if (this.cache.faceSlim != null) {
            this.faceSlim = this.cache.faceSlim;
        } else {
            this.cache.faceSlim = this.faceSlim;
        }

        if (this.cache.skinTone != null) {
            this.skinTone = this.cache.skinTone;
        } else {
            this.cache.skinTone = this.skinTone;
        }

        String className = RepositoryProvider.class.getSimpleName();
        // Null when nothing is stored under the key; toParam and applyParam both handle that case.
        this.filterConfig = (RepositoryProvider) ObjectStore.load(RepositoryProvider.class, className);

        // The fallback text is used only in the debug log line.
        String arClass = filterConfig != null ? filterConfig.describe() : "无";
        LogUtils.debug(TAG, logPrefix + "本地沙盒记忆的美颜滤镜数据：" + arClass);

        String BeautyClass = BeautyConfig.class.getSimpleName();
        this.beautyConfig = (BeautyConfig) ObjectStore.load(BeautyConfig.class, BeautyClass);
        // After restoring, beautyConfig is never null, which applyParam relies on until a param
        // replaces it.
        if (this.beautyConfig == null) {
            this.beautyConfig = new BeautyConfig();
        }
    }

    /**
     * 获取缓存数据
     */
    private void readCacheJson() {
        Context context = JXApplication.getAppContext();
        // The preferences file name is an install-specific prefix plus PREFS_KEY, and the JSON
        // sits under PREFS_KEY inside it; saveCache uses the same names.
        SharedPreferences sp = context.getSharedPreferences(AppInstallChecker.getPrefsPrefix(context) + PREFS_KEY, Context.MODE_PRIVATE);
        String cacheJson = sp.getString(PREFS_KEY, null);
        
        // A null or empty string keeps the cache created by setDefaults.
        if (cacheJson != null && !cacheJson.isEmpty()) {

            JsonMapper gson = new JsonMapper();
            Type type = new TypeCapture<AlbumRepository>() {
            }.type;

            try {
                this.cache = (AlbumRepository) gson.fromJson(cacheJson, type);
            } catch (JsonSyntaxException e) {
                LogUtils.error(TAG, "json字符串 转 模型 - 严重错误");
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存数据
     */
    private void saveCache() {
        Context context = JXApplication.getAppContext();
        String sharePre = AppInstallChecker.getPrefsPrefix(context) + PREFS_KEY;
        JsonMapper gson = new JsonMapper();

        String cacheJson;
        {
            Type type = new TypeCapture<AlbumRepository>() {
            }.type;
            cacheJson = gson.toJson(this.cache, type);
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(sharePre, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_KEY, cacheJson);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    public float smoothStrength;

    public int filterType;

    public int sharpnessLevel;

    public boolean useFilter;

    @MayBeNull
    public RepositoryProvider filterConfig;

    public BeautyConfig beautyConfig;

    public int level;

    public boolean useFrontCamera;

    public String filterName;

    public String filterPath;

    public int filterAlpha;

    public int stickerId;

    public boolean showStickers;

    public boolean showBeauty;

    public boolean flagI;

    public int flagJ;
    public boolean flagK;
    public boolean isLocal;
    public boolean flagM;
    public boolean flagN;
    public boolean flagO;

    public int sharpness;

    public int whitening;

    public int smoothing;

    public int enlargeEyes;

    public int faceSlim;

    public int skinTone;

    public int spare;

    public boolean enabled;

    /**
     * Used both as the suffix of the preferences file name and as the key of the JSON entry.
     */
    public final String PREFS_KEY = "AppConfigureLRWK";

    /**
     * Boxed mirror of the persisted settings, where null means not stored; saveCache serializes it
     * as JSON.
     */
    public AlbumRepository cache;

}
