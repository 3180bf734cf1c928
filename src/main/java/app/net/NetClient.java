/*
 * Builds and caches the app's Retrofit service proxies over one shared OkHttp setup. initialize
 * stores a singleton that holds the Context, then creates the ApiService and VersionApi proxies
 * from the SystemConfig base URLs; the lazy getters also create them on first use. createService
 * draws every client from a single static OkHttpClient.Builder, which carries the timeouts,
 * logging, retry and an in-memory cookie jar, and it attaches one shared disk Cache. The instance
 * must exist before any service is created, because the cache reads its Context.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import com.pelrono.dratanix.common.SystemConfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.network.ApiService;
import app.network.VersionApi;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetClient {

    public static final String TAG = "a";
    /**
     * Holds the first cookie seen, as name=value. It is set only while null or blank, so later
     * responses never replace it.
     */
    public static String sessionCookie;
    /**
     * Assigned by initialize; getInstance returns null until then.
     */
    public static NetClient instance;

    public static String getCookieString(){
        return sessionCookie;
    }

    public static ApiService secondaryApi;
    public static VersionApi updateApi;

    public static NetClient getInstance() {
        return instance;
    }

    public Context context;
    /**
     * Created once and reused, so every client built from it shares these settings and the same
     * cookie jar object, and therefore one cookie map.
     */
    public static OkHttpClient.Builder clientBuilder;
    /**
     * Null until the first createService. If the Cache constructor throws, it stays null, and the
     * next createService tries again.
     */
    public static Cache httpCache;

    public NetClient(Context context) {
        this.context = context;
    }

    public static final int DEFAULT_TIMEOUT = 10;


    /**
     * Read once at class initialization. Changing these later affects only proxies that have not
     * yet been created.
     */
    public static String baseURLbase = SystemConfig.getBaseUrl();
    public static String baseURLupdate = SystemConfig.getApiUrl();
    /**
     * All the static synchronized methods lock NetClient.class, so concurrent first calls create a
     * single proxy.
     */
    public static synchronized ApiService getSecondaryApi() {

        if (secondaryApi == null) {
            secondaryApi = createService(baseURLbase, ApiService.class);
        }
        return secondaryApi;
    }

    public static synchronized VersionApi getPrimaryApi() {

        if (updateApi == null) {
            updateApi = createService(baseURLupdate, VersionApi.class);
        }
        return updateApi;
    }

    /**
     * Only the first call's Context is kept. Later calls return the existing instance and just
     * make sure both proxies exist.
     */
    public static synchronized NetClient initialize(Context context) {

        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new NetClient(context);
                }
            }
        }
        if (secondaryApi == null) {
            secondaryApi = createService(baseURLbase, ApiService.class);
        }
        if (updateApi == null) {
            updateApi = createService(baseURLupdate, VersionApi.class);
        }
        return instance;
    }

    /**
     * 创建一个 Retrofit Service
     */
    public static <T> T createService(String baseUrl, Class<T> tclass) {

        // Returns the same builder each time; build() below makes a new OkHttpClient from its
        // current settings, including the cache added here.
        OkHttpClient.Builder clientBuilder = createClientBuilder();
        // One Cache over the directory is created once and shared by every service.
        if (httpCache == null) {
            httpCache = createHttpCache();//构建httpCache用于缓存
        }
        if (httpCache != null) {
            clientBuilder.cache(httpCache);
        }
        // Retrofit tries converters in the order they are added, so String and primitive bodies go
        // to Scalars and other types go to Gson. The RxJava2 adapter lets service methods return
        // Observables.
        return new Retrofit.Builder().baseUrl(baseUrl).client
                (clientBuilder.build()).addConverterFactory(ScalarsConverterFactory
                .create()).addConverterFactory(GsonConverterFactory
                .create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(tclass);
    }

    /**
     * Client构建器
     */
    public static OkHttpClient.Builder createClientBuilder() {

        if (clientBuilder == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BASIC logs request and response lines only, with no headers or bodies.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            clientBuilder = new OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).readTimeout
                    (DEFAULT_TIMEOUT, TimeUnit.SECONDS).writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor);
            clientBuilder.retryOnConnectionFailure(true);
            clientBuilder.cookieJar(new CookieJar() {
                // Cookies live only in memory, in this map, keyed by the request URL's host,
                // and are lost when the process ends.
                final HashMap<String, List<Cookie>> cookies = new HashMap<>();
                @Override public List<Cookie> loadForRequest(HttpUrl url) {
                    // Hands back the stored list itself; saveFromResponse works on a copy before
                    // storing it.
                    List<Cookie> hostCookies = cookies.get(url.host());
                    if (hostCookies == null) {
                        return new ArrayList<>();
                    }
                    return hostCookies;
                }

                @Override public void saveFromResponse(HttpUrl url, List<Cookie>
                        cookies) {
                    if (cookies != null && cookies.size() > 0) {
                        // Only the first cookie of a response that arrives while sessionCookie is
                        // empty is captured.
                        if (NetClient.getInstance().getCookieString() == null || "".equals
                                (NetClient.getInstance().getCookieString().trim())){

                            NetClient.sessionCookie = cookies.get
                                    (0).name() + ("=") + cookies.get(0).value();

                        }
                    }
                        // A cookie of the response replaces the stored one of the same name,
                        // domain and path; the host's other stored cookies are kept.
                        List<Cookie> hostCookies = new ArrayList<>(loadForRequest(url));
                        if (cookies != null) {
                            for (Cookie cookie : cookies) {
                                hostCookies.removeIf(stored -> stored.name().equals(cookie.name())
                                        && stored.domain().equals(cookie.domain())
                                        && stored.path().equals(cookie.path()));
                                hostCookies.add(cookie);
                            }
                        }
                        this.cookies.put(url.host(), hostCookies);
                }
            });
        }
        return clientBuilder;
    }

    /**
     * 指定缓存路径,缓存大小10Mb
     */
    public static Cache createHttpCache() {

        Cache cache = null;
        if (NetClient.getInstance().context == null) {

            throw new NullPointerException("未在Application中初始化");
        }
        // The cache lives in the external cache directory, with a limit of 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        File httpCacheDirectory = NetClient.getInstance().context.getExternalCacheDir();
        try {

            // When the constructor throws IllegalArgumentException, the error is logged and null
            // is returned, so createService goes on without a cache.
            cache = new Cache(httpCacheDirectory, 10*1024*1024);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "初始化OKHttp缓存失败: " + e.getMessage());
        }
        return cache;
    }

    /**
     * 缓存拦截器
     */
    public static Interceptor cacheInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            // With no connection, FORCE_CACHE makes OkHttp answer from the cache, or with a 504
            // when nothing is stored.
            if (!NetworkUtils.isNetworkConnected(NetClient.getInstance()
                    .context)) {//无网
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            Response response = chain.proceed(request);
            // 有网络时,不缓存
            // 无网络时,设置超时为3天
            return NetworkUtils.isNetworkConnected(NetClient.getInstance().context) ?
                    response.newBuilder().header("Cache-Control", "public, max-age=" + 0)
                            .removeHeader("Pragma").build() :
                    response.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 3600
                            * 24 * 3).removeHeader("Pragma").build();
        }
    };

    /**
     * 拦截器1
     */
    public static class RequestBuilderInterceptor implements Interceptor {

        @Override public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            // newBuilder().build() passes on an unchanged copy of the request.
            Request compressedRequest = request.newBuilder().build();
            return chain.proceed(compressedRequest);
        }
    }

    /**
     * 拦截器2
     */
    public static class PassThroughInterceptor implements Interceptor {

        @Override public Response intercept(Chain chain) throws IOException {

            return chain.proceed(chain.request());
        }
    }

    /**
     * 订阅者
     */
    public static <T> void subscribe(Observable<T> observable, Observer<T> observer) {

        // observeOn delivers the Observer callbacks on the Android main thread, while the upstream
        // work runs on a background scheduler.
        observable.subscribeOn(Schedulers
                .io()).subscribeOn(Schedulers
                .newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

}
