/*
 * Turns the language list held by LanguageManager into display options and mediates between a
 * LanguageAdapter and a weakly held LanguageView. The constructor builds one LanguageOption per
 * LanguageItem, in the same order, each with a localized name from string resources and a native
 * name. It then picks the option matching the current language and hands both to the adapter,
 * registering itself as the adapter's listener. Adapter clicks are forwarded to the view through
 * onItemClick; selectLanguage then applies the LanguageItem at the chosen index through
 * LanguageManager.changeLanguage with the application context.
 */
package ui.languages;

import android.content.Context;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import adapter.LanguageAdapter;
import adapter.LanguageAdapterContract;
import app.language.LanguageManager;
import language.LanguageItem;
import model.LanguageOption;

public class LanguagePresenter implements LanguageAdapterContract.LanguageListener {
    public Context context;
    public LanguageAdapter adapter;
    public LanguageManager settings;
    /**
     * Held weakly so the presenter does not keep the view alive; setView must be called before
     * clicks reach anyone.
     */
    public WeakReference<LanguageView> viewRef;
    public ArrayList<LanguageItem> languageRecords;
    public ArrayList<LanguageOption> languageOptions;
    /**
     * Stays null when no option's id equals the current language's id, and is passed to the
     * adapter as is.
     */
    public LanguageOption currentOption;

    public interface LanguageView {
        void onLanguageSelected(int i, LanguageOption option);
    }

    public LanguagePresenter(Context context) {
        this.context = context;
        LanguageManager instance = LanguageManager.getInstance();
        this.settings = instance;
        this.languageRecords = instance.getLanguageList();
        LanguageItem languageItem = this.settings.getCurrentLanguage();
        this.languageOptions = buildLanguageOptions(this.languageRecords);
        // Linear search by id; the first match wins, so duplicate ids resolve to the earliest
        // option.
        Iterator<LanguageOption> it = this.languageOptions.iterator();
        while (it.hasNext()) {
            LanguageOption option = it.next();
            if (option.id == languageItem.id) {
                this.currentOption = option;
                break;
            }
        }
        // The adapter receives the very list that onItemClick indexes into, so positions line up.
        this.adapter = new LanguageAdapter(this.languageOptions, this.currentOption, this);
    }

    @Override
    public void onItemClick(int itemId) {
        // Clicks are dropped when no view was set or the view has been garbage collected.
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        // itemId is treated as a position in languageOptions, not as a language id.
        LanguageOption lang = languageOptions.get(itemId);
        viewRef.get().onLanguageSelected(itemId, lang);
    }

    public LanguageAdapter getAdapter() {
        return this.adapter;
    }

    public void selectLanguage(int index) {
        // Indexes past the end are ignored. The same index is used on languageRecords, which works
        // because buildLanguageOptions keeps one option per record in the same order.
        if (index >= languageOptions.size()) {
            return;
        }
        if (settings != null) {
            LanguageItem item = this.languageRecords.get(index);
            this.settings.changeLanguage(JXApplication.getAppContext(), item, true);
        }
    }

    @Nullable
    public final ArrayList<LanguageOption> buildLanguageOptions(ArrayList<LanguageItem> languageRecords) {
        // A null record list yields null rather than an empty list.
        if (languageRecords == null) {
            return null;
        }
        ArrayList<LanguageOption> out = new ArrayList<>();
        for (LanguageItem item : languageRecords) {
            String name = getLanguageName(item.id);
            String nativeName = this.getNativeLanguageName(item.id);
            out.add(new LanguageOption(item.id, name, nativeName));
        }
        return out;
    }

    /**
     * Maps codes 1 to 14 to localized names from string resources; any other code, such as 0 or
     * 15, leaves the name empty.
     */
    public final String getLanguageName(int code) {
        String name = "";
        switch (code) {
            case 1:
                name = context.getString(R.string.personal_center_language_simplified);
                break;
            case 2:
                name = context.getString(R.string.personal_center_language_traditional);
                break;
            case 3:
                name = context.getString(R.string.personal_center_language_english);
                break;
            case 4:
                name = context.getString(R.string.personal_center_language_japanese);
                break;
            case 5:
                name = context.getString(R.string.personal_center_language_french);
                break;
            case 6:
                name = context.getString(R.string.personal_center_language_italian);
                break;
            case 7:
                name = context.getString(R.string.personal_center_language_german);
                break;
            case 8:
                name = context.getString(R.string.personal_center_language_spanish);
                break;
            case 9:
                name = context.getString(R.string.personal_center_language_vietnamese);
                break;
            case 10:
                name = context.getString(R.string.personal_center_language_russian);
                break;
            case 11:
                name = context.getString(R.string.personal_center_language_indonesian);
                break;
            case 12:
                name = context.getString(R.string.personal_center_language_korean);
                break;
            case 13:
                name = context.getString(R.string.personal_center_language_portuguese);
                break;
            case 14:
                name = context.getString(R.string.personal_center_language_turkish);
                break;
        }
        return name;
    }


    public void setView(LanguageView view) {
        this.viewRef = new WeakReference(view);
    }
    /**
     * Uses the same codes as getLanguageName, but returns fixed strings that do not depend on the
     * app locale; unknown codes likewise leave the name empty.
     */
    public final String getNativeLanguageName(int code) {
        String name = "";
        switch (code) {
            case 1:
                name = "中文（简体）";
                break;
            case 2:
                name = "中文（繁體）";
                break;
            case 3:
                name = "English";
                break;
            case 4:
                name = "日本語";
                break;
            case 5:
                name = "Français";
                break;
            case 6:
                name = "Italiano";
                break;
            case 7:
                name = "Deutsch";
                break;
            case 8:
                name = "Español";
                break;
            case 9:
                name = "Tiếng Việt";
                break;
            case 10:
                name = "Русский";
                break;
            case 11:
                name = "IndonesiaName";
                break;
            case 12:
                name = "한국인";
                break;
            case 13:
                name = "Português";
                break;
            case 14:
                name = "Türkçe";
                break;
        }
        return name;
    }
}
