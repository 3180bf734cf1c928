/*
 * Start screen that decides, possibly after a consent dialog, whether to open the main screen or
 * the home screen. onCreate installs the splash screen, builds the layout and handler, then either
 * checks the stored consent flag or schedules navigation directly. The consent dialog's text gets
 * two tappable, restyled links that open the terms and privacy screens. Agreeing stores the flag
 * and starts the same delayed navigation, which also starts crash reporting. prefs, handler and
 * privacyDialog are shared fields set by earlier steps, so that order matters.
 */
package com.pelrono.dratanix.activitys.startPage;

import android.content.Context;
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

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.home.HomeActivity;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.privacyPolicy.PrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.terms.TermsActivity;
import com.tencent.bugly.crashreport.CrashReport;

import base.BaseDialog;

import config.AppConfig;
import config.DeviceConfig;

import dialog.PrivacyDialog;

import app.gl.Logger;

public class StartPageActivity extends BaseActivity implements PrivacyDialog.OnButtonClickListener, BaseDialog.DialogListener {
    public static final String LOG_TAG = StartPageActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before leaving the start page after consent; the path without consent
     * uses 800 instead.
     */
    public static final int SPLASH_DELAY_MS = 1000;
    public Handler handler;

    public PrivacyDialog privacyDialog;
    public boolean agreed = false;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    /**
     * Times of the last accepted link taps, used to ignore repeat taps within one second.
     */
    public long lastTermsClickTime = 0;
    public long lastPrivacyClickTime = 0;

