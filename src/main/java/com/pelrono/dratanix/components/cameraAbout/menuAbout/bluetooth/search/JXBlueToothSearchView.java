/*
 * Builds in code a white panel for Bluetooth device search: a title row with a close area, a
 * tappable title and a refresh area, then a square block with the wave animation behind a
 * Bluetooth icon, a scrolling device list, and a connect button pinned to the bottom. The
 * constructor runs initAdapter before buildLayout because buildLayout hands the adapter to the
 * list. Every user action (close, refresh, connect, device taps, enough taps on the title) is
 * forwarded to a TemplateListener held weakly. A call is dropped when no listener is set or the
 * listener was collected. updateDevices chooses what the adapter shows according to singleSelect.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.bluetooth.ui.BluetoothDeviceAdapter;

import views.ViewHelper;

import listener.TemplateListener;

import rotation.RotateConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JXBlueToothSearchView extends JXBaseConstraintLayout
        implements BluetoothDeviceAdapter.DeviceClickListener, JXCustomHitsTextView.OnHitsReachedListener, JXRotateImageView.RotateListener {
    public static final String TAG = "JXBlueToothSearchView";

    public ConstraintLayout closeArea;
    public ImageView closeButton;
    public ConstraintLayout refreshArea;

    public JXRotateImageView refreshButton;

    public Button connectButton;
    public RecyclerView deviceList;

    public JXCircleWaveView waveView;
    public BluetoothDeviceAdapter adapter;
    /**
     * Weak, so this view never keeps the listener alive; the caller must hold its own strong
     * reference or callbacks stop arriving.
     */
    public WeakReference<TemplateListener> listenerRef;

    /**
     * Starts empty; in multi-select mode updateDevices replaces it with the caller's list object
     * itself.
     */
    public ArrayList<JXDeviceModel> deviceModels = new ArrayList<>();

    public boolean singleSelect;


    @Override
    public void initAdapter() {
        super.initAdapter();
        // Multi-select is the default until setSingleSelect is called.
        singleSelect = false;
        adapter = new BluetoothDeviceAdapter();
        // Device taps and item actions come back through onDeviceClick and onDeviceItemAction
        // below.
        adapter.setClickListener(this);
    }

    @Override
    public void buildLayout() {
        applyBackground(10, 0, 0, Color.WHITE, 255);

        // 标题行
        JXBaseConstraintLayout titleView = new JXBaseConstraintLayout(getContext());
        int titleViewId = titleView.getId();

        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftToLeft = parentId;
        titleParams.topToTop = parentId;
        titleParams.rightToRight = parentId;
        addView(titleView, titleParams);

        closeArea = new JXBaseConstraintLayout(getContext());
        int closeAreaId = closeArea.getId();
        // The whole close area is the touch target, not just the icon, which makes the tap area
        // larger.
        closeArea.setOnClickListener(this::onCloseClick);

        ConstraintLayout.LayoutParams closeParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        closeParams.leftToLeft = titleViewId;
        closeParams.topToTop = titleViewId;
        closeParams.bottomToBottom = titleViewId;
        // The close area takes 15% of the title row's width; its height follows the row.
        closeParams.matchConstraintPercentWidth = 0.15f;
        titleView.addView(closeArea, closeParams);

        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.home_close);
        ViewHelper.applyStyle(closeButton);


        int closeButtonId = closeButton.getId();
        ConstraintLayout.LayoutParams closeButtonParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        closeButtonParams.leftToLeft = closeAreaId;
        closeButtonParams.topToTop = closeAreaId;
        closeButtonParams.bottomToBottom = closeAreaId;
        closeButtonParams.matchConstraintPercentWidth = 0.35f;
        // The W,1:1 ratio derives width from height, keeping the icon square inside the close
        // area's vertical margins.
        closeButtonParams.dimensionRatio = "W,1:1";
        // Margins are dp converted to pixels, e.g. 10 dp at density 3 gives 30 px.
        closeButtonParams.leftMargin = (int)(10 * density);
        closeButtonParams.topMargin = (int)(7 * density);
        closeButtonParams.bottomMargin = (int)(7 * density);
        closeArea.addView(closeButton, closeButtonParams);


        refreshArea = new JXBaseConstraintLayout(getContext());
        int refreshAreaId = refreshArea.getId();
        refreshArea.setBackgroundColor(Color.WHITE);
        refreshArea.setOnClickListener(this::onRefreshClick);

        ConstraintLayout.LayoutParams refreshParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        refreshParams.topMargin = (int)(4 * density);
        refreshParams.rightMargin = (int)(4 * density);
        refreshParams.rightToRight = titleViewId;
        refreshParams.topToTop = titleViewId;
        refreshParams.bottomToBottom = titleViewId;
        refreshParams.matchConstraintPercentWidth = 0.15f;
        titleView.addView(refreshArea, refreshParams);

        refreshButton = new JXRotateImageView(getContext());
        refreshButton.setImageResource(R.drawable.home_refresh);
        refreshButton.config = new RotateConfig();
        // Rotation start and end come back to onRotationStart and onRotationEnd, which lock and
        // unlock refreshArea.
        refreshButton.setListener(this);
        ViewHelper.applyStyle(refreshButton);


        int refreshButtonId = refreshButton.getId();
        ConstraintLayout.LayoutParams refreshButtonParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        refreshButtonParams.rightToRight = refreshAreaId;
        refreshButtonParams.topToTop = refreshAreaId;
        refreshButtonParams.bottomToBottom = refreshAreaId;
        refreshButtonParams.matchConstraintPercentWidth = 0.35f;
        refreshButtonParams.dimensionRatio = "W,1:1";
        refreshButtonParams.rightMargin = (int)(6 * density);
        refreshButtonParams.topMargin = (int)(3 * density);
        refreshButtonParams.bottomMargin = (int)(7 * density);
        refreshArea.addView(refreshButton, refreshButtonParams);



        JXCustomHitsTextView titleText = new JXCustomHitsTextView(getContext());
        ViewHelper.applyStyle(titleText);
        titleText.setText(R.string.device_connect);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(16);
        // Reaching the title's hit count calls onHitsReached, which reports debug mode to the
        // listener.
        titleText.setOnHitsListener(this);

        ConstraintLayout.LayoutParams titleTextParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Chained between the close and refresh areas, so the title is centred in the space left
        // between them.
        titleTextParams.leftToRight = closeAreaId;
        titleTextParams.rightToLeft = refreshAreaId;
        titleTextParams.topToTop = titleViewId;
        titleTextParams.bottomToBottom = titleViewId;
        titleTextParams.topMargin = (int)(7 * density);
        titleView.addView(titleText, titleTextParams);

        // 设备波浪
        ConstraintLayout waveLayout = new ConstraintLayout(getContext());
        ViewHelper.applyStyle(waveLayout);

        int waveLayoutId = waveLayout.getId();
        ConstraintLayout.LayoutParams waveParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        waveParams.rightToRight = parentId;
        waveParams.leftToLeft = parentId;
        waveParams.topToBottom = titleViewId;
        waveParams.topMargin = (int)(7 * density);
        // The wave block is 30% of the panel width, and H,1:1 derives the height from it, e.g.
        // 1080 px wide gives a 324 x 324 square under the title.
        waveParams.matchConstraintPercentWidth = 0.3f;
        waveParams.dimensionRatio = "H,1:1";
        addView(waveLayout, waveParams);

        waveView = new JXCircleWaveView(getContext());
        ViewHelper.applyStyle(waveView);
        ConstraintLayout.LayoutParams waveViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        waveLayout.addView(waveView, waveViewParams);


        ImageView blueImageView = new ImageView(getContext());
        ViewHelper.applyStyle(blueImageView);
        blueImageView.setImageResource(R.drawable.home_ble);

        ConstraintLayout.LayoutParams blueImageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        blueImageParams.leftToLeft = waveLayoutId;
        blueImageParams.rightToRight = waveLayoutId;
        blueImageParams.topToTop = waveLayoutId;
        blueImageParams.bottomToBottom = waveLayoutId;
        // Constrained on all four sides of the wave block, the icon is centred at 40% of its width
        // and kept square.
        blueImageParams.matchConstraintPercentWidth = 0.4f;
        blueImageParams.dimensionRatio = "W,1:1";
        waveLayout.addView(blueImageView, blueImageParams);



        // 按钮行
        ConstraintLayout buttonLayout = new ConstraintLayout(getContext());
        ViewHelper.applyStyle(buttonLayout);

        int buttonLayoutId = buttonLayout.getId();
        buttonLayout.setPadding(0, (int)(5 * density), 0, (int)(8 * density));
        ConstraintLayout.LayoutParams buttonLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.leftToLeft = parentId;
        buttonLayoutParams.rightToRight = parentId;
        // The button row is pinned to the panel bottom, and the list fills the space between the
        // wave block and this row.
        buttonLayoutParams.bottomToBottom = parentId;
        addView(buttonLayout, buttonLayoutParams);

        connectButton = new Button(getContext());
        ViewHelper.applyStyle(connectButton);
        connectButton.setOnClickListener(this::onConnectClick);

        // INVISIBLE rather than GONE keeps the row's height, so showing the button later does not
        // resize the list.
        connectButton.setVisibility(INVISIBLE);
        connectButton.setGravity(Gravity.CENTER);
        connectButton.setTextSize(12f);
        // Removes the default pressed elevation animation.
        connectButton.setStateListAnimator(null);

        ConstraintLayout.LayoutParams connectButtonParams = new ConstraintLayout.LayoutParams(0, 0);
        connectButtonParams.leftToLeft = buttonLayoutId;
        connectButtonParams.rightToRight = buttonLayoutId;
        connectButtonParams.topToTop = buttonLayoutId;
        connectButtonParams.bottomToBottom = buttonLayoutId;
        connectButtonParams.matchConstraintPercentWidth = 0.6f;
        // The 0 height given to the constructor is replaced by a fixed 36 dp; the width is 60% of
        // the row.
        connectButtonParams.height = (int)(36 * density);
        buttonLayout.addView(connectButton, connectButtonParams);

        GradientDrawable btnBackground = new GradientDrawable();
        btnBackground.setStroke(1, getResources().getColor(R.color.gray));
        // 18 dp is half the 36 dp button height, which rounds both ends into a pill.
        btnBackground.setCornerRadius(18 * density);
        btnBackground.setColor(getResources().getColor(R.color.white));
        connectButton.setBackground(btnBackground);

        // 列表
        deviceList = new RecyclerView(getContext());
        ViewHelper.applyStyle(deviceList);

        ConstraintLayout.LayoutParams deviceListParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        deviceListParams.rightToRight = parentId;
        deviceListParams.leftToLeft = parentId;
        deviceListParams.topToBottom = waveLayoutId;
        deviceListParams.bottomToTop = buttonLayoutId;
        deviceListParams.leftMargin = (int)(10 * density);
        deviceListParams.rightMargin = (int)(10 * density);
        addView(deviceList, deviceListParams);

        // A vertical linear list bound to the adapter created in initAdapter.
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceList.setAdapter(adapter);
    }

    public ArrayList<JXDeviceModel> getDeviceModelArray() {
        return deviceModels;
    }

