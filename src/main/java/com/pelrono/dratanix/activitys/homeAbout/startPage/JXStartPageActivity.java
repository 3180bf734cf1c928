/*
 * Launch screen that decides, once, whether to show the terms and privacy consent dialog before
 * opening a home screen. handleLaunch is reached from the splash exit listener or from a fallback
 * timer set to 1100 ms, and hasNavigated lets only the first call act. When
 * DeviceConfig.supportsExtendedModes() is true, a consent flag stored in SharedPreferences decides
 * whether crash reporting starts and navigation happens; otherwise both run directly.
 * navigateToHome opens one of three home activities, chosen from BluetoothFeatures, and finishes
 * this one.
 */
package com.pelrono.dratanix.activitys.homeAbout.startPage;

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
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

import app.device2.BluetoothFeatures;
import app.device2.DeviceConfig;
import app.dialog3.TextStyle;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.homeAbout.home.JXHomeActivity;
import com.pelrono.dratanix.activitys.homeAbout.home.ultraGimbal.JXGimbalSHomeActivity;
import com.pelrono.dratanix.activitys.homeAbout.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.homeAbout.terms.JXTermsActivity;
import com.pelrono.dratanix.activitys.mainAbout.main.JXMainActivity;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 启动页面
 */

public class JXStartPageActivity extends BaseActivity {

    public static final String TAG = "JXStartPageActivity";

    /**
     * The fallback timer waits this value plus 300 ms, which is 1100 ms.
     */
    public static final int SPLASH_MIN_MS = 800;

    /**
     * A click on the same link that comes within this many milliseconds of the last accepted one
     * is dropped.
     */
    public static final int CLICK_INTERVAL_MS = 1000;

    public Handler mainHandler;
    /**
     * This is set only in showAgreementIfNeeded, and the dialog buttons that write through it can
     * appear only after that call.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * This is the default used when the stored key is missing, so a first launch reads false; the
     * dialog buttons also store it.
     */
    public boolean hasAgreed = false;

    public ConstraintLayout rootLayout;

    /**
     * Starting at 0 lets the first click pass, because the current time minus 0 is far above the
     * interval.
     */
    public long lastPrivacyClickTime = 0;

    public long lastTermsClickTime = 0;

