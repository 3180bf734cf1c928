/*
 * Builds the language rows from the options LanguageManager reports, marks the current one, and
 * turns a confirmed row index back into a LocaleOption to apply. The constructor fills
 * rawLanguages and languageItems in the same order, one item per option, so an index from a row
 * click names the same entry in both lists. Clicks reach the view only through a weak reference
 * set by setView. The view later calls applyLanguage with the index it kept.
 */
package com.pelrono.dratanix.activitys.me.account.language;

import android.content.Context;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;

import app.model.LanguageItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import language.LanguageManager;

import language2.LocaleOption;

public class LanguagePresenter implements   LanguageItemAdapter.ItemClickListener {
    public Context context;
    /**
     * Weak so the presenter does not keep the activity alive; it is null until setView is called,
     * and clicks before that are dropped.
     */
    public WeakReference<LanguageView> viewRef;
    public LanguageListAdapter adapter;
    public LanguageManager manager;
    public ArrayList<LanguageItem> languageItems;
    public ArrayList<LocaleOption> rawLanguages;
    public LanguageItem selectedItem;


    public LanguagePresenter(Context context) {
        this.context = context;
        manager=LanguageManager.getInstance();
        rawLanguages=manager.getLanguages();
        LocaleOption option=manager.getCurrentLanguage();
        languageItems =buildItems(rawLanguages);
        // The first item whose type equals the current option's type becomes the selected item; if
        // none matches, selectedItem stays null and no row gets a check mark.
        for(LanguageItem item: languageItems){
            if(item.type==option.type){
                selectedItem=item;
                break;
            }
        }
        adapter = new LanguageListAdapter(languageItems,selectedItem, this);
    }

    @Override
    public void onItemClick( int index) {
        if(null!=viewRef&&null!=viewRef.get()){
            // index is a position in languageItems, as bound by the row adapter.
            LanguageItem item= languageItems.get(index);
            viewRef.get().onLanguageSelected(index, item);
        }
    }


    public LanguageListAdapter getAdapter() {
        return adapter;
    }

    public void applyLanguage(int index){
        // Indexes past the end are ignored. Example: with 14 options, index 13 applies
        // rawLanguages.get(13), the option row 13 was built from, and index 14 returns here.
        if(index>= languageItems.size()){
            return;
        }
        if(null!=manager){
            LocaleOption option=rawLanguages.get(index);
            manager.changeLanguage(JXApplication.getAppContext(),option,true);
        }
    }
    public interface LanguageView {
        void onLanguageSelected(int index, LanguageItem item);
    }

    public void setView(LanguageView view) {
        viewRef = new WeakReference<>(view);
    }

    @Nullable
    public final ArrayList<LanguageItem> buildItems(ArrayList<LocaleOption> languages) {
        if (languages == null) {
            return null;
        }
        ArrayList<LanguageItem> result = new ArrayList<>();
        // Each option becomes one item carrying its type, a localized title and a fixed native
        // title; an unknown type gives null for both titles but still adds a row.
        for (LocaleOption item : languages) {

            String title = getLanguageName(item.type);
            String subTitle=getLanguageShowName(item.type);
            result.add(new LanguageItem(item.type, title, subTitle));
        }
        return result;
    }
   @Nullable
   public final String getLanguageShowName(int type) {
        // These labels are string literals, not resources, so they read the same whichever app
        // language is active; unknown types return null.
        switch (type) {
            case 1:
                return "中文（简体）";
            case 2:
                return "中文（繁體）";
            case 3:
                return "English";
            case 4:
                return "日本語";
            case 5:
                return "Français";
            case 6:
                return "Italiano";
            case 7:
                return "Deutsch";
            case 8:
                return "Español";
            case 9:
                return "Tiếng Việt";
            case 10:
                return "Русский";
            case 11:
                return "IndonesiaName";
            case 12:
                return "한국인";
            case 13:
                return "Português";
            case 14:
                return "Türkçe";
            default:
                return null;
        }
    }

    @Nullable
    public final String getLanguageName(int type) {
        // These names come from the presenter's context resources, so they follow the locale that
        // context currently uses; unknown types return null.
        switch (type) {
            case 1:
                return context.getString(R.string.personal_center_language_simplified);
            case 2:
                return context.getString(R.string.personal_center_language_traditional);
            case 3:
                return context.getString(R.string.personal_center_language_english);
            case 4:
                return context.getString(R.string.personal_center_language_japanese);
            case 5:
                return context.getString(R.string.personal_center_language_french);
            case 6:
                return context.getString(R.string.personal_center_language_italian);
            case 7:
                return context.getString(R.string.personal_center_language_german);
            case 8:
                return context.getString(R.string.personal_center_language_spanish);
            case 9:
                return context.getString(R.string.personal_center_language_vietnamese);
            case 10:
                return context.getString(R.string.personal_center_language_russian);
            case 11:
                return context.getString(R.string.personal_center_language_indonesian);
            case 12:
                return context.getString(R.string.personal_center_language_korean);
            case 13:
                return context.getString(R.string.personal_center_language_portuguese);
            case 14:
                return context.getString(R.string.personal_center_language_turkish);
            default:
                return null;
        }
    }
}
