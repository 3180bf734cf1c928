/*
 * Builds and binds video cards, each showing a rounded cover image loaded with Glide and a title.
 * A tap on the cover reports the bound video to an AlbumListener. onCreateViewHolder stores the
 * parent context, which binding and the placeholder helpers need for density, colors and Glide.
 * Each bind builds fresh request options whose translucent rounded placeholder is also used on
 * error and when the cover URL is null.
 */
package app.home.module;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemDelegate;
import album.AlbumListener;
import androidx.annotation.NonNull;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.network.model.JXVideoModel;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class VideoDelegate extends ItemDelegate<List<JXVideoModel>> {

    public AlbumListener<JXVideoModel> listener;

    public Context context;

    public VideoDelegate(AlbumListener<JXVideoModel> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.video_module_item_subitem_exciting, parent, false);
        VideoHolder holder = new VideoHolder(itemView);
        return holder;
    }

    public final RequestOptions buildRequestOptions() {
        // Placeholder and error share one look but get two separate drawable instances, built anew
        // on every call.
        RequestOptions options = new RequestOptions()
                .placeholder(createPlaceholderDrawable())
                .error(createPlaceholderDrawable())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        return options;
    }

    public final GradientDrawable createPlaceholderDrawable() {
        // Density is truncated before scaling: at density 2.75 it becomes 2, giving a 20 px
        // radius, and any density below 1.0 gives 0.
        int radius = 10 * (int)context.getResources().getDisplayMetrics().density;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(0, context.getResources().getColor(R.color.transparent));
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(context.getResources().getColor(R.color.default_place_holder_color));
        // An alpha of 125 out of 255 makes the fill about half transparent.
        gradientDrawable.mutate().setAlpha(125);
        return gradientDrawable;
    }

    @Override
    public boolean isForViewType(@NonNull List<JXVideoModel> items, int position) {
        return position < items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXVideoModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        if (position >= items.size()) {
            return;
        }

        // Uses the same truncated formula as the placeholder; the transform below falls back to 10
        // px when it comes out 0, as at density 0.75.
        int radius = 10 * (int)context.getResources().getDisplayMetrics().density;
        VideoHolder videoHolder = (VideoHolder) holder;
        ImageView cover = videoHolder.getCoverView();
        ImageView playView = videoHolder.playView;
        TextView titleView = videoHolder.titleView;
        JXVideoModel video = items.get(position);

        videoHolder.setVideo(video);
        if (video.video_cover != null) {
            Glide.with(context)
                    .load(video.video_cover)
                    .apply(buildRequestOptions())
                    .transform(new RoundedCorners(radius > 0? radius : 10))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(cover);
        } else {
            // Loading null still goes through Glide, so the recycled ImageView's previous request
            // is replaced and the placeholder-styled drawable shows instead of the last cover.
            Glide.with(context)
                    .load((String) null)
                    .apply(buildRequestOptions())
                    .into(cover);
        }
        // A null title clears the recycled view so the previous item's text is not shown.
        if (video.video_title != null) {
            titleView.setText(video.video_title);
        } else {
            titleView.setText("");
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public ImageView playView;
        public TextView titleView;
        public JXVideoModel video;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivVideoCover);
            playView = itemView.findViewById(R.id.ivPlay);
            titleView = itemView.findViewById(R.id.tvVideoTitle);
            // Only the cover is clickable. The handler reads video, which setVideo updates on
            // every bind, and the enclosing delegate's current listener.
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getDelegate().listener != null) {
                        getDelegate().listener.onItemClick(video, v);
                    }
                }
            });
        }

        public ImageView getCoverView() {
            return coverView;
        }

        public void setVideo(JXVideoModel video) {
            this.video = video;
        }

        public VideoDelegate getDelegate() {
            return VideoDelegate.this;
        }
    }
}
