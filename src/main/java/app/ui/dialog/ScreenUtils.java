/*
 * Reads display metrics from the context's resources on every call and caches nothing.
 */
package app.ui.dialog;

import android.content.Context;

public final class ScreenUtils {

    public static int getUnitScale(Context context) {
        // Density is rounded to a whole number; for example, 2.625 gives 3 and 1.5 gives 2.
        return Math.round(context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