    public final void initCrashReport() {
        // 初始化 Bugly 崩溃上报
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);
    }

    public final void initHandler() {
        // Bound to the main looper, so the delayed navigation runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public final void initLayout() {
        setNoActionBar();
        hideStatusBar();
        setFullscreenImmersive();
        setContentView(R.layout.activity_startpage);
        setStartPageBackground();
    }

    public final void showPrivacyDialogIfNeeded() {
        // This is the only place prefs is assigned, and the dialog is shown only from here, so
        // onAgree and onReject can rely on it being set.
        prefs = this.getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE);
        // agreed is still false here, so a missing key counts as "not yet agreed" and shows the
        // dialog.
        if (prefs.getBoolean("isFirstAgree", agreed)) {
            startDelayedNavigation(SPLASH_DELAY_MS);
        } else {
            String privacy_tips = getResources().getString(R.string.privacy_tips);
            String str = "EXAMPLECO";
            String privacy_format = privacy_tips.replace(str, str);
            showPrivacyDialog(getString(R.string.terms_privacy_title), privacy_format, R.string.agree, R.string.reject);
        }
    }

    public final void startDelayedNavigation(int delay) {
        // Crash reporting is started only once navigation is scheduled, which is after consent
        // whenever the dialog is enabled.
        initCrashReport();
        // A delay of 0 or less skips the handler and navigates at once.
        if (delay > 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    launchNext(StartPageActivity.this);
                }
            }, delay);
        } else
            navigateToMainOrHome();
    }

    public final void setupPrivacyLinks(String privacy_format) {
        String terms = getResources().getString(R.string.terms_of_use_key1);
        String privacy = getResources().getString(R.string.privacy_notice_key2);
        // Both key strings must occur in the text; each span covers only their first occurrence.
        // For example, a 6-character key found at index 10 gives the range 10 to 16.
        int termsStart = privacy_format.indexOf(terms);
        int termsEnd = termsStart + terms.length();
        int privacyStart = privacy_format.indexOf(privacy);
        int privacyEnd = privacyStart + privacy.length();

        SpannableString span = new SpannableString(privacy_format); // 需要操作的文字

        // 设置协议的颜色
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), termsStart, termsEnd,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置隐私的颜色
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置协议的字号
        span.setSpan(new AbsoluteSizeSpan(18, true), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置隐私的字号
        span.setSpan(new AbsoluteSizeSpan(18, true), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                //防止多次点击
                long currentTime = System.currentTimeMillis();
                // Example: a tap at 5000 ms followed by one at 5600 ms gives a gap of 600 < 1000,
                // so the second tap is ignored and the stored time stays 5000.
                if (currentTime - lastTermsClickTime < 1000) {
                    return;
                }
                lastTermsClickTime = currentTime;

                Intent intent = new Intent(StartPageActivity.this, TermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Removes the default link underline, so the links show only the blue color and 18
                // sp size.
                ds.setUnderlineText(false);

            }
        }, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                //防止多次点击
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastPrivacyClickTime < 1000) {
                    return;
                }
                lastPrivacyClickTime = currentTime;

                Intent intent = new Intent(StartPageActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The styled text replaces the plain content on the dialog. The TextView needs
        // LinkMovementMethod for the ClickableSpans to receive taps. The transparent highlight
        // hides the tap highlight.
        privacyDialog.setContentText(span);
        privacyDialog.getContentTextView().setHighlightColor(Color.TRANSPARENT);
        privacyDialog.getContentTextView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void setStartPageBackground() {
        ConstraintLayout rootView = findViewById(R.id.startpage_root);
        // The drawable is looked up by name at runtime; if none exists, getIdentifier returns 0
        // and setBackgroundResource(0) leaves the view with no background.
        int imageResId = getResources().getIdentifier("jx_startpage", "drawable", getPackageName());
        rootView.setBackgroundResource(imageResId);
    }

    public final void showPrivacyDialog(String title, String content, int positiveId, int negativeId) {
        // The dialog and its texts are created only once; later calls reuse it and only reapply
        // listeners, flags and link spans.
        if (privacyDialog == null) {
            privacyDialog = new PrivacyDialog(this);
            privacyDialog.setTexts(title, content, positiveId, negativeId);
        }
        privacyDialog.setOnButtonClickListener(this);
        privacyDialog.setCancelEnabled(false);
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
        privacyDialog.setDialogListener(this);
        setupPrivacyLinks(content);
    }

    public final void navigateToMainOrHome() {
        if (DeviceConfig.isMainMode()) {
            JXMainActivity.launch(this);
        } else {
            HomeActivity.launch(this);
        }

        // Finishing removes the start page, so Back from the next screen does not return to it.
        finish();
    }

    public static void launchNext(StartPageActivity activity) {
        activity.navigateToMainOrHome();
    }

    // PrivacyDialog.OnButtonClickListener
    @Override
    public void onAgree(int clickAction) {
        Logger.log(LOG_TAG, "同意");
        if (privacyDialog != null) {
            // The dialog is released before navigating so a later showPrivacyDialog would build a
            // new one.
            privacyDialog.cancel();
            privacyDialog = null;
        }

        // 将同意隐私协议的标记写入数据存储中
        agreed = true;
        editor = prefs.edit();
        editor.putBoolean("isFirstAgree", agreed);
        // commit writes synchronously, so the flag is saved before navigation is scheduled.
        editor.commit();

        // 初始化各 sdk
        startDelayedNavigation(SPLASH_DELAY_MS);
    }

    @Override
    public void onReject(int clickAction) {
        Logger.log(LOG_TAG, "拒绝");
        Toast.makeText(this, R.string.reject_prompt, Toast.LENGTH_LONG).show();
        agreed = false;
        // Storing false keeps the dialog showing on the next launch.
        editor = prefs.edit();
        editor.putBoolean("isFirstAgree", agreed);
        editor.commit();
    }

    @Override
    public void onClose() {
        finish();
    }

    // BaseDialog.DialogListener
    @Override
    public void onShown() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate.
        androidx.core.splashscreen.SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        // If the activity is not the task root and was started by the launcher's MAIN intent, it
        // finishes at once and does no setup.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        initLayout();
        initHandler();

        // 判断是否用协议和隐私功能
        if (AppConfig.isPrivacyAgreementEnabled())
            showPrivacyDialogIfNeeded();
        else {
            startDelayedNavigation(800);
        }
    }
}
