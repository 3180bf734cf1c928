/*
 * Shows a list of image models as thumbnails, each with a delete button, and lets the user drag
 * items to reorder them. The adapter keeps the caller's list rather than a copy, so moves made in
 * onItemMoved are seen by whoever holds that list and through getImages. Drag events arrive
 * through ItemMoveListener, for example from ItemTouchHelperCallback: they enlarge the dragged
 * item, reorder the list, then restore its size. Delete taps are reported by adapter position to a
 * weakly held MirrorImageListener.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.raphets.roundimageview.RoundImageView;

public class MirrorImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    public Context context;
    /**
     * The constructor replaces this empty list with its argument, storing the same reference.
     */
    public List<JXMireLorModel> images = new ArrayList<>();

    // 允许点击事件被捕获
    public WeakReference<MirrorImageListener> listener;

    public MirrorImageAdapter(Context context, List<JXMireLorModel> images, MirrorImageListener listener) {
        this.context = context;
        this.images = images;
        this.listener = new WeakReference<>(listener);
    }

    // 持有特定项目的视图
    public class MirrorImageViewHolder extends RecyclerView.ViewHolder {
        // 展示图片的图像视图
        public RoundImageView imageView;
        public ImageView deleteButton;

        public MirrorImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_img);
            deleteButton = view.findViewById(R.id.ivDelete);
        }
    }

    // 膨胀项目图像视图并制作一个持有者
    @Override
    public MirrorImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 膨胀布局
        View view = LayoutInflater.from(context).inflate(R.layout.choose_dynamic_item, parent, false);
        // 使用该视图创建一个保持器
        return new MirrorImageViewHolder(view);
    }

    // 加载应该放入特定单元格的图像
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MirrorImageViewHolder imgHolder = (MirrorImageViewHolder) holder;
        // Positions at or past the list size bind nothing, leaving the holder as it was.
        if (position < images.size()) {
            JXMireLorModel dynamicImageModel = images.get(position);
            imgHolder.imageView.setImageBitmap(dynamicImageModel.getThumbnail());
            imgHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is held weakly, so once nothing else references it, taps do
                    // nothing.
                    if(listener != null && listener.get() != null){
                        // The position is read at tap time rather than captured at bind time, so
                        // the index stays current after drags; NO_POSITION is never passed on.
                        int index = holder.getBindingAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            listener.get().onImageClick(index);
                        }
                    }
                }
            });
        }
    }

    // 有多少张图片
    @Override
    public int getItemCount() {
        return images.size();
    }

    //==============================================================================================

    public List<JXMireLorModel> getImages() {
        return images;
    }

    //==============================================================================================

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder destHolder) {
        int srcPos = srcHolder.getBindingAdapterPosition();
        int destPos = destHolder.getBindingAdapterPosition();
        // Remove-then-insert shifts the items in between. Example: moving 0 to 2 in [A,B,C]
        // removes A to give [B,C], then inserts A at index 2 to give [B,C,A]; moving 2 to 0 gives
        // [C,A,B]. Out-of-range positions, including NO_POSITION (-1), skip the move.
        if (srcPos >= 0 && destPos >= 0 && srcPos < images.size() && destPos < images.size()) {
            JXMireLorModel image = images.get(srcPos);
            images.remove(srcPos);
            images.add(destPos, image);
            notifyItemMoved(srcPos, destPos);
        }

        // Runs even when the move was skipped, undoing the 1.2 scale from onItemSelected while the
        // drag may still be going on.
        onItemCleared(srcHolder);
    }

    @Override
    public void onItemCleared(final RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
    }

    //==============================================================================================

    // 用于捕获点击事件的接口
    public interface MirrorImageListener {
        void onImageClick(int position);
    }
}
