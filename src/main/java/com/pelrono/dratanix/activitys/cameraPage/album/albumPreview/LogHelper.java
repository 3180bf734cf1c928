/*
 * Appends an int to a message and logs it at info level under the tag.
 */
package com.pelrono.dratanix.activitys.cameraPage.album.albumPreview;

import app.gl.Logger;

public final class LogHelper {
    public static void appendAndLog(StringBuilder builder, int n, String tag) {
        builder.append(n);
        Logger.info(tag, builder.toString());
    }
}
