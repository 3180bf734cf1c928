/*
 * Mutable settings holder for the control side: every field is public with a default value,
 * callers read and write the fields directly, and create() hands out a fresh instance with those
 * defaults.
 */
package app.config;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * 控制端配置
 */
public class ControlConfig {
    public int modeIndex = 0;
    public int maxSpeed = 10;
    public int offset = 0;

    public int stepSize = 2;

    public int connectTimeout = 30;
    public int readTimeout = 30;

    public int maxAngle = 120;
    public float centerX = 0.5f;
    /**
     * The default dead-zone bounds sit 0.375 either side of the default centerX: 0.5 − 0.375 =
     * 0.125 and 0.5 + 0.375 = 0.875.
     */
    public float deadZoneLow = 0.125f;
    public float deadZoneHigh = 0.875f;

    // ==================== 样式 ====================
    @ColorInt
    public int primaryColor = Color.rgb(0, 0, 255);
    @ColorInt
    public int accentColor = Color.rgb(255, 0, 0);
    public int lineWidth = 2;
    @ColorInt
    public int disabledColor = Color.rgb(169, 169, 169);
    @ColorInt
    public int inactiveColor = Color.rgb(169, 169, 169);
    @ColorInt
    public int activeColor = Color.rgb(39, 199, 175);
    @ColorInt
    public int selectedColor = Color.rgb(39, 199, 175);
    @ColorInt
    public int textColor = Color.rgb(255, 255, 255);
    @ColorInt
    public int borderColor = Color.rgb(169, 169, 169);

    public int sensitivity = 10;

    // ==================== 其它 ====================
    public int repeatCount = 2;
    public int pollInterval = 5;
    public int holdTime = 20;
    public boolean enabled = false;
    public long delayMillis = 1000L;
    public String name;
    public String audioPath;
    public int cornerRadius = 2;


    // ==================== 工厂方法 ====================
    public static ControlConfig create() {
        // Each call builds a new object, so changes made through one config never show in another.
        return new ControlConfig();
    }
}
