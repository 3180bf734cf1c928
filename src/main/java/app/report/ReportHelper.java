/*
 * Logs event, page, info and code, joined with no separators, as one debug line.
 */
package app.report;

import app.buffer.LogUtils;

public final class ReportHelper {
    public static void report(String event, int page, String info, int code, String tag) {
        LogUtils.debug(tag, event + page + info + code);
    }
}
