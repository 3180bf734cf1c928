/*
 * Draws the date header rows of an album list and lets each header toggle between choose and
 * cancel. isForViewType claims positions whose item has a title model. onCreateViewHolder inflates
 * the header layout and attaches a LiveData observer that redraws the date and button from any
 * model posted to the holder. onBindViewHolder posts the row's model and installs a click handler
 * that flips the selection flag, reposts the model and then tells the listener.
 */
package com.pelrono.dratanix.activitys.camerapage.album.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.camerapage.album.AlbumChooseBtn;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public class TitleDelegate extends AdapterDelegate<List<AlbumItemModel>> {

    public LifecycleOwner lifecycleOwner;
    public ItemClickListener<AlbumItemModel> listener;

    public TitleDelegate(LifecycleOwner lifecycleOwner, ItemClickListener<AlbumItemModel> listener) {
        this.lifecycleOwner = lifecycleOwner;
        this.listener = listener;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_header, parent, false);
        final TitleHolder holder = new TitleHolder(root);

        // One observer per holder, registered at creation; because it is tied to lifecycleOwner
        // rather than the holder, it only delivers while that owner is active and lives as long as
        // the owner.
        holder.itemLiveData.observe(lifecycleOwner, new Observer<AlbumItemModel>() {
            @Override
            public void onChanged(AlbumItemModel albumItem) {
                if(albumItem == null) return;
                final AlbumItemTitleModel item = albumItem.getAlbumItemTitleModel();
                if(item != null) {
                    if (item.getSaveDate() != null) holder.mDateTitle.setText(item.getSaveDate());
                    final AlbumItemTitleChooseModel chooseModel = item.getAlbumItemTitleChooseModel();
                    if(chooseModel != null) {
                        holder.mSelectBtn.setText(chooseModel.isSelected() ? R.string.album_Menu_cancel : R.string.album_Menu_choose);
                        // INVISIBLE rather than GONE keeps the button's space, so the header
                        // layout does not shift when the choose option is hidden.
                        holder.mSelectBtn.setVisibility(chooseModel.isVisible() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        });

        // Each created holder overwrites this field, so it keeps only the binding of the most
        // recent holder.
        unbinder = ButterKnife.bind(holder, root);
        return holder;
    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumItemModel> items, int position) {
        if(items == null) return false;

        // With three items, position 3 fails the size check and is not claimed; a null item or one
        // without a title model is also left to other delegates.
        return position < items.size()
                && items.get(position) != null
                && items.get(position).getAlbumItemTitleModel() != null;
    }

    @Override
    public void onBindViewHolder(@NonNull List<AlbumItemModel> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final TitleHolder titleHolder = (TitleHolder) holder;
        if(position >= items.size()) return;

        final AlbumItemModel model = items.get(position);
        if(model == null) return;

        // Rendering happens in the observer; setValue on the main thread delivers the model to it
        // when the lifecycle owner is active.
        titleHolder.itemLiveData.setValue(items.get(position));
        titleHolder.mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title model is read without a null check, relying on isForViewType having
                // routed only items with a title model here.
                AlbumItemTitleChooseModel chooseModel = model.getAlbumItemTitleModel().getAlbumItemTitleChooseModel();
                if (chooseModel != null) chooseModel.setSelected(!chooseModel.isSelected());
                // Reposting the same model makes the observer redraw the button text with the
                // flipped selection flag.
                titleHolder.itemLiveData.setValue(model);

                // Passes the model this row was bound with.
                if(listener != null) listener.onItemClick(model, v);
            }
        });
    }

    public class TitleHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.suspend_tv)
        public TextView mDateTitle;

        @BindView(R.id.select_btn)
        public AlbumChooseBtn mSelectBtn;

        /**
         * Each holder has its own LiveData, so a post only redraws that row.
         */
        public MutableLiveData<AlbumItemModel> itemLiveData = new MutableLiveData<>();

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public Unbinder unbinder;

}
