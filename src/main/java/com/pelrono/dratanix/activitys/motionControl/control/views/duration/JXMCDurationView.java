/*
 * Panel for choosing a shooting duration. initScreenMetrics creates and initialises an
 * IntervalPresets, and onInit inflates the layout, binds its views with ButterKnife, attaches it
 * and fills the slider from those presets, so initScreenMetrics must run before onInit. Choosing a
 * slider item turns the preset tag from milliseconds into seconds. btnStart passes positionData
 * and that duration to the weakly held listener, and top_recall asks it to recall.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.duration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motionControl.control.views.base.JXMCBaseMtlView;
import com.pelrono.dratanix.components.regularSliderView.JXRegularSliderView;

import interval.IntervalPresets;
import slider.SliderItemData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXMCDurationView extends JXMCBaseMtlView implements
        JXRegularSliderView.OnItemSelectListener {

    @BindView(R.id.top_recall)
    public TextView top_recall;
    /**
     * Held weakly so the panel does not keep the listener alive; every use checks for null, and a
     * collected listener simply gets no callback.
     */
    public WeakReference<DurationListener> listenerRef;
    @BindView(R.id.regularSliderView)
    public JXRegularSliderView regularSliderView;
    @BindView(R.id.btnStart)
    public Button btnStart;
    /**
     * Seconds passed to onDurationStartClicked. Stays 30 until a slider item is selected.
     */
    public int duration = 30;
    public IntervalPresets presenter;
    public Unbinder unbinder;
    /**
     * Stays null when one of the first two constructors is used, and is then passed on as null.
     */
    public ArrayList<Byte> positionData;

    public JXMCDurationView(@NonNull Context context) {
        super(context);
        initView();
    }

    public JXMCDurationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * positionData is only stored and handed to onDurationStartClicked unchanged.
     */
    public JXMCDurationView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<Byte> positionData) {
        super(context, attrs);
        this.positionData = positionData;
        initView();
    }

    @Override
    public void initView() {
        // Needs top_recall and btnStart already bound by onInit; it runs from the base constructor
        // and again from this class's constructors, and setting the same listener twice just
        // replaces it.
        top_recall.setOnClickListener(this);
        btnStart.setOnClickListener(this);
    }

    @Override
    public void release() {
        // Requires initScreenMetrics to have created presenter.
        presenter.unregisterListeners();
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        presenter = new IntervalPresets();
        presenter.init(mContext);
    }

    @Override
    public void onInit() {

        // Inflated without a parent, so its layout params are built by hand before it is added.
        ConstraintLayout _v = (ConstraintLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.move_timelapse_duration_view, null);

        unbinder = ButterKnife.bind(this, _v);
        ConstraintLayout.LayoutParams lp = new
                ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // All four edges are constrained to viewId so the inflated content fills this layout.
        lp.leftToLeft = viewId;
        lp.bottomToBottom = viewId;
        lp.rightToRight = viewId;
        lp.topToTop = viewId;
        _v.setLayoutParams(lp);

        this.addView(_v);
        initSlider();
    }

    public final void initSlider() {
        // 设置item宽度（dp转px）
        int itemWidthPx = (int) (100 * density);
        regularSliderView.setItemWidth(itemWidthPx);
        // 设置选选中item回调
        regularSliderView.setOnItemSelectListener(this);

        // 设置数据
        regularSliderView.setData(presenter.getPresets());
    }

    //相对滑轨位置发生变化
    @Override
    public void onItemSelected(JXRegularSliderView sliderView, int selectedIndex, SliderItemData selectedItem) {
        // The tag at selectedIndex in getPresets must be an Integer of milliseconds, and that list
        // must match what setData received; 60000 gives 60 seconds, and integer division turns
        // 1500 into 1.
        duration = ((Integer) presenter.getPresets().get(selectedIndex).getTag())/1000;
    }

    public void setListener(DurationListener listener) {
        // Replaces any earlier listener.
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnStart) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onDurationStartClicked(positionData, duration);
            }
        }  else if (id == R.id.top_recall) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onRecall();
                }
        }
    }
    /**
     * onRecall follows a tap on top_recall. onDurationStartClicked follows btnStart and receives
     * the positions and the duration in seconds.
     */
    public interface DurationListener {
        void onRecall();
        void onDurationStartClicked(ArrayList<Byte> positionData, int duration);
    }
}
