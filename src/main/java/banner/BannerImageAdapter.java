/*
 * Shows a list of image URLs as full-size, center-cropped pages loaded with Glide, and forwards
 * each tap to the listener with the page's adapter position.
 */
package banner;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One page per image URL; a tap reports the page position.
 */
public class BannerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Held by reference; RecyclerView only shows list changes after the adapter is notified.
     */
    public ArrayList<String> images;
    public ItemClickListener listener;

    public BannerImageAdapter(ArrayList<String> images, ItemClickListener listener) {
        this.images = images;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ViewPager2 requires each page to fill it, hence MATCH_PARENT both ways.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough.
        return new RecyclerView.ViewHolder(imageView) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        Glide.with(imageView).load(images.get(position)).into(imageView);
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time rather than captured at binding, so it stays
                // right after items move.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
