/*
 * Keeps account info in memory and mirrors it as JSON in a private SharedPreferences file. load
 * and refresh read the stored JSON into userInfo, and save writes the current value or clears it.
 * update replaces the value, writes it back and sends a broadcast when any compared field changed.
 * Callers share one instance obtained from getInstance.
 */
package app.userinfo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.account.AccountInfo;
import app.broadcast.BroadcastRegistry;
import app.buffer.LogUtils;
import app.common.AppInstallChecker;
import app.common.HexUtils;
import app.log.LogHelper;

import java.util.ArrayList;

public class UserInfoManager {

    public static final String TAG = "a";
    public static final String PREF_KEY = "PersonInfoLRWK";
    public static UserInfoManager instance;

    /**
     * Created on first call; the null check is repeated inside the lock so that two threads racing
     * on first use do not both construct an instance.
     */
    public static UserInfoManager getInstance(){
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    public AccountInfo userInfo;

    public @Nullable
    AccountInfo getUserInfo() {
        if (userInfo == null) return null;
        // Callers get the result of copy(), not the cached object itself.
        return userInfo.copy();
    }

    public void load(Context context){
        refresh(context);
    }

    public boolean hasUserInfo(){
        return userInfo != null;
    }

    public String getSummary(){
        return "";
    }

    public final void refresh(Context context){
        AccountInfo info = readFromPrefs(context);
        if (info != null) {
            // Only data read from storage is normalized; values given to update are stored as
            // passed.
            info.normalize();
        }
        userInfo = info;
    }

    public final void save(Context context){
        if (userInfo == null) { // 个人信息清除了，清空本地存储
            LogUtils.debug(TAG, "本地个人信息更新 - 清除个人信息");
            // Clearing writes an empty string, which readFromPrefs treats the same as a missing
            // key, so a later refresh yields null.
            writeToPrefs(context, null);
        } else {
            LogHelper.log("本地个人信息更新 - 更新个人信息：", (new Gson()).toJson(userInfo), TAG);
            writeToPrefs(context, userInfo);
        }
    }

    /**
     * Lists compare equal when both are null, or when they have the same size and equal elements
     * at each index, with null matching only null: [1, null] equals [1, null], while [1, 2] and
     * [1, 3] differ.
     */
    public final boolean listsEqual(ArrayList<Integer> list1, ArrayList<Integer> list2) {
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 != null && list2 != null) {
            if (list1.size() != list2.size()) {
                return false;
            } else {
                for(int i = 0; i < list1.size(); ++i) {
                    Integer item1 = list1.get(i);
                    Integer item2 = list2.get(i);
                    if (item1 == null && item2 != null) {
                        return false;
                    }
                    if (item1 != null && !item1.equals(item2)) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    public final AccountInfo readFromPrefs(Context context){
        // The file name is the install-dependent prefix plus PREF_KEY, and the JSON is stored
        // under PREF_KEY inside it; writeToPrefs must use the same two names or reads will find
        // nothing.
        SharedPreferences sp = context.getSharedPreferences(AppInstallChecker.getPrefsPrefix(context) + PREF_KEY, Context.MODE_PRIVATE);
        String jsonName = sp.getString(PREF_KEY, null);
        if (jsonName == null || jsonName.isEmpty()){
            return null;
        } else {
            LogUtils.debug(TAG, "获取本地用户信息: " + jsonName);
            Gson gson = new Gson();
            return gson.fromJson(jsonName, new TypeToken<AccountInfo>() {}.getType());
        }
    }

    public final void writeToPrefs(Context context, AccountInfo info){
        SharedPreferences.Editor config = context.getSharedPreferences(AppInstallChecker.getPrefsPrefix(context) + PREF_KEY, Context.MODE_PRIVATE).edit();
        if (info == null){
            config.putString(PREF_KEY, "");
        } else {
            Gson gson = new Gson();
            config.putString(PREF_KEY, gson.toJson(info, new TypeToken<AccountInfo>() {}.getType()));
        }
        // commit writes synchronously on the calling thread, so the data is stored by the time
        // this returns.
        config.commit();
    }

    public void update(Context context, @Nullable AccountInfo newInfo){
        LogUtils.debug(TAG, "个人信息 - 更新信息 - " + (newInfo == null ? "null" : newInfo.toString()));
        AccountInfo originInfo = userInfo;
        boolean shouldNotify = false;
        // Because && binds tighter than ||, the field-by-field comparison runs only when both
        // sides are non-null. A change from null to a value, or back, notifies directly, while
        // null to null does not.
        if ((originInfo == null && newInfo != null)
                || (originInfo != null && newInfo == null)
                || (originInfo != null || newInfo != null)
                && ( !HexUtils.isEqual(originInfo.userId, newInfo.userId)
                || !HexUtils.isEqual(originInfo.nickname, newInfo.nickname)
                || !HexUtils.isEqual(originInfo.avatar, newInfo.avatar)
                || !HexUtils.isEqual(originInfo.signature, newInfo.signature)
                || !HexUtils.isEqual(originInfo.birthday, newInfo.birthday)
                || originInfo.gender != newInfo.gender
                || !HexUtils.isEqual(originInfo.region, newInfo.region)
                || originInfo.level != newInfo.level
                || !HexUtils.isEqual(originInfo.school, newInfo.school)
                || !HexUtils.isEqual(originInfo.company, newInfo.company)
                || !HexUtils.isEqual(originInfo.profession, newInfo.profession)
                || !HexUtils.isEqual(originInfo.homepage, newInfo.homepage)
                || !listsEqual(originInfo.tagIds, newInfo.tagIds))
                ) {
            shouldNotify = true;
        }
        // The new info is saved even when nothing changed; only the broadcast depends on the
        // comparison.
        userInfo = newInfo;
        save(context);
        if (shouldNotify) {
            LogUtils.debug("a", "个人信息 - 发生改变 - 发送通知");
            // Sent after save has committed, so receivers that read storage see the new value.
            BroadcastRegistry.sendBroadcastAction(context, "Key_Community_Info_Changed");
        }
    }

}
