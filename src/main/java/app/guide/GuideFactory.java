/*
 * Builds beginner-guide bubble models for various screens, each pointing at a given view with
 * localized text. Every public factory delegates to buildGuide, which gives each bubble the theme
 * yellow background and black text. The models differ only by arrow position and string.
 * takenGuide and takenGuideSecond produce identical models, as do albumGuide and albumGuideAlt.
 */
package app.guide;

import android.content.Context;
import android.view.View;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;

public class GuideFactory {

    public static JXOperationInstructionModel homeGuide(Context context, View view) {
        // Arrow position 1 is shared by the home, menu, beauty and resolution guides; the values
        // are passed to setArrowPos unchanged.
        return buildGuide(context, view, 1, context.getString(R.string.beginner_guide_home));
    }

    public static JXOperationInstructionModel menuGuide(Context context, View view) {
        return buildGuide(context, view, 1, context.getString(R.string.beginner_guide_menu));
    }

    public static JXOperationInstructionModel beautyGuide(Context context, View view) {
        return buildGuide(context, view, 1, context.getString(R.string.beginner_guide_beauty));
    }

    public static JXOperationInstructionModel resolutionGuide(Context context, View view) {
        return buildGuide(context, view, 1, context.getString(R.string.beginner_guide_resolution));
    }

    public static JXOperationInstructionModel moduleGuide(Context context, View view) {
        // Arrow position 3 is used by most of the remaining guides.
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_module));
    }

    public static JXOperationInstructionModel takenGuide(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_taken));
    }

    public static JXOperationInstructionModel takenGuideSecond(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_taken));
    }

    public static JXOperationInstructionModel trackingGuide(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_tracking));
    }

    public static JXOperationInstructionModel switchGuide(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_switch));
    }

    public static JXOperationInstructionModel gestureGuide(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_gesture));
    }

    public static JXOperationInstructionModel supportGuide(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_support));
    }

    public static JXOperationInstructionModel albumGuideAlt(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_album));
    }

    public static JXOperationInstructionModel meGuide(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_me));
    }

    public static JXOperationInstructionModel cameraGuide(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_camera));
    }

    public static JXOperationInstructionModel bluetoothGuide(Context context, View view) {
        // Arrow position 2 is used only by the bluetooth and electricity guides.
        return buildGuide(context, view, 2, context.getString(R.string.beginner_guide_bluetooth));
    }

    public static JXOperationInstructionModel electricityGuide(Context context, View view) {
        return buildGuide(context, view, 2, context.getString(R.string.beginner_guide_electricity));
    }

    public static JXOperationInstructionModel albumGuide(Context context, View view) {
        return buildGuide(context, view, 3, context.getString(R.string.beginner_guide_album));
    }

    /**
     * Returns a new model on each call. bubbleView is the view the bubble is shown for, and
     * context supplies the theme color and nothing else. 0xFF000000 is opaque black in ARGB.
     */
    public static JXOperationInstructionModel buildGuide(Context context, View bubbleView, int arrowPos, String text) {
        JXOperationInstructionModel model = new JXOperationInstructionModel();
        model.setBubbleBgColor(context.getColor(R.color.appThemeYellow));
        model.setShowBubbleView(bubbleView);
        model.setArrowPos(arrowPos);
        model.setBubbleText(text);
        model.setBubbleTextColor(0xFF000000);

        return model;
    }
}