// 事件处理

    private void onCloseClick(View view) {
        onCloseClicked();
    }

    private void onRefreshClick(View view) {
        onRefreshClicked();
    }

    private void onConnectClick(View view) {
        onConnectClicked();
    }



    /**
     * Both constructors end by building the adapter and then the layout, in that order.
     */
    public JXBlueToothSearchView(Context context) {
        this(context,null);
    }

    public JXBlueToothSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
        buildLayout();
    }


    /**
     * Only forwards the close request; the listener decides whether to dismiss anything.
     */
    public final void onCloseClicked() {
        if (listenerRef != null) {
            if (listenerRef.get() != null) {
                listenerRef.get().onCloseRequested();
            }
        }
    }

    public void setInterfaceListener(TemplateListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public final void onConnectClicked() {
        if (listenerRef != null) {
            if (listenerRef.get() != null) {
                listenerRef.get().onConnectRequested();
            }
        }
    }

    @Override
    public void onDeviceClick(List<JXDeviceModel> devices, int position, JXDeviceModel device) {
        if (listenerRef != null) {
            if (listenerRef.get() != null) {
                listenerRef.get().onDeviceSelected(position, device);
            }
        }
    }

    @Override
    public void onDeviceItemAction(List<JXDeviceModel> devices, int position, JXDeviceModel device) {
        if (listenerRef != null) {
            if (listenerRef.get() != null) {
                listenerRef.get().onDeviceActionRequested(position, device);
            }
        }
    }

    /**
     * Pausing resets the wave drawable through JXCircleWaveView.pause.
     */
    public void pauseWave() {
        if (waveView == null) return;
        waveView.pause();
    }

    public void startWave() {
        if (waveView == null) return;
        waveView.start();
    }


    public void stopWave() {
        if (waveView == null) return;
        waveView.stop();
    }

    /**
     * Changes visibility only when it differs; hiding uses INVISIBLE, never GONE, so the button
     * row keeps its size.
     */
    public void setConnectButtonVisible(boolean isVisible) {
        if (connectButton != null) {
            if (isVisible) {
                if (connectButton.getVisibility() != VISIBLE) {
                    connectButton.setVisibility(VISIBLE);
                }
            } else {
                if (connectButton.getVisibility() != INVISIBLE) {
                    connectButton.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * In single-select mode the own list is replaced by a new one holding at most the first model;
     * an empty or null input leaves it empty.
     */
    public void updateDevices(ArrayList<JXDeviceModel> models) {
        // In single-select mode, input [A, B, C] yields a fresh list [A], and the adapter gets
        // that list.
        if (singleSelect) {
            if (deviceModels != null) {
                deviceModels = new ArrayList<>();
                if (models != null && !models.isEmpty()) {
                    deviceModels.add(models.get(0));
                }
            }
        } else {
            // Stores the caller's list itself, so later changes the caller makes to it are seen
            // through getDeviceModelArray.
            deviceModels = models;
        }
        adapter.setDevices(deviceModels);
    }

    /**
     * Affects only later updateDevices calls; the list already shown is not trimmed.
     */
    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setConnectButtonText(String text) {
        if (connectButton != null) {
            connectButton.setText(text);
        }
    }

    /**
     * 点击刷新
     */
    public final void onRefreshClicked() {
        if (refreshButton == null) return;
        if (refreshArea == null) return;

        // refreshArea is disabled while the refresh icon spins, so taps during a spin return here
        // without a second request.
        if (!refreshArea.isEnabled()) return;

        // The rotation starts before the listener hears of the refresh, so the spin shows even if
        // no listener is set.
        refreshButton.startRotation();
        if (listenerRef != null) {
            if (listenerRef.get() != null) {
                listenerRef.get().onRefreshRequested();
            }
        }
    }

    @Override
    public void onRotationEnd() {
        // Re-enables refresh taps once the spin finishes; onRotationStart is its counterpart that
        // disabled them.
        refreshArea.setEnabled(true);
    }

    @Override
    public void onRotationStart() {
        refreshArea.setEnabled(false);
    }


    @Override
    public void onHitsReached() {
        if (listenerRef != null) {
            if (listenerRef.get() != null) {
                listenerRef.get().onDebugModeEntered();
            }
        }
    }
}
