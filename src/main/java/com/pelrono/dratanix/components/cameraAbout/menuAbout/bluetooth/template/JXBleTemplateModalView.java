/*
 * A modal sheet listing scanned Bluetooth devices, with a rotating refresh icon in its title bar.
 * The base class builds the title bar and a divider area. addTitleBar adds the refresh icon, and
 * init puts a vertical RecyclerView inside the divider area. setDevices creates the adapter on
 * first use and applies the single-mode filter before handing the list over. Refresh taps, title
 * hits, row clicks and dismissal are forwarded to a weakly held TemplateListener.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.template;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseMModalView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.rotateImageView.JXRotateImageView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.textView.JXCustomHitsTextView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.buffer.LogUtils;

import app.layout.SliderConfig;

import app.bluetooth.ui.BluetoothDeviceAdapter;

import views.ViewHelper;

import listeners.TemplateListener;

import rotation.RotateConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JXBleTemplateModalView extends JXBaseMModalView implements JXRotateImageView.RotateListener, JXCustomHitsTextView.OnHitsReachedListener, BluetoothDeviceAdapter.DeviceClickListener {

    public JXRotateImageView refreshIcon;

    public RecyclerView deviceList;

    /**
     * 扫描的设备
     */
    public BluetoothDeviceAdapter adapter;

    /**
     * The constructor stores the caller's list here, but rows appear only once setDevices passes a
     * list to the adapter.
     */
    public ArrayList<JXDeviceModel> devices;
    public boolean singleMode = false;

    public WeakReference<TemplateListener> listenerRef;

    public JXBleTemplateModalView(Context context, ArrayList<JXDeviceModel> devices, String title,
                                  SliderConfig configure, int containerId) {
        super(context, title, configure, containerId);
        this.devices = devices;
        configure.changed = true;
    }

    @Override
    public void addTitleBar() {
        super.addTitleBar();

        if (titleBarLayout == null) {
            return;
        }
        int titleBarLayoutId = titleBarLayout.getId();

        JXRotateImageView refreshIcon = new JXRotateImageView(getContext());
        ViewHelper.assignId(refreshIcon);
        refreshIcon.setImageResource(R.drawable.home_refresh);
        refreshIcon.setOnClickListener(this::onRefreshClick);
        refreshIcon.config = new RotateConfig();
        refreshIcon.setListener(this);
        this.refreshIcon = refreshIcon;

        // The refresh icon is a fixed 20dp square pinned to the title bar's right edge and
        // centered vertically.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.width = (int) (20 * density);
        params.height = (int) (20 * density);
        params.rightToRight = titleBarLayoutId;
        params.topToTop = titleBarLayoutId;
        params.bottomToBottom = titleBarLayoutId;
        titleBarLayout.addView(refreshIcon, params);

        // Title hits are wired only when the base class has created a title view.
        if (titleView != null) {
            titleView.setOnHitsListener(this);
        }
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    @Override
    public void init(int containerId) {
        super.init(containerId);

        if (dividerLayout == null) {
            return;
        }
        int dividerLayoutId = dividerLayout.getId();

        Context context = getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        ViewHelper.assignId(recyclerView);
        this.deviceList = recyclerView;
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = dividerLayoutId;
        params.rightToRight = dividerLayoutId;
        params.topToTop = dividerLayoutId;
        params.bottomToBottom = dividerLayoutId;
        dividerLayout.addView(recyclerView, params);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void onRefreshClick(View v) {
        //刷新设备
        refresh();
    }

    public final void refresh() {
        if (refreshIcon == null) {
            return;
        }
        // While the icon spins, onRotationStart has disabled it, so repeated taps return here
        // until onRotationEnd enables it again.
        if (!refreshIcon.isEnabled()) {
            return;
        }

        // Unlike the simplified search view, this method starts the rotation itself before asking
        // the listener to refresh.
        refreshIcon.startRotation();

        //刷新设备
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRefresh();
        }
    }

    @Override
    public void onRotationStart() {
        refreshIcon.setEnabled(false);
    }

    @Override
    public void onRotationEnd() {
        refreshIcon.setEnabled(true);
    }

    @Override
    public void onHitsReached() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onHitsReached();
        }
    }

    public void setDevices(ArrayList<JXDeviceModel> devices) {
        // The adapter is made on the first call and is attached to the list only if init has
        // already created deviceList.
        if (adapter == null) {
            adapter = new BluetoothDeviceAdapter();
            adapter.setClickListener(this);
            if (deviceList != null) {
                deviceList.setAdapter(adapter);
            }
        }
        // Single mode keeps only the first device, as in the search view. It uses a fresh list
        // when the caller passes back the stored list, so clear() cannot wipe the source before
        // element 0 is read.
        if (singleMode) {
            if (this.devices == null || this.devices == devices) {
                this.devices = new ArrayList<>();
            }
            this.devices.clear();
            if (devices != null && !devices.isEmpty()) {
                this.devices.add(devices.get(0));
            }
        } else {
            this.devices = devices;
        }
        // Logs the first device's connect type, bond type and address; a null or empty list logs
        // nothing.
        if (this.devices != null && !this.devices.isEmpty()) {
            JXDeviceModel model = this.devices.get(0);
            LogUtils.i("AAAAA", "connectType " + model.connectType + " bondType " + model.bondType + " deviceId " + model.address);
        }
        adapter.setDevices(this.devices);
    }

    @Override
    public void onDeviceConnect(List<JXDeviceModel> data, int position, JXDeviceModel device) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDeviceConnect(position, device);
        }
    }

    @Override
    public void onDeviceClick(List<JXDeviceModel> data, int position, JXDeviceModel device) {
        //选中设备
        if (listenerRef != null && listenerRef.get() != null) {
            // Row clicks arrive as onDeviceClick, which is separate from onDeviceConnect.
            listenerRef.get().onDeviceClick(position, device);
        }
    }

    @Override
    public void dismiss() {
        // The listener is told onDismiss right after animateOut is called.
        animateOut();

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDismiss();
        }
    }

    public void setInterfaceListener(TemplateListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

}
