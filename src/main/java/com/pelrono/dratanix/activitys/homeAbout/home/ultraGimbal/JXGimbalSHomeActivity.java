/*
 * Runs the home screen: it builds the title, a pulsing wave, a start button, version text and
 * tappable terms and privacy links in code, then runs the permission check, Bluetooth scanning and
 * device connection. onCreate builds the views before initData reads them. The permission flow
 * started there leads to onAllPermissionsGranted, which starts a scan. Scan and connection
 * callbacks from BleConnectionManager choose which overlay to show: a found-device popup, a search
 * list, a loading box or a message dialog. A full connection ends in navigateAfterConnect, which
 * opens the motion control page for product id 128 and the camera page otherwise, while
 * orientation changes rotate whichever overlays are open.
 */
package com.pelrono.dratanix.activitys.homeAbout.home.ultraGimbal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import app.common.AppInstallChecker;
import app.common.DeviceTypeCache;

import app.broadcast.BroadcastRegistry;
import app.buffer.LogUtils;
import app.device.BluetoothUtils;
import app.device2.BluetoothFeatures;
import app.dialog3.TextStyle;
import app.language.LanguageManager;
import app.net.NetworkUtils;
import app.permission.PermissionCombination;
import app.permission.PermissionGroup;
import permissionflow.PermissionModel;
import app.state.StateSnapshot;
import app.style3.FadeConfig;
import app.pause.OrientationManager;

import camera.protocol.DeviceMessage;

import config.AppConfigureManager;

import views.ViewHelper;

import compat.ResourceHelper;

import cg.LoadingDialog;

import template.TemplateListener;

import permission.PermissionManager;

import controller.DeviceController;
import devicebase.BaseDeviceController;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.activitys.homeAbout.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.homeAbout.terms.JXTermsActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.language.JXChangeLanguageActivity;
import com.pelrono.dratanix.activitys.motionControl.main.JXMCMainActivity;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.JXBaseFindEquipmentDlg;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.JXFindEquipmentDialog;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search.JXBlueToothSearchDialog;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search.JXBlueToothSearchView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search.JXCircleWaveView;
import com.pelrono.dratanix.components.commonAbout.dialog.JXAppUpgradeDialog;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;

import toast.ToastUtils;

import java.util.ArrayList;

import trace.TraceLog;

/**
 * Acts as the listener for orientation, upgrade, click, permission, Bluetooth connection and
 * switch, device selection, dialog, controller and broadcast callbacks, so most of the class is
 * callback bodies that share the dialog fields below.
 */
public class JXGimbalSHomeActivity extends BaseActivity implements OrientationManager.OrientationListener, JXAppUpgradeDialog.AppUpgradeListener, View.OnClickListener, TemplateListener, BleConnectionManager.BluetoothConnectionProxy, BleConnectionManager.BluetoothSwitchListener, PermissionManager.PermissionHost, JXBaseFindEquipmentDlg.OnDeviceSelectListener, JXBaseDialogView.DialogListener, DeviceController.Listener, BroadcastRegistry.Listener {
    /**
     * Each tappable link opens its page only if at least this many milliseconds have passed since
     * that link's last accepted tap.
     */
    public static final int DELAY_MS = 1000;  // 防抖间隔，单位毫秒

    /**
     * Tag and Chinese prefix joined into every log line written by this screen.
     */
    public final String logTag = "JXGimbalSHomeActivity";
    public final String logPrefix = "中性App首页Activity - ";

    /**
     * Root of activity_neutral_home; every view and overlay built here is attached to it or passed
     * it as a parent.
     */
    public ConstraintLayout rootLayout;

    /**
     * Filled in by addTitleView, addVersionView and addPrivacyTextView, so they stay null until
     * initContentView has run.
     */
    public TextView languageView, versionText, privacyText;
    public JXCircleWaveView waveView;
    public Button startButton;

    /**
     * Times of the last accepted tap on each link, in System.currentTimeMillis units. Starting at
     * 0 lets the first tap always pass the debounce check.
     */
    public long privacyClickTime = 0;
    public long termsClickTime = 0;

    /**
     * Reused across calls to showUpgradeDialog while non-null; dismissUpgradeDialog clears it.
     */
    public JXAppUpgradeDialog upgradeDialog;
    public boolean notCancelable;  // 强制升级时升级弹框不可取消

    public JXCustomMessageDialog messageDialog;

    /**
     * Non-null exactly while the matching overlay is open. onDevicesScanned and
     * onDeviceModelChanged test these fields to decide what to show.
     */
    public JXFindEquipmentDialog findEquipmentDialog;
    public JXBlueToothSearchDialog searchDialog;

    /**
     * Main-thread handler, created in initData, that onBluetoothOn uses to post the delayed
     * rescan.
     */
    public Handler mainHandler;
    public DeviceController bluetoothController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the views are created before initData, because updateLanguageText,
        // updateVersionText and initPrivacyText write straight into the TextView fields that
        // initContentView assigns.
        super.onCreate(savedInstanceState);
        LogUtils.debug(logTag, logPrefix + " ===== onCreate =====");

        // 全屏显示
        applyStatusBarStyle();

        // 设置ContentView
        initContentView();

        // 初始化SDK
        initBluetoothSdk();

