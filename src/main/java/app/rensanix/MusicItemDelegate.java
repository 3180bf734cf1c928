/*
 * Draws one music row per JXMusicModel in the delegation adapter. It claims rows whose model has a
 * path, inflates choose_music_item, and fills in the title and formatted duration. It also wires
 * two click targets to the ItemBinder: the button calls unbindView and a tap elsewhere on the row
 * calls bindView, each passing the row's model and the clicked View.
 */
package app.rensanix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ItemBinder;
import app.util.MediaFileUtils;
import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

/**
 * 音乐项目代理类。
 */
public class MusicItemDelegate extends AdapterDelegate<List<JXMusicModel>> {

    public static final String TAG = "b";

    public Context context;

    public ItemBinder<JXMusicModel> listener;

    public MusicItemDelegate(Context context, ItemBinder<JXMusicModel> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(@NonNull List<JXMusicModel> items, int position) {
        // Claims a row only when its position is inside the list and its model's path is non-null.
        return position < items.size() && items.get(position).getPath() != null;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.choose_music_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXMusicModel> items, int position,
            @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        // The cast holds because onCreateViewHolder creates only MusicViewHolder.
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        if (position < items.size()) {
            final JXMusicModel model = items.get(position);
            // Puts the extract_music string directly before the model name, with no separator.
            String title = context.getResources().getString(R.string.extract_music)
                    + model.getName();
            viewHolder.nameView.setText(title);

            long duration = model.getDuration();
            viewHolder.durationView.setText(MediaFileUtils.formatDuration(duration));

            // 事件监听
            viewHolder.useButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.unbindView(model, v);
                            }
                        }
                    });

            viewHolder.rowView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.bindView(model, v);
                            }
                        }
                    });
        }
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {

        public View rowView;
        public TextView nameView;
        public TextView durationView;
        public Button useButton;

        public MusicViewHolder(View itemView) {
            super(itemView);
            // rowView is the inflated root, so its listener covers the whole row, while the
            // button's own listener handles taps on the button.
            rowView = itemView;
            nameView = itemView.findViewById(R.id.tvName);
            durationView = itemView.findViewById(R.id.tvDuration);
            useButton = itemView.findViewById(R.id.btnUse);
        }
    }
}
