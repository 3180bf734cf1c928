/*
 * Wraps seventeen requests behind one lazily created instance, each a thin layer over the shared
 * ApiClient. Every method follows the same path: an ApiRequests factory turns the caller's params
 * map into a Request, and ApiClient sends it with the optional ApiRequest. An anonymous
 * RequestCallback then maps the three outcomes onto the caller's ApiCallback. Successes pass
 * through the inherited notifyResult, which reads the numeric code and hands it with the response
 * map to onResult. Errors and a missing network skip that step and are forwarded only when a
 * callback was given. The methods touch no fields, so calls may be made in any order.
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

public class RequestHub extends ResponseHandler {

    public static final String TAG = "a";
    public static RequestHub instance;

    /**
     * The outer null check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each building their own RequestHub.
     */
    public static RequestHub getInstance() {
        if (instance == null) {
            synchronized (RequestHub.class) {
                if (instance == null) {
                    instance = new RequestHub();
                }
            }
        }

        return instance;
    }

    /**
     * Builds the request with ApiRequests.deleteEmailAccount from params, which is marked
     * non-null; apiRequest may be null and is passed to ApiClient as given.
     */
    public void deleteEmailAccount(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.deleteEmailAccount(params);
        // The callback parameter is final so this anonymous RequestCallback can capture it and
        // forward whichever outcome ApiClient reports.
        ApiClient.getInstance().request(request, apiRequest, new ApiClient.RequestCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                // notifyResult casts the response to a LinkedTreeMap, so a success of any other
                // type throws ClassCastException here instead of reaching the callback.
                notifyResult(response, callback);
            }

            @Override
            public void onError() {
                // The null check lets a caller send the request without listening; with a null
                // callback every outcome is dropped.
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onNoNetwork() {
                // No network is reported separately from onError, so the caller can tell a missing
                // connection from a failed request.
                if (callback != null) {
                    callback.onNoNetwork();
                }
            }
        });
    }

    /**
     * Same flow as deleteEmailAccount; only the ApiRequests.deleteAccount factory that shapes the
     * request differs.
     */
    public void deleteAccount(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.deleteAccount(params);
        ApiClient.getInstance().request(request, apiRequest, new ApiClient.RequestCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                // For example, a success map holding code 1.0 reaches callback.onResult as 1,
                // together with the same map.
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
     * Builds the request with ApiRequests.changeEmailPassword; whatever keys that factory needs
     * must already be in params, since nothing is added here.
     */
    public void changeEmailPassword(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.changeEmailPassword(params);
        ApiClient.getInstance().request(request, apiRequest, new ApiClient.RequestCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                // A success whose map has no code entry still reaches onResult, reported as 2, so
                // 2 alone does not show that the server sent that value.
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
     * Routes through ApiRequests.modifyPassword and otherwise matches every other wrapper in this
     * class, so a change to the shared callback handling has to be repeated in all of them.
     */
    public void modifyPassword(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.modifyPassword(params);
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
     * Builds the request with ApiRequests.emailPasswordLogin from params; the result map is handed
     * to the callback as received, not parsed further here.
     */
    public void emailPasswordLogin(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.emailPasswordLogin(params);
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
     * login differs from the methods around it only in the ApiRequests factory it calls.
     */
    public void login(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.login(params);
        ApiClient.getInstance().request(request, apiRequest, new ApiClient.RequestCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                // If callback is null, notifyResult still reads the code from the response but
                // then returns without reporting it.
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
     * This class holds no session state, so nothing here changes after logout; the caller reacts
     * only through the callback.
     */
    public void logout(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.logout(params);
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
     * Builds the request with ApiRequests.emailVerificationCode; a failure reported by ApiClient
     * arrives through onError with no code or map.
     */
    public void emailVerificationCode(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.emailVerificationCode(params);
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
     * Builds the request with ApiRequests.verifyCode; the int the caller gets in onResult is the
     * response's numeric code entry, truncated by intValue.
     */
    public void verifyCode(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.verifyCode(params);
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
     * Routes through ApiRequests.sendEmail; this method passes params to the factory without
     * reading or changing it.
     */
    public void sendEmail(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.sendEmail(params);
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
     * Routes through ApiRequests.sendLogoutSms with the same three-way outcome mapping as the rest
     * of the class.
     */
    public void sendLogoutSms(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.sendLogoutSms(params);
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
     * Routes through ApiRequests.sendEmailCode; the apiRequest argument, possibly null, goes to
     * ApiClient untouched.
     */
    public void sendEmailCode(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.sendEmailCode(params);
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
     * Routes through ApiRequests.sendVerificationCode; onNoNetwork and onError are forwarded only
     * when a callback was given.
     */
    public void sendVerificationCode(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.sendVerificationCode(params);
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
     * Routes through ApiRequests.sendSms with the same callback handling as sendVerificationCode.
     */
    public void sendSms(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.sendSms(params);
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
     * Routes through ApiRequests.updateProfile; on success the whole response map, not only its
     * code, is given to onResult.
     */
    public void updateProfile(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.updateProfile(params);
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
     * Routes through ApiRequests.uploadAvatar; params holds Object values, so entries that are not
     * strings can be handed to the factory.
     */
    public void uploadAvatar(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.uploadAvatar(params);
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
     * Routes through ApiRequests.verifyToken; with a null callback the request is sent and every
     * outcome is ignored.
     */
    public void verifyToken(@NonNull final HashMap<String, Object> params,
                              @Nullable ApiRequest apiRequest,
                              final ApiCallback callback) {

        Request request = ApiRequests.verifyToken(params);
        ApiClient.getInstance().request(request, apiRequest, new ApiClient.RequestCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                // notifyResult is inherited from ResponseHandler, so an override of extractCode or
                // notifyResult in a subclass changes what every wrapper here reports.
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
