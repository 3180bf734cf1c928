package app.style5;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 模式常量定义类
 */
public class ModeConstants {
    /** 模式：起始模式 */
    public static final int MODE_START = 0;

    /** 模式：结束模式 */
    public static final int MODE_END = 1;

    /**
     * 模式值注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef {}
}
