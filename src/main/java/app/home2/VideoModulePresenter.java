/*
 * Fetches paged video-module data and a carousel from the video service, keeps them in fields, and
 * reports progress to a weakly held LoadCallback. If a user with a token is stored at
 * construction, it also refreshes that user's stored record. loadPage sends the page number it is
 * given, and its response handler merges supported modules into the shared modules list. When
 * pageIndex is 0, that handler clears the list and replaces the carousel. nextPage advances
 * pageIndex, and the caller passes that value back to loadPage. The createDefault methods build
 * placeholder structures with empty URLs and titles, independent of any response.
 */
package app.home2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXCarouselModel;
import com.pelrono.dratanix.network.model.JXCarouselModuleModel;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;
import com.pelrono.dratanix.network.model.JXVideoModulesModel;

import app.userinfo.UserInfoManager;
import xj.AccountInfo;
import settings.AppSettings;
import zm.AccountApi;
import dd.ModuleTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频模块数据处理<br>
 * 主要负责轮播图和视频列表数据<br>
 */
public class VideoModulePresenter {
    public static final String TAG = "a";
    public Context context;
    /**
     * Drives merging: 0 means the next response clears the list and replaces the carousel. Only
     * loadPage(0) resets it, and only nextPage raises it.
     */
    public int pageIndex = 0;//页码
    /**
     * Null until the first response that carries modules, or until getModulesOrCreate runs.
     * loadPage keeps each module it adds indexed by its position in this list.
     */
    public ArrayList<JXVideoModuleModel> modules;//模块列表数据
    public JXCarouselModuleModel carousel;//轮播图数据
    public JXVideoModuleModel module;//视频模块数据
    /**
     * Weak so the presenter does not keep the caller reachable. Every notification checks that the
     * referent still exists and silently drops the event otherwise.
     */
    public WeakReference<LoadCallback> callbackRef;

    public VideoModulePresenter(Context context, LoadCallback callback) {
        this.context = context;
        callbackRef = new WeakReference<>(callback);
        // callbackRef is assigned before init so that error reports from the token refresh started
        // there can reach the callback.
        init();
    }

    public JXCarouselModuleModel getCarousel(){
        return carousel;
    }


    public JXVideoModuleModel getModule(){
        return module;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Builds a carousel placeholder with three entries indexed 0, 1 and 2, each with an empty URL
     * and cover and carousel_type "0". A new object is returned on every call.
     */
    public JXCarouselModuleModel createDefaultCarousel(){
        JXCarouselModuleModel model = new JXCarouselModuleModel();
        model.index = 0;
        model.module = "默认轮播";
        model.data = new ArrayList<>();
        JXCarouselModel carouselModel = new JXCarouselModel();
        carouselModel.index = 0;
        carouselModel.carousel_url = "";
        carouselModel.carousel_cover = "";
        carouselModel.carousel_type = "0";
        model.data.add(carouselModel);

        //把carouselModel信息改一下再加进去
        carouselModel = new JXCarouselModel();
        // A fresh JXCarouselModel is needed for each entry; reusing the previous one would put the
        // same object in the list twice and overwrite its index.
        carouselModel.index = 1;
        carouselModel.carousel_url = "";
        carouselModel.carousel_cover = "";
        carouselModel.carousel_type = "0";
        model.data.add(carouselModel);

        carouselModel = new JXCarouselModel();
        carouselModel.index = 2;
        carouselModel.carousel_url = "";
        carouselModel.carousel_cover = "";
        carouselModel.carousel_type = "0";
        model.data.add(carouselModel);

        return model;

    }

    /**
     * Builds one placeholder module with module_type "3" holding three videos whose index and
     * video_id both run 0, 1, 2, with an empty URL, cover and title.
     */
    public JXVideoModuleModel createDefaultVideoModule() {
        JXVideoModuleModel model = new JXVideoModuleModel();
        model.index = 0;
        model.module = "默认连接设备";
        model.module_type = "3";
        model.videos = new ArrayList<>();
        JXVideoModel videoModel = new JXVideoModel();
        videoModel.index = 0;
        videoModel.video_id = 0;
        videoModel.video_url = "";
        videoModel.video_cover = "";
        videoModel.video_title = "";
        model.videos.add(videoModel);
        //把videoModel信息改一下再加进去
        videoModel = new JXVideoModel();
        videoModel.index = 1;
        videoModel.video_id = 1;
        videoModel.video_url = "";
        videoModel.video_cover = "";
        videoModel.video_title = "";
        model.videos.add(videoModel);

        videoModel = new JXVideoModel();
        videoModel.index = 2;
        videoModel.video_id = 2;
        videoModel.video_url = "";
        videoModel.video_cover = "";
        videoModel.video_title = "";
        model.videos.add(videoModel);

        return model;
    }

    /**
     * Returns three placeholder modules indexed 0 to 2, each with module_type "0" and an empty
     * name. Each holds three empty videos indexed 0 to 2, the same numbering loadPage assigns.
     */
    public ArrayList<JXVideoModuleModel> createDefaultModules() {
        ArrayList<JXVideoModuleModel> arr = new ArrayList<>();
        JXVideoModuleModel moduleModel = new JXVideoModuleModel();
        moduleModel.index = 0;
        moduleModel.module = "";
        moduleModel.module_type = "0";
        moduleModel.videos = new ArrayList<>();

        JXVideoModel model = new JXVideoModel();
        model.index = 0;
        model.video_id = 0;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);
        //把model信息改一下再加进去
        model = new JXVideoModel();
        model.index = 1;
        model.video_id = 1;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);

