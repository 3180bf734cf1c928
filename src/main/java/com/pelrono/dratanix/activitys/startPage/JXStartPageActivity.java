/*
 * Splash screen that settles privacy consent and then opens the home page that matches the device
 * type. onCreate drops duplicate launcher instances, shows the splash layout and creates a
 * main-thread Handler. When DeviceConfig.supportsExtendedModes() is true, a flag stored in
 * SharedPreferences chooses between the consent dialog and a 1000 ms delay. Otherwise an 800 ms
 * delay runs with no check. proceedAfterDelay starts crash reporting and schedules navigateToHome.
 */
package com.pelrono.dratanix.activitys.startPage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.device2.DeviceConfig;
import app.device2.DeviceType;
import app.dialog.MessageDialog;
import app.ui.dialog.ImmersiveDialog;

import app.gl.Logger;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.home.JXGimbalSHomeActivity;
import com.pelrono.dratanix.activitys.home.JXHomeActivity;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.terms.JXTermsActivity;
import com.tencent.bugly.crashreport.CrashReport;

import startup.StartupHelper;

public class JXStartPageActivity extends BaseActivity implements MessageDialog.MessageListener, ImmersiveDialog.OnBackListener {
    public static final String TAG = "JXStartPageActivity";

    // 是否已经同意隐私协议
    public boolean isAgreed = false;

    // 上次点击隐私选项时的时间戳
    public long lastPrivacyClickTime = 0L;

    // 上次点击协议选项时的时间戳
    public long lastTermsClickTime = 0L;

    // 启动页过渡时间（毫秒）
    public static final int SPLASH_DELAY_MS = 1000;

    // 隐私协议弹窗
    public MessageDialog privacyDialog;

    // SharedPreferences 和编辑器，用于存储用户协议状态
    public SharedPreferences preferences;
    /**
     * preferences is assigned only in checkPrivacyAgreement. The consent callbacks write through
     * it with a fresh editor each time, so they rely on the dialog having been opened from there.
     */
    public SharedPreferences.Editor prefsEditor;

    // 主线程 Handler，用于延时跳转等操作
    public Handler handler;

