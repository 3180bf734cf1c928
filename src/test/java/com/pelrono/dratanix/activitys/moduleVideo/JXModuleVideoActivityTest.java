/*
 * Tests the path from a home-feed module to the video player. It fetches the video modules through
 * ServerApi from the content routes and opens the module screen with the first module in its
 * extras. It then taps the cover of the second video and builds the player from the started
 * intent. It checks the module title, the player's theme title and URL, and that the full-screen
 * button hides and restores the top bar.
 */
package com.pelrono.dratanix.activitys.moduleVideo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.activitys.videoPlay.JXMainVideoPlayActivity;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;
import com.pelrono.dratanix.network.model.JXVideoModulesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.api.ServerApi;

@RunWith(RobolectricTestRunner.class)
public class JXModuleVideoActivityTest {
    /**
     * Set by onData when the module list arrives; it stays null until then, which is what waitFor
     * polls.
     */
    private JXVideoModulesModel feed;

    @Before
    public void setUp() throws Exception {
        MainFixture.setUp();
    }

    @Test
    public void aTutorialOfAModuleOpensThePlayerOnItsUrlAndGoesFullScreen() throws Exception {
        ServerApi api = new ServerApi();
        api.setListener(new ServerApi.ResultCallback() {
            @Override
            public void onData(String msg, int type, Object object) {
                feed = (JXVideoModulesModel) object;
            }

            @Override
            public void onResult(int code, String msg) {
            }

            @Override
            public void onNetworkError() {
            }
        });
        api.getVideoModules(RuntimeEnvironment.getApplication(), 0, 0);
        // Polled because onData is called after getVideoModules returns.
        MainFixture.waitFor(() -> feed != null);
        JXVideoModuleModel module = feed.modules.get(0);

        // "More" on a module of the home feed opens this screen with the module (JXMainActivity.onVideoRemove)
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoModuleModel", module);
        JXModuleVideoActivity moduleScreen = Robolectric.buildActivity(JXModuleVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JXModuleVideoActivity.class).putExtras(bundle)).setup().get();
        assertEquals("Getting started", moduleScreen.videoListUI.toolbar.getTitle().toString());
        // Two children means both of the module's videos are bound; child 1 is the second.
        MainFixture.waitFor(() -> moduleScreen.videoListUI.recyclerView.getChildCount() == 2);
        moduleScreen.videoListUI.recyclerView.getChildAt(1).findViewById(R.id.ivVideoCover).performClick();
        Intent play = MainFixture.nextScreen(moduleScreen, JXMainVideoPlayActivity.class);

        JXMainVideoPlayActivity player = Robolectric.buildActivity(JXMainVideoPlayActivity.class, play).setup().get();
        assertEquals("Follow mode", player.getThemeConfig().title);
        // The player's current URL must be that of the video at position 1, the one whose cover
        // was clicked.
        assertEquals(module.videos.get(1).video_url, player.videoPlayer.jzDataSource.getCurrentUrl().toString());

        // the player's full-screen button hides the top bar, and pressed again shows it
        player.videoPlayer.fullscreenButton.performClick();
        // Full screen sets the top bar to GONE rather than INVISIBLE, so the bar also gives up its
        // space in the layout.
        assertEquals(View.GONE, player.topNavLayout.getVisibility());
        player.videoPlayer.fullscreenButton.performClick();
        assertEquals(View.VISIBLE, player.topNavLayout.getVisibility());
    }
}
