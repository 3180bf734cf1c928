/*
 * Debug-logs the message with the index appended, under the given tag.
 */
package app.slider;

import app.buffer.LogUtils;

public final class LogHelper {
    public static void logWithIndex(String message, int index, String tag) {
        LogUtils.debug(tag, message + index);
    }
}
