/*
 * Loads drawables through AndroidX ContextCompat and turns a null resource id into a null result
 * without doing any lookup. Compat is the only place where the real load happens.
 */
package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class DrawableLoader {

    /**
     * A null id (a language without a flag) gives no drawable.
     */
    @Nullable
    public static Drawable getDrawable(Context context, @Nullable Integer resId) {
        return resId == null ? null : Compat.loadDrawable(context, resId);
    }

    public static class Compat {
        public static Drawable loadDrawable(Context context, int resId) {
            return ContextCompat.getDrawable(context, resId);
        }
    }
}
