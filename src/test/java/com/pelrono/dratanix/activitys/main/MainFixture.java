package com.pelrono.dratanix.activitys.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelrono.dratanix.common.SystemConfig;

import java.util.function.BooleanSupplier;

import app.net.NetClient;
import language.LanguageManager;
import standin.AppServer;
import standin.ContentRoutes;

/** The content tests' common setup: the stand-in server with its content routes, Chinese mainland language. */
public final class MainFixture {
    private static Thread.UncaughtExceptionHandler crashHandler;

    public static void setUp() throws Exception {
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        String url = ContentRoutes.register();
        System.setProperty("app.server.url", url);
        if (!url.equals(SystemConfig.proUrl)) {
            // The application was made before this test could set the property: point its setting here.
            SystemConfig.proUrl = url;
            NetClient.baseURLbase = SystemConfig.getBaseUrl();
            NetClient.secondaryApi = null;
        }
        LanguageManager languages = LanguageManager.getInstance();
        languages.currentLanguage = languages.createLanguageList().get(0);
    }

    /** Answers path with the given body until restore. */
    public static void answer(String path, String body) {
        AppServer.route(path, fields -> body);
    }

    /**
     * The content routes as the data files give them, and the JVM's crash handler as it was: the
     * launcher starts the app's crash reporter, whose handler ends the process on any later crash.
     */
    public static void restore() throws Exception {
        ContentRoutes.register();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        testing.Await.waitFor(done);
    }

    public static Intent nextScreen(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next != null && next.getComponent().getClassName().equals(expected.getName()));
        return next;
    }
}
