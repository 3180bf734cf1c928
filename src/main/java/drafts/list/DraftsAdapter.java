/*
 * Binds a list of drafts to RecyclerView cells that show a thumbnail, a title and a delete icon.
 * For each draft it finds a matching mirror model by the id of the draft's first master model,
 * draws that model's thumbnail through ImageRotator, and wires image and delete taps to the
 * listener. The delete icon is visible only for checked drafts. DraftsView registers it as a
 * delegate and owns the list.
 */
package drafts.list;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import common.ImageRotator;

import app.mirror.MireLorModelProvider;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXDraftsModel;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXMasterSimpleModel;

import java.util.ArrayList;
import java.util.List;

import adapter.ItemDelegate;

public class DraftsAdapter extends ItemDelegate<List<JXDraftsModel>> {

    public static final String TAG = "b";

    public DraftActionListener<JXDraftsModel> listener;

    public DraftsAdapter(DraftActionListener<JXDraftsModel> listener) {
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(@NonNull List<JXDraftsModel> models, int position) {
        // Accepts every position inside the list, so this delegate handles all rows.
        return position < models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXDraftsModel> models, final int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {

        DraftViewHolder itemViewHolder = (DraftViewHolder) viewHolder;

        // A position past the end or a null draft leaves the holder unchanged. A draft with no
        // matching master model gets no thumbnail and no click listeners, only its title.
        if (position < models.size()) {
            final JXDraftsModel draft = models.get(position);
            if (draft == null) {
                return;
            }

            JXMireLorModel masterModel = findMasterForDraft(draft);
            if (masterModel == null) {
                itemViewHolder.imageView.setImageBitmap(null);
                itemViewHolder.imageView.setOnClickListener(null);
                itemViewHolder.deleteView.setOnClickListener(null);
                itemViewHolder.dateView.setText(draft.getTitle());
                return;
            }

            Bitmap bitmap = ImageRotator.createBitmap(masterModel.getThumbnail(), 60, 15);
            itemViewHolder.imageView.setImageBitmap(bitmap);

            itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the position captured when this row was bound, not one read at
                        // tap time.
                        listener.onItemClick(draft, v, position);
                    }
                }
            });

            itemViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(draft, position);
                    }
                }
            });

            if (draft.isChecked()) {
                itemViewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the layout, so the cell keeps its shape when
                // the icon toggles.
                itemViewHolder.deleteView.setVisibility(View.INVISIBLE);
            }

            itemViewHolder.dateView.setText(draft.getTitle());
        }
    }

    public class DraftViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView deleteView;
        public TextView dateView;

        public DraftViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_img);
            deleteView = (ImageView) itemView.findViewById(R.id.ivDelete);
            dateView = itemView.findViewById(R.id.tvDate);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Passing false leaves attaching the view to RecyclerView.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drafts_dynamic_item, parent, false);
        DraftViewHolder viewHolder = new DraftViewHolder(convertView);
        return viewHolder;
    }

    /**
     * Returns null for a null draft, a draft with no master models, or when nothing matches.
     * Otherwise it scans the mode lists from MireLorModelProvider in order and returns the first
     * model whose mode equals the first master's id. For example, if that id appears in mode lists
     * 1 and 4, the model from list 1 wins.
     */
    public final JXMireLorModel findMasterForDraft(JXDraftsModel draft) {

        if (draft == null) {
            return null;
        }
        ArrayList<JXMasterSimpleModel> array = draft.getModels();
        if (array == null || array.isEmpty()) {
            return null;
        }

        // 根据第一个大师的模式找到对应的master
        int currentModeId = array.get(0).getId();
        JXMireLorModel model = null;
        // Walks exactly six mode lists, 0 to 5, and skips any that come back null.
        for (int i = 0; i < 6; i++) {
            List<JXMireLorModel> tmpModels =  MireLorModelProvider.getModelsByMode(i);
            if (tmpModels == null) {
                continue;
            }

            for (JXMireLorModel item : tmpModels) {
                if (item.getMode() == currentModeId) {
                    model = item;
                    break;
                }
            }
            // The break above only leaves the inner loop, so this check stops the outer scan once
            // a match is found.
            if (model != null) {
                break;
            }
        }

        return model;
    }
}
