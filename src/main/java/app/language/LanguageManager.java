/*
 * Keeps the app's display language in one shared instance. init builds a fixed catalogue of
 * fourteen language items and keeps those whose ids DeviceConfig.getSupportedIndexes lists. It
 * then reads the saved language tag from SharedPreferences and picks the current item: a saved tag
 * wins, then a configured default when the app does not follow the device, then the device locale
 * with a configured fallback. Language tags become integer ids 1 to 14 by prefix matching, and
 * those ids link the catalogue, the supported list and the display names. changeLanguage applies,
 * saves and optionally broadcasts a new choice, while wrapContext only has effect once a current
 * item exists.
 */
package app.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.annotation.MaybeNull;
import app.annotation.NeverNull;
import app.buffer.LogUtils;
import app.broadcast.BroadcastRegistry;
import app.common.AppInstallChecker;
import app.common.DeviceCheck;
import app.device2.DeviceConfig;
import app.languagemodel.LanguageData;
import app.languagemodel.LanguageItem;
import app.log.LogHelper;
import app.logging.IntLogHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 多语言管理类
 */
public class LanguageManager extends Object {

    public static final String TAG = "b";
    public static final String LOG_PREFIX = "多语言管理类 - ";

    /**
     * 保存的多语言数据（languageTag）
     */
    public LanguageData languageData = null;
    /**
     * Appended to AppInstallChecker.getPrefsPrefix(context) to form the SharedPreferences file
     * name, so loadSavedLanguage and saveLanguage must build it the same way to read back what was
     * written.
     */
    public final String prefsKey = "LanguageDataRWKey";

    /**
     * APP所有语言的集合
     */
    public ArrayList<LanguageItem> allLanguages;

    /**
     * 这里加入 APP 支持的语言
     */
    public ArrayList<LanguageItem> supportedLanguages;

    /**
     * 当前APP使用的多语言
     */
    public LanguageItem currentLanguage;

    /**
     * Created lazily by getInstance; every method below works on this one object's fields, so init
     * only needs to run once per process.
     */
    public static LanguageManager instance = null;

