package com.pelrono.medialibrary;

/**
 * FFmpegUtils类为 视频文件处理工具类
 */
public final class FFmpegUtils {

    static {
        // Both libraries load once, on first use of the class; if either is missing, the class
        // fails to initialise.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffcommand");
    }

    private static native int _execute(String[] cmd);

    /**
     * 执行命令
     *
     * @param command 具体命令，以数组方式传入
     * @return 本地命令的返回值
     */
    public static int execute(String[] command) {
        // Returns the native return code unchanged.
        return _execute(command);
    }
}
