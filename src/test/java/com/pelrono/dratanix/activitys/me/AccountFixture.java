/*
 * Common setup for the account tests. setUp points the app at the AppServer URL, registers and
 * resets AccountRoutes, and clears the session model, the current toast and the countdown, so each
 * test starts signed out. signIn then adds a phone account on the server and fills Session with a
 * matching login model. The waiting helpers poll through testing.Await and report the last toast
 * on a timeout, and nextScreen reads which activity a screen launched.
 */
package com.pelrono.dratanix.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelrono.dratanix.common.SystemConfig;
import com.pelrono.dratanix.components.other.JXCountButton;
import com.pelrono.dratanix.network.model.JXLoginModel;

import java.util.function.BooleanSupplier;

import app.net.NetClient;
import app.util.Md5Util;
import language.LanguageManager;
import session.Session;
import standin.AccountRoutes;
import standin.AppServer;
import toast.ToastUtils;

/** The account tests' common setup: the stand-in server with its sign-in routes, no user, Chinese mainland region. */
public final class AccountFixture {
    /**
     * Phone number of the accounts the tests create. It is stored under the key p:86: followed by
     * this number.
     */
    public static final String PHONE = "13800138000";

    public static void setUp() throws Exception {
        String url = AppServer.start();
        System.setProperty("app.server.url", url);
        if (!url.equals(SystemConfig.proUrl)) {
            // The application was made before this test could set the property: point its setting here.
            SystemConfig.proUrl = url;
            NetClient.baseURLbase = SystemConfig.getBaseUrl();
            NetClient.secondaryApi = null;
        }
        AccountRoutes.register();
        // reset runs right after register, so every test begins from the routes' reset state,
        // whether or not the routes were registered before.
        AccountRoutes.reset();
        Session.loginModel = null;
        ToastUtils.currentToast = null;
        // A countdown still running from an earlier test would leave the code buttons counting,
        // and the tests wait on isCounting.
        JXCountButton.CountDownManager.getInstance().stopCountdown();
        LanguageManager languages = LanguageManager.getInstance();
        languages.currentLanguage = languages.createLanguageList().get(0);
    }

    /** A phone account on the server, signed in on the phone: Session holds its profile and token. */
    public static AccountRoutes.Account signIn() {
        // The server key joins the kind p, the area code 86 and the phone. The password is kept as
        // its MD5 hash, the same form the tests compare against.
        AccountRoutes.Account a = AccountRoutes.addAccount("p:86:" + PHONE, Md5Util.md5("secret1"));
        a.token = "token-1";
        a.nickname = "Ann";
        JXLoginModel m = new JXLoginModel();
        m.token = a.token;
        m.areaCode = "86";
        m.phone = PHONE;
        m.nickname = a.nickname;
        // Gender 2 differs from the 1 that the female choice in the profile test must produce, so
        // that test can tell a saved change apart from this starting value.
        m.gender = 2;
        Session.loginModel = m;
        return a;
    }

    public static boolean await(BooleanSupplier done) throws InterruptedException {
        return testing.Await.await(done);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Unlike await, a timeout fails the test. The message shows the last toast, because these
        // screens report their errors as toasts.
        assertTrue("timed out; last toast: " + toastText(), await(done));
    }

    public static String toastText() {
        // Null when no toast has been shown since setUp cleared it. Otherwise the toast's view is
        // taken to be a TextView.
        return ToastUtils.currentToast == null ? null : ((TextView) ToastUtils.currentToast.getView()).getText().toString();
    }

    public static void waitForToast(String text) throws InterruptedException {
        // The wait's result is ignored, so the assertion below reports both the expected and the
        // actual text on a timeout.
        await(() -> text.equals(toastText()));
        assertEquals(text, toastText());
    }

    public static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, which lets tests assert that the screen did not change.
        return next == null ? null : next.getComponent().getClassName();
    }
}
