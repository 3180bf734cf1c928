/*
 * Tests sign-in from the Me screen with a phone account and an e-mail account that setUp creates,
 * and the country picker for the dial code. A successful login fills Session, caches the token
 * locally and opens the main screen; a wrong password only shows a toast. The picker test touches
 * the side bar at the letter H, clicks the first country of that section, and feeds the picker's
 * result back to the login screen.
 */
package com.pelrono.dratanix.activitys.me.login;

import static com.pelrono.dratanix.activitys.me.AccountFixture.PHONE;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitForToast;
import static com.pelrono.dratanix.activitys.me.AccountFixture.nextScreen;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.activitys.me.JXMeActivity;
import com.pelrono.dratanix.components.countryRegionPicker.PickActivity;
import com.pelrono.dratanix.components.countryRegionPicker.SideBar;
import com.pelrono.dratanix.network.model.JXLoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.util.Md5Util;
import session.Session;
import standin.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class JXLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountFixture.setUp();
        AccountRoutes.addAccount("p:86:" + PHONE, Md5Util.md5("secret1"));
        AccountRoutes.addAccount("e:ann@example.com", Md5Util.md5("secret2"));
    }

    public JXLoginActivity openFromMeScreen() {
        JXMeActivity me = Robolectric.buildActivity(JXMeActivity.class).setup().get();
        me.loginButton.performClick();
        Intent next = shadowOf(me).getNextStartedActivity();
        return Robolectric.buildActivity(JXLoginActivity.class, next).setup().get();
    }

    @Test
    public void phoneLoginKeepsTheProfileAndReturnsToTheMainScreen() throws Exception {
        JXLoginActivity login = openFromMeScreen();
        login.phoneInput.setText(PHONE);
        login.pwdInput.setText("secret1");
        login.agreeCheckBox.setChecked(true);
        login.loginButton.performClick();

        waitFor(() -> Session.loginModel != null);
        assertEquals(PHONE, Session.loginModel.phone);
        assertEquals("86", Session.loginModel.areaCode);
        // The token read back from the local cache matches the session's, so the login was also
        // stored on the device.
        assertEquals(Session.loginModel.token, JXLoginModel.Local_LoginInfoFromCache(login).token);
        assertEquals(JXMainActivity.class.getName(), nextScreen(login));
    }

    @Test
    public void emailLoginWorksAndAWrongPasswordIsRefused() throws Exception {
        JXLoginActivity login = openFromMeScreen();
        login.toEmailLoginText.performClick();
        login.emailInput.setText("ann@example.com");
        login.pwdInput.setText("wrong1");
        login.agreeCheckBox.setChecked(true);
        login.submitLogin();
        waitForToast("Wrong account or password");
        assertNull(Session.loginModel);

        // Retrying with the right password on the same screen shows that a refusal leaves the form
        // usable.
        login.pwdInput.setText("secret2");
        login.submitLogin();
        waitFor(() -> Session.loginModel != null);
        assertEquals("ann@example.com", Session.loginModel.mailbox);
    }

    @Test
    public void theCountryPickerSetsTheDialCode() throws Exception {
        JXLoginActivity login = openFromMeScreen();
        login.countryCodeText.performClick();
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        PickActivity picker = Robolectric.buildActivity(PickActivity.class, pick).setup().get();
        SideBar bar = picker.sideBar;
        // Aims at the middle of the H slot: for index i of n letters on a bar of height h, y = (i
        // + 0.5) / n * h. With i = 7, n = 27 and h = 540, that is 7.5 / 27 * 540 = 150.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf("H") + 0.5f) / SideBar.LETTERS.length * bar.getHeight();
        // A single ACTION_DOWN at the bar's horizontal centre is enough to select the letter and
        // show its hint.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        assertEquals("H", picker.letterHint.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The first visible item after the jump is skipped as the section heading, so the row
        // after it is the section's first country.
        int row = picker.layoutManager.findFirstVisibleItemPosition() + 1;
        picker.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();

        // The picker's result intent is handed to the login screen as the answer to its pick
        // request. The first H entry must give +852.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+852", login.countryCodeText.getText().toString());
    }
}
