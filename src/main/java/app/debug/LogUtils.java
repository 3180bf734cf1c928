/*
 * Writes prefix, start, suffix and end, concatenated, as a debug log under the given tag.
 */
package app.debug;

import app.gl.Logger;

public final class LogUtils {
    public static void log(String prefix, int start, String suffix, int end, String tag) {
        Logger.d(tag, prefix + start + suffix + end);
    }
}
