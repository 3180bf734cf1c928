/*
 * Tests registration from the Me screen under the zh-rCN resource qualifier. With a new phone
 * number, the form gets a code, is filled and is submitted. That creates the server account with
 * the MD5 password, signs the user in, and opens the profile screen followed by the main screen.
 * The second test checks the refusals: a registered phone gets no code, an empty code is caught,
 * and a wrong code signs nobody in.
 */
package com.pelrono.dratanix.activitys.me.register;

import static com.pelrono.dratanix.activitys.me.AccountFixture.PHONE;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitForToast;
import static com.pelrono.dratanix.activitys.me.AccountFixture.nextScreen;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.activitys.me.JXMeActivity;
import com.pelrono.dratanix.activitys.me.account.setting.persionInfo.JXPersonInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.Md5Util;
import session.Session;
import standin.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class JXRegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountFixture.setUp();
    }

    public JXRegisterActivity openFromMeScreen() {
        JXMeActivity me = Robolectric.buildActivity(JXMeActivity.class).setup().get();
        me.registerButton.performClick();
        return Robolectric.buildActivity(JXRegisterActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills everything except the phone, using the given code, so each test varies only the phone
     * and the code.
     */
    public void fill(JXRegisterActivity register, String code) {
        register.verifyCodeEditText.setText(code);
        register.passwordEditText.setText("secret1");
        register.confirmPasswordEditText.setText("secret1");
        register.agreeCheckBox.setChecked(true);
    }

    @Test
    public void captchaThenCodeThenAccountThenTheProfileScreen() throws Exception {
        JXRegisterActivity register = openFromMeScreen();
        register.phoneEditText.setText(PHONE);
        register.getCodeButton.performClick();
        waitFor(() -> register.getCodeButton.isCounting());

        fill(register, AccountRoutes.CODE);
        register.registerButton.performClick();
        waitFor(() -> Session.loginModel != null);
        assertEquals(PHONE, Session.loginModel.phone);
        assertEquals(Md5Util.md5("secret1"), AccountRoutes.accounts.get("p:86:" + PHONE).password);
        // Each nextScreen call takes the next started activity in order: first the profile screen,
        // then the main screen.
        assertEquals(JXPersonInfoActivity.class.getName(), nextScreen(register));
        assertEquals(JXMainActivity.class.getName(), nextScreen(register));
    }

    @Test
    public void aRegisteredPhoneAndAnEmptyOrWrongCodeAreRefused() throws Exception {
        AccountRoutes.addAccount("p:86:" + PHONE, Md5Util.md5("secret1"));
        JXRegisterActivity register = openFromMeScreen();
        register.phoneEditText.setText(PHONE);
        register.getCodeButton.performClick();
        waitForToast("This phone number is already registered");
        // The refusal must not start the countdown.
        assertFalse(register.getCodeButton.isCounting());

        // An unregistered number is used from here on, so the code requests can succeed.
        register.phoneEditText.setText("13900139000");
        // The empty code is refused with a toast before any code has been requested for this
        // number.
        fill(register, "");
        register.submitRegister();
        waitForToast("Please enter the verification code");

        register.getCodeButton.performClick();
        waitFor(() -> register.getCodeButton.isCounting());
        fill(register, "654321");
        register.submitRegister();
        waitForToast("Wrong verification code");
        assertNull(Session.loginModel);
        // The existing account is still on the server, and no one is signed in after the wrong
        // code.
        assertTrue(AccountRoutes.accounts.containsKey("p:86:" + PHONE));
    }
}
