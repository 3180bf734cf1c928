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

import player.VideoMediaInterface;

import java.util.List;

import k3.g_2;
import u2.j_2;
import y9.d_2;

/**
 * Delegate for .mp4 items; each bind hands the path to the JzvdStd with id jz_video from
 * album_item_preview_video.
 */
public class VideoPreviewAdapter extends d_2<List<AlbumItemThumbnailModel>> {
    public Context context;
    public VideoPreviewAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder f(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_preview_video, parent, false);
        return new VideoViewHolder(view, context);
    }

    public final g_2 buildRequestOptions() {
        g_2 requestOptions = new g_2();
        requestOptions.C0(Integer.MIN_VALUE, Integer.MIN_VALUE);
        requestOptions.v(j_2.e);
        return requestOptions;
    }

    @Override
    public boolean g(@NonNull List<AlbumItemThumbnailModel> items, int position) {
        // Positions past the end are declined instead of indexed.
        if(position >= items.size()) {
            return false;
        }

        // Only the extension is checked, case-insensitively: "clip.MP4" is claimed, "clip.mov" is
        // not.
        return items.get(position).getPath().toLowerCase().endsWith(".mp4");
    }

    @Override
    public void e(@NonNull List<AlbumItemThumbnailModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The cast holds because f only ever creates VideoViewHolder.
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        // Out-of-range positions, null items and null or empty paths are skipped, and the player
        // keeps its previous setup.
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
        videoPlayer.Q(videoPath,null);
        videoPlayer.setMediaInterface(VideoMediaInterface.class);
        Jzvd.s1 = false;
        com.bumptech.glide.b_2.G(videoViewHolder.videoPlayer.F1).u(videoPath).a(buildRequestOptions()).v1(videoViewHolder.videoPlayer.F1);
        // Each bind replaces the view's previous touch listener, since a view holds only one.
        videoViewHolder.videoPlayer.m.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The parent is asked not to intercept, so the gesture stays with this view
                // instead of scrolling the list. Returning false leaves the event unconsumed, so
                // the view's own handling still runs.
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
