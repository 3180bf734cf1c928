/*
 * Converts dp to pixels, rounded to the nearest pixel: 10 dp at density 2.75 gives 28 px.
 */
package util;

import android.content.Context;

public final class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
