package location;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrono.dratanix.components.camera.timeLapse.deviceLocation.JXDeviceLocationItem;
import com.pelrono.dratanix.components.camera.timeLapse.deviceLocation.JXDeviceLocationView;

import java.util.ArrayList;

/**
 * The recorded gimbal positions of a motion time-lapse, followed by one "add" cell (type 0) while
 * there is room. Once JXDeviceLocationView.MAX_ITEMS positions are held, the add cell is gone.
 */
public class DeviceLocationAdapter extends RecyclerView.Adapter<DeviceLocationAdapter.ItemHolder> {

    public interface AdapterListener {
        void onItemClick(int position);

        void onImageUpdated(int position, DeviceLocationModel model);
    }

    public final AdapterListener listener;
    public final ArrayList<DeviceLocationModel> items = new ArrayList<>();

    public DeviceLocationAdapter(AdapterListener listener) {
        this.listener = listener;
        items.add(addCell());
    }

    private static DeviceLocationModel addCell() {
        DeviceLocationModel model = new DeviceLocationModel();
        model.type = 0;
        return model;
    }

    private boolean hasAddCell() {
        return !items.isEmpty() && items.get(items.size() - 1).type == 0;
    }

    /** The number of recorded positions. */
    public int size() {
        return hasAddCell() ? items.size() - 1 : items.size();
    }

    /** The number of rows, the add cell included. */
    public int getCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
        items.add(addCell());
        notifyDataSetChanged();
    }

    public void addItem(DeviceLocationModel model) {
        items.add(size(), model);
        notifyDataSetChanged();
    }

    /** The last free row (the add cell) takes the position, which fills the list. */
    public void replaceItem(DeviceLocationModel model) {
        items.set(items.size() - 1, model);
        notifyDataSetChanged();
    }

    public void removeAt(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    /** Removal from a full list, which brings the add cell back. */
    public void removeAtOverflow(int index) {
        items.remove(index);
        if (!hasAddCell() && items.size() < JXDeviceLocationView.MAX_ITEMS) {
            items.add(addCell());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        JXDeviceLocationItem item = new JXDeviceLocationItem(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * density)));
        return new ItemHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        final DeviceLocationModel model = items.get(position);
        holder.item.setTag(position);
        holder.item.setModel(model);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.item.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageUpdated(holder.getAdapterPosition(), model);
                }
            }
        });
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final JXDeviceLocationItem item;

        public ItemHolder(@NonNull JXDeviceLocationItem item) {
            super(item);
            this.item = item;
        }
    }
}