    public static LanguageManager getInstance(){
        if(instance == null){
            synchronized (LanguageManager.class){
                if(instance == null){
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构建Locale对象
     *
     * @param language       语言，不能为空
     * @param country        国家，不能为空
     * @param script         如果值为空就不去设置scriptTag了
     * @return Locale
     */
    @NeverNull
    public final Locale buildLocale(String language, String country, @MaybeNull String script) {
        // Language and country alone are enough when no script is given, e.g. ("en", "US", null)
        // gives the tag en-US.
        Locale result = new Locale(language, country);
        // A null or empty script skips the Builder entirely; otherwise ("zh", "CN", "Hans") is
        // rebuilt through Locale.Builder so the result carries the script and reads as zh-Hans-CN.
        if (script != null && !script.isEmpty()) {
            Locale.Builder builder = new Locale.Builder();
            builder.setLocale(result);
            // Locale.Builder validates the script and throws IllformedLocaleException for a
            // malformed value, so callers must pass a well-formed script subtag or null.
            builder.setScript(script);
            result = builder.build();
        }

        return result;
    }

    /**
     * 读取当前APP使用的多语言
     *
     * @param context 上下文
     */
    public final void loadSavedLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppInstallChecker.getPrefsPrefix(context) + prefsKey, Context.MODE_PRIVATE);
        // The tag is null when nothing was ever saved, and restoreLanguage treats that null as "no
        // saved choice".
        String languageTag = sharedPreferences.getString("Key_LanguageTag", null);

        LanguageData languageData = new LanguageData();
        languageData.languageTag = languageTag;

        LogHelper.log(LOG_PREFIX + " languageTag: ", languageData.languageTag, TAG);

        // Always replaces the field with a fresh object, so any unsaved tag held in the old
        // languageData is dropped.
        this.languageData = languageData;
    }

    /**
     * 保存当前APP使用的多语言
     *
     * @param context 上下文
     */
    public final void saveLanguage(Context context) {
        // Nothing has been loaded or chosen yet, so there is no tag to write.
        if (languageData == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(AppInstallChecker.getPrefsPrefix(context) + prefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();

        LogUtils.debug(TAG, LOG_PREFIX + " save languageTag: " + languageData.languageTag);

        editor.putString("Key_LanguageTag", languageData.languageTag);
        // commit writes synchronously, so the tag is on disk before changeLanguage goes on to
        // broadcast the change.
        editor.commit();
    }

    /**
     * 根据当前手机系统的语言，匹配对应的多语言
     */
    @MaybeNull
    public final LanguageItem getSystemLanguageItem() {
        // Before init has filled the supported list there is nothing to match against.
        if (supportedLanguages == null) {
            return null;
        }

        // Resources.getSystem reflects the device setting, not any locale this app has forced onto
        // its own resources, so changeLanguage does not affect this result.
        Locale systemLocale = getSystemLocale();
        String languageTag = systemLocale.toLanguageTag();
        int id = resolveLanguageId(languageTag);
        // Id 0 means the device tag matched none of the known prefixes, e.g. a Thai device with
        // tag th-TH.
        if (id == 0) {
            LogUtils.error(TAG, LOG_PREFIX + "获取当前手机系统语言类型失败 - 严重异常 - 系统语言的languageTag：" + languageTag);
            return null;
        }

        for (LanguageItem item : supportedLanguages) {
            if (item.id == id) {
                return item;
            }
        }

        // The device language is known but not in the supported list, so the caller has to choose
        // a fallback itself.
        return null;
    }

    /**
     * 获取当前手机系统的语言
     *
     * @return 系统的语言
     */
    public Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // From Nougat on, a device can hold a list of locales, and only the first,
        // highest-priority entry is used.
        return DeviceCheck.isNougatOrAbove() ? configuration.getLocales().get(0) : configuration.locale;
    }

    public final void logSystemLanguage() {
        LogHelper.log(LOG_PREFIX + "当前手机系统的语言LanguageTag：", getSystemLocale().toLanguageTag(), TAG);
    }

    /**
     * 根据 languageTag 的前缀匹配语言 id，没有匹配时返回 0
     */
    public final int resolveLanguageId(String languageTag) {
        // Chinese variants are tested first and by region or script, so zh-Hans-CN gives 1 and
        // zh-TW or zh-Hant-HK gives 2, while a bare zh matches neither and falls through to return
        // 0.
        for (String tag : getSimplifiedChineseTags()) {
            if (languageTag.startsWith(tag)) {
                return 1;
            }
        }

        for (String tag : getTraditionalChineseTags()) {
            if (languageTag.startsWith(tag)) {
                return 2;
            }
        }

        // The other languages match on their two-letter code alone, so en-GB and en-US both give 3
        // and pt-BR gives 13.
        if (languageTag.startsWith(getEnglishTag())) {
            return 3;
        }

        if (languageTag.startsWith(getJapaneseTag())) {
            return 4;
        }

        if (languageTag.startsWith(getFrenchTag())) {
            return 5;
        }

        if (languageTag.startsWith(getItalianTag())) {
            return 6;
        }

        if (languageTag.startsWith(getGermanTag())) {
            return 7;
        }

        if (languageTag.startsWith(getSpanishTag())) {
            return 8;
        }

        if (languageTag.startsWith(getVietnameseTag())) {
            return 9;
        }

        if (languageTag.startsWith(getRussianTag())) {
            return 10;
        }

        if (languageTag.startsWith(getIndonesianTag())) {
            return 11;
        }

        if (languageTag.startsWith(getKoreanTag())) {
            return 12;
        }

        if (languageTag.startsWith(getPortugueseTag())) {
            return 13;
        }

        if (languageTag.startsWith(getTurkishTag())) {
            return 14;
        }

        // Zero means no match, and callers treat it as failure; the ids returned here must stay in
        // step with those given in createLanguageList and those tested in getLanguageName.
        return 0;
    }

    public final String[] getSimplifiedChineseTags() {
        return new String[]{"zh-Hans", "zh-CN"};
    }

    public final String[] getTraditionalChineseTags() {
        return new String[]{"zh-Hant", "zh-TW", "zh-HK"};
    }

    public final String getEnglishTag() {
        return "en";
    }

    public final String getJapaneseTag() {
        return "ja";
    }

    public final String getFrenchTag() {
        return "fr";
    }

    public final String getItalianTag() {
        return "it";
    }

    public final String getGermanTag() {
        return "de";
    }

    public final String getSpanishTag() {
        return "es";
    }

    public final String getVietnameseTag() {
        return "vi";
    }

    public final String getRussianTag() {
        return "ru";
    }

    public final String getIndonesianTag() {
        return "id";
    }

    public final String getKoreanTag() {
        return "ko";
    }

    public final String getPortugueseTag() {
        return "pt";
    }

    public final String getTurkishTag() {
        return "tr";
    }

    /**
     * 用于 Activity 或者 Service 的 attachBaseContext 方法，取得使用当前APP多语言的 Context
     *
     * @param context 上下文
     * @return 取得当前APP的多语言的上下文
     */
    public android.content.Context wrapContext(android.content.Context context) {
        // currentLanguage is still null before init or after restoreLanguage failed, and the
        // context is then returned unchanged in whatever locale it already had.
        if (currentLanguage == null) {
            LogUtils.error(TAG, LOG_PREFIX + "Activity或者Service的attachBaseContext方法修改语言失败！");
            return context;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(currentLanguage.locale);

        // Builds a new context in the chosen locale, which is why this belongs in
        // attachBaseContext, before the component's resources are first used.
        return context.createConfigurationContext(configuration);
    }

    /**
     * 修改多语言
     * @param context ApplicationContext
     * @param item 将要修改的多语言
     * @param isSend true=发送多语言变化的消息  false=修改语言但是不再次通知所有的Activity界面修改语言
     */
    public void changeLanguage(Context context, LanguageItem item,boolean isSend) {
        // With no current item the old tag is null, so the first change always goes through.
        String oldLanguageTag = currentLanguage == null ? null : currentLanguage.getLanguageTag();
        String translateLanguageTag = item.getLanguageTag();

        // Choosing the language already in use returns early, which also skips saving and the
        // broadcast.
        if (oldLanguageTag != null && oldLanguageTag.equals(translateLanguageTag)) {
            return;
        }

        LogUtils.debug(TAG, LOG_PREFIX + "将要修改语言，旧语言：" + oldLanguageTag + " 新语言：" + translateLanguageTag);

        // Set before applying and saving, because the saved tag is read back from currentLanguage
        // below.
        currentLanguage = item;
        applyLocale(context, item.locale);
        // context 界面不一定是填的ApplicationContext，改完语言之后把 ApplicationContext 的语言也换掉
        applyLocale(JXApplication.getAppContext(), item.locale);

        // 保存多语言
        if (languageData == null) {
            // Covers a change made when no languageData was loaded, so the choice can still be
            // saved.
            languageData = new LanguageData();
        }

        languageData.languageTag = currentLanguage.getLanguageTag();
        saveLanguage(context);

        if (isSend) {
            //发送修改语言的通知，以便各Activity界面处理
            LogUtils.debug(TAG, LOG_PREFIX + "发送 已修改语言的通知");
            // Sent after the tag is saved, so any receiver that restarts and calls init sees the
            // new choice.
            BroadcastRegistry.sendBroadcastAction(context, "Key_AllActivity_Language_InitiateChange");
        }

    }

    public void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Updates the passed context's resources in place rather than creating a new context, so
        // strings loaded afterwards from the same Resources use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Needs languageData and supportedLanguages to be non-null, which init guarantees by loading
     * and filtering before calling this.
     */
    public void restoreLanguage() {
        boolean follow = DeviceConfig.usesStandardPipeline();

        LanguageItem targetLanguage = null;

        // A saved tag takes priority over both the follow-device setting and the configured
        // defaults.
        String languageTag = languageData.languageTag;

        if (languageTag != null) {
            // 如果有保存设置的语言，就走保存的语言设置
            final int id = resolveLanguageId(languageTag);
            for (LanguageItem item : supportedLanguages) {
                if (item.id == id) {
                    targetLanguage = item;
                    break;
                }
            }

            // A saved language that is no longer supported stops here and leaves currentLanguage
            // unchanged instead of falling back to a default.
            if (targetLanguage == null) {
                LogUtils.error(TAG, LOG_PREFIX + "获取当前APP应该使用的多语言对象失败(3) - 严重异常");
                return;
            }

            LogUtils.debug(TAG, LOG_PREFIX + "当前app有保存指定的语言数据，将使用的这个语言数据是：" + targetLanguage.getLanguageTag());
            this.currentLanguage = targetLanguage;
        } else if (!follow) {
            // 不跟随系统语言时，使用配置的默认语言
            final int languageId = DeviceConfig.getStreamCountAlt();
            for (LanguageItem item : supportedLanguages) {
                if (item.id == languageId) {
                    targetLanguage = item;
                    break;
                }
            }

            if (targetLanguage == null) {
                LogUtils.error(TAG, LOG_PREFIX + "获取当前APP应该使用的多语言对象失败(2) - 严重异常");
                return;
            }

            LogUtils.debug(TAG, LOG_PREFIX + "当前app的多语言不跟随系统语言，默认的语言：" + targetLanguage.getLanguageTag());
            this.currentLanguage = targetLanguage;
        } else {
            LogUtils.debug(TAG, LOG_PREFIX + "当前app的多语言将跟随系统语言");

            LanguageItem systemLanguageItem = getSystemLanguageItem();
            if (systemLanguageItem == null) {
                // 系统语言不在App设置的多语言范围内，就需要获取它的默认值
                final int id = DeviceConfig.getStreamCount();
                IntLogHelper.log("多语言管理类 - 系统语言不包含在项目支持的多语言列表里，将使用默认语言类型：", id, TAG);
                for (LanguageItem item : supportedLanguages) {
                    if (item.id == id) {
                        systemLanguageItem = item;
                        break;
                    }
                }
            }

            // Reached when both the device match and the fallback id fail, which leaves
            // currentLanguage null on a first init.
            if (systemLanguageItem == null) {
                LogUtils.error(TAG, LOG_PREFIX + "获取当前APP应该使用的多语言对象失败(1) - 严重异常");
                return;
            }

            this.currentLanguage = systemLanguageItem;
        }

        LogUtils.debug(TAG, LOG_PREFIX + "多语言初始化完毕，当前使用的语言：" + currentLanguage.getLanguageTag());
    }

    public String getLanguageName(Context context) {
        // Requires a current item; calling this before restoreLanguage has set one throws a
        // NullPointerException.
        final int current = getCurrentLanguage().id;

        if (current == 1) {
            return context.getString(R.string.personal_center_language_simplified);
        } else if (current == 2) {
            return context.getString(R.string.personal_center_language_traditional);
        } else if (current == 3) {
            return context.getString(R.string.personal_center_language_english);
        } else if (current == 4) {
            return context.getString(R.string.personal_center_language_japanese);
        } else if (current == 5) {
            return context.getString(R.string.personal_center_language_french);
        } else if (current == 6) {
            return context.getString(R.string.personal_center_language_italian);
        } else if (current == 7) {
            return context.getString(R.string.personal_center_language_german);
        } else if (current == 8) {
            return context.getString(R.string.personal_center_language_spanish);
        } else if (current == 9) {
            return context.getString(R.string.personal_center_language_vietnamese);
        } else if (current == 10) {
            return context.getString(R.string.personal_center_language_russian);
        } else if (current == 11) {
            return context.getString(R.string.personal_center_language_indonesian);
        } else if (current == 12) {
            return context.getString(R.string.personal_center_language_korean);
        } else if (current == 13) {
            return context.getString(R.string.personal_center_language_portuguese);
        } else if (current == 14) {
            return context.getString(R.string.personal_center_language_turkish);
        }

        // Any id outside 1 to 14 gives an empty name instead of throwing.
        return "";
    }


    /**
     * 初始化多语言
     */
    public void init(Context context) {

        // allLanguages doubles as the "already initialised" flag, so a later call does nothing
        // even if restoreLanguage failed the first time.
        if (allLanguages != null) {
            // 避免重复初始化数据
            return;
        }

        LogUtils.debug(TAG, LOG_PREFIX + "初始化");

        // Must run before restoreLanguage, which reads languageData without a null check.
        loadSavedLanguage(context);

        allLanguages = createLanguageList();

        // The supported list follows the order of these ids, not the catalogue order; ids with no
        // catalogue item are skipped, and a repeated id adds the same item twice.
        List<Integer> languageIds = DeviceConfig.getSupportedIndexes();
        ArrayList<LanguageItem> supportedLanguages = new ArrayList<>();
        for (int i = 0; i < languageIds.size(); ++i) {
            int languageId = languageIds.get(i);
            for (int j = 0; j < allLanguages.size(); ++j) {
                LanguageItem item = allLanguages.get(j);
                if (item.id == languageId) {
                    supportedLanguages.add(item);
                    break;
                }
            }
        }
        this.supportedLanguages = supportedLanguages;
        // Runs only once the supported list is complete, since every branch of restoreLanguage
        // searches it.
        restoreLanguage();
        logSystemLanguage();
    }

    /**
     * 创建所有多语言集合对象
     */
    public final ArrayList<LanguageItem> createLanguageList() {
        // Fourteen items are added, so the list grows past this initial capacity of 10 once.
        ArrayList<LanguageItem> languageItems = new ArrayList<>(10);
        Locale local;
        LanguageItem languageItem;

        local = buildLocale("zh", "CN", "Hans");
        // Ids here are the values resolveLanguageId returns and getLanguageName tests, so changing
        // one means changing all three.
        languageItem = new LanguageItem(1, local, "CHS", null);
        languageItems.add(languageItem);

        local = buildLocale("zh", "HK", "Hant");
        languageItem = new LanguageItem(2, local, "CHT", null);
        languageItems.add(languageItem);

        local = buildLocale("en", "US", null);
        // Only the English and Vietnamese items carry a drawable; the last constructor argument is
        // null for the rest.
        languageItem = new LanguageItem(3, local, "ENG", R.drawable.gochek_eng);
        languageItems.add(languageItem);

        local = buildLocale("ja", "JP", null);
        languageItem = new LanguageItem(4, local, "JPN", null);
        languageItems.add(languageItem);

        local = buildLocale("fr", "FR", null);
        languageItem = new LanguageItem(5, local, "FRN", null);
        languageItems.add(languageItem);

        local = buildLocale("it", "IT", null);
        languageItem = new LanguageItem(6, local, "ITA", null);
        languageItems.add(languageItem);

        local = buildLocale("de", "DE", null);
        languageItem = new LanguageItem(7, local, "DE", null);
        languageItems.add(languageItem);

        local = buildLocale("es", "ES", null);
        languageItem = new LanguageItem(8, local, "ESL", null);
        languageItems.add(languageItem);

        local = buildLocale("vi", "VN", null);
        languageItem = new LanguageItem(9, local, "VIE", R.drawable.gochek_vie);
        languageItems.add(languageItem);

        local = buildLocale("ru", "RU", null);
        languageItem = new LanguageItem(10, local, "RUS", null);
        languageItems.add(languageItem);

        local = buildLocale("id", "ID", null);
        languageItem = new LanguageItem(11, local, "ID", null);
        languageItems.add(languageItem);

        local = buildLocale("ko", "KR", null);
        languageItem = new LanguageItem(12, local, "KR", null);
        languageItems.add(languageItem);

        local = buildLocale("pt", "PT", null);
        languageItem = new LanguageItem(13, local, "PT", null);
        languageItems.add(languageItem);

        local = buildLocale("tr", "TR", null);
        languageItem = new LanguageItem(14, local, "TR", null);
        languageItems.add(languageItem);

        return languageItems;
    }

    /**
     * 根据语言id下标取得使用语言对象
     *
     * @param languageId 语言id下标
     * @return 语言对象
     */
    @MaybeNull
    public LanguageItem findLanguageById(int languageId) {
        // Only supported items are searched, so an id that exists in the catalogue but is filtered
        // out still gives null.
        if (supportedLanguages == null) {
            return null;
        }

        for (int i = 0; i < supportedLanguages.size(); ++i) {
            LanguageItem item = supportedLanguages.get(i);
            if (item.id == languageId) {
                return item;
            }
        }

        return null;
    }

    /**
     * 获取当前项目支持的多语言集合
     *
     * @return  多语言集合
     */
    public ArrayList<LanguageItem> getLanguageList() {
        // Returns the live list, not a copy, and null before init has run.
        return supportedLanguages;
    }

    /**
     * 获取当前APP中的多语言对象
     *
     * @return 当前APP使用的多语言
     */
    public LanguageItem getCurrentLanguage() {
        // Null until restoreLanguage or changeLanguage has set a current item.
        return currentLanguage;
    }

}
