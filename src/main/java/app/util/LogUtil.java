package app.util;

import app.buffer.LogUtils;

//日志工具类
public final class LogUtil {

    /**
     * Appends to the caller's builder, then logs its whole accumulated content.
     */
    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        builder.append(value);
        LogUtils.debug(tag, builder.toString());
    }
}
