/*
 * Sits between the group list and the screen. It registers one ParameterGroupAdapter delegate with
 * itself as that delegate's listener, loads the groups, and passes each of the six callbacks on
 * unchanged to a weakly held ParameterGroupListener. Both this class and the delegate hold their
 * listeners only through WeakReference, so the outer listener must be kept reachable elsewhere or
 * events are dropped without error.
 */
package app.parameter.settings;

import java.lang.ref.WeakReference;
import java.util.List;

import model.ParameterGroup;

import adapter.DelegateHolder;

public class ParameterGroupModel extends DelegateHolder<List<ParameterGroup>> implements ParameterGroupAdapter.ItemChangeListener {


    /**
     * Weak link to the receiver at screen level; a cleared reference turns every callback into a
     * no-op.
     */
    public WeakReference<ParameterGroupListener> listenerRef;

    public ParameterGroupModel(List<ParameterGroup> items, ParameterGroupListener listener) {
        this.listenerRef = new WeakReference<>(listener);

        // Passing this makes the model the delegate's listener, and the delegate keeps it only
        // weakly.
        delegatesManager.addDelegate(new ParameterGroupAdapter(this));

        setItems(items);
    }


    public interface ParameterGroupListener {

        /**
         * parameterGroupID carries the group's getId value, while parameterItemID in the other
         * methods receives the row index inside the group.
         */
        void onResetClick(int groupAdapterPosition, int parameterGroupID);

        void onMinusClick(int adapterPosition, int parameterItemID);

        void onBooleanChanged(int adapterPosition, int parameterItemID, boolean isOn);

        /**
         * Arrives when a slider drag ends, carrying the final SeekBar progress.
         */
        void onProgressChanged(int adapterPosition, int parameterItemID, int value);

        void onValueCommitted(int adapterPosition, int parameterItemID, int currentValue);

        void onAddClick(int adapterPosition, int parameterItemID);

    }


    @Override
    public void onResetClick(int groupAdapterPosition, int parameterGroupID) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onResetClick(groupAdapterPosition, parameterGroupID);
        }
    }
    @Override
    public void onBooleanChanged(int adapterPosition, int parameterItemID, boolean isOn) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onBooleanChanged(adapterPosition, parameterItemID, isOn);
        }
    }
    @Override
    public void onMinusClick(int adapterPosition, int parameterItemID) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onMinusClick(adapterPosition, parameterItemID);
        }
    }
    @Override
    public void onAddClick(int adapterPosition, int parameterItemID) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAddClick(adapterPosition, parameterItemID);
        }
    }

    @Override
    public void onProgressChanged(int adapterPosition, int parameterItemID, int value) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onProgressChanged(adapterPosition, parameterItemID, value);
        }
    }



    /**
     * Arrives for each live slider movement, after the group adapter has already stored the value
     * in the item.
     */
    @Override
    public void onValueCommitted(int adapterPosition, int parameterItemID, int currentValue) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onValueCommitted(adapterPosition, parameterItemID, currentValue);
        }
    }
}
