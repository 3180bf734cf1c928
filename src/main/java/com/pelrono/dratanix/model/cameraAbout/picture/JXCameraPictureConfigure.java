/*
 * Holds one capture request's flash flag and picture type. Each judge_ helper compares pictureType
 * with one constant. A value outside 0 to 2 makes all three return false.
 */
package com.pelrono.dratanix.model.cameraAbout.picture;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 描述：表示相机拍摄照片的配置
 */
public class JXCameraPictureConfigure {

    @Retention(RetentionPolicy.SOURCE)
    public @interface JXCameraPictureType {}

    public static final int JXCameraPictureTypeAuto = 0;  // 自动
    public static final int JXCameraPictureTypeNative = 1;
    public static final int JXCameraPictureTypeOpengl = 2;


    /**
     * True only for Auto (0), which is also the default of pictureType.
     */
    public boolean judge_isAutoPicture() {
        if (pictureType == JXCameraPictureTypeAuto)
            return true;
        return false;
    }

    public boolean judge_isNativePicture() {
        if (pictureType == JXCameraPictureTypeNative)
            return true;
        return false;
    }

    public boolean judge_isOpenglPicture() {
        if (pictureType == JXCameraPictureTypeOpengl)
            return true;
        return false;
    }

    /**
     * Defaults to false; no method in this class reads it.
     */
    public boolean isOpenPhotoFlash = false;  //是否开启拍照闪光灯

    public int pictureType = JXCameraPictureTypeAuto;  //照片拍摄类型
}
