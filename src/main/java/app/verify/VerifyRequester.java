/*
 * Sends phone and email verification requests through the account API and reports results to a
 * single listener held only weakly, so results are dropped if setCallback was never called or the
 * listener has been collected. Each request returns silently, with no callback, when any input is
 * null or empty, and otherwise sends a map of named parameters. Check results call onVerifySuccess
 * or onVerifyFailed, send results call onCodeSent, error codes are turned into message text, and
 * every onFinished calls onVerifyFailed.
 */
package app.verify;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.LinkedTreeMap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.account.AccountApi;
import settings.AppSettings;

public class VerifyRequester {
    /**
     * Used to turn error codes into message text.
     */
    public Context context;
    /**
     * Null until setCallback is called; each response reads it again, so replacing the listener
     * also redirects requests already in flight.
     */
    public WeakReference<VerifyCallback> callbackRef;

    public VerifyRequester(Context context) {
        this.context = context;
    }

    public interface VerifyCallback {

        void onVerifySuccess(@Nullable String toastMsg);
        void onVerifyFailed();
        void onCodeSent(@Nullable String toastMsg);
    }

    /**
     * All three inputs must be non-empty; for example, an empty area code returns before any
     * request, and the listener hears nothing.
     */
    public void verifyPhone(String phoneNumber, String verificationCode, String areaCode) {

        if(phoneNumber == null || phoneNumber.isEmpty() || verificationCode == null || verificationCode.isEmpty() || areaCode == null || areaCode.isEmpty()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone_number", phoneNumber);
        params.put("verification_code", verificationCode);
        params.put("Area_code", areaCode);

        AccountApi.instance.checkPhoneCode(params, null, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int errorCode, @NonNull LinkedTreeMap<String, Object> result) {
                // Only errorCode 0 reports onVerifySuccess; any other code reports onVerifyFailed.
                if (callbackRef != null && callbackRef.get() != null) {

                    // 将错误码转换为文本描述
                    String errorDescription = AppSettings.getErrorMessage(context, errorCode);
                    if (errorCode == 0) {
                        // Message text reaches the listener only on success; onVerifyFailed
                        // carries none.
                        callbackRef.get().onVerifySuccess(errorDescription);
                    } else {
                        callbackRef.get().onVerifyFailed();
                    }
                }
            }

            // Reports failure whenever the listener is still reachable, whether or not onResult
            // has already run.
            @Override
            public void onFinished() {
                // 判断 callbackRef 是否为 null 或回调对象是否已经被回收
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onVerifyFailed();
                }
            }
        });
    }

    /**
     * Mirrors the phone check, sending only the email and the code.
     */
    public void verifyEmail(String email, String verificationCode) {

        if(email == null || email.isEmpty() || verificationCode == null || verificationCode.isEmpty()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("verification_code", verificationCode);

        AccountApi.instance.checkEmailCode(params, null, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int errorCode, @NonNull LinkedTreeMap<String, Object> result) {
                if (callbackRef != null && callbackRef.get() != null) {

                    // 将错误码转换为文本描述
                    String errorDescription = AppSettings.getErrorMessage(context, errorCode);
                    if (errorCode == 0) {
                        callbackRef.get().onVerifySuccess(errorDescription);
                    } else {
                        callbackRef.get().onVerifyFailed();
                    }
                }
            }

            @Override
            public void onFinished() {
                // 判断 callbackRef 是否为 null 或回调对象是否已经被回收
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onVerifyFailed();
                }
            }
        });
    }

    public void sendPhoneCode(String phoneNumber, String areaCode) {

        // TextUtils.isEmpty treats null and empty strings alike, matching the explicit checks in
        // the other methods.
        if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(areaCode)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone_number", phoneNumber);
        params.put("Area_code", areaCode);

        AccountApi.instance.sendPhoneCode(params, null, new AccountApi.ApiCallback() {

            @Override
            public void onResult(int errorCode, @NonNull LinkedTreeMap<String, Object> result) {
                if (callbackRef != null && callbackRef.get() != null) {

                    // 将错误码转换为文本描述
                    String errorDescription = AppSettings.getErrorMessage(context, errorCode);
                    // onCodeSent fires for every error code, success or not, so the listener has
                    // only the message text to tell them apart.
                    callbackRef.get().onCodeSent(errorDescription);
                }
            }

            @Override
            public void onFinished() {
                // 判断 callbackRef 是否为 null 或回调对象是否已经被回收
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onVerifyFailed();
                }
            }
        });
    }

    public void sendEmailCode(String email) {

        if(email == null || email.isEmpty()) {
            return;
        }

        // The app's current language setting is sent along with the address and a fixed types
        // value of 3.
        int language = AppSettings.getLanguage();

        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("types", 3);
        params.put("Language", language);

        AccountApi.instance.sendEmailCode(params, null, new AccountApi.ApiCallback() {

            @Override
            public void onResult(int errorCode, @NonNull LinkedTreeMap<String, Object> result) {
                if (callbackRef != null && callbackRef.get() != null) {

                    // 将错误码转换为文本描述
                    String errorDescription = AppSettings.getErrorMessage(context, errorCode);
                    callbackRef.get().onCodeSent(errorDescription);
                }
            }

            @Override
            public void onFinished() {
                // 判断 callbackRef 是否为 null 或回调对象是否已经被回收
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onVerifyFailed();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; the caller must keep its own strong reference, or the
     * listener can be collected before results arrive.
     */
    public void setCallback(VerifyCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }
}
