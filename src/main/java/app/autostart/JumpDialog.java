/*
 * Wraps a full-screen Dialog with a title, a close button, a caption and a remind checkbox. show()
 * inflates the views on its first call and reuses them while the Dialog exists, and dismiss()
 * drops the Dialog so the next show() inflates again. Every checkbox toggle is forwarded to the
 * listener.
 */
package app.autostart;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;

public class JumpDialog {
    public Context context = null;
    public String title = null;
    public String caption = null;
    /**
     * The listener is exposed through a weak reference, and a strong reference is also kept so it
     * stays reachable for as long as this dialog object does.
     */
    public WeakReference<OnRemindChangeListener> listener = null;
    private OnRemindChangeListener heldListener = null;
    //component
    public Dialog dialog = null;
    public TextView titleView = null;
    public ImageView closeButton = null;
    public TextView captionView = null;
    public CheckBox remindCheckBox = null;

    /**
     * Only stores its arguments; no view is created until show().
     */
    public JumpDialog(Context context, String title, String caption, OnRemindChangeListener listener) {
        this.context = context;
        this.title = title;
        this.caption = caption;
        this.heldListener = listener;
        this.listener = new WeakReference<>(listener);
    }

    public void show() {
        // Views are built once per Dialog instance, so later calls while it exists only show it
        // again.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.FullScreenDialog);
            View view = View.inflate(context, R.layout.jump_setting_dialog, null);
            titleView = (TextView) view.findViewById(R.id.tvDialogTitle);
            titleView.setText(title);
            closeButton = (ImageView) view.findViewById(R.id.btnClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            captionView = (TextView) view.findViewById(R.id.tvCaption);
            captionView.setText(caption);
            remindCheckBox = (CheckBox) view.findViewById(R.id.cbRemind);
            remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Forwards isChecked unchanged, so checked means true, and this fires on
                    // unchecking as well.
                    if (listener != null && listener.get() != null) {
                        listener.get().onRemindChanged(isChecked);
                    }
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes the next show() build a new Dialog and new views from
            // the layout.
            dialog = null;
        }
    }

    /**
     * Receives the raw checkbox state on every change.
     */
    public interface OnRemindChangeListener {
        void onRemindChanged(boolean remindAgain);
    }
}
