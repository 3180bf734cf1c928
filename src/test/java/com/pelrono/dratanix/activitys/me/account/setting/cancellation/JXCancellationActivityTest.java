/*
 * Tests account deletion. The shared setUp signs in, taps the settings screen's third menu row to
 * reach the cancellation screen, checks that the phone is filled in from the session, and requests
 * a code until the count button starts counting. Each test then submits the right code or a wrong
 * one and confirms the dialog. The right code removes the account from AccountRoutes, clears
 * Session and opens the main screen; the wrong one leaves everything as it was.
 */
package com.pelrono.dratanix.activitys.me.account.setting.cancellation;

import static com.pelrono.dratanix.activitys.me.AccountFixture.PHONE;
import static com.pelrono.dratanix.activitys.me.AccountFixture.nextScreen;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitFor;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.activitys.me.account.setting.JXAccountSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.Session;
import standin.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class JXCancellationActivityTest {
    public JXCancellationActivity screen;

    @Before
    public void setUp() throws Exception {
        AccountFixture.setUp();
        AccountFixture.signIn();
        JXAccountSettingActivity settings = Robolectric.buildActivity(JXAccountSettingActivity.class).setup().get();
        // Idling lays out the menu list, so the view holder at position 2 exists.
        shadowOf(Looper.getMainLooper()).idle();
        settings.menuList.findViewHolderForAdapterPosition(2).itemView.performClick();
        screen = Robolectric.buildActivity(JXCancellationActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(PHONE, screen.phoneInput.getText().toString());
        screen.countButton.performClick();
        // The tests begin only once the code request has started the countdown.
        waitFor(() -> screen.countButton.isCounting());
    }

    @Test
    public void theAccountIsDeletedWithTheCodeSentToItsPhone() throws Exception {
        // AccountRoutes.CODE is the code the routes accept. The other test uses a different code
        // to get the refusal.
        screen.verifyCodeInput.setText(AccountRoutes.CODE);
        screen.revokeButton.performClick();
        screen.messageDialog.sureButton.performClick();
        waitFor(() -> Session.loginModel == null);
        assertFalse(AccountRoutes.accounts.containsKey("p:86:" + PHONE));
        assertEquals(JXMainActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void aWrongCodeKeepsTheAccount() throws Exception {
        screen.verifyCodeInput.setText("654321");
        screen.revokeButton.performClick();
        screen.messageDialog.sureButton.performClick();
        waitForToast("Wrong verification code");
        assertNotNull(Session.loginModel);
        // Null means no activity was launched, so the user stays on this screen.
        assertNull(nextScreen(screen));
    }
}
