/*
 * Shows the videos of one module as rows from a single layout. Glide loads each cover and the
 * title is set as text. A tap on a cover calls the listener with this adapter's module and that
 * row's video. A null video list counts as empty.
 */
package video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import java.util.ArrayList;

/**
 * The videos of one home module: cover and title; a tap on a cover reports the module and the
 * video.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        /**
         * The parameters are typed Object, but this adapter always passes its JXVideoModuleModel
         * and a JXVideoModel.
         */
        void onItemClick(Object module, Object item, View view);
    }

    public JXVideoModuleModel module;
    public ArrayList<JXVideoModel> videos;
    public ItemClickListener listener;

    public VideoListAdapter(JXVideoModuleModel module, ArrayList<JXVideoModel> videos, ItemClickListener listener) {
        this.module = module;
        this.videos = videos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_module_item_subitem_exciting, parent, false);
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract, so no views
        // are cached and every bind looks them up again.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JXVideoModel video = videos.get(position);
        ImageView cover = holder.itemView.findViewById(R.id.ivVideoCover);
        TextView title = holder.itemView.findViewById(R.id.tvVideoTitle);
        Glide.with(cover).load(video.video_cover).into(cover);
        title.setText(video.video_title);
        // Every bind sets a fresh listener, so a recycled row reports the video it currently
        // shows. The field is read at click time, so a listener swapped in later still receives
        // clicks.
        cover.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(module, video, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives 0, so onBindViewHolder, which reads videos without a check, only runs
        // when the list exists.
        return videos == null ? 0 : videos.size();
    }
}
