/*
 * Builds in code a panel titled with the Hitchcock label: a start-position seek bar, an
 * end-position seek bar, a delay-time slider and a yellow start button, stacked top to bottom
 * inside a padded container. Both seek bars run from 0 to getMaxSeekBarValue, and every change
 * reaches the weakly held callback along with that maximum. A press of the start button reads both
 * bar positions and the slider's current item. It then reports either onStartShooting or
 * onNoSelection. The seek bar and slider fields stay null until initViews runs, and the getters,
 * resetPositions and onStartClicked use them without checks.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.hitchcock.hitchcock;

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
import com.pelrono.dratanix.components.publicAbout.regularSliderView.JXRegularSliderView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.slider.LogHelper;
import app.slider.SliderItem;
import views.ViewHelper;

public class JXHitchcockPanoramaView extends JXBaseConstraintLayout implements JXRegularSliderView.OnItemSelectedListener {
    public static final String TAG = JXHitchcockPanoramaView.class.getSimpleName();

    /**
     * Weak, so each use checks both the reference and its target; after the callback is collected,
     * events are dropped.
     */
    public WeakReference<PanoramaCallback> listener;

    /**
     * The seek bar listener compares against this field and endSeekBar to tell which bar moved.
     */
    public SeekBar startSeekBar;

    public SeekBar endSeekBar;

    /**
     * setSliderItems and onStartClicked use this field; the local variable of the same name in
     * initViews is what assigns it.
     */
    public JXRegularSliderView sliderView;

    public JXHitchcockPanoramaView(@NonNull Context context) {
        this(context, null);
    }

    public JXHitchcockPanoramaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        prepareViews();

        TextView title = new TextView(getContext());
        title.setText(getContext().getText(R.string.camera_funcTextMenu_hitchcock));
        title.setTextColor(getResources().getColor(R.color.white));
        title.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // The id is read after assignId and used as the constraint target, so the container below
        // can sit under the title.
        ViewHelper.assignId(title);
        int titleId = title.getId();
        addView(title);
        ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.leftToLeft = parentId;
        layoutParams1.topToTop = parentId;
        layoutParams1.rightToRight = parentId;
        layoutParams1.topMargin = (int) (7 * density);
        title.setLayoutParams(layoutParams1);

        ConstraintLayout container = new ConstraintLayout(getContext());
        ViewHelper.assignId(container);
        int containerId = container.getId();
        addView(container);
        // A width of 0 with left and right constraints makes the container span the parent minus
        // 10 dp on each side. It sits 7 dp below the title and is pinned to the parent's bottom.
        ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.leftToLeft = parentId;
        layoutParams2.topToBottom = titleId;
        layoutParams2.rightToRight = parentId;
        layoutParams2.bottomToBottom = parentId;
        layoutParams2.topMargin = (int) (7 * density);
        layoutParams2.leftMargin = (int) (10 * density);
        layoutParams2.rightMargin = (int) (10 * density);
        container.setLayoutParams(layoutParams2);

        // Shared height of both seek bars and the slider. For example, density 3 gives 105 px.
        int defaultHeight = (int) (35 * density);

        TextView title2 = new TextView(getContext());
        title2.setText(getContext().getText(R.string.hitchcock_startlocal));
        title2.setTextColor(getResources().getColor(R.color.white));
        title2.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        ViewHelper.assignId(title2);
        int title2Id = title2.getId();
        container.addView(title2);
        ConstraintLayout.LayoutParams layoutParams3 = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.leftToLeft = containerId;
        layoutParams3.topToTop = containerId;
        layoutParams3.topMargin = (int) (7 * density);
        title2.setLayoutParams(layoutParams3);

        SeekBar seekbar1 = new SeekBar(getContext());
        ViewHelper.assignId(seekbar1);
        int seekbar1Id = seekbar1.getId();
        // The maximum comes from getMaxSeekBarValue, so progress runs from 0 to 100, and 100 is
        // also the total the callback receives.
        seekbar1.setMax(getMaxSeekBarValue());
        // Each bar gets its own listener instance from the factory. startSeekBar is assigned just
        // below, before any user change can reach the identity check.
        seekbar1.setOnSeekBarChangeListener(createSeekBarListener());
        container.addView(seekbar1);
        startSeekBar = seekbar1;
        ConstraintLayout.LayoutParams layoutParams4 = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
        layoutParams4.leftToLeft = containerId;
        layoutParams4.rightToRight = containerId;
        layoutParams4.topToBottom = title2Id;
        layoutParams4.topMargin = (int) (3 * density);
        seekbar1.setLayoutParams(layoutParams4);

        TextView title3 = new TextView(getContext());
        title3.setText(getContext().getText(R.string.hitchcock_endlocal));
        title3.setTextColor(getResources().getColor(R.color.white));
        title3.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        ViewHelper.assignId(title3);
        int title3Id = title3.getId();
        container.addView(title3);
        ConstraintLayout.LayoutParams layoutParams5 = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.leftToLeft = containerId;
        layoutParams5.topToBottom = seekbar1Id;
        layoutParams5.topMargin = (int) (7 * density);
        title3.setLayoutParams(layoutParams5);

        SeekBar seekBar2 = new SeekBar(getContext());
        ViewHelper.assignId(seekBar2);
        int seekBar2Id = seekBar2.getId();
        seekBar2.setMax(getMaxSeekBarValue());
        seekBar2.setOnSeekBarChangeListener(createSeekBarListener());
        container.addView(seekBar2);
        endSeekBar = seekBar2;
        ConstraintLayout.LayoutParams layoutParams6 = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
        layoutParams6.leftToLeft = containerId;
        layoutParams6.rightToRight = containerId;
        layoutParams6.topToBottom = title3Id;
        layoutParams6.topMargin = (int) (3 * density);
        seekBar2.setLayoutParams(layoutParams6);
        // The end bar starts at half the maximum, 50, while the start bar keeps the SeekBar
        // default of 0; resetPositions restores the same pair.
        endSeekBar.setProgress(getMaxSeekBarValue() / 2);

        TextView title4 = new TextView(getContext());
        title4.setText(getContext().getText(R.string.move_delay_shooting));
        title4.setTextColor(getResources().getColor(R.color.white));
        title4.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        ViewHelper.assignId(title4);
        int title4Id = title4.getId();
        container.addView(title4);
        ConstraintLayout.LayoutParams layoutParams7 = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams7.leftToLeft = containerId;
        layoutParams7.topToBottom = seekBar2Id;
        layoutParams7.topMargin = (int) (7 * density);
        title4.setLayoutParams(layoutParams7);

        JXRegularSliderView sliderView = new JXRegularSliderView(getContext());
        int sliderViewId = sliderView.getId();
        container.addView(sliderView);
        // The argument is 60 scaled by density, for example 120 at density 2, so it changes with
        // the screen.
        sliderView.selectPosition((int) (60 * density));
        this.sliderView = sliderView;
        ConstraintLayout.LayoutParams layoutParams8 = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
        layoutParams8.leftToLeft = containerId;
        layoutParams8.rightToRight = containerId;
        layoutParams8.topToBottom = title4Id;
        layoutParams8.topMargin = (int) (3 * density);
        sliderView.setLayoutParams(layoutParams8);
        sliderView.setOnItemSelectedListener(this);

        Button button = new Button(getContext());
        button.setText(getContext().getText(R.string.move_delay_start));
        button.setTextColor(getResources().getColor(R.color.black));
        container.addView(button);
        // Created at 0 by 0, then given a fixed 40 dp height. A width of 0 with left and right
        // constraints spans the container. The bottom constraint and the 10 dp margin close the
        // container's chain of children.
        ConstraintLayout.LayoutParams layoutParams9 = new ConstraintLayout.LayoutParams(
                0, 0);
        layoutParams9.leftToLeft = containerId;
        layoutParams9.rightToRight = containerId;
        layoutParams9.topToBottom = sliderViewId;
        layoutParams9.bottomToBottom = containerId;
        layoutParams9.topMargin = (int) (7 * density);
        layoutParams9.bottomMargin = (int) (10 * density);
        layoutParams9.height = (int) (40 * density);
        button.setLayoutParams(layoutParams9);

        // A 10 dp corner radius gives the button rounded corners; at density 2 that is 20 px.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(density * 10);
        backgroundDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        button.setBackground(backgroundDrawable);
        button.setOnClickListener(createClickListener());
    }

    // shared by both seek bars; reports to the callback which one changed
    public final SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The maximum is passed as the total so the receiver can form a fraction, for
                // example progress 25 out of 100. The fromUser flag is ignored, so setProgress
                // calls such as those in resetPositions also reach the callback.
                int tag = getMaxSeekBarValue();
                if (seekBar == startSeekBar) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onStartProgressChanged(progress, tag);
                    }
                } else if (seekBar == endSeekBar) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onEndProgressChanged(progress, tag);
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

    /**
     * A single source for the maximum: both setMax calls, the midpoint of 50 and the reported
     * total all read it, so overriding it changes all of them together.
     */
    public int getMaxSeekBarValue() {
        return 100;
    }

    /**
     * Returns the start bar's raw progress in 0..100; valid only after initViews has created the
     * bar.
     */
    public int getStartPositionValue() {
        return startSeekBar.getProgress();
    }

    public int getEndPositionValue() {
        return endSeekBar.getProgress();
    }

    /**
     * Keeps the button wired to onStartClicked, so a direct call to onStartClicked behaves the
     * same as a press.
     */
    public final OnClickListener createClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartClicked();
            }
        };
    }

    /**
     * Progress changes made here notify the callback just as user moves do.
     */
    public void resetPositions() {
        startSeekBar.setProgress(0);
        endSeekBar.setProgress(getMaxSeekBarValue() / 2);
    }

    /**
     * Both positions are read first. A negative slider index or a null item gives onNoSelection
     * and stops there. Otherwise the raw values go out unconverted: start 20, end 50 and index 2
     * give onStartShooting(20, 50, item at 2).
     */
    public void onStartClicked() {
        int startPosition = getStartPositionValue();
        int endPosition = getEndPositionValue();

        int index = sliderView.getCurrentSelectPosition();
        if (index < 0) {
            if (listener != null && listener.get() != null) {
                listener.get().onNoSelection();
            }
            return;
        }

        SliderItem object = sliderView.getModelAt(index);
        if (object == null) {
            if (listener != null && listener.get() != null) {
                listener.get().onNoSelection();
            }
            return;
        }

        if (listener != null && listener.get() != null) {
            listener.get().onStartShooting(startPosition, endPosition, object);
        }
    }

    /**
     * Ignored before initViews has created the slider.
     */
    public void setSliderItems(List<SliderItem> items) {
        if (sliderView != null) {
            sliderView.setItems(items);
        }
    }

    /**
     * Only logs the position under TAG; the selection is read again later in onStartClicked
     * through getCurrentSelectPosition.
     */
    @Override
    public void onItemSelected(JXRegularSliderView sliderView, int position, SliderItem item) {
        LogHelper.logWithIndex("拍摄时间 ", position, TAG);
    }

    /**
     * Replaces any earlier callback; null silences all events.
     */
    public void setCallback(PanoramaCallback listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * fromAngle and toAngle receive seek bar progress in 0..getMaxSeekBarValue, and total always
     * equals that maximum.
     */
    public interface PanoramaCallback {
        void onStartShooting(int fromAngle, int toAngle, SliderItem item);

        void onNoSelection();

        void onStartProgressChanged(int progress, int total);

        void onEndProgressChanged(int progress, int total);
    }
}
