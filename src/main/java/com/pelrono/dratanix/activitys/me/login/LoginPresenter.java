/*
 * Drives the login screen. It validates input, turns the password into an MD5 hash before it is
 * sent, and remembers the area code of a phone login until the response arrives. Request types 2,
 * 3, 25 and 26 are treated as login responses: the JXLoginModel is stored in Session, stamped with
 * the remembered area code, cached, and then passed to the view. Type 0 is reported as a sent
 * code.
 */
package com.pelrono.dratanix.activitys.me.login;

import android.content.Context;

import app.network.api.ServerApi;
import app.util.Md5Util;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.network.model.JXLoginModel;

import java.lang.ref.WeakReference;

import session.Session;

public class LoginPresenter implements ServerApi.ResultCallback {
    public WeakReference<LoginView> viewRef;
    public ServerApi api;
    public Context context;
    /**
     * Set by loginByPhone and cleared by sendVerificationCode, so only a phone login's response
     * gets the user's area code written into the session model.
     */
    public String pendingAreaCode;

    public LoginPresenter(Context context, LoginView view) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        this.api = new ServerApi();
        this.api.setListener(this);
    }

    public void loginByPhone(String phone, String password, String areaCode) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        if (password == null || password.isEmpty()) {
            return;
        }
        if (areaCode == null || areaCode.isEmpty()) {
            return;
        }
        this.pendingAreaCode = areaCode;
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        // Only the hash goes to the api, so the plain password never leaves this method.
        String passwordHash = Md5Util.md5(password);
        api.loginWithPhone(context, phone, passwordHash, areaCode);
    }

    public void sendVerificationCode(String phone, String areaCode) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        if (areaCode == null || areaCode.isEmpty()) {
            return;
        }
        // Cleared so that a response to this request does not pick up an area code left over from
        // an earlier phone login.
        pendingAreaCode = null;
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        String verifyCode = Md5Util.md5(areaCode);
        api.loginWithSession(context, phone, verifyCode);
    }

    @Override
    public void onResult(int requestType, String message) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showError(message);
        }
    }

    @Override
    public void onData(String rawData, int requestType, @Nullable Object data) {
        if (requestType == 0) {
            // The code-sent callback fires only when the response carried parsed data.
            if (data != null && viewRef != null && viewRef.get() != null) {
                viewRef.get().showCodeSent(rawData);
            }
            return;
        }

        if (requestType == 2
                || requestType == 3
                || requestType == 25
                || requestType == 26) {
            // The session is written only while the view is still alive, so a login that completes
            // after the view is gone is not stored or cached at all.
            if (data != null && viewRef != null && viewRef.get() != null) {
                Session.loginModel = (JXLoginModel) data;
                // An empty remembered code is treated like null, which leaves the server's
                // areaCode in place.
                if (pendingAreaCode != null && !pendingAreaCode.isEmpty()) {
                    Session.loginModel.areaCode = pendingAreaCode;
                }
                JXLoginModel.Local_LoginInfoToCache(context, Session.loginModel);
                viewRef.get().onLoginSuccess(rawData, (JXLoginModel) data);
            }
        }
    }

    @Override
    public void onNetworkError() {
    }

    public interface LoginView {
        void showLoading();

        void showError(String message);

        void showCodeSent(String areaCode);

        void onLoginSuccess(String rawData, JXLoginModel loginModel);
    }
}
