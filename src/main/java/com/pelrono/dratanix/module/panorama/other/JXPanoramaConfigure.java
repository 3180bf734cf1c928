/*
 * Holds the settings for a panorama capture run as plain public fields, with a theme type that
 * picks between two sets of offset angles. Callers fill the fields and read them directly; only
 * the two theme predicates hold any logic.
 */
package com.pelrono.dratanix.module.panorama.other;

public class JXPanoramaConfigure {

    public int bleProgramType;

    /**
     * A value of 1 makes judge_isThemeTypeNormal true and 2 makes judge_isThemeTypeSeparated true;
     * any other value, including the default 0, makes both false.
     */
    public int themeType;

    public boolean judge_isThemeTypeNormal(){

        return themeType == 1;
    }

    public boolean judge_isThemeTypeSeparated(){

        return themeType == 2;
    }

    public float imageScaleRate = 0;  //图集拍摄区域比例

    public boolean isDeviceOrientationPortrait = false; //终端是否是竖屏

    public boolean isSavePictureItemToAlbum = false; //图集每个照片是否保存到系统相册

    public long timerPollingTime = 0; //图集定格的轮询次数

    public long timerPollingDelayTime = 0; //图集定格的轮询之间的延迟时间

    public long timerTimeOut = 0; //图集定格的轮询超时时间

    public long delayToMoveTime = 0;

    public long delayToTakePicture = 0;

    public int normal_landscape_horizontal_positionOffsetAngle = 0;

    public int normal_landscape_vertical_positionOffsetAngle = 0;

    public int normal_portrait_horizontal_positionOffsetAngle = 0;

    public int normal_portrait_vertical_positionOffsetAngle = 0;

    /**
     * Fields prefixed separated_ sit beside the normal_ angle fields above; nothing in this class
     * reads either set.
     */
    public boolean separated_isDetectPose; //是否检测姿态

    public int separated_fixedTimeType;

    public int separated_landscape_positionOffsetAngle = 0;

    public int separated_portrait_positionOffsetAngle = 0;

    public boolean isCropper = false; //图片是否裁剪

    public boolean isUsingSiftFeatures = false;

    public int normalType = 0;

    public int separatedType = 0;
}
