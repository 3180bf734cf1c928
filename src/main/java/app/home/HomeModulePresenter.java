/*
 * Loads home modules page by page through ServerApi and keeps the accumulated state. The
 * constructor creates the api and restores the cached login into Session, binding its token when
 * one exists. requestPage registers this object as the api listener and asks for a page. onData
 * with code 19 replaces the carousel and list on page 0 or appends on later pages, skipping
 * unsupported types and numbering modules and videos, then notifies the Callback. Code 21 stores
 * the login. Errors and network failures are forwarded to the weakly held Callback.
 */
package app.home;

import android.content.Context;

import app.gl.Logger;
import modules.ModuleTypes;
import androidx.annotation.Nullable;

import app.network.api.ServerApi;
import language.LanguageManager;
import language2.LocaleOption;
import session.Session;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.network.model.JXCarouselModuleModel;
import com.pelrono.dratanix.network.model.JXLoginModel;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;
import com.pelrono.dratanix.network.model.JXVideoModulesModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 处理首页模块的数据请求与状态管理。
 * 负责网络请求和弱引用回调，保持UI轻量。
 */
public class HomeModulePresenter implements ServerApi.ResultCallback {
    public static final String TAG = "b";
    public ServerApi api;
    public Context context;
    public WeakReference<Callback> listener;
    public ArrayList<JXVideoModuleModel> modules;
    public JXCarouselModuleModel carousel;
    /**
     * Only requestPage(…, 0) resets this and only nextPage increments it; onData reads it to
     * choose between replacing and appending.
     */
    public int page = 0;
    public JXVideoModuleModel currentModule;

    public HomeModulePresenter(Context context, Callback mVideoListener) {
        this.context = context;
        // Weak reference, so the presenter does not keep its caller alive; every notification
        // checks get() first.
        this.listener = new WeakReference<>(mVideoListener);
        initApi();
    }

    /**
     * 创建接口实例并恢复缓存的登录信息。
     */
    public final void initApi() {
        api = new ServerApi();
        loadLoginCache();
    }

    /**
     * 加载登录 Token，有缓存就直接绑定。
     */
    public final void loadLoginCache() {
        JXLoginModel loginModel = JXLoginModel.Local_LoginInfoFromCache(context);
        // Assigned even when the cache is empty, so a missing cache clears any earlier session
        // login.
        Session.loginModel = loginModel;
        if (loginModel == null) {
            return;
        }
        // A null or empty token is not bound.
        if (loginModel.token == null || loginModel.token.isEmpty()) {
            return;
        }
        bindToken(loginModel.token);
    }

    /**
     * 将 Token 与当前登录态绑定。
     */
    public final void bindToken(String token) {
        if (api == null) {
            return;
        }
        api.loginWithToken(context, token);
    }

    /**
     * 首页分页加载入口，依据语言状态决定接口。
     */
    public void requestPage(int loginState, int page) {
        if (api == null) {
            return;
        }
        // Only a first-page request writes the field. For other pages it keeps the value nextPage
        // set, and the later onData relies on it.
        if (page == 0) {
            this.page = 0;
        }
        // Re-registered on every request so responses reach onData, onResult and onNetworkError.
        api.setListener(this);
        api.getVideoModules(context, loginState, page);
    }

    public int getPage() {
        return page;
    }

    public int getLoginState() {
        LocaleOption localeOption = LanguageManager.getInstance().getCurrentLanguage();
        // Locales of type 1 or type 2 map to 0 and all others map to 1; the value is passed to the
        // api as the login state.
        if (localeOption.isType1() || localeOption.isType2()) {
            return 0;
        }
        return 1;
    }

    public ArrayList<JXVideoModuleModel> getModules() {
        if (modules == null) {
            modules = new ArrayList<>();
        }
        return modules;
    }

    public JXCarouselModuleModel getCarousel() {
        return carousel;
    }

    public JXVideoModuleModel getCurrentModule() {
        return currentModule;
    }

    public int nextPage() {
        // The page does not advance while nothing is loaded; from page 0 with five modules held it
        // stores and returns 1.
        if (modules == null || modules.isEmpty()) {
            return 0;
        }
        page += 1;
        return page;
    }


    @Override
    public void onData(String more_caption, int msgCode, @Nullable Object info) {

        if (msgCode == 19) {
            if (info != null) {
                JXVideoModulesModel videoModulesModel = (JXVideoModulesModel) info;

                // On the first page the carousel is overwritten even with null, and currentModule
                // starts fresh.
                if (page == 0) {
                    carousel = videoModulesModel.carousel;
                    currentModule = new JXVideoModuleModel();
                }
                // A response without a modules list triggers no callback at all.
                if (videoModulesModel.modules != null) {
                    if (modules == null) {
                        modules = new ArrayList<>();
                    }
                    if (page == 0) {
                        modules.clear();
                    }
                    // Numbering continues after modules already held: with 3 held and two
                    // supported modules arriving, they get indices 3 and 4. Skipped unsupported
                    // modules use no index.
                    int nextIndex = modules.size();
                    for (JXVideoModuleModel module : videoModulesModel.modules) {
                        if (!ModuleTypes.isSupported(module.module_type)) {
                            continue;
                        }
                        module.index = nextIndex;
                        modules.add(module);
                        if (module.module != null) {
                            Logger.log(TAG, "\u89c6\u9891\u6a21\u5757\u5217\u8868 - \u6a21\u5757\u540d\uff1a " + module.module);

                        }
                        if (module.videos != null) {
                            int videoIndex = 0;
                            for (JXVideoModel video : module.videos) {
                                // Video indices restart at 0 within each module.
                                video.index = videoIndex;
                                videoIndex += 1;
                                Logger.log(TAG, "\u89c6\u9891\u6a21\u5757\u5217\u8868 - \u89c6\u9891 ID: " + video.video_id + " \u89c6\u9891 URL: " + video.video_url + " \u89c6\u9891\u5c01\u9762: " + video.video_cover + " \u89c6\u9891\u6807\u9898: " + video.video_title);
                            }
                        }
                        nextIndex += 1;
                    }
                    // The check is on the raw response, so a page made up only of unsupported
                    // modules keeps the caller's caption; only an empty page swaps in the
                    // no-more-data string.
                    if (videoModulesModel.modules.size() == 0) {
                        more_caption = context.getString(R.string.no_more_data_caption);
                    }

                    if (listener != null && listener.get() != null) {
                        listener.get().onModulesLoaded(more_caption);
                    }
                }
            }
            return;
        }
        // Code 21 carries a login model, which is kept in Session and written to the cache; other
        // codes are ignored here.
        if (msgCode == 21 && info != null) {
            Session.loginModel = (JXLoginModel) info;
            JXLoginModel.Local_LoginInfoToCache(context, Session.loginModel);
        }
    }

    @Override
    public void onResult(int code, String message) {
        if (code == 3) {
            // Code 3 clears the session login before the error is forwarded.
            Session.loginModel = null;
        }

        if (listener == null || listener.get() == null)
            return;
        if (listener != null && listener.get() != null) {
            listener.get().onError(code, message);
        }
    }

    @Override
    public void onNetworkError() {

        if (listener == null || listener.get() == null)
            return;

        // A network failure is reported as onDataReady rather than onError.
        listener.get().onDataReady();

    }

    public interface Callback {
        void onModulesLoaded(String more_caption);

        void onError(int code, String message);

        void onDataReady();
    }
}
