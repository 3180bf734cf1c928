/*
 * Shows a non-cancellable full-screen dialog that holds a JXExtractAudioCaptionView sized from the
 * screen, and passes the view's two button clicks on to a caller-supplied DialogCallback. The
 * helper registers itself as the view's listener. Each click first dismisses the dialog, then
 * forwards to the callback if it is still reachable. The dialog is built lazily in show and
 * dropped in dismiss, so a later show builds a fresh view.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo.views;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;

public class CaptionDialogHelper implements JXExtractAudioCaptionView.CaptionListener {
    public Context context;
    public float zoom;
    public float screenWidth;
    public float screenHeight;
    public Dialog dialog = null;
    public JXExtractAudioCaptionView captionView;

    public interface DialogCallback {
        void onKnownConfirmed();
        void onCancelConfirmed();
    }

    /**
     * Held weakly, so if the caller keeps no other reference the callback can be collected, and
     * clicks then only close the dialog.
     */
    public WeakReference<DialogCallback> callbackRef;

    public CaptionDialogHelper(@NonNull Context context) {
        this.context = context;
        this.readDisplayMetrics();
    }

    @Override
    public void onKnownClicked() {
        this.dismiss();
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onKnownConfirmed();
        }
    }

    @Override
    public void onCancelClicked() {
        this.dismiss();
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onCancelConfirmed();
        }
    }

    /**
     * Clearing the field after dismissing makes the next show rebuild the dialog; calling this
     * when nothing is shown does nothing.
     */
    public void dismiss() {
        if (this.dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void readDisplayMetrics() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.zoom = metrics.density;
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.FullScreenDialog);
            // The caption view takes 68% of the screen width and 35% of its height, truncated; for
            // example, 1080 x 2340 pixels gives 734 x 819.
            int captionWidth = (int)(this.screenWidth * 0.68);
            int captionHeight = (int)(this.screenHeight * 0.35);
            captionView = new JXExtractAudioCaptionView(context, null, captionWidth, captionHeight);
            captionView.setListener(this);
            ViewGroup.MarginLayoutParams params = new ConstraintLayout.LayoutParams(captionWidth, captionHeight);
            dialog.setContentView(captionView, params);
            // With both flags off, only the two buttons can close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        this.dialog.show();
    }

    public void setCallback(DialogCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

}
