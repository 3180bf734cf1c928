/*
 * Integer constants for camera modes, where -1 stands for no mode, plus a marker annotation that
 * is kept only in source.
 */
package app.mode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 相机模式 工具类
 */
public class CameraModes {

    public static final int NONE = -1;
    public static final int MODE_PHOTO = 2;         //2 照片
    public static final int MODE_VIDEO = 3;         //3 录像

    /**
     * SOURCE retention means the annotation cannot be read at run time.
     */
    @Retention(RetentionPolicy.SOURCE)     // 注解的保留策略：SOURCE表示只在源代码中保留注解，编译器在编译的时候会丢弃注解。
    public @interface ModeMarker {

    }
}
