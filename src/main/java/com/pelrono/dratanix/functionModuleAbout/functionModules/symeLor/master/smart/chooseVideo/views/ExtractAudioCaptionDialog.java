/*
 * Shows a non-cancelable dialog that hosts a JXExtractAudioCaptionView sized from the screen
 * metrics read in the constructor. The dialog and its view are built on the first show() and
 * reused by later calls. Either caption button dismisses the dialog, drops the reference so the
 * next show() builds a fresh one, and then forwards the event to the weakly held
 * ExtractCaptionDialogListener.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseVideo.views;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;

public class ExtractAudioCaptionDialog implements JXExtractAudioCaptionView.CaptionActionListener {

    //本身
    public Context context;
    /**
     * Null means no dialog is built yet. show() creates it, and both dismissDialog() and the
     * button callbacks set it back to null.
     */
    public Dialog dialog = null;

    //初始化
    public float density;
    /**
     * Screen size in pixels, captured once at construction, so later size changes are not picked
     * up by show().
     */
    public float screenWidth;
    public float screenHeight;

    //控件
    public JXExtractAudioCaptionView captionView;

    //回调
    public WeakReference<ExtractCaptionDialogListener> listener;

    public ExtractAudioCaptionDialog(@NonNull Context context) {
        this.context = context;
        readScreenMetrics();
    }

    public final void readScreenMetrics() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.density = metrics.density;
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    public void show() {

        // The view is built only when no dialog exists. Otherwise the existing dialog is shown
        // again unchanged.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.FullScreenDialog);

            // For example, a 1080 x 1920 px screen gives 1080 * 0.68 = 734 px wide and 1920 * 0.35
            // = 672 px tall after the int casts.
            int captionViewWidth = (int) (this.screenWidth * 0.68);
            int captionViewHeight = (int) (this.screenHeight * 0.35);

            captionView = new JXExtractAudioCaptionView(this.context,
                    null,
                    captionViewWidth,
                    captionViewHeight);

            // The view reports its known and cancel clicks back to this dialog as onConfirm and
            // onCancel.
            captionView.setListener(this);

            // The params carry the same size that was passed to the view, so the dialog content is
            // exactly that box.
            ConstraintLayout.MarginLayoutParams params =
                    new ConstraintLayout.LayoutParams(0,0);

            params.width = captionViewWidth;
            params.height = captionViewHeight;

            dialog.setContentView(captionView,params);
            // With both turned off, only the two buttons in the view can close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

        }

        dialog.show();
    }

    /**
     * Closes the dialog without notifying the listener.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setListener(ExtractCaptionDialogListener listener) {
        // Held weakly. If the listener is collected, callbacks are skipped without error.
        this.listener = new WeakReference<>(listener);
    }


    @Override
    public void onConfirm() {
        // Dismissing and clearing happen before the listener is called, so a listener that calls
        // show() again gets a newly built dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (listener != null && listener.get() != null) {
            listener.get().onConfirm();
        }
    }

    @Override
    public void onCancel() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (listener != null && listener.get() != null) {
            listener.get().onCancel();
        }
    }

    public interface ExtractCaptionDialogListener {
        void onConfirm();
        void onCancel();
    }
}
