/*
 * Shows a confirm/cancel message dialog. An inflated layout with a title, a message and up to two
 * buttons is centered at 280 dp wide on a transparent root sized from the screen's short and long
 * sides. Button taps, and taps outside the content while dismissable is true, go to a
 * MessageListener together with the type given to the constructor. The listener is held through a
 * WeakReference, so the caller must keep its own strong reference or clicks are ignored. No click
 * path dismisses the dialog; the listener decides what happens.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import app.ui.dialog.ImmersiveDialog;
import app.util.ViewRotationUtils;

public class MessageDialog extends ImmersiveDialog implements View.OnClickListener {

    /**
     * Values for buttonMode. Any value other than CANCEL_ONLY or SURE_ONLY shows both buttons, as
     * BOTH does.
     */
    public static final int CANCEL_ONLY = 0;
    public static final int SURE_ONLY = 1;
    public static final int BOTH = 2;
    /**
     * Static and never assigned here, so the one-argument constructor passes 0 as the type unless
     * other code changes it.
     */
    public static int defaultType;
    public static int styleB = 2;
    public static int styleC = 3;
    public static int styleD = 4;
    public static int styleE = 5;
    public static int styleF = 6;
    public static int styleG = 7;
    public float shortSide;
    public float longSide;
    public float density;
    public TextView messageView;
    public Button sureButton;
    public Button cancelButton;
    public View contentView;
    public Context context;
    /**
     * A listener that has been garbage collected makes clicks do nothing, because every dispatch
     * checks get() for null.
     */
    public WeakReference<MessageListener> listener;
    public int type;
    public int buttonMode;
    /**
     * Only affects taps that land on the root outside the content. The buttons report clicks
     * either way.
     */
    public boolean dismissable = true;
    public TextView titleView;
    public View divider;
    public ConstraintLayout rootLayout;

    public MessageDialog(@NonNull Context context) {
        this(context, defaultType, BOTH);
    }

    private void onDialogShow(DialogInterface dlg) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public final void initWindow() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        density = metrics.density;
        shortSide = metrics.widthPixels;
        longSide = metrics.heightPixels;
        // Sorts the two display sides into portrait order: on a 2340 by 1080 landscape display,
        // shortSide becomes 1080 and longSide 2340.
        if (shortSide > longSide) {
            shortSide = metrics.heightPixels;
            longSide = metrics.widthPixels;
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(params);
            // The window starts non-focusable; onDialogShow clears the flag once the dialog is
            // visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            setOnShowListener(this::onDialogShow);
        }
    }

    public final void initViews() {
        ConstraintLayout root = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(root);
        int id = root.getId();
        rootLayout = root;
        root.setClickable(true);
        // Touches the content and buttons don't consume land here and are always consumed. The
        // listener is called for every motion event, so cancel is reported only on the up event.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dismissable && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onCancelClick(type);
                    }
                }
                return true;
            }
        });
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setCornerRadius(10f * density);
        backDrawable.setColor(getContext().getResources().getColor(R.color.transparent));
        root.setBackground(backDrawable);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The MATCH_CONSTRAINT sizes are replaced by fixed pixels: the full short side by half the
        // long side, so 1080 by 1170 on a 1080 by 2340 display.
        params.width = (int) (shortSide * 1f);
        params.height = (int) (longSide * 0.5f);
        // Inflates with the context field, which the constructor sets before calling initViews.
        // buttonMode is also read below, so it must be assigned first as well.
        contentView = View.inflate(context, R.layout.app_message_dlg, null);
        messageView = contentView.findViewById(R.id.tvMessage);
        cancelButton = contentView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(MessageDialog.this);
        divider = contentView.findViewById(R.id.vVLine);
        sureButton = contentView.findViewById(R.id.btnSure);
        sureButton.setOnClickListener(MessageDialog.this);
        titleView = contentView.findViewById(R.id.title_text);
        if (buttonMode == CANCEL_ONLY) {
            sureButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else if (buttonMode == SURE_ONLY) {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        ConstraintLayout.LayoutParams contentParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The content is 280 dp wide, 840 px at density 3, and is centered by constraints to all
        // four sides of the root.
        contentParams.width = (int) (280f * density);
        contentParams.leftToLeft = id;
        contentParams.rightToRight = id;
        contentParams.topToTop = id;
        contentParams.bottomToBottom = id;
        root.addView(contentView, contentParams);
        setContentView(root, params);
        // Unlike LoadingDialog and UpgradeDialog, this class applies enableImmersive no matter
        // which context class hosts it.
        enableImmersive(this);
    }

    @Override
    public void onClick(View view) {
        // Sends taps to the listener by view id, together with the type passed to the constructor.
        // The dialog stays open.
        int id = view.getId();
        if (id == R.id.btnCancel) {
            if (listener != null && listener.get() != null) {
                listener.get().onCancelClick(type);
            }
        } else if (id == R.id.btnSure) {
            if (listener != null && listener.get() != null) {
                listener.get().onSureClick(type);
            }
        }
    }

    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
        // Replaces the layout's text color: blue when enabled, gray when disabled.
        if (enabled) {
            cancelButton.setTextColor(Color.BLUE);
        } else {
            cancelButton.setTextColor(Color.GRAY);
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setContent(String title, String message, int sure, int cancel) {
        // A null or empty title is made INVISIBLE rather than GONE, so its space stays in the
        // layout.
        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        messageView.setText(message);
        // sure and cancel are string resource ids, passed to setText(int) to label the buttons.
        sureButton.setText(sure);
        cancelButton.setText(cancel);
    }

    /**
     * Unlike setContent, this leaves the title's visibility as it is, so a title hidden earlier
     * stays hidden.
     */
    public void setTitleAndMessage(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }

    /**
     * Rotates the whole root layout, content and outside area together, through ViewRotationUtils.
     */
    public void applyViewFlag(int flag, boolean animation) {
        if (animation) {
            if (rootLayout != null) {
                ViewRotationUtils.animateRotation(rootLayout, flag);
            }
        } else {
            if (rootLayout != null) {
                ViewRotationUtils.setRotationInstant(rootLayout, flag);
            }
        }
    }

    public MessageDialog(@NonNull Context context, int type) {
        this(context, type, BOTH);
    }

    /**
     * Stores type and buttonMode before initWindow and initViews, because initViews reads
     * buttonMode to decide which buttons to show.
     */
    public MessageDialog(@NonNull Context context, int type, int buttonMode) {
        super(context);
        this.context = context;
        this.type = type;
        this.buttonMode = buttonMode;
        initWindow();
        initViews();
    }

    public interface MessageListener {
        void onSureClick(int style);

        void onCancelClick(int style);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonStyle {
    }
}
