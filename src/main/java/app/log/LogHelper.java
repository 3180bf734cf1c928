/*
 * Writes prefix followed by message as one debug line under tag.
 */
package app.log;

import app.buffer.LogUtils;

public final class LogHelper {
	public static void log(String prefix, String message, String tag) {
		LogUtils.debug(tag, prefix + message);
	}
}
