package app.display;

/**
 * 显示相关常量
 */
public class DisplayConstants {

    // 宽高比常量
    public static final String ASPECT_RATIO_16_9 = "16:9";

}
