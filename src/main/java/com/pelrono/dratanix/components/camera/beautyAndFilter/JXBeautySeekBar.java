/*
 * A SeekBar that carries an integer beautyType tag and two helpers. Both helpers act on the bar
 * passed in, not on this one: one sets its progress and the other binds its change listener.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JXBeautySeekBar extends AppCompatSeekBar {
    public int beautyType;

    public int getBeautyType() {
        return this.beautyType;
    }

    public JXBeautySeekBar(@NonNull Context context) {
        super(context);
    }

    public JXBeautySeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Acts only on the argument, so calling it on one bar can change another.
     */
    public void setProgressOf(JXBeautySeekBar seekBar, int value) {
        seekBar.setProgress(value);
    }

    public void bindSeekListener(SeekBar beautyProgressbar, SeekBar.OnSeekBarChangeListener listener) {
        beautyProgressbar.setOnSeekBarChangeListener(listener);
    }
}
