/*
 * Builds a loading dialog entirely in code: a centred, rounded dark panel with a spinning icon and
 * an optional message, sized from the screen's density and short and long sides. Construction runs
 * setupWindow, which measures the display, before buildLayout, which uses those measurements. The
 * full constructor assigns dimAmount, alpha, timeoutMillis, listener and iconRes before both, so
 * only it can change them. show starts a one-shot Timer whose expiry is posted to the main thread
 * as onTimeout, and cancel and dismiss stop it. Outside one named host activity the dialog keeps
 * the navigation bar hidden, and it swallows volume keys while a special device is connected.
 */
package cg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import bluetooth.BleConnectionManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import views.ViewHelper;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog{

    public int themeId;

    /**
     * 超时毫秒数,默认30秒
     */
    public int timeoutMillis = 30000;

    /**
     * 定时器
     */
    public Timer timeoutTimer;

    /**
     * 超时回调
     */
    @Nullable
    public TimeoutListener listener;

    /**
     * 主线程Handler
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 屏幕密度
     */
    public float density;

    /**
     * 屏幕长边
     */
    public float maxSide;

    /**
     * 屏幕短边
     */
    public float minSide;

    /**
     * 背景变暗程度，为0时设置到窗口
     */
    public int dimAmount;

    /**
     * 弹窗背景透明度
     */
    public int alpha;

    /**
     * 图标资源ID
     */
    public int iconRes ;

    /**
     * These view references are kept so setMessage can reshape the layout after construction.
     */
    public ImageView iconView;
    public ConstraintLayout rootLayout;
    public ConstraintLayout contentLayout;
    public TextView messageView;

    /**
     * These three constructors leave dimAmount, alpha and iconRes at 0 and listener null. With
     * alpha 0 the panel background is fully transparent, and with dimAmount 0 window dimming is
     * turned off. The 30 s timeout still runs but calls nothing.
     */
    public LoadingDialog(@NonNull Context context) {
        super(context);
        setupWindow(context);
        buildLayout(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setupWindow(context);
        buildLayout(context);
    }

    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupWindow(context);
        buildLayout(context);
    }

    /**
     * Fields are assigned before setupWindow and buildLayout because both read them during
     * construction.
     */
    public LoadingDialog(@NonNull Context context, int timeoutMillis, int dimAmount, int alpha, int iconRes, @Nullable TimeoutListener listener) {
        super(context);
        this.dimAmount = dimAmount;
        this.alpha = alpha;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
        this.iconRes = iconRes;
        setupWindow(context);
        buildLayout(context);
    }

    public LoadingDialog(@NonNull Context context, int timeoutMillis, TimeoutListener listener) {
        // Passes 125 for dimAmount and alpha. The window keeps its default dim, and the panel is
        // about half opaque (125 of 255).
        this(context, timeoutMillis, 125 , 125, R.drawable.icon_loading, listener);
    }

    public final void setupWindow(Context context) {
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;//初始位置为中央
            // A transparent window background leaves only the rounded panel visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setAttributes(params);
            // While the dialog appears, FLAG_NOT_FOCUSABLE keeps the system bars from being
            // revealed. The show listener clears it so the dialog can receive keys such as the
            // volume keys handled in onKeyDown.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            //仅在设为0时设置背景变暗程度
            if (dimAmount == 0) {
                window.setDimAmount(dimAmount);
            }
            // 显示后恢复窗口焦点
            setOnShowListener(dialog -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
        }

        // density turns the dp-style constants in buildLayout into pixels; the two sides are
        // stored independent of orientation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        //密度
        density = metrics.density;
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        // A 2340×1080 landscape screen gives minSide 1080 and maxSide 2340, the same as in
        // portrait.
        minSide = windowWidth < windowHeight ? windowWidth : windowHeight;
        maxSide = windowWidth < windowHeight ? windowHeight : windowWidth;
    }

    public final void buildLayout(@NonNull Context context){
        rootLayout = new ConstraintLayout(context);
        ViewHelper.assignViewId(rootLayout);
        int rootId = rootLayout.getId();
        // The root is short side wide and long side tall. This needs setupWindow to have run
        // first; before that, both sides are 0.
        ConstraintLayout.LayoutParams rootLp = new ConstraintLayout.LayoutParams((int)(minSide),(int)(maxSide));
        setContentView(rootLayout,rootLp);

        // Content区域
        contentLayout = new ConstraintLayout(context);

        //內容区域内间距
        contentLayout.setPadding((int)(5 * density),(int)(5 * density),(int)(5 * density),(int)(5 * density));
        ViewHelper.assignViewId(contentLayout);
        int contentId = contentLayout.getId();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10 * density);
        gradientDrawable.setColor(context.getResources().getColor(R.color.black));
        // mutate gives this drawable its own state before the alpha, on the 0–255 scale, is
        // applied.
        gradientDrawable.mutate().setAlpha(alpha);
        contentLayout.setBackground(gradientDrawable);

        // MATCH_CONSTRAINT width lets matchConstraintPercentWidth apply. The panel is 45% of the
        // root width, e.g. 486 px of a 1080 px root, centred by the four edge constraints.
        ConstraintLayout.LayoutParams contentLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        contentLp.topToTop = rootId;
        contentLp.bottomToBottom = rootId;
        contentLp.leftToLeft = rootId;
        contentLp.rightToRight = rootId;
        contentLp.matchConstraintPercentWidth = 0.45f;

        rootLayout.addView(contentLayout, contentLp);

        // 加载Icon
        iconView = new ImageView(context);
        iconView.setImageResource(iconRes);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewHelper.assignViewId(iconView);
        int iconId = iconView.getId();

        // Width is 20% of the panel, and height follows from the 1:1 ratio. The 20 dp side margins
        // and 13 dp top margin are scaled by density.
        ConstraintLayout.LayoutParams iconLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        iconLp.matchConstraintPercentWidth = 0.20f;
        iconLp.dimensionRatio = "1:1";//設定長寬比
        iconLp.leftToLeft = contentId;
        iconLp.topToTop = contentId;
        iconLp.rightToRight = contentId;
        iconLp.leftMargin = (int)(20 * density);
        iconLp.rightMargin = (int)(20 * density);
        iconLp.topMargin = (int)(13 * density);
        contentLayout.addView(iconView, iconLp);

        // Rotates about the icon's centre, one full turn every 2 s, linearly and without end.
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(0);
        iconView.startAnimation(rotateAnimation);

        //宿主类名不是"JXHomeActivity"时，隐藏系统导航栏
        if (!context.getClass().getSimpleName().equals("JXHomeActivity")) {
            // Comparing simple names matches any class with that name, whatever its package.
            applyFullscreen(this);
        }

        // 加载消息
        messageView = new TextView(context);
        messageView.setTextColor(context.getResources().getColor(R.color.white));
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // The message sits under the icon, 3 dp in from each side with 13 dp above and below; its
        // percent sizes are taken against the panel.
        ConstraintLayout.LayoutParams msgLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        msgLp.leftToLeft = contentId;
        msgLp.rightToRight = contentId;
        msgLp.topToBottom = iconId;
        msgLp.topMargin = (int) (13 * density);
        msgLp.bottomMargin = (int) (13 * density);
        msgLp.rightMargin = (int) (3 * density);
        msgLp.leftMargin = (int) (3 * density);
        msgLp.matchConstraintPercentHeight = 0.43f;
        msgLp.matchConstraintPercentWidth = 0.99f;
        contentLayout.addView(messageView, msgLp);

    }

    /**
     * 窗口显示前不获取焦点，并隐藏系统导航栏<br>
     * 显示后恢复焦点，系统栏可见性变化时再次隐藏<br>
     * @param dialog 窗口
     */
    public static void applyFullscreen(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null || window.getDecorView() == null) return;

        // 1. 显示前不获取焦点，避免系统栏弹出
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // 2. 显示后恢复焦点
        dialog.setOnShowListener(dialogInterface -> {
            // This listener replaces the one set in setupWindow, since a Dialog holds a single
            // OnShowListener; both clear the same flag.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        });

        // 3. 初始隐藏导航栏
        hideSystemBars(dialog);

        // 4. 监听可见性变化
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // 只要有任何视觉变化，立即再次执行隐藏
            hideSystemBars(dialog);
        });
    }

    /**
     * 隐藏系统导航栏
     */
    public static void hideSystemBars(Dialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        // The current flags are read and the new ones ORed in, so flags already set on the decor
        // view are kept.
        int uiOptions = decorView.getSystemUiVisibility();

        // 加入粘性沉浸式标志位
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // 隐藏导航栏
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing HIDE_NAVIGATION.
        // The listener in applyFullscreen reapplies both on every visibility change.
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 设置根布局的透明度 <br>
     *
     * @param alpha 透明度<br>
     * @param isGone 选择ViewHelper中对应的处理方式<br>
     */
    public void setLayoutAlpha(int alpha, boolean isGone) {
        // Has an effect only once buildLayout has created rootLayout. isGone picks one of the two
        // ViewHelper alpha routines.
        ConstraintLayout layout = rootLayout;
        if (layout != null) {
           if (isGone) {
               ViewHelper.setAlphaGone(layout,alpha);
           }else {
               ViewHelper.setAlphaVisible(layout,alpha);
           }
        }
    }

    @Override
    public void show() {
        // The timer starts only once the dialog is shown, so the timeout counts from display, not
        // from construction.
        super.show();
        startTimer();
    }

    @Override
    public void cancel() {
        // The timer is stopped first so a cancelled dialog does not later report a timeout.
        stopTimer();
        super.cancel();
    }

    @Override
    public void dismiss() {
        stopTimer();
        // Removing every pending main-thread callback drops an onTimeout that the timer thread has
        // posted but that has not run yet.
        mainHandler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    /**
     * 停止定时器
     */
    public final void stopTimer(){
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * 启动定时器仅在展示后
     */
    public final void startTimer() {
        // Stopping first keeps a second show from leaving two timers running.
        stopTimer();
        // A zero or negative timeout disables the timer entirely.
        if (timeoutMillis > 0) {
            timeoutTimer = new Timer();
            // Timer runs its task on a background thread, so the listener call is posted to
            // mainHandler to reach the UI thread.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clearing the timer here makes it one-shot and lets a later show start a
                    // fresh one.
                    stopTimer();
                    if (LoadingDialog.this.listener != null) {
                        mainHandler.post(new Runnable() {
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

    // 连接的设备需要时拦截音量键
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the volume keys while the connected device is marked special.
        // Otherwise the dialog handles them the default way.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            JXDeviceModel connectedModel = BleConnectionManager.getInstance().getConnectedModel();
            if (connectedModel != null && connectedModel.isSpecial) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called on the main thread once timeoutMillis has elapsed after show, unless the timer was
     * stopped first.
     */
    public interface TimeoutListener {
        void onTimeout();
    }

    public void setMessage(String message){
        // A null or empty message switches to icon-only mode. The panel narrows from 45% to 20% of
        // the root width, and the icon grows from 20% to 60% of the panel with no top margin. On a
        // 1080 px root, the panel drops from 486 px to 216 px.
        if (message == null || message.isEmpty()) {
            if (iconView != null) {
                // 1. 取出当前的布局参数
                ConstraintLayout.LayoutParams iconLp = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
                // 2. 调整图标的位置和大小
                iconLp.topMargin = 0;      // 上边距设为0
                iconLp.matchConstraintPercentWidth = 0.6f;
                // 3. 重新应用修改后的参数
                iconView.setLayoutParams(iconLp);
            }

            if (contentLayout != null) {
                // 同样的逻辑，应用到父容器
                ConstraintLayout.LayoutParams contentLp = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
                contentLp.matchConstraintPercentWidth = 0.2f;
                // 重新应用
                contentLayout.setLayoutParams(contentLp);
            }

            // 内容为null或空时隐藏文字
            if (messageView != null && messageView.getVisibility() != View.GONE) {
                messageView.setVisibility(View.GONE);
            }
        }else {
            // A non-empty message only sets the text; layout and visibility are left as they are.
            if (messageView != null) {
                messageView.setText(message);
            }
        }

    }

}
