/*
 * Two aliases that both just pass the view on to ViewRotationUtils.ensureViewId.
 */
package util;

import android.view.View;

import app.util.ViewRotationUtils;

public final class ViewIdUtils {

    public static void ensureViewId(View view) {
        ViewRotationUtils.ensureViewId(view);
    }

    public static void ensureId(View view) {
        ViewRotationUtils.ensureViewId(view);
    }
}
