/*
 * Mutable pairing of a speed-mode constant with a float speed factor, both set by the constructor
 * and replaceable through setters; RecorderParams starts from MODE_NORMAL at 1.0. Each
 * SpeedModeType carries an int value running from 1 for MODE_EXTRA_SLOW up to 12 for
 * MODE_FAST_LEVEL_7.
 */
package com.pelrono.medialibrary.recorder.params;

/**
 * 录制速度模式
 *
 */
public class SpeedMode {

    /**
     * 获取速度
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * 获取模式
     */
    public SpeedModeType getMode() {
        return mode;
    }

    /**
     * 是否正常模式
     */
    public boolean isNormal() {
        // Compares the mode only, so MODE_NORMAL with a speed of 2.0 still counts as normal, and a
        // fast mode at 1.0 does not.
        return this.mode == SpeedModeType.MODE_NORMAL;
    }

    /**
     * 设置速度
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 设置模式
     */
    public void setMode(SpeedModeType mode) {
        this.mode = mode;
    }

    /**
     * 构造速度模式
     */
    public SpeedMode(SpeedModeType mode, float speed) {
        this.mode = mode;
        this.speed = speed;
    }

    public int level;

    /**
     * 速度
     */
    public float speed;

    /**
     * 模式
     */
    public SpeedModeType mode;

    /**
     * 快慢速度模式
     */
    public static enum SpeedModeType{

        /**
         * 极慢速
         */
        MODE_EXTRA_SLOW(1),

        /**
         * 慢速
         */
        MODE_SLOW(2),

        /**
         * 正常速度
         */
        MODE_NORMAL(3),

        /**
         * 快速
         */
        MODE_FAST(4),

        /**
         * 极快速
         */
        MODE_EXTRA_FAST(5),

        /**
         * 快速分级
         */
        MODE_FAST_LEVEL_1(6),
        /**
         * Level numbering continues consecutively, from LEVEL_2 at 7 through LEVEL_7 at 12.
         */
        MODE_FAST_LEVEL_2(7),
        MODE_FAST_LEVEL_3(8),
        MODE_FAST_LEVEL_4(9),
        MODE_FAST_LEVEL_5(10),
        MODE_FAST_LEVEL_6(11),
        MODE_FAST_LEVEL_7(12),
        ;

        public int value;

        /**
         * 构造函数
         */
        SpeedModeType(int value) {

            this.value=value;
        }

        /**
         * 值
         */
        public int getValue() {
            return value;
        }
    }
}
