package config.modes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 模式定义工具类，提供关闭和开启两种状态。
 */
public class Modes {

    /**
     * 关闭模式。
     */
    public static final int MODE_OFF = 0;

    /**
     * 开启模式。
     */
    public static final int MODE_ON = 1;

    /**
     * 模式取值的标记注解。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {}
}
