/*
 * Plays tutorial videos reached from the launcher's main screen and checks each player against the
 * clips the test server holds. fromLauncher waits for the home feed to load, and a tap on a cover
 * starts the player screen. play builds that screen from the started intent and polls until the
 * player either fails or is playing with a known length. Replacing the server's video reply with
 * MainFixture.answer points the feed at a clip the server does not hold.
 */
package com.pelrono.dratanix.activitys.videoPlay;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.activitys.moduleVideo.JXModuleVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.home.HomeFragment;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import testing.Await;

/** Tutorial videos from the launcher's main screen: the served clips play for their length; a missing one fails. */
@RunWith(RobolectricTestRunner.class)
public class JXMainVideoPlayActivityTest {

    @Before
    public void setUp() throws Exception {
        CameraFixture.prepareLauncher();
    }

    @After
    public void tearDown() throws Exception {
        MainFixture.restore();
    }

    /** The launcher, then the main screen it routes to, its feed loaded. */
    private static JXMainActivity fromLauncher() {
        JXMainActivity main = CameraFixture.mainFromLauncher().get();
        // The cover lookup also waits for the feed to bind a row holding a cover, since that cover
        // is what the tests tap.
        Await.waitFor(() -> ((HomeFragment) main.currentFragment).dataLoaded && feed(main).findViewById(R.id.ivVideoCover) != null);
        return main;
    }

    private static RecyclerView feed(JXMainActivity main) {
        return ((HomeFragment) main.currentFragment).moduleUi.recyclerView;
    }

    /** Opens the player screen that a cover tapped on `from` started; waits until it fails, or plays and shows its progress. */
    private static JzvdStd play(Activity from, int state) {
        JXMainVideoPlayActivity player = Robolectric.buildActivity(JXMainVideoPlayActivity.class,
                MainFixture.nextScreen(from, JXMainVideoPlayActivity.class)).setup().get();
        JzvdStd video = player.videoPlayer;
        // && binds tighter than ||, so the wait ends at once on an error, or on playing only once
        // the total time has moved off 00:00 and the clip's length is known.
        Await.waitWithClock(() -> video.state == Jzvd.STATE_ERROR
                || video.state == Jzvd.STATE_PLAYING && !video.totalTimeTextView.getText().toString().equals("00:00"));
        // The expected state is asserted after the wait, so a player that fails where playing was
        // expected fails here rather than timing out.
        assertEquals(state, video.state);
        return video;
    }

    @Test
    public void aCoverOfTheFeedAndOneOfMorePlayTheirClips() throws Exception {
        JXMainActivity main = fromLauncher();
        feed(main).findViewById(R.id.ivVideoCover).performClick();
        JzvdStd balance = play(main, Jzvd.STATE_PLAYING);
        assertEquals("00:02", balance.totalTimeTextView.getText().toString());
        ((JXMainVideoPlayActivity) balance.getContext()).backButton.performClick();

        feed(main).findViewById(R.id.moduleMore).performClick();
        JXModuleVideoActivity more = Robolectric.buildActivity(JXModuleVideoActivity.class,
                MainFixture.nextScreen(main, JXModuleVideoActivity.class)).setup().get();
        // The more screen lists two videos, and the second row's clip is the one expected to last
        // three seconds.
        Await.waitFor(() -> more.videoListUI.recyclerView.getChildCount() == 2);
        more.videoListUI.recyclerView.getChildAt(1).findViewById(R.id.ivVideoCover).performClick();
        JzvdStd follow = play(more, Jzvd.STATE_PLAYING);
        assertEquals("00:03", follow.totalTimeTextView.getText().toString());
        ((JXMainVideoPlayActivity) follow.getContext()).backButton.performClick();
    }

    @Test
    public void aVideoTheServerDoesNotHoldGivesThePlayersError() throws Exception {
        // The base URL is joined directly before covers/ and videos/, so it must end with a slash;
        // gone.mp4 is named in the reply but not served.
        String base = System.getProperty("app.server.url");
        MainFixture.answer("video", "{\"code\":0,\"data\":{\"modules\":[{\"module\":\"Getting started\",\"index\":0,\"module_type\":\"0\","
                + "\"videos\":[{\"index\":0,\"video_id\":101,\"video_cover\":\"" + base + "covers/tutorial1.png\","
                + "\"video_title\":\"Balance your phone\",\"video_url\":\"" + base + "videos/gone.mp4\"}]}]}}");
        JXMainActivity main = fromLauncher();
        feed(main).findViewById(R.id.ivVideoCover).performClick();
        JzvdStd video = play(main, Jzvd.STATE_ERROR);
        // A failed player shows its retry layout.
        assertEquals(View.VISIBLE, video.mRetryLayout.getVisibility());
        ((JXMainVideoPlayActivity) video.getContext()).backButton.performClick();
    }
}
