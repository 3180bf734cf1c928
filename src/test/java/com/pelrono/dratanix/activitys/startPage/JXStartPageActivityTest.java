/*
 * Tests the launcher screen's consent dialog and where it routes next. launch starts the activity
 * with a launcher intent and drains the main looper. Consent is stored in the is_first_agree_data
 * preferences, and the next screen is read from the activity's started intents.
 * DeviceType.currentType decides both whether consent is asked and which home opens, so
 * restoreDeviceType resets that static state after each test.
 */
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
import com.pelrono.dratanix.activitys.home.JXGimbalSHomeActivity;
import com.pelrono.dratanix.activitys.home.JXHomeActivity;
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

import app.device2.DeviceConfig;
import app.device2.DeviceType;

@RunWith(RobolectricTestRunner.class)
public class JXStartPageActivityTest {

    private JXStartPageActivity launch() {
        // Uses the launcher action and category, as the system sends them. The idle that follows
        // runs the tasks posted during setup, so the dialog or splash timer is in place on return.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), JXStartPageActivity.class);
        JXStartPageActivity activity = Robolectric.buildActivity(JXStartPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String nextScreen(JXStartPageActivity activity) {
        // Each call consumes one started intent, returning its class name, or null when none is
        // left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static boolean agreed() {
        // Reads the stored flag rather than the dialog, so the check covers what persists to the
        // next launch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE)
                .getBoolean("isFirstAgree", false);
    }

    @Test
    public void firstRunAsksConsentAndAgreeingLeadsToTheMainScreen() {
        JXStartPageActivity activity = launch();
        assertTrue(activity.privacyDialog.isShowing());
        // Three seconds with the dialog still open start nothing; routing waits for consent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextScreen(activity));

        activity.privacyDialog.findViewById(R.id.btnSure).performClick();
        // After agreeing, SPLASH_DELAY_MS of looper time is enough for the main screen to start
        // and for the launcher to finish.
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
        // With consent already stored, no dialog is ever created, so the field stays null.
        assertNull(activity.privacyDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JXStartPageActivity.SPLASH_DELAY_MS));
        assertEquals(JXMainActivity.class.getName(), nextScreen(activity));
    }

    @After
    public void restoreDeviceType() {
        resetDeviceType();
    }

    /**
     * Public and static, so it can run without an instance of this test.
     */
    public static void resetDeviceType() {
        // as the app starts afresh: no type chosen, and none of the model names kept for another type
        DeviceType.currentType = 0;
        DeviceConfig.cachedMask = 0;
        DeviceConfig.s1Models = null;
        DeviceConfig.s2Models = null;
        DeviceConfig.xModels = null;
        DeviceConfig.xrModels = null;
        DeviceConfig.xProModels = null;
        DeviceConfig.x2Models = null;
        DeviceConfig.p2Models = null;
        DeviceConfig.xeModels = null;
        DeviceConfig.g1Models = null;
        DeviceConfig.v8Models = null;
    }

    @Test
    public void theBuildsDeviceTypePicksTheHome() {
        // type 10 asks consent, then opens the gimbal home
        DeviceType.currentType = 10;
        // Each launch creates a new activity, so the two types are checked independently within
        // this one test.
        JXStartPageActivity activity = launch();
        activity.privacyDialog.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JXStartPageActivity.SPLASH_DELAY_MS));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(JXGimbalSHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home is built from the started intent and must not finish straight away under the
        // current type.
        assertFalse(Robolectric.buildActivity(JXGimbalSHomeActivity.class, home).setup().get().isFinishing());

        // type 2 asks no consent and opens the home after the splash
        DeviceType.currentType = 2;
        activity = launch();
        assertNull(activity.privacyDialog);
        // One second of looper time is enough for type 2's splash to open its home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home = shadowOf(activity).getNextStartedActivity();
        assertEquals(JXHomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(JXHomeActivity.class, home).setup().get().isFinishing());
    }

    @Test
    public void disagreeingStaysOnTheLauncherAndAsksAgainNextTime() {
        JXStartPageActivity activity = launch();
        // Cancel dismisses the dialog without storing consent.
        activity.privacyDialog.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(activity.getString(R.string.reject_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(agreed());
        // After three seconds the reject toast has shown, nothing is stored and no screen has
        // started.
        assertNull(nextScreen(activity));
        // A fresh launch shows the dialog again because nothing was saved.
        assertTrue(launch().privacyDialog.isShowing());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        JXStartPageActivity activity = launch();
        TextView message = activity.privacyDialog.getMessageView();
        Spanned text = (Spanned) message.getText();
        // Finds the terms key phrase in the message and clicks the ClickableSpan that covers its
        // first character.
        int at = text.toString().indexOf(activity.getString(R.string.terms_of_use_key1));
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JXTermsActivity.class.getName(), next.getComponent().getClassName());
        JXTermsActivity terms = Robolectric.buildActivity(JXTermsActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.terms_of_use), terms.titleText.getText().toString());
        // The terms page loads its content with loadDataWithBaseURL, and that content must contain
        // the heading text.
        assertTrue(shadowOf(terms.webView).getLastLoadDataWithBaseURL().data.contains("Terms of Use"));
    }
}
