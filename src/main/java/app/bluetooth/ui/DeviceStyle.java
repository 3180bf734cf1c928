/*
 * Holds mutable display settings for a device ring: size, offset, scale, rotation and fade
 * durations, spin speed, an ARGB color and bounds.
 */
package app.bluetooth.ui;

import android.graphics.Rect;

import androidx.annotation.ColorInt;

public class DeviceStyle {


    public float ringSize = 40;
    public int ringOffset = 0;
    public float ringScale = 1.0f;

    public int rotateDuration = 3000;

    public int fadeDuration = 600;

    public float spinSpeed = 2.2f;
    @ColorInt
    public int ringColor = 0xFF888888;

    public Rect bounds = new Rect();
}
