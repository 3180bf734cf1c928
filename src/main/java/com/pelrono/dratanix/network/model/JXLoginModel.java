/*
 * Serializable login profile with static helpers that keep one copy as Gson JSON in
 * SharedPreferences. The preferences file name is AppInfoUtils.getPackagePrefix plus a fixed key.
 * The same key names the single string entry, so all three helpers address the same slot. Clearing
 * writes an empty string, which the reader treats like a missing entry.
 */
package com.pelrono.dratanix.network.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

import app.util.AppInfoUtils;

public class JXLoginModel implements Serializable {
    public String token;
    public String areaCode;
    public String phone;
    public String mailbox;
    public String nickname;
    public String avatar_url;
    public String signature;
    public int gender = 0;
    public int age;

    private static final String LoginInfoReadWriteKey = "LoginInfoRWK";

    /**
     * Writes an empty string instead of removing the entry. commit runs synchronously and its
     * boolean result is ignored.
     */
    public static void Local_LoginInfoClearFromCache(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(AppInfoUtils.getPackagePrefix(ctx) + LoginInfoReadWriteKey,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LoginInfoReadWriteKey,"");
        editor.commit();
    }

    /**
     * A null model returns without touching stored data, so this method cannot be used to clear
     * the login.
     */
    public static void Local_LoginInfoToCache(Context ctx,JXLoginModel loginModel){
        if(loginModel == null){
            return;
        }

        final String key = AppInfoUtils.getPackagePrefix(ctx) + LoginInfoReadWriteKey;
        final Type loginModelType = new TypeToken<JXLoginModel>() {}.getType();

        String jsonString = new Gson().toJson(loginModel,loginModelType);
        SharedPreferences sp = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LoginInfoReadWriteKey,jsonString);
        editor.commit();
    }

    public static JXLoginModel Local_LoginInfoFromCache(Context ctx){
        final String key = AppInfoUtils.getPackagePrefix(ctx) + LoginInfoReadWriteKey;
        final Type loginModelType = new TypeToken<JXLoginModel>() {}.getType();

        SharedPreferences sp = ctx.getSharedPreferences(key,Context.MODE_PRIVATE);
        String jsonString = sp.getString(LoginInfoReadWriteKey,null);

        // A missing entry and an empty one both return null; otherwise Gson rebuilds the model
        // from the stored JSON.
        return ((jsonString == null || jsonString.isEmpty() == true) ? null : new Gson().fromJson(jsonString,loginModelType));
    }
}
