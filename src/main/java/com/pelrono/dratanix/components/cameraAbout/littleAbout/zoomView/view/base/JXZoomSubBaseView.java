/*
 * Base layout holding the style, maximum size and zoom-stop list that subclasses share, plus
 * formatZoom. formatZoom rounds down to one decimal, so 2.37 gives floor(23.7) / 10 = 2.3 and the
 * text "2.3x". Locale.ENGLISH keeps the decimal point a dot.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;

import annotation.NonNullParam;
import annotation.NullableParam;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.util.ArrayList;
import java.util.Locale;

import ui.style.FloatPair;
import ui.style.ViewStyle;

public class JXZoomSubBaseView extends JXBaseConstraintLayout {
    public ViewStyle style;
    public Size maxSize;
    public ArrayList<FloatPair> zoomItems;

    public String formatZoom(float value) {
        double d = Math.floor(value * 10) / 10;
        return String.format(
                Locale.ENGLISH,
                "%.1fx", d);
    }

    public JXZoomSubBaseView(@NonNullParam Context context) {
        super(context);
    }

    public JXZoomSubBaseView(@NonNullParam Context context, @NullableParam AttributeSet attrs) {
        super(context, attrs);
    }
}
