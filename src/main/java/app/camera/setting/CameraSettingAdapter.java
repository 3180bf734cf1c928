/*
 * Shows a list of ViewSettings as switch rows in a RecyclerView and forwards switch changes to an
 * optional listener. Each setting's sortOrder is used as its view type, and only type 0 gets a
 * row, built 60dp tall using the screen density. Rows report toggles to this adapter, which passes
 * them on through a weak reference.
 */
package app.camera.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrono.dratanix.activitys.cameraPage.cameraSetting.view.JXCameraSettingRecyclerSwitchItem;
import com.pelrono.dratanix.components.common.JXSwitch;

import app.model.ViewSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CameraSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements JXCameraSettingRecyclerSwitchItem.SwitchChangeListener {

    public Context context;
    public ArrayList<ViewSettings> items;
    /**
     * Screen density is read once in the constructor to convert dp to pixels; at density 3.0 a row
     * is 180 px tall.
     */
    public float density;
    /**
     * Held weakly so the adapter does not keep the listener alive; it stays null until setListener
     * is called.
     */
    public WeakReference<SwitchListener> listener;

    public CameraSettingAdapter(Context context, @NonNull ArrayList<ViewSettings> items){
        this.context = context;
        this.items = items;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewSettings setting = items.get(position);
        CameraSettingViewHolder _holder = (CameraSettingViewHolder) holder;

        // Only type 0 is bound, and holders of other types are left unchanged.
        switch (CameraSettingViewHolder.getType(_holder)){
            case 0:{
                _holder.itemView.bind(setting, position);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        switch (type){
            case 0:{
                JXCameraSettingRecyclerSwitchItem item = new JXCameraSettingRecyclerSwitchItem(parent.getContext());
                item.setSwitchListener(this);
                // Width fills the parent, and height is 60dp cast down to whole pixels, for
                // example 60 × 2.75 = 165.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int)(60.f*this.density));
                item.setLayoutParams(params);

                return new CameraSettingViewHolder(item, type);
            }
        }

        // Any view type other than 0 gets no holder.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // sortOrder doubles as the view type, so it must be 0 for a row to be built.
        return this.items.get(position).sortOrder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ArrayList<ViewSettings> getItems() {
        return items;
    }

    public void setListener(SwitchListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onSwitchChanged(JXCameraSettingRecyclerSwitchItem item, ViewSettings model, JXSwitch aSwitch, boolean isChecked, int position) {
        // If no listener is set or it has been collected, the event is silently dropped.
        if (this.listener != null && this.listener.get() != null){
            this.listener.get().onSettingSwitched(item, model, aSwitch, isChecked, position);
        }
    }

    public interface SwitchListener{
        void onSettingSwitched(JXCameraSettingRecyclerSwitchItem item, ViewSettings model, JXSwitch aSwitch, boolean isChecked, int position);
    }

    /**
     * itemView here is the typed switch row and is set only for type 0. For other types it stays
     * null, while the base class still holds the view.
     */
    public static class CameraSettingViewHolder extends RecyclerView.ViewHolder {
        public JXCameraSettingRecyclerSwitchItem itemView;
        public int type;

        public CameraSettingViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            if (type == 0) {
                this.itemView = (JXCameraSettingRecyclerSwitchItem) itemView;
            }

            this.type = type;
        }

        public static int getType(CameraSettingViewHolder holder) {
            return holder.type;
        }

        public static JXCameraSettingRecyclerSwitchItem getItemView(CameraSettingViewHolder holder) {
            return holder.itemView;
        }
    }
}
