/*
 * Presenter for registration and password reset. Each action validates its strings, shows loading
 * and makes one ServerApi call, with passwords sent only as MD5 hashes. The areaCode field links
 * register to its response: types 1 and 24 store the returned JXLoginModel in Session, stamped
 * with that code, and cache it. Types 0 and 23 report a sent code.
 */
package com.pelrono.dratanix.activitys.me.register;

import android.content.Context;

import app.network.api.ServerApi;
import app.util.Md5Util;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.network.model.JXLoginModel;

import java.lang.ref.WeakReference;

import language.LanguageManager;

import session.Session;

public class RegisterPresenter implements ServerApi.ResultCallback {
    public WeakReference<RegisterView> viewRef;
    public ServerApi api;
    public Context context;
    /**
     * Written by register and set to null by resetPassword; read in onData to stamp the session
     * model for types 1 and 24.
     */
    public String areaCode;

    public RegisterPresenter(Context context, RegisterView view) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        this.api = new ServerApi();
        this.api.setListener(this);
    }

    public void sendCode(String phone, int verifyType) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        if (api == null) {
            return;
        }
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        // The 0 is a fixed argument; only the phone and verifyType come from the caller.
        api.rateComment(context, phone, 0, verifyType);
    }

    public void checkAccountAvailable(String account, String areaCode) {
        if (account == null || account.isEmpty()) {
            return;
        }
        if (areaCode == null || areaCode.isEmpty()) {
            return;
        }
        if (api == null) {
            return;
        }
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        api.addFavorite(context, account, areaCode);
    }

    /**
     * Returns 0 when the current language reports isType1 and 1 otherwise; no method in this class
     * calls it.
     */
    public int getStatusCode() {
        if (!LanguageManager.getInstance().getCurrentLanguage().isType1()) {
            return 1;
        }
        return 0;
    }

    public void register(String phone, String countryCode, String password, String areaCode) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        if (countryCode == null || countryCode.isEmpty()) {
            return;
        }
        if (password == null || password.isEmpty()) {
            return;
        }
        if (areaCode == null || areaCode.isEmpty()) {
            return;
        }
        // Stored before the api null check, so the field changes even when no request is sent.
        this.areaCode = areaCode;
        if (api == null) {
            return;
        }
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        String passwordHash = Md5Util.md5(password);
        api.loginWithOpenId(context, phone, countryCode, passwordHash, areaCode);
    }

    public void resetPassword(String phone, String countryCode, String newPassword) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        if (countryCode == null || countryCode.isEmpty()) {
            return;
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return;
        }
        if (api == null) {
            return;
        }
        // Cleared so that a reset response, also a login model, does not get an area code from an
        // earlier register call.
        this.areaCode = null;
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        String passwordHash = Md5Util.md5(newPassword);
        api.quickLogin(context, phone, countryCode, passwordHash);
    }

    @Override
    public void onResult(int requestType, String message) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showError(message);
        }
    }

    @Override
    public void onData(String rawData, int requestType, @Nullable Object data) {
        if (requestType == 0
                || requestType == 23) {
            // Unlike LoginPresenter, the code-sent callback ignores data and fires even when it is
            // null.
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onCodeSent(rawData);
            }
            return;
        }

        if (requestType == 1
                || requestType == 24) {
            // The session is updated and cached even if the view is already gone; only the success
            // callback depends on the view.
            if (data != null) {
                Session.loginModel = (JXLoginModel) data;
                if (areaCode != null && !areaCode.isEmpty()) {
                    Session.loginModel.areaCode = areaCode;
                }
                JXLoginModel.Local_LoginInfoToCache(context, Session.loginModel);
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onRegisterSuccess(rawData);
                }
            }
        }
    }

    @Override
    public void onNetworkError() {
    }

    public interface RegisterView {
        void showLoading();

        void showError(String message);

        void onCodeSent(String path);

        void onRegisterSuccess(String areaCode);
    }
}
