/*
 * Signs in, caches the login model, then logs out from the settings screen. It checks that the
 * user is gone from Session and from the local cache, that the main screen is launched, and that
 * the server has cleared the account's token.
 */
package com.pelrono.dratanix.activitys.me.account.setting;

import static com.pelrono.dratanix.activitys.me.AccountFixture.nextScreen;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.network.model.JXLoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.Session;
import standin.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class JXAccountSettingActivityTest {

    @Test
    public void logoutForgetsTheUserHereAndOnTheServer() throws Exception {
        AccountFixture.setUp();
        AccountRoutes.Account account = AccountFixture.signIn();
        JXAccountSettingActivity settings = Robolectric.buildActivity(JXAccountSettingActivity.class).setup().get();
        // Written to the cache first, so the null read after logout shows that the logout removed
        // it.
        JXLoginModel.Local_LoginInfoToCache(settings, Session.loginModel);

        settings.logoutButton.performClick();
        settings.messageDialog.sureButton.performClick();
        assertNull(Session.loginModel);
        assertNull(JXLoginModel.Local_LoginInfoFromCache(settings));
        assertEquals(JXMainActivity.class.getName(), nextScreen(settings));
        // The server-side token is polled rather than asserted at once, since it is cleared after
        // the click returns.
        waitFor(() -> account.token == null);
    }
}
