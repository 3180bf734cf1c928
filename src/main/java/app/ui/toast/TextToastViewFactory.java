/*
 * Builds a popup view in code: a centred TextView with near-white text on a rounded, mostly opaque
 * black background. createView calls each public resolve and createBackground method once, so a
 * subclass can change one aspect, such as colour or padding, by overriding that method alone.
 * Every dimension is converted from dp or sp to pixels with the context's display metrics at
 * creation time.
 */
package app.ui.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import popup.PopupViewProvider;

public class TextToastViewFactory implements PopupViewProvider<View> {
    @Override
    public View createView(Context context) {
        TextView textView = new TextView(context);
        // Giving the view the id android.R.id.message lets code that looks up that id find the
        // text view.
        textView.setId(android.R.id.message);
        textView.setGravity(resolveGravity(context));
        textView.setTextColor(resolveTextColor(context));
        // The size is already in pixels from resolveTextSize, so the unit is PX; passing SP here
        // would scale it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resolveTextSize(context));
        int dp24 = resolveHorizontalPadding(context);
        int dp16 = resolveVerticalPadding(context);
        // Relative padding puts the horizontal value on start and end, which swap sides in
        // right-to-left layouts.
        textView.setPaddingRelative(dp24, dp16, dp24, dp16);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setBackground(createBackground(context));
        // The Z value is in pixels, e.g. 3dp is 9 at a density of 3.
        textView.setZ(resolveElevation(context));
        return textView;
    }

    public Drawable createBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        // ARGB colour with alpha 0xB3, about 70 percent opacity, over black.
        drawable.setColor(0xB3000000);
        // The radius is 10dp in pixels, e.g. 30 at a density of 3.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics()));
        return drawable;
    }

    public int resolveHorizontalPadding(Context context) {
        // The cast truncates the pixel value, e.g. 24dp at a density of 2.625 gives 63.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
    }

    public float resolveTextSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
    }

    public float resolveElevation(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
    }

    public int resolveVerticalPadding(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
    }

    public int resolveTextColor(Context context) {
        // ARGB white with alpha 0xee, about 93 percent opacity.
        return 0xeeffffff;
    }

    public int resolveGravity(Context context) {
        return Gravity.CENTER;
    }
}
