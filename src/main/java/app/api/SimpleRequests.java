/*
 * Sends three requests that take no parameters through the shared ApiClient and reports their
 * outcomes to an ApiCallback. Each method gets a ready Request from a no-argument ApiRequests
 * factory and hands it, with the optional ApiRequest, to ApiClient. A success is mapped to the
 * inherited notifyResult, and a failure or missing network to the callback when it is non-null.
 * One lazily created instance serves all callers.
 */
package app.api;

import app.api2.ApiRequests;
import app.net.ApiClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import model.ApiRequest;
import model.Request;

import account.AccountApi.ApiCallback;

public class SimpleRequests extends ResponseHandler {

    public static SimpleRequests instance;

    /**
     * The outer null check avoids the lock after creation; the inner one keeps two threads that
     * both saw null from creating two instances.
     */
    public static SimpleRequests getInstance() {
        if (instance == null) {
            synchronized (SimpleRequests.class) {
                if (instance == null) {
                    instance = new SimpleRequests();
                }
            }
        }

        return instance;
    }

    /**
     * There is no params map here; everything the request needs comes from ApiRequests.appVersion.
     */
    public void appVersion(@Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.appVersion();
        ApiClient.getInstance().request(request, apiRequest, new ApiClient.RequestCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                // A response whose code entry is missing is still reported, so onResult fires even
                // then, with 2.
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
     * Same flow as appVersion; only the ApiRequests.apps factory differs.
     */
    public void apps(@Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.apps();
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
     * roms follows the same flow; only the ApiRequests.roms factory differs.
     */
    public void roms(@Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.roms();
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
