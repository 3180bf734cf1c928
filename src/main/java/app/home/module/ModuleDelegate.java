/*
 * Renders module rows of type "0" or "1" as a titled section with a "more" button and a nested
 * list of videos. onCreateViewHolder sets up the nested RecyclerView once per holder. Each bind
 * gives it a new VideoListAdapter and picks its orientation from the module type. The delegate is
 * itself that adapter's click listener and forwards video taps, with their module, to the
 * ModuleItemListener.
 */
package app.home.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemDelegate;
import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import java.util.List;

import video.adapter.VideoListAdapter;

public class ModuleDelegate extends ItemDelegate<List<JXVideoModuleModel>>
        implements VideoListAdapter.ItemClickListener {

    public ModuleItemListener<JXVideoModuleModel, JXVideoModel> listener;

    public Context context;

    public ModuleDelegate(ModuleItemListener<JXVideoModuleModel, JXVideoModel> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Stored for onBindViewHolder, which reads the "more" label string through it.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.video_module_list_item, parent, false);
        ModuleHolder holder = new ModuleHolder(itemView);
        RecyclerView videoList = holder.videoList;
        videoList.setHasFixedSize(true);
        videoList.setItemViewCacheSize(10);
        videoList.setDrawingCacheEnabled(true);
        videoList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Added here rather than in onBindViewHolder, so a recycled holder keeps exactly one
        // decoration with a 20 px right gap instead of gaining another on each bind.
        videoList.addItemDecoration(new SpacingItemDecoration(0, 20, 0, 0));
        videoList.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoList.setLayoutManager(layoutManager);
        return holder;
    }

    @Override
    public boolean isForViewType(@NonNull List<JXVideoModuleModel> items, int position) {
        // Type "2" is left to BannerDelegate.
        return items.get(position).module_type.equals("0") | items.get(position).module_type.equals("1");
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXVideoModuleModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        if (position >= items.size()) {
            return;
        }

        ModuleHolder moduleHolder = (ModuleHolder)holder;
        JXVideoModuleModel module = items.get(position);

        moduleHolder.title.setText(module.module);
        moduleHolder.moreButton.setText(context.getString(R.string.more));
        // The handler captures this bind's module, so rebinding a recycled holder points the
        // button at the new module.
        moduleHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onModuleMoreClick(module, v);
                }
            }
        });

        // Creates a new adapter on every bind and passes this delegate as its click listener.
        VideoListAdapter listAdapter = new VideoListAdapter(module, module.videos, this);
        LinearLayoutManager layoutManager = (LinearLayoutManager)moduleHolder.videoList.getLayoutManager();
        // Type "0" lays videos out horizontally and any other type vertically. The orientation is
        // reset on each bind because a holder created for one type can be recycled for the other.
        layoutManager.setOrientation(module.module_type.equals("0")? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
        moduleHolder.videoList.setAdapter(listAdapter);
    }

    @Override
    public void onItemClick(Object module, Object item, View view) {
        if (listener != null) {
            listener.onVideoClick((JXVideoModuleModel)module, (JXVideoModel)item, view);
        }
    }
}
