/*
 * Builds a centered loading overlay in code: a transparent window holding a rounded,
 * semi-transparent dark box, with an endlessly spinning icon above an optional message. The
 * constructors call initWindow before initViews, because initViews sizes everything from the
 * screen sides and density that initWindow measures. show() starts a one-shot Timer. When it
 * fires, onTimeout runs on the main thread through the handler, unless dismiss or cancel has
 * stopped it first. The static helpers keep the navigation bar hidden on any Dialog: the window
 * stays non-focusable until it is shown, and the bars are hidden again whenever system UI
 * visibility changes.
 */
package app.dialog;

import app.ble.BleManager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {
    /**
     * Returns without changes when the window or decor view is missing. When called from
     * initViews, the show listener set here replaces the one from initWindow; both clear the same
     * non-focusable flag once the dialog is visible.
     */
    public static void setupImmersive(Dialog dlg) {
        Window window = dlg.getWindow();
        if (window == null || window.getDecorView() == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dlg.setOnShowListener(dialog -> clearDimFlag(window, dialog));
        hideSystemUi(dlg);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> hideSystemUiForFlags(dlg, visibility));
    }

    public static void hideSystemUi(Dialog dlg) {
        final int SYSTEM_UI_FLAGS_IMMERSIVE_STICKY_LOW_PROFILE = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        View decorView = dlg.getWindow().getDecorView();
        // The hide flags are ORed into the current visibility bits, so flags that are already set
        // stay set.
        int uiOptions = decorView.getSystemUiVisibility();
        uiOptions |= SYSTEM_UI_FLAGS_IMMERSIVE_STICKY_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public static void clearDimFlag(Window window, DialogInterface dlg) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * The reported visibility value is ignored; any change simply reapplies the hide flags.
     */
    public static void hideSystemUiForFlags(Dialog dlg, int flags) {
        hideSystemUi(dlg);
    }

    public float minSide;
    public float density;
    public int iconRes;
    /**
     * 30000 ms is the default for constructors that take no timeout. A value of zero or less turns
     * the timer off in startTimer.
     */
    public int timeoutMillis = 3000 * 10;
    public TimeoutListener listener;
    public Timer timer;
    /**
     * Timer tasks run on the Timer's own background thread. Posting to this main-looper handler
     * lets onTimeout touch views, and dismiss can clear the handler to drop a post that is still
     * pending.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public float maxSide;
    /**
     * The five-argument constructor passes 125 for both dimAmount and alpha. alpha becomes the 0
     * to 255 alpha of the box background, so 125 is about half opaque.
     */
    public int dimAmount;
    public int alpha;
    public ConstraintLayout rootLayout;
    public ConstraintLayout contentLayout;
    public ImageView iconView;
    public TextView messageView;
    public int style;


    private void onDialogShown(DialogInterface dlg) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void cancel() {
        // super.cancel ends in dismiss(), so pending handler posts are cleared there as well.
        cancelTimer();
        super.cancel();
    }

    @Override
    public void dismiss() {
        // A dismissed dialog does not report a timeout either.
        cancelTimer();
        // Clears a timeout that the timer thread has already posted but that has not yet run.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    /**
     * Called from the main thread and also from inside the timer task itself. Nulling the field
     * lets startTimer tell that no timer is pending.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void initWindow(Context context) {
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(params);
            // The window is created non-focusable and becomes focusable in the show listener.
            // After that it gets key events, which onKeyDown needs.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (dimAmount == 0) {
                window.setDimAmount(dimAmount);
            }
            setOnShowListener(this::onDialogShown);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Stored as portrait-ordered sides whatever the orientation. On a 2340 by 1080 landscape
        // screen, minSide is 1080 and maxSide is 2340.
        minSide = width < height ? width : height;
        maxSide = width < height ? height : width;
    }

    public final void initViews(Context context) {
        String classname = context.getClass().getSimpleName();
        rootLayout = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(rootLayout);
        int rootId = rootLayout.getId();
        // The root is sized in pixels as minSide by maxSide, for example 1080 by 2340, and the
        // content box is centered inside it.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams((int) minSide, (int) maxSide);
        setContentView(rootLayout, params);
        contentLayout = new ConstraintLayout(context);
        // With density 3, this 5 dp padding is 15 px and the 10 dp corner radius below is 30 px.
        contentLayout.setPadding((int) (5f * density), (int) (5f * density), (int) (5f * density), (int) (5f * density));
        ViewRotationUtils.ensureViewId(contentLayout);
        int contentId = contentLayout.getId();
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setCornerRadius(10f * density);
        backDrawable.setColor(context.getResources().getColor(R.color.black));
        // mutate() gives this drawable its own state before the alpha is changed.
        backDrawable.mutate().setAlpha(alpha);
        contentLayout.setBackground(backDrawable);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToTop = rootId;
        params.bottomToBottom = rootId;
        params.leftToLeft = rootId;
        params.rightToRight = rootId;
        // With MATCH_CONSTRAINT the box takes 45% of the root's width, so 486 px on a 1080 px
        // root; its height follows the content.
        params.matchConstraintPercentWidth = 0.45f;
        rootLayout.addView(contentLayout, params);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(iconRes);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewRotationUtils.ensureViewId(iconView);
        int iconId = iconView.getId();
        this.iconView = iconView;
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.matchConstraintPercentWidth = 0.2f;
        // The icon is square at 20% of the content box width. The margins keep it off the box
        // edges and give it 13 dp at the top, which setMessage removes when there is no text.
        params.dimensionRatio = "1:1";
        params.leftToLeft = contentId;
        params.topToTop = contentId;
        params.rightToRight = contentId;
        params.leftMargin = (int) (20f * density);
        params.rightMargin = (int) (20f * density);
        params.topMargin = (int) (13f * density);
        contentLayout.addView(iconView, params);

        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        animation.setDuration(2000);
        // A repeat count of -1 is Animation.INFINITE, so the icon keeps turning around its center,
        // one full turn every 2 s at constant speed.
        animation.setRepeatCount(-1);
        animation.setFillAfter(true);
        animation.setStartOffset(0);
        iconView.startAnimation(animation);

        TextView messageView = new TextView(context);
        messageView.setTextColor(context.getResources().getColor(R.color.white));
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.leftToLeft = contentId;
        params.rightToRight = contentId;
        params.topToBottom = iconId;
        params.topMargin = (int) (13f * density);
        params.bottomMargin = (int) (13f * density);
        params.rightMargin = (int) (3f * density);
        params.leftMargin = (int) (3f * density);
        // Both sizes are MATCH_CONSTRAINT, so the text view takes 43% of the parent's height and
        // 99% of its width, below the icon.
        params.matchConstraintPercentHeight = 0.43f;
        params.matchConstraintPercentWidth = 0.99f;
        this.messageView = messageView;
        contentLayout.addView(messageView, params);
        // When the hosting context's class is named JXHomeActivity, the system UI hiding is
        // skipped. The focus flag handling from initWindow still applies.
        if (!classname.equals("JXHomeActivity")) {
            setupImmersive(this);
        }
    }

    /**
     * Rotates only the root layout, not the window, either animated or at once, through
     * ViewRotationUtils.
     */
    public void applyViewFlag(int flag, boolean animation) {
        if (rootLayout != null) {
            if (animation) {
                ViewRotationUtils.animateRotation(rootLayout, flag);
            } else {
                ViewRotationUtils.setRotationInstant(rootLayout, flag);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Volume keys are consumed without effect while the connected device model has special
        // set. If there is no connection, or the flag is not set, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            JXDeviceModel model = BleManager.getInstance().findConnectedModel();
            if (model != null && model.special) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void startTimer() {
        // Any earlier timer is cancelled first, so showing the dialog again restarts the countdown
        // and never leaves two timers running.
        cancelTimer();
        if (timeoutMillis > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer fires only once. Clearing it here means a later cancelTimer has
                    // nothing to cancel.
                    cancelTimer();
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTimeout();
                            }
                        });
                    }
                }
            }, timeoutMillis);
        }
    }

    public void setMessage(String message) {
        // A null or empty message collapses the icon's top margin and removes the text view from
        // layout, so the box holds only the icon.
        if (message == null || message.isEmpty()) {
            if (iconView != null) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
                params.topMargin = 0;
                iconView.setLayoutParams(params);
            }
            if (messageView != null) {
                if (messageView.getVisibility() != View.GONE) {
                    messageView.setVisibility(View.GONE);
                }
            }
        } else {
            if (messageView != null) {
                messageView.setText(message);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The countdown starts from show(): with 30000 ms, onTimeout comes 30 s later unless the
        // dialog has been dismissed or cancelled by then.
        startTimer();
    }

    public LoadingDialog(@NonNull Context context) {
        super(context);
        initWindow(context);
        initViews(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
        initViews(context);
    }

    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initWindow(context);
        initViews(context);
    }

    /**
     * The fields are assigned before initWindow and initViews, because those read dimAmount, alpha
     * and iconRes. The other constructors leave those three at zero.
     */
    public LoadingDialog(@NonNull Context context, int timeoutMillis, int dimAmount, int alpha, int iconRes, TimeoutListener listener) {
        super(context);
        this.dimAmount = dimAmount;
        this.alpha = alpha;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
        this.iconRes = iconRes;
        initWindow(context);
        initViews(context);
    }

    public LoadingDialog(@NonNull Context context, int timeoutMillis, TimeoutListener listener) {
        this(context, timeoutMillis, 125, 125, R.drawable.icon_loading, listener);
    }

    public interface TimeoutListener {
        void onTimeout();
    }
}
