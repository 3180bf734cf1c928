/*
 * Delegate for video-module entries whose module_type is "2", each shown as an auto-playing
 * JXBannerView of video cover images. On bind it gathers the covers of the module's videos and
 * remembers each cover's index in the original videos list. It then installs a new
 * ImageStripAdapter whose click positions are mapped back to those indices for
 * OnBannerClickListener. The context field is set in onCreateViewHolder before the
 * BannerViewHolder is built, because the holder's constructor uses it for the page margin and the
 * indicator.
 */
package ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.publicAbout.banner.JXBannerView;
import com.pelrono.dratanix.components.publicAbout.banner.indicator.JXDashPointView;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import db.BaseAdapter2;

import views.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import ui.gallery2.DepthPageTransformer;
import ui.gallery2.ImageStripAdapter;

import bannerparams.AnimParams;

import style.StyleUtils;

public class BannerModuleAdapter extends BaseAdapter2<List<JXVideoModuleModel>> {

    public Context context;
    public AnimParams module;
    public OnBannerClickListener listener;

    @NonNull
    @Override
    @SuppressLint("MissingInflatedId")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {

        // Must be set before the BannerViewHolder is constructed, since that constructor passes
        // context to dpToPx and JXDashPointView.
        this.context = parent.getContext();
        View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_module_list_item, parent, false);
        return new BannerViewHolder(bannerView);
    }

    @Override
    public boolean isForPosition(@NonNull List<JXVideoModuleModel> items, int position) {
        JXVideoModuleModel model = items.get(position);
        // Accepts only entries whose module_type is exactly "2"; module_type must be non-null when
        // this runs.
        return model.module_type.equals("2");
    }

    public BannerModuleAdapter(AnimParams module, OnBannerClickListener listener) {
        this.module = module;
        this.listener = listener;
    }

    public static OnBannerClickListener getListener(BannerModuleAdapter adapter) {
        return adapter.listener;
    }

    public static Context getContext(BannerModuleAdapter adapter) {
        return adapter.context;
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXVideoModuleModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        // Returns early for a position past the end of the list.
        if (position >= items.size()) {
            return;
        }

        JXVideoModuleModel model = items.get(position);
        // With no videos the banner is given an empty strip.
        if(model.videos == null || model.videos.isEmpty()) {
            ((BannerViewHolder)holder).bannerView.setAdapter(new ImageStripAdapter(new ArrayList<String>(), module, new ImageStripAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                }
            }));
            return;
        }
        // images and videoIndices are parallel lists: entry i of images came from
        // videos[videoIndices[i]]. For example, videos [A without cover, B, C] give images [B, C]
        // and indices [1, 2], so a tap on strip position 0 reports 1.
        ArrayList<String> images = new ArrayList<>();
        ArrayList<Integer> videoIndices = new ArrayList<>();
        int videoIndex = 0;
        for(JXVideoModel video :model.videos) {
            if(video.video_cover != null) {
                images.add(video.video_cover);
                videoIndices.add(videoIndex);
            }
            // Counts every video, including those skipped for having no cover, so each stored
            // index stays the position in model.videos.
            videoIndex++;
        }

        // A new strip adapter is built on every bind. Clicks report the video index.
        ImageStripAdapter adapter = new ImageStripAdapter(images, module, new ImageStripAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is the strip position; it is mapped through videoIndices so that the
                // listener receives the index in the module's videos list.
                if(listener != null) {
                    listener.onBannerClick(videoIndices.get(position));
                }
            }
        });

        ((BannerViewHolder)holder).bannerView.setAdapter(adapter);

    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public JXBannerView bannerView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            // Configured once per holder: autoplay from page 0, an 800 ms page scroll, an 8dp page
            // margin, a depth transformer and a page-change callback that does nothing. The dash
            // indicator is styled by ViewHelper before it is attached.
            bannerView = itemView.findViewById(R.id.jxBanner);
            bannerView
                    .setAutoPlay(true)
                    .setStartPosition(0)
                    .setScrollDuration(800L)
                    .setPageMargin(StyleUtils.dpToPx(context, 8), 10)
                    .addPageTransformer(new DepthPageTransformer())
                    .registerPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageSelected(int position) {
                        }
                    });

            JXDashPointView indicator = new JXDashPointView(context);
            ViewHelper.styleIndicator(indicator);
            bannerView.setIndicator(indicator);
        }

    }

    /**
     * itemPosition is an index into the module's videos list, not into the banner strip.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int itemPosition);
    }

}
