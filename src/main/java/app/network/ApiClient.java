/*
 * Builds Retrofit service proxies for the API and CDN hosts on one shared OkHttp builder. That
 * builder carries 15-second timeouts, header logging, a shared 10 MB disk cache and an in-memory
 * cookie jar keyed by host. init must run first: it stores the singleton whose context the cache
 * and the cache interceptor read, then creates both services, which getUserApi and getCommonApi
 * otherwise create lazily. The cookie jar also copies the first cookie it sees into the static
 * cookie string returned by getCookie and getSessionCookie. subscribe runs an Observable on the IO
 * scheduler and delivers its results on the Android main thread.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import com.pelrono.dratanix.common.SystemConfig;

import api.CommonApi;
import api.UserApi;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import io.reactivex.Observer;
import io.reactivex.Observable;

import retrofit2.Retrofit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the Retrofit services, the shared OkHttp builder and the session cookie.
 */
public class ApiClient {

    public static final String TAG = "a";
    /**
     * Applied separately to connect, read and write, so one call can take longer than 15 seconds
     * in total.
     */
    public static final int TIMEOUT_SECONDS = 15;

    /**
     * Locks on the class, so the proxy is created once against apiHost and the same one is
     * returned after that.
     */
    public static synchronized UserApi getUserApi() {
        if (userApi == null) {
            userApi = (UserApi) createService(apiHost, UserApi.class);
        }
        return userApi;
    }

    /**
     * Same lazy pattern as getUserApi, but built against cdnHost.
     */
    public static synchronized CommonApi getCommonApi() {
        if (commonApi == null) {
            commonApi = (CommonApi) createService(cdnHost, CommonApi.class);
        }
        return commonApi;
    }

    /**
     * Holds the name=value string captured by the cookie jar or passed to setCookie, and null
     * until either happens.
     */
    public static String getSessionCookie() {
        return cookie;
    }

    /**
     * Because of observeOn, every callback of action runs on the Android main thread, so it may
     * touch views.
     */
    public static <T> void subscribe(Observable<T> observable, Observer<T> action) {
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(action);
    }

    /**
     * Null until init has run.
     */
    public static ApiClient getInstance() {
        return instance;
    }

    public static Context getContext(ApiClient client) {
        return client.context;
    }


