/*
 * Wraps the app's network access: the constructor builds one OkHttp configuration and two Retrofit
 * services on different base URLs, and request() and download() do their work off the main thread
 * and report back through callbacks. request() takes a Request carrying an observable, logs the
 * call, may show a LoadingDialog, subscribes on the io scheduler and delivers the parsed map or
 * the failure on the main thread. download() streams a URL over HttpURLConnection on a lazily
 * created queue thread, may also write the bytes to a file, and posts progress and the full result
 * to the UI thread. init(Context) must run before request(), since the connectivity check returns
 * false until a ConnectivityManager is set, which ends every request in onNoNetwork.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import api.AccountApi;

import api.AppListApi;

import app.buffer.LogUtils;

import app.net.NetworkUtils;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import cg.LoadingDialog;

import com.aochuan.dratanix.R;

import com.google.gson.internal.LinkedTreeMap;

import request.ApiRequest;

import request.Request;

import thread.NamedThread;

import app.util.ThreadUtils;

import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;

import com.google.gson.GsonBuilder;

import okhttp3.logging.HttpLoggingInterceptor;

import io.reactivex.Observable;

import toast.ToastUtils;

import retrofit2.Retrofit;

/**
 * 网络请求框架封装
 */
public class ApiClient {
    public static final String TAG = "e";


    /**
     * Base URL used when a Request's domain is 1; the system property, when set, replaces the
     * default.
     */
    public static final String MAIN_BASE_URL = System.getProperty("app.server.url", "https://api.service.example/api.php/index/");
    /**
     * Base URL used for every domain value other than 1.
     */
    public static final String EXPLOIT_BASE_URL = System.getProperty("app.server.url", "https://tools.service.example/");
    public NamedThread downloadQueue;

    public static ApiClient instance;


    /**
     * Double-checked lock so concurrent first callers share one instance; constructing it builds
     * the HTTP stack, but init(Context) still has to be called separately.
     */
    public static ApiClient getInstance(){
        if (instance != null){
            return instance;
        }
        synchronized (ApiClient.class){
            if (instance != null){
                return instance;
            }

            instance = new ApiClient();
            return instance;
        }
    }

    public Gson jsonFormatter;
    public OkHttpClient.Builder okHttpBuilder;
    public Context context;
    public ConnectivityManager connectivityManager;

    /**
     * Order matters: initRetrofit reads okHttpBuilder, so initOkHttp must run first or both
     * clients would be built from a null builder.
     */
    public ApiClient(){
        this.initOkHttp();
        this.initRetrofit();
        this.initJsonFormatter();
    }

