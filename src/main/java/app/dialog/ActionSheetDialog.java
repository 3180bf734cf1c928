/*
 * Builds a bottom action sheet: an inflated layout whose button list is filled at run time with
 * one borderless button per item, with gray one-pixel lines between them, plus a cancel button
 * from the layout. Calls must run in order: build() creates the dialog and finds the container,
 * then addItems() and setCancelButton() fill it, then show() opens it full screen. A tap on an
 * item reaches the ActionListener as the item's index, read back from the button's tag. dismiss()
 * drops the dialog, so it has to be built again before it can be shown again.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import java.util.ArrayList;

import app.util.ViewRotationUtils;

public class ActionSheetDialog implements View.OnClickListener {

    public Context context;
    public Dialog dialog;
    public ConstraintLayout buttonContainer;
    public Button cancelButton;
    public ActionListener listener;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Reads buttonContainer, so build() must run first. A null or empty list adds nothing and
     * leaves the listener unset. For three items it adds three buttons and two dividers, and
     * returns this so calls can be chained.
     */
    public ActionSheetDialog addItems(ArrayList<String> items, ActionListener listener) {
        if (items != null && items.size() > 0) {
            this.listener = listener;
            int startedId = 0;
            ConstraintLayout.LayoutParams params;
            for (int i = 0; i < items.size(); ++i) {
                Button button = new Button(context);
                // The tag holds the item's index, and onClick later casts it back to Integer to
                // report the position.
                button.setTag(i);
                ViewRotationUtils.ensureViewId(button);
                button.setText(items.get(i));
                button.setBackground(null);
                button.setOnClickListener(this);
                params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // The first button is pinned to the top of the container. Each later button hangs
                // below the id of the button before it, held in startedId, which gives a vertical
                // chain.
                if (i == 0) {
                    params.topToTop = buttonContainer.getId();
                } else {
                    params.topToBottom = startedId;
                }
                params.rightToRight = buttonContainer.getId();
                params.leftToLeft = buttonContainer.getId();
                button.setLayoutParams(params);
                buttonContainer.addView(button);
                startedId = button.getId();

                // A divider is added after every button except the last, so n items get n - 1
                // lines, each one pixel high.
                if (i != items.size() - 1) {
                    View line = new View(context);
                    line.setBackgroundColor(Color.GRAY);
                    params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 1);
                    params.topToBottom = startedId;
                    params.rightToRight = buttonContainer.getId();
                    params.leftToLeft = buttonContainer.getId();
                    line.setLayoutParams(params);
                    buttonContainer.addView(line);
                }
            }
        }
        return this;
    }

    /**
     * Has to come before addItems and setCancelButton, because it creates buttonContainer,
     * cancelButton and the dialog that those methods and show() use.
     */
    public ActionSheetDialog build() {
        View root = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dlg, null);
        buttonContainer = root.findViewById(R.id.layoutBtnList);
        cancelButton = root.findViewById(R.id.btnCancel);
        dialog = new Dialog(context, R.style.DeleteDialog);
        dialog.setContentView(root);
        return this;
    }

    /**
     * Clicks on the cancel button are passed to the given listener. Nothing here dismisses the
     * dialog, so that listener has to call dismiss() itself if the sheet should close.
     */
    public ActionSheetDialog setCancelButton(String txt, View.OnClickListener listener) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Sets dialog to null, so any later show() needs a fresh build().
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void setFullscreenFlags(View v) {
        final int SYSTEM_UI_FLAGS_IMMERSIVE_STICKY_LOW_PROFILE = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        v.setSystemUiVisibility(SYSTEM_UI_FLAGS_IMMERSIVE_STICKY_LOW_PROFILE);
    }

    /**
     * Does nothing until build() has run. Modes 0 and 1 give a portrait shape, short side by long
     * side; modes 2 and 3 swap the two. On a 1080 by 2340 display, mode 0 gives 1080 by 2340 and
     * mode 2 gives 2340 by 1080. Any other mode leaves the size unchanged.
     */
    public void setSizeMode(int mode) {
        if (dialog != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (mode == 0) {
                dialog.getWindow().setLayout(width < height ? width : height,
                        width < height ? height : width);
            } else if (mode == 1) {
                dialog.getWindow().setLayout(width < height ? width : height,
                        width < height ? height : width);
            } else if (mode == 2) {
                dialog.getWindow().setLayout(width < height ? height : width,
                        width < height ? width : height);
            } else if (mode == 3) {
                dialog.getWindow().setLayout(width < height ? height : width,
                        width < height ? width : height);

            }

        }
    }

    public void show() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // setLayout is called after show(), so the window is already on screen when it is
        // stretched to the full display size, for example 1080 by 2340.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setLayout(width, height);
        setFullscreenFlags(dialog.getWindow().getDecorView());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Only item buttons use this class as their click listener, so every tag that reaches here is
     * an Integer index.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick((Integer) v.getTag());
        }
    }

    public interface ActionListener {
        void onItemClick(int pos);
    }
}