    /**
     * 初始化 Bugly 错误上报
     */
    public final void initCrashReport() {
        // Called only from proceedAfterDelay, so crash reporting starts only after consent, or
        // when the consent check is skipped.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * 初始化 Handler
     */
    public final void initHandler() {
        // Bound to the main looper, so the delayed navigateToHome runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化界面及全屏设置
     */
    public final void initContentView() {
        applyStatusBarStyle(); // 设置状态栏样式
        setFullScreen();       // 全屏显示
        hideSystemBars();      // 隐藏系统栏
        setContentView(R.layout.activity_startpage); // 设置启动页布局
        setStartPageBackground(); // 设置背景
    }

    /**
     * 检查隐私协议是否已同意
     * 如果是首次使用，则显示协议弹窗
     */
    public final void checkPrivacyAgreement() {
        // The stored isFirstAgree value is true once the user has agreed. isAgreed is still false
        // at this point, so a first launch with no stored key reads false and shows the dialog.
        preferences = getSharedPreferences("is_first_agree_data", MODE_PRIVATE);
        final boolean isFirstAgree = preferences.getBoolean("isFirstAgree", isAgreed);

        if (!isFirstAgree) {
            // 首次使用，显示弹窗
            String flavor = "EXAMPLEBRAND";
            String tips = getResources().getString(R.string.privacy_tips)
                    .replace("EXAMPLEBRAND", flavor);

            showPrivacyDialog(getString(R.string.terms_privacy_title), tips, R.string.agree, R.string.reject);
        } else {
            // 已同意协议，直接延时跳转首页
            proceedAfterDelay(SPLASH_DELAY_MS);
        }
    }

    /**
     * 延时跳转到首页，同时初始化崩溃上报
     * @param delayMillis 延时毫秒数
     */
    public final void proceedAfterDelay(int delayMillis) {
        initCrashReport();
        // With a positive delay, navigation is posted to handler. For example, SPLASH_DELAY_MS of
        // 1000 runs navigateToHome about one second later, while 0 or a negative value navigates
        // at once.
        if (delayMillis > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToHome();
                }
            }, delayMillis);
        } else {
            navigateToHome();
        }
    }

    /**
     * Activity 创建时调用
     * @param savedInstanceState 保存状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StartupHelper.prepare(this);
        super.onCreate(savedInstanceState);

        // 如果 Intent 包含 LAUNCHER 分类且不是任务根，则结束 Activity
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // When the task already holds other activities and this copy came from a launcher MAIN
            // intent, the running app is kept and this extra splash closes before any layout or
            // timer is set up.
            finish();
            return;
        }

        initContentView(); // 设置界面
        initHandler();     // 初始化 Handler

        // Only devices with extended modes go through the consent check. The others skip it and
        // get a shorter 800 ms splash.
        if (DeviceConfig.supportsExtendedModes()) {
            // 检查协议
            checkPrivacyAgreement();
        } else {
            // 延时跳转首页
            proceedAfterDelay(800);
        }
    }

    /**
     * 显示隐私协议弹窗
     * @param title 标题
     * @param message 弹窗消息
     * @param positiveResId 同意按钮文字资源
     * @param negativeResId 拒绝按钮文字资源
     */
    public final void showPrivacyDialog(String title, String message, int positiveResId, int negativeResId) {
        // The dialog and its content are built once. Later calls reuse the original title and
        // texts, and only the listeners and flags are set again.
        if (privacyDialog == null) {
            privacyDialog = new MessageDialog(this);
            privacyDialog.setContent(title, message, positiveResId, negativeResId);
        }
        privacyDialog.setListener(this);
        privacyDialog.setDismissable(false);
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
        // applyClickableSpans replaces the plain message with the styled one and uses
        // privacyDialog directly. The branch above guarantees it is non-null here.
        privacyDialog.setBackListener(this);
        applyClickableSpans(message); // 设置可点击文字
    }

    /**
     * 设置启动页背景图片
     */
    public final void setStartPageBackground() {
        ConstraintLayout layout = findViewById(R.id.startpage_root);
        String resourceName = "jx_startpage";
        // getIdentifier looks up the drawable by name at runtime and returns 0 when none exists.
        // In that case setBackgroundResource(0) leaves the root with no background.
        int resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
        layout.setBackgroundResource(resId);
    }

    /**
     * 隐私弹窗点击事件 - 同意
     * @param flag 按钮标识
     */
    @Override
    public void onSureClick(int flag) {
        Logger.log(TAG, "同意");
        if (privacyDialog != null) {
            privacyDialog.cancel();
            privacyDialog = null;
        }

        isAgreed = true;
        prefsEditor = preferences.edit();
        prefsEditor.putBoolean("isFirstAgree", isAgreed);
        // commit writes synchronously, so the agreement is stored before navigation is scheduled,
        // and the next launch skips the dialog.
        prefsEditor.commit();

        proceedAfterDelay(SPLASH_DELAY_MS); // 延时跳转首页
    }

    // 无处理按键
    @Override
    public void onBackKey() {
        // 无处理
    }

    // 弹窗返回键
    @Override
    public void onBack() {
        // Pressing back while the dialog is up closes the splash page without consent and without
        // navigating.
        finish(); // 直接关闭页面
    }

    /**
     * 隐私弹窗点击事件 - 拒绝
     * @param flag 按钮标识
     */
    @Override
    public void onCancelClick(int flag) {
        Logger.log(TAG, "拒绝");
        Toast.makeText(JXStartPageActivity.this, R.string.reject_prompt, Toast.LENGTH_LONG).show();

        // Rejecting stores false and neither navigates nor finishes. The dialog will appear again
        // on the next launch.
        isAgreed = false;
        prefsEditor = preferences.edit();
        prefsEditor.putBoolean("isFirstAgree", isAgreed);
        prefsEditor.commit();
    }

    /**
     * 显示带可点击文字的消息
     * @param message 消息内容
     */
    public final void applyClickableSpans(String message) {
        final String termsOfUseKey = getResources().getString(R.string.terms_of_use_key1);
        final String privacyNoticeKey = getResources().getString(R.string.privacy_notice_key2);
        // Both key strings must occur in message. indexOf gives the first occurrence, and each
        // span runs from there to start plus the key length. For example, a key of length 12 found
        // at 40 is styled over 40 to 52.
        int start1 = message.indexOf(termsOfUseKey);
        int start2 = message.indexOf(privacyNoticeKey);
        SpannableString s = new SpannableString(message);

        // 高亮文字
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start1, start1 + termsOfUseKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start2, start2 + privacyNoticeKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(18, true), start1, start1 + termsOfUseKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(18, true), start2, start2 + privacyNoticeKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 点击事件 - 使用条款
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                long currentTimeMillis = System.currentTimeMillis();
                // A click less than 1000 ms after the last accepted one is ignored. If one is
                // accepted at 5000, a click at 5600 is dropped and one at 6000 opens the page. The
                // initial 0 lets the first click through.
                if (currentTimeMillis - lastTermsClickTime >= 1000L) {
                    lastTermsClickTime = currentTimeMillis;
                    Intent intent = new Intent(JXStartPageActivity.this, JXTermsActivity.class);
                    startActivity(intent);
                }
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start1, start1 + termsOfUseKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 点击事件 - 隐私政策
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                long currentTimeMillis = System.currentTimeMillis();
                // The same 1000 ms guard applies, tracked separately, so a recent terms click does
                // not block the privacy link.
                if (currentTimeMillis - lastPrivacyClickTime >= 1000L) {
                    lastPrivacyClickTime = currentTimeMillis;
                    Intent intent = new Intent(JXStartPageActivity.this, JXPrivacyPolicyActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start2, start2 + privacyNoticeKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyDialog.setMessage(s);// 设置消息
        // LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
        // hides the tap background.
        privacyDialog.getMessageView().setHighlightColor(Color.TRANSPARENT);// 设置链接点击后的背景颜色为透明
        privacyDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());// 设置链接可以点击
    }

    /**
     * 根据设备类型跳转到对应首页
     */
    public final void navigateToHome() {
        // Type one opens the main activity, type ten opens the gimbal home, and any other type
        // opens the standard home.
        if (DeviceType.isTypeOne()) {
            JXMainActivity.launch(this);
        } else if (DeviceType.isTypeTen()) {
            JXGimbalSHomeActivity.start(this);
        } else {
            JXHomeActivity.start(this);
        }
        // Finishing after launch keeps the splash page out of the back stack.
        finish(); // 跳转后结束当前 Activity
    }
}
