/*
 * Logs a user in by phone or email through AccountApi and reports the outcome to a weakly held
 * callback. Each login method returns silently if any input is null or empty. It then hashes the
 * password with MD5 and sends a parameter map with a fresh ApiRequest bound to the stored context.
 * On result code 0 the response map becomes an AccountInfo, which is stamped with the areaCode
 * field and saved through UserInfoManager before success is reported. Other codes pass straight to
 * onLoginFailed, while a transport failure or an unparsable account reports code 2.
 */
package app.account;

import android.content.Context;

import app.api.AccountApi;
import app.common.Md5Util;
import app.net.ApiRequest;
import app.user.AccountInfo;
import app.userinfo.UserInfoManager;

import androidx.annotation.NonNull;

import com.google.gson.internal.LinkedTreeMap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AccountLogin {

    public interface LoginCallback {
        void onLoginSucceeded();

        void onLoginFailed(int code);
    }

    /**
     * Held weakly: once the listener has been garbage-collected, every result below is dropped
     * without any notice.
     */
    public WeakReference<AccountLogin.LoginCallback> callback;
    /**
     * Set by the most recent login call and read only when its response arrives. Phone login
     * stores the given code and email login clears it to null.
     */
    public String areaCode;
    public Context context;


    public AccountLogin(Context context, AccountLogin.LoginCallback callback) {
        this.context = context;
        this.callback = new WeakReference<>(callback);
    }

    public void loginByPhone(String phone, String password, String areaCode) {

        if (phone == null || phone.isEmpty())
            return;

        if (password == null || password.isEmpty())
            return;
        if (areaCode == null || areaCode.isEmpty()) {
            return;
        }
        // Stored before the request is sent because the response handler copies this field into
        // the saved account.
        this.areaCode = areaCode;

        // Only the MD5 hash of the password is sent, under the "password" key.
        String pwd = Md5Util.md5(password);

        HashMap<String, Object> params = new HashMap<>();
        params.put("username", phone);
        params.put("password", pwd);
        params.put("Area_code", areaCode);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setContext(context);
        AccountApi.instance.loginByPhone(params, apiRequest, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int code, @NonNull LinkedTreeMap<String, Object> map) {
                if (code == 0) {
                    if (callback == null)
                        return;

                    if (callback.get() == null)
                        return;

                    AccountInfo accountInfo = AccountInfo.fromMap(map);
                    if (accountInfo == null) {
                        // A success code whose map does not yield an AccountInfo is reported as
                        // failure code 2, the same code that onFailure uses.
                        callback.get().onLoginFailed(2);
                        return;
                    }
                    accountInfo.areaCode = AccountLogin.this.areaCode;
                    // The account is saved before onLoginSucceeded, so the user info is already
                    // updated when the listener runs.
                    UserInfoManager.getInstance().update(context, accountInfo);

                    callback.get().onLoginSucceeded();
                } else {
                    if (callback == null)
                        return;

                    if (callback.get() == null)
                        return;
                    // Nonzero server codes are forwarded unchanged; for example, a code of 5
                    // reaches onLoginFailed(5).
                    callback.get().onLoginFailed(code);
                }
            }

            @Override
            public void onFailure() {
                if (callback == null)
                    return;
                if (callback.get() == null)
                    return;
                callback.get().onLoginFailed(2);
            }
        });
    }

    public void loginByEmail(String email, String password) {

        if (email == null || email.isEmpty())
            return;

        if (password == null || password.isEmpty())
            return;

        // Cleared so an email account is saved with a null areaCode rather than one left over from
        // an earlier phone login.
        this.areaCode = null;
        String pwd = Md5Util.md5(password);

        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", pwd);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setContext(context);
        AccountApi.instance.loginByEmail(params, apiRequest, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int code, @NonNull LinkedTreeMap<String, Object> map) {
                if (code == 0) {
                    if (callback == null)
                        return;

                    if (callback.get() == null)
                        return;


                    AccountInfo accountInfo = AccountInfo.fromMap(map);
                    if (accountInfo == null) {
                        callback.get().onLoginFailed(2);
                        return;
                    }
                    // This resolves to the enclosing field, which is null unless a phone login
                    // changed it before this response arrived.
                    accountInfo.areaCode = areaCode;
                    UserInfoManager.getInstance().update(context, accountInfo);

                    callback.get().onLoginSucceeded();
                } else {
                    if (callback == null)
                        return;

                    if (callback.get() == null)
                        return;
                    callback.get().onLoginFailed(code);
                }
            }

            @Override
            public void onFailure() {
                if (callback == null)
                    return;
                if (callback.get() == null)
                    return;
                // A transport failure maps to code 2, so the listener cannot tell it apart from an
                // unparsable success response.
                callback.get().onLoginFailed(2);
            }
        });
    }
}
