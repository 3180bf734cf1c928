/*
 * Puts a module list into a delegate adapter that holds two row kinds: a banner delegate and the
 * video module delegate, both using the same animation settings. The delegates are registered in
 * that order, and updateModules swaps in a new module list.
 */
package ui.video;

import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import db.BaseListAdapter;

import java.util.List;

import zc.AnimParams;

public class VideoModuleSection extends BaseListAdapter<List<JXVideoModuleModel>> {
    public static String TAG = "j";

    /**
     * Exposed through getHeaderAdapter, so callers can reach the banner delegate directly.
     */
    public BannerModuleAdapter headerAdapter;
    public VideoModuleAdapter videoAdapter;

    public VideoModuleSection(List<JXVideoModuleModel> data, AnimParams config, ItemListener<JXVideoModuleModel, JXVideoModel> listener, BannerModuleAdapter.OnBannerClickListener bannerListener) {
        super();

        setItems(data);

        headerAdapter = new BannerModuleAdapter(config, bannerListener);
        videoAdapter = new VideoModuleAdapter(config, listener);
        delegatesManager.addDelegate(headerAdapter).addDelegate(videoAdapter);
    }

    public BannerModuleAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    public void updateModules(List<JXVideoModuleModel> data) {
        setItems(data);
    }
}
