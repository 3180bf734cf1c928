/*
 * Tests password reset, both from the login screen's forgot-password link and from the settings
 * menu of a signed-in account. setUp adds a +86 account, opens the reset screen, enters the phone,
 * waits for the code countdown and fills the new password twice. The tests then submit the right
 * or a wrong code and read the stored hash. The last test restarts the fixture and uses an 852
 * account, checking that a signed-in user's area code is used when no phone is typed.
 */
package com.pelrono.dratanix.activitys.me.account.setting.modifyPwd;

import static com.pelrono.dratanix.activitys.me.AccountFixture.PHONE;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitFor;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.activitys.me.account.setting.JXAccountSettingActivity;
import com.pelrono.dratanix.activitys.me.login.JXLoginActivity;
import com.pelrono.dratanix.network.model.JXLoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.Md5Util;
import session.Session;
import standin.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class JXModifyPwdActivityTest {
    public JXModifyPwdActivity screen;

    @Before
    public void setUp() throws Exception {
        AccountFixture.setUp();
        // The password is stored as an MD5 hash, so the assertions compare hashes rather than
        // plain text.
        AccountRoutes.addAccount("p:86:" + PHONE, Md5Util.md5("secret1"));
        JXLoginActivity login = Robolectric.buildActivity(JXLoginActivity.class).setup().get();
        login.modifyPwdText.performClick();
        screen = Robolectric.buildActivity(JXModifyPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        screen.phoneEditText.setText(PHONE);
        screen.verifyCodeButton.performClick();
        waitFor(() -> screen.verifyCodeButton.isCounting());
        screen.pwdEditText.setText("secret9");
        screen.confirmPwdEditText.setText("secret9");
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCode() throws Exception {
        screen.verifyCodeEditText.setText(AccountRoutes.CODE);
        screen.submitButton.performClick();
        waitFor(() -> screen.isFinishing());
        // The stored hash now matches the new password, which shows the server accepted the reset.
        assertEquals(Md5Util.md5("secret9"), AccountRoutes.accounts.get("p:86:" + PHONE).password);
    }

    @Test
    public void aWrongCodeChangesNothing() throws Exception {
        screen.verifyCodeEditText.setText("654321");
        screen.submitButton.performClick();
        waitForToast("Wrong verification code");
        // The hash is still that of the original password, so the wrong code changed nothing.
        assertEquals(Md5Util.md5("secret1"), AccountRoutes.accounts.get("p:86:" + PHONE).password);
    }

    @Test
    public void aSignedInHongKongAccountResetsWithItsOwnAreaCode() throws Exception {
        // Running the fixture again clears the session and stops the countdown started by the
        // @Before steps, so this flow starts fresh.
        AccountFixture.setUp();
        AccountRoutes.addAccount("p:852:51234567", Md5Util.md5("secret1"));
        JXLoginModel m = new JXLoginModel();
        m.token = "token-1";
        m.areaCode = "852";
        m.phone = "51234567";
        Session.loginModel = m;
        JXAccountSettingActivity settings = Robolectric.buildActivity(JXAccountSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the settings menu opens the reset screen. No phone is typed here, so the number
        // must come from Session.
        settings.menuList.findViewHolderForAdapterPosition(1).itemView.performClick();
        JXModifyPwdActivity hk = Robolectric.buildActivity(JXModifyPwdActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        hk.verifyCodeButton.performClick();
        waitFor(() -> hk.verifyCodeButton.isCounting());
        hk.verifyCodeEditText.setText(AccountRoutes.CODE);
        hk.pwdEditText.setText("secret9");
        hk.confirmPwdEditText.setText("secret9");
        hk.submitButton.performClick();
        waitFor(() -> hk.isFinishing());
        // The key p:852:51234567 shows the request used area code 852, not the default 86.
        assertEquals(Md5Util.md5("secret9"), AccountRoutes.accounts.get("p:852:51234567").password);
    }
}
