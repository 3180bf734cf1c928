/*
 * Delegate that shows each JXVideoModel as an inflated card with a title and a rounded cover image
 * loaded through Glide. onCreateViewHolder captures the parent's context. onBindViewHolder and
 * getRequestOptions later use that context for density, Glide and the placeholder drawables, so a
 * bind relies on a holder having been created first. Each holder keeps the last bound video. Its
 * cover click listener, set once when the holder is created, reports that video to
 * AlbumItemListener.onItemClick.
 */
package ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.network.model.JXVideoModel;

import app.album.ui.AlbumItemListener;

import db.BaseAdapter2;

import drawables.BackgroundFactory;

import imagetransform.RoundedCorners;

import java.util.List;

import imageoptions.ImageRequestOptions;

import imageconfig.ImageConfig;

import transitions.ImageTransitions;

public class VideoItemAdapter extends BaseAdapter2<List<JXVideoModel>> {

    public Context context;
    public AlbumItemListener<JXVideoModel> listener;

    public VideoItemAdapter(AlbumItemListener<JXVideoModel> listener) {
        this.listener = listener;
    }

    public static AlbumItemListener getListener(VideoItemAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public boolean isForPosition(@NonNull List<JXVideoModel> items, int position) {
        // Accepts every position inside the list, so this delegate handles all video items.
        return position < items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Stored for use during binding and by getRequestOptions; the value is overwritten each
        // time a holder is created.
        this.context = parent.getContext();
        View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_module_item_subitem_exciting, parent, false);
        return new VideoViewHolder(videoView);
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXVideoModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        if (position >= items.size()) {
            return;
        }
        
        // Density is truncated to an int. For example, 2.75 becomes 2, which gives a corner radius
        // of 20. Any density below 1 becomes 0, and the radius then falls back to 10.
        int density = (int) context.getResources().getDisplayMetrics().density;

        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        ImageView coverView = VideoViewHolder.getCoverView(videoHolder);
        ImageView playView = VideoViewHolder.getPlayView(videoHolder);
        TextView titleView = VideoViewHolder.getTitleView(videoHolder);

        // The item is stored in the holder before loading, so a cover tap reports the model now
        // shown.
        JXVideoModel item = items.get(position);
        videoHolder.bindVideo(item);
        if (item.video_cover != null) {
            ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).load(item.video_cover).apply(getRequestOptions()).transform(new RoundedCorners(density > 0 ? 10 * density : 10))).transition(ImageTransitions.create()).into(coverView);
        } else {
            // Even without a cover, a load is still issued into the view, so any earlier request
            // on this recycled view is replaced and the same placeholder and error options apply.
            com.bumptech.glide.Glide.with(context).load((String) null).apply(getRequestOptions()).into(coverView);
        }

        // A null title clears the text from the view's previous binding.
        if (item.video_title != null) {
            titleView.setText(item.video_title);
        } else {
            titleView.setText("");
        }

    }

    /**
     * Builds new options on each call. The placeholder and the error image are both
     * BackgroundFactory.create(context, 15), and caching follows ImageConfig.CACHE_STRATEGY.
     */
    public final ImageRequestOptions getRequestOptions() {
        return new ImageRequestOptions().setPlaceholder(BackgroundFactory.create(context, 15)).setError(BackgroundFactory.create(context, 15)).setCacheStrategy(ImageConfig.CACHE_STRATEGY);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bindVideo during each bind and read by the cover click listener when the click
         * happens.
         */
        public JXVideoModel video;

        public ImageView coverView;

        public ImageView playView;

        public TextView titleView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivVideoCover);
            playView = itemView.findViewById(R.id.ivPlay);
            titleView = itemView.findViewById(R.id.tvVideoTitle);

            // The listener is looked up on the outer adapter at click time, so changing
            // adapter.listener also affects holders that already exist.
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumItemListener<JXVideoModel> listener = getOuter().listener;
                    if(listener != null) {
                        listener.onItemClick(video, v);
                    }
                }
            });

        }

        public static ImageView getCoverView(VideoViewHolder holder) {
            return holder.coverView;
        }

        public static ImageView getPlayView(VideoViewHolder holder) {
            return holder.playView;
        }

        public static TextView getTitleView(VideoViewHolder holder) {
            return holder.titleView;
        }

        public static JXVideoModel getVideo(VideoViewHolder holder) {
            return holder.video;
        }

        public void bindVideo(JXVideoModel video) {
            this.video = video;
        }

        final VideoItemAdapter getOuter() {
            return VideoItemAdapter.this;
        }

    }

}
