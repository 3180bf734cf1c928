/*
 * Two int mode codes plus an empty annotation retained only in source and discarded at compile
 * time.
 */
package app.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定义模式常量
 */
public class ModeConstants {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_ALTERNATE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeAnnotation { }
}
