/*
 * Claims album items whose path ends in .mp4, in any letter case, and shows each one in a JzvdStd
 * player. Binding sets the player's source and media engine and loads a poster frame from the same
 * file through Glide. It also stops parent views from taking touches that start on the video
 * surface.
 */
package app.album.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import cn.jzvd.JZMediaSystem;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public class VideoPreviewAdapter extends AdapterDelegate<List<AlbumItemThumbnailModel>> {
    public Context context;
    public VideoPreviewAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_preview_video, parent, false);
        return new VideoViewHolder(view, context);
    }

    public final RequestOptions buildRequestOptions() {
        RequestOptions requestOptions = new RequestOptions();
        // Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so the poster is decoded at the
        // video's full frame size instead of the view's size.
        requestOptions.override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        return requestOptions;
    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumItemThumbnailModel> items, int position) {
        if(position >= items.size()) {
            return false;
        }

        AlbumItemThumbnailModel item = items.get(position);
        if(item == null || item.getPath() == null) {
            return false;
        }
        // The check is by suffix only, so "A.MP4" matches while "a.mov" or a path with no
        // extension does not; toLowerCase uses the default locale.
        return item.getPath().toLowerCase().endsWith(".mp4");
    }

    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemThumbnailModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The cast holds because onCreateViewHolder only ever creates VideoViewHolder.
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        // A bad position, a null item or an empty path returns before the player is touched, so
        // the holder keeps its previous source.
        if(position >= items.size()) {
            return;
        }

        AlbumItemThumbnailModel item = items.get(position);
        if(item == null) {
            return;
        }

        String videoPath = item.getPath();
        if(videoPath == null || videoPath.isEmpty()) {
            return;
        }

        JzvdStd videoPlayer = VideoViewHolder.getVideoPlayer(videoViewHolder);
        videoPlayer.setUp(videoPath,null);
        videoPlayer.setMediaInterface(JZMediaSystem.class);
        // SAVE_PROGRESS is a static flag, so this turns off saved playback positions for every
        // Jzvd player in the process, not just this row.
        Jzvd.SAVE_PROGRESS = false;
        Glide.with(videoViewHolder.videoPlayer.posterImageView).load(videoPath).apply(buildRequestOptions()).into(videoViewHolder.videoPlayer.posterImageView);
        // requestDisallowInterceptTouchEvent stops ancestors from intercepting the rest of this
        // gesture, so drags on the video are not taken by the scrolling parent. Returning false
        // leaves the event to the player's own handling, and each bind replaces the previous
        // listener.
        videoViewHolder.videoPlayer.textureViewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public JzvdStd videoPlayer;
        public VideoViewHolder(View itemView, Context context) {
            super(itemView);
            videoPlayer = (JzvdStd) itemView.findViewById(R.id.jz_video);
        }

        public static JzvdStd getVideoPlayer(VideoViewHolder holder) {
            return holder.videoPlayer;
        }
    }
}