    /**
     * The context is replaced on every call, but the ConnectivityManager is fetched only once and
     * then kept.
     */
    public void init(Context context){
        this.context = context;
        if (this.connectivityManager == null){
            this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }



    public AppListApi apiService;
    public AccountApi exploitService;

    public AccountApi getExploitService() {
        return exploitService;
    }

    public AppListApi getApiService() {
        return apiService;
    }

    /**
     * The null guard makes repeat calls no-ops; both Retrofit clients share these settings:
     * 15-second timeouts, full body logging and no automatic retry.
     */
    public final void initOkHttp(){
        if (this.okHttpBuilder != null){
            return;
        }

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        this.okHttpBuilder = new OkHttpClient.Builder();
        this.okHttpBuilder.connectTimeout(15, TimeUnit.SECONDS);
        this.okHttpBuilder.readTimeout(15, TimeUnit.SECONDS);
        this.okHttpBuilder.writeTimeout(15, TimeUnit.SECONDS);
        this.okHttpBuilder.addInterceptor(interceptor);
        this.okHttpBuilder.retryOnConnectionFailure(false);
    }

    public final void initJsonFormatter(){
        if (this.jsonFormatter != null){
            return;
        }

        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        this.jsonFormatter = builder.create();
    }

    /**
     * Skipped only when both services exist, so a half-built state rebuilds both.
     */
    public final void initRetrofit(){
        if (this.apiService != null && this.exploitService != null){
            return;
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(MAIN_BASE_URL);
        builder.client(new OkHttpClient(this.okHttpBuilder));

        // Retrofit tries converters in registration order, so String and primitive bodies go to
        // the scalars converter and everything else falls through to Gson.
        builder.addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        this.apiService = builder.build().create(AppListApi.class);

        Retrofit.Builder exploitBuilder = new Retrofit.Builder();
        exploitBuilder.baseUrl(EXPLOIT_BASE_URL);
        exploitBuilder.client(new OkHttpClient(this.okHttpBuilder));

        exploitBuilder.addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
        exploitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        exploitBuilder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        this.exploitService = exploitBuilder.build().create(AccountApi.class);
    }


    /**
     * onNoNetwork and onDownloadStarted run on the caller's thread; failure, progress and success
     * are posted to the UI thread.
     */
    public interface DownloadListener {
        default void onNoNetwork(){

        }

        default void onDownloadStarted(){

        }

        default void onDownloadFailed(){

        }

        default void onProgress(int progress) {

        }

        void onSuccess(byte[] data);
    }

    /**
     * onStart, onSuccess and onRequestFailed come from request(); the last two run on the main
     * thread.
     */
    public interface RequestCallback {
        default void onStart(){

        }

        void onNoNetwork();

        void onSuccess(@NonNull Object data);

        void onRequestFailed();
    }


    /**
     * Uses NetworkUtils for its connectivity check, not isNetworkAvailable, and always shows the
     * toast when offline; localUrl null or empty keeps the download in memory only.
     */
    public void download(Context context, String downloadUrl,
                         @Nullable String localUrl, int timeOut, DownloadListener listener) {
        boolean network = NetworkUtils.isConnected(context);
        if (!network) {
            ToastUtils.show(context, context.getResources().getString(R.string.network_not_turned_on));
            if (listener != null) {
                listener.onNoNetwork();
            }
            return;
        }
        LogUtils.debug(TAG, "下载开始！");
        if (listener != null) {
            listener.onDownloadStarted();
        }
        // The download runs on the single queue thread, so downloads started back to back run one
        // after another.
        ThreadUtils.runAsync(getDownloadQueue(), () -> downloadFile(downloadUrl, timeOut, listener, localUrl));
    }


    /**
     * Any non-200 status, including redirects, ends in onDownloadFailed.
     */
    public static void downloadFile(String downUrl, int timeOut, DownloadListener listener, String localUrl) {
        try {
            URL url = new URL(downUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // HttpURLConnection takes this timeout in milliseconds, and only the read timeout is
            // set here.
            connection.setReadTimeout(timeOut);
            connection.connect();

            int code = connection.getResponseCode();
            if (code != 200) {
                ThreadUtils.runOnUiThread(() -> notifyError(listener));
                return;
            }
            // Returns -1 when the server sends no length, in which case no progress is reported.
            int fileLength = connection.getContentLength();
            ByteArrayOutputStream received = new ByteArrayOutputStream();

            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream;
            // When a path is given, a failure opening the file throws IOException and reports
            // onDownloadFailed.
            if (TextUtils.isEmpty(localUrl)) {
                outputStream = new ByteArrayOutputStream();
            } else {
                outputStream = new FileOutputStream(localUrl);
            }

            byte[] buffer = new byte[1024];
            int length;
            int total = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);

                // Kept separately so onSuccess always gets the full bytes, even when the data also
                // went to a file.
                received.write(buffer, 0, length);
                total += length;
                if (fileLength > 0) {
                    // The 100L makes the multiplication long, so large totals cannot overflow int;
                    // Math.min caps it at 100 if more bytes arrive than announced. Example: 1024
                    // of 2048 bytes gives 1024*100/2048 = 50.
                    int note = (int) (Math.min(total, fileLength) * 100L / fileLength);
                    ThreadUtils.runOnUiThread(() -> notifyProgress(listener, note));
                }
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            byte[] imgByte = received.toByteArray();
            // Posted last, so the listener gets every progress update before onSuccess.
            ThreadUtils.runOnUiThread(() -> notifyFinished(listener, imgByte));
            System.out.println("下载完毕！");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Both exception paths report the same failure callback.
            ThreadUtils.runOnUiThread(() -> notifyError(listener));
        } catch (IOException e) {
            e.printStackTrace();
            ThreadUtils.runOnUiThread(() -> notifyError(listener));
        }
    }

    public static void notifyError(DownloadListener listener) {
        if (listener != null) {
            listener.onDownloadFailed();
        }
    }

    public static void notifyProgress(DownloadListener listener, int res) {
        if (listener != null) {
            listener.onProgress(res);
        }
    }

    public static void notifyFinished(DownloadListener listener, byte[] imgByte) {
        if (listener != null) {
            listener.onSuccess(imgByte);
        }
    }


    /**
     * Created lazily on first download and reused afterwards.
     */
    public final NamedThread getDownloadQueue() {
        if (this.downloadQueue == null){
            this.downloadQueue = new NamedThread("yg.network.download.queue", true);
        }

        return this.downloadQueue;
    }

    public boolean isNetworkAvailable() {
        if (this.connectivityManager == null) {
            return false;
        }

        boolean isNetAvailable = false;

        Network network = this.connectivityManager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null) {
                // The network must be both internet-capable and validated; a connection that lacks
                // validation counts as unavailable.
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    isNetAvailable = true;
                }
            }
        }

