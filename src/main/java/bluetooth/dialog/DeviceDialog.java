/*
 * Base class for centered device dialogs. Every constructor runs setupWindow, createContentLayout
 * and onContentCreated in that order, so subclasses can use the screen metrics while building
 * views and find those views ready in onContentCreated. The content root dismisses the dialog on
 * any touch it receives. Dismissal is reported to a weakly held DeviceListener unless
 * notifyOnDismiss has been cleared.
 */
package bluetooth.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.dialog.ImmersiveDialog;
import app.util.ViewRotationUtils;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.WeakReference;

public class DeviceDialog extends ImmersiveDialog {
    public float density;
    public float screenHeight;
    public float screenWidth;
    public WeakReference<DeviceListener> listenerRef;
    public ConstraintLayout contentLayout;
    public JXDeviceModel device;
    /**
     * A subclass clears this to keep the dismiss listener from reporting onDialogDismissed, for
     * example after the dialog has already reported a selected device.
     */
    public boolean notifyOnDismiss = true;

    public DeviceDialog(@NonNull final Context context) {
        super(context);
        setupWindow();
        createContentLayout();
        onContentCreated();
    }

    private void clearWindowFlags(final DialogInterface dialogInterface) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void setupWindow() {
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        this.density = displayMetrics.density;
        this.screenWidth = (float)displayMetrics.widthPixels;
        this.screenHeight = (float)displayMetrics.heightPixels;
        final Window window = this.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(attributes);
            // The window stays non-focusable until it is shown; the show listener then clears the
            // flag through clearWindowFlags.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            this.setOnShowListener(dialogInterface -> this.clearWindowFlags(dialogInterface));
        }
        this.bindBackKey(this);
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(final DialogInterface dialogInterface) {
                // Nothing is reported before setListener is called, or once the weakly held
                // listener has been collected.
                if (notifyOnDismiss && listenerRef != null && DeviceDialog.this.listenerRef.get() != null) {
                    DeviceDialog.this.listenerRef.get().onDialogDismissed();
                }
            }
        });
    }

    public void createContentLayout() {
        this.contentLayout = new ConstraintLayout(this.getContext());
        ViewRotationUtils.ensureViewId(this.contentLayout);
        // Any touch that reaches the root dismisses the dialog and is consumed. Subclass content
        // must consume its own touches to keep the dialog open.
        this.contentLayout.setClickable(true);
        this.contentLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                DeviceDialog.this.dismiss();
                return true;
            }
        });
    }

    public void onContentCreated() {
    }

    /**
     * animate chooses animated over instant rotation. Does nothing while contentLayout is null.
     */
    public void setContentState(final int rotation, final boolean animate) {
        if (animate) {
            if (this.contentLayout != null) {
                ViewRotationUtils.animateRotation(this.contentLayout, rotation);
            }
        }
        else if (this.contentLayout != null) {
            ViewRotationUtils.setRotationInstant(this.contentLayout, rotation);
        }
    }

    public void setDevice(final JXDeviceModel device) {
        // A null device is ignored, and the previously stored device is kept.
        if (device == null) {
            return;
        }
        this.device = device;
    }

    public void setListener(final DeviceListener deviceListener) {
        // Only a weak reference is kept, so the caller must hold a strong reference to the
        // listener for callbacks to arrive.
        this.listenerRef = new WeakReference<DeviceListener>(deviceListener);
    }

    public DeviceDialog(@NonNull final Context context, final int themeResId) {
        super(context, themeResId);
        setupWindow();
        createContentLayout();
        onContentCreated();
    }

    public DeviceDialog(@NonNull final Context context, final boolean cancelable, @Nullable final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupWindow();
        createContentLayout();
        onContentCreated();
    }

    public interface DeviceListener
    {
        void onDeviceSelected(ImmersiveDialog immersiveDialog, JXDeviceModel model);

        void onDialogDismissed();

        void onDialogCanceled();
    }
}
