package app.camera.panorama;

/**
 * 构建配置
 */
public class BuildConfig {
    /** 调试模式 */
    public static final boolean DEBUG = false;
}