        model = new JXVideoModel();
        model.index = 2;
        model.video_id = 2;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);

        arr.add(moduleModel);
        //把moduleModel信息改一下再加进去
        moduleModel = new JXVideoModuleModel();
        // Each module gets its own new videos list; sharing one list would make all three modules
        // hold the same six or nine entries.
        moduleModel.index = 1;
        moduleModel.module = "";
        moduleModel.module_type = "0";
        moduleModel.videos = new ArrayList<>();

        model = new JXVideoModel();
        model.index = 0;
        model.video_id = 0;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);
        //把model信息改一下再加进去
        model = new JXVideoModel();
        model.index = 1;
        model.video_id = 1;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);

        model = new JXVideoModel();
        model.index = 2;
        model.video_id = 2;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);
        arr.add(moduleModel);

        //再给moduleModel赋值
        moduleModel = new JXVideoModuleModel();
        moduleModel.index = 2;
        moduleModel.module = "";
        moduleModel.module_type = "0";
        moduleModel.videos = new ArrayList<>();

        model = new JXVideoModel();
        model.index = 0;
        model.video_id = 0;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);
        //把model信息改一下再加进去
        model = new JXVideoModel();
        model.index = 1;
        model.video_id = 1;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);

        model = new JXVideoModel();
        model.index = 2;
        model.video_id = 2;
        model.video_url = "";
        model.video_cover = "";
        model.video_title = "";
        moduleModel.videos.add(model);
        arr.add(moduleModel);
        return arr;
    }

    /**
     * 页码加一<br>
     *
     * @return 新的页码，没有模块数据时返回0
     */
    public int nextPage() {
        // No increment while nothing is loaded, so paging cannot advance past an empty or missing
        // list. With pageIndex 0 and an empty list, repeated calls keep returning 0.
        if (modules == null) {
            return 0;
        }
        if (modules.isEmpty()) {
            return 0;
        }
        // Pre-increment stores and returns the new value: from pageIndex 2 this returns 3.
        return ++pageIndex;
    }

    /**
     * 如果有数据返回数据
     * 如果没有则创建一个空列表
     *
     * @return 模块数据
     */
    public ArrayList<JXVideoModuleModel> getModulesOrCreate() {
        // Creates the list lazily and stores it. Later loadPage responses then append to, or
        // clear, the same instance the caller received.
        if (modules == null) {
            modules = new ArrayList<>();
        }
        return modules;
    }

    // 初始化逻辑：检查是否已登录，已登录则自动请求 refreshToken
    public final void init() {
        loadTokenIfNeeded();
    }

    /**
     * 尝试加载 token，如果用户已登录，自动请求 refreshToken
     */
    public final void loadTokenIfNeeded() {
        // No request is made unless a user is stored and has a non-empty token. TextUtils.isEmpty
        // covers both null and "".
        AccountInfo accountInfo = UserInfoManager.getInstance().getUserInfo();
        if (accountInfo == null) {
            return;
        }
        String token = accountInfo.token;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        requestToken(token);
    }

    /**
     * 请求指定页数据，页码为0时重置页码
     *
     * @param type 页码
     */
    public void loadPage(int type) {
        // Resetting before the request makes the response handler, which reads pageIndex, treat
        // this as a first page. Other values leave pageIndex as it is. Clearing and the carousel
        // update depend on pageIndex, not on type.
        if (type == 0) {
            pageIndex = 0;
        }
        int language = AppSettings.getLanguage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("Language", language);
        // The page number sent is the argument itself, not pageIndex.
        params.put("page_number", type);
        AccountApi.videoService.getVideoModules(params, null, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int code, @NonNull LinkedTreeMap<String,Object> result) {

                if (code==0) {
                    JXVideoModulesModel resultModel = JXVideoModulesModel.analysisInfo(result);
                    // pageIndex is read when the response arrives, not when the request was sent.
                    if (getPageIndex() == 0) {//第一页，轮播图数据更新
                        carousel = resultModel.carousel;
                    }
                    // If the response has no module list, the stored data stays as it is and no
                    // callback runs, not even onError.
                    if (resultModel.modules != null) {
                        if (modules == null) {//第一次请求时创建列表
                            modules = new ArrayList<>();
                        }
                        //加载第一页时，把旧数据清空
                        if (pageIndex==0){
                            modules.clear();
                        }
                        // Numbering continues after the kept entries. With 4 modules kept and a
                        // page holding supported, unsupported and supported modules, the two added
                        // ones get index 4 and 5.
                        int moduleIndex = modules.size();
                        for (JXVideoModuleModel module : resultModel.modules) {
                             // Unsupported types are dropped and do not use up an index.
                             if (ModuleTypes.isSupported(module.module_type)){//过滤有效数据
                                 module.index = moduleIndex;
                                 modules.add(module);
                                 if (module.videos != null) {
                                     // Video indices restart at 0 in every module.
                                     int i = 0;
                                     for (JXVideoModel video : module.videos) {
                                         video.index = i++;
                                     }
                                 }
                                 moduleIndex++;
                             }
                         }

                        if (callbackRef != null && callbackRef.get()!=null) {
                            callbackRef.get().onSuccess();
                        }
                    }
                }else {
                    // Non-zero server codes are passed straight to onError; onFailure below uses
                    // the fixed code 2.
                    if (callbackRef != null && callbackRef.get()!=null) {
                        callbackRef.get().onError(code);
                    }
                }

            }

            @Override
            public void onStart() {
                if (callbackRef != null && callbackRef.get()!=null) {
                    callbackRef.get().onStart();
                }
            }

            @Override
            public void onFailure() {
                if (callbackRef != null && callbackRef.get()!=null) {
                    callbackRef.get().onError(2);
                }
            }
        });
    }

    /**
     * 请求 refreshToken 接口
     */
    public final void requestToken(final String token) {
        // Runs from init when a token exists. Its result replaces or clears the stored user
        // through UserInfoManager.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        AccountApi.userService.refreshToken(params, null, new AccountApi.ApiCallback() {

            @Override
            public void onResult(int code, @NonNull LinkedTreeMap<String,Object> result) {
                if (code == 0) {// refreshToken成功
                    // The refreshed record keeps the previous uniqueCode and the token that was
                    // sent, copied over whatever the parse produced. With no previous user,
                    // uniqueCode keeps the local default.
                    AccountInfo oldUserInfo = UserInfoManager.getInstance().getUserInfo();
                    String uniqueCode = "";
                    if (oldUserInfo != null) {
                        uniqueCode = oldUserInfo.uniqueCode;
                    }
                    AccountInfo newUserInfo = AccountInfo.parse(result);
                    if (newUserInfo != null) {
                        newUserInfo.uniqueCode = uniqueCode;
                        newUserInfo.token = token;
                    }
                    // If parsing yields null, update receives null, the same as in the failure
                    // branches.
                    UserInfoManager.getInstance().update(context, newUserInfo);

                } else {
                    // A rejected refresh clears the stored user before notifying the callback.
                    UserInfoManager.getInstance().update(context, null);
                    if (callbackRef != null && callbackRef.get()!=null) {
                        callbackRef.get().onError(code);
                    }
                }
            }

            @Override
            public void onFailure() {
                // A transport failure also clears the stored user, then reports code 2.
                UserInfoManager.getInstance().update(context, null);
                if (callbackRef != null && callbackRef.get()!=null) {
                    callbackRef.get().onError(2);
                }
            }
        });
    }

    /**
     * Receives onStart when a page request begins and onSuccess after modules are merged. onError
     * carries a server code or 2, and token-refresh failures arrive through onError as well.
     */
    public interface LoadCallback {
        void onStart();

        void onSuccess();

        void onError(int errorCode);
    }
}
