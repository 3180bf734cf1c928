/*
 * Builds a time-lapse settings panel with a title, a shutter-interval slider, a shooting-duration
 * slider, a computed shooting-time text and a start button. onInit creates every child in code and
 * wires both sliders back to this view. Each selection change runs updateDelayText, which divides
 * the chosen duration tag by the speed of the SpeedMode that CameraSettings returns for the
 * interval tag and frameRate, then shows the result as hh:mm:ss. The start button checks both
 * selections and reports through a weakly held TimeLapseCallback. Duration changes are also passed
 * on to an optional, weakly held slider listener.
 */
package com.pelrono.dratanix.components.camera.timeLapse;

import app.gl.Logger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.regularSliderView.JXRegularSliderView;
import com.pelrono.medialibrary.recorder.params.SpeedMode;

import app.util.ViewRotationUtils;
import slider.SliderItemData;
import app.camera.settings.CameraSettings;

import java.lang.ref.WeakReference;
import java.util.List;

public class JXTimeLapseView extends JXBaseConstraintLayout implements JXRegularSliderView.OnItemSelectListener {

    public JXTimeLapseView(@NonNull Context context) {
        this(context, null);
    }
    public TextView delayTextView;
    public JXRegularSliderView intervalSlider;
    public JXRegularSliderView durationSlider;
    /**
     * Passed together with the interval tag to CameraSettings.getSpeedMode, so changing it can
     * change the speed divisor; initScreenMetrics resets it to 0.
     */
    public int frameRate;
    /**
     * Stays 0 until the posted runnable at the end of onInit runs after the first layout pass.
     */
    public int viewHeight;

    // 定义回调接口
    public interface TimeLapseCallback {
        void onSelectionConfirmed(int intervalPosition, SliderItemData intervalData,
                                  int durationPosition, SliderItemData durationData);
        void onSelectionInvalid();
    }

    /**
     * Weak, so this view does not keep the callback's owner alive; once the referent is collected,
     * start clicks report nothing at all.
     */
    public WeakReference<TimeLapseCallback> callbackRef;  // 弱引用保存回调
    public WeakReference<JXRegularSliderView.OnItemSelectListener> sliderListenerRef;  // 弱引用保存Slider监听器

