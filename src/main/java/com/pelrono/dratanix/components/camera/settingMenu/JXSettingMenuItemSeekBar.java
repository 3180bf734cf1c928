/*
 * Shows a labelled slider row: a title on the left, then a numeric readout and a SeekBar in a
 * right-hand container. The slider's events are forwarded to an OnSeekListener together with the
 * row's configure type, so one listener can serve several rows. Callbacks start only once
 * setConfigureType has registered this view on the SeekBar, which onInit must already have
 * created. setRange and setValue keep the slider's bounds and progress in step with outside state.
 */
package com.pelrono.dratanix.components.camera.settingMenu;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

import ui.fragments.LayoutParamsFactory;

public class JXSettingMenuItemSeekBar extends JXBaseConstraintLayout implements SeekBar.OnSeekBarChangeListener {
    public TextView valueView;
    public TextView titleView;
    public SeekBar seekBar;
    /**
     * Can be null; each callback checks it before forwarding.
     */
    public OnSeekListener listener;
    public int configureType;

    public JXSettingMenuItemSeekBar(@NonNull Context context) {
        super(context);
    }

    public JXSettingMenuItemSeekBar(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Registering this view as the SeekBar's change listener happens only here, so a row whose
     * type is never set sends no events. The type is also stored as the SeekBar's tag.
     */
    public void setConfigureType(int configureType) {
        this.configureType = configureType;
        this.seekBar.setTag(this.configureType);
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    public void setSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps the value into [min, max]. With min 0 and max 100, a value of 150 becomes 100 and a
     * value of -5 becomes 0. If the progress already equals the clamped value, neither the bar nor
     * the readout changes.
     */
    public void setValue(int value) {
        // SeekBar.getMin exists only from API 26 (O); on older versions the minimum is taken as 0.
        int min = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? this.seekBar.getMin() : 0;
        int max = Math.min(this.seekBar.getMax(), value);
        int v = Math.max(min, max);
        if (this.seekBar.getProgress() == v) {
            return;
        }
        this.seekBar.setProgress(v);
        valueView.setText(String.valueOf(v));
    }

    /**
     * Does nothing before onInit has created the SeekBar. Each bound is written only when it
     * differs, and the minimum only on API 26 and later.
     */
    public void setRange(int min, int max) {
        if (this.seekBar == null) {
            return;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.seekBar.getMin() != min) {
                this.seekBar.setMin(min);
            }

            if (this.seekBar.getMax() != max) {
                this.seekBar.setMax(max);
            }
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public int getConfigureType() {
        return this.configureType;
    }

    /**
     * Updates the readout on every change, whether it comes from the user or from setProgress;
     * isUser lets the listener tell the two apart.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
        valueView.setText(String.valueOf(progress));

        if (listener!=null) {
            listener.onSeekChanged(configureType, seekBar, seekBar.getProgress(), isUser);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener!=null) {
            listener.onSeekStart(configureType, seekBar, seekBar.getProgress());
        }
    }

    /**
     * Reports the bounds in force when the drag ends, so the listener can interpret the final
     * progress against them.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        int minValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? this.seekBar.getMin() : 0;
        int maxValue = this.seekBar.getMax();
        if (listener!=null) {
            listener.onSeekStop(configureType, seekBar, seekBar.getProgress(), minValue, maxValue);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        final ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        final ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.create(constraintLayout, 0, 0);
        layoutParams.topToTop = viewId;
        layoutParams.bottomToBottom = viewId;
        layoutParams.rightToRight = viewId;
        // The slider container takes the right 60% of the row's width at full height.
        layoutParams.matchConstraintPercentWidth = 0.6f;
        layoutParams.matchConstraintPercentHeight = 1.0f;
        addView(constraintLayout, layoutParams);

        final int constraintLayoutId = constraintLayout.getId();

        final SeekBar seekBar = new SeekBar(getContext());
        ViewRotationUtils.ensureViewId(seekBar);
        this.seekBar = seekBar;
        seekBar.setProgress(0);
        final int seekBarId = seekBar.getId();
        final ConstraintLayout.LayoutParams seekBarParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        seekBarParams.topToTop = constraintLayoutId;
        seekBarParams.bottomToBottom = constraintLayoutId;
        seekBarParams.rightToRight = constraintLayoutId;
        // Inside the container, the SeekBar fills the right 82% and the readout fills the space to
        // its left.
        seekBarParams.matchConstraintPercentWidth = 0.82f;
        seekBarParams.matchConstraintPercentHeight = 1.0f;
        constraintLayout.addView(seekBar, seekBarParams);

        final TextView textView = new TextView(getContext());
        valueView = textView;
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(R.color.white));
        final ConstraintLayout.LayoutParams valueParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        valueParams.topToTop = constraintLayoutId;
        valueParams.bottomToBottom = constraintLayoutId;
        valueParams.leftToLeft = constraintLayoutId;
        valueParams.rightToLeft = seekBarId;
        constraintLayout.addView(textView, valueParams);

        final TextView titleView = new TextView(getContext());
        ViewRotationUtils.ensureViewId(titleView);
        this.titleView = titleView;
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(getResources().getColor(R.color.white));
        final ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topToTop = viewId;
        titleParams.bottomToBottom = viewId;
        titleParams.leftToLeft = viewId;
        titleParams.rightToLeft = constraintLayoutId;
        // The title is constrained to the left of the container, so it gets the row's left part;
        // the margin is 10 dp.
        titleParams.matchConstraintPercentWidth = 0.38f;
        titleParams.leftMargin = (int) (density * 10.0f);
        addView(titleView, titleParams);
    }

    /**
     * Each method receives the configure type first, so that a shared listener can tell the rows
     * apart.
     */
    public interface OnSeekListener {
        void onSeekChanged(int configureType, SeekBar seekBar, int progress, boolean isUser);
        void onSeekStart(int configureType, SeekBar seekBar, int progress);
        void onSeekStop(int configureType, SeekBar seekBar, int progress, int minValue, int maxValue);
    }
}
