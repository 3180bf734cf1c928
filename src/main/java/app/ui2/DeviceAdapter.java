/*
 * Shows a RecyclerView list of Bluetooth devices; each row has a name, an address prefix, a signal
 * icon and connection-state indicators. setDevices swaps the backing list and redraws every row.
 * onCreateViewHolder inflates a row and wires its two click targets, and onBindViewHolder maps
 * each device's special flag and its bond or connection state to icon visibility and text colour.
 * Clicks are resolved back to a device by adapter position and passed to a DeviceClickListener
 * held through a weak reference, so the caller must keep its own strong reference or clicks are
 * silently dropped.
 */
package app.ui2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.device3.BluetoothUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<JXDeviceModel> devices;
    /**
     * Held weakly so the adapter does not keep its listener alive; once the listener is collected,
     * get returns null and clicks are ignored.
     */
    public WeakReference<DeviceClickListener> listener;

    /**
     * onItemClick fires for a tap anywhere on the row; onConnectClick fires for a tap on the
     * unconnect area, and only while that icon is shown.
     */
    public interface DeviceClickListener {
        void onItemClick(int position, JXDeviceModel device);
        void onConnectClick(int position, JXDeviceModel device);
    }

    public DeviceAdapter() {
    }

    public DeviceAdapter(List<JXDeviceModel> devices) {
        this.devices = devices;
    }

    public void setListener(DeviceClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * The list is used as given, not copied, so later edits to it need their own notify call
     * before they appear on screen.
     */
    public void setDevices(List<JXDeviceModel> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (devices == null)
            return;

        // Skips positions outside the current list, for example when the list was replaced without
        // a matching notify.
        if (position > devices.size() - 1 || position < 0)
            return;

        JXDeviceModel device = devices.get(position);
        DeviceViewHolder holder = (DeviceViewHolder)viewHolder;
        boolean isFirst = device.autoConnect;
        boolean itemConnected = device.isConnected();
        // Each bind sets text, size and colours again because rows are recycled and would
        // otherwise keep the previous device's look.
        holder.nameText.setText(device.shortName +  " - ");
        holder.nameText.setSingleLine(true);
        holder.nameText.setTextSize(11.5f);
        holder.macText.setText("" + device.getAddressPrefix());
        holder.macText.setSingleLine(true);
        holder.macText.setTextSize(11.5f);

        // Special devices hide the signal icon but keep its layout space (INVISIBLE, not GONE);
        // other devices show the icon BluetoothUtils picks from signalStrength.
        if (device.special) {
            if (holder.signalIcon.getVisibility() != View.INVISIBLE) {
                holder.signalIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (holder.signalIcon.getVisibility() != View.VISIBLE) {
                holder.signalIcon.setVisibility(View.VISIBLE);
            }
            int iconRes = BluetoothUtils.signalIconRes(device.signalStrength);
            holder.signalIcon.setImageResource(iconRes);
        }

        // Colour rule used throughout: blue (#1e90ff) while a device is bonding, connecting or
        // connected, black otherwise. The loading icon shows during bonding or connecting, and the
        // unconnect icon only once connected. For special devices the bond state is checked first,
        // then the connection state.
        if (device.special) {
            // A bonded but not connected device is shown as in progress unless it reports being
            // unconnected.
            if (device.isBondedAndNotConnected()) {
                if (device.isUnConnected()) {
                    holder.loadingIcon.setVisibility(View.INVISIBLE);
                    holder.unconnectIcon.setVisibility(View.INVISIBLE);
                    holder.nameText.setTextColor(Color.parseColor("#000000"));
                    holder.macText.setTextColor(Color.parseColor("#000000"));
                } else {
                    holder.loadingIcon.setVisibility(View.VISIBLE);
                    holder.unconnectIcon.setVisibility(View.GONE);
                    holder.nameText.setTextColor(Color.parseColor("#1e90ff"));
                    holder.macText.setTextColor(Color.parseColor("#1e90ff"));
                }
            } else if (device.isBonding()) {
                holder.loadingIcon.setVisibility(View.VISIBLE);
                holder.unconnectIcon.setVisibility(View.GONE);
                holder.nameText.setTextColor(Color.parseColor("#1e90ff"));
                holder.macText.setTextColor(Color.parseColor("#1e90ff"));
            } else if (device.isUnBonded()) {
                holder.loadingIcon.setVisibility(View.INVISIBLE);
                holder.unconnectIcon.setVisibility(View.INVISIBLE);
                holder.nameText.setTextColor(Color.parseColor("#000000"));
                holder.macText.setTextColor(Color.parseColor("#000000"));
            } else if (device.isBondedAndConnected()) {
                if (device.isUnConnected()) {
                    holder.loadingIcon.setVisibility(View.INVISIBLE);
                    holder.unconnectIcon.setVisibility(View.INVISIBLE);
                    holder.nameText.setTextColor(Color.parseColor("#000000"));
                    holder.macText.setTextColor(Color.parseColor("#000000"));
                } else if (device.isConnecting()) {
                    holder.loadingIcon.setVisibility(View.VISIBLE);
                    holder.unconnectIcon.setVisibility(View.GONE);
                    holder.nameText.setTextColor(Color.parseColor("#1e90ff"));
                    holder.macText.setTextColor(Color.parseColor("#1e90ff"));
                } else if (device.isConnected()) {
                    holder.loadingIcon.setVisibility(View.GONE);
                    holder.unconnectIcon.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(Color.parseColor("#1e90ff"));
                    holder.macText.setTextColor(Color.parseColor("#1e90ff"));
                } else {
                    holder.loadingIcon.setVisibility(View.INVISIBLE);
                    holder.unconnectIcon.setVisibility(View.INVISIBLE);
                    holder.nameText.setTextColor(Color.parseColor("#000000"));
                    holder.macText.setTextColor(Color.parseColor("#000000"));
                }
            }
        } else {
            // Ordinary devices follow only their connection state, with the same icons and colours
            // as the bonded-and-connected case above.
            if (device.isUnConnected()) {
                holder.loadingIcon.setVisibility(View.INVISIBLE);
                holder.unconnectIcon.setVisibility(View.INVISIBLE);
                holder.nameText.setTextColor(Color.parseColor("#000000"));
                holder.macText.setTextColor(Color.parseColor("#000000"));
            } else if (device.isConnecting()) {
                holder.loadingIcon.setVisibility(View.VISIBLE);
                holder.unconnectIcon.setVisibility(View.GONE);
                holder.nameText.setTextColor(Color.parseColor("#1e90ff"));
                holder.macText.setTextColor(Color.parseColor("#1e90ff"));
            } else if (device.isConnected()) {
                holder.loadingIcon.setVisibility(View.GONE);
                holder.unconnectIcon.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(Color.parseColor("#1e90ff"));
                holder.macText.setTextColor(Color.parseColor("#1e90ff"));
            } else {
                holder.loadingIcon.setVisibility(View.INVISIBLE);
                holder.unconnectIcon.setVisibility(View.INVISIBLE);
                holder.nameText.setTextColor(Color.parseColor("#000000"));
                holder.macText.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth, parent, false);
        DeviceViewHolder holder = new DeviceViewHolder(view);
        // getAdapterPosition can return NO_POSITION (-1) while the row is being removed or
        // rebound; the range check below rejects it.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position > devices.size() - 1 || position < 0)
                    return;

                JXDeviceModel item = devices.get(position);
                DeviceClickListener clickListener = listener.get();
                if (clickListener == null)
                    return;

                clickListener.onItemClick(position, item);
            }
        });
        // isShown is also false when any ancestor view is hidden, so the tap counts only if the
        // icon is actually on screen, which binding arranges only for connected devices.
        holder.unconnectBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only reacts while the unconnect icon is visible
                if (!holder.unconnectIcon.isShown())
                    return;

                int position = holder.getAdapterPosition();
                if (position > devices.size() - 1 || position < 0)
                    return;

                JXDeviceModel item = devices.get(position);
                DeviceClickListener clickListener = listener.get();
                if (clickListener == null)
                    return;

                clickListener.onConnectClick(position, item);
            }
        });
        return holder;
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not repeat
     * findViewById for every row shown.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView macText;
        public ImageView signalIcon;
        public ImageView loadingIcon;
        public ImageView unconnectIcon;
        public ConstraintLayout unconnectBg;
        public View root;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            nameText = itemView.findViewById(R.id.ib_deviceName);
            macText = itemView.findViewById(R.id.ib_deviceMAC);
            unconnectBg = itemView.findViewById(R.id.btnUnConnectBG);
            unconnectIcon = itemView.findViewById(R.id.ib_unConnect);
            loadingIcon = itemView.findViewById(R.id.ib_loading);
            signalIcon = itemView.findViewById(R.id.ib_signal);
        }
    }
}
