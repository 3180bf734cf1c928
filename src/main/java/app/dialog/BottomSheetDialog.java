/*
 * Shows a full-screen dialog with a column of text buttons and a separate cancel button, and
 * reports a tapped button by its index. build must run first: it inflates the layout, creates the
 * Dialog and fills buttonContainer and cancelButton, which addItems and setCancelListener then
 * use. addItems stacks the buttons with ConstraintLayout constraints, puts thin grey lines between
 * them and tags each with its index; the shared onClick reads that tag back for the listener. show
 * sizes the window to the display and applies immersive flags, while dismiss sets dialog to null,
 * so showing again needs a fresh build.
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

import views.ViewHelper;

public class BottomSheetDialog implements View.OnClickListener {
    public Context context;
    public Dialog dialog;
    public ConstraintLayout buttonContainer;
    public Button cancelButton;
    public ItemSelectListener listener;

    public BottomSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list returns at once and leaves the previous listener in place; otherwise
     * the listener is replaced and each button's tag is its zero-based position.
     */
    public BottomSheetDialog addItems(ArrayList<String> itemNames, ItemSelectListener itemSelectListener) {

        if (itemNames == null || itemNames.isEmpty())
            return this;

        this.listener = itemSelectListener;
        int i = 0;
        int lastButtonId = 0;
        while (true) {
            if (i >= itemNames.size())
                return this;

            Button button = new Button(this.context);
            button.setTag(Integer.valueOf(i));
            ViewHelper.prepare(button);

            button.setText((CharSequence) itemNames.get(i));
            button.setBackground(null);
            button.setOnClickListener(this);

            ConstraintLayout.LayoutParams widthEtc = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // The first button is tied to the container; each later one to the previous button,
            // whose id is held in lastButtonId.
            if (i == 0) {
                widthEtc.topToTop = buttonContainer.getId();
            } else {
                widthEtc.topToBottom = lastButtonId;
            }
            widthEtc.rightToRight = buttonContainer.getId();
            widthEtc.leftToLeft = buttonContainer.getId();
            button.setLayoutParams(widthEtc);

            buttonContainer.addView(button);
            // The divider and the next button are both constrained to the bottom of this same
            // button, not to each other.
            lastButtonId = button.getId();

            // No divider follows the last item, so three items get two lines; the 1 in the line's
            // LayoutParams is a height in pixels.
            if (i != itemNames.size() - 1) {
                View line = new View(context);
                line.setBackgroundColor(Color.GRAY);
                ConstraintLayout.LayoutParams line_layoutParameter = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 1);
                line_layoutParameter.topToBottom = lastButtonId;
                line_layoutParameter.rightToRight = buttonContainer.getId();
                line_layoutParameter.leftToLeft = buttonContainer.getId();
                line.setLayoutParams(line_layoutParameter);
                buttonContainer.addView(line);
            }
            i++;
        }

    }

    public BottomSheetDialog build() {
        View inflatedView = LayoutInflater.from(this.context).inflate(R.layout.bottom_sheet_dlg, null);
        this.buttonContainer = inflatedView.findViewById(R.id.layoutBtnList);
        this.cancelButton = inflatedView.findViewById(R.id.btnCancel);

        dialog = new Dialog(context, R.style.DeleteDialog);
        dialog.setContentView(inflatedView);
        return this;
    }

    /**
     * The wrapper only forwards the click; it does not dismiss the dialog, so the given listener
     * has to call dismiss if the dialog should close.
     */
    public BottomSheetDialog setCancelListener(String text, final View.OnClickListener cancelListener) {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btnView) {
                cancelListener.onClick(btnView);
            }
        });
        return this;
    }

    public void dismiss() {
        // The null check makes repeated dismiss calls harmless once dialog has been cleared.
        if (this.dialog != null) {
            this.dialog.setCanceledOnTouchOutside(true);
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void applyImmersiveFlags(View view) {
        // The hide flags remove the status and navigation bars, STICKY lets them reappear briefly
        // on a swipe, and the LAYOUT flags let content draw under them.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Modes 0 and 1 give a portrait shape and modes 2 and 3 a landscape one; on a 1080x2340
     * display mode 0 sets 1080 by 2340 and mode 2 sets 2340 by 1080, and other modes change
     * nothing.
     */
    public void setWindowSize(int mode) {
        if (this.dialog == null)
            return;

        DisplayMetrics localDisplayMetrics = this.context.getResources().getDisplayMetrics();
        int width = localDisplayMetrics.widthPixels;
        int height = localDisplayMetrics.heightPixels;

        if (mode == 0) {
            dialog.getWindow().setLayout(width < height ? width : height, width < height ? height : width);
        } else if (mode == 1) {
            dialog.getWindow().setLayout(width < height ? width : height, width < height ? height : width);
        } else if (mode == 2) {
            dialog.getWindow().setLayout(width < height ? height : width, width >= height ? height : width);
        } else if (mode == 3) {
            dialog.getWindow().setLayout(width < height ? height : width, width >= height ? height : width);
        }
    }

    public void show() {
        DisplayMetrics localDisplayMetrics = this.context.getResources().getDisplayMetrics();
        int width = localDisplayMetrics.widthPixels;
        int height = localDisplayMetrics.heightPixels;

        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show();
        // Size and flags are set after show(); clearing FLAG_NOT_FOCUSABLE makes the window able
        // to take input focus.
        this.dialog.getWindow().setLayout(width, height);
        applyImmersiveFlags(this.dialog.getWindow().getDecorView());
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void onClick(View view) {
        if (this.listener != null) {
            // Only the item buttons route here, since the cancel button has its own listener; the
            // Integer tag from addItems is unboxed to the index.
            this.listener.onItemSelected((Integer) view.getTag());
        }
    }




    /**
     * Receives the zero-based position, in the list given to addItems, of the tapped button.
     */
    public static abstract interface ItemSelectListener {
        public abstract void onItemSelected(int index);
    }
}
