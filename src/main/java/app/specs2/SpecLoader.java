/*
 * Requests specification data for the current app language through AccountApi and hands the parsed
 * model to a listener that is held only weakly. If the listener has been collected by the time the
 * reply arrives, the result is dropped.
 */
package app.specs2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXSpecificationsModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import api.AccountApi;
import settings.AppSettings;

public class SpecLoader {

    public Context context;
    /**
     * Weak so a pending request does not keep the listener and whatever owns it alive.
     */
    public WeakReference<SpecListener> callbackRef; // 使用弱引用解耦

    public interface SpecListener {
        void onSpecificationsLoaded(JXSpecificationsModel model);

        void onLoadFailed();
    }

    public SpecLoader(Context context, SpecListener callback) {
        this.context = context;
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * The language is read at call time and sent under the "Language" key, so each call uses the
     * setting current at that moment.
     */
    public void loadSpecifications() {
        int lang = AppSettings.getLanguage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("Language", lang);

        AccountApi.instance.getSpecifications(params, null, new AccountApi.ApiCallback() {
            @Override
            public void onResponse(int code, @NonNull LinkedTreeMap<String, Object> data) {
                // 同样使用弱引用判空
                if (code == 0 && callbackRef != null && callbackRef.get() != null) {
                    JXSpecificationsModel model = JXSpecificationsModel.analysisInfo(data);
                    callbackRef.get().onSpecificationsLoaded(model);
                }
            }

            @Override
            public void onFailure() {
                // A failure is reported only if the listener is still reachable.
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onLoadFailed();
                }
            }
        });
    }
}
