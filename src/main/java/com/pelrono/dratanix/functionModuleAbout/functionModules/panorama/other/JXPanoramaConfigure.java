/*
 * Mutable settings for a panorama capture, with public fields read and written directly by
 * callers. The fields cover the theme and normal-mode type, picture and move delays, polling timer
 * values and timeout, separated-mode options, image scaling, feature, cropping and album flags,
 * device orientation, and offset angles for each mode and orientation pair. The two judge methods
 * turn themeType into a yes or no answer for each theme.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.panorama.other;

public class JXPanoramaConfigure {
    public int themeType;
    // themeType > 主题类型 > 1. 普通全景 2. 分离全景
    public int normalType;

    public long delayToTakePicture;
    public long delayToMoveTime;



    public int bleProgramType;

    public long timerPollingTime;
    public long timerPollingDelayTime;
    public long timerTimeOut;

    public int separatedType;
    public int separated_fixedTimeType;
    public boolean separated_isDetectPose;

    public boolean isSavePictureItemToAlbum;
    public float imageScaleRate;
    public boolean isUsingSiftFeatures;
    public boolean isCropper;

    public boolean isDeviceOrientationPortrait;

    public int normal_portrait_horizontal_positionOffsetAngle;
    public int normal_portrait_vertical_positionOffsetAngle;
    public int normal_landscape_horizontal_positionOffsetAngle;
    public int normal_landscape_vertical_positionOffsetAngle;
    public int separated_portrait_positionOffsetAngle;
    public int separated_landscape_positionOffsetAngle;



    // 主题判断 themeType
    public boolean judge_isThemeTypeNormal() {
        // Any themeType other than 1 or 2, including the field default 0, makes both judge methods
        // return false.
        return (themeType == 1);
    }

    public boolean judge_isThemeTypeSeparated() {
        return (themeType == 2);
    }

}
