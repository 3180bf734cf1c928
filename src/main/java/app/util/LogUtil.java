/*
 * Thin static helpers that forward text to LogUtils.debug or LogHelper.log; appendAndLog first
 * appends the int to the caller's builder, so that builder is changed as a side effect.
 */
package app.util;

import app.buffer.LogUtils;
import app.log.LogHelper;

//日志工具类
public final class LogUtil {

    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        builder.append(value);
        LogUtils.debug(tag, builder.toString());
    }

    public static void logMessage(String prefix, Object message, String tag) {
        LogHelper.log(prefix, String.valueOf(message), tag);
    }

    public static void log(String prefix, String message, String tag) {
        LogHelper.log(prefix, message, tag);
    }
}
