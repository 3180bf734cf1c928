/*
 * Forms the shared base for the app's activities. It locks portrait and left-to-right layout,
 * forces a font scale of 1.0, and records screen metrics and a simple lifecycle state in onCreate
 * and the other lifecycle overrides. It owns at most one loading dialog, one message dialog and
 * one list popup at a time. Each is created on first show, reused on later calls and cleared by
 * its dismiss method. setupTopNav builds a toolbar row with a title and back button through
 * overridable hooks (styleBackground, styleTitle, getTitleText, setBackButtonIcon,
 * onBackButtonClick, onExtraLayoutInit), so subclasses restyle the bar without rebuilding it.
 */
package com.pelrono.dratanix.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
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
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.gl.Logger;
import app.notification.NotificationRegistrar;
import app.util.SdkVersion;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import language.LanguageManager;

import permission2.PermissionManager;

/**
 * 界面基类 【上级基类】
 * 现在关于Activity的所有基础处理都应该放到这个Activity上
 */
public class BaseActivity extends AppCompatActivity implements MessageDialog.MessageListener {
    public final String TAG = BaseActivity.class.getSimpleName();
    /**
     * The six STATE_ values are stored in lifecycleState by the matching lifecycle overrides; only
     * one holds at a time.
     */
    public static final int STATE_CREATE = 0; // 创建后的状态
    public static final int STATE_START = 1; // 活跃的状态
    public static final int STATE_RESUME = 2; // 可交互的状态
    public static final int STATE_PAUSE = 3; // 暂停状态
    public static final int STATE_STOP = 4; // 停止状态
    public static final int STATE_DESTROY = 5; // 销毁状态
    /**
     * Filled from the display metrics in onCreate; addBackButton and the toolbar subclass multiply
     * dp sizes by it, so it is 0 before onCreate.
     */
    public float density;
    public int screenWidth;
    public int screenHeight;
    public ImageButton backButton; // 返回按钮
    public ConstraintLayout topNavLayout; // 顶部导航栏
    public TextView titleView; // 标题
    /**
     * Non-null exactly while a loading dialog is owned; isLoadingShowing tests only this
     * reference.
     */
    public LoadingDialog loadingDialog;
    public PermissionManager loadingHelper;
    /**
     * Non-null exactly while a message dialog is owned; isMessageDialogShowing tests only this
     * reference.
     */
    public MessageDialog messageDialog;
    // 记录当前页状态
    public int lifecycleState = STATE_CREATE;
    public boolean pendingDismiss = false;
    /**
     * Created by showListPopup with its receiver registered, and released by dismissListPopup.
     */
    public NotificationRegistrar listPopup; // 列表弹窗

    /**
     * 是否是最上层Activity
     *
     * @return 如果查找不到状态，则直接返回false
     */
    public boolean isTopActivity(Class cls, Context context) {
        // A null class or context gives false without querying the system.
        if (cls == null || context == null) {
            return false;
        }

        boolean isTop = false;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Asks the ActivityManager for only the single most recent task; with no task or no top
        // activity the answer is false.
        if (am.getRunningTasks(1) == null || am.getRunningTasks(1).size() <= 0) {
            return isTop;
        }
        if (am.getRunningTasks(1).get(0).topActivity == null) {
            return isTop;
        }

        String cmpNameTemp = (am.getRunningTasks(1)).get(0).topActivity.getClassName();
        // Compares fully qualified names, e.g. a top activity "com.example.Foo" matches only when
        // cls.getName() is also "com.example.Foo".
        if (cmpNameTemp.equals(cls.getName())) {
            isTop = true;
        }
        return isTop;
    }

