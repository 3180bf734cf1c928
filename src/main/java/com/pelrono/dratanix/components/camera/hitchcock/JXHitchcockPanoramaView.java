/*
 * Builds a dialog-style panel, entirely in code in onInit, with two 0–100 seek bars for a start
 * and end position, a slider of selectable items and a yellow start button. Seek bar moves go to a
 * weakly held PanoramaListener as start or end progress events. The button reads both progress
 * values and the slider's current item, then reports either a capture or that no item is selected.
 * onInit must run before resetProgress, startCapture or the position getters, because they read
 * the seek bar and slider fields it assigns.
 */
package com.pelrono.dratanix.components.camera.hitchcock;

import app.gl.Logger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.regularSliderView.JXRegularSliderView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.util.ViewRotationUtils;

import slider.SliderItemData;

public class JXHitchcockPanoramaView extends JXBaseConstraintLayout implements JXRegularSliderView.OnItemSelectListener {
    public static final String TAG = JXHitchcockPanoramaView.class.getSimpleName();

    /**
     * Callbacks the panel sends out; maxValue comes with each progress value so the receiver can
     * scale it, e.g. 25 of 100 is a quarter of the range.
     */
    public static interface PanoramaListener {

        void onStartProgressChanged(int progress, int maxValue);

        void onEndProgressChanged(int progress, int maxValue);

        void onCapture(int startValue, int endValue, SliderItemData selectedItem);

        /**
         * Sent instead of onCapture when the slider reports a negative index or no item at that
         * index.
         */
        void onNoPositionSelected();
    }

    /**
     * Held weakly, so the caller must keep its own strong reference or callbacks silently stop;
     * every send checks both the reference and its target for null.
     */
    public WeakReference<PanoramaListener> listener;
    public SeekBar                startSeekBar;
    public SeekBar                endSeekBar;
    public JXRegularSliderView sliderView;

    public JXHitchcockPanoramaView(@NonNull Context context) {
        this(context, null);
    }

    public JXHitchcockPanoramaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Single source of the seek bar range, used for setMax, the default end position (100 / 2 =
     * 50) and the maxValue passed to listeners.
     */
    public int getMaxSeekBarValue() {
        return 100;
    }

    /**
     * Each call returns a new listener that tells the two bars apart by identity against the
     * fields, so events from a bar not yet stored in a field are dropped.
     */
    public final SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int maxValue = JXHitchcockPanoramaView.this.getMaxSeekBarValue();
                if (seekBar == startSeekBar) {
                    if (listener != null &&  listener.get() != null) {
                        listener.get().onStartProgressChanged(progress, maxValue);
                    }
                } else if (seekBar == endSeekBar) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onEndProgressChanged(progress, maxValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }

    public final OnClickListener createStartClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                JXHitchcockPanoramaView.this.startCapture();
            }
        };
    }

    /**
     * Start goes back to 0 and end to half the range, 50; each value that differs from the current
     * progress fires the matching progress callback.
     */
    public void resetProgress() {
        this.startSeekBar.setProgress(0);
        this.endSeekBar.setProgress(this.getMaxSeekBarValue() / 2);
    }

    @Override
    public void onItemSelected(JXRegularSliderView view, int index, SliderItemData item) {
        Logger.log(TAG, "拍摄时间 "+index);
    }

    /**
     * Progress is read before the selection is checked, and both failure cases, a negative index
     * and a null item, lead to the same onNoPositionSelected.
     */
    public void startCapture() {
        int startProgress = this.startSeekBar.getProgress();
        int endProgress = this.endSeekBar.getProgress();
        int index = this.sliderView.getCurrentSelectPosition();
        if (index < 0) {
            if (this.listener != null && this.listener.get() != null) {
                this.listener.get().onNoPositionSelected();
            }

        } else {
            SliderItemData item = this.sliderView.getSelectModelAt(index);
            if (item == null) {
                if (this.listener != null && this.listener.get() != null) {
                    this.listener.get().onNoPositionSelected();
                }

            } else {
                if (this.listener != null && this.listener.get() != null) {
                    this.listener.get().onCapture(startProgress, endProgress, item);
                }

            }
        }
    }

    /**
     * Ignored until onInit has created the slider.
     */
    public void setPositionList(List<SliderItemData> items) {
        if (this.sliderView != null) {
            this.sliderView.setData(items);
        }
    }

    /**
     * Passing null stores an empty reference, which turns off all callbacks.
     */
    public void setListener(PanoramaListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public int getEndPositionValue() {
        return this.endSeekBar.getProgress();
    }

    public int getStartPositionValue() {
        return this.startSeekBar.getProgress();
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        // The title is centred across the root, whose own id viewId anchors its left, top and
        // right constraints.
        this.applyDefaultDialogStyle();
        TextView topTitle = new TextView(this.getContext());
        topTitle.setText(this.getContext().getText(R.string.camera_funcTextMenu_hitchcock));
        topTitle.setTextColor(this.getResources().getColor(R.color.white));
        topTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        ViewRotationUtils.ensureViewId(topTitle);
        int topTitleId = topTitle.getId();
        this.addView(topTitle);
        ConstraintLayout.LayoutParams topTitleLayoutParam =
            new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        topTitleLayoutParam.leftToLeft = viewId;
        topTitleLayoutParam.topToTop = viewId;
        topTitleLayoutParam.rightToRight = viewId;
        // Pixel margins scale dp by density; at density 3.0, 7 dp becomes 21 px, and the int cast
        // drops any fraction.
        topTitleLayoutParam.topMargin = (int) (density * 7.0F);
        topTitle.setLayoutParams(topTitleLayoutParam);

        // contentLayout spans the root's width minus 10 dp on each side (MATCH_CONSTRAINT between
        // left and right) and sits between the title and the root's bottom. Every control below
        // stacks inside it, each constrained to the bottom of the one before.
        ConstraintLayout contentLayout = new ConstraintLayout(this.getContext());
        ViewRotationUtils.ensureViewId(contentLayout);
        int contentLayoutId = contentLayout.getId();
        this.addView(contentLayout);
        ConstraintLayout.LayoutParams contentLayoutParam =
            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParam.leftToLeft = viewId;
        contentLayoutParam.topToBottom = topTitleId;
        contentLayoutParam.rightToRight = viewId;
        contentLayoutParam.bottomToBottom = viewId;
        contentLayoutParam.topMargin = (int) (density * 7.0F);
        contentLayoutParam.leftMargin = (int) (density * 10.0F);
        contentLayoutParam.rightMargin = (int) (density * 10.0F);
        contentLayout.setLayoutParams(contentLayoutParam);

        // One height, 35 dp, shared by both seek bars and the slider.
        int seekBarHeight = (int) (density * 35.0F);
        TextView startPositionTitle = new TextView(this.getContext());
        startPositionTitle.setText(this.getContext().getText(R.string.hitchcock_startlocal));
        startPositionTitle.setTextColor(this.getResources().getColor(R.color.white));
        startPositionTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewRotationUtils.ensureViewId(startPositionTitle);
        int startPositionTitleId = startPositionTitle.getId();
        contentLayout.addView(startPositionTitle);
        ConstraintLayout.LayoutParams startPositionTitleLayoutParams =
            new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        startPositionTitleLayoutParams.leftToLeft = contentLayoutId;
        startPositionTitleLayoutParams.topToTop = contentLayoutId;
        startPositionTitleLayoutParams.topMargin = (int) (density * 7.0F);
        startPositionTitle.setLayoutParams(startPositionTitleLayoutParams);

        SeekBar startSeekBar = new SeekBar(this.getContext());
        ViewRotationUtils.ensureViewId(startSeekBar);
        int startSeekBarId = startSeekBar.getId();
        startSeekBar.setMax(this.getMaxSeekBarValue());
        startSeekBar.setOnSeekBarChangeListener(this.createSeekBarListener());
        contentLayout.addView(startSeekBar);
        // Stored after the listener is attached; no progress change happens in between, so the
        // listener's identity check misses no event.
        this.startSeekBar = startSeekBar;
        ConstraintLayout.LayoutParams startSeekBarLayoutParams =
            new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                   seekBarHeight);
        startSeekBarLayoutParams.leftToLeft = contentLayoutId;
        startSeekBarLayoutParams.rightToRight = contentLayoutId;
        startSeekBarLayoutParams.topToBottom = startPositionTitleId;
        startSeekBarLayoutParams.topMargin = (int) (density * 3.0F);
        startSeekBar.setLayoutParams(startSeekBarLayoutParams);

        TextView endPositionTitle = new TextView(this.getContext());
        endPositionTitle.setText(this.getContext().getText(R.string.hitchcock_endlocal));
        endPositionTitle.setTextColor(this.getResources().getColor(R.color.white));
        endPositionTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewRotationUtils.ensureViewId(endPositionTitle);
        int endPositionTitleId = endPositionTitle.getId();
        contentLayout.addView(endPositionTitle);
        ConstraintLayout.LayoutParams endPositionTitleLayoutParams =
            new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        endPositionTitleLayoutParams.leftToLeft = contentLayoutId;
        endPositionTitleLayoutParams.topToBottom = startSeekBarId;
        endPositionTitleLayoutParams.topMargin = (int) (density * 7.0F);
        endPositionTitle.setLayoutParams(endPositionTitleLayoutParams);
        SeekBar endPositionSeekBar = new SeekBar(this.getContext());
        ViewRotationUtils.ensureViewId(endPositionSeekBar);
        int endPositionTitleSeekBarId = endPositionSeekBar.getId();
        endPositionSeekBar.setMax(this.getMaxSeekBarValue());
        endPositionSeekBar.setOnSeekBarChangeListener(this.createSeekBarListener());
        contentLayout.addView(endPositionSeekBar);
        // Assigned before the default progress below is set, so that change is recognised as
        // coming from the end bar.
        this.endSeekBar = endPositionSeekBar;
        ConstraintLayout.LayoutParams endPositionSeekBarLayoutParams =
            new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                   seekBarHeight);
        endPositionSeekBarLayoutParams.leftToLeft = contentLayoutId;
        endPositionSeekBarLayoutParams.rightToRight = contentLayoutId;
        endPositionSeekBarLayoutParams.topToBottom = endPositionTitleId;
        endPositionSeekBarLayoutParams.topMargin = (int) (density * 3.0F);
        endPositionSeekBar.setLayoutParams(endPositionSeekBarLayoutParams);

        // Because endSeekBar is already assigned, this fires onEndProgressChanged(50, 100) if a
        // listener is already set; the start bar stays at its default 0.
        this.endSeekBar.setProgress(this.getMaxSeekBarValue() / 2);

        TextView durationText = new TextView(this.getContext());
        durationText.setText(this.getContext().getText(R.string.move_delay_shooting));
        durationText.setTextColor(this.getResources().getColor(R.color.white));
        durationText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewRotationUtils.ensureViewId(durationText);
        int durationTextId = durationText.getId();
        contentLayout.addView(durationText);
        ConstraintLayout.LayoutParams durationTextLayoutParams =
            new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        durationTextLayoutParams.leftToLeft = contentLayoutId;
        durationTextLayoutParams.topToBottom = endPositionTitleSeekBarId;
        durationTextLayoutParams.topMargin = (int) (density * 7.0F);
        durationText.setLayoutParams(durationTextLayoutParams);

        JXRegularSliderView sliderView = new JXRegularSliderView(this.getContext());
        int sliderViewId = sliderView.getId();
        contentLayout.addView(sliderView);
        // Each slider item is 60 dp wide.
        int sliderItemWidth = (int) (density * 60.0F);
        sliderView.setItemWidth(sliderItemWidth);
        this.sliderView = sliderView;
        ConstraintLayout.LayoutParams sliderViewLayoutParam =
            new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                   seekBarHeight);
        sliderViewLayoutParam.leftToLeft = contentLayoutId;
        sliderViewLayoutParam.rightToRight = contentLayoutId;
        sliderViewLayoutParam.topToBottom = durationTextId;
        sliderViewLayoutParam.topMargin = (int) (density * 3.0F);
        sliderView.setLayoutParams(sliderViewLayoutParam);

        // onItemSelected only logs the index; the selection that counts is read from the slider
        // when the button is pressed.
        sliderView.setOnItemSelectListener(this);

        Button startCapture = new Button(this.getContext());
        startCapture.setText(this.getContext().getText(R.string.move_delay_start));
        startCapture.setTextColor(this.getResources().getColor(R.color.black));
        contentLayout.addView(startCapture);
        ConstraintLayout.LayoutParams startCaptureLayoutParam =
            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                                   ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        startCaptureLayoutParam.leftToLeft = contentLayoutId;
        startCaptureLayoutParam.rightToRight = contentLayoutId;
        startCaptureLayoutParam.topToBottom = sliderViewId;
        startCaptureLayoutParam.bottomToBottom = contentLayoutId;
        startCaptureLayoutParam.topMargin = (int) (density * 7.0F);
        startCaptureLayoutParam.bottomMargin = (int) (density * 10.0F);
        // The constructor asks for a MATCH_CONSTRAINT height, but this line overwrites it with a
        // fixed 40 dp, so the button stays 40 dp tall while anchored to the bottom with a 10 dp
        // margin.
        startCaptureLayoutParam.height = (int) (density * 40.0F);
        startCapture.setLayoutParams(startCaptureLayoutParam);
        // A rounded rectangle with a 10 dp corner radius in the theme yellow replaces the default
        // button background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(density * 10.0F);
        drawable.setColor(this.getResources().getColor(R.color.appThemeYellow));
        startCapture.setBackground(drawable);
        // Clicks take the same path as a direct call to startCapture.
        startCapture.setOnClickListener(this.createStartClickListener());
    }

}
