/*
 * Walks AlbumPreviewActivity through its actions on the three media files AlbumFixture creates.
 * The test opens the preview from the album's row 1 and flings to the next page, the video, then
 * starts it playing. It shares the video and opens the info dialog, and finally deletes the video
 * and answers the system's delete request. Each view is given a fixed 720 by 1280 layout before
 * its children are used, because Robolectric lays out nothing unless asked.
 */
package com.pelrono.dratanix.activitys.cameraPage.album.albumPreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.album.AlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import album.camera.AlbumFixture;
import app.album.preview.VideoPreviewAdapter;
import cn.jzvd.Jzvd;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        AlbumFixture.reset();
        AlbumFixture.media(RuntimeEnvironment.getApplication(), "old.jpg", 1, 10);
        AlbumFixture.media(RuntimeEnvironment.getApplication(), "clip.mp4", 2, 9);
        AlbumFixture.media(RuntimeEnvironment.getApplication(), "new.jpg", 2, 11);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Releasing all videos clears the video player's static current-player field, so a player
        // from this test isn't seen as current in the next.
        Jzvd.releaseAllVideos();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void opensTheTappedPhotoSwipesToTheVideoPlaysSharesShowsInfoAndDeletes() {
        // The album is built straight from its class. It needs no extras to list the fixture's
        // files.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        layout(album.previewFragment.mRecyclerView);
        album.previewFragment.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, open).setup().get();
        idle();
        // The header date must belong to the tapped photo. Only the day and hour are compared,
        // since the minutes come from the fixture.
        assertTrue(((TextView) preview.findViewById(R.id.tvPreviewDate)).getText().toString().startsWith("05.02.2024 11:"));

        // a fling to the next page
        layout(preview.recyclerView);
        // A short drag followed by a fast fling moves the pager one page forward. The current path
        // must then be the video.
        preview.recyclerView.scrollBy(300, 0);
        preview.recyclerView.fling(8000, 0);
        assertEquals("clip.mp4", new File(preview.currentPath).getName());
        // Scrolling to position 1 and laying out again binds the video's view holder, so its
        // player can be reached.
        preview.recyclerView.scrollToPosition(1);
        layout(preview.recyclerView);
        VideoPreviewAdapter.VideoViewHolder holder = (VideoPreviewAdapter.VideoViewHolder) preview.recyclerView.findViewHolderForAdapterPosition(1);
        holder.videoPlayer.startButton.performClick();
        // Tapping start makes this holder's player the one the library treats as current.
        assertEquals(holder.videoPlayer, Jzvd.CURRENT_JZVD);

        preview.bottomMenu.shareView.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The share goes out as a chooser. The real share intent is inside EXTRA_INTENT, and its
        // EXTRA_STREAM uri must come from the app's file provider.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.aochuan.dratanix.album.provider", shared.getAuthority());

        preview.topMenu.informationView.performClick();
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.info_name);
        // The info dialog names the current item, which is still the video.
        assertEquals("clip.mp4", ((TextView) info).getText().toString());

        preview.topMenu.deleteView.performClick();
        preview.deleteDialog.deleteButton.performClick();
        // Confirming in the app's own dialog must lead to a system delete request, recorded as an
        // intent sender request.
        assertTrue(shadowOf(preview).getLastIntentSenderRequest() != null);
        // the user agrees in the system's delete screen
        assertTrue(new File(preview.currentPath).delete());
        preview.onActivityResult(1025, Activity.RESULT_OK, null);
        idle();
        // Once the result is handled and the looper has run, the preview keeps the two remaining
        // items and shows the Deleted toast.
        assertEquals(2, preview.thumbnails.size());
        assertEquals("Deleted", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
