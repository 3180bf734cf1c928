/*
 * Shows Bluetooth devices as rows with a name, address prefix, signal icon and connection state.
 * onCreateViewHolder inflates each row, records the parent's context for later dimension lookups,
 * and attaches two click handlers. Each handler looks up the device at the holder's current
 * adapter position and reports it to a weakly held DeviceClickListener. onBindViewHolder maps the
 * device's connecting, connected or unconnected state onto the spinner, the disconnect icon and
 * the text colors. setDevices replaces the list and refreshes every row, and the click handlers
 * expect setClickListener to have been called first.
 */
package app.bluetooth.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.device.BluetoothUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held as given, so changes made to it elsewhere need their own notify call;
     * setDevices swaps it and refreshes.
     */
    public List<JXDeviceModel> devices;
    /**
     * Set from the parent in onCreateViewHolder and used in bind to resolve the margin dimension,
     * so it is null until the first row is created.
     */
    public Context context;

    /**
     * A weak reference, so the adapter does not keep the listener alive; once the listener is
     * collected, clicks are dropped.
     */
    public WeakReference<DeviceClickListener> listenerRef;


    public BluetoothDeviceAdapter() {
    }

    public BluetoothDeviceAdapter(List<JXDeviceModel> devices) {
        this.devices = devices;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null list or a position outside 0..size-1 leaves the row as it was.
        if (devices == null) {
            return;
        }
        if (position > devices.size() - 1 || position < 0) {
            return;
        }
        JXDeviceModel device = devices.get(position);
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        boolean isScan = device.scanned;
        boolean isConnected = device.isConnected();
        deviceViewHolder.nameView.setText(device.displayName + " - ");
        deviceViewHolder.nameView.setSingleLine(true);
        deviceViewHolder.nameView.setTextSize(11.5f);
        deviceViewHolder.macView.setText("" + device.getAddressPrefix());
        deviceViewHolder.macView.setSingleLine(true);
        deviceViewHolder.macView.setTextSize(11.5f);
        if (device.connected) {
            // Visibility and margin change only when the state flips, so rebinding a row in the
            // same state does no layout work; a connected row loses the signal icon and the
            // button's right margin.
            if (deviceViewHolder.signalIcon.getVisibility() != View.GONE) {
                deviceViewHolder.signalIcon.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams ivLayoutParams = (ConstraintLayout.LayoutParams) deviceViewHolder.connectBg.getLayoutParams();
                ivLayoutParams.rightMargin = 0;
                deviceViewHolder.connectBg.setLayoutParams(ivLayoutParams);
            }
        } else {
            if (deviceViewHolder.signalIcon.getVisibility() != View.VISIBLE) {
                deviceViewHolder.signalIcon.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams ivLayoutParams = (ConstraintLayout.LayoutParams) deviceViewHolder.connectBg.getLayoutParams();
                // An unconnected row gets back the margin that leaves room for the signal icon,
                // using the context captured in onCreateViewHolder.
                ivLayoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.x10);
                deviceViewHolder.connectBg.setLayoutParams(ivLayoutParams);
            }
            // The signal icon is set again on every bind of an unconnected row, so a changed
            // source value shows up on rebind.
            int resSrc = BluetoothUtils.getSignalIcon(device.source);
            deviceViewHolder.signalIcon.setImageResource(resSrc);
        }
        // A connect in progress takes priority over the connected flag: the spinner is shown, the
        // disconnect icon is removed and the text is highlighted.
        if (device.isConnectStart) {
            showLoading(deviceViewHolder.loadingIcon);
            deviceViewHolder.unconnectIcon.setVisibility(View.GONE);
            deviceViewHolder.nameView.setTextColor(Color.parseColor("#1e90ff"));
            deviceViewHolder.macView.setTextColor(Color.parseColor("#1e90ff"));
        } else {
            // If the device is neither connected nor unconnected, the spinner, icon and colors are
            // left as the recycled row had them.
            if (device.isConnected()) {
                hideLoading(deviceViewHolder.loadingIcon);
                deviceViewHolder.unconnectIcon.setVisibility(View.VISIBLE);
                deviceViewHolder.nameView.setTextColor(Color.parseColor("#1e90ff"));
                deviceViewHolder.macView.setTextColor(Color.parseColor("#1e90ff"));
            } else if (device.isUnConnected()) {
                hideLoading(deviceViewHolder.loadingIcon);
                // INVISIBLE keeps the icon's space, and it makes isShown false so taps on the
                // connect button are ignored.
                deviceViewHolder.unconnectIcon.setVisibility(View.INVISIBLE);
                deviceViewHolder.nameView.setTextColor(Color.parseColor("#000000"));
                deviceViewHolder.macView.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth, parent, false);
        DeviceViewHolder itemViewHolder = new DeviceViewHolder(view);
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it reflects inserts or
                // removals since the row was bound; a holder with no position gives -1 and is
                // ignored.
                int position = itemViewHolder.getAdapterPosition();
                if (position > devices.size() - 1 || position < 0) {
                    return;
                }
                JXDeviceModel device = devices.get(position);
                BluetoothDeviceAdapter.DeviceClickListener listener = listenerRef.get();
                if (listener == null) {
                    return;
                }
                listener.onDeviceClick(devices,position, device);
            }
        });
        itemViewHolder.connectBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows showing the disconnect icon, that is connected and not connecting,
                // accept taps on this button.
                if (!itemViewHolder.unconnectIcon.isShown()) {
                    return;
                }
                // lastClickTime is shared by all rows, so a tap within 1000 ms of the last
                // accepted one is dropped anywhere in the list; for example, an accepted tap at
                // 5000 blocks a tap at 5800 but lets one at 6000 through.
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = now;
                int position = itemViewHolder.getAdapterPosition();
                if (position > devices.size() - 1 || position < 0) {
                    return;
                }
                JXDeviceModel device = devices.get(position);
                BluetoothDeviceAdapter.DeviceClickListener listener = listenerRef.get();
                if (listener == null) {
                    return;
                }
                listener.onDeviceConnect(devices,position, device);
            }
        });
        return itemViewHolder;

    }

    /**
     * Time in milliseconds of the last accepted connect-button tap; it starts at zero, so the
     * first tap always passes the 1000 ms check.
     */
    public long lastClickTime;

    public final void hideLoading(ImageView loadingIcon) {
        // The animation is cleared before hiding, which stops the endless rotation that
        // showLoading started.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.INVISIBLE);
    }

    public final void showLoading(ImageView loadingIcon) {
        loadingIcon.setVisibility(View.VISIBLE);
        // The pivots are half the icon's own width and height, so it spins about its centre.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 匀速旋转
        animation.setInterpolator(new LinearInterpolator());
        // 持续时间
        animation.setDuration(500L);
        // 旋转次数
        animation.setRepeatCount(Animation.INFINITE);
        // 动画结束时停到结束的位置，不会回到起始位置
        animation.setFillAfter(true);
        animation.setStartOffset(0L);
        // Starting a new animation replaces any animation already set on the icon, so repeated
        // binds do not stack spinners.
        loadingIcon.startAnimation(animation);
    }

    public void setClickListener(DeviceClickListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener itself for clicks to
        // be delivered.
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Both callbacks receive the adapter's current list, the tapped position and the device at
     * that position.
     */
    public interface DeviceClickListener {
        void onDeviceClick(List<JXDeviceModel> devices,int position, JXDeviceModel device);

        void onDeviceConnect(List<JXDeviceModel> devices,int position, JXDeviceModel device);
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView macView;
        public ConstraintLayout connectBg;
        public ImageView unconnectIcon;
        public ImageView loadingIcon;
        public ImageView signalIcon;
        public View itemView;

        public DeviceViewHolder(@NonNull View view) {
            super(view);
            itemView=view;
            nameView = view.findViewById(R.id.ib_deviceName);
            macView = view.findViewById(R.id.ib_deviceMAC);
            connectBg = view.findViewById(R.id.btnUnConnectBG);
            unconnectIcon = view.findViewById(R.id.ib_unConnect);
            loadingIcon = view.findViewById(R.id.ib_loading);
            signalIcon = view.findViewById(R.id.ib_signal);
        }
    }

    public void setDevices(List<JXDeviceModel> devices) {
        this.devices = devices;
        // Every row is rebound because the new list is not compared with the old one; passing null
        // empties the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return devices == null ? 0 : devices.size();
    }
}