    /**
     * 注销常亮
     */
    public void clearKeepScreenOn() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 设置常亮
     */
    public void keepScreenOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 关闭加载框
     */
    public void dismissLoading() {
        // With no dialog this does nothing.
        if (loadingDialog != null) {
            Dialog oldLoading = loadingDialog;
            // The dialog is cancelled only when it is showing and its base context is an Activity;
            // either way the reference is cleared below.
            if (oldLoading.isShowing()) {
                Context context = ((ContextWrapper) loadingDialog.getContext()).getBaseContext();
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        oldLoading.cancel();
                    } else {
                        oldLoading.cancel();
                    }
                }
            }
            // After this, isLoadingShowing returns false and the next showLoading builds a new
            // dialog.
            loadingDialog = null;
        }
    }

    /**
     * 加载框是否显示
     */
    public boolean isLoadingShowing() {
        return loadingDialog != null;
    }

    /**
     * 设置进度显示
     */
    public void setLoadingProgress(int progress, boolean dismissWhenComplete) {
        // Progress updates are dropped silently when no loading dialog is owned.
        if (!isLoadingShowing()) {
            return;
        }
        loadingDialog.applyViewFlag(progress, dismissWhenComplete);
    }

    /**
     * 显示自定义的加载框
     */
    public void showLoading(String message, int progress, int fit_index, int width, int height, int resId, LoadingDialog.TimeoutListener timeoutListener) {
        // A finishing or destroyed activity gets no dialog, which avoids showing a window on a
        // dead activity.
        if (isFinishing() || isDestroyed()) return;
        // 已实例化，仅更新状态
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, fit_index, width, height, resId, timeoutListener);
            loadingDialog.setMessage(message);
            loadingDialog.applyViewFlag(progress, false);
            loadingDialog.show();
            return;
        }
        loadingDialog.setMessage(message);
    }

    /**
     * 显示默认的加载框
     */
    public void showDefaultLoading(String message, int progress, int fit_index, LoadingDialog.TimeoutListener timeoutListener) {
        // Fixed 125 by 125 size with the default loading icon.
        showLoading(message, progress, fit_index, 125, 125, R.drawable.icon_loading, timeoutListener);
    }

    //----------------------------------------------------------------------------------------------
    // 提示框操作列表
    public void dismissMessageDialog() {
        if (this.messageDialog == null) {
            return;
        }
        // Cancels and forgets the dialog so the next show creates a fresh one.
        this.messageDialog.cancel();
        this.messageDialog = null;
    }

    public boolean isMessageDialogShowing() {
        return (this.messageDialog != null);
    }

    public void updateMessageDialog(int message, boolean autoDismiss) {
        if (!this.isMessageDialogShowing()) {
            return;
        }

        MessageDialog dialog = this.messageDialog;
        // Ignored when no message dialog exists.
        dialog.applyViewFlag(message, autoDismiss);
    }

    /**
     * 创建提示选项框，使用本页面作为监听器
     *
     * @param message 显示消息
     *
     * @return 返回信息选项框
     */
    public MessageDialog showMessageDialog(
            String message, int fit_index,
            int aspectRatioTypeValue, int buttonDisplayFlag) {
        // Passing null makes this activity the listener, so onSureClick and onCancelClick close
        // the dialog.
        return showMessageDialogWithListener(
                message, fit_index,
                aspectRatioTypeValue, buttonDisplayFlag,
                null);
    }

    /**
     * 创建提示选项框，可指定监听器
     *
     * @param message 显示消息
     *
     * @return 页面正在关闭时返回null
     */
    public MessageDialog showMessageDialogWithListener(
            String message, int fit_index,
            int aspectRatioTypeValue, int buttonDisplayFlag,
            MessageDialog.MessageListener messageListener) {
        // Returns null while finishing; callers must handle a null result.
        if (isFinishing()) {
            return null;
        }
        // The listener, aspect ratio and button flag apply only when the dialog is first created;
        // later calls reuse the existing dialog and update only the text and view flag.
        if (this.messageDialog == null) {
            this.messageDialog = new MessageDialog(
                    this,
                    aspectRatioTypeValue, buttonDisplayFlag);
            this.messageDialog.setListener(messageListener == null ? this : messageListener);
        }
        this.messageDialog.setMessageText(message);
        this.messageDialog.applyViewFlag(fit_index, false);
        this.messageDialog.show();
        // Set after show so links in the message text respond to taps.
        this.messageDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
        return this.messageDialog;
    }

    /**
     * 默认的确认框
     */
    public void showMessageDefault(String message, int fit_index) {
        showMessageWithType(message, fit_index, MessageDialog.defaultType);
    }

    /**
     * 指定类型的确认框
     *
     * @param messageType              类型
     */
    public void showMessageWithType(String message, int fit_index, int messageType) {
        // Always passes 2 as the button display flag.
        showMessageDialog(message, fit_index, messageType, 2);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 更新列表控件数据源
     *
     * @param dataSource 新数据源
     */
    public void updateListPopup(ArrayList<String> dataSource) {
        // Skipped when no popup is open or no data is given.
        if (listPopup == null) {
            return;
        }
        if (dataSource == null) {
            return;
        }
        listPopup.registerActions(dataSource);
    }

    @Nullable
    public NotificationRegistrar getListPopup() {
        return listPopup;
    }

    /**
     * 显示列表弹窗
     */
    public void showListPopup(NotificationRegistrar.ActionListener listener) {
        // At most one popup: a second call while one exists is ignored, keeping the earlier
        // listener.
        if (this.listPopup != null) {
            return;
        }
        this.listPopup = new NotificationRegistrar(this, listener);
        // Each registerReceiver here is paired with the unregisterReceiver in dismissListPopup.
        this.listPopup.registerReceiver();
    }

    public void dismissListPopup() {
        if (this.listPopup != null) {
            this.listPopup.unregisterReceiver();
            this.listPopup = null;
        }
    }

    /**
     * 页面没有处于顶层显示才开启新页面
     */
    public void startActivityUnlessTop(Class cls) {
        // Starts the activity only when that class is not already on top, which prevents stacking
        // a duplicate of the visible page.
        if (!this.isTopActivity(cls, this)) {
            this.startActivity(new Intent(this, cls));
        }
    }

    public void lockPortrait() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 返回按钮点击
     *
     * @param v 返回按钮
     */
    public void onBackButtonClick(ImageButton v) {
        // Default back action; subclasses override it to add steps before finishing.
        this.finish();
    }

    /**
     * 获取顶部布局容器的id
     */
    public int getToolbarId() {
        // Requires setupTopNav to have created topNavLayout first; otherwise this throws a
        // NullPointerException.
        return topNavLayout.getId();
    }

    /**
     * 添加返回按钮
     *
     * @param root 父布局
     */
    public void addBackButton(ConstraintLayout root) {
        int id = getToolbarId();
        backButton = new ImageButton(this);
        // The width is set to 0 here and then replaced two lines below.
        ConstraintLayout.LayoutParams backLayout = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        backLayout.topToTop = id;
        backLayout.leftToLeft = id;
        backLayout.bottomToBottom = id;
        // 50 dp converted to pixels, e.g. density 3.0 gives 150 px.
        backLayout.width = (int) (50 * density);
        root.addView(backButton, backLayout);

        // 按钮背景透明化
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(Color.TRANSPARENT);
        backButton.setBackground(dr);

        // 设置按钮样式
        setBackButtonIcon(backButton);

        // 设置点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackButtonClick so subclasses change the back behaviour by
                // overriding that method.
                onBackButtonClick(backButton);
            }
        });
    }

    /**
     * 设置返回按钮的样式
     */
    public void setBackButtonIcon(ImageButton backButton) {
        backButton.setImageResource(R.drawable.iv_cancel);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        //修改语言多语言处理的部分
        LanguageManager languageManager = LanguageManager.getInstance();
        // The language wrapper is applied first, then a configuration context is built from it.
        newBase = languageManager.wrapContext(newBase);
        Resources res = newBase.getResources();
        Configuration configuration = res.getConfiguration();
        // Pins text scaling to 1.0 so the system font size setting does not enlarge the app's
        // text.
        configuration.fontScale = 1.0f;
        newBase = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(newBase);
    }

    /**
     * 调整标题样式
     *
     * @param title 标题
     */
    public void styleTitle(TextView title) {
        title.setTextSize(18);
        // Uses the white colour resource; subclasses supply their own colour.
        title.setTextColor(getResources().getColor(R.color.white));
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    /**
     * 添加标题到父布局
     *
     * @param root 父布局
     */
    public void addTitle(ConstraintLayout root) {
        int id = getToolbarId();

        titleView = new TextView(this);

        // 调整样式
        styleTitle(titleView);

        // 设置标题
        titleView.setText(getTitleText(titleView));

        // Constrained on all four sides to the toolbar, so the wrap-content title sits centred in
        // it.
        ConstraintLayout.LayoutParams titleLayout = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.topToTop = id;
        titleLayout.leftToLeft = id;
        titleLayout.rightToRight = id;
        titleLayout.bottomToBottom = id;
        root.addView(titleView, titleLayout);
    }

    /**
     * 调整布局样式
     */
    public void styleBackground(ConstraintLayout root) {
        GradientDrawable dr = new GradientDrawable();
        // Black by default; subclasses override it to supply a themed colour.
        dr.setColor(Color.BLACK);
        root.setBackground(dr);
    }

    /**
     * 页面暂停或停止状态才称之为处于后台
     */
    public boolean isInBackground() {
        // True only in STATE_PAUSE or STATE_STOP; created and destroyed states count as neither
        // background nor foreground.
        return this.isPaused() || this.isStopped();
    }

    /**
     * 用户可见的时候才称之为处于前台（即便出现覆盖窗口时）
     */
    public boolean isForeground() {
        // True only in STATE_START or STATE_RESUME.
        return this.isStarted() || this.isLifecycleResumed();
    }

    public boolean isCreated() {
        return this.lifecycleState == STATE_CREATE;
    }

    public boolean isLifecycleDestroyed() {
        return this.lifecycleState == STATE_DESTROY;
    }

    public boolean isPaused() {
        return this.lifecycleState == STATE_PAUSE;
    }

    public boolean isLifecycleResumed() {
        return this.lifecycleState == STATE_RESUME;
    }

    public boolean isStarted() {
        return this.lifecycleState == STATE_START;
    }

    public boolean isStopped() {
        return this.lifecycleState == STATE_STOP;
    }

    /**
     * 判断当前activity是处于最上层
     */
    public boolean isCurrentActivity() {
        String activityName = getClass().getSimpleName();
        JXApplication app = JXApplication.getInstance();
        // Compares simple class names against the last resumed activity; it throws if no activity
        // has resumed yet, since currentActivityName starts null.
        return app.getCurrentActivityName().equals(activityName);
    }

    /**
     * 关闭页面，并添加自下而下的过渡动画
     */
    public void finishWithSlideOut() {
        this.finish();
        // The closing page slides down over a stationary page beneath it.
        this.overridePendingTransition(cn.jzvd.R.anim.anim_no, cn.jzvd.R.anim.push_bottom_out);
    }

    public void startActivityWithSlideIn(Intent intent) {
        this.startActivity(intent);
        // The new page slides up while the current one stays still.
        this.overridePendingTransition(cn.jzvd.R.anim.push_bottom_in, cn.jzvd.R.anim.anim_no);
    }

    public void unlockOrientation() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics are read here, so density, screenWidth and screenHeight are valid only
        // after super.onCreate in a subclass.
        lifecycleState = STATE_CREATE;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Every subclass starts in portrait; unlockOrientation releases the lock.
        lockPortrait();

        setLeftToRightLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are closed before the activity goes away so they are not left attached to a
        // destroyed window.
        this.dismissLoading();
        this.dismissMessageDialog();
        lifecycleState = STATE_DESTROY;
        Logger.debug(TAG, "Activity页面销毁 - " + this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleState = STATE_PAUSE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleState = STATE_RESUME;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleState = STATE_START;
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleState = STATE_STOP;
    }

    /**
     * 消息框确认事件
     */
    @Override
    public void onSureClick(int message) {
        // Default listener action: close the message dialog on confirm.
        this.dismissMessageDialog();
    }

    @Override
    public void onCancelClick(int message) {
        // Cancel behaves the same way as confirm.
        this.dismissMessageDialog();
    }

    /**
     * 加载框的超时时长
     */
    public int getLoadingTimeout() {
        // Returns a fixed 13000.
        return 13000;
    }

    /**
     * 设置子类的附加布局，供子类实现
     */
    public void onExtraLayoutInit(ConstraintLayout titleLayout) {
    }

    /**
     * 设置标题内容，供子类实现
     */
    public String getTitleText(TextView titleView) {
        // Empty by default, so the title is blank unless a subclass overrides this.
        return "";
    }

    /**
     * 不支持RTL布局
     */
    public final void setLeftToRightLayout() {
        Window window = getWindow();
        View rootView = window.getDecorView();
        // Forces left-to-right on the decor view regardless of the system locale direction.
        rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    //***************************************************************************************************
    // 系统UI相关
    //***************************************************************************************************


    /**
     * 隐藏虚拟按键，并且全屏
     */
    @SuppressLint("ResourceAsColor")
    public void hideSystemBars() {
        // API 30 and above use the insets controller; older versions use the legacy system UI
        // flags.
        if (SdkVersion.isSdkAtLeast30()) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                // 隐藏状态栏和导航栏
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // Bars return briefly on an edge swipe and hide again by themselves.
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            final View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // 系统栏重新显示时再次隐藏
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // SYSTEM_UI_FLAG_VISIBLE is 0, so this runs when every flag is cleared and hides
                // the bars again; the recursive call installs a new listener, replacing this one.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    hideSystemBars();
                }
            });
        }
    }

    /**
     * 去掉窗口标题
     */
    public void applyStatusBarStyle() {
        // Requesting a window feature must happen before setContentView, so callers invoke this
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    /**
     * 设置窗口全屏
     */
    public void setFullScreen() {
        // 设置为全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 初始化顶部导航栏
     *
     * @param root 根容器
     */
    public void setupTopNav(ConstraintLayout root) {
        // 设置父布局id
        ViewRotationUtils.ensureViewId(root);
        // The root's id is read only after ensureViewId, so the constraints below never point at
        // an unset id.
        int rootId = root.getId();

        // 创建子容器
        topNavLayout = new ConstraintLayout(this);
        // The nav bar needs an id before addTitle and addBackButton constrain against it through
        // getToolbarId.
        ViewRotationUtils.ensureViewId(topNavLayout);
        styleBackground(topNavLayout);

        // 设置父布局大小与位置
        int height = (int) getResources().getDimension(R.dimen.camera_topNav_height);
        ConstraintLayout.LayoutParams topNavLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        topNavLayoutParams.topToTop = rootId;
        topNavLayoutParams.leftToLeft = rootId;
        root.addView(topNavLayout, topNavLayoutParams);

        // 加入标题
        addTitle(topNavLayout);

        // 加入返回按钮
        addBackButton(topNavLayout);

        // 供子类调用
        onExtraLayoutInit(topNavLayout);
    }

    /**
     * Source retention only, so the annotation is discarded at compile time and has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }
}
