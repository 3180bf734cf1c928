/*
 * Wraps a delete confirmation dialog built from an inflated layout with a delete button and a
 * cancel button. build must run first, because it creates the dialog and finds the buttons that
 * setDeleteAction, setCancelAction, setDialogSize and show use. The button listeners only forward
 * clicks to a DeleteCallback. Closing is left to dismiss, which also nulls the dialog, so build
 * must run again before the next show.
 */
package app.camera.pages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.aochuan.dratanix.R;

public class DeleteDialog {
    public Context context;
    public Button deleteButton, cancelButton;
    public Dialog dialog;


    public DeleteDialog(Context context) {
        this.context = context;
    }

    public DeleteDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // No parent is given, so the root's XML layout params are not applied, and show sets the
        // window size instead.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_delect, null);

        deleteButton = view.findViewById(R.id.tv_delete);
        cancelButton = view.findViewById(R.id.tv_cancel);

        dialog = new Dialog(context, R.style.DeleteDialog);
        dialog.setContentView(view);

        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void setImmersiveFlags(View decorView) {
        decorView.setSystemUiVisibility(
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

    }

    /**
     * Sizes the window from the screen metrics. Values 0 and 1 give the width the shorter side and
     * the height the longer side, and 2 and 3 do the reverse. On a 1080x2340 screen that is
     * 1080x2340 or 2340x1080. Any other value changes nothing.
     */
    public void setDialogSize(int ori) {
        if (dialog != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int left = dm.widthPixels;
            int height = dm.heightPixels;
            if (ori == 0) {
                dialog.getWindow().setLayout(left < height ? left : height, left < height ? height : left);
            } else if (ori == 1) {
                dialog.getWindow().setLayout(left < height ? left : height, left < height ? height : left);
            } else if (ori == 2) {
                dialog.getWindow().setLayout(left < height ? height : left, left >= height ? height : left);
            } else if (ori == 3) {
                dialog.getWindow().setLayout(left < height ? height : left, left >= height ? height : left);
            }

        }
    }


    /**
     * Must follow build, which sets cancelButton; a click only calls onCancel and leaves the
     * dialog open.
     */
    public DeleteDialog setCancelAction(String cancel, final DeleteCallback callback) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        return this;
    }

    /**
     * Works like setCancelAction, but for the delete button and onDelete, and it also needs build
     * first.
     */
    public DeleteDialog setDeleteAction(String delete, final DeleteCallback callback) {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDelete();
            }
        });
        return this;
    }

    /**
     * Throws if build was never called or if dismiss has already nulled the dialog.
     */
    public void show() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Applied after show, so the window fills the full screen size.
        dialog.getWindow().setLayout(width, height);

        setImmersiveFlags(dialog.getWindow().getDecorView());
        // Clearing FLAG_NOT_FOCUSABLE lets the dialog window take focus and receive input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public interface DeleteCallback {
        void onDelete();
        void onCancel();
    }
}
