/*
 * Builds the bubble hints for the beginner walkthrough. Each named method pairs a localized string
 * resource with an arrow position and passes them to createGuide. createGuide fills a new
 * JXOperationInstructionModel with the theme yellow background and black text, tied to the given
 * view. Nothing is displayed here; the caller hands the returned model to whatever shows the
 * bubble. Some methods share text: galleryGuide and albumGuide both use beginner_guide_album, and
 * takenGuide and capturedGuide both use beginner_guide_taken.
 */
package app.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;

public class BeginnerGuides {
    // 设置主页的操作指引 界面指引
    public static JXOperationInstructionModel homeGuide(Context context, View showBubbleView) {
        // Arrow position 1 is used by the home, menu, resolution and beauty guides. Position 2 is
        // used by the bluetooth, second-screen and electricity guides, and every other guide uses
        // 3.
        return createGuide(context, showBubbleView, 1, context.getString(R.string.beginner_guide_home));
    }

    /**
     * The arrow value is stored as given; createGuide does not check its range.
     */
    public static JXOperationInstructionModel bluetoothGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 2, context.getString(R.string.beginner_guide_bluetooth));
    }

    public static JXOperationInstructionModel secondScreenGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 2, context.getString(R.string.beginner_guide_second_screen));
    }

    public static JXOperationInstructionModel electricityGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 2, context.getString(R.string.beginner_guide_electricity));
    }

    public static JXOperationInstructionModel menuGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 1, context.getString(R.string.beginner_guide_menu));
    }

    public static JXOperationInstructionModel meGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_me));
    }

    public static JXOperationInstructionModel cameraGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_camera));
    }

    public static JXOperationInstructionModel galleryGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_album));
    }

    /**
     * Same text and arrow position as galleryGuide, so the two produce models that differ only in
     * the bubble view.
     */
    public static JXOperationInstructionModel albumGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_album));
    }

    public static JXOperationInstructionModel supportGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_support));
    }


    public static JXOperationInstructionModel takenGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_taken));
    }

    public static JXOperationInstructionModel trackingGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_tracking));
    }

    public static JXOperationInstructionModel resolutionGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 1, context.getString(R.string.beginner_guide_resolution));
    }

    public static JXOperationInstructionModel zoomControlGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_zoom_control));
    }

    public static JXOperationInstructionModel switchGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_switch));
    }

    public static JXOperationInstructionModel gestureGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_gesture));
    }

    public static JXOperationInstructionModel beautyGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 1, context.getString(R.string.beginner_guide_beauty));
    }

    public static JXOperationInstructionModel moduleGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_module));
    }

    /**
     * Same text and arrow position as takenGuide.
     */
    public static JXOperationInstructionModel capturedGuide(Context context, View showBubbleView) {
        return createGuide(context, showBubbleView, 3, context.getString(R.string.beginner_guide_taken));
    }

    /**
     * The context must be non-null, because it supplies both the color and, in the callers, the
     * string. Every call returns a fresh model that stores the view reference as passed.
     */
    public static JXOperationInstructionModel createGuide(Context context, View showBubbleView,
                                                          int arrowPos, String text) {
        JXOperationInstructionModel model = new JXOperationInstructionModel();
        // Context.getColor(int) needs API level 23 or higher.
        model.bubbleBgColor = context.getColor(R.color.appThemeYellow);
        model.showBubbleView = showBubbleView;
        model.arrowPos = arrowPos;
        model.bubbleText = text;
        // Text color is fixed to black, while the background comes from the app's color resource.
        model.bubbleTextColor = Color.BLACK;
        return model;
    }
}
