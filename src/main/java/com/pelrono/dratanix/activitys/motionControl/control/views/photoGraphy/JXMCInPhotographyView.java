/*
 * Panel shown while a shooting run is in progress. initScreenMetrics creates a
 * PhotographyPresenter with this panel as its callback, and the five-argument constructor hands it
 * the positions and duration and starts it. Presenter progress moves the seek bar, and the other
 * presenter callbacks are forwarded to the weakly held PhotographyListener: onElapsedTick becomes
 * onTick, onComplete becomes onPositionsSent with positionData, and onMotionStarted becomes
 * onFinished. btnCancel cancels the run and reports onCancelled; top_recall stops it and reports
 * onMotionStarted.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.photoGraphy;

import android.content.Context;
import android.os.Build;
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
import com.pelrono.dratanix.activitys.motionControl.views.ForbidDragSeekBar;
import com.pelrono.dratanix.components.regularSliderView.JXRegularSliderView;

import slider.SliderItemData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXMCInPhotographyView extends JXMCBaseMtlView implements
        JXRegularSliderView.OnItemSelectListener, PhotographyPresenter.PhotographyCallback {

    @BindView(R.id.top_recall)
    public TextView top_recall;
    @BindView(R.id.seekBarInPhotography)
    public ForbidDragSeekBar seekBarInPhotography;
    @BindView(R.id.btnCancel)
    public Button btnCancel;
    public WeakReference<PhotographyListener> listenerRef;
    /**
     * Run length in seconds, handed to the presenter.
     */
    public int duration = 30;
    public PhotographyPresenter presenter;
    public Unbinder unbinder;
    public ArrayList<Byte> positionData;

    public interface PhotographyListener {
        void onTick();
        void onFinished();
        void onCancelled();
        void onMotionStarted();
        void onPositionsSent(ArrayList<Byte> list);
    }

    public JXMCInPhotographyView(@NonNull Context context) {
        super(context);
        initView();
    }

    public JXMCInPhotographyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * listenerRef is assigned before presenter.init, because init calls startMovement, which can
     * call back through this panel to the listener straight away.
     */
    public JXMCInPhotographyView(@NonNull Context context, @Nullable AttributeSet attrs,
                            ArrayList<Byte> positionData, int duration, PhotographyListener listenerRef) {
        super(context, attrs);
        this.positionData = positionData;
        this.duration = duration;
        this.listenerRef = new WeakReference<>(listenerRef);

        // The presenter exists here only if the superclass constructor already ran
        // initScreenMetrics; positions and duration must be set before init, as startMovement
        // reads both.
        if (presenter != null) {
            presenter.setPositionData(positionData);
            presenter.setDuration(duration);
            presenter.init(mContext);
        }
        initView();
    }

    @Override
    public void initView() {
        // Needs the views bound by onInit; runs from the base constructor and again from this
        // class's constructors.
        top_recall.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void release() {
        // Requires initScreenMetrics to have created presenter.
        presenter.unregisterListeners();
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        presenter = new PhotographyPresenter();
        presenter.setListener(this);
    }

    @Override
    public void onInit() {

        ConstraintLayout _v = (ConstraintLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.move_timelapse_in_photography_view, null);

        unbinder = ButterKnife.bind(this, _v);
        ConstraintLayout.LayoutParams lp = new
                ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = viewId;
        lp.bottomToBottom = viewId;
        lp.rightToRight = viewId;
        lp.topToTop = viewId;
        _v.setLayoutParams(lp);

        this.addView(_v);
        initSeekBar();
    }

    public final void initSeekBar() {
        // The bar only shows progress: it starts at 0 and is made non-clickable, unselected and
        // unfocusable.
        seekBarInPhotography.setProgress(0);
        seekBarInPhotography.setClickable(false);
        seekBarInPhotography.setSelected(false);
        seekBarInPhotography.setFocusable(false);

        // 如需兼容8.0+，需调用下面这两个方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setMin exists only from API 26; below it the ProgressBar default max of 100 already
            // matches the 0 to 100 percentage that onProgress delivers.
            seekBarInPhotography.setMin(0);
            seekBarInPhotography.setMax(100);
            // setProgress方法已在上面设置
        }
    }

    public void recallShooting() {
        presenter.stopShooting();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onMotionStarted();
        }
    }

    @Override
    public void onElapsedTick() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTick();
        }
    }

    @Override
    public void onComplete() {
        if (listenerRef != null && listenerRef.get() != null) {
            // Passes back the same positionData list this panel was built with.
            listenerRef.get().onPositionsSent(positionData);
        }
    }

    @Override
    public void onMotionStarted() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onFinished();
        }
    }

    @Override
    public void onProgress(int progress) {
        // progress is a whole percentage from 0 to 100, computed by the presenter's timer.
        seekBarInPhotography.setProgress(progress);
    }

    //相对滑轨位置发生变化
    @Override
    public void onItemSelected(JXRegularSliderView sliderView, int selectedIndex, SliderItemData selectedItem) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel stops the presenter first, whether or not a listener is still alive.
        if (id == R.id.btnCancel) {
            presenter.cancelShooting();
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCancelled();
            }
        }  else if (id == R.id.top_recall) {
            recallShooting();
        }
    }
}
