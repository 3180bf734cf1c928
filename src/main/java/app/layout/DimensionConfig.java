/*
 * Shared static sizing values; updateItemScale recomputes itemScale from a snapshot's autoFocus
 * flag.
 */
package app.layout;

import app.camera3.CameraSnapshot;

public class DimensionConfig {
    public static float scaleNormal = 1.0F; // 缩放系数
    public static float scaleMedium = 0.8F; // 缩放系数
    public static float scaleLarge = 0.65F; // 缩放系数
    public static float scaleSmall = 0.85F; // 缩放系数

    public static int maxWidth = 200; // 最大宽度
    public static int minWidth = 100; // 最小宽度
    public static int maxHeight = 500; // 最大高度

    public static float itemScale = 0.65f / 4; // 项缩放率

    // 更新缩放比例
    public static void updateItemScale(CameraSnapshot settings) {
        // With autoFocus on, itemScale becomes 0.65 / 4 = 0.1625, the same as its initial value;
        // with it off, itemScale becomes 0.65 / 3, about 0.2167.
        if (settings.autoFocus) {
            itemScale = scaleLarge / 4; // 自动对焦开关处于开启状态
        } else {
            itemScale = scaleLarge / 3; // 自动对焦开关处于关闭状态
        }
    }
}
