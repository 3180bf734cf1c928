/*
 * Builds a white card for Bluetooth device search. It has a header row with a close area, a
 * centered title and a refresh area, then a wave animation around a Bluetooth icon, then a
 * scrolling device list. Taps, title hits and adapter clicks are not acted on here; each is turned
 * into a call on a weakly held SearchListener. createLayout binds the list to the adapter made in
 * init(), and setDevices then feeds that adapter. The refresh area is disabled while its icon
 * rotates, so refresh requests during a rotation are dropped.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.simplifySearch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.rotateImageView.JXRotateImageView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.textView.JXCustomHitsTextView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search.JXCircleWaveView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.bluetooth.ui.BluetoothDeviceAdapter;

import views.ViewHelper;

import rotation.RotateConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JXBleSimplifySearchView extends JXBaseConstraintLayout implements JXCustomHitsTextView.OnHitsReachedListener, JXRotateImageView.RotateListener, BluetoothDeviceAdapter.DeviceClickListener {

    public static final String TAG = "JXBleSimplifySearchView";

    public RecyclerView deviceList;

    /**
     * 扫描的设备
     */
    public BluetoothDeviceAdapter adapter;

    /**
     * This is the list handed to the adapter. In multi mode it is the caller's own list; in single
     * mode it is a list owned by this view holding at most one device.
     */
    public ArrayList<JXDeviceModel> devices;
    /**
     * Only setDevices reads this, so changing it affects the next setDevices call, not the list
     * already shown.
     */
    public boolean singleMode;

    /**
     * Held weakly, so this view does not keep the listener alive. Once the listener is collected,
     * every forwarding method finds null and does nothing, so the host must keep its own strong
     * reference.
     */
    public WeakReference<SearchListener> listenerRef;

    public ConstraintLayout closeButtonLayout;
    public ImageView closeIcon;

    public ConstraintLayout refreshLayout;
    public JXRotateImageView refreshIcon;

    public Button button;

    public JXCircleWaveView waveView;

    public JXBleSimplifySearchView(Context context) {
        this(context, null);
    }

    public JXBleSimplifySearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void createLayout() {
        setBackgroundStyle(10, 0, 0, Color.WHITE, 255);


        // Header row spanning the top of the card; its height wraps the tallest of the close area,
        // title and refresh area.
        ConstraintLayout closeButtonRootLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(closeButtonRootLayout);
        int closeButtonRootLayoutId = closeButtonRootLayout.getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = this.parentId;
        params.topToTop = this.parentId;
        params.rightToRight = this.parentId;
        addView(closeButtonRootLayout, params);

        ConstraintLayout closeButtonLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(closeButtonLayout);
        int closeButtonLayoutId = closeButtonLayout.getId();
        closeButtonLayout.setOnClickListener(this::onCloseClick);
        this.closeButtonLayout = closeButtonLayout;
        // The close hit area takes 15% of the header width on the left, and the icon inside is 40%
        // of that area's width. On a 400px header the area is 60px and the icon 24px.
        ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params1.leftToLeft = closeButtonRootLayoutId;
        params1.topToTop = closeButtonRootLayoutId;
        params1.bottomToBottom = closeButtonRootLayoutId;
        params1.matchConstraintPercentWidth = 0.15f;
        closeButtonRootLayout.addView(closeButtonLayout, params1);

        ImageView icon = new ImageView(getContext());
        this.closeIcon = icon;
        icon.setFocusable(false);
        icon.setImageResource(R.drawable.home_close);

        ViewHelper.assignId(icon);
        int closeIconId = icon.getId();
        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params2.leftToLeft = closeButtonLayoutId;
        params2.topToTop = closeButtonLayoutId;
        params2.bottomToBottom = closeButtonLayoutId;
        params2.matchConstraintPercentWidth = 0.4f;
        // Margins are given in dp, scaled by density and truncated, so 7dp at density 2.75 becomes
        // 19px.
        params2.setMarginStart((int) (4 * density));
        params2.dimensionRatio = "W,1:1";//保持图片是正方形的
        params2.leftMargin = (int) (7 * density);
        params2.topMargin = (int) (7 * density);
        params2.bottomMargin = (int) (7 * density);
        closeButtonLayout.addView(icon, params2);

        // The refresh hit area mirrors the close area on the right. Its enabled flag is what
        // notifyRefresh checks to drop repeated taps.
        ConstraintLayout refreshLayout = new ConstraintLayout(getContext());
        refreshLayout.setBackgroundColor(Color.WHITE);
        ViewHelper.assignId(refreshLayout);
        int refreshLayoutId = refreshLayout.getId();
        refreshLayout.setOnClickListener(this::onRefreshClick);
        this.refreshLayout = refreshLayout;
        ConstraintLayout.LayoutParams params3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params3.topMargin = (int) (4 * density);
        params3.rightMargin = (int) (4 * density);
        params3.rightToRight = closeButtonRootLayoutId;
        params3.topToTop = closeButtonRootLayoutId;
        params3.bottomToBottom = closeButtonRootLayoutId;
        params3.matchConstraintPercentWidth = 0.15f;
        closeButtonRootLayout.addView(refreshLayout, params3);

        JXRotateImageView refreshIcon = new JXRotateImageView(getContext());
        this.refreshIcon = refreshIcon;
        refreshIcon.setImageResource(R.drawable.home_refresh);
        // The icon gets a fresh RotateConfig and reports to this view, so onRotationStart and
        // onRotationEnd can toggle refreshLayout around each rotation.
        refreshIcon.config = new RotateConfig();
        refreshIcon.setListener(this);

        ViewHelper.assignId(refreshIcon);
        int refreshIconId = refreshIcon.getId();
        ConstraintLayout.LayoutParams params4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params4.rightToRight = refreshLayoutId;
        params4.topToTop = refreshLayoutId;
        params4.bottomToBottom = refreshLayoutId;
        params4.matchConstraintPercentWidth = 0.4f;
        params4.setMarginEnd((int) (4 * density));
        params4.dimensionRatio = "W,1:1";
        params4.rightMargin = (int) (3 * density);
        params4.topMargin = (int) (3 * density);
        params4.bottomMargin = (int) (7 * density);
        refreshLayout.addView(refreshIcon, params4);

        // The title sits centered between the close and refresh areas. Reaching its hit count
        // calls onHitsReached, which reports onBack rather than onClose.
        JXCustomHitsTextView titleView = new JXCustomHitsTextView(getContext());
        ViewHelper.assignId(titleView);
        titleView.setText(R.string.device_connect);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(16);
        titleView.setOnHitsListener(this);
        ConstraintLayout.LayoutParams params5 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params5.leftToRight = closeButtonLayoutId;
        params5.rightToLeft = refreshLayoutId;
        params5.topToTop = closeButtonRootLayoutId;
        params5.bottomToBottom = closeButtonRootLayoutId;
        params5.topMargin = (int) (7 * density);
        closeButtonRootLayout.addView(titleView, params5);

        ConstraintLayout waveRootLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(waveRootLayout);
        int waveRootLayoutId = waveRootLayout.getId();
        // The wave area is 30% of the card width, and the ratio H,1:1 makes it as tall as it is
        // wide. A 300px card gives a 90x90 area directly under the header.
        ConstraintLayout.LayoutParams params9 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params9.rightToRight = this.parentId;
        params9.leftToLeft = this.parentId;
        params9.topToBottom = closeButtonRootLayoutId;
        params9.topMargin = (int) (7 * density);
        params9.matchConstraintPercentWidth = 0.3f;
        params9.dimensionRatio = "H,1:1";
        addView(waveRootLayout, params9);

        JXCircleWaveView waveView = new JXCircleWaveView(getContext());
        ViewHelper.assignId(waveView);
        this.waveView = waveView;
        waveRootLayout.addView(waveView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        ImageView vIcon = new ImageView(getContext());
        ViewHelper.assignId(vIcon);
        vIcon.setImageResource(R.drawable.home_ble);
        // The Bluetooth icon is centered in the wave area at 40% of its width. It draws above the
        // wave because it is added after it.
        ConstraintLayout.LayoutParams params8 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params8.leftToLeft = waveRootLayoutId;
        params8.rightToRight = waveRootLayoutId;
        params8.topToTop = waveRootLayoutId;
        params8.bottomToBottom = waveRootLayoutId;
        params8.matchConstraintPercentWidth = 0.4f;
        params8.dimensionRatio = "W,1:1";//保持图片是正方形的
        waveRootLayout.addView(vIcon, params8);

        RecyclerView deviceList = new RecyclerView(getContext());
        ViewHelper.assignId(deviceList);
        this.deviceList = deviceList;
        // The list fills the height left between the wave area and the card bottom, with 10dp side
        // margins.
        ConstraintLayout.LayoutParams params6 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params6.leftToLeft = this.parentId;
        params6.rightToRight = this.parentId;
        params6.bottomToBottom = this.parentId;
        params6.topToBottom = waveRootLayoutId;
        params6.leftMargin = (int) (10 * density);
        params6.rightMargin = (int) (10 * density);
        addView(deviceList, params6);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list shows devices only if init() assigned adapter before this line runs, because
        // this method does not set the adapter again.
        deviceList.setAdapter(adapter);
    }

    @Override
    public void init() {
        super.init();

        // The view starts in multi mode. The adapter is created once here and reports row clicks
        // and connect actions back to this view.
        this.singleMode = false;
        adapter = new BluetoothDeviceAdapter();
        adapter.setClickListener(this);
    }

    private void onRefreshClick(View v) {
        //刷新
        notifyRefresh();
    }

    //关闭点击
    private void onCloseClick(View v) {
        notifyClose();
    }

    @Override
    public void onHitsReached() {
        // A title hit count is reported to the host as onBack.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onBack();
        }
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    @Override
    public void onRotationStart() {
        // refreshLayout stays disabled for the whole rotation, and notifyRefresh relies on that to
        // ignore taps made meanwhile.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onRotationEnd() {
        refreshLayout.setEnabled(true);
    }

    public final void notifyClose() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onClose();
        }
    }

    public final void notifyRefresh() {
        // Refresh is forwarded only once the header views exist and the refresh area is enabled,
        // meaning no rotation is running. This method does not start the icon's rotation itself.
        if (refreshIcon == null) {
            return;
        }

        if (refreshLayout == null) {
            return;
        }
        if (!refreshLayout.isEnabled()) {
            //防重
            return;
        }

        //刷新
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRefresh();
        }
    }

    @Override
    public void onDeviceConnect(List<JXDeviceModel> data, int position, JXDeviceModel device) {
        //连接设备
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDeviceConnect(position, device);
        }
    }

    @Override
    public void onDeviceClick(List<JXDeviceModel> data, int position, JXDeviceModel device) {
        //连接蓝牙
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDeviceSelect(position, device);
        }
    }

    public void startWave() {
        // The wave controls do nothing until createLayout has created waveView.
        if (waveView == null) {
            return;
        }
        waveView.start();
    }

    public void pauseWave() {
        if (waveView == null) {
            return;
        }
        waveView.pause();
    }

    public void stopWave() {
        if (waveView == null) {
            return;
        }
        waveView.stop();
    }

    public void setInterfaceListener(SearchListener listener) {
        // Each call replaces the previous listener. Passing null stores a reference whose get() is
        // null, which silences all callbacks.
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setDevices(ArrayList<JXDeviceModel> devices) {
        // Single mode keeps only the first device: passing [A, B, C] leaves [A], and a null or
        // empty list leaves an empty one.
        if (singleMode) {
            // A new list is made when the stored list is the very one passed in. Clearing it first
            // would empty the caller's list before element 0 is read, and nothing would be shown.
            if (this.devices == null || this.devices == devices) {
                this.devices = new ArrayList<>();
            }
            this.devices.clear();
            if (devices != null && !devices.isEmpty()) {
                this.devices.add(devices.get(0));
            }
        } else {
            // Multi mode keeps the caller's list itself, so later changes the caller makes to it
            // are seen through this.devices.
            this.devices = devices;
        }
        adapter.setDevices(this.devices);
    }

    /**
     * Callbacks from this view to its host; each one is skipped when the weak reference is empty.
     */
    public interface SearchListener {

        void onClose();

        void onRefresh();

        void onDeviceSelect(int position, JXDeviceModel device);

        void onDeviceConnect(int position, JXDeviceModel device);

        void onBack();
    }

}
