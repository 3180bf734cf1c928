/*
 * Builds a time-lapse settings panel entirely in code: a title, an interval slider and a
 * shooting-time slider with labels, a computed shooting-time line and a start button. Slider
 * changes arrive in onItemSelected, which recomputes the shooting-time line from both sliders'
 * item tags and frameRate; only shooting-time changes are passed on to sliderListener. The start
 * button calls notifyTimeLapseSelected, which checks both selections and reports either the chosen
 * positions and items or an error to timeLapseListener. initLayout must run, and both sliders must
 * hold items, before frameRate or a selection changes, since the text update reads the sliders
 * directly.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.timeLapse.about;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.publicAbout.regularSliderView.JXRegularSliderView;
import com.pelrono.medialibrary.recorder.params.SpeedMode;

import app.buffer.LogUtils;
import app.playback.PlaybackOptions;
import app.slider.SliderItem;
import app.util.LogUtil;
import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 延时拍摄UIViewing
 *
 */
public class JXTimeLapseView extends JXBaseConstraintLayout implements JXRegularSliderView.OnItemSelectedListener {

    /**
     * Tag passed to the logging calls in this class and returned by getLogTag.
     */
    public static final String TAG = "JXTimeLapseView";

    // region 内部类定义
    public interface TimeLapseListener {
        /**
         * 选项被选择
         */
        void onParamsSelected(int selectI1,SliderItem item1,int selectI2,SliderItem item2);

        /**
         * 选择有错误 如 (非法的选项)
         */
        void onSelectionError();
    }
    // endregion 内部类定义

    public WeakReference<TimeLapseListener> timeLapseListener;
    // region 持有View
    public WeakReference<JXRegularSliderView.OnItemSelectedListener> sliderListener;
    
    /**
     * Created in initLayout and null before it; item tags must be Integers, since
     * updateShootingTimeText casts them and passes them with frameRate to
     * PlaybackOptions.createSpeedMode.
     */
    public JXRegularSliderView intervalSlider;
    /**
     * Created in initLayout; each item tag must be an Integer total time, which
     * updateShootingTimeText divides by the interval's speed factor.
     */
    public JXRegularSliderView shootingTimeSlider;
    /** 拍摄时间文本 */
    public TextView shootingTimeText;
    // endregion 持有View

    // region 持有参数
    public int frameRate;
    /**
     * Filled one layout pass after initLayout through the posted runnable; it stays 0 until that
     * runnable has run.
     */
    public int viewHeight;
    // endregion 持有参数

    public JXTimeLapseView(@NonNull Context context) {
        this(context, null);
    }

    public JXTimeLapseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void onEmptyHook(){

    }