    /**
     * Builds the builder once and returns that same mutable object each time, so settings a caller
     * adds later, such as the cache in createService, stay on it for all later builds.
     */
    public static OkHttpClient.Builder getClientBuilder() {
        if (clientBuilder == null) {

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // HEADERS logs request and response lines and headers, not bodies. The cookie headers
            // are redacted so session values stay out of the log.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            loggingInterceptor.redactHeader("Cookie");
            loggingInterceptor.redactHeader("Set-Cookie");

            clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .cookieJar(new CookieJar() {
                    // One jar serves every client built from this builder, so cookies are shared
                    // across services per exact host name and kept only in memory.
                    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                    // the first cookie received while none is stored becomes the session cookie
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        if (cookies != null && !cookies.isEmpty()) {
                            // Only the first cookie of the list is taken, as name=value with its
                            // attributes dropped. For example, SID=abc; Path=/ yields "SID=abc". A
                            // null or blank stored value counts as none.
                            if (getInstance().cookie == null || "".equals(getInstance().cookie.trim())) {
                                getInstance().cookie = cookies.get(0).name() + "=" + cookies.get(0).value();
                            }
                        }
                        // Cookies from each response replace stored ones of the same name; the
                        // others stay stored for the host.
                        List<Cookie> merged = new ArrayList<>();
                        // Example: stored [a=1, b=2] and response [b=3, c=4] give [a=1, b=3, c=4],
                        // with kept old cookies first and then the new ones in response order. A
                        // null list re-stores the old ones unchanged.
                        List<Cookie> stored = cookieStore.get(url.host());
                        if (stored != null) {
                            for (Cookie old : stored) {
                                boolean replaced = false;
                                if (cookies != null) {
                                    for (Cookie c : cookies) {
                                        if (c.name().equals(old.name())) {
                                            replaced = true;
                                        }
                                    }
                                }
                                if (!replaced) {
                                    merged.add(old);
                                }
                            }
                        }
                        if (cookies != null) {
                            merged.addAll(cookies);
                        }
                        cookieStore.put(url.host(), merged);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        // The lookup is by exact host, so a subdomain gets nothing; the method
                        // always returns a list and never null.
                        return cookies != null ? cookies : new ArrayList<>();
                    }
                });
        }
        return clientBuilder;
    }

    /**
     * Every call builds a new client; one Cache over the directory is created once and shared.
     */
    public static <T> T createService(String endpoint, final Class<T> service) {
        // Locking on the class matches the static synchronized methods. If createCache returns
        // null, sharedCache stays null and the next call tries again.
        OkHttpClient.Builder builder = getClientBuilder();
        Cache cache;
        synchronized (ApiClient.class) {
            if (sharedCache == null) {
                sharedCache = createCache();
            }
            cache = sharedCache;
        }
        if (cache != null) {
            builder.cache(cache);
        }

        // Retrofit asks converter factories in the order added, so the scalars converter handles
        // String and primitive bodies before Gson takes the rest. The RxJava2 adapter lets service
        // methods return Observable.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(endpoint)
            .client(builder.build())
            .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
        return retrofit.create(service);
    }

    public static Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // With no connection, the outgoing request gets FORCE_NETWORK cache control.
            if (!NetworkUtils.isNetworkConnected(instance.context)) {
                request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            }
            Response response = chain.proceed(request);
            if (NetworkUtils.isNetworkConnected(instance.context)) {
                response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + 0)
                    .removeHeader("Pragma")
                    .build();
            } else {
                response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=259200")
                    .removeHeader("Pragma")
                    .build();
            }
            return response;
        }

    };

    /**
     * Reads the singleton's context, so it needs init first. A cache the constructor rejects with
     * IllegalArgumentException is logged and null is returned.
     */
    public static Cache createCache() {
        Context context = instance.context;
        if (context == null) {
            throw new NullPointerException("未在Application中初始化");
        }
        File cacheFile = context.getExternalCacheDir();
        Cache cache = null;
        try {
            cache = new Cache(cacheFile, 1024 * 1024 * 10); //10Mb
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "初始化OKHttp缓存失败: " + e.getMessage());
        }
        return cache;
    }

    public static String getCookie() {
        return cookie;
    }

    /**
     * A non-blank value stops the cookie jar from capturing a new session cookie, while null or a
     * blank string lets the next response set it again.
     */
    public static String setCookie(String c) {
        cookie = c;
        return cookie;
    }

    /**
     * The first context passed wins and later calls keep it. Each call still creates whichever
     * service proxy is missing.
     */
    public static synchronized ApiClient init(Context context) {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        if (userApi == null) {
            userApi = (UserApi) createService(apiHost, UserApi.class);
        }
        if (commonApi == null) {
            commonApi = (CommonApi) createService(cdnHost, CommonApi.class);
        }
        return instance;
    }

    public ApiClient(Context context) {
        this.context = context;
    }

    public static ApiClient instance;
    public static UserApi userApi;
    public static CommonApi commonApi;
    public static OkHttpClient.Builder clientBuilder;
    private static Cache sharedCache;
    public Context context;
    public static String cookie;
    /**
     * Both hosts are read once when the class loads, so changing them later affects only proxies
     * not yet created.
     */
    public static String apiHost = SystemConfig.getApiHost();
    public static String cdnHost = SystemConfig.getCdnHost();

    public static class ProceedInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Forwards the request unchanged.
            return chain.proceed(request);
        }
    }

    public static class CacheBypassInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Copies the request through newBuilder with no field changed and proceeds with that
            // copy.
            request = request.newBuilder()
                .build();
            return chain.proceed(request);
        }
    }

}
