package com.pelrono.dratanix.activitys.me.account.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.activitys.me.account.JXAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import language.LanguageManager;

@RunWith(RobolectricTestRunner.class)
public class JXChangeLanguageActivityTest {

    @Test
    public void theChosenLanguageIsKeptAndShownOnTheScreens() throws Exception {
        AccountFixture.setUp();
        LanguageManager languages = LanguageManager.getInstance();
        languages.currentLanguage = languages.createLanguageList().get(2);
        JXAccountActivity center = Robolectric.buildActivity(JXAccountActivity.class).setup().get();
        assertEquals("Language", center.changeLanguageButton.getText().toString());
        center.changeLanguageButton.performClick();
        JXChangeLanguageActivity screen = Robolectric.buildActivity(JXChangeLanguageActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        int row = 0;
        while (screen.presenter.languageItems.get(row).type != 1) row++;
        screen.listView.findViewHolderForAdapterPosition(row).itemView.performClick();
        screen.messageDialog.sureButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals(1, languages.getCurrentLanguage().type);
        assertEquals("zh-Hans-CN", languages.savedLanguage.languageTag);

        JXAccountActivity again = Robolectric.buildActivity(JXAccountActivity.class).setup().get();
        assertEquals("语言", again.changeLanguageButton.getText().toString());
    }
}
