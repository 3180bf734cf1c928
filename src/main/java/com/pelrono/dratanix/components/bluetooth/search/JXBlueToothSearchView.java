/*
 * Builds a rounded white card for Bluetooth device search entirely in code. The card has a header
 * row with close and refresh buttons around a title, a square wave animation with a Bluetooth
 * icon, a scrolling device list and a bottom connect button. The constructor must create the
 * DeviceAdapter in initScreenMetrics before onInit lays out the views and attaches that adapter to
 * the RecyclerView. Clicks on the header, on the bottom button and on the adapter's items are all
 * passed to one SearchListener, which is held weakly, so they are dropped once that listener is
 * gone. updateDeviceList feeds the adapter, and appendMode decides whether the whole list or only
 * its first device is shown.
 */
package com.pelrono.dratanix.components.bluetooth.search;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ui2.DeviceAdapter;

import util.ViewIdUtils;

/**
 * Registers itself as the adapter's DeviceClickListener, so item events arrive through onItemClick
 * and onConnectClick below and are forwarded from there.
 */
public class JXBlueToothSearchView extends JXBaseConstraintLayout implements DeviceAdapter.DeviceClickListener {
    public static final String TAG = "JXBlueToothSearchView";


    // 搜索关闭
    public ConstraintLayout closeContainer;
    public ImageView closeIcon;

    // 搜索刷新
    public ConstraintLayout refreshContainer;
    public ImageView refreshIcon;

    // 波纹背景
    public JXCircleWaveView waveView;

    // 底部按钮
    public Button connectButton;

    // 设备列表
    public RecyclerView recyclerView;
    /**
     * Created in initScreenMetrics, before onInit attaches it to recyclerView.
     */
    public DeviceAdapter deviceAdapter;
    /**
     * Starts empty but is replaced, not mutated: append mode assigns a fresh list, and non-append
     * mode stores the caller's own list, which may be null.
     */
    public ArrayList<JXDeviceModel> deviceModels = new ArrayList<>();
    /**
     * False after construction; while true, each updateDeviceList call keeps only the first device
     * it is given.
     */
    public boolean appendMode;

    // 事件监听
    public WeakReference<SearchListener> listenerRef;

    public JXBlueToothSearchView(Context context) {
        this(context, null);
    }

