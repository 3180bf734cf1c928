/*
 * Binds each parameter group row to a title, an optional caption, a reset button and a nested list
 * of parameter rows, and passes every user action from those rows upward. Slider and switch events
 * come from the nested ParameterListAdapter through an anonymous ItemActionListener. There they
 * are tagged with this group's position and sent to the weakly held ItemChangeListener. Live
 * slider movement also writes the new value into the group's item and schedules a refresh of that
 * row before it is reported as committed. onCreateViewHolder stores the Context that binding later
 * needs for the nested layout manager.
 */
package app.parameter.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;
import java.util.List;

import model.ParameterGroup;

import delegate.GroupDelegate;

public class ParameterGroupAdapter extends GroupDelegate<List<ParameterGroup>> {

    /**
     * Held weakly, so if nothing else keeps the listener reachable it can be collected, and every
     * callback below is then skipped without error.
     */
    public WeakReference<ItemChangeListener> listenerRef;
    /**
     * Taken from the parent in onCreateViewHolder and reused by onBindViewHolder for each nested
     * LinearLayoutManager, so it reflects the parent of the most recently created holder.
     */
    public Context context;

    public ParameterGroupAdapter(ItemChangeListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        /**
         * Bound to the main looper so that posted row refreshes run on the UI thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper());
        public TextView title;
        public TextView resetButton;
        public TextView caption;
        public RecyclerView recycler;
        /**
         * Replaced with a new ParameterListAdapter on every bind; the posted refresh reads this
         * field when it runs, so it targets whichever adapter is current at that moment.
         */
        public ParameterListAdapter adapter;
        /**
         * Assigned only on the first bind of this holder and kept after that, so later binds leave
         * it pointing at the first list it received.
         */
        public List<ParameterGroup> items;

        public GroupViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            resetButton = itemView.findViewById(R.id.tvReset);
            caption = itemView.findViewById(R.id.tvCaption);
            recycler = itemView.findViewById(R.id.rcParameterSettingItem);
        }
    }

    public interface ItemChangeListener {
        void onResetClick(int groupAdapterPosition, int parameterGroupID);

        void onBooleanChanged(int adapterPosition, int parameterItemID, boolean isOn);

        void onValueCommitted(int adapterPosition, int parameterItemID, int currentValue);

        void onMinusClick(int adapterPosition, int parameterItemID);

        void onProgressChanged(int adapterPosition, int parameterItemID, int value);

        void onAddClick(int adapterPosition, int parameterItemID);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.parameter_setting_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull List<ParameterGroup> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        super.onBindViewHolder(items, position, holder, payloads);

        GroupViewHolder groupHolder = (GroupViewHolder) holder;

        // save the reference to the existing list in case we need it for other updates
        if (groupHolder.items == null){
            groupHolder.items = items;
        }

        // setup texts
        groupHolder.title.setText(items.get(position).getTitle());
        // An empty caption collapses the view with GONE so it takes no space; otherwise the
        // caption is shown and filled.
        if (items.get(position).getCaption().isEmpty()){
            groupHolder.caption.setVisibility(View.GONE);
        }else{
            groupHolder.caption.setVisibility(View.VISIBLE);
            groupHolder.caption.setText(items.get(position).getCaption());
        }

        // setup recycler view
        groupHolder.recycler.setHasFixedSize(true);
        // The nested list settings are reapplied on every bind, including a fresh
        // LinearLayoutManager built from the stored context.
        groupHolder.recycler.setItemViewCacheSize( 20);
        groupHolder.recycler.setDrawingCacheEnabled( true);
        groupHolder.recycler.setDrawingCacheQuality( View.DRAWING_CACHE_QUALITY_HIGH);
        groupHolder.recycler.setLayoutManager(new LinearLayoutManager(context));
        groupHolder.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, and the group's getId value, not its
                // position, is what is reported as parameterGroupID.
                ParameterGroup item = groupHolder.items.get(position);
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onResetClick(position, item.getId());
                }
            }
        });

        // setup adapter info
        groupHolder.adapter = new ParameterListAdapter(items.get(position).getItems(), new ParameterListAdapter.ItemActionListener() {
            // In these forwards the int passed as parameterItemID is the row index inside the
            // group, and position identifies the group.
            @Override
            public void onSwitchChanged(int index, boolean isOn) {
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onBooleanChanged(position, index, isOn);
                }
            }

            // The end of a slider drag is forwarded as onProgressChanged on the outer listener.
            @Override
            public void onTrackingStopped(int index, int value) {
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onProgressChanged(position, index, value);
                }
            }

            @Override
            public void onMinusClick(int index) {
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onMinusClick(position, index);
                }
            }

            @Override
            public void onAddClick(int index) {
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onAddClick(position, index);
                }
            }

            // Handles live slider movement. For example, if group 1, row 2 moves to 30, then
            // getItems().get(2) of group 1 gets value 30, row 2 is refreshed later, and
            // onValueCommitted(1, 2, 30) is sent.
            @Override
            public void onProgressChanged(int index, int value) {
                if (groupHolder.items != null && groupHolder.items.size() >= position){
                    groupHolder.items.get(position).getItems().get(index).setValue(value);
                }

                // refresh the changed row on the main thread
                if (groupHolder.handler != null) {
                    // Posting moves notifyItemChanged to a later main-loop pass instead of running
                    // it inside the SeekBar callback; the adapter null check runs only when the
                    // Runnable executes.
                    groupHolder.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (groupHolder.adapter != null){
                                groupHolder.adapter.notifyItemChanged(index);
                            }
                        }
                    });
                }
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onValueCommitted(position, index, value);
                }
            }

        });

        // set the adapter
        groupHolder.recycler.setAdapter(groupHolder.adapter);
    }
}
