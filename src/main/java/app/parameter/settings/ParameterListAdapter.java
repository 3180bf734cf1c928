/*
 * Builds the list of parameter rows for one group. It registers the slider and switch delegates
 * with itself as their listener and sends their five callbacks to a single ItemActionListener
 * supplied by the group adapter. Unlike the delegates' listener fields, this one is a plain field,
 * so the group adapter's callback object stays reachable as long as this adapter does.
 */
package app.parameter.settings;

import java.util.List;

import model.ParameterItem;

import adapter.DelegateHolder;

public class ParameterListAdapter extends DelegateHolder<List<ParameterItem>> implements SliderItemAdapter.SliderListener, SwitchItemAdapter.SwitchListener {

    /**
     * May be null, in which case every forwarder does nothing.
     */
    public ItemActionListener listener;

    public interface ItemActionListener {
        void onProgressChanged(int index, int value);
        void onMinusClick(int index);
        void onTrackingStopped(int index, int value);
        void onSwitchChanged(int index, boolean isOn);
        void onAddClick(int index);
    }

    public ParameterListAdapter(List<ParameterItem> items, ItemActionListener listener) {
        this.listener = listener;

        // Rows with style 0 go to the slider delegate and rows with style 1 go to the switch
        // delegate, according to their isForViewType checks.
        delegatesManager.addDelegate(new SliderItemAdapter(this));
        delegatesManager.addDelegate(new SwitchItemAdapter(this));

        setItems(items);
    }

    /**
     * Each method passes adapterPosition and the value through unchanged as index.
     */
    @Override
    public void onProgressChanged(int adapterPosition, int value) {
        if (listener != null){
            listener.onProgressChanged(adapterPosition, value);
        }
    }
    @Override
    public void onMinusClick(int adapterPosition) {
        if (listener != null){
            listener.onMinusClick(adapterPosition);
        }
    }
    @Override
    public void onTrackingStopped(int adapterPosition, int value) {
        if (listener != null){
            listener.onTrackingStopped(adapterPosition, value);
        }
    }
    @Override
    public void onSwitchChanged(int adapterPosition, boolean isOn) {
        if (listener != null){
            listener.onSwitchChanged(adapterPosition, isOn);
        }
    }
    @Override
    public void onAddClick(int adapterPosition) {
        if (listener != null){
            listener.onAddClick(adapterPosition);
        }
    }
}
