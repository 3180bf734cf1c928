/*
 * Turns a rotation index from 0 to 3 into a view rotation angle, either animated through the
 * view's property animator or set at once. Small helpers assign view ids and fade alpha. The
 * static rotationMode, set through setRotationMode, affects only the animated path, where it
 * chooses -180 or 180 for index 1.
 */
package app.util;

import android.view.View;

import anim.AlphaAnimator;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ViewRotationUtils {
    /**
     * The value 0 makes index 1 animate to -180 in animateRotation; any other value makes it
     * animate to 180.
     */
    public static int rotationMode = 0;

    public static void setRotationMode(int mode) {
        rotationMode = mode;
    }

    public static int lastRotation = 0;

    public static void animateRotation(@NonNull View container, int rotation) {
        if (container == null) return;

        float oldRotation = container.getRotation();
        container.clearAnimation();
        // An index outside 0 to 3 leaves the target at 0 degrees.
        int newRotation = 0;
        // Maps the rotation index to the angle of the view
        switch (rotation) {
            case 2:
                newRotation = 90;
                break;
            case 1:
                newRotation = rotationMode == 0 ? -180 : 180;
                break;
            case 3:
                newRotation = -90;
                break;
            case 0:
                newRotation = 0;
                break;
        }
        // Skip when the view already has the target angle
        if (oldRotation == newRotation) return;
        // The animation runs from the view's current angle to the target, so a call made during a
        // turn continues from wherever the view is.
        container.animate()
                .rotation(newRotation);
    }

    public static void setRotationInstant(@Nullable View container, int rotation) {
        if (container == null) return;

        float oldRotation = container.getRotation();
        int newRotation = 0;
        // Maps the rotation index to the angle of the view
        switch (rotation) {
            case 2:
                newRotation = 90;
                break;
            case 1:
                // Always 180 here, whatever rotationMode holds.
                newRotation = 180;
                break;
            case 3:
                newRotation = -90;
                break;
            case 0:
                newRotation = 0;
                break;
        }
        // Skip when the view already has the target angle
        if (oldRotation == newRotation) return;
        container.setRotation(newRotation);
    }

    public static void ensureViewId(View view) {
        // Assigns a generated id only when the view has none, so an existing id is kept.
        if (view.getId() == View.NO_ID)
            view.setId(View.generateViewId());
    }

    public static void animateAlpha(View view, float a) {
        new AlphaAnimator(view).animateTo(a);
    }
}
