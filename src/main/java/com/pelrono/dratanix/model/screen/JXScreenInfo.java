/*
 * Holds screen metrics and two vertically centred crop areas, one 4:3 and one 16:9, sized from the
 * touch layer's width and height. touchSize_update stores the new touch size, logs it with the
 * real screen size and recomputes both crops. cropImageRange_getRangeByResolutionRatioType then
 * turns the stored margins and sizes into a Rect. Until touchSize_update runs, or the public
 * fields are set directly, every crop field is zero.
 */
package com.pelrono.dratanix.model.screen;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 屏幕相关数据模型
 */

public class JXScreenInfo {
    private static final String TAG = JXScreenInfo.class.getSimpleName();
    /**
     * 屏幕密度
     */
    public float screen_Density;

    public float other_statusBarHeight;
    /**
     * 屏幕真实宽度
     */
    public int screen_RealWidth;
    /**
     * 屏幕真实高度
     */
    public int screen_RealHeight;

    public @JXScreenInfoType
    int screenInfoType = JXScreenInfoTypeCamera;

    /// 4：3
    // 剪裁的左间距
    public int leftMargin_4_3;
    // 剪裁的上间距
    public int topMargin_4_3;
    // 剪裁的宽度
    public int cropWidth_4_3;
    // 剪裁的高度
    public int cropHeight_4_3;

    /// 16：9

    // 剪裁的左间距
    public int leftMargin_16_9;
    // 剪裁的上间距
    public int topMargin_16_9;
    // 剪裁的宽度
    public int cropWidth_16_9;
    // 剪裁的高度
    public int cropHeight_16_9;

    /// 手势触摸响应层宽高
    public int touchE_width;
    public int touchE_height;

    public JXScreenInfo(int type) {
        screenInfoType = type;
    }

    /**
     * Type 3 gives the 4:3 crop and type 2 the 16:9 crop, as left, top, left+width, top+height.
     * Any other type gives null. For example, a touch size of 1080x2000 yields Rect(0, 280, 1080,
     * 1720) for type 3.
     */
    @Nullable
    public Rect cropImageRange_getRangeByResolutionRatioType(int type) {
        /// 4：3分辨率类型
        if (type == 3) {
            return new Rect(leftMargin_4_3, topMargin_4_3
                    , leftMargin_4_3 + cropWidth_4_3,
                    topMargin_4_3 + cropHeight_4_3);
        }

        /// 16：9分辨率类型
        if (type == 2) {
            return new Rect(leftMargin_16_9, topMargin_16_9
                    , leftMargin_16_9 + cropWidth_16_9
                    , topMargin_16_9 + cropHeight_16_9);
        }

        return null;
    }

    /**
     * 实时拍摄屏幕Type
     */
    public static final int JXScreenInfoTypeCamera = 0;
    /**
     * 直播场景下的屏幕Type
     */
    public static final int JXScreenInfoTypeLiveScreen = 1;

    /**
     * 屏幕信息类型
     * {@link #JXScreenInfoTypeCamera}
     * {@link #JXScreenInfoTypeLiveScreen}
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JXScreenInfoType {
    }

    public void touchSize_update(int width, int height) {
        /*
         * 1、过滤掉无效信息
         */
        if (touchE_width == width && touchE_height == height) {
            // If the size is unchanged, the method returns early, so a repeat call with the same
            // size neither logs nor recomputes the crops.
            return;
        }

        touchE_width = width;
        touchE_height = height;

        LogHelper.appendAndLog(new StringBuilder("屏幕真实宽高 宽：").append(screen_RealWidth)
                .append(" 高：").append(screen_RealHeight)
                .append(" 手势触摸组件宽高 宽：").append(touchE_width)
                .append(" 高："), touchE_height, TAG);

        /// 4:3大小
        int width_4_3 = touchE_width;
        // The crop height is the width times 4/3, a portrait shape. A width of 1080 gives about
        // 1440.0, and the cast makes cropHeight_4_3 1440.
        float height_4_3 = 1.3333334f * (float) width_4_3;

        leftMargin_4_3 = 0;
        // This centres the crop vertically: (2000 - 1440) / 2 = 280. If the crop is taller than
        // the touch layer, the margin goes negative, and the int cast truncates toward zero.
        topMargin_4_3 = (int) (((float) touchE_height - height_4_3) / 2f);
        cropWidth_4_3 = width_4_3;
        cropHeight_4_3 = (int) height_4_3;

        /// 16:9大小
        int width_16_9 = touchE_width;
        // The 16:9 crop uses the width times 16/9. A width of 1080 gives 1920, and with a height
        // of 2000 its top margin is (2000 - 1920) / 2 = 40.
        float height_16_9 = 1.7777778f * (float) width_16_9;

        leftMargin_16_9 = 0;
        topMargin_16_9 = (int) (((float) touchE_height - height_16_9) / 2f);
        cropWidth_16_9 = width_16_9;
        cropHeight_16_9 = (int) height_16_9;
    }
}
