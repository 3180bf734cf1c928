/*
 * Builds a context themed by a view's materialThemeOverlay attribute. wrapWithOverlay reads the
 * overlay style and wraps the context in a ContextThemeWrapper with it, unless the context already
 * uses that style. It then layers any android:theme or app:theme from the same attributes on top.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayUtils {

    public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
    public static final int[] OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

    public static @StyleRes
    int resolveThemeOverlayId(@NonNull Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        // Index 0 is android:theme and index 1 is app:theme, in the order of THEME_ATTRS; 0 means
        // unset.
        int androidTheme = a.getResourceId(0, 0);
        int appCompatTheme = a.getResourceId(1, 0);
        a.recycle();

        // android:theme wins when both are set, and the result is 0 when neither is.
        return androidTheme == 0 ? appCompatTheme : androidTheme;
    }

    public static @StyleRes
    int resolveOverlayId(@NonNull Context context, @Nullable AttributeSet set, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // defStyleAttr and then defStyleRes supply the value when the attribute set lacks it.
        TypedArray a = context.obtainStyledAttributes(set, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int value = a.getResourceId(0, 0);
        a.recycle();
        return value;
    }

    @NonNull
    public static Context wrapWithOverlay(@NonNull Context context, @Nullable AttributeSet set, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        @StyleRes int overlayId = resolveOverlayId(context, set, defStyleAttr, defStyleRes);
        boolean shouldWrap = overlayId != 0;
        Context wrappedContext = context;

        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper themeWrapper = (ContextThemeWrapper) context;
            // Avoids wrapping twice in the same overlay when the context already carries it.
            if (themeWrapper.getThemeResId() == overlayId) {
                shouldWrap = false;
            }
        }

        if (shouldWrap) {
            wrappedContext = new ContextThemeWrapper(context, overlayId);
            // Obtain app-level themeOverlay...
            @StyleRes int themeOverlayId = resolveThemeOverlayId(context, set);

            if (themeOverlayId != 0) {
                // Passing true as the force argument lets these theme values override the
                // overlay's.
                wrappedContext.getTheme().applyStyle(themeOverlayId, true);
            }
        }
        return wrappedContext;
    }

}
