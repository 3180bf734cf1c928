/*
 * Renders music models as rows inflated from choose_music_item inside the delegate-based list
 * adapter. It claims a position only when the model there has a non-null path. Binding sets a name
 * prefixed with the extract_music string and a duration formatted by FileUtils2. Taps on the use
 * button and on the whole row go to the two MusicActionListener callbacks with the bound model.
 */
package ui.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.common.FileUtils2;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import db.BaseAdapter2;

import java.util.List;

import listeners.MusicActionListener;

public class MusicItemAdapter extends BaseAdapter2<List<JXMusicModel>> {
    public Context context;
    public MusicActionListener<JXMusicModel> listener;
    public static final String TAG = "b";

    public MusicItemAdapter(Context context, MusicActionListener<JXMusicModel> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_music_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public boolean isForViewType(@NonNull List<JXMusicModel> items, int position) {
        // The size check comes first, so a position past the end is refused instead of throwing
        // from get.
        return position < items.size() && items.get(position).getPath() != null;
    }

    @Override
    public void onBindViewHolder(@NonNull List<JXMusicModel> items, int position,@NonNull RecyclerView.ViewHolder holder,@NonNull List<Object> payloads) {
         MusicViewHolder viewHolder = (MusicViewHolder) holder;
        // Binding an out-of-range position leaves the holder untouched, still showing whatever it
        // last held.
        if (position < items.size()) {
            JXMusicModel item = items.get(position);
            String musicName = context.getResources().getString(R.string.extract_music) + item.getName();
            viewHolder.nameView.setText(musicName);
            long duration = item.getDuration();
            viewHolder.durationView.setText(FileUtils2.formatDuration(duration));

            // The listener is read at tap time, so a null listener makes taps do nothing; each
            // bind replaces the previous click handlers.
            viewHolder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) {
                        listener.onUseClick(item, v);
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) {
                        listener.onItemClick(item, v);
                    }
                }
            });
        }
    }

    /**
     * Inner rather than static, so each holder keeps a reference to its adapter; the itemView
     * field duplicates the base class's itemView.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView nameView;
        public TextView durationView;
        public Button useButton;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.tvName);
            this.durationView = (TextView) itemView.findViewById(R.id.tvDuration);
            this.useButton = (Button) itemView.findViewById(R.id.btnUse);
        }
    }
}
