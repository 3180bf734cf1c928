/*
 * Opens the main screen with Robolectric after MainFixture.setUp and a stored agreement flag, then
 * checks the home feed and the app upgrade prompt. MainFixture.answer sets what a named route,
 * video or app_version, replies before the screen is built or refreshed. MainFixture.waitFor polls
 * HomeFragment and presenter fields until the loads land. drag() sends a gesture to the refresh
 * layout. startWithPlayStore installs the store package, sets the version reply and waits for the
 * upgrade dialog.
 */
package com.pelrono.dratanix.activitys.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelrono.dratanix.activitys.moduleVideo.JXModuleVideoActivity;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.UpgradeDialog;
import app.home.HomeFragment;
import toast.ToastUtils;

@RunWith(RobolectricTestRunner.class)
public class JXMainActivityTest {

    @Before
    public void setUp() throws Exception {
        MainFixture.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // The user agreed to the terms on the start page.
        app.getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE).edit().putBoolean("isFirstAgree", true).commit();
    }

    /**
     * Down, move 50 ms later, then up at 100 ms, all sharing the down time t. Dragging from 100 to
     * 500 pulls to refresh, and from 500 to 100 pulls for more.
     */
    private static void drag(SmartRefreshLayout layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        // Idles 600 ms so the layout's animation and the request it starts can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @After
    public void tearDown() throws Exception {
        MainFixture.restore();
    }

    @Test
    public void theHomeFeedLoadsRefreshesAndLoadsMore() throws Exception {
        JXMainActivity main = Robolectric.setupActivity(JXMainActivity.class);
        HomeFragment home = (HomeFragment) main.currentFragment;
        // Both the loaded flag and the adapter's three items are needed before the module list is
        // read.
        MainFixture.waitFor(() -> home.dataLoaded && home.moduleUi.recyclerView.getAdapter().getItemCount() == 3);
        // the carousel first, then the two video modules
        assertEquals("2", home.presenter.getModules().get(0).module_type);
        assertEquals("Shooting tips", home.presenter.getModules().get(2).module);
        // With items present, the empty caption stays INVISIBLE.
        assertEquals(View.INVISIBLE, home.moduleUi.caption.getVisibility());

        drag(home.moduleUi.refreshLayout, 100, 500);
        // After the refresh there are still three modules, so a refresh replaces the list rather
        // than adding to it.
        MainFixture.waitFor(() -> home.dataLoaded && !home.refreshPending && home.presenter.getModules().size() == 3);

        drag(home.moduleUi.refreshLayout, 500, 100);
        MainFixture.waitFor(() -> home.presenter.getPage() == 1);
        // Load-more moves the page to 1 while the adapter stays at three items, so that page added
        // no rows.
        assertEquals(3, home.moduleUi.recyclerView.getAdapter().getItemCount());

        // "More" of a module opens its video list
        JXVideoModuleModel module = home.presenter.getModules().get(1);
        // Index 1 is the first video module. Its name comes back in the opened screen's
        // videoModuleModel extra.
        home.onModuleClick(module);
        Intent more = MainFixture.nextScreen(main, JXModuleVideoActivity.class);
        assertEquals("Getting started", ((JXVideoModuleModel) more.getExtras().getSerializable("videoModuleModel")).module);
    }

    @Test
    public void anEmptyFeedShowsTheCaptionAndAnErrorCodeLoadsNothing() throws Exception {
        // A code 0 reply with no modules gives the empty feed.
        MainFixture.answer("video", "{\"code\":0,\"data\":{\"modules\":[]}}");
        JXMainActivity main = Robolectric.setupActivity(JXMainActivity.class);
        HomeFragment home = (HomeFragment) main.currentFragment;
        MainFixture.waitFor(() -> home.dataLoaded);
        assertEquals(View.VISIBLE, home.moduleUi.caption.getVisibility());

        // Cleared so that the wait below only sees a toast raised by the retry.
        ToastUtils.currentToast = null;
        MainFixture.answer("video", "{\"code\":2}");
        // Tapping the caption reloads, this time against the code 2 reply.
        home.moduleUi.caption.performClick();
        MainFixture.waitFor(() -> ToastUtils.currentToast != null);
        // An error code leaves the module list empty rather than loading anything.
        assertTrue(home.presenter.getModules().isEmpty());
    }

    private JXMainActivity startWithPlayStore(String appVersion) throws Exception {
        // A PackageInfo for the store package gives the screen a store to open. app_version then
        // answers with the given GooglePlayer object.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        MainFixture.answer("app_version", "{\"code\":0,\"data\":{\"GooglePlayer\":" + appVersion + "}}");
        JXMainActivity main = Robolectric.setupActivity(JXMainActivity.class);
        // The dialog is created and shown only after the version reply arrives, so both are waited
        // for.
        MainFixture.waitFor(() -> main.upgradeDialog != null && main.upgradeDialog.isShowing());
        return main;
    }

    @Test
    public void aNewerVersionOffersTheUpgradeAndOpensTheStore() throws Exception {
        // 99.0.0 is newer than the app, and upgradeType 0 is the normal, cancellable upgrade.
        JXMainActivity main = startWithPlayStore("{\"version\":\"99.0.0\",\"upgradeType\":0}");
        assertEquals(main.getString(com.aochuan.dratanix.R.string.app_upgrade_hint), main.upgradeDialog.captionView.getText().toString());
        assertTrue(main.upgradeDialog.cancelButton.isEnabled());
        main.upgradeDialog.sureButton.performClick();
        // Sure clears the upgradeDialog field before the store is opened.
        assertEquals(null, main.upgradeDialog);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(market.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void cancelClosesANormalUpgradeWithoutOpeningTheStore() throws Exception {
        JXMainActivity main = startWithPlayStore("{\"version\":\"99.0.0\",\"upgradeType\":0}");
        UpgradeDialog dialog = main.upgradeDialog;
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        // Cancel starts nothing, so the started queue is empty.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aForcedUpgradeCannotBeCancelledOrDismissed() throws Exception {
        // upgradeType 1 is the forced upgrade, with its own caption and a disabled cancel.
        JXMainActivity main = startWithPlayStore("{\"version\":\"99.0.0\",\"upgradeType\":1}");
        assertEquals(main.getString(com.aochuan.dratanix.R.string.app_upgrade_hint_force), main.upgradeDialog.captionView.getText().toString());
        assertFalse(main.upgradeDialog.cancelButton.isEnabled());
        main.upgradeDialog.sureButton.performClick();
        // Sure does not close a forced upgrade; the dialog stays showing.
        assertTrue(main.upgradeDialog.isShowing());
    }
}
