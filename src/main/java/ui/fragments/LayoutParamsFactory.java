/*
 * Builds ConstraintLayout.LayoutParams after handing the layout to ViewHelper.prepare; create
 * simply forwards its arguments to createLayoutParams.
 */
package ui.fragments;

import androidx.constraintlayout.widget.ConstraintLayout;

import views.ViewHelper;

public final class LayoutParamsFactory {
    public static ConstraintLayout.LayoutParams createLayoutParams(ConstraintLayout constraintLayout, int wrapSize, int widthSize) {
        ViewHelper.prepare(constraintLayout);
        // The first size becomes the width and the second the height, whatever the names wrapSize
        // and widthSize suggest.
        return new ConstraintLayout.LayoutParams(wrapSize, widthSize);
    }

    public static ConstraintLayout.LayoutParams create(ConstraintLayout constraintLayout, int width, int height) {
        return createLayoutParams(constraintLayout, width, height);
    }
}
