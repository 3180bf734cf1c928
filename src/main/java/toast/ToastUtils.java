/*
 * Keeps at most one custom toast in the static currentToast. Each show cancels the previous toast,
 * inflates a view from ToastViewFactory, sets the text, optionally turns it to the given screen
 * state and shows it with the application context. rotate and its void aliases later turn the view
 * of that same toast, either instantly or animated. The other named methods only pass their
 * arguments on to show with a short duration, or with the given duration.
 */
package toast;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.ActivityHolder;
import app.util.ViewRotationUtils;
import toast.view.ToastViewFactory;

/**
 * One toast at a time. Its view is turned to the screen state (0-3) the same way
 * ViewRotationUtils turns the other views; the many names are the forms the callers use.
 */
public final class ToastUtils {

    /**
     * Shared by every caller, so each show or cancel replaces or clears whatever toast was on
     * screen before.
     */
    public static Toast currentToast;

    public static Toast show(Context context, String message, int duration, Integer state) {
        cancel();
        View view = new ToastViewFactory().createView(context);
        ((TextView) view).setText(message);
        // With a null state the view keeps its default orientation.
        if (state != null) {
            ViewRotationUtils.setRotationInstant(view, state);
        }
        // The application context is used so the toast is not tied to the activity that asked for
        // it.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
        currentToast = toast;
        return toast;
    }

    public static void cancel() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public static void rotate(int state, boolean animate) {
        // Only the current toast can be turned; when nothing is showing, nothing happens.
        View view = currentToast != null ? currentToast.getView() : null;
        if (view == null) {
            return;
        }
        if (animate) {
            ViewRotationUtils.animateRotation(view, state);
        } else {
            ViewRotationUtils.setRotationInstant(view, state);
        }
    }

    public static Toast show(Context context, String message) {
        return show(context, message, Toast.LENGTH_SHORT, null);
    }

    public static Toast show(Context context, String message, int state) {
        return show(context, message, Toast.LENGTH_SHORT, state);
    }

    public static Toast showWithDuration(Context context, String message, int duration, int state) {
        return show(context, message, duration, state);
    }

    /**
     * Uses the activity held by ActivityHolder and returns null, showing nothing, when there is
     * none.
     */
    public static Toast showToast(String message, int state) {
        Activity activity = ActivityHolder.getInstance().getActivity();
        return activity == null ? null : show(activity, message, state);
    }

    public static Toast makeText(Context context, String message) { return show(context, message); }

    public static Toast showToast(Context context, String message) { return show(context, message); }

    public static Toast showAlertToast(Context context, String message) { return show(context, message); }

    public static Toast showInfoToast(Context context, String message) { return show(context, message); }

    public static Toast showToast(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showWithOrientation(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showToastInContext(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showToastOriented(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showText(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showHint(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showMessage(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showRotated(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showRotatedToast(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showErrorToast(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showWarningToast(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showTimedToast(Context context, String message, int state) { return show(context, message, state); }

    public static Toast showStatusToast(Context context, String message, int state) { return show(context, message, state); }

    /**
     * Unlike the other show overloads, this one shows no new toast; it only turns the current one.
     */
    public static void show(int state, boolean animate) { rotate(state, animate); }

    public static void showStateToast(int state, boolean animate) { rotate(state, animate); }

    public static void updateRotation(int state, boolean animate) { rotate(state, animate); }

    public static void updateState(int state, boolean animate) { rotate(state, animate); }

    public static void setStatusVisible(int state, boolean animate) { rotate(state, animate); }
}
