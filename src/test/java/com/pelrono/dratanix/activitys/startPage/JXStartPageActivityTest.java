package com.pelrono.dratanix.activitys.startPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.terms.JXTermsActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JXStartPageActivityTest {
    // The launcher starts the app's crash reporter, whose handler would end the JVM on a later crash.
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private JXStartPageActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), JXStartPageActivity.class);
        JXStartPageActivity activity = Robolectric.buildActivity(JXStartPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String nextScreen(JXStartPageActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static boolean agreed() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE)
                .getBoolean("isFirstAgree", false);
    }

    @Test
    public void firstRunAsksConsentAndAgreeingLeadsToTheMainScreen() {
        JXStartPageActivity activity = launch();
        assertTrue(activity.privacyDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextScreen(activity));

        activity.privacyDialog.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JXStartPageActivity.SPLASH_DELAY_MS));

        assertTrue(agreed());
        assertEquals(JXMainActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterConsentTheLauncherRoutesWithoutAsking() {
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstAgree", true).commit();
        JXStartPageActivity activity = launch();
        assertNull(activity.privacyDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JXStartPageActivity.SPLASH_DELAY_MS));
        assertEquals(JXMainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void disagreeingStaysOnTheLauncherAndAsksAgainNextTime() {
        JXStartPageActivity activity = launch();
        activity.privacyDialog.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(activity.getString(R.string.reject_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(agreed());
        assertNull(nextScreen(activity));
        assertTrue(launch().privacyDialog.isShowing());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        JXStartPageActivity activity = launch();
        TextView message = activity.privacyDialog.getMessageView();
        Spanned text = (Spanned) message.getText();
        int at = text.toString().indexOf(activity.getString(R.string.terms_of_use_key1));
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JXTermsActivity.class.getName(), next.getComponent().getClassName());
        JXTermsActivity terms = Robolectric.buildActivity(JXTermsActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.terms_of_use), terms.titleText.getText().toString());
        assertTrue(shadowOf(terms.webView).getLastLoadDataWithBaseURL().data.contains("Terms of Use"));
    }
}