    /**
     * Both sliders trigger a recompute of the shooting-time line, but only shooting-time changes
     * are forwarded to sliderListener; events from any other slider are ignored.
     */
    @Override
    public void onItemSelected(JXRegularSliderView sliderView, int position, SliderItem item) {
        if(sliderView == intervalSlider) {
            LogUtils.debug(TAG,"快门间隔 " + position);
            updateShootingTimeText();
        }else if(sliderView == shootingTimeSlider){
            LogUtils.debug(TAG,"拍摄时间 " + position);
            updateShootingTimeText();
            // The reference may already have been cleared once its listener was collected, so both
            // the holder and its target are checked.
            if(sliderListener!=null&&sliderListener.get()!=null){
                sliderListener.get().onItemSelected(sliderView,position,item);
            }
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public void resetState() {
        // Base state is reset first, then frameRate returns to 0; the shooting-time line is not
        // recomputed here, so it keeps its old text until setFrameRate or a slider change.
        super.resetState();
        frameRate = 0;
    }

    @Override
    public void initLayout() {
        // preInitLayout runs before any view is added; the density and parentConstraintId used
        // below come from the base class.
        preInitLayout();
        Context context = getContext();
        Resources resources = getResources();
        TextView shutter = new TextView(context);
        shutter.setText(context.getText(R.string.move_delay));
        shutter.setTextColor(resources.getColor(R.color.white));
        shutter.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        ViewHelper.assignId(shutter);
        int shutterId = shutter.getId();
        addView(shutter);
        // The title is centred horizontally at the top with a 7dp top margin; density turns dp
        // into pixels, e.g. 7 × 3.0 = 21 px.
        ConstraintLayout.LayoutParams layoutParams_ = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams_.leftToLeft = parentConstraintId;
        layoutParams_.topToTop = parentConstraintId;
        layoutParams_.rightToRight = parentConstraintId;
        layoutParams_.topMargin = (int) (density * 7);
        shutter.setLayoutParams(layoutParams_);



        ConstraintLayout parentView = new ConstraintLayout(context);
        ViewHelper.assignId(parentView);
        int parentId = parentView.getId();
        addView(parentView);
        // The inner container spans the width between 10dp side margins and sits between the title
        // and the bottom edge, so every remaining control is laid out inside it.
        ConstraintLayout.LayoutParams layoutParams_1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        layoutParams_1.leftToLeft = parentConstraintId;
        layoutParams_1.topToBottom = shutterId;
        layoutParams_1.rightToRight = parentConstraintId;
        layoutParams_1.bottomToBottom = parentConstraintId;
        layoutParams_1.topMargin = (int) (density*7);
        layoutParams_1.leftMargin = (int) (density * 10);
        layoutParams_1.rightMargin = (int) (density * 10);
        parentView.setLayoutParams(layoutParams_1);

        // Both sliders share this 35dp height, e.g. 105 px at density 3.0.
        int shutterSliderViewHeight = (int) (density * 35);
        TextView shutter_ = new TextView(context);
        shutter_.setText(context.getText(R.string.move_delay_shutter));
        shutter_.setTextColor(resources.getColor(R.color.white));
        shutter_.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewHelper.assignId(shutter_);
        int shutterId_ = shutter_.getId();
        parentView.addView(shutter_);
        ConstraintLayout.LayoutParams layoutParams_2 = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams_2.leftToLeft = parentId;
        layoutParams_2.topToTop = parentId;
        layoutParams_2.topMargin = (int) (density*7);
        shutter_.setLayoutParams(layoutParams_2);

        JXRegularSliderView intervalSlider_ = new JXRegularSliderView(context);
        int shutterSliderId = intervalSlider_.getId();
        parentView.addView(intervalSlider_);
        int intervalSliderIndex = (int) (46 * density);
        intervalSlider_.selectPosition(intervalSliderIndex);
        this.intervalSlider = intervalSlider_;
        ConstraintLayout.LayoutParams layoutParams_3 = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT,shutterSliderViewHeight);
        layoutParams_3.leftToLeft = parentId;
        layoutParams_3.rightToRight = parentId;
        // Placed under the shutter label with a 3dp gap.
        layoutParams_3.topToBottom = shutterId_;
        layoutParams_3.topMargin = (int) (density*3);
        intervalSlider_.setLayoutParams(layoutParams_3);
        // Registering this view routes interval changes into onItemSelected.
        intervalSlider_.setOnItemSelectedListener(this);

        TextView delayTime_ = new TextView(context);
        delayTime_.setText(context.getText(R.string.hitchcock_duration));
        delayTime_.setTextColor(resources.getColor(R.color.white));
        delayTime_.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewHelper.assignId(delayTime_);
        int delayTimeId = delayTime_.getId();
        parentView.addView(delayTime_);
        ConstraintLayout.LayoutParams layoutParams_4 = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams_4.leftToLeft = parentId;
        // Anchored below the interval slider, using the id that slider reports.
        layoutParams_4.topToBottom = shutterSliderId;
        layoutParams_4.topMargin =  (int) (density*7);
        delayTime_.setLayoutParams(layoutParams_4);

        JXRegularSliderView shootingTime_ = new JXRegularSliderView(context);
        int shootingTimeSliderId = shootingTime_.getId();
        parentView.addView(shootingTime_);
        int shootingTimeIndex = (int) (46 * density);
        shootingTime_.selectPosition(shootingTimeIndex);
        this.shootingTimeSlider = shootingTime_;
        ConstraintLayout.LayoutParams layoutParams_5 = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT,shutterSliderViewHeight);
        layoutParams_5.leftToLeft = parentId;
        layoutParams_5.rightToRight = parentId;
        layoutParams_5.topToBottom = delayTimeId;
        layoutParams_5.topMargin = (int) (density*3);
        shootingTime_.setLayoutParams(layoutParams_5);
        // Same routing for shooting-time changes, which onItemSelected also forwards to
        // sliderListener.
        shootingTime_.setOnItemSelectedListener(this);

        shootingTimeText = new TextView(context);
        shootingTimeText.setText(context.getText(R.string.move_delay_shooting_time));
        shootingTimeText.setTextColor(resources.getColor(R.color.white));
        shootingTimeText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewHelper.assignId(shootingTimeText);
        int shootingTimeTextId = shootingTimeText.getId();
        parentView.addView(shootingTimeText);
        ConstraintLayout.LayoutParams layoutParams_6 = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams_6.leftToLeft = parentId;
        layoutParams_6.rightToRight = parentId;
        layoutParams_6.topToBottom = shootingTimeSliderId;
        layoutParams_6.topMargin = (int) (density * 7);
        // Centred under the shooting-time slider; updateShootingTimeText later replaces its text
        // with the label plus a duration.
        shootingTimeText.setLayoutParams(layoutParams_6);

        // region 开始按钮
        Button button_ = new Button(context);
        button_.setText(context.getText(R.string.move_delay_start));
        button_.setTextColor(resources.getColor(R.color.black));
        parentView.addView(button_);
        // Width 0 means match constraint, so the button spans the container; the 0 height is
        // overwritten below with a fixed 40dp, while the top and bottom anchors place it under the
        // shooting-time line with a 10dp bottom gap.
        ConstraintLayout.LayoutParams layoutParams__ = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams__.leftToLeft = parentId;
        layoutParams__.rightToRight = parentId;
        layoutParams__.topToBottom = shootingTimeTextId;
        layoutParams__.bottomToBottom = parentId;
        layoutParams__.topMargin = (int) (7 * density);
        layoutParams__.bottomMargin = (int) ( density * 10);
        layoutParams__.height = (int) (density*40);
        button_.setLayoutParams(layoutParams__);
        // Rounded 10dp corners filled with the theme yellow replace the default button background.
        GradientDrawable rect = new GradientDrawable();
        rect.setCornerRadius(density * 10);
        rect.setColor(getResources().getColor(R.color.appThemeYellow));
        button_.setBackground(rect);
        button_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking start validates the current selections and reports them.
                notifyTimeLapseSelected();
            }
        });
        // endregion 开始按钮

        this.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the view has been measured and laid out, so getHeight returns the
                // real height rather than the 0 it would give inside initLayout.
                viewHeight =getHeight();
                LogUtil.appendAndLog(new StringBuilder("mTimeLapseViewHeight "),viewHeight,TAG);
            }
        });
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * 格式化 拍摄时间/转为 hh:mm:ss的格式
     */
    public final String formatDuration(int seconds) {
        // Zero or negative input yields the two-field "00:00", unlike the three-field strings
        // returned below.
        if (seconds <= 0) {
            return "00:00";
        }

        int totalMinutes = seconds / 60;

        // Under an hour the hours field is 0, e.g. 125 seconds gives 2 minutes and 5 remaining,
        // "00:02:05".
        if (totalMinutes < 60) {
            int minutes = totalMinutes;
            int secondsRemaining = seconds % 60;
            return (padTwoDigits(0) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(secondsRemaining));
        } else {
            final int totalHours = totalMinutes / 60;

            // From 100 hours (360000 seconds) upward the result is capped at "99:59:59".
            if (totalHours > 99) {
                return "99:59:59";
            } else {
                // hours equals totalHours; e.g. 3725 seconds gives 62 minutes, 1 hour, 2 minutes
                // and 3725 − 3600 − 120 = 5 seconds, "01:02:05".
                final int hours = totalMinutes / 60;
                final int minutes = totalMinutes % 60;
                final int secondsRemaining = seconds - hours * 3600 - minutes * 60;
                return (padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(secondsRemaining));
            }
        }
    }

    /** 响应点击事件/延时拍摄 */
    public void notifyTimeLapseSelected() {
        // A negative position is treated as no selection and reported through onSelectionError
        // without reading any item.
        int selectI1 = intervalSlider.getCurrentSelectPosition();
        int selectI2 = shootingTimeSlider.getCurrentSelectPosition();
        if(selectI1<0||selectI2<0){
            if(timeLapseListener != null && timeLapseListener.get() != null){
                timeLapseListener.get().onSelectionError();
            }
            return;
        }
        // Items are looked up only after both positions pass; a null item from either slider is
        // also reported as an error.
        SliderItem item1 = intervalSlider.getModelAt(selectI1);
        SliderItem item2 = shootingTimeSlider.getModelAt(selectI2);
        if(item1==null||item2==null){
            if(timeLapseListener != null && timeLapseListener.get() != null){
                timeLapseListener.get().onSelectionError();
            }
            return;
        }
        // On success both positions and their items go to the listener together; with no listener
        // set, or one already collected, the click has no effect.
        if(timeLapseListener != null && timeLapseListener.get() != null){
            timeLapseListener.get().onParamsSelected(selectI1,item1,selectI2,item2);
        }
    }

    /** 在两位数字前加0 */
    public final String padTwoDigits(int number) {
        // Only 0 to 9 get a leading zero, e.g. 7 gives "07"; 42 stays "42" and -3 stays "-3".
        return (number >= 0) && (number < 10) ? "0" + Integer.toString(number) : "" + number;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        // Recomputes the shooting-time line at once, so the sliders must already exist and have a
        // selected item.
        updateShootingTimeText();
    }

    /** 更新拍摄时间文本 */
    public void updateShootingTimeText(){
        // 当前选中的配置
        int selectedPosition1 = shootingTimeSlider.getCurrentSelectPosition(); // 当前选项
        // The selected item must exist and carry an Integer tag holding the total time; a null
        // item or a non-Integer tag throws here.
        int totalTime = (Integer) shootingTimeSlider.getModelAt(selectedPosition1).getTag();

        int selectPosition2 = intervalSlider.getCurrentSelectPosition();
        // The interval tag and frameRate produce the speed factor; a null SpeedMode leaves the
        // line unchanged.
        SpeedMode speedMode = PlaybackOptions.createSpeedMode((Integer) intervalSlider.getModelAt(selectPosition2).getTag(), frameRate);
        if (speedMode == null) {
            return;
        }
        // Total time divided by the speed and truncated to int, e.g. 600 at speed 30 gives 20,
        // shown as "00:00:20"; a result of 0, such as 10 at speed 30, is shown as 1 second.
        int realShootingTime = (int) (totalTime / speedMode.getSpeed());
        String shootingText = formatDuration(realShootingTime == 0 ? 1 : realShootingTime);
        // The label resource and the formatted duration are joined with ": ".
        shootingTimeText.setText(getContext().getResources().getString(R.string.move_delay_shooting_time) + ": " + shootingText );
    }

    public void setShootingTimeItems(List<SliderItem> shootingTimeOptions) {
        // Before initLayout the slider is null and the given items are dropped.
        if(shootingTimeSlider!=null){
            shootingTimeSlider.setItems(shootingTimeOptions);
        }
    }

    public void setIntervalItems(List<SliderItem> intervalTimeOptions) {
        // Same as for the shooting-time items: items passed before initLayout are dropped.
        if(intervalSlider!=null){
            intervalSlider.setItems(intervalTimeOptions);
        }
    }

    public void setSliderListener(JXRegularSliderView.OnItemSelectedListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly elsewhere;
        // each call replaces the previous listener.
        this.sliderListener = new WeakReference<>(listener);
    }

    public void setListener(TimeLapseListener listener) {
        // Held weakly like the slider listener; notifyTimeLapseSelected does nothing once it has
        // been collected.
        timeLapseListener = new WeakReference<>(listener);
    }
}
