/*
 * Shows an upgrade prompt: an inflated layout with a caption and cancel/confirm buttons, set as
 * the dialog content at a square 75% of the display width. Each constructor calls initWindow and
 * then initViews, because the view size uses the width that initWindow measures. Taps go to an
 * UpgradeListener held through a WeakReference, and nothing here dismisses the dialog. As in the
 * other dialogs, the window is non-focusable until shown, and immersive mode is applied unless the
 * context class is named JXHomeActivity.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.dialog.ImmersiveDialog;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;

public class UpgradeDialog extends ImmersiveDialog implements View.OnClickListener {
    public float minSide;
    public float density;
    public TextView captionView;
    public Button cancelButton;
    public Button sureButton;
    public View contentView;
    public Context context;
    public WeakReference<UpgradeListener> listener;

    public UpgradeDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initWindow();
        initViews(this.context);
    }

    private void onDialogShow(DialogInterface dlg) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    public final void initWindow() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        density = metrics.density;
        // Takes the display width as it is, with no comparison to the height. On a 1080 px wide
        // screen the content becomes 810 by 810 px.
        minSide = metrics.widthPixels;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(params);
            // Cleared again in onDialogShow, once the dialog is on screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            setOnShowListener(this::onDialogShow);
        }
    }

    /**
     * Needs minSide from initWindow; if initWindow had not run first, the width and height below
     * would both be zero.
     */
    public final void initViews(Context context) {
        contentView = View.inflate(context, R.layout.app_upgrade_dlg, null);
        captionView = contentView.findViewById(R.id.tvUpgradeCaption);
        cancelButton = contentView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        sureButton = contentView.findViewById(R.id.btnSure);
        sureButton.setOnClickListener(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.width = (int) (minSide * 0.75);
        params.height = (int) (minSide * 0.75);
        setContentView(contentView, params);
        // Skipped when the hosting context's class is named JXHomeActivity.
        if (!context.getClass().getSimpleName().equals("JXHomeActivity")) {
            enableImmersive(this);
        }
    }

    /**
     * Enabled shows opaque black text, disabled shows gray, replacing whatever color the layout
     * set.
     */
    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
        if (enabled) {
            cancelButton.setTextColor(0xFF000000);
        } else {
            cancelButton.setTextColor(Color.GRAY);
        }
    }

    public void setListener(UpgradeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Rotates the inflated content view itself, because this dialog has no separate root layout.
     */
    public void applyViewFlag(int flag, boolean animation) {
        if (animation) {
            if (contentView != null) {
                ViewRotationUtils.animateRotation(contentView, flag);
            }
        } else {
            if (contentView != null) {
                ViewRotationUtils.setRotationInstant(contentView, flag);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Sends taps to the listener by view id. If the weakly held listener has been collected,
        // the tap is ignored, and in either case the dialog stays open.
        int id = view.getId();
        if (id == R.id.btnCancel) {
            if (listener != null && listener.get() != null) {
                listener.get().onUpgradeCancel();
            }
        } else if (id == R.id.btnSure) {
            if (listener != null && listener.get() != null) {
                listener.get().onUpgradeConfirm();
            }
        }
    }

    /**
     * Does nothing if captionView is null, which happens when the layout has no caption view.
     */
    public void setCaption(String caption) {
        if (captionView != null) {
            captionView.setText(caption);
        }
    }

    public UpgradeDialog(@NonNull Context context, int style) {
        super(context, style);
        this.context = context;
        initWindow();
        initViews(this.context);
    }

    public UpgradeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initWindow();
        initViews(this.context);
    }

    public interface UpgradeListener {
        void onUpgradeCancel();

        void onUpgradeConfirm();
    }
}
