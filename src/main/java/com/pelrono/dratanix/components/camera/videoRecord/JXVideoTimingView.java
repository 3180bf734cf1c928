/*
 * Shows elapsed recording time as white hh:mm:ss text and can blink it with an alpha animation.
 * The constructor ensures an id, sets the color and shows the zero time. setElapsedText formats
 * milliseconds through formatDuration. startBlink and stopBlink share blinkAnimator, so one blink
 * runs at a time and stopping leaves full opacity.
 */
package com.pelrono.dratanix.components.camera.videoRecord;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.aochuan.dratanix.R;

import app.util.StringUtils;

public class JXVideoTimingView extends AppCompatTextView {

    public int viewId;
    public ObjectAnimator blinkAnimator;
    /**
     * Milliseconds are truncated to whole seconds; 3725000 ms gives 3725 s, hour 1, remainder 125,
     * minute 2, second 5, shown as 01:02:05.
     */
    public final String formatDuration(long time){
        if(time == 0) {
            return StringUtils.format("%s:%s:%s"
                    , "00"
                    , "00"
                    , "00"
            );
        }

        int second = (int)time / 1000;
        int hour = second / 3600;
        int minute_second = second - 3600 * hour;
        int minute = minute_second / 60;
        int second_minute = minute_second - 60 * minute;

        String h = String.valueOf(hour);
        String m = String.valueOf(minute);
        String s = String.valueOf(second_minute);


        // Only single-digit fields get a leading zero, and hours are not capped, so 100 hours
        // shows as 100:00:00.
        String formatTime =  StringUtils.format("%s:%s:%s"
            , h.length() <= 1 ? StringUtils.format("0%s", h) : h
            , m.length() <= 1 ? StringUtils.format("0%s", m) : m
            , s.length() <= 1 ? StringUtils.format("0%s", s) : s
        );
        return formatTime;
    }

    public JXVideoTimingView(Context context) {
        super(context);
        viewId = this.getId();
        if (viewId == View.NO_ID) {
            this.setId(View.generateViewId());
            viewId = this.getId();
        }
        this.setTextColor(getResources().getColor(R.color.white));
        resetTime();
    }

    public void resetTime(){
        setElapsedText(0);
    }

    public void setElapsedText(long time){
        setText(formatDuration(time));
    }

    public void startBlink(){
        // Ending any earlier animator first keeps only one running; each cycle fades from 1 to 0
        // and back over 1500 ms until stopBlink.
        stopBlink();
        ObjectAnimator blinkValue = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f, 1.0f);
        blinkValue.setDuration(1500);
        blinkValue.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator = blinkValue;
        blinkValue.start();
    }

    public void stopBlink(){
        if(blinkAnimator != null) {
            blinkAnimator.end();
            blinkAnimator = null;
        }
        // Runs even when no blink was active, so the text is fully opaque after every call.
        this.setAlpha(1.0f);
    }

}
