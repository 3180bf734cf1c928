/*
 * Connects the account-cancellation screen to ServerApi. The constructor registers this object as
 * the API's result callback, and attachView keeps the screen behind a weak reference so the
 * presenter does not hold it alive. Each request method returns silently on null or empty input
 * before calling the API. Successful responses arrive in onData and are routed by their integer
 * code to the view, while failures arrive in onResult as a code turned into text. attachView must
 * run before any response arrives, or that response is dropped.
 */
package com.pelrono.dratanix.activitys.me.account.setting.cancellation;

import android.content.Context;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import app.account.codes.RegisterErrorMessages;

import app.network.api.ServerApi;

import language.LanguageManager;

public class CancellationPresenter implements ServerApi.ResultCallback {

    public Context context;
    public ServerApi accountApi;
    public WeakReference<CancellationView> viewRef;

    public CancellationPresenter(Context context){
        this.context = context;
        accountApi = new ServerApi();
        accountApi.setListener(this);
    }

    public void attachView(CancellationView view){
        viewRef = new WeakReference<>(view);
    }

    /**
     * Passes the fixed value 3 together with the caller's type to rateComment.
     */
    public void sendEmailCode(String phoneOrEmail , int type){
        if(phoneOrEmail == null || phoneOrEmail.isEmpty()) return;
        if(accountApi == null) return;
        accountApi.rateComment(context,phoneOrEmail,3,type);
    }

    public void requestPhoneCode(String phone,String areaCode){
        if(phone == null || phone.isEmpty()) return;
        if(areaCode == null || areaCode.isEmpty()) return;
        accountApi.signUp(context,phone, areaCode);
    }

    /**
     * Returns 0 when the current language reports isType1 and 1 otherwise; the screen passes this
     * as the type argument of sendEmailCode.
     */
    public int getVerifyType() {
        int verifyType;
        if (LanguageManager.getInstance().getCurrentLanguage().isType1()) {
            verifyType = 0;
        } else {
            verifyType = 1;
        }
        return verifyType;
    }

    public void cancelWithPhoneCode(String phone, String verifyCode , String areaCode){
        if(phone == null || phone.isEmpty()) return;
        if(verifyCode == null || verifyCode.isEmpty()) return;
        if(areaCode == null || areaCode.isEmpty()) return;
        accountApi.updateComment(context,phone,verifyCode,areaCode);
    }

    public void cancelWithEmailCode(String email,String verifyCode){
        if(email == null || email.isEmpty()) return;
        if(verifyCode == null || verifyCode.isEmpty()) return;
        accountApi.changePassword(context,email,verifyCode);
    }

    @Override
    public void onData(String s, int i, @Nullable Object o) {
        // Codes 10 and 23 go to onCodeSent, and codes 11 and 12 go to onAccountCancelled. Any
        // other code is ignored, as is any response that arrives with no live view.
        switch (i) {
            case 10:
            case 23:
            {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onCodeSent(s);
                }
            }
            break;
            case 11:
            case 12:
            {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onAccountCancelled(s);
                }
            }
            break;
        }
    }

    @Override
    public void onResult(int i, String s) {
        if (viewRef != null && viewRef.get() != null) {
            String errorMsg = RegisterErrorMessages.getErrorMessage(context, i);
            viewRef.get().onVerifyError(errorMsg);
        }
    }

    @Override
    public void onNetworkError() {
    }

    public interface CancellationView {
        void onCodeSent(String message);

        void onAccountCancelled(String message);

        void onVerifyError(String message);
    }
}
