/*
 * Renders list rows whose module type is "2" as an auto-playing image banner. Binding collects the
 * cover URLs of the module's videos into a new BannerImageAdapter. A tap on a banner page reports
 * that page index to the BannerClickListener. The context field is set in onCreateViewHolder
 * before the holder is built, because the holder's constructor needs it for the page margin and
 * the dash indicator.
 */
package app.home.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter.ItemDelegate;
import androidx.annotation.NonNull;
import banner.BannerImageAdapter;
import banner.BannerPageTransformer;
import util.DensityUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.banner.JXBannerView;
import com.pelrono.dratanix.components.banner.indicator.JXDashPointView;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import java.util.ArrayList;
import java.util.List;

public class BannerDelegate extends ItemDelegate<List<JXVideoModuleModel>> {

    public BannerClickListener listener;

    /**
     * Holds the last parent context seen by onCreateViewHolder; BannerHolder relies on it being
     * set before construction.
     */
    public Context context;

    public BannerDelegate(BannerClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingInflatedId")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.banner_module_list_item, parent, false);
        BannerHolder holder = new BannerHolder(itemView);
        return holder;
    }

    @Override
    public boolean isForViewType(@NonNull List<JXVideoModuleModel> items, int position) {
        // Only type "2" matches here; ModuleDelegate takes "0" and "1" from the same list.
        return items.get(position).module_type.equals("2");
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXVideoModuleModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        if (position >= items.size()) {
            return;
        }

        JXVideoModuleModel module = items.get(position);
        // A null or empty video list gives the banner an empty adapter.
        if (module.videos == null || module.videos.size() == 0) {
            ((BannerHolder) holder).banner.setAdapter(new BannerImageAdapter(new ArrayList<String>(), null));
        } else {
            ArrayList<String> images = new ArrayList<>();
            // Videos with a null cover are skipped, so page indexes follow the filtered list. For
            // videos [A with no cover, B], images is [B], and tapping page 0 refers to B, which is
            // index 1 in module.videos.
            for (JXVideoModel video : module.videos) {
                if (video.video_cover != null) {
                    images.add(video.video_cover);
                }
            }
            BannerImageAdapter adapter = new BannerImageAdapter(images, new BannerImageAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Reads the field at tap time rather than at bind time, so a listener assigned
                    // after binding still receives clicks.
                    BannerClickListener listener = BannerDelegate.this.listener;
                    if (listener != null) {
                        listener.onBannerClick(position);
                    }
                }
            });
            ((BannerHolder) holder).banner.setAdapter(adapter);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {

        public JXBannerView banner;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            // This runs inside onCreateViewHolder right after context is assigned, and both dpToPx
            // and the indicator below depend on that context.
            banner = itemView.findViewById(R.id.jxBanner);
            // Auto-plays every 800 ms, and the page margin is 8 dp converted to pixels.
            banner.setAutoPlay(true)
                    .setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
                    .setInterval(800L)
                    .setPageMargin(DensityUtils.dpToPx(context, 8), 10)
                    .setPageTransformer(new BannerPageTransformer())
                    .setOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageSelected(int position) {
                        }
                    });

            JXDashPointView indicatorView = new JXDashPointView(context);
            banner.setIndicator(indicatorView);
        }
    }

    public interface BannerClickListener {
        void onBannerClick(int position);
    }
}
