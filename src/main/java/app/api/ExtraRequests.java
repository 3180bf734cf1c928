/*
 * Sends two parameterised requests through the shared ApiClient and turns each outcome into calls
 * on an ApiCallback. Each public method builds a Request from the caller's map with an ApiRequests
 * factory. It passes that Request and the optional ApiRequest to ApiClient. A success then runs
 * through the inherited notifyResult, while errors and a missing network go straight to the
 * callback when it is non-null. One lazily created instance serves all callers.
 */
package app.api;

import app.api2.ApiRequests;
import app.net.ApiClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import model.ApiRequest;
import model.Request;

import account.AccountApi.ApiCallback;

import java.util.HashMap;

public class ExtraRequests extends ResponseHandler {

    public static ExtraRequests instance;

    /**
     * The outer null check skips the lock once the instance exists; the inner check keeps two
     * threads that both saw null from each building their own ExtraRequests.
     */
    public static ExtraRequests getInstance() {
        if (instance == null) {
            synchronized (ExtraRequests.class) {
                if (instance == null) {
                    instance = new ExtraRequests();
                }
            }
        }

        return instance;
    }

    /**
     * The params map goes to ApiRequests.video as given; a null callback is allowed, and then
     * every outcome is dropped.
     */
    public void video(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.video(params);
        ApiClient.getInstance().request(request, apiRequest, new ApiClient.RequestCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                notifyResult(response, callback);
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onNoNetwork() {
                if (callback != null) {
                    callback.onNoNetwork();
                }
            }
        });
    }

    /**
     * Same flow as video; only the ApiRequests.specification factory that shapes the request
     * differs.
     */
    public void specification(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.specification(params);
        ApiClient.getInstance().request(request, apiRequest, new ApiClient.RequestCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                notifyResult(response, callback);
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onNoNetwork() {
                if (callback != null) {
                    callback.onNoNetwork();
                }
            }
        });
    }

}
