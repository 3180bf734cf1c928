/*
 * Checks that choosing a language on the language screen switches the current and saved language,
 * and that the main screen's tab labels and the device home's start button follow it. The test
 * starts with list entry 2, whose texts are English. It switches to type 1 and sees Chinese
 * labels, then to type 3 and sees English again. choose drives the whole path: Me tab, account
 * page, language screen, list row and confirm dialog. startButton and tabs read back the visible
 * texts.
 */
package com.pelrono.dratanix.activitys.me.account.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.activitys.home.JXHomeActivity;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.activitys.me.account.JXAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import language.LanguageManager;

@RunWith(RobolectricTestRunner.class)
public class JXChangeLanguageActivityTest {

    @Test
    public void theChosenLanguageIsKeptAndShownOnTheScreens() throws Exception {
        CameraFixture.prepareLauncher();
        AccountFixture.setUp();
        LanguageManager languages = LanguageManager.getInstance();
        // Entry 2 is set before the main screen is built, so its first texts are in English.
        languages.currentLanguage = languages.createLanguageList().get(2);
        JXMainActivity main = CameraFixture.mainFromLauncher().get();
        assertEquals("[Home, Album, , Support, Me]", tabs(main));
        assertEquals("Start", startButton(main));
        // Signed in before choose, whose Me tab click must lead to the account page.
        AccountFixture.signIn();

        JXAccountActivity center = choose(main, 1);
        assertEquals(1, languages.getCurrentLanguage().type);
        assertEquals("zh-Hans-CN", languages.savedLanguage.languageTag);
        assertEquals("语言", center.changeLanguageButton.getText().toString());
        assertEquals("[首页, 相册, , 支持, 我的]", tabs(main));
        assertEquals("开始", startButton(main));

        // Type 3 brings back the English texts seen at the start.
        choose(main, 3);
        assertEquals("[Home, Album, , Support, Me]", tabs(main));
        assertEquals("Start", startButton(main));
    }

    /** Me, then Language on the account page, the language of the given type and OK; back on the account page. */
    private static JXAccountActivity choose(JXMainActivity main, int type) {
        // Index 4 is the Me tab, the last of the five labels.
        main.imageViews.get(4).performClick();
        JXAccountActivity center = Robolectric.buildActivity(JXAccountActivity.class, MainFixture.nextScreen(main, JXAccountActivity.class)).setup().get();
        center.changeLanguageButton.performClick();
        JXChangeLanguageActivity screen = Robolectric.buildActivity(JXChangeLanguageActivity.class,
                MainFixture.nextScreen(center, JXChangeLanguageActivity.class)).setup().get();
        // Idling lets the language list lay out its rows before a view holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        int row = 0;
        while (screen.presenter.languageItems.get(row).type != type) row++;
        screen.listView.findViewHolderForAdapterPosition(row).itemView.performClick();
        screen.messageDialog.sureButton.performClick();
        // Two seconds of main-looper time run the work queued after confirmation; after that the
        // screen must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        // A fresh account page is built without an intent, so its labels are read in the newly
        // chosen language.
        return Robolectric.buildActivity(JXAccountActivity.class).setup().get();
    }

    /** The main screen's camera button with no gimbal connected opens the device home: its start button's text. */
    private static String startButton(JXMainActivity main) {
        // Index 2 is the middle tab, the one whose label is empty.
        main.imageViews.get(2).performClick();
        JXHomeActivity home = Robolectric.buildActivity(JXHomeActivity.class, MainFixture.nextScreen(main, JXHomeActivity.class)).setup().get();
        String text = home.startUseButton.getText().toString();
        // Finished once its text is read, so repeated calls do not leave home screens open.
        home.finish();
        return text;
    }

    private static String tabs(JXMainActivity main) {
        List<String> labels = new ArrayList<>();
        for (TextView label : main.textViews) labels.add(label.getText().toString());
        return labels.toString();
    }
}