        return isNetAvailable;
    }

    /**
     * Only the observable, domain, apiName, method, tag and params of the Request are read; a null
     * settings falls back to a default ApiRequest.
     */
    public void request(Request family, @Nullable ApiRequest settings, @Nullable RequestCallback callback) {
        // Read before the default is substituted, so a null settings means no context, hence no
        // toast and no loading dialog.
        Context context = settings != null ? settings.context : null;
        if (settings == null){
            settings = new ApiRequest();
        }

        boolean available = this.isNetworkAvailable();
        if (!available) {
            if (context != null && settings.showNetworkToast) {
                ToastUtils.show(context, context.getResources().getString(R.string.network_not_turned_on));
            }
            if (callback != null) {
                callback.onNoNetwork();
            }
            return;
        }

        int type = family.domain;

        String api = family.apiName;
        String url;
        // Domain 1 selects the main base URL; any other value selects the second one.
        if (type == 1){
            url = StringUtils.concat(MAIN_BASE_URL, api);
        }else {
            url = StringUtils.concat(EXPLOIT_BASE_URL, api);
        }

        // Only used in log text; the actual HTTP method comes from the Request's observable.
        String method = family.method == 1 ? "Get" : "Post";
        int tag = family.tag;
        HashMap<String, Object> dataBody = family.params;
        // Calls toString on params whenever printParams is set, so params must not be null in that
        // case.
        String param = settings.printParams ? dataBody.toString() : "不打印参数";
        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        LogUtils.info(TAG, "\n-------- 发起" + method + "请求 tag:" + tag + " 接口名:" + api + " -------- \n请求连接:" + url + "\n 请求参数:" + param);
        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

        if (callback != null) {
            // onStart fires before the dialog is shown and before subscribing.
            callback.onStart();
        }

        // The dialog needs a context and showLoading; each result handler cancels it before
        // invoking the callback.
        LoadingDialog dialog = null;
        if (context != null && settings.showLoading) {
            dialog = new LoadingDialog(context, settings.cancelable, settings.cancelOnTouchOutside,
                    settings.dimBehind, settings.loadingStyle, null);
            dialog.setMessage(settings.loadingMessage);
            dialog.setLayoutAlpha(settings.loadingAlpha, false);
            dialog.show();
        }

        // Copied into an effectively final local so the anonymous subscriber can capture it.
        LoadingDialog finalDialog = dialog;
        Observable<LinkedTreeMap<String, Object>> observable = family.observable;
        // prepare() runs before subscribing, so whatever it sets up is in place when the
        // observable starts on the io thread.
        family.prepare();
        observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new cq.c_2<Object>() {

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed first so the failure callback can show its own
                        // UI.
                        if (finalDialog != null) {
                            finalDialog.cancel();
                        }

                        String errorMsg = e.getMessage();
                        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                        LogUtils.info(TAG, "\n-------- " + method + "请求失败 tag:" + tag + " 接口名:" + api + " -------- \n错误:\n" + errorMsg);
                        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                        if (callback != null) {
                            callback.onRequestFailed();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        if (finalDialog != null) {
                            finalDialog.cancel();
                        }

                        // Assumes each emission is a Gson map; it is pretty-printed with
                        // jsonFormatter only for the log, and the map itself goes to onSuccess.
                        LinkedTreeMap<String, Object> res = (LinkedTreeMap<String, Object>) o;
                        String back = ApiClient.this.jsonFormatter.toJson(res);
                        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                        LogUtils.info(TAG, "\n-------- " + method + "请求成功 tag:" + tag + " 接口名:" + api + " -------- \n返回数据:\n" + back);
                        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                        LogUtils.info(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

                        Object data = res;
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }
}
