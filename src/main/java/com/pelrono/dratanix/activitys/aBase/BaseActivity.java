/*
 * Base activity that tracks a coarse lifecycle state, caches screen metrics, requests portrait and
 * left-to-right layout by default, and wraps its base context with the language manager's
 * configuration at a fixed font scale of 1.0. Subclasses build a title bar with initTitleBar,
 * which adds a bar at the top of a given parent and then calls initTitleView, initBackButton and
 * initExtraViews in that order; overridable hooks such as styleTitleView, getTitleText,
 * setBackButtonIcon, setTitleBarBackground and onBackClick let them restyle it. One loading dialog
 * is kept in loadingDialog, created on first show and nulled on dismiss, so its nullness serves as
 * the "showing" flag. An optional BroadcastRegistry is created once by initImageSelector and
 * released by releaseImageSelector.
 */
package com.pelrono.dratanix.activitys.aBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cg.LoadingDialog;

import app.common.DeviceCheck;
import app.broadcast.BroadcastRegistry;
import app.language.LanguageManager;
import app.buffer.LogUtils;
import helper.LoadingHelper;

import cn.jzvd.R;

import com.pelrono.dratanix.JXApplication;

import views.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础Activity类
 * 提供通用功能如标题栏、生命周期状态管理、加载框等
 */
public class BaseActivity extends AppCompatActivity {
    // Activity生命周期状态常量
    public static final int STATE_INIT = 0;
    /**
     * States are written only by the overridden lifecycle callbacks below; STATE_INIT holds from
     * onCreate until onStart sets STATE_STARTED.
     */
    public static final int STATE_STARTED = 1;
    public static final int STATE_RESUMED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_DESTROYED = 5;

    // 日志标签
    public final String logTag = BaseActivity.class.getSimpleName();

    // UI组件
    public ConstraintLayout titleBar;
    public TextView titleView;
    public ImageButton backButton;

    // 核心功能组件
    public LoadingHelper loadingHelper;
    public LoadingDialog loadingDialog;
    public BroadcastRegistry imageSelector;

    // 屏幕参数
    public float screenDensity;
    /**
     * Read once in onCreate; initBackButton multiplies screenDensity by 50 to size the back
     * button.
     */
    public int screenWidth;
    public int screenHeight;

    // 状态跟踪
    public int lifecycleState = STATE_INIT;
    public boolean loadingShowing = false;

    //==================== 生命周期状态检查方法 ====================//

    public boolean isInBackgroundState() {
        // Paused and stopped count as background, started and resumed as visible; INIT and
        // DESTROYED are neither.
        return isPausedState() || isStoppedState();
    }

    public boolean isVisibleState() {
        return isStartedState() || isResumedState();
    }

    public boolean isInitState() {
        return lifecycleState == STATE_INIT;
    }

    public boolean isDestroyedState() {
        return lifecycleState == STATE_DESTROYED;
    }

    public boolean isPausedState() {
        return lifecycleState == STATE_PAUSED;
    }

    public boolean isResumedState() {
        return lifecycleState == STATE_RESUMED;
    }

    public boolean isStartedState() {
        return lifecycleState == STATE_STARTED;
    }

    public boolean isStoppedState() {
        return lifecycleState == STATE_STOPPED;
    }

    /**
     * 检查当前Activity是否在最顶层
     */
    public boolean isTopActivity() {
        String activityName = this.getClass().getSimpleName();
        // Matches by simple class name only, so the package is not part of the comparison.
        return activityName.equals(JXApplication.getInstance().getCurrentActivityName());
    }

    /**
     * 检查指定Activity是否在栈顶
     */
    public boolean isActivityOnTop(Class activityClass, Context context) {
        // Returns false rather than throwing for null arguments or any missing piece of task
        // information.
        if (activityClass == null || context == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        // Asks for at most one task, the most recent, and inspects only its top activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }

        ActivityManager.RunningTaskInfo topTask = tasks.get(0);
        if (topTask == null) {
            return false;
        }

        ComponentName topComponent = topTask.topActivity;
        if (topComponent == null) {
            return false;
        }

        // topActivity holds a fully qualified class name, so it is compared with getName(), not
        // getSimpleName().
        return topComponent.getClassName().equals(activityClass.getName());
    }

    //==================== 页面跳转方法 ====================//

    /**
     * 如果目标Activity不在栈顶则启动它
     */
    public void startActivityIfNotTop(Class targetClass) {
        // If the target already sits on top, nothing is started, which avoids stacking a second
        // copy of it.
        if (!isActivityOnTop(targetClass, this)) {
            Intent intent = new Intent(this, targetClass);
            startActivity(intent);
        }
    }

    /**
     * 带动画的Activity启动
     */
    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        // The transition override has to follow the start call so it applies to this transition;
        // the entering activity uses push_bottom_in and the current one anim_no.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_no);
    }

