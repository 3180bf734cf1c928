/*
 * Holds the app's display language in a lazily created singleton. initLanguages runs once. It
 * loads the saved tag from shared preferences, builds the fixed list of fourteen options and
 * filters it to the types that DeviceConfig allows. It then calls resolveCurrentLanguage, which
 * picks currentLanguage from the saved tag, a device default or the system locale. wrapContext and
 * changeLanguage apply currentLanguage to contexts, and changeLanguage also saves the tag and can
 * broadcast an action. Languages are identified by integer types 1–14, which matchLanguageType and
 * createLanguageList share; type 0 means no match.
 */
package language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.device2.DeviceConfig;
import app.notification.NotificationRegistrar;
import app.util.AppInfoUtils;
import app.util.SdkVersion;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.LogUtil;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;

import language2.LanguageStore;
import language2.LocaleOption;

import app.gl.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageManager {
    public static final String LANGUAGE_LOG_PREFIX  = "多语言管理类 - ";
    public static final String LOG_TAG = "b";
    /**
     * The full preferences file name is the AppInfoUtils prefix followed by this value.
     * loadSavedLanguage and saveLanguage build the name the same way, so they read and write the
     * same file.
     */
    public final String PREFS_NAME = "LanguageDataRWKey";                  // 保存的xml文件的名字
    public static LanguageManager instance;
    public LocaleOption currentLanguage;
    /**
     * A non-null value marks initLanguages as done. enabledLanguages is the subset allowed on this
     * device, and lookups use that subset.
     */
    public ArrayList<LocaleOption> supportedLanguages;
    public ArrayList<LocaleOption> enabledLanguages;
    public LanguageStore savedLanguage;

    public LanguageManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Always leaves savedLanguage non-null, with a null tag when nothing was saved.
     * resolveCurrentLanguage relies on this when it reads the tag without a null check.
     */
    public final void loadSavedLanguage(Context c) {
        String lang = c.getSharedPreferences(AppInfoUtils.getPrefsPrefix(c) + PREFS_NAME, Context.MODE_PRIVATE).getString("Key_LanguageTag", null);

        LanguageStore lData = new LanguageStore();
        lData.languageTag = lang;
        LogUtil.logMessage(LANGUAGE_LOG_PREFIX + " languageTag: ", lang, LOG_TAG);
        savedLanguage = lData;
    }

    /**
     * commit writes synchronously. Before loadSavedLanguage or changeLanguage has created
     * savedLanguage, nothing is written.
     */
    public final void saveLanguage(Context c) {
        if (savedLanguage == null) {
            return;
        }
        SharedPreferences.Editor editor = c.getSharedPreferences(AppInfoUtils.getPrefsPrefix(c) + PREFS_NAME, Context.MODE_PRIVATE).edit();
        Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + " save languageTag: " + savedLanguage.languageTag);
        editor.putString("Key_LanguageTag", savedLanguage.languageTag);
        editor.commit();
    }

    /**
     * Returns null before initLanguages has filled enabledLanguages, when the system tag matches
     * no type, or when the matched type is not enabled. For example, a system tag of "zh-Hant-TW"
     * maps to type 2 and returns the type-2 option only if the device enables it.
     */
    @Nullable
    public final LocaleOption getSystemLanguage() {
        if (enabledLanguages == null) {
            return null;
        }
        Locale locale = getSystemLocale();
        String sysTag = locale.toLanguageTag();
        // 匹配我们项目支持的语言
        int type = matchLanguageType(sysTag);

        if (type == 0) {
            Logger.error(LOG_TAG, LANGUAGE_LOG_PREFIX + "获取当前手机系统语言类型失败 - 严重异常 - 系统语言的languageTag：" + sysTag);
            return null;
        }
        for (LocaleOption l : enabledLanguages) {
            if (l.type == type) {
                return l;
            }
        }
        return null;
    }

    /**
     * On newer SDKs the first entry of the locale list is the preferred system language. Older
     * SDKs expose only the single locale field.
     */
    public Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (SdkVersion.isSdkAbove24()) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }

    public final void logSystemLanguage() {
        final String tag = getSystemLocale().toLanguageTag();
        LogUtil.logMessage(LANGUAGE_LOG_PREFIX + "当前手机系统的语言LanguageTag：", tag, LOG_TAG);
    }

    /**
     * Prefix matches are checked in a fixed order, and the first hit wins. Examples: "zh-CN" gives
     * 1, "zh-Hant-HK" gives 2, "en-GB" gives 3 and "pt-BR" gives 13. "zh-SG" starts with none of
     * the Chinese prefixes and no other prefix, so it returns 0.
     */
    public final int matchLanguageType(String languageTag) {
        boolean match;
        // 1.匹配简体中文
        for (String temp : getZhHansTags()) {
            match = languageTag.startsWith(temp);
            if (match) {
                return 1;
            }
        }
        // 2.匹配正统中文
        for (String temp : getZhHantTags()) {
            match = languageTag.startsWith(temp);
            if (match) {
                return 2;
            }
        }
        // 3.英语
        if (languageTag.startsWith(getEnTag())) {
            return 3;
        }
        // 4.日语
        if (languageTag.startsWith(getJaTag())) {
            return 4;
        }
        // 5.法语
        if (languageTag.startsWith(getFrTag())) {
            return 5;
        }
        // 6.意大利语
        if (languageTag.startsWith(getItTag())) {
            return 6;
        }
        // 7.德语
        if (languageTag.startsWith(getDeTag())) {
            return 7;
        }
        // 8.西班牙语
        if (languageTag.startsWith(getEsTag())) {
            return 8;
        }
        // 9.越南语
        if (languageTag.startsWith(getViTag())) {
            return 9;
        }
        // 10.俄语
        if (languageTag.startsWith(getRuTag())) {
            return 10;
        }
        // 11.印尼语
        if (languageTag.startsWith(getIdTag())) {
            return 11;
        }
        // 12.韩语
        if (languageTag.startsWith(getKoTag())) {
            return 12;
        }
        // 13.葡语
        if (languageTag.startsWith(getPtTag())) {
            return 13;
        }
        // 14.土耳其
        if (languageTag.startsWith(getTrTag())) {
            return 14;
        }
        return 0;
    }

    /**
     * Meant for attachBaseContext. It sets the locale on the context's configuration and returns a
     * new context built from it. With no resolved language, it logs and returns the original
     * context.
     */
    public Context wrapContext(Context context) {
        if (currentLanguage == null) {
            Logger.error(LOG_TAG, LANGUAGE_LOG_PREFIX + "Activity或者Service的attachBaseContext方法修改语言失败！");
            return context;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(currentLanguage.locale);

        return context.createConfigurationContext(configuration);
    }

    public void changeLanguage(Context c, LocaleOption option, boolean sendBroadcast) {
        // currentLanguage is null when no language was resolved. Choosing the same tag is a no-op:
        // nothing is saved or broadcast.
        String oldTag = currentLanguage == null ? null : currentLanguage.getLanguageTag();
        String newTag = option.getLanguageTag();
        if (oldTag != null && oldTag.equals(newTag)) {
            return;
        }

        Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + "将要修改语言，旧语言：" + oldTag + " 新语言：" + newTag);
        // currentLanguage is set before the locales are updated and the tag is saved, so both
        // steps use the new option.
        currentLanguage = option;
        // 修改当前设备的语言
        updateLocale(c, currentLanguage.locale);
        // Both the caller's context and the application context are updated in place, so resource
        // lookups through either one use the new locale.
        updateLocale(JXApplication.getAppContext(), currentLanguage.locale);
        // 保存当前选择的语言数据
        if (savedLanguage == null) {
            savedLanguage = new LanguageStore();
        }
        savedLanguage.languageTag = currentLanguage.getLanguageTag();
        saveLanguage(c);
        // 发送通知
        if (sendBroadcast) {
            Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + "发送 已修改语言的通知");
            // The broadcast is optional, so a caller that already refreshes its own UI can skip
            // notifying the other screens.
            NotificationRegistrar.sendAction(c, "Key_AllActivity_Language_InitiateChange");
        }
    }

    /**
     * Changes the given resources in place through updateConfiguration, unlike wrapContext, which
     * returns a new context.
     */
    public void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Must run after savedLanguage and enabledLanguages are set, as initLanguages does, because
     * both are read without null checks. A saved tag takes priority and is mapped back through
     * matchLanguageType, so "zh-HK" selects type 2. Without a saved tag, a non-standard device
     * uses the type from DeviceConfig.getHandCount(). A standard device follows the system
     * language and falls back to DeviceConfig.getMaxTracks(). On any failure it logs and returns,
     * leaving currentLanguage unchanged, which is null on a first run.
     */
    public void resolveCurrentLanguage() {
        boolean exist = DeviceConfig.isStandardDevice();
        // 创建一个语言对象
        LocaleOption language = null;
        // 获取当前手机保存的语言
        String savedTag = savedLanguage.languageTag;
        // 默认使用的语言类型
        int type = 0;
        // 获取当前手机之前有有没有保存语言数据，如果有那么现在就用保存的这个数据，如果没有那么就根据当前app是否和设备绑定，
        if (savedTag != null) {
            type = matchLanguageType(savedTag);

            for (LocaleOption option : enabledLanguages) {
                if (option.type == type) {
                    language = option;
                    break;
                }
            }

            if (language == null) {
                Logger.error(LOG_TAG, LANGUAGE_LOG_PREFIX + "获取当前APP应该使用的多语言对象失败(3) - 严重异常");
                return;
            }
            Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + "当前app有保存指定的语言数据，将使用的这个语言数据是：" + language.getLanguageTag());
            currentLanguage = language;
        } else {
            if (!exist) {
                // 非标准设备不跟随手机语言，使用设备的默认语言
                type = DeviceConfig.getHandCount();
                for (LocaleOption option : enabledLanguages) {
                    if (option.type == type) {
                        language = option;
                        break;
                    }
                }
                if (language == null) {
                    Logger.error(LOG_TAG, LANGUAGE_LOG_PREFIX + "获取当前APP应该使用的多语言对象失败(2) - " + "严重异常");
                    return;
                }
                Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + "当前app的多语言不跟随系统语言，默认的语言：" + language.getLanguageTag());
                currentLanguage = language;
            } else {
                Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + "当前app的多语言将跟随系统语言");
                language = getSystemLanguage();
                if (language == null) {
                    type = DeviceConfig.getMaxTracks();
                    Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + "系统语言不包含在项目支持的多语言列表里，将使用默认语言类型：" + type);
                    for (LocaleOption option : enabledLanguages) {
                        if (option.type == type) {
                            language = option;
                            break;
                        }
                    }
                }

                if (language == null) {
                    Logger.error(LOG_TAG, LANGUAGE_LOG_PREFIX + "获取当前APP应该使用的多语言对象失败(1) - 严重异常");
                    return;
                }
                currentLanguage = language;
            }
        }
        Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + "多语言初始化完毕，当前使用的语言：" + currentLanguage.getLanguageTag());
    }

    /**
     * The supportedLanguages check makes repeat calls no-ops. The order matters: the saved tag and
     * the enabled list must exist before resolveCurrentLanguage reads them.
     */
    public void initLanguages(Context context) {
        if (supportedLanguages != null) {
            return;
        }
        Logger.info(LOG_TAG, LANGUAGE_LOG_PREFIX + "初始化");
        // 加载固化的信息语言数据
        loadSavedLanguage(context);
        // 获取系统支持的语言全部语言列表
        supportedLanguages = createLanguageList();
        // 获取当前机器支持的语言类型
        List<Integer> types = DeviceConfig.getFallbackTypes();
        // 获取机器支持的语言列表
        ArrayList<LocaleOption> localeList = new ArrayList<>();
        // The result follows the order of the device type list, with each type taking the first
        // option that matches it. For example, types [3, 1, 99] give English, then Simplified
        // Chinese; 99 matches nothing and is skipped. A type listed twice adds its option twice.
        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);
            for (int j = 0; j < supportedLanguages.size(); j++) {
                LocaleOption l = supportedLanguages.get(j);
                if (l.type == type) {
                    localeList.add(l);
                    break;
                }
            }
        }
        enabledLanguages = localeList;

        // 计算当前跟随手机语言还是使用设置的语言
        resolveCurrentLanguage();
        logSystemLanguage();
    }

    /**
     * Lists both the script form and the region form, because a system tag may carry either one.
     */
    public final String[] getZhHansTags() {
        return new String[]{"zh-Hans", "zh-CN"};
    }

    public final String[] getZhHantTags() {
        return new String[]{"zh-Hant", "zh-TW", "zh-HK"};
    }

    /**
     * Builds a new list on each call; the capacity of 10 is only an initial size, and the list
     * holds fourteen options. The type numbers match those returned by matchLanguageType. The
     * Chinese entries carry a script, so their tags round-trip: "zh-Hans-CN" maps back to 1 and
     * "zh-Hant-HK" maps back to 2. Only two options carry a drawable.
     */
    public final ArrayList<LocaleOption> createLanguageList() {
        ArrayList<LocaleOption> languageList = new ArrayList<>(10);
        // 1.文本——简体中文
        LocaleOption localeChs = new LocaleOption(1, createLocale("zh", "CN", "Hans"), "CHS", null);
        languageList.add(localeChs);
        // 2.文本——繁体中文
        LocaleOption localeCht = new LocaleOption(2, createLocale("zh", "HK", "Hant"), "CHT", null);
        languageList.add(localeCht);
        // 3.文本——英语
        LocaleOption engOption = new LocaleOption(3, createLocale("en", "US", null), "ENG", R.drawable.gochek_eng);
        languageList.add(engOption);
        // 4.文本——日语
        LocaleOption jaOption = new LocaleOption(4, createLocale("ja", "JP", null), "JPN", null);
        languageList.add(jaOption);
        // 5.文本——法语
        LocaleOption frOption = new LocaleOption(5, createLocale("fr", "FR", null), "FRN", null);
        languageList.add(frOption);
        // 6.文本——意大利语
        LocaleOption itOption = new LocaleOption(6, createLocale("it", "IT", null), "ITA", null);
        languageList.add(itOption);
        // 7.文本——德语
        LocaleOption deOption = new LocaleOption(7, createLocale("de", "DE", null), "DE", null);
        languageList.add(deOption);
        // 8.文本——西班牙语
        LocaleOption esOption = new LocaleOption(8, createLocale("es", "ES", null), "ESL", null);
        languageList.add(esOption);
        // 9.文本——越南语
        LocaleOption ruOption = new LocaleOption(9, createLocale("vi", "VN", null), "VIE", R.drawable.gochek_vie);
        languageList.add(ruOption);
        // 10.文本——俄语
        LocaleOption vnOption = new LocaleOption(10, createLocale("ru", "RU", null), "RUS", null);
        languageList.add(vnOption);
        // 11.文本——印尼语
        LocaleOption idOption = new LocaleOption(11, createLocale("id", "ID", null), "ID", null);
        languageList.add(idOption);
        // 12.文本——韩语
        LocaleOption koOption = new LocaleOption(12, createLocale("ko", "KR", null), "KR", null);
        languageList.add(koOption);
        // 13.文本——葡语
        LocaleOption ptOption = new LocaleOption(13, createLocale("pt", "PT", null), "PT", null);
        languageList.add(ptOption);
        // 14.文本——土耳其
        LocaleOption trOption = new LocaleOption(14, createLocale("tr", "TR", null), "TR", null);
        languageList.add(trOption);
        return languageList;
    }

    /**
     * Searches only the enabled languages, so a type that exists in supportedLanguages but is not
     * enabled returns null.
     */
    @Nullable
    public LocaleOption findLanguageById(int id) {
        if (enabledLanguages == null) {
            return null;
        }
        for (int i = 0; i < enabledLanguages.size(); i++) {
            LocaleOption l = enabledLanguages.get(i);
            if (l.type == id) {
                return l;
            }
        }
        return null;
    }

    /**
     * Returns the field itself, so callers see and share the same list object.
     */
    public ArrayList<LocaleOption> getLanguages() {
        return enabledLanguages;
    }

    public LocaleOption getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * The two-argument constructor cannot set a script, so a Locale.Builder adds it. For example,
     * ("zh", "CN", "Hans") gives the tag "zh-Hans-CN". A null or empty script gives the plain
     * language-country locale.
     */
    @NonNull
    public final Locale createLocale(String language, String country, @Nullable String script) {
        Locale l = new Locale(language, country);
        if (script != null && !script.isEmpty()) {
            Locale.Builder builder = new Locale.Builder();
            builder.setLocale(l);
            builder.setScript(script);
            l = builder.build();
        }
        return l;
    }

    /**
     * These prefixes are used with startsWith in matchLanguageType, so any region or script suffix
     * still matches; "fr-CA" matches "fr", for example.
     */
    public final String getEnTag() {
        return "en";
    }

    public final String getFrTag() {
        return "fr";
    }

    public final String getDeTag() {
        return "de";
    }

    public final String getIdTag() {
        return "id";
    }

    public final String getItTag() {
        return "it";
    }

    public final String getJaTag() {
        return "ja";
    }

    public final String getKoTag() {
        return "ko";
    }

    public final String getPtTag() {
        return "pt";
    }

    public final String getRuTag() {
        return "ru";
    }

    public final String getEsTag() {
        return "es";
    }

    public final String getTrTag() {
        return "tr";
    }

    public final String getViTag() {
        return "vi";
    }
}
