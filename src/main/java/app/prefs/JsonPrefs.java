/*
 * Stores and restores JsonPrefs subclasses as Gson JSON strings in Android SharedPreferences. Both
 * methods open a private preferences file named by the app's prefs prefix plus the tag, and use
 * the tag itself as the key. A save and a later load must therefore use the same tag and class.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonSyntaxException;
import com.pelrono.dratanix.JXApplication;

import androidx.annotation.Nullable;

import app.gl.Logger;
import app.util.AppInfoUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonPrefs {

    public static final String TAG = "a";

    // each model is stored as JSON in its own preferences file, keyed by the tag
    @Nullable
    public static JsonPrefs load(Class<? extends JsonPrefs> cls, String tag) {
        Context appContext = JXApplication.getAppContext();
        String spTag = AppInfoUtils.getPrefsPrefix(appContext) + tag;
        SharedPreferences sp = appContext.getSharedPreferences(spTag, Context.MODE_PRIVATE);
        String json = sp.getString(tag, null);
        // Stays null when nothing was stored, when the stored string is empty, or when the JSON is
        // malformed; callers cast the result to the class they passed in.
        JsonPrefs model = null;
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            TypeToken<?> typeToken = TypeToken.getParameterized(cls);
            try {
                model = gson.fromJson(json, typeToken.getType());
            } catch (JsonSyntaxException e) {
                Logger.error(TAG, "json字符串 转 模型 - 严重错误");
                e.printStackTrace();
            }
        }
        return model;
    }

    public static void save(@Nullable JsonPrefs model, String tag) {
        Context appContext = JXApplication.getAppContext();
        String spTag = AppInfoUtils.getPrefsPrefix(appContext) + tag;
        SharedPreferences sp = appContext.getSharedPreferences(spTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // A null model stores a null string, which SharedPreferences treats as removing the key,
        // so a later load returns null.
        if (model != null) {
            Class<? extends JsonPrefs> cls = model.getClass();
            Gson gson = new Gson();
            TypeToken<?> typeToken = TypeToken.getParameterized(cls);
            String json = gson.toJson(model, typeToken.getType());
            edit.putString(tag, json);
        } else
            edit.putString(tag, null);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        edit.apply();
    }

}