    public JXTimeLapseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Starts from 0, so the shooting time uses the speed mode CameraSettings gives for frame
        // rate 0 until setFrameRate is called.
        this.frameRate = 0;
    }

    @Override
    public void onInit() {
        // 应用默认弹窗背景样式
        applyDefaultDialogStyle();

        //1. 标题,延时拍摄
        TextView title = new TextView(getContext());
        title.setText(getContext().getText(R.string.move_delay));
        title.setTextColor(getResources().getColor(R.color.white));
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The id has to exist before getId, because the slider container constrains its top to
        // titleId.
        ViewRotationUtils.ensureViewId(title);
        int titleId = title.getId();
        addView(title);
        ConstraintLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Start and end both point at the panel's own viewId, which centres the wrap-content title
        // horizontally 7dp below the top edge.
        lp1.startToStart = viewId;
        lp1.endToEnd = viewId;
        lp1.topToTop = viewId;
        lp1.topMargin = (int) (7*density);
        title.setLayoutParams(lp1);

        // 2. 滑块容器
        ConstraintLayout sliderLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(sliderLayout);
        int sliderLayoutId = sliderLayout.getId();
        addView(sliderLayout);
        // MATCH_CONSTRAINT width fills the space between the panel's edges minus the 10dp side
        // margins; top and bottom tie the container between the title and the panel bottom.
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_CONSTRAINT,LayoutParams.WRAP_CONTENT);
        lp2.startToStart = viewId;
        lp2.endToEnd = viewId;
        lp2.topToBottom = titleId;
        lp2.bottomToBottom = viewId;
        lp2.topMargin = (int) (7*density);
        lp2.leftMargin = (int) (10*density);
        lp2.rightMargin = (int) (10*density);
        sliderLayout.setLayoutParams(lp2);

        // Both sliders share this 35dp height, which is converted to pixels once through density.
        int sliderHeight = (int)(35*density);

        // 3. 拍摄快门
        TextView shutterText = new TextView(getContext());
        shutterText.setText(getContext().getText(R.string.move_delay_shutter));
        shutterText.setTextColor(getResources().getColor(R.color.white));
        shutterText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewRotationUtils.ensureViewId(shutterText);
        int shutterTextId = shutterText.getId();
        sliderLayout.addView(shutterText);
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp3.startToStart = sliderLayoutId;
        lp3.topToTop = sliderLayoutId;
        lp3.topMargin = (int) (7*density);
        shutterText.setLayoutParams(lp3);

        JXRegularSliderView slider3 = new JXRegularSliderView(getContext());
        int slider3Id = slider3.getId();
        sliderLayout.addView(slider3);
        slider3.setItemWidth((int)(46*density));
        this.intervalSlider = slider3;
        LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT,sliderHeight);
        lp4.startToStart = sliderLayoutId;
        lp4.endToEnd = sliderLayoutId;
        lp4.topToBottom = shutterTextId;
        lp4.topMargin = (int) (3*density);
        slider3.setLayoutParams(lp4);
        // Both sliders report to this view; onItemSelected tells them apart by reference.
        slider3.setOnItemSelectListener(this);

        // 4. 拍摄时长
        TextView durationText = new TextView(getContext());
        durationText.setText(getContext().getText(R.string.hitchcock_duration));
        durationText.setTextColor(getResources().getColor(R.color.white));
        durationText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewRotationUtils.ensureViewId(durationText);
        int durationTextId = durationText.getId();
        sliderLayout.addView(durationText);
        LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp5.startToStart = sliderLayoutId;
        lp5.topToBottom = slider3Id;
        lp5.topMargin = (int) (7*density);
        durationText.setLayoutParams(lp5);

        JXRegularSliderView slider4 = new JXRegularSliderView(getContext());
        int slider4Id = slider4.getId();
        sliderLayout.addView(slider4);
        slider4.setItemWidth((int)(46*density));
        this.durationSlider = slider4;
        LayoutParams lp6 = new LayoutParams(LayoutParams.MATCH_PARENT,sliderHeight);
        lp6.startToStart = sliderLayoutId;
        lp6.endToEnd = sliderLayoutId;
        lp6.topToBottom = durationTextId;
        lp6.topMargin = (int) (3*density);
        slider4.setLayoutParams(lp6);
        slider4.setOnItemSelectListener(this);

        // 5. 数值
        this.delayTextView = new TextView(getContext());
        this.delayTextView.setText(getContext().getText(R.string.move_delay_shooting_time));
        this.delayTextView.setTextColor(getResources().getColor(R.color.white));
        this.delayTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        ViewRotationUtils.ensureViewId(this.delayTextView);
        int valueTextId = this.delayTextView.getId();
        sliderLayout.addView(this.delayTextView);
        LayoutParams lp7 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp7.startToStart = sliderLayoutId;
        lp7.endToEnd = sliderLayoutId;
        lp7.topToBottom = slider4Id;
        lp7.topMargin = (int) (7*density);
        this.delayTextView.setLayoutParams(lp7);

        // 6. 开始按钮
        Button startButton = new Button(getContext());
        startButton.setText(getContext().getText(R.string.move_delay_start));
        startButton.setTextColor(getResources().getColor(R.color.black));
        sliderLayout.addView(startButton);
        // Width stretches between the container edges, but the height set below replaces
        // MATCH_CONSTRAINT with a fixed 40dp.
        LayoutParams lp8 = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        lp8.startToStart = sliderLayoutId;
        lp8.endToEnd = sliderLayoutId;
        lp8.topToBottom = valueTextId;
        lp8.bottomToBottom = sliderLayoutId;
        lp8.topMargin = (int) (7*density);
        lp8.bottomMargin = (int) (10*density);
        lp8.height = (int) (40*density);
        startButton.setLayoutParams(lp8);

        // 5. 设置按钮样式（黄色背景）
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(10*density); // 设置圆角
        backgroundDrawable.setColor(getResources().getColor(R.color.appThemeYellow)); // 黄色背景
        startButton.setBackground(backgroundDrawable);

        // 设置按钮点击事件
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClicked();
            }
        });

        // Posting defers the read until after layout, when getHeight returns the measured size
        // instead of 0.
        post(new Runnable() {
            @Override
            public void run() {
                viewHeight = getHeight();
                LogHelper.appendAndLog(new StringBuilder("mTimeLapseViewHeight "), viewHeight, TAG);
            }
        });
    }

    // 处理开始按钮点击
    public void onStartClicked() {
        // A negative position means the slider has no current selection.
        int intervalPos = this.intervalSlider.getCurrentSelectPosition();
        int durationPos = this.durationSlider.getCurrentSelectPosition();

        // 验证位置有效性
        if (intervalPos < 0 || durationPos < 0) {
            // Both failure paths call onSelectionInvalid and return before any model is passed on,
            // so onSelectionConfirmed only ever receives non-null data.
            if (this.callbackRef != null && this.callbackRef.get() != null) {
                this.callbackRef.get().onSelectionInvalid();
            }
            return;
        }

        // 获取模型数据
        SliderItemData intervalData = this.intervalSlider.getSelectModelAt(intervalPos);
        SliderItemData durationData = this.durationSlider.getSelectModelAt(durationPos);

        if (intervalData == null || durationData == null) {
            if (this.callbackRef != null && this.callbackRef.get() != null) {
                this.callbackRef.get().onSelectionInvalid();
            }
            return;
        }

        // 触发成功回调
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onSelectionConfirmed(
                    intervalPos, intervalData,
                    durationPos, durationData
            );
        }
    }

    public final void onPlaceholder(){}

    // OnItemSelectListener接口实现
    @Override
    public void onItemSelected(JXRegularSliderView sliderView, int index, SliderItemData sliderModel) {
        // Compared by identity. Both sliders refresh the text, but only duration events reach the
        // external listener.
        if (sliderView == this.intervalSlider) {
            Logger.log(TAG, "快门间隔 " + index);
            // 响应intervalSlider事件
            updateDelayText();
        } else if (sliderView == this.durationSlider) {
            Logger.log(TAG, "拍摄时间 " + index);
            // 响应durationSlider事件
            updateDelayText();

            if (this.sliderListenerRef != null && this.sliderListenerRef.get() != null) {
                this.sliderListenerRef.get().onItemSelected(sliderView, index, sliderModel);
            }
        }
    }

    /**
     * 更新延时时间文本
     *
     * 计算公式：
     * 延时时间 = rvTime(拍摄时间) / 速度模式倍率，结果为0时按1秒显示
     */
    public void updateDelayText() {
        // 1. 获取拍摄时间 (rvTime)
        int durationPos = this.durationSlider.getCurrentSelectPosition();
        SliderItemData durationModel = this.durationSlider.getSelectModelAt(durationPos);
        int rvTime = (int) durationModel.getTag(); // 获取拍摄时长（秒）

        // 2. 获取快门间隔时间 (draMode)
        int intervalPos = this.intervalSlider.getCurrentSelectPosition();
        SliderItemData intervalModel = this.intervalSlider.getSelectModelAt(intervalPos);
        int draMode = (int) intervalModel.getTag(); // 获取快门间隔值

        SpeedMode speedMode = CameraSettings.getSpeedMode(draMode, this.frameRate);
        // When CameraSettings has no speed mode for this interval and frame rate, the previous
        // text stays as it is.
        if (speedMode == null){
            return;
        }
        // The quotient is truncated, e.g. a 600 s duration at speed 30 gives 20 s, shown as
        // 00:00:20. A 10 s duration at speed 15 gives 0.66, which becomes 0 and then 1.
        int delayTime = (int) (rvTime / speedMode.getSpeed());
        if (delayTime == 0) {
            delayTime = 1;
        }
        String formattedTime = formatTime(delayTime);
        String baseText = this.getContext().getResources().getString(R.string.move_delay_shooting_time);
        // The label resource is re-read each time, so repeated calls replace the suffix instead of
        // appending to it.
        this.delayTextView.setText(baseText + ": " + formattedTime);
    }

    /**
     * Example: 3725 s gives totalMinutes 62, then totalHours 1, minutes 2 and remaining 3725 -
     * 3600 - 120 = 5, so the result is "01:02:05". 125 s takes the under-an-hour branch and gives
     * "00:02:05".
     */
    public final String formatTime(int seconds) {
        if (seconds <= 0) {
            // Returns only two fields here, unlike the three-field output of the other branches.
            return "00:00";
        }
        int totalMinutes = seconds / 60;
        if(totalMinutes < 60)
        {
            String minuteStr = padTwoDigits(totalMinutes);
            String hourStr = padTwoDigits(0);
            String secondStr = padTwoDigits(seconds % 60);
            return hourStr + ":" + minuteStr + ":" + secondStr;
        }
        else {
            int totalHours = totalMinutes / 60;
            // Durations of 100 hours (360000 s) or more are capped at this fixed string rather
            // than growing a third hour digit.
            if (totalHours > 99) {
                return "99:59:59";
            }
            int minutes = totalMinutes % 60;
            int remainingSeconds = seconds - totalHours * 3600 - minutes * 60;
            return padTwoDigits(totalHours) + ":" +
                   padTwoDigits(minutes) + ":" +
                   padTwoDigits(remainingSeconds);
        }
    }

    /**
     * Only 0–9 get a leading zero; negatives come back unpadded, e.g. -3 gives "-3", and values of
     * 100 or more keep all their digits.
     */
    public final String padTwoDigits(int num) {
        if (num < 0) {
            return Integer.toString(num);
        }
        if (num < 10) {
            return "0" + Integer.toString(num);
        }
        return "" + num;
    }

    public void setFrameRate(int frameRate){
        // Recomputes at once, so both sliders must already hold a selection when this is called.
        this.frameRate = frameRate;
        this.updateDelayText();
    }

    public void setDurationItems(List<SliderItemData> sliderModels) {
        // Does nothing while the slider has not been created yet, so items passed before onInit
        // are dropped.
        if (this.durationSlider != null) {
            this.durationSlider.setData(sliderModels);
        }
    }

    // 更新快门间隔可选项
    public void setIntervalItems(List<SliderItemData> sliderModels) {
        if (this.intervalSlider != null) {
            this.intervalSlider.setData(sliderModels);
        }
    }

    public void setSliderListener(JXRegularSliderView.OnItemSelectListener sliderListener) {
        // Also weak. Only duration-slider selections are forwarded to this listener.
        this.sliderListenerRef = new WeakReference<>(sliderListener);
    }
    public void setCallback(TimeLapseCallback callback) {
        this.callbackRef = new WeakReference<>(callback);  // 使用弱引用保存回调
    }
    public int getFrameRate() {
        return this.frameRate;
    }

    public static final String TAG = "JXTimeLapseView";
    public static String getLogTag() {
        return TAG;
    }
}
