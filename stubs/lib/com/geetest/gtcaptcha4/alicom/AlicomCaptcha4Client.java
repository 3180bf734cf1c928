/*
 * Stand-in for the geetest captcha SDK (com.geetest.gtcaptcha4.alicom.AlicomCaptcha4Client), which no
 * registry serves. No challenge is shown: verifyWithCaptcha reports a passed check to the success
 * listeners on the main thread, as the SDK does once the user has solved it.
 */
package com.geetest.gtcaptcha4.alicom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AlicomCaptcha4Client {
    public interface OnSuccessListener {
        void onSuccess(boolean status, String response);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public final Context context;
    public final List<OnSuccessListener> successListeners = new ArrayList<>();
    public final List<OnFailureListener> failureListeners = new ArrayList<>();
    public String captchaId;
    public AlicomCaptcha4Config config;
    public boolean destroyed;

    public AlicomCaptcha4Client(Context context) {
        this.context = context;
    }

    public static AlicomCaptcha4Client getClient(Context context) {
        return new AlicomCaptcha4Client(context);
    }

    public AlicomCaptcha4Client init(String captchaId, AlicomCaptcha4Config config) {
        this.captchaId = captchaId;
        this.config = config;
        return this;
    }

    public AlicomCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListeners.add(listener);
        return this;
    }

    public AlicomCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public void verifyWithCaptcha() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            for (OnSuccessListener l : successListeners) {
                l.onSuccess(true, "{\"captcha_id\":\"" + captchaId + "\"}");
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