    /**
     * handleLaunch is reached both from the splash exit listener and from the fallback timer; this
     * flag lets only the first call act, and a later call only removes the splash view.
     */
    public boolean hasNavigated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires.
        SplashScreen launchHelper = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // 非任务根且由启动器重复启动时直接关闭
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            // Returning here skips scheduleSplash and the exit listener, so handleLaunch never
            // runs for this duplicate instance.
            return;
        }

        initLayout();
        scheduleSplash();
        launchHelper.setOnExitAnimationListener(new SplashScreen.OnExitAnimationListener() {
            @Override
            public void onSplashScreenExit(@NonNull SplashScreenViewProvider result) {
                handleLaunch(result);
            }
        });
    }

    public final void handleLaunch(@Nullable SplashScreenViewProvider result) {
        // For example, if the timer fires first at 1100 ms, the later exit listener call only
        // removes its splash view.
        if (hasNavigated) {
            if (result != null) {
                result.remove();
            }
            return;
        }
        hasNavigated = true;
        if (DeviceConfig.supportsExtendedModes()) {
            showAgreementIfNeeded(result);
        } else {
            initSdksAndNavigate();
        }
    }

    public final void initCrashReport() {
        // The third argument, true, turns on the crash SDK's debug mode.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);
    }

    public final void scheduleSplash() {
        mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer has no splash view provider, so null is passed and the removal steps
                // are skipped.
                handleLaunch(null);
            }
        }, SPLASH_MIN_MS + 300);
    }

    public final void initLayout() {
        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();
        setContentView(R.layout.activity_startpage);
        rootLayout = findViewById(R.id.startPage_root);
    }

    public final void showAgreementIfNeeded(@Nullable SplashScreenViewProvider result) {
        // 获取是否第一次同意
        prefs = getSharedPreferences("is_first_agree_data", MODE_PRIVATE);
        // A stored true skips the dialog. A reject stores false, so the dialog comes back on the
        // next launch.
        boolean isFirstAgree = prefs.getBoolean("isFirstAgree", hasAgreed);
        if (!isFirstAgree) {
            String string = getResources().getString(R.string.privacy_tips);
            string = string.replace("EXAMPLEBRAND", "EXAMPLEBRAND");
            showAgreementDialog(
                    getString(R.string.terms_privacy_title),
                    string,
                    R.string.agree,
                    R.string.reject
            );
            // The splash view is removed after show, so the dialog is left visible.
            if (result != null) {
                result.remove();
            }
        } else {
            initSdksAndNavigate();
        }
    }

    /**
     * Crash reporting starts only here, that is, after consent or when no consent is needed.
     */
    public final void initSdksAndNavigate() {
        initCrashReport();
        navigateToHome();
    }

    /**
     * 个人信息保护指引高亮显示
     */
    public final void applyPrivacyLinks(JXCustomMessageDialog customMessageDialog, String message ) {
        String key1 = getResources().getString(R.string.terms_of_use_key1);
        String key2 = getResources().getString(R.string.privacy_notice_key2);
        // Both keys must occur in the message. indexOf gives -1 otherwise, and setSpan rejects a
        // negative start.
        int index1 = message.indexOf(key1);
        int index2 = message.indexOf(key2);

        SpannableString sp = new SpannableString(message);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), index1, index1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), index2, index2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // true means 15 is read as density-independent pixels, not raw pixels.
        sp.setSpan(new AbsoluteSizeSpan(15, true), index1, index1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(15, true), index2, index2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan termsOfUse = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 防抖动机制
                long currentTime = System.currentTimeMillis();
                // For example, if a click was accepted at 4400 ms, a click at 5000 ms is 600 ms
                // later, below 1000, and is ignored; one at 5500 ms passes.
                if (currentTime - lastTermsClickTime < CLICK_INTERVAL_MS) {
                    return; // 点击间隔太短，忽略此次点击
                }
                lastTermsClickTime = currentTime;
                // 点击跳转到使用条款页面
                Intent intent = new Intent(JXStartPageActivity.this, JXTermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        };
        sp.setSpan(termsOfUse, index1, index1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan privacyNotice = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 防抖动机制
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastPrivacyClickTime < CLICK_INTERVAL_MS) {
                    return; // 点击间隔太短，忽略此次点击
                }
                lastPrivacyClickTime = currentTime;
                // 点击跳转到隐私政策页面
                Intent intent = new Intent(JXStartPageActivity.this, JXPrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        };
        sp.setSpan(privacyNotice, index2, index2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置消息内容
        customMessageDialog.setMessage(sp);

        customMessageDialog.getMessage().setHighlightColor(Color.TRANSPARENT); // 去除点击时的高亮背景

        // 确保TextView可以接收触摸事件
        customMessageDialog.getMessage().setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 显示同意弹窗
     */
    public final void showAgreementDialog(String title, String privacyTips, int agree, int reject) {
        // The dialog title and the agree and reject labels are carried in fontFamily, fontPath and
        // altFontFamily.
        TextStyle textStyle = new TextStyle();
        textStyle.fontFamily = title;
        textStyle.fontPath = getString(agree);
        textStyle.altFontFamily = getString(reject);
        textStyle.textColor = android.graphics.Color.BLUE;
        // onDialogSure dismisses the dialog itself, while onDialogCancel never calls dismiss, so
        // the dialog stays on screen after a reject.
        textStyle.dismissOnAction = false;

        // The placeholder message is replaced when applyPrivacyLinks calls setMessage.
        JXCustomMessageDialog customMessageDialog = new JXCustomMessageDialog(this, rootLayout, textStyle, "Hello World~");
        customMessageDialog.actionListener = new JXCustomMessageDialog.OnActionListener() {
            @Override
            public void onDialogCancel(JXCustomMessageDialog customMessageDialog) {
                Toast.makeText(JXStartPageActivity.this, R.string.reject_prompt, Toast.LENGTH_LONG).show();

                // A reject only shows a toast and stores false; crash reporting and navigation do
                // not start, and the app stays on this screen.
                hasAgreed = false;

                //存储是否已同意
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("isFirstAgree", hasAgreed);
                // 提交
                prefsEditor.commit();

            }

            @Override
            public void onDialogSure(JXCustomMessageDialog customMessageDialog) {
                customMessageDialog.dismiss();

                hasAgreed = true;

                //存储是否已同意
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("isFirstAgree", hasAgreed);
                // 提交
                prefsEditor.commit();

                // The flag is committed first, so a later launch skips the dialog even if
                // navigation fails.
                initSdksAndNavigate();
            }
        };

        // This must run before show so the dialog opens with the linked text, not the placeholder.
        applyPrivacyLinks(customMessageDialog, privacyTips);

        customMessageDialog.show();

    }

    // 进入主页
    public final void navigateToHome() {
        // Main mode is checked first, so if it and gimbal mode both hold, the main activity opens.
        if (BluetoothFeatures.isMainMode()) {
            JXMainActivity.start(this);
        } else if (BluetoothFeatures.isGimbalSMode()) {
            JXGimbalSHomeActivity.start(this);
        } else {
            JXHomeActivity.start(this);
        }
        finish();
        // Passing zero for both animations removes the transition out of the splash screen.
        overridePendingTransition(0, 0);
    }
}
