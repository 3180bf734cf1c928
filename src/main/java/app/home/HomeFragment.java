/*
 * Hosts the home module list. onViewCreated finds the JXMainModuleUI, registers this fragment as
 * its listener and then calls loadInitialData, which creates the presenter once and requests page
 * 0. Results come back through the presenter's Callback methods, which push the carousel and
 * modules into the UI and toggle the empty caption. Clicks from the UI are passed on to a weakly
 * held VideoListener. The flags dataLoaded and refreshPending are shared across callbacks and
 * decide when the caption may change.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.main.ui.main.JXMainModuleUI;
import com.pelrono.dratanix.network.model.JXCarouselModuleModel;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import ui.fragments.ActivityAwareFragment;
import toast.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 首页容器 Fragment，持有模块UI与回调。
 * 支持传入 VideoListener 接收模块选择事件。
 */
public class HomeFragment extends ActivityAwareFragment implements JXMainModuleUI.ModuleListener, HomeModulePresenter.Callback {
    public HomeModulePresenter presenter;
    /**
     * Set when modules or a data-ready signal arrive and cleared by a refresh; onLoadingReset
     * shows the caption only while it is true.
     */
    public boolean dataLoaded;
    /**
     * Set by loadInitialData and onLoadingReset and cleared by onRefreshComplete; onModulesLoaded
     * updates caption visibility only while it is true.
     */
    public boolean refreshPending;


    public interface VideoListener {
        void onVideoClick(JXVideoModuleModel module, JXVideoModel video);

        void onVideoRemove(JXVideoModuleModel newList);
    }

    public JXMainModuleUI moduleUi;
    /**
     * Held weakly so the fragment does not keep the listener alive; each forward checks get() and
     * drops the event once the listener is collected.
     */
    public WeakReference<VideoListener> listenerRef;

    /**
     * The presenter is built only on the first call and reused afterwards, so later calls just
     * mark a refresh and request page 0 again.
     */
    public final void loadInitialData() {
        if (presenter == null) {
            presenter = new HomeModulePresenter(getContext(), this);
        }
        refreshPending = true;
        requestPage(0);
    }

    /**
     * Needs presenter to be set already, since getLoginState is called on it directly.
     */
    public void requestPage(int page) {
        int loginState = presenter.getLoginState();
        presenter.requestPage(loginState, page);
    }

    public void setListener(VideoListener listener) {
        // Replaces any earlier listener; only one can receive events.
        listenerRef = new WeakReference<>(listener);
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        moduleUi = view.findViewById(R.id.home_module_ui);
        // Registered before loadInitialData, so UI callbacks can reach this fragment while the
        // first request is in flight.
        moduleUi.setListener(this);

        loadInitialData();
    }

    @Override
    public void onModuleClick(JXVideoModuleModel module) {
        // Silently ignored when no listener is set or it has been collected; otherwise the module
        // goes to onVideoRemove.
        if (null != listenerRef && null != listenerRef.get())
            listenerRef.get().onVideoRemove(module);

    }


    @Override
    public void onVideoClick(JXVideoModuleModel module, JXVideoModel video) {
        if (null != listenerRef && null != listenerRef.get())
            listenerRef.get().onVideoClick(module, video);
    }

    @Override
    public void onRefreshComplete() {
        if (presenter != null) {
            dataLoaded = false;
            // Clearing refreshPending here means the onModulesLoaded that follows this reload
            // leaves the caption's visibility as it was.
            refreshPending = false;
            requestPage(0);
        }
    }

    @Override
    public void onLoadMoreComplete() {
        if (presenter != null) {
            // nextPage returns 0 while no modules are held, so a load-more on an empty list
            // re-requests the first page; with modules loaded at page 0 it requests page 1.
            int nextPage = presenter.nextPage();
            requestPage(nextPage);
        }
    }

    @Override
    public void onCaptionClick() {
        if (presenter != null) {
            // 重试首页网络数据
            requestPage(0);
        }
    }

    @Override
    public void onModulesLoaded(String more_caption) {
        // Results that arrive before the view is created, or without a presenter, are dropped.
        if (moduleUi == null || presenter == null) {
            return;
        }
        int page = presenter.getPage();
        JXCarouselModuleModel carousel = presenter.getCarousel();
        ArrayList<JXVideoModuleModel> list = presenter.getModules();

        // The carousel is shown only for the first page; for page 2, for example, null is passed
        // along with the accumulated module list.
        moduleUi.setCarouselData(page == 0 ? carousel : null, list);
        dataLoaded = true;
        if (refreshPending) {
            // The caption appears only when the accumulated list is empty.
            moduleUi.setCaptionVisible(list.isEmpty());
        }
    }

    @Override
    public void onError(int code, String message) {
        if (null != message && !message.isEmpty()) {
            // Code 3 never produces a toast; the presenter has already cleared the session login
            // for that code. A null or empty message also shows nothing.
            if (code == 3) {
                return;
            }
            ToastUtils.show(getContext(), message);
        }
    }

    @Override
    public void onDataReady() {
        // The presenter calls this from onNetworkError. The flag is set before the guards, so it
        // is recorded even when the UI is absent.
        dataLoaded = true;
        if (moduleUi == null || presenter == null) {
            return;
        }
        // While the UI is still loading, caption visibility is left alone.
        if (moduleUi.isLoading()) {
            return;
        }
        ArrayList<JXVideoModuleModel> list = presenter.getModules();
        moduleUi.setCaptionVisible(list.isEmpty());
    }

    @Override
    public void onLoadingReset() {
        // Set unconditionally, even when the method returns early below.
        refreshPending = true;
        if (!dataLoaded || presenter == null) {
            return;
        }
        ArrayList<JXVideoModuleModel> list = presenter.getModules();
        if (list.isEmpty() && moduleUi != null) {
            moduleUi.setCaptionVisible(true);
        }
    }
}
