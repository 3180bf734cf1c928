package com.pelrono.dratanix.activitys.me.account.setting.modifyPwd;

import static com.pelrono.dratanix.activitys.me.AccountFixture.PHONE;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitFor;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.activitys.me.login.JXLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.Md5Util;
import standin.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class JXModifyPwdActivityTest {
    public JXModifyPwdActivity screen;

    @Before
    public void setUp() throws Exception {
        AccountFixture.setUp();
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
        assertEquals(Md5Util.md5("secret9"), AccountRoutes.accounts.get("p:86:" + PHONE).password);
    }

    @Test
    public void aWrongCodeChangesNothing() throws Exception {
        screen.verifyCodeEditText.setText("654321");
        screen.submitButton.performClick();
        waitForToast("Wrong verification code");
        assertEquals(Md5Util.md5("secret1"), AccountRoutes.accounts.get("p:86:" + PHONE).password);
    }
}
