/*
 * Draws title entries from the gallery_header layout as a date text and a choose button. Each bind
 * writes the text and button state through bindView. It then installs a click listener that flips
 * the choose model's selected flag, redraws the header at once and passes the bound entry to the
 * listener.
 */
package album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.album.AlbumChooseBtn;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public class HeaderAdapter extends AdapterDelegate<List<AlbumItemModel>> {
    public LifecycleOwner lifecycleOwner;
    public AlbumListener<AlbumItemModel> listener;

    public HeaderAdapter(LifecycleOwner lifecycleOwner, AlbumListener<AlbumItemModel> listener) {
        this.lifecycleOwner = lifecycleOwner;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // The parent supplies layout params, but attachment is left to RecyclerView; passing true
        // here would make it throw.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_header, parent, false);
        return new HeaderAdapter.HeaderViewHolder(v);
    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumItemModel> items, int position) {
        if (items == null) {
            return false;
        }
        // The order of the checks matters: the size check must run before get, and the null check
        // before the title model is read.
        return position < items.size() && items.get(position) != null &&
                items.get(position).getAlbumItemTitleModel() != null;
    }

    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemModel> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        HeaderAdapter.HeaderViewHolder holder = (HeaderAdapter.HeaderViewHolder) viewHolder;
        // An out-of-range or null entry returns early and leaves the holder's previous text and
        // button unchanged.
        if (position >= items.size()) {
            return;
        }
        AlbumItemModel item = items.get(position);
        if (item == null) {
            return;
        }
        bindView(holder, item);

        // A new listener replaces the old one on every bind, so it always captures the entry now
        // shown by this recycled holder.
        holder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The flag lives on the shared model, so it survives later rebinds. Example:
                // selected false becomes true, and the following bindView switches the button text
                // to the cancel string without waiting for a list notification.
                AlbumItemTitleChooseModel albumItemTitleChooseModel = item.getAlbumItemTitleModel().getAlbumItemTitleChooseModel();
                if (albumItemTitleChooseModel != null) {
                    boolean selected = albumItemTitleChooseModel.isSelected();
                    albumItemTitleChooseModel.setSelected(!selected);
                }
                bindView(holder, item);
                if (listener != null) {
                    // The listener gets the entry this header was bound to.
                    listener.onItemClick(item, v);
                }

            }
        });
    }

    /**
     * A null title model, date or choose model skips that part, so a recycled holder can keep the
     * previous header's values. INVISIBLE hides the button but keeps its space, so the date does
     * not shift.
     */
    public final void bindView(HeaderAdapter.HeaderViewHolder holder, AlbumItemModel item) {
        AlbumItemTitleModel albumItemTitleModel = item.getAlbumItemTitleModel();
        if (albumItemTitleModel != null) {
            if (albumItemTitleModel.getSaveDate() != null) {
                holder.dateText.setText(albumItemTitleModel.getSaveDate());
            }
            AlbumItemTitleChooseModel albumItemTitleChooseModel = albumItemTitleModel.getAlbumItemTitleChooseModel();
            if (albumItemTitleChooseModel != null) {
                holder.chooseButton.setText(albumItemTitleChooseModel.isSelected() ?
                        R.string.album_Menu_cancel : R.string.album_Menu_choose);
                holder.chooseButton.setVisibility(albumItemTitleChooseModel.isVisible() ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public AlbumChooseBtn chooseButton;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both views are looked up once per holder rather than on every bind.
            dateText = itemView.findViewById(R.id.suspend_tv);
            chooseButton = itemView.findViewById(R.id.select_btn);
        }
    }
}