        // 初始化数据
        initData();
    }


    /**
     * Starts the shared orientation monitor, enabling it only if it is not already running, so a
     * second activity instance does not enable it twice. It then warns when there is no Bluetooth
     * adapter and copies the face-tracking model files.
     */
    public final void initBluetoothSdk() {
        OrientationManager manager = OrientationManager.getInstance();
        manager.startWithRate(this, 3);
        // 启动监听
        if (!manager.isEnabled()) {
            manager.enable();
        }

        // 设备不支持蓝牙功能时给出提示
        checkBluetoothSupport();

        // 把kcf策略的模型文件拷贝到SD上
        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    /**
     * Builds a permission model from the single combination PermissionModel reports as current,
     * makes this activity its host, then starts checking. The retry limit is 0 here, while a tap
     * on the start button rebuilds the flow with limit 1. The model is stored in the inherited
     * permissionManager field, which getPermissionModel returns.
     */
    public final void initCameraSdk(){

        PermissionManager manager = PermissionManager.getInstance();

        // Registered before the model is created so the manager can reach this activity when it
        // requests permissions.
        manager.setActivityRef(this);

        // 当前需要的权限组合
        PermissionCombination permissionCombination = PermissionModel.getCurrentCombination();
        ArrayList<PermissionCombination> permissionSets = new ArrayList<>();
        permissionSets.add(permissionCombination);

        permissionManager = manager.createPermissionModel(permissionSets);
        permissionManager.startPermissionFlow(this);

        permissionManager.setAllCombinationsFlag(true);

        permissionManager.setRetryLimit(0);

        // 开始权限检查
        manager.startCheck();
    }

    /**
     * Runs after initContentView. The controller is created before initCameraSdk, so permission
     * callbacks that reach startScan or the controller find it set. The language action registered
     * at the end must match the literal that onAction compares against, or language changes will
     * not refresh this screen.
     */
    public final void initData() {
        notCancelable = false;

        // Bound to the main looper so delayed work posted from Bluetooth callbacks runs on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());

        bluetoothController = new DeviceController(this, this);

        // ########## 语言设置项
        updateLanguageText();

        // ########## 版本
        updateVersionText();

        // ########## 隐私协议条框
        initPrivacyText();

        // ########## 权限检查
        initCameraSdk();

        // Called with this activity as its argument.
        initImageSelector(this);

        // 注册语言更新的广播监听
        ArrayList<String> actions = new ArrayList<>();
        actions.add("Key_AllActivity_Language_InitiateChange");
        // The list holds one action, and onAction only reacts to that same string.
        setImageSelection(actions);
    }

    /**
     * Each add* helper stores its view in a field and attaches it to the root. The wave layout is
     * added after the title and before the button, so later children draw over earlier ones where
     * they overlap.
     */
    public final void initContentView() {
        // 加载布局文件
        setContentView(R.layout.activity_neutral_home);

        // 获取布局文件中的组件
        rootLayout = (ConstraintLayout) findViewById(R.id.neutral_home_root);

        // 标题标签
        addTitleView(rootLayout);

        // 蓝牙配对中心区域的动态动画效果
        addCircleWaveLayout(rootLayout);

        // 开始使用功能按钮
        addStartButton(rootLayout);

        // 版本
        addVersionView(rootLayout);

        // 隐私协议
        addPrivacyTextView(rootLayout);
    }


    /**
     * Shows a popup anchored to the tapped view with two entries, privacy and terms. Each entry
     * starts its own page, and any other id does nothing.
     */
    public final void showMenu(View view) {
        LogUtils.error(logTag, logPrefix + "菜单按钮点击事件");
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_home_terms_privacy, popupMenu.getMenu());
        //监听popupMenu的每个item的点击
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.privacy) {
                    // 隐私协议
                    Intent privacyIntent = new Intent(JXGimbalSHomeActivity.this, JXPrivacyPolicyActivity.class);
                    startActivity(privacyIntent);
                } else if (itemId == R.id.terms) {
                    Intent termsIntent = new Intent(JXGimbalSHomeActivity.this, JXTermsActivity.class);
                    startActivity(termsIntent);
                }
                // Returning false leaves the click unconsumed; the item's page has already been
                // started above.
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popupMenu.show();
    }

    /**
     * Shared target for the title's click listener and onLanguageClick.
     */
    public final void openLanguageSettings() {
        JXChangeLanguageActivity.start(JXGimbalSHomeActivity.this);
    }


    private void onLanguageClick(View view) {
        openLanguageSettings();
    }

    /**
     * Entry point for other screens; starts this activity with a plain intent and no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, JXGimbalSHomeActivity.class));
    }

    /**
     * Styles the two key phrases inside the tips sentence: dark gray, 9dp and tappable without
     * underline, each opening its page behind a debounce. Both key strings must occur in fullText;
     * indexOf returns -1 for a missing one, and a negative span start makes setSpan throw. It is
     * rerun from onAction so the positions follow the new language's strings.
     */
    public final void initPrivacyText() {
        String fullText = getResources().getString(R.string.privacy_entrance_tips);
        String termsStr = getResources().getString(R.string.terms_of_use_key1);
        String privacyStr = getResources().getString(R.string.privacy_notice_key2);

        // indexOf finds only the first occurrence, so if a key phrase appears twice only the first
        // copy is styled and clickable.
        int termsStartPos = fullText.indexOf(termsStr);
        int privacyStartPos = fullText.indexOf(privacyStr);

        SpannableString spannableString = new SpannableString(fullText);

        int darkGrayColor = getResources().getColor(R.color.darkgray);
        spannableString.setSpan(new ForegroundColorSpan(darkGrayColor), termsStartPos, termsStartPos + termsStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(darkGrayColor), privacyStartPos, privacyStartPos + privacyStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The second argument true means 9 is read as dip, so the links scale with density rather
        // than being 9 raw pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(9, true), termsStartPos, termsStartPos + termsStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(9, true), privacyStartPos, privacyStartPos + privacyStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 获取当前时间（毫秒）
                long currentTime = System.currentTimeMillis();
                // 判断时间间隔是否达到防抖时间
                if (currentTime - termsClickTime >= DELAY_MS) {
                    // 更新最后一次点击时间
                    termsClickTime = currentTime;

                    Intent intent = new Intent(JXGimbalSHomeActivity.this, JXTermsActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Overrides ClickableSpan's default link look so only the colour and size spans
                // style the phrase.
                textPaint.setUnderlineText(false);
            }
        }, termsStartPos, termsStartPos + termsStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 获取当前时间（毫秒）
                long currentTime = System.currentTimeMillis();
                // 判断时间间隔是否达到防抖时间
                if (currentTime - privacyClickTime >= DELAY_MS) {
                    // 更新最后一次点击时间
                    privacyClickTime = currentTime;

                    Intent intent = new Intent(JXGimbalSHomeActivity.this, JXPrivacyPolicyActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        }, privacyStartPos, privacyStartPos + privacyStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Replacing the text also replaces the old spans, so rerunning this after a language
        // change does not stack styles.
        privacyText.setText(spannableString);
        privacyText.setHighlightColor(Color.TRANSPARENT);  // 设置背景颜色为透明以取消背景高亮
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpan, and the
        // links would not respond.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());  // 允许文本可点击
    }


    //########## 语言设置项
    public final void updateLanguageText() {
        // Reads the display name of the app's current language; onAction repeats this after
        // applying a new locale.
        String languageName = LanguageManager.getInstance().getLanguageName(this);
        languageView.setText(languageName);
    }

    //########## 版本
    public final void updateVersionText() {
        // Prefixes the installed version name with a lowercase v.
        String versionInfo = "v" + AppInstallChecker.getVersionName(JXGimbalSHomeActivity.this);
        versionText.setText(versionInfo);
    }


    /**
     * Pins the version label to the bottom centre of the root, 40dp up; the privacy text sits 10dp
     * up, so the two stack with the version above.
     */
    public final void addVersionView(ConstraintLayout parent) {
        int parentId = parent.getId();
        final TextView textView = new TextView(this);
        ViewHelper.assignId(textView);
        textView.setTextColor(Color.WHITE);
        versionText = textView;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.bottomToBottom = parentId;
        // screenDensity converts dp to pixels; at density 3, 40dp gives a 120px margin.
        layoutParams.bottomMargin = (int) (screenDensity * 40);
        parent.addView(textView, layoutParams);
    }


    public final void addPrivacyTextView(ConstraintLayout parent) {
        int parentId = parent.getId();
        //隐私协议和阅读协议文本
        final TextView textView = new TextView(this);
        ViewHelper.assignId(textView);
        textView.setTextColor(Color.WHITE);

        // setTextSize with one argument uses sp, so the base text is 9sp while the link spans use
        // 9dp.
        textView.setTextSize((int) (9));
        privacyText = textView;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.bottomToBottom = parentId;
        layoutParams.bottomMargin = (int) (screenDensity * 10);
        parent.addView(textView, layoutParams);
    }


    /**
     * Only warns. Initialisation continues even with no adapter, so later Bluetooth calls must
     * cope with that case themselves.
     */
    public final void checkBluetoothSupport() {
        BleConnectionManager ble = BleConnectionManager.getInstance();
        if (!ble.hasAdapter()) {
            // 设备应该不支持蓝牙功能，不做操作。
            LogUtils.debug(logTag, logPrefix + "设备应该不支持蓝牙功能，不做操作");
            ToastUtils.showToast(this, getResources().getString(R.string.ble_unsupport));
        }
    }


    /**
     * Builds a square container, centred because it is constrained on all four sides, that holds
     * the full-size wave view with a Bluetooth icon centred over it.
     */
    public final void addCircleWaveLayout(ConstraintLayout parent) {
        int parentId = parent.getId();
        final ConstraintLayout constraintLayout = new ConstraintLayout(this);
        ViewHelper.assignId(constraintLayout);

        int id = constraintLayout.getId();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        // 90% of the parent's width, and the "H,1:1" ratio derives the height from that width. On
        // a 400dp-wide root the square is 360dp, and the icon at 15% of it is 54dp.
        layoutParams.matchConstraintPercentWidth = 0.90f;
        layoutParams.dimensionRatio = "H,1:1";
        parent.addView(constraintLayout, layoutParams);

        final JXCircleWaveView circleWave = new JXCircleWaveView(this);
        // Start radius and maximum scale are handed to the wave view as they are; resumeWave and
        // resetBluetoothUi later call applyConfig on this same instance.
        circleWave.setCircleInitRadius(60);
        circleWave.setScaleMaxValue(7.2f);
        this.waveView = circleWave;
        ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        constraintLayout.addView(circleWave, layoutParams1);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.home_ble);
        ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Constrained to the container's own id, which assignId produced above; it is centred
        // inside the square, not inside the root.
        layoutParams2.leftToLeft = id;
        layoutParams2.rightToRight = id;
        layoutParams2.topToTop = id;
        layoutParams2.bottomToBottom = id;
        layoutParams2.matchConstraintPercentWidth = 0.15f;
        layoutParams2.dimensionRatio = "W,1:1";
        constraintLayout.addView(imageView, layoutParams2);
    }


    /**
     * The title is the current-language label with a double-arrow icon after the text, and tapping
     * it opens language settings. It spans the full width with its text aligned to the end edge,
     * 30dp in from the right.
     */
    public final void addTitleView(ConstraintLayout parent) {
        int parentId = parent.getId();

        // 创建标题文本
        final TextView titleTV = new TextView(this);
        ViewHelper.assignId(titleTV);

        titleTV.setTextSize(17);
        titleTV.setTextColor(Color.WHITE);
        titleTV.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        titleTV.setGravity(Gravity.CENTER_VERTICAL);

        // 图片设置在文本的右边
        Drawable drawable = ResourceHelper.getDrawable(this, R.drawable.icon_double_headed_arrow);
        // setCompoundDrawables draws using the drawable's own bounds, so without this call the
        // icon would have zero size and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        titleTV.setCompoundDrawables(null, null, drawable, null);

        //图片和文本的间距
        titleTV.setCompoundDrawablePadding((int) ((screenDensity * 4)));

        // 点击打开语言设置
        titleTV.setOnClickListener(v -> openLanguageSettings());

        languageView = titleTV;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (screenDensity * 20);
        layoutParams.rightMargin = (int) (screenDensity * 30);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        parent.addView(titleTV, layoutParams);
    }


    /**
     * The start button's width is 80% of the root and its height a fixed 46dp, sitting 120dp above
     * the bottom. This activity is its click listener, and onClick tells it apart by id.
     */
    public final void addStartButton(ConstraintLayout parent) {
        int parentId = parent.getId();
        final Button button = new Button(this);
        ViewHelper.assignId(button);
        startButton = button;
        button.setGravity(Gravity.CENTER);
        button.setTextSize(12);

        button.setText(getResources().getString(R.string.start_use));

        // Clearing the state list animator removes the default press elevation animation, keeping
        // the flat custom background.
        button.setStateListAnimator(null);
        button.setOnClickListener(this);

        // Width 0 means MATCH_CONSTRAINT, which the percent width needs; the 0 height is replaced
        // by the fixed pixel height below. At density 3 that gives 138px high with a 360px bottom
        // margin.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.bottomToBottom = parentId;
        layoutParams.matchConstraintPercentWidth = 0.8f;
        layoutParams.height = (int) (46 * screenDensity);
        layoutParams.bottomMargin = (int) (screenDensity * 120);
        parent.addView(button, layoutParams);


        //背景
        GradientDrawable gradientDrawable = new GradientDrawable();
        //边框的宽度和颜色
        gradientDrawable.setStroke(1, (getResources().getColor(R.color.gray)));
        //圆角
        gradientDrawable.setCornerRadius(10 * screenDensity);
        //背景填充色
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        button.setBackground(gradientDrawable);
    }


    /**
     * Runs from every onStart but goes past the first check only while loadingShowing is false,
     * and it sets that flag before any other test. Once set, later calls return at once unless the
     * flag is cleared elsewhere. The update check runs only when the feature flag is on and a
     * network is available.
     */
    public final void startBluetoothFlow() {
        // 只执行一次
        if (loadingShowing) {
            return;
        }

        loadingShowing = true;

        if (!BluetoothFeatures.isCheckEnabled()) {
            return;
        }

        // 网络连接检测
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        if (bluetoothController != null) {
            bluetoothController.checkAppUpdate();
        }
    }


    /**
     * Static accessors over the instance fields, used from anonymous inner classes; the setters
     * return the value they stored.
     */
    public static long getTermsClickTime(JXGimbalSHomeActivity activity) {
        return activity.termsClickTime;
    }

    public static long setTermsClickTime(JXGimbalSHomeActivity activity, long time) {
        activity.termsClickTime = time;
        return time;
    }

    public static long getPrivacyClickTime(JXGimbalSHomeActivity activity) {
        return activity.privacyClickTime;
    }

    public static long setPrivacyClickTime(JXGimbalSHomeActivity activity, long time) {
        activity.privacyClickTime = time;
        return time;
    }

    public static String getTag(JXGimbalSHomeActivity activity){
        return activity.logTag;
    }

    public static JXCustomMessageDialog getMessageDialog(JXGimbalSHomeActivity activity) {
        return activity.messageDialog;
    }

    public static JXCustomMessageDialog setMessageDialog(JXGimbalSHomeActivity activity, JXCustomMessageDialog messageDialog) {
        activity.messageDialog = messageDialog;
        return  activity.messageDialog;
    }

    /**
     * Static so it can be posted as a lambda from onBluetoothOn; it starts a scan regardless of
     * the current scan state.
     */
    public static void restartBluetoothScan() {
        BleConnectionManager.getInstance().startScan();
    }


    /**
     * Runs on every return to the foreground. It re-registers the Bluetooth callbacks, reloads
     * device types and adds the orientation listener, which onStop removes. Resetting the
     * controller's popup flag lets onDevicesScanned show the found-device popup once more per
     * visit.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(logTag, logPrefix + " ===== onStart =====");

        // Refreshed on each start so the shared permission manager points at this visible
        // instance.
        PermissionManager.getInstance().setActivityRef(this);
        // 监听连接状态及蓝牙开关
        BleConnectionManager ble = BleConnectionManager.getInstance();
        ble.registerConnectionCallback(this);
        ble.registerSwitchCallback(this);

        DeviceTypeCache.loadDeviceTypes(this);

        // 启动方向监测监听
        OrientationManager manager = OrientationManager.getInstance();
        manager.addListener(this);

        BaseDeviceController controller = bluetoothController;
        if (controller != null) {
            controller.setPopupShown(false);
        }
        startBluetoothFlow();
    }

    /**
     * End point of the permission flow: it starts a forced scan unless the connection manager
     * reports it is busy.
     */
    @Override
    public void onAllPermissionsGranted() {
        if (!BleConnectionManager.getInstance().isBusy()) {
            startScan(true);
        }
    }

    /**
     * 启动扫描
     *
     * @param manually 为true时总是重新扫描，否则只在未扫描时扫描
     */
    public final void startScan(boolean manually) {
        // manually true restarts scanning even mid-scan, as used by the start button and refresh;
        // false leaves a running scan alone and only starts an idle one.
        BleConnectionManager manager = BleConnectionManager.getInstance();

        // 手动点击刷新
        if (manually) {
            manager.startScan();
            return;
        }

        if (!manager.isScanning()) {
            manager.startScan();
        }
    }


    /**
     * Restarts the wave that onStop released, then re-runs the permission check. A check already
     * in progress is restarted only when the manager reports a jump to system settings, so coming
     * back from settings re-evaluates it. With no check in progress a new one always starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(logTag, logPrefix + " ===== onResume =====");

        resumeWave();

        // 刷新权限检查
        PermissionManager manager = PermissionManager.getInstance();
        if (manager.isChecking()) {
            if (manager.isSettingsJumped()) {
                manager.startCheck();
            }
        } else {
            manager.startCheck();
        }
    }

    /**
     * Releases the wave animation and stops orientation updates while the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(logTag, logPrefix + " ===== onStop =====");

        stopWave();
        OrientationManager.getInstance().removeListener(this);
    }

    /**
     * Drops both Bluetooth callbacks and disconnects any connected device, so leaving this screen
     * for good ends the device session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(logTag, logPrefix + " ===== onDestroy =====");

        BleConnectionManager ble = BleConnectionManager.getInstance();
        ble.unregisterConnectionCallback(this);
        ble.unregisterSwitchCallback(this);

        // 断开当前连接的设备
        String connectedAddr = ble.getConnectedAddress();
        if (connectedAddr != null) {
            ble.disconnectDevice(connectedAddr);
        }
    }


    /**
     * Most device callbacks below bail out unless isTopActivity() is true, so dialogs and toasts
     * are only shown while this screen is in front.
     */
    @Override
    public void onBondStart(JXDeviceModel model) {
        isTopActivity();
    }

    /**
     * Clears the loading box, restarts scanning and replaces any message dialog with a
     * pairing-failed message rotated to the current orientation.
     */
    @Override
    public void onPairingFailed(JXDeviceModel model) {
        LogUtils.debug(logTag, logPrefix + "配对失败回调");
        if (!isTopActivity()) {
            return;
        }

        dismissLoadingDialog();

        // 开启蓝牙扫描
        BleConnectionManager.getInstance().startScan();

        // 先关闭原来显示的弹窗
        JXBaseDialogView baseDialogView = messageDialog;
        if (baseDialogView != null) {
            baseDialogView.dismiss();
            messageDialog = null;
        }

        // 显示新的弹窗
        int rotation = OrientationManager.getInstance().getOrientation();
        String content = getResources().getString(R.string.pairing_failed_caption);
        TextStyle style1 = TextStyle.createDefault();
        style1.rotation = rotation;
        messageDialog = new JXCustomMessageDialog(this, rootLayout, style1, content);
        messageDialog.customDialogListener = new JXCustomMessageDialog.CustomDialogListener() {
            @Override
            public void onDismissed(JXBaseDialogView dialog) {
                // Clearing the field before dismiss() means that if dismiss() calls back here, the
                // second pass finds null and returns instead of dismissing again.
                if (getMessageDialog(JXGimbalSHomeActivity.this) != null) {
                    JXBaseDialogView dialogView = messageDialog;
                    messageDialog = null;
                    dialogView.dismiss();
                }
            }
        };
        messageDialog.show();
    }

    /**
     * Stops every scan type once the connection manager reports success.
     */
    @Override
    public void onSuccess() {
        TraceLog.print("Success");

        BleConnectionManager.getInstance().stopAllScanning();
    }

    @Override
    public void onDeviceConnected(JXDeviceModel model) {
        isTopActivity();
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel model) {
        isTopActivity();
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {
        isTopActivity();
    }

    /**
     * The only connection callback that leaves this screen: a full connection routes to the motion
     * control or camera page.
     */
    @Override
    public void onDeviceFullyConnected(JXDeviceModel model) {
        if (!isTopActivity()) {
            return;
        }
        LogUtils.debug(logTag, logPrefix + "设备已经完全连接成功，现在把连接成功的设备的设备id保存到本地");
        navigateAfterConnect();
    }

    /**
     * Disconnects by the row's address; the position argument is not used.
     */
    @Override
    public void onDisconnectClick(int position, JXDeviceModel model) {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        String address = model.address;
        manager.disconnectDevice(address);
    }

    /**
     * Remembers the last detected product id in the saved configuration. It writes only when the
     * value changes, so repeated detections of the same type do not save again.
     */
    @Override
    public void onDeviceTypeDetected(JXDeviceModel model) {
        AppConfigureManager manager = AppConfigureManager.getInstance();
        JXAppConfigureParam param = manager.toParam();
        // 记录最近使用的设备类型
        if (param.deviceType != model.productId) {
            param.deviceType = model.productId;
            manager.save(param);
        }
        isTopActivity();
    }

    /**
     * The model may be null; it is not read, and only a rotated disconnect toast is shown.
     */
    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel model) {
        if (!isTopActivity()) {
            return;
        }

        ToastUtils.showRotatedToast(this, getResources().getString(R.string.ble_deviceDidDisconnect), OrientationManager.getInstance().getOrientation());
    }

    /**
     * On timeout both the loading box and the search list close before the toast, leaving the home
     * screen bare.
     */
    @Override
    public void onConnectTimeout(JXDeviceModel model) {
        if (!isTopActivity()) {
            return;
        }

        dismissLoadingDialog();
        dismissSearchDialog();

        ToastUtils.showRotatedToast(this, getResources().getString(R.string.connect_time_out), OrientationManager.getInstance().getOrientation());
    }

    /**
     * Closes the found-device popup. It then shows a connecting loading box only when the search
     * list is not open, because the list shows its own progress.
     */
    @Override
    public void onDeviceModelChanged(JXDeviceModel model) {
        if (!isTopActivity()) {
            return;
        }

        dismissFindEquipmentDialog();

        if (searchDialog != null) {
            // 蓝牙搜索弹框显示时不弹出loading框
            return;
        }

        int offset = OrientationManager.getInstance().getOrientation();
        // The loading box is rotated by the current orientation; its timeout callback only closes
        // it and has no other effect on the connection.
        showLoadingDialogDefault(getResources().getString(R.string.bluetooth_connecting), offset, getDefaultRequestCode(), new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                LogUtils.debug(getTag(JXGimbalSHomeActivity.this), logPrefix + "loading框显示超时");
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Shows the connecting loading box only when no found-device popup is open, passing 60 * 1000
     * where onDeviceModelChanged passes getDefaultRequestCode().
     */
    @Override
    public void onDeviceUpdated(JXDeviceModel model) {
        if (!isTopActivity()) {
            return;
        }

        // 弹出loading框
        if (findEquipmentDialog == null) {
            int rotation = OrientationManager.getInstance().getOrientation();
            showLoadingDialogDefault(getResources().getString(R.string.bluetooth_connecting), rotation, 60 * 1000, new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    LogUtils.debug(getTag(JXGimbalSHomeActivity.this), logPrefix + "loading框显示超时");
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onDeviceReset(@Nullable JXDeviceModel model) {
        dismissLoadingDialog();
    }

    /**
     * Splits on whether the search list is open. Without it, the first matched, unbound device is
     * offered in a popup, at most once per onStart. With it, the list is refreshed, filtered by
     * the selected device type. Example: models [A connecting, B matched and unbound] set
     * hasConnectedOrConnecting, so no popup appears and auto-connect is skipped.
     */
    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> models) {
        if (!isTopActivity()) {
            return;
        }

        BleConnectionManager manager = BleConnectionManager.getInstance();

        // anyConnected is only computed in the search-list branch, for product id 128.
        // hasConnectedOrConnecting covers the unfiltered list.
        boolean anyConnected = false;
        boolean hasConnectedOrConnecting = false;
        for (JXDeviceModel model : models) {
            JXDeviceModel.JXDeviceConnectType connectType = model.connectType;
            if (connectType == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                hasConnectedOrConnecting = true;
            }
            if (connectType == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                hasConnectedOrConnecting = true;
            }
        }

        if (searchDialog == null) {
            // 没有弹出搜索界面，自动弹出找到设备的弹框

            if (findEquipmentDialog != null) {
                return;
            }

            if (models.isEmpty()) {
                return;
            }

            if (hasConnectedOrConnecting) {
                return ;
            }

            if (manager.isConnectDelayed()) {
                return;
            }

            JXDeviceModel model = null;
            for (JXDeviceModel md : models) {
                if (md.isMatched() && !md.bound) {
                    model = md;
                    break;
                }
            }

            // The controller's popup flag limits the automatic popup to once until onStart clears
            // it; a dismissed popup is not reoffered by later scans.
            if (model != null && !bluetoothController.isPopupShown()) {
                bluetoothController.setPopupShown(true);

                showFindEquipmentDialog(model);
                // Right after show, this syncs the controller's selected type index to the
                // device's product id and sets the device again.
                updateFindEquipmentDialog(model);
            }

        } else { // 显示蓝牙搜索界面

            JXBlueToothSearchView searchView = searchDialog.getBlueToothSearchView();

            // No selected type means no filtering, and the full list is shown.
            StateSnapshot snap = bluetoothController.getSelectedDeviceType();
            if (snap != null) {
                int pid = snap.pageIndex;
                // 只显示当前筛选类型的设备
                ArrayList<JXDeviceModel> filteredModels = new ArrayList<>();
                for (JXDeviceModel model : models) {
                    if (model.productId == pid) {
                        filteredModels.add(model);
                    }
                }

                // For product id 128 the connect button is shown only while a device of that type
                // in the filtered list is connected; showSearchDialog starts it hidden.
                if (pid == 128) {
                    for (JXDeviceModel model : filteredModels) {
                        if (model.isConnected()) {
                            anyConnected = true;
                            break; // 找到一个符合条件的设备就退出循环
                        }
                    }

                    searchView.setConnectButtonVisible(anyConnected);
                }
                // The filtered list replaces models for the rest of the method; the
                // hasConnectedOrConnecting flag was already taken from the full list.
                models = filteredModels;
            }

            boolean flag = BluetoothFeatures.isMultiSelectEnabled();
            searchDialog.setSingleSelect(!flag);
            searchView.updateDevices(models);
        }

        // Reached from the search branch always, and from the popup branch only when no early
        // return fired. Auto-connect runs only if the saved configuration enables it.
        if (!hasConnectedOrConnecting) {
            AppConfigureManager manager1 = AppConfigureManager.getInstance();
            JXAppConfigureParam param = manager1.toParam();
            if (param.isAutoConnectEnabled()) {
                manager.autoConnect();
            }
        }
    }

    /**
     * Does nothing without a selected device type. Otherwise it forces a new scan and pauses the
     * list's wave animation.
     */
    @Override
    public void onRefreshClick() {
        StateSnapshot snap = bluetoothController.getSelectedDeviceType();
        if (snap == null) {
            return;
        }
        LogUtils.debug(logTag, logPrefix + "刷新蓝牙搜索列表, 当前筛选的设备名称：" + snap.label);
        // 强制开始搜索
        startScan(true);
        JXBlueToothSearchDialog dialog = this.searchDialog;
        if (dialog != null) {
            dialog.getBlueToothSearchView().pauseWave();
        }
    }

    /**
     * Closing the search list also stops scanning, so nothing refills it after it is gone.
     */
    @Override
    public void onSearchClose() {
        dismissSearchDialog();

        BleConnectionManager.getInstance().stopScan();
    }

    @Override
    public void onEnterClick() {
        navigateAfterConnect();
    }

    @Override
    public void onScanStateChanged(int type) {

    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onDeviceIgnored(JXDeviceModel model) {

    }

    /**
     * Same dialog replacement as onPairingFailed, but it leaves the loading box and scanning as
     * they are.
     */
    @Override
    public void onBondFailed(JXDeviceModel model) {
        if (!isTopActivity()) {
            return;
        }

        // 先关闭原来显示的弹窗
        JXBaseDialogView baseDialogView = messageDialog;
        if (baseDialogView != null) {
            baseDialogView.dismiss();
            messageDialog = null;
        }

        // 显示新的弹窗
        int rotation = OrientationManager.getInstance().getOrientation();
        String content = getResources().getString(R.string.bond_failed_caption);
        TextStyle style1 = TextStyle.createDefault();
        style1.rotation = rotation;
        messageDialog = new JXCustomMessageDialog(this, rootLayout, style1, content);
        messageDialog.customDialogListener = new JXCustomMessageDialog.CustomDialogListener() {
            @Override
            public void onDismissed(JXBaseDialogView dialog) {
                if (getMessageDialog(JXGimbalSHomeActivity.this) != null) {
                    JXBaseDialogView dialogView = messageDialog;
                    messageDialog = null;
                    dialogView.dismiss();
                }
            }
        };
        messageDialog.show();
    }

    /**
     * Forwards results to the shared permission manager, which continues the flow and can end in
     * onAllPermissionsGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        LogUtils.debug(logTag, logPrefix + "onRequestPermissionsResult");
        PermissionManager.getInstance().handleRequestPermissionsResult(this, requestCode, permissions, results);
    }

    /**
     * 处理从系统设置页等返回的结果，交给权限管理器继续权限流程。
     *
     * @param requestCode 请求码
     * @param resultCode  返回结果码
     * @param data        返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(logTag, logPrefix + "onActivityResult");
        PermissionManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 点击列表中的设备进行连接
     *
     * @param position
     * @param model
     */
    @Override
    public void onConnectClick(int position, JXDeviceModel model) {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        AppConfigureManager.getInstance();

        if (!manager.isBluetoothEnabled()) {
            BluetoothUtils.requestEnableBluetooth(this);
            return;
        }

        String address = model.address;

        // 已连接、连接中或配对中的设备不再重复连接
        if (model.isConnected()) {
            return;
        }

        if (model.isConnecting()) {
            return;
        }

        if (model.isPairing()) {
            return;
        }

        // 开始连接
        manager.connectDeviceAsync(address);
    }

    /**
     * Popup closes before connecting so onDeviceModelChanged, which follows, can show the loading
     * box instead.
     */
    @Override
    public void onDeviceSelected(JXDeviceModel model) {
        dismissFindEquipmentDialog();
        BleConnectionManager.getInstance().connectDeviceAsync(model.address);
    }

    /**
     * Incoming data is not handled on this screen beyond the top-activity check.
     */
    @Override
    public void onDataReceived(int code, JXDeviceModel model, byte[] data, DeviceMessage message) {
        isTopActivity();
    }

    // ################################################# 背景区域点击 ##################################################

    @Override
    public void onBackgroundTouch(JXBaseDialogView dialogView) {
        if (dialogView instanceof JXFindEquipmentDialog) {
            // 找设备界面取消
            resetBluetoothUi();
        }
    }

    /**
     * Routes a dialog's own dismissal to the matching dismiss method, which clears the field so
     * later checks treat that overlay as closed.
     */
    @Override
    public void onDismissed(JXBaseDialogView dialogView) {
        if (dialogView instanceof JXFindEquipmentDialog) {
            dismissFindEquipmentDialog();
        } else if (dialogView instanceof JXBlueToothSearchDialog) {
            dismissSearchDialog();
        } else if (dialogView instanceof JXAppUpgradeDialog) {
            dismissUpgradeDialog();
        }
    }

    /**
     * Undoes showFindEquipmentDialog: closes the popup, resumes scanning only when auto-connect is
     * enabled, and restarts the wave that the popup released.
     */
    public final void resetBluetoothUi() {
        dismissFindEquipmentDialog();
        // 恢复扫描操作
        if (AppConfigureManager.getInstance().toParam().isAutoConnectEnabled()) {
            BleConnectionManager.getInstance().startScan();
        }
        JXCircleWaveView waveView = this.waveView;
        if (waveView != null) {
            waveView.applyConfig();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the start button uses this listener, so other ids fall through with no effect.
        if (view.getId() == startButton.getId()) {
            PermissionManager manager = PermissionManager.getInstance();
            // Missing permissions rebuild the flow: all combinations, state reset, the tip skipped
            // and a retry limit of 1 instead of 0. Only when everything is granted does the tap
            // open the search list and force a scan.
            if (!manager.allPermissionsGranted()) {
                // 权限未全部获取时重新发起权限检查
                permissionManager.setAllCombinationsFlag(true);
                permissionManager.resetAll();

                permissionManager.setSkipTip(true);

                permissionManager.setRetryLimit(1);

                manager.startCheck();
            } else {
                showSearchDialog();
                startScan(true);
            }
        }
    }

    // ############ 蓝牙搜索弹框
    public final void showSearchDialog() {
        if (searchDialog != null) {
            return;
        }
        int rotation = OrientationManager.getInstance().getOrientation();
        FadeConfig config1 = new FadeConfig();
        config1.maxAlpha = 0.82f;
        config1.mode = 1;
        config1.offset = rotation;
        this.searchDialog = new JXBlueToothSearchDialog(this, rootLayout, config1);
        JXBlueToothSearchView searchView = searchDialog.getBlueToothSearchView();
        StateSnapshot snap = bluetoothController.getSelectedDeviceType();
        if (snap == null) {
            dismissSearchDialog();
            return;
        }
        int pid = snap.pageIndex;
        if (pid == 128) {
            searchView.setConnectButtonText(getString(R.string.enter_control_interface));
            searchView.setConnectButtonVisible(false);
        } else {
            searchView.setConnectButtonText(getString(R.string.goto_camera_directly));
            searchView.setConnectButtonVisible(true);
        }
        searchDialog.setDialogListener(this);
        searchDialog.show();
        // Listener and wave are set up after show(), on the same search view that onDevicesScanned
        // later fills.
        searchDialog.getBlueToothSearchView().setInterfaceListener(this);
        searchDialog.getBlueToothSearchView().startWave();
    }

    /**
     * Field is cleared before dismiss() so that the onDismissed callback reaching this method
     * again finds null and returns.
     */
    public final void dismissSearchDialog() {
        JXBaseDialogView dialog = searchDialog;
        if (dialog != null) {
            searchDialog = null;
            dialog.dismiss();
        }
    }

    /**
     * With no connected model it falls back to the camera page; product id 128 opens motion
     * control and every other id opens the camera page.
     */
    public final void navigateAfterConnect() {
        JXDeviceModel model = BleConnectionManager.getInstance().getConnectedModel();
        if (model == null) {
            goToCameraPage();
        } else if (model.productId == 128) {
            goToMotionControlPage();
        } else {
            goToCameraPage();
        }
    }

    /**
     * Closes the search list before starting the camera page so it is not left open behind it.
     */
    public final void goToCameraPage() {
        LogUtils.debug(logTag, logPrefix + "隐藏蓝牙搜索框，并开始跳转到相机页面");
        dismissSearchDialog();
        CameraActivity.start(this);
    }

    /**
     * Null check allows calls before the wave view is created; release pairs with applyConfig in
     * resumeWave.
     */
    public final void stopWave() {
        JXCircleWaveView view = waveView;
        if (view == null) {
            return;
        }
        view.release();
    }

    /**
     * Same pattern as goToCameraPage, ending on the motion control page.
     */
    public final void goToMotionControlPage() {
        LogUtils.debug(logTag, logPrefix + "隐藏蓝牙搜索框，并开始跳转到G1运动相机操作页面");
        dismissSearchDialog();

        // 首页进入运动相机控制页面
        JXMCMainActivity.start(this);
    }

    public final void resumeWave() {
        JXCircleWaveView view = waveView;
        if (view == null) {
            return;
        }
        view.applyConfig();
    }

    /**
     * 广播消息处理，语言切换时刷新界面文字
     *
     * @param action
     * @param data
     */
    @Override
    public void onAction(String action, Intent data) {
        // The three null checks let this run before the views exist. The locale is applied before
        // reading the name, so the label shows in the new language, and initPrivacyText recomputes
        // the link spans for the translated sentence.
        if (action.equals("Key_AllActivity_Language_InitiateChange")) {
            if (languageView != null) {
                LanguageManager manager = LanguageManager.getInstance();

                // 设置语言
                manager.applyLocale(this, manager.getCurrentLanguage().code);

                // 读取当前APP语言
                String languageName = manager.getLanguageName(this);
                languageView.setText(languageName);
            }

            if (startButton != null) {
                startButton.setText(R.string.start_use);
            }

            if (privacyText != null) {
                initPrivacyText();
            }
        }
    }


    @Override
    public void onPermissionDeniedPermanently(PermissionGroup permissionCombination) {

    }

    @Override
    public void onPermissionMaxRetry(PermissionGroup permissionCombination) {

    }

    @Override
    public void onPermissionCancelled(PermissionGroup permissionCombination) {

    }

    @Override
    @NonNull
    public PermissionModel getPermissionModel() {
        return permissionManager;
    }


    // ############ 升级弹框
    public final void showUpgradeDialog(String message, boolean flag) {
        dismissFindEquipmentDialog();
        notCancelable = flag;
        if (upgradeDialog == null) {
            int rotation = OrientationManager.getInstance().getOrientation();
            FadeConfig config1 = new FadeConfig();
            config1.maxAlpha = 0.75f;
            // Created with visible false; the show() call below displays it.
            config1.visible = false;
            config1.mode = 1;
            config1.offset = rotation;
            upgradeDialog = new JXAppUpgradeDialog(this, rootLayout, config1);
        }
        upgradeDialog.setCancelEnable(!notCancelable);
        upgradeDialog.setListener(this);

        upgradeDialog.setHintText(message);
        upgradeDialog.show();
    }

    /**
     * Same clear-then-dismiss order as the other dismiss methods.
     */
    public final void dismissUpgradeDialog() {
        JXBaseDialogView dialog = upgradeDialog;
        if (dialog != null) {
            upgradeDialog = null;
            dialog.dismiss();
        }
    }


    /**
     * ext equal to 1 marks the upgrade as forced: ext 1 sets notCancelable to true and the dialog
     * is not cancellable, while any other value allows closing.
     */
    @Override
    public void onUpgradeRequired(String data, int ext) {
        boolean success = (ext == 1);
        showUpgradeDialog(data, success);
    }

    @Override
    public void onSure() {
        // 非强制升级时关闭升级弹框
        if (!notCancelable) {
            JXBaseDialogView dialog = upgradeDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        DeviceController controller = bluetoothController;
        if (controller != null) {
            controller.resumeAfterUpgrade();
        }
    }

    /**
     * Dismisses the dialog directly without clearing upgradeDialog; clearing happens only if the
     * dialog's dismissal calls back into onDismissed.
     */
    @Override
    public void onClose() {
        JXBaseDialogView dialog = upgradeDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // ############ 屏幕旋转
    @Override
    public void onOrientationStateChanged(int orientation, int previousOrientation) {
        // Ignored unless this screen is on top, so hidden instances do not rotate their overlays.
        boolean onTop = isActivityOnTop(JXGimbalSHomeActivity.class, this);

        if (!onTop) {
            return;
        }

        // Each open overlay rotates to the new orientation, then toasts are set to follow it;
        // overlays created later read the orientation when they are built.
        JXBlueToothSearchDialog searchDialog = this.searchDialog;
        if (searchDialog != null) {
            ViewHelper.rotateView(searchDialog.getBlueToothSearchView(), orientation);
        }

        // 旋转浮窗
        JXBaseDialogView dialogView = findEquipmentDialog;
        if (dialogView != null) {
            dialogView.animateDialog(orientation, false);
        }

        if (isLoadingShowing()) {
            setLoadingProgress(orientation, false);
        }

        JXCustomMessageDialog messageDialog = this.messageDialog;
        if (messageDialog != null) {
            messageDialog.applyDialogAnimation(orientation, false);
        }

        ToastUtils.setOrientation(orientation, true);
    }

    // ############ 找到设备的弹框
    public final void showFindEquipmentDialog(JXDeviceModel model) {
        if (bluetoothController == null) {
            return;
        }

        JXCircleWaveView waveView = this.waveView;
        if (waveView != null) {
            waveView.release();
        }

        dismissSearchDialog();

        int offset = OrientationManager.getInstance().getOrientation();
        FadeConfig config1 = new FadeConfig();
        config1.enabled = true;
        config1.mode = 1;
        config1.offset = offset;
        findEquipmentDialog = new JXFindEquipmentDialog(this, rootLayout, config1);
        findEquipmentDialog.setListener(this);
        JXFindEquipmentDialog dialog = findEquipmentDialog;
        dialog.setDevice(model);
        dialog.show();
    }

    /**
     * The dialog's onDismissed calls back into this method; clearing the field first turns that
     * second call into a no-op.
     */
    public final void dismissFindEquipmentDialog() {
        JXBaseDialogView dialog = findEquipmentDialog;
        if (dialog != null) {
            // 先置空再关闭
            findEquipmentDialog = null;
            dialog.dismiss();
        }
    }

    /**
     * Maps the device's product id to a known type and selects that type's sortOrder in the
     * controller; unknown ids leave the selection unchanged.
     */
    public final void updateFindEquipmentDialog(JXDeviceModel model) {
        StateSnapshot snap = bluetoothController.findDeviceType(model.productId);
        if (snap == null) {
            return;
        }
        int index = snap.sortOrder;
        bluetoothController.setSelectedIndex(index);
        JXFindEquipmentDialog dialog = findEquipmentDialog;
        if (dialog != null) {
            dialog.setDevice(model);
        }
    }

    /**
     * Waits 1300 ms after Bluetooth turns on before rescanning, and only when every permission is
     * already granted; otherwise the permission flow starts scanning itself.
     */
    @Override
    public void onBluetoothOn() {
        PermissionManager manager = PermissionManager.getInstance();
        if (manager.allPermissionsGranted()) {
            // 蓝牙开启后延时重新扫描
            mainHandler.postDelayed(() -> restartBluetoothScan(), 1300L);
        }
    }

    /**
     * Bluetooth off closes every Bluetooth overlay at once: the search list, the found-device
     * popup and the loading box.
     */
    @Override
    public void onBluetoothOff() {
        dismissSearchDialog();
        dismissFindEquipmentDialog();
        dismissLoadingDialog();
    }
}
