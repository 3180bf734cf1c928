/*
 * Drives a list of JXVideoModuleModel rows. A row goes to BannerDelegate when its module type is
 * "2" and to ModuleDelegate when it is "0" or "1". Banner taps go to the banner listener, while
 * "more" taps and video taps go to the module listener.
 */
package app.home.module;

import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import java.util.List;

import adapter.DelegateHolder;

public class ModuleAdapter extends DelegateHolder<List<JXVideoModuleModel>> {

    public static String TAG = "i";

    public BannerDelegate bannerDelegate;

    public ModuleDelegate moduleDelegate;

    public ModuleAdapter(List<JXVideoModuleModel> data, ModuleItemListener<JXVideoModuleModel, JXVideoModel> listener, BannerDelegate.BannerClickListener bannerListener) {
        setItems(data);
        bannerDelegate = new BannerDelegate(bannerListener);
        moduleDelegate = new ModuleDelegate(listener);
        // Both delegates are registered on one manager and read the list given to setItems;
        // getBannerDelegate exposes the banner delegate to callers.
        this.delegatesManager.addDelegate(bannerDelegate).addDelegate(moduleDelegate);
    }

    public void setModules(List<JXVideoModuleModel> data) {
        this.setItems(data);
    }

    public BannerDelegate getBannerDelegate() {
        return bannerDelegate;
    }
}
