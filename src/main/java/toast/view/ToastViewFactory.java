/*
 * Builds a centred TextView for a tip entirely in code. Text colour, size, padding, background,
 * elevation and gravity each come from an overridable getter, so a subclass can change one of them
 * without rewriting createView. Sizes are given in dp or sp and converted to pixels with the
 * display metrics of the passed context.
 */
package toast.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tip.TipView;

public class ToastViewFactory implements TipView<View> {
    @Override
    public View createView(android.content.Context context) {
        TextView textView = new TextView(context);
        // Uses the platform message id, so code that looks up the text view by
        // android.R.id.message finds this view.
        textView.setId(android.R.id.message);
        textView.setGravity(getTextGravity(context));
        textView.setTextColor(getTextColor(context));
        // getTextSize already returns pixels, so the PX unit avoids scaling twice; for example,
        // 14sp at a scaled density of 2 becomes 28px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        int paddingHorizontal = getPaddingHorizontal(context);
        int paddingVertical = getPaddingVertical(context);
        // Relative padding puts the horizontal value at start and end, so it follows the layout
        // direction.
        textView.setPaddingRelative(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setBackground(createBackground(context));
        // A 3dp elevation expressed as a Z translation in pixels.
        textView.setZ(getElevation(context));
        return textView;
    }

    public Drawable createBackground(android.content.Context context) {
        GradientDrawable background = new GradientDrawable();
        // The colour is a packed ARGB int passed as is; the corner radius is 10dp converted to
        // pixels.
        background.setColor(-1291845632);
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics()));
        return background;
    }

    public int getTextGravity(android.content.Context context) {
        return Gravity.CENTER;
    }

    public int getTextColor(android.content.Context context) {
        return -285212673;
    }

    public float getElevation(android.content.Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.getResources().getDisplayMetrics());
    }

    public float getTextSize(android.content.Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.getResources().getDisplayMetrics());
    }

    public int getPaddingVertical(android.content.Context context) {
        // The int cast truncates; 16dp at density 1.5 gives exactly 24, but at density 1.33 it
        // gives 21.28, which becomes 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.getResources().getDisplayMetrics());
    }

    public int getPaddingHorizontal(android.content.Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.getResources().getDisplayMetrics());
    }
}