    /**
     * Order matters here: onInit hands deviceAdapter to the RecyclerView, so initScreenMetrics
     * must have created it first.
     */
    public JXBlueToothSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScreenMetrics();
        onInit();
    }

    @Override
    public void initScreenMetrics() {
        // The base setup runs before the adapter is built, and the adapter's listener is this
        // view.
        super.initScreenMetrics();
        appendMode = false;
        deviceAdapter = new DeviceAdapter();
        deviceAdapter.setListener(this);
    }

    @Override
    public void onInit() {

        // 设置自身的属性
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // All sizes in this method are multiplied by the inherited density; with a density of 2,
        // this radius is 20 pixels.
        backgroundDrawable.setCornerRadius(10 * density);
        backgroundDrawable.setColor(this.getResources().getColor(R.color.white));
        setBackground(backgroundDrawable);

        // 创建布局
        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        // Each child gets an id before anything uses it as a constraint target, because the
        // constraints below refer to views only by id.
        ViewIdUtils.ensureViewId(constraintLayout);
        int cContainerId = constraintLayout.getId();

        ConstraintLayout.LayoutParams cLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Pins the header row to the left, top and right of viewId, so it spans the full width at
        // the top.
        cLayoutParams.leftToLeft = viewId;
        cLayoutParams.topToTop = viewId;
        cLayoutParams.rightToRight = viewId;
        addView(constraintLayout, cLayoutParams);

        //
        // 关闭按钮
        //
        closeContainer = new ConstraintLayout(getContext());
        ViewIdUtils.ensureViewId(closeContainer);
        int closeContainerId = closeContainer.getId();

        ConstraintLayout.LayoutParams closeContainerLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        closeContainerLayoutParams.leftToLeft = cContainerId;
        closeContainerLayoutParams.topToTop = cContainerId;
        closeContainerLayoutParams.bottomToBottom = cContainerId;
        // Sets a MATCH_CONSTRAINT width at 0.15 of the header, with only the left edge
        // constrained, so the box sits at the left end of the row.
        closeContainerLayoutParams.matchConstraintPercentWidth = 0.15f;
        constraintLayout.addView(closeContainer, closeContainerLayoutParams);

        closeIcon = new ImageView(getContext());
        closeIcon.setImageResource(R.drawable.home_close);
        ViewIdUtils.ensureViewId(closeIcon);
        int closeIconId = closeIcon.getId();
        ConstraintLayout.LayoutParams closeIconLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        closeIconLayoutParams.leftToLeft = closeContainerId;
        closeIconLayoutParams.topToTop = closeContainerId;
        closeIconLayoutParams.bottomToBottom = closeContainerId;
        closeIconLayoutParams.matchConstraintPercentWidth = 0.35f;
        // With 'W,1:1', the width follows the height, which is the container height minus the
        // 7-unit top and bottom margins, so the icon is square.
        closeIconLayoutParams.dimensionRatio = "W,1:1";
        closeIconLayoutParams.leftMargin = (int) (10 * density);
        closeIconLayoutParams.topMargin = (int) (7 * density);
        closeIconLayoutParams.bottomMargin = (int) (7 * density);
        closeContainer.addView(closeIcon, closeIconLayoutParams);


        //
        // 刷新
        //

        refreshContainer = new ConstraintLayout(getContext());
        ViewIdUtils.ensureViewId(refreshContainer);
        int refreshContainerId = refreshContainer.getId();

        ConstraintLayout.LayoutParams refreshContainerLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Mirrors the close container at the right edge: the same 0.15 width and square 0.35 icon,
        // with the 10-unit margin on the right instead of the left.
        refreshContainerLayoutParams.rightToRight = cContainerId;
        refreshContainerLayoutParams.topToTop = cContainerId;
        refreshContainerLayoutParams.bottomToBottom = cContainerId;
        refreshContainerLayoutParams.matchConstraintPercentWidth = 0.15f;
        constraintLayout.addView(refreshContainer, refreshContainerLayoutParams);

        refreshIcon = new ImageView(getContext());
        refreshIcon.setImageResource(R.drawable.home_refresh);
        ViewIdUtils.ensureViewId(refreshIcon);
        int refreshIconId = refreshIcon.getId();
        ConstraintLayout.LayoutParams refreshIconLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        refreshIconLayoutParams.rightToRight = refreshContainerId;
        refreshIconLayoutParams.topToTop = refreshContainerId;
        refreshIconLayoutParams.bottomToBottom = refreshContainerId;
        refreshIconLayoutParams.matchConstraintPercentWidth = 0.35f;
        refreshIconLayoutParams.dimensionRatio = "W,1:1";
        refreshIconLayoutParams.rightMargin = (int) (10 * density);
        refreshIconLayoutParams.topMargin = (int) (7 * density);
        refreshIconLayoutParams.bottomMargin = (int) (7 * density);
        refreshContainer.addView(refreshIcon, refreshIconLayoutParams);


        //
        // 标题
        //

        TextView titleTextView = new TextView(getContext());
        ViewIdUtils.ensureViewId(titleTextView);
        titleTextView.setText(R.string.device_connect);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(16);

        ConstraintLayout.LayoutParams titleLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT
        );
        // Stretches the title between the two side containers, so its centred text sits midway
        // between close and refresh.
        titleLayoutParams.leftToRight = closeContainerId;
        titleLayoutParams.rightToLeft = refreshContainerId;
        titleLayoutParams.topToTop = cContainerId;
        titleLayoutParams.bottomToBottom = cContainerId;
        titleLayoutParams.topMargin = (int) (7 * density);
        constraintLayout.addView(titleTextView, titleLayoutParams);


        //
        // 波纹背景
        //

        ConstraintLayout cWave = new ConstraintLayout(getContext());
        ViewIdUtils.ensureViewId(cWave);
        int cWaveId = cWave.getId();

        ConstraintLayout.LayoutParams cWaveLayoutParams = new LayoutParams(
                LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        // Places the wave area below the header, centred across the card, with a 0.3 width
        // percent; 'H,1:1' makes the height follow the width, so on a 300 px wide card the area is
        // 90 x 90 px.
        cWaveLayoutParams.leftToLeft = viewId;
        cWaveLayoutParams.rightToRight = viewId;
        cWaveLayoutParams.topToBottom = cContainerId;
        cWaveLayoutParams.topMargin = (int) (7 * density);
        cWaveLayoutParams.matchConstraintPercentWidth = 0.3f;
        cWaveLayoutParams.dimensionRatio = "H,1:1";
        this.addView(cWave, cWaveLayoutParams);

        // 添加波纹图层和蓝牙图标

        waveView = new JXCircleWaveView(getContext());
        ViewIdUtils.ensureViewId(waveView);
        // The wave view fills the area; the Bluetooth icon is added after it, so it draws on top.
        cWave.addView(waveView, new LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        ImageView bleImageView = new ImageView(getContext());
        ViewIdUtils.ensureViewId(bleImageView);
        bleImageView.setImageResource(R.drawable.home_ble);

        ConstraintLayout.LayoutParams bleIvLayoutParams = new LayoutParams(
                LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT
        );
        bleIvLayoutParams.leftToLeft = cWaveId;
        bleIvLayoutParams.rightToRight = cWaveId;
        bleIvLayoutParams.topToTop = cWaveId;
        bleIvLayoutParams.bottomToBottom = cWaveId;
        // The icon is 0.4 of the wave area's width, centred by all four constraints and kept
        // square: in a 90 px area it is 36 px.
        bleIvLayoutParams.matchConstraintPercentWidth = 0.4f;
        bleIvLayoutParams.dimensionRatio = "W,1:1";
        cWave.addView(bleImageView, bleIvLayoutParams);

        //
        // 底部按钮的容器，设置间距、处理位置
        //

        ConstraintLayout cButton = new ConstraintLayout(getContext());
        ViewIdUtils.ensureViewId(cButton);
        int cButtonId = cButton.getId();
        // Pins this container to the card's bottom; the 5-unit top and 8-unit bottom padding space
        // the button away from the list and from the card edge.
        cButton.setPadding(0, (int) (5 * density), 0, (int) (8 * density));

        ConstraintLayout.LayoutParams cButtonLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cButtonLayoutParams.leftToLeft = viewId;
        cButtonLayoutParams.rightToRight = viewId;
        cButtonLayoutParams.bottomToBottom = viewId;
        this.addView(cButton, cButtonLayoutParams);

        connectButton = new Button(getContext());
        ViewIdUtils.ensureViewId(connectButton);

        // Starts hidden until setConnectButtonVisible(true). INVISIBLE still takes up space, so
        // the list above keeps the same bottom edge when the button appears.
        connectButton.setVisibility(INVISIBLE);

        connectButton.setGravity(Gravity.CENTER);
        connectButton.setTextSize(12);
        // Removing the state list animator drops the default press elevation animation and its
        // shadow.
        connectButton.setStateListAnimator(null);


        ConstraintLayout.LayoutParams buttonLayoutParams = new LayoutParams(
                LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        buttonLayoutParams.leftToLeft = cButtonId;
        buttonLayoutParams.rightToRight = cButtonId;
        buttonLayoutParams.topToTop = cButtonId;
        buttonLayoutParams.bottomToBottom = cButtonId;
        buttonLayoutParams.matchConstraintPercentWidth = 0.6f;
        // Sets a fixed 36-unit height over the MATCH_CONSTRAINT height given above, so the wrapped
        // container is 5 + 36 + 8 units tall.
        buttonLayoutParams.height = (int) (36 * density);
        cButton.addView(connectButton, buttonLayoutParams);

        // 为按钮单独设置背景drawable

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The stroke width of 1 is raw pixels and is not scaled. The radius of 18 is half of the
        // 36-unit button height, which rounds both ends into semicircles.
        gradientDrawable.setStroke(1,
                this.getResources().getColor(R.color.gray));
        gradientDrawable.setCornerRadius(18 * density);
        gradientDrawable.setColor(this.getResources().getColor(R.color.white));
        connectButton.setBackground(gradientDrawable);

        //
        // 蓝牙设备列表
        //

        recyclerView = new RecyclerView(getContext());
        ViewIdUtils.ensureViewId(recyclerView);

        ConstraintLayout.LayoutParams rvLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        rvLayoutParams.leftToLeft = viewId;
        rvLayoutParams.rightToRight = viewId;
        rvLayoutParams.topToBottom = cWaveId;
        rvLayoutParams.bottomToTop = cButtonId;
        rvLayoutParams.leftMargin = (int) (10 * density);
        rvLayoutParams.rightMargin = (int) (10 * density);
        this.addView(recyclerView, rvLayoutParams);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(deviceAdapter);

        // 绑定点击事件
        bindClickListeners();
    }

    /**
     * 设置事件监听
     */
    public final void bindClickListeners() {

        // 关闭监听
        closeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler checks both the reference and its target, because the listener is
                // held weakly; a click with no live listener is ignored.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onCloseClick();
                }
            }
        });

        // 刷新监听
        refreshContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onRefreshClick();
                }
            }
        });

        // 底部按钮监听
        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onConnectClick();
                }
            }
        });
    }

    /**
     * Takes effect on the next updateDeviceList call; the list already shown is not trimmed.
     */
    public void setAppendMode(boolean appendMode) {
        this.appendMode = appendMode;
    }

    /**
     * All three wave methods do nothing before waveView exists and otherwise delegate to
     * JXCircleWaveView.
     */
    public void pauseWave() {
        if (waveView == null) {
            return;
        }
        // JXCircleWaveView.pause calls its drawable's restart.
        waveView.pause();
    }

    public void startWave() {
        if (waveView == null) {
            return;
        }
        waveView.start();
    }

    public void stopWave() {
        if (waveView == null) {
            return;
        }
        waveView.stop();
    }

    /**
     * 设置连接按钮显隐
     *
     * @param visible 是否显示
     */
    public void setConnectButtonVisible(boolean visible) {

        if (connectButton != null) {

            if (visible) {

                // Visibility is only written when it differs from the requested state.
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
     * 更新设备列表
     *
     * @param deviceModels 需要更新的设备列表
     */
    public void updateDeviceList(ArrayList<JXDeviceModel> deviceModels) {
        // In append mode a new list is stored and only the first device is kept: [A,
        // B, C] gives [A], and null or empty input gives an empty list. If an earlier non-append
        // update stored null, nothing is added here and the adapter receives null.
        if (this.appendMode) {
            // 此模式下只保留第一个设备
            if (this.deviceModels != null) {
                ArrayList<JXDeviceModel> kept = new ArrayList<>();
                if (deviceModels != null && deviceModels.size() > 0) {
                    kept.add(deviceModels.get(0));
                }
                this.deviceModels = kept;
            }
        } else {
            // Stores the caller's list by reference, without copying, so any later change the
            // caller makes to it shows through getDeviceModelArray.
            this.deviceModels = deviceModels;
        }
        // Both branches end here, so the adapter always gets the same list that
        // getDeviceModelArray returns.
        this.deviceAdapter.setDevices(this.deviceModels);
    }

    /**
     * 设置连接按钮文案
     *
     * @param text 文案
     */
    public void setConnectButtonText(String text) {
        if (connectButton != null) {
            connectButton.setText(text);
        }
    }

    /**
     * 获取设备数组
     *
     * @return 设备数组
     */
    public ArrayList<JXDeviceModel> getDeviceModelArray() {
        // Returns the stored list itself, not a copy; after a non-append update with null, this is
        // null.
        return this.deviceModels;
    }

    /**
     * 设置搜索列表监听
     *
     * @param listener 监听
     */
    public void setInterfaceListener(SearchListener listener) {
        // Replaces any earlier listener. The reference is weak, so the caller must keep its own
        // strong reference or callbacks stop once the listener is collected; passing null silences
        // all callbacks.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onItemClick(int position, JXDeviceModel device) {
        if (listenerRef != null && listenerRef.get() != null) {
            // A tap on a list item, passed on with the same position and device.
            listenerRef.get().onDeviceClick(position, device);
        }
    }

    @Override
    public void onConnectClick(int position, JXDeviceModel device) {
        if (listenerRef != null && listenerRef.get() != null) {
            // The adapter's per-item connect event is reported as onDeviceLongClick, which is
            // separate from onConnectClick() fired by the bottom button.
            listenerRef.get().onDeviceLongClick(position, device);
        }
    }

    /**
     * 搜索监听器
     */
    public interface SearchListener {

        /**
         * 点击关闭
         */
        void onCloseClick();

        /**
         * 点击连接按钮
         */
        void onConnectClick();

        /**
         * 点击设备项
         */
        void onDeviceClick(int position, JXDeviceModel jxDeviceModel);

        /**
         * 点击刷新
         */
        void onRefreshClick();

        /**
         * Called by onConnectClick(int, JXDeviceModel) when the adapter reports a per-item connect
         * event.
         */
        void onDeviceLongClick(int position, JXDeviceModel jxDeviceModel);
    }
}
