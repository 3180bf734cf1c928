/*
 * Binds a video module row in a delegate-based list: it accepts modules whose module_type is "0"
 * or "1" and shows a title, a "more" link and a nested list of videos. A module with an empty name
 * is drawn as a fixed-width, fading placeholder instead of text. Clicks on "more" and on videos
 * inside the nested VideoListAdapter are forwarded to the single ItemListener.
 */
package ui.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.VideoListAdapter;

import androidx.annotation.NonNull;

import app.common.ByteUtil;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import db.BaseAdapter2;

import drawables.BackgroundFactory;

import h0.ResourceHelper;

import java.util.List;

import zc.AnimParams;

public class VideoModuleAdapter extends BaseAdapter2<List<JXVideoModuleModel>> implements VideoListAdapter.OnVideoClickListener {

    public AnimParams animConfig;
    public ItemListener<JXVideoModuleModel, JXVideoModel> listener;
    /**
     * Captured in onCreateViewHolder and read in onBindViewHolder, so a holder must be created
     * before any bind.
     */
    public Context context;

    public VideoModuleAdapter(AnimParams config, ItemListener<JXVideoModuleModel, JXVideoModel> listener) {
        animConfig = config;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        context = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_module_list_item, parent, false);

        VideoModuleViewHolder viewHolder = new VideoModuleViewHolder(itemView);
        viewHolder.videoList.setHasFixedSize(true);
        // Keeps up to 10 off-screen video views before they are recycled.
        viewHolder.videoList.setItemViewCacheSize(10);
        viewHolder.videoList.setDrawingCacheEnabled(true);
        viewHolder.videoList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        viewHolder.videoList.addItemDecoration(new SpacingItemDecoration(0, 20, 0, 0));
        // A null animator turns off the nested list's item change animations.
        viewHolder.videoList.setItemAnimator(null);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parent.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.videoList.setLayoutManager(linearLayoutManager);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXVideoModuleModel> data, int position, @NonNull
            RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {

        // An out-of-range position leaves the holder unbound rather than throwing.
        if (position >= data.size()) return;

        // Converts dp to pixels: at density 2.0 the 60 dp placeholder becomes 120 px and the 10 dp
        // padding 20 px.
        float density = context.getResources().getDisplayMetrics().density;

        VideoModuleViewHolder moduleViewHolder = (VideoModuleViewHolder) viewHolder;

        JXVideoModuleModel moduleModel = data.get(position);
        ConstraintLayout.LayoutParams titleLp = (ConstraintLayout.LayoutParams) moduleViewHolder.titleView.getLayoutParams();
        ConstraintLayout.LayoutParams moreLp = (ConstraintLayout.LayoutParams) moduleViewHolder.moreView.getLayoutParams();
        // Because holders are recycled, each branch resets every width, text, background and
        // drawable the other branch may have set.
        if (ByteUtil.isEmpty(moduleModel.module)) {
            titleLp.width = (int) (60f * density);
            moduleViewHolder.titleView.setLayoutParams(titleLp);
            moduleViewHolder.titleView.setBackground(BackgroundFactory.createBackground(this.context, 3));

            // The placeholder "more" box copies the title's width.
            moreLp.width = titleLp.width;
            moduleViewHolder.moreView.setLayoutParams(moreLp);
            moduleViewHolder.moreView.setBackground(BackgroundFactory.createBackground(this.context, 3));
            moduleViewHolder.moreView.setText("");

            // Clears any arrow left over from a bind of a named module.
            moduleViewHolder.moreView.setCompoundDrawables(null, null, null, null);

            // The placeholder fades both views from fromAlpha to toAlpha once over the configured
            // duration; a new animator is started on every bind.
            ValueAnimator titleAnim = ValueAnimator.ofFloat(animConfig.fromAlpha, animConfig.toAlpha);
            titleAnim.setDuration(animConfig.duration);
            titleAnim.addUpdateListener((ValueAnimator va) -> {
                moduleViewHolder.titleView.setAlpha((float) va.getAnimatedValue());
                moduleViewHolder.moreView.setAlpha((float) va.getAnimatedValue());
            });
            titleAnim.start();
        } else {
            titleLp.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            moduleViewHolder.titleView.setLayoutParams(titleLp);
            moduleViewHolder.titleView.setText(moduleModel.module);
            moduleViewHolder.titleView.setBackground(null);

            moreLp.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            moduleViewHolder.moreView.setLayoutParams(moreLp);
            moduleViewHolder.moreView.setText(context.getString(R.string.more));
            moduleViewHolder.moreView.setBackground(null);
            Drawable drawable = ResourceHelper.getDrawable(context, R.drawable.arrow_enter_grey);
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // arrow would have zero size and not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            moduleViewHolder.moreView.setCompoundDrawables(null, null, drawable, null);
            moduleViewHolder.moreView.setCompoundDrawablePadding((int) (10f * density));
        }

        // The listener field is read when the click happens, so the null check covers a listener
        // that is absent at that point.
        moduleViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(moduleModel, v);
                }
            }
        });

        // A new nested adapter is made on every bind and passes this adapter as its click
        // listener, so video clicks come back through onItemClick.
        VideoListAdapter videoAdapter = new VideoListAdapter(moduleModel, moduleModel.videos, animConfig, this);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) moduleViewHolder.videoList.getLayoutManager();
        // module_type must not be null, since equals is called on it.
        boolean vertical = !moduleModel.module_type.equals("0");

        // Module type "0" scrolls horizontally, other types vertically
        linearLayoutManager.setOrientation(vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        moduleViewHolder.videoList.setAdapter(videoAdapter);
    }

    @Override
    public void onItemClick(Object data, Object video, View view) {
        if (listener != null) {
            listener.onItemAction((JXVideoModuleModel) data, (JXVideoModel) video, view);
        }
    }

    @Override
    public boolean isForViewType(@NonNull List<JXVideoModuleModel> data, int position) {
        boolean a = data.get(position).module_type.equals("0");
        boolean b = data.get(position).module_type.equals("1");

        // Claims a position only for module types "0" and "1"; the non-short-circuit OR evaluates
        // both comparisons.
        return a | b;
    }

    /**
     * The three views are looked up once here instead of on each bind.
     */
    public class VideoModuleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView moreView;

        public RecyclerView videoList;

        public VideoModuleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.moduleTitle);
            moreView = itemView.findViewById(R.id.moduleMore);
            videoList = itemView.findViewById(R.id.rvVideos);
        }
    }
}