    /**
     * 带动画和结果的Activity启动
     */
    public void startActivityForResultWithAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_no);
    }

    /**
     * 带结果码的Activity结束
     */
    public void finishWithResult(Intent intent, int resultCode) {
        // The result is set before finish() so it is delivered to the caller.
        setResult(resultCode, intent);
        finish();
        // The override follows finish() so the closing activity plays push_bottom_out.
        overridePendingTransition(R.anim.anim_no, R.anim.push_bottom_out);
    }

    /**
     * 带动画的Activity结束
     */
    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.anim_no, R.anim.push_bottom_out);
    }

    //==================== 生命周期方法 ====================//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Screen metrics and orientation are set here, before subclasses inflate any layout in
        // their own onCreate.
        super.onCreate(savedInstanceState);

        // 初始化生命周期状态
        lifecycleState = STATE_INIT;

        // 初始化屏幕参数
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenDensity = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // 设置默认方向
        setDefaultOrientation();

        // Forces the decor view to left-to-right, so right-to-left locales still lay out left to
        // right.
        fixLayoutRTL();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each callback calls super first and then records the state it has reached.
        lifecycleState = STATE_RESUMED;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleState = STATE_STARTED;
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleState = STATE_STOPPED;
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleState = STATE_PAUSED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog reference is cleared on destruction so no later call reaches this
        // activity's dialog.
        dismissLoadingDialog();
        lifecycleState = STATE_DESTROYED;
        // Logged at error level so every destruction appears in the log.
        LogUtils.error(logTag, "Activity页面销毁 - " + getClass().getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Source retention means the annotation is discarded at compile time and has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyAnnotation {
    }

    /**
     * Called from onCreate; subclasses can override it, and resetOrientation hands the choice back
     * to the system.
     */
    public void setDefaultOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void resetOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint("ResourceAsColor")
    public void hideSystemBars() {
        // Two paths: the WindowInsetsController API when DeviceCheck allows it, otherwise the
        // older window and system UI flags.
        if (DeviceCheck.supportsInsetsController()) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // With this behaviour a swipe shows the bars only for a while before they hide
                // again.
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            View decorView = getWindow().getDecorView();
            // Legacy immersive-sticky flags hide the navigation bar while keeping the layout
            // stable.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);

            // 系统栏重新显示时再次隐藏
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // A visibility of 0 means no hiding flags remain, i.e. the bars came back, so the
                // flags are applied again.
                if (visibility == 0) {
                    hideSystemBars();
                }
            });
        }
    }

    public void applyStatusBarStyle() {
        // Window features must be requested before setContentView; the web view subclass calls
        // this before inflating its layout.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The language-wrapped context's configuration gets fontScale 1.0, so the system font size
        // setting does not scale this app's text.
        Context context = LanguageManager.getInstance().wrapContext(newBase);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1.0f;
        super.attachBaseContext(context.createConfigurationContext(configuration));
    }

    /**
     * Final so subclasses cannot change the forced left-to-right direction.
     */
    public final void fixLayoutRTL() {
        View decorView = getWindow().getDecorView();
        decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * The flag is passed as its own mask, so only that bit of the window flags changes.
     */
    public void setFullscreenFlag() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * titleBar must be assigned before initTitleView and initBackButton run, because both read its
     * id through getTitleBarId.
     */
    public void initTitleBar(ConstraintLayout constraintLayoutBase) {
        ViewHelper.prepare(constraintLayoutBase);
        int constraintLayoutId = constraintLayoutBase.getId();
        titleBar = new ConstraintLayout(this);
        ViewHelper.prepare(titleBar);
        setTitleBarBackground(titleBar);

        int titleHeight = (int) this.getResources().getDimension(com.aochuan.dratanix.R.dimen.camera_topNav_height);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                titleHeight);
        // Only top and left are constrained; MATCH_PARENT width spans the parent and titleHeight
        // fixes the height.
        layoutParams.topToTop = constraintLayoutId;
        layoutParams.leftToLeft = constraintLayoutId;

        constraintLayoutBase.addView(titleBar, layoutParams);

        initTitleView(titleBar);
        initBackButton(titleBar);
        initExtraViews(titleBar);
    }

    public void setBackButtonIcon(ImageButton ib2) {
        ib2.setImageResource(com.aochuan.dratanix.R.drawable.iv_cancel);
    }

    /**
     * The parameter is the title bar; the button is pinned to its top, left and bottom, so it
     * fills the bar's height at the left edge.
     */
    public void initBackButton(ConstraintLayout constraintLayoutBase) {
        int titleId = getTitleBarId();

        backButton = new ImageButton(this);
        ConstraintLayout.LayoutParams iVParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT);
        iVParams.topToTop = titleId;
        iVParams.leftToLeft = titleId;
        iVParams.bottomToBottom = titleId;

        // Replaces the zero width with 50 dp in pixels, e.g. density 3.0 gives 150 px.
        iVParams.width = (int) (50 * screenDensity);

        constraintLayoutBase.addView(backButton, iVParams);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        // A transparent drawable replaces the default ImageButton background, so only the icon
        // shows.
        backButton.setBackground(shape);

        setBackButtonIcon(backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go through onBackClick so subclasses can change back behaviour; the base
                // version only finishes.
                BaseActivity.this.onBackClick(backButton);
            }
        });
    }

    public void onBackClick(ImageButton button) {
        finish();
    }

    public int getTitleBarId() {
        // Throws if titleBar is still null, so it is valid only after initTitleBar has created the
        // bar.
        int titleId = titleBar.getId();
        return titleId;
    }

    /**
     * Applied before the text is set and before the view is added to the bar.
     */
    public void styleTitleView(TextView title2) {
        title2.setTextSize(18f);
        title2.setTextColor(getResources().getColor(com.aochuan.dratanix.R.color.white));
        title2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    public void initTitleView(ConstraintLayout constraintLayoutBase) {
        int titleId = getTitleBarId();

        titleView = new TextView(this);
        styleTitleView(titleView);
        String text = getTitleText(titleView);
        titleView.setText(text);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT with all four sides tied to the bar centres the title both ways.
        layoutParams.topToTop = titleId;
        layoutParams.leftToLeft = titleId;
        layoutParams.rightToRight = titleId;
        layoutParams.bottomToBottom = titleId;

        constraintLayoutBase.addView(titleView, layoutParams);
    }

    /**
     * The base title is empty; subclasses supply the text.
     */
    public String getTitleText(TextView title2) {
        return "";
    }

    public void setTitleBarBackground(ConstraintLayout constraintLayoutBase) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLACK);
        constraintLayoutBase.setBackground(shape);
    }

    public void initExtraViews(ConstraintLayout title) {

    }

    public void dismissLoadingDialog() {
        if (null == loadingDialog) {
            return;
        }
        if (loadingDialog.isShowing()) {
            // Unwraps the dialog's context one level to reach the activity that owns it.
            Context context = ((ContextWrapper) loadingDialog.getContext()).getBaseContext();
            // 仅在所属Activity仍有效时取消弹窗
            if (context != null && context instanceof Activity) {
                // Cancels only while the owning activity is neither finishing nor destroyed.
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    loadingDialog.cancel();
                }
            }
        }
        // Cleared whenever a dialog exists, even if it was not cancelled, so the next show creates
        // a new one.
        loadingDialog = null;
    }

    public boolean isLoadingShowing() {
        // Means "a dialog is held", not Dialog.isShowing().
        return null != loadingDialog;
    }

    public void setLoadingProgress(int progress, boolean flag) {
        if (!isLoadingShowing()) {
            return;
        }

        // Ignored when no dialog is held.
        loadingDialog.setLayoutAlpha(progress, flag);
    }

    public void showLoadingDialog(String message, int alpha, int timeout, int width, int height, int icon, LoadingDialog.TimeoutListener listener) {
        if (!isFinishing() && !isDestroyed()) {
            // Only one dialog at a time: if one exists, just the message changes, and alpha,
            // timeout, size, icon and listener are ignored.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, timeout, width, height, icon, listener);
                loadingDialog.setMessage(message);
                loadingDialog.setLayoutAlpha(alpha, false);
                loadingDialog.show();
            } else {
                loadingDialog.setMessage(message);
            }
        }
    }

    public void showLoadingDialogDefault(String message, int alpha, int timeout, LoadingDialog.TimeoutListener listener) {
        // The same fixed value 125 is used for width and height.
        int size = 125;
        int width = size;
        int height = size;
        int icon = com.aochuan.dratanix.R.drawable.icon_loading;

        showLoadingDialog(message, alpha, timeout, width, height, icon, listener);
    }

    public void setImageSelection(ArrayList<String> actions) {
        // Does nothing until initImageSelector has run, or when actions is null.
        if (imageSelector == null) {
            return;
        }

        if (actions == null) {
            return;
        }

        imageSelector.addActions(actions);
    }

    @Nullable
    public BroadcastRegistry getImageSelector() {
        return imageSelector;
    }

    public void initImageSelector(BroadcastRegistry.Listener listener) {
        // Calling it again keeps the first registry and its listener.
        if (imageSelector != null) {
            return;
        }

        imageSelector = new BroadcastRegistry(this, listener);
        imageSelector.initReceiver();
    }

    public void releaseImageSelector() {
        // Unregisters and nulls the registry, so initImageSelector can later create a new one.
        if (imageSelector != null) {
            imageSelector.unregister();
            imageSelector = null;
        }
    }

    public int getDefaultRequestCode() {
        // A fixed request code, 13000, returned on every call.
        int activityResultRequestCode = 13000;
        return activityResultRequestCode;
    }
}
