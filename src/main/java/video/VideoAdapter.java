/*
 * Binds a list of video models into rows of a cover and a title for a RecyclerView, and reports
 * taps on a cover to a listener. onCreateViewHolder picks one of two layouts by the module's type
 * and stores the parent's Context in a shared field. onBindViewHolder, buildRequestOptions and
 * buildPlaceholder all read that field, so binding relies on a holder having been created first.
 * Covers load through Glide with rounded corners, a cross-fade, and a half-transparent drawable
 * used both while loading and on error; a tap reaches the listener only when the video has a URL.
 */
package video;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class VideoAdapter extends RecyclerView.Adapter {
    public JXVideoModuleModel module;
    public ArrayList<JXVideoModel> videos;
    public Context context;
    public ItemClickListener listener;


    /**
     * The adapter uses this callback raw and passes the module as item, the tapped video as data,
     * and the clicked cover view.
     */
    public interface ItemClickListener<T,U>{
        void onItemClick(T item, U data,View itemView);
    }

    /**
     * Keeps the caller's list reference, so changes the caller makes to that list show only once
     * the adapter is notified; context stays null until onCreateViewHolder runs.
     */
    public VideoAdapter(JXVideoModuleModel module, ArrayList<JXVideoModel> videos, ItemClickListener listener) {
        this.module = module;
        this.videos = videos;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // A position past the end of the list returns early, leaving the recycled holder showing
        // whatever it held before.
        if (position >= videos.size()) {
            return;
        }

        // The float density is truncated, so a density of 2.75 becomes 2 and the radius below is
        // 30 px rather than 41. A density under 1 gives 0, and the ternary then falls back to a
        // flat 15.
        int pix = (int) context.getResources().getDisplayMetrics().density;
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        ImageView coverImage = holder.coverImage;
        TextView titleView = holder.titleView;

        final JXVideoModel video = videos.get(position);
        if (video.video_cover != null){
            // corner radius of 15 scaled by the screen density
            Glide.with(context).load(video.video_cover)
                    .apply(buildRequestOptions())
                    .transform(new RoundedCorners(pix > 0 ? pix * 15 : 15))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(coverImage);
        } else {
            // A null model still runs through the same options, so the view shows the drawable
            // those options supply instead of a cover left over from an earlier row.
            Glide.with(context).load((String) null).apply(buildRequestOptions()).into(coverImage);
        }

        // A new click listener is set on every bind so that it captures this row's video. A video
        // without a URL, or a null listener, makes the tap do nothing.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video.video_url != null){
                    if (listener != null){
                        listener.onItemClick(module,video,v);
                    }
                }
            }
        });

        // When the title is null, the text view is cleared of the text it already held.
        if (video.video_title != null){
            titleView.setText(video.video_title);
        } else {
            titleView.setText("");
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();

        // module_type must be non-null, or equals throws. "1" selects the exciting layout and any
        // other value the plain one, and both layouts need ivVideoCover and tvVideoTitle for the
        // holder's lookups.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                module.module_type.equals("1") ? R.layout.video_module_item_subitem_exciting :
                        R.layout.video_module_item_subitem, parent, false);
        return new VideoViewHolder(view);
    }

    public final RequestOptions buildRequestOptions() {
        // Each call builds two separate drawables, one for error and one for loading, so they
        // never share mutable state; AUTOMATIC lets Glide choose what to cache on disk.
        return new RequestOptions().error(buildPlaceholder())
                .placeholder(buildPlaceholder())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }


   public final GradientDrawable buildPlaceholder() {
       // Here the truncated density is used without the zero guard, so on a density below 1 the
       // placeholder's corner radius is 0.
       int pix = (int) context.getResources().getDisplayMetrics().density;

        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setStroke(0, context.getResources().getColor(R.color.transparent));
        placeholder.setCornerRadius(pix*15);
        placeholder.setColor(context.getResources().getColor(R.color.default_place_holder_color));
        // mutate() gives this drawable its own state before its alpha is set to 125 of 255, about
        // half opacity, so the change does not reach drawables that share its constant state.
        placeholder.mutate().setAlpha(125);
        return placeholder;
    }

    /**
     * As an inner, non-static class, each holder keeps a reference to its adapter, and it looks up
     * its two views once when it is created.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.ivVideoCover);
            titleView = (TextView) itemView.findViewById(R.id.tvVideoTitle);
        }
    }
}
