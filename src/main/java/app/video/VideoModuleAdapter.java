/*
 * RecyclerView adapter that shows the videos of one module, each as a cover image with a title.
 * onCreateViewHolder picks the item layout from the module type. onBindViewHolder loads the cover
 * through Glide and routes cover taps to the listener. It then either shows the title or a
 * placeholder bar that fades in. Each holder records the title's width, background and both alphas
 * when it is created, so a titled bind can undo an earlier placeholder bind on the same recycled
 * holder. context is set only in onCreateViewHolder, so binding and buildRequestOptions rely on a
 * holder having been created first.
 */
package app.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import common.HexUtils;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import drawables.BackgroundFactory;

import java.util.ArrayList;

import image.ImageRequestOptions;

import v2.ImageConfig;

import anim.AnimParams;

public class VideoModuleAdapter extends RecyclerView.Adapter {

    public ArrayList<JXVideoModel> videos;
    public AnimParams animParams;
    public Context context;
    public OnVideoClickListener clickListener;
    public JXVideoModuleModel module;

    public VideoModuleAdapter(JXVideoModuleModel module, ArrayList<JXVideoModel> videos, AnimParams animParams, OnVideoClickListener clickListener){
        this.module = module;
        this.videos = videos;
        this.animParams = animParams;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept in a field because onBindViewHolder and buildRequestOptions read it later.
        context = parent.getContext();
        // A module_type of exactly "1" selects the exciting layout; any other value uses the plain
        // one.
        View view = LayoutInflater.from(parent.getContext()).inflate(module.module_type.equals("1")? R.layout.video_module_item_subitem_exciting : R.layout.video_module_item_subitem, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list are skipped, and the holder keeps whatever it showed
        // before.
        if (position >= videos.size())
            return;
        // The cast truncates the density, so 2.75 becomes 2 and 0.75 becomes 0.
        int densityScale = (int) context.getResources().getDisplayMetrics().density;
        ImageView ivCover = ((VideoViewHolder) holder).cover;
        TextView tvTitle = ((VideoViewHolder) holder).title;
        final JXVideoModel video = videos.get(position);
        // The value is 15 scaled by densityScale, e.g. 45 at densityScale = 3, or plain 15 when
        // densityScale is 0.
        Glide.with(context).load(video.video_cover).apply(buildRequestOptions()).transform(new RoundedCorners(densityScale > 0 ? densityScale * 15 : 15)).transition(DrawableTransitionOptions.withCrossFade()).into(ivCover);
        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when the video has no URL or no listener is set.
                if (video.video_url != null && clickListener != null)
                    clickListener.onItemClick(module, video, v);
            }
        });
        // Without a title, show a fixed-width placeholder and fade the cover and title in
        if (HexUtils.isEmpty(video.video_title)){
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvTitle.getLayoutParams();
            // For example, 180 px at densityScale = 3; 0 when densityScale is 0.
            params.width = 60 * densityScale;
            tvTitle.setLayoutParams(params);
            tvTitle.setText("");
            tvTitle.setBackground(BackgroundFactory.createBackground(context, 3));
            // One animated value drives both alphas from animParams.from to animParams.to, and the
            // animator is kept on the holder so a later titled bind can cancel it.
            ValueAnimator va = ValueAnimator.ofFloat(animParams.from, animParams.to);
            va.setDuration(animParams.duration);
            va.addUpdateListener(animation -> {
                ivCover.setAlpha((Float) animation.getAnimatedValue());
                tvTitle.setAlpha((Float) animation.getAnimatedValue());
            });
            va.start();
            ((VideoViewHolder) holder).animator = va;
        } else {
            VideoViewHolder vh = (VideoViewHolder) holder;
            // Cancelling first stops a running fade from overwriting the alphas restored below.
            if (vh.animator != null)
                vh.animator.cancel();
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvTitle.getLayoutParams();
            // Width, background and alphas come from the holder's snapshot, which reverses the
            // placeholder width, background and fade.
            params.width = vh.titleWidth;
            tvTitle.setLayoutParams(params);
            tvTitle.setBackground(vh.titleBackground);
            ivCover.setAlpha(vh.coverAlpha);
            tvTitle.setAlpha(vh.titleAlpha);
            tvTitle.setText(video.video_title);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return videos != null ? videos.size() : 0;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title;
        /**
         * These four values are read from the freshly inflated layout and never change afterwards.
         */
        private int titleWidth;
        private Drawable titleBackground;
        private float coverAlpha;
        private float titleAlpha;
        private ValueAnimator animator;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ivVideoCover);
            title = itemView.findViewById(R.id.tvVideoTitle);
            titleWidth = title.getLayoutParams().width;
            titleBackground = title.getBackground();
            coverAlpha = cover.getAlpha();
            titleAlpha = title.getAlpha();
        }

    }

    /**
     * Both the loading placeholder and the error image use background type 15, and the disk cache
     * strategy comes from ImageConfig.DEFAULT.
     */
    public final ImageRequestOptions buildRequestOptions() {
        return new ImageRequestOptions().placeholder(BackgroundFactory.createBackground(context, 15)).error(BackgroundFactory.createBackground(context, 15)).diskCacheStrategy(ImageConfig.DEFAULT);
    }

    /**
     * The adapter keeps this as a raw type and passes it the module, the tapped video and the
     * cover view.
     */
    public interface OnVideoClickListener<T, U>{
        void onItemClick(T module, U video, View view);
    }

}
