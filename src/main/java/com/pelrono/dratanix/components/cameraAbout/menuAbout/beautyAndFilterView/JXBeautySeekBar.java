/*
 * Seek bar that carries an integer beautyType tag so a shared change listener can tell which
 * effect it drives; both helper methods act on the bar passed in as an argument, not necessarily
 * on this one.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JXBeautySeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    public int beautyType;

    public JXBeautySeekBar(@NonNull Context context) {
        super(context);
    }

    public JXBeautySeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarProgress(JXBeautySeekBar bar, int p) {
        bar.setProgress(p);
    }

    public int getBeautyType() {
        return beautyType;
    }

    public void bindChangeListener(SeekBar sb, SeekBar.OnSeekBarChangeListener c) {
        sb.setOnSeekBarChangeListener(c);
    }
}
