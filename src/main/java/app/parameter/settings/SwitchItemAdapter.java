/*
 * Renders a parameter item of style 1 as a titled on/off switch and reports toggles to a weakly
 * held SwitchListener, tagged with the row's bind-time position. The item's stored integer value
 * sets the switch state, and the last row of the list hides its divider.
 */
package app.parameter.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;
import java.util.List;

import model.ParameterItem;

import adapter.ItemDelegate;

public class SwitchItemAdapter extends ItemDelegate<List<ParameterItem>> {

    /**
     * Only a weak reference, so toggles are dropped once the listener is collected.
     */
    public WeakReference<SwitchListener> listenerRef;

    public SwitchItemAdapter(SwitchListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public Switch switchView;
        public View divider;

        public SwitchViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            switchView = itemView.findViewById(R.id.btnSwitch);
            divider = itemView.findViewById(R.id.vHLine);
        }
    }

    public interface SwitchListener {
        /**
         * isOn is the checked state after the toggle, passed as a boolean and not turned back into
         * an int.
         */
        void onSwitchChanged(int adapterPosition, boolean isOn);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parameter_setting_item_switch_item, parent, false);
        return new SwitchViewHolder(view);
    }

    @Override
    public boolean isForViewType(@NonNull List<ParameterItem> items, int position) {
        // Style 1 selects this delegate, the counterpart of the slider delegate's style 0.
        return items.get(position).getStyle() == 1;
    }

    @Override
    public void onBindViewHolder(@NonNull List<ParameterItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwitchViewHolder switchViewHolder = (SwitchViewHolder)holder;
        ParameterItem item = items.get(position);

        // Only the title is set for switch rows; the item's caption is not shown.
        switchViewHolder.title.setText(item.getTitle());
        // The new listener replaces the one from any earlier bind of this recycled view, so
        // toggles report the current position.
        switchViewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onSwitchChanged(position, isChecked);
                }
            }
        });
        // Any non-zero value means on: 0 shows off, while 1 or 5 both show on.
        switchViewHolder.switchView.setChecked(item.getValue() != 0);

        // hide the last item divider for this current list
        if (position == items.size() - 1){
            // With three items, only position 2 hides its divider.
            switchViewHolder.divider.setVisibility(View.GONE);
        }
    }
}
