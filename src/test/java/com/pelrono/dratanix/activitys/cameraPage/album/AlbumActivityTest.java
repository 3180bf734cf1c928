/*
 * Drives AlbumActivity, the camera screen's album, through its tabs and a confirmed delete, using
 * the three media files AlbumFixture creates before each test. The all tab groups items under date
 * titles, so row counts include the titles. The delete is confirmed by
 * MediaStoreStandIn.answerDeleteRequest. Native graphics mode is set for this class so the
 * thumbnails can be drawn.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import album.camera.AlbumFixture;
import io.reactivex.plugins.RxJavaPlugins;
import standin.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset before adding files, so only these three items (two photos and one video) are
        // listed.
        AlbumFixture.reset();
        AlbumFixture.media(app, "old.jpg", 1, 10);
        AlbumFixture.media(app, "clip.mp4", 2, 9);
        AlbumFixture.media(app, "new.jpg", 2, 11);
    }

    @After
    public void tearDown() {
        // Clears RxJava scheduler hooks set during the test, so the next test starts with the
        // defaults.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        // Runs everything posted to the main looper, so loads, tab changes and list updates have
        // finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(AlbumActivity activity) {
        // The fragment's list isn't laid out under Robolectric until it is measured and placed by
        // hand. Otherwise it has no view holders to click.
        RecyclerView list = activity.previewFragment.mRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void listsEachTabThenDeletesTheChosenPhotoOnceTheUserAgrees() {
        // the camera screen's album button
        Activity camera = Robolectric.setupActivity(Activity.class);
        // AlbumActivity.start is the entry the camera screen uses, so the test builds the activity
        // from the intent it really sends.
        AlbumActivity.start(camera);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.album_tab);
        assertEquals("Photos", tabs.getTabAt(1).getText().toString());
        // all: two date titles and three items
        assertEquals(5, list(activity).getAdapter().getItemCount());

        tabs.getTabAt(1).select();
        idle();
        RecyclerView photos = list(activity);
        // After switching to the photos tab, the list must show four rows.
        assertEquals(4, photos.getAdapter().getItemCount());

        // The choose button enters selection mode, which brings up the bottom menu with the delete
        // action.
        activity.chooseBtn.performClick();
        assertEquals(View.VISIBLE, activity.bottomMenu.getVisibility());
        idle();
        // Row 0 holds a date title, so row 1 is the first item that can be selected.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.bottomMenu.tvDelete.performClick();
        activity.confirmDialog.deleteButton.performClick();
        // The path is read before the delete is answered, while the item is still at index 1 of
        // getAllItems. The test assumes that index matches adapter row 1.
        File chosen = new File(activity.viewModel.albumManager.getAllItems().get(1).getAlbumItemThumbnailModel().getPath());

        // the system's delete screen: the user agrees and the file goes
        MediaStoreStandIn.answerDeleteRequest(activity, true);
        idle();
        assertFalse(chosen.exists());
        // After the reload only two rows remain: one date title and the remaining photo.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Deleted", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
