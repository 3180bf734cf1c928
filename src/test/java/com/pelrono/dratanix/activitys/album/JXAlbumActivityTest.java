/*
 * Drives JXAlbumActivity from launch to deletion over three media files that AlbumFixture creates
 * before each test. The test opens the album from a plain activity, counts rows per tab and
 * selects one photo. It then confirms the delete and answers the system's delete request by
 * removing the file and feeding the result back to onActivityResult. The list is re-measured at a
 * fixed 720 by 1280 size each time it is read, so its view holders exist.
 */
package com.pelrono.dratanix.activitys.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import album.camera.AlbumFixture;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class JXAlbumActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset first so files from an earlier test don't add rows to this one's counts.
        AlbumFixture.reset();
        AlbumFixture.media(app, "old.jpg", 1, 10);
        AlbumFixture.media(app, "clip.mp4", 2, 9);
        AlbumFixture.media(app, "new.jpg", 2, 11);
        // Without the media read permissions granted, the album would have nothing it may list.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        // Clears any RxJava scheduler hooks installed during the test, so they don't carry over
        // into the next one.
        RxJavaPlugins.reset();
    }

    private static RecyclerView list(JXAlbumActivity activity) {
        // Idle first, so loads and adapter updates posted to the main looper land before the rows
        // are counted or looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.albumModule.recyclerView;
        // Robolectric doesn't lay out views by itself. Without an explicit measure and layout,
        // findViewHolderForAdapterPosition would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void listsTheAlbumThenDeletesTheChosenPhotoOnceTheUserAgrees() {
        Activity main = Robolectric.setupActivity(Activity.class);
        main.startActivity(new Intent(main, JXAlbumActivity.class));
        // The activity is built from the intent the plain activity actually started, so it gets
        // the same extras the app passes.
        JXAlbumActivity activity = Robolectric.buildActivity(JXAlbumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // opens on the video tab; the second tab shows the photos
        assertEquals(1, list(activity).getAdapter().getItemCount());
        activity.albumModule.tabButtons.get(1).performClick();
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // Entering selection through the select-all box must bring up the bottom menu, whose
        // delete button is used next.
        activity.selectAllBox.performClick();
        assertEquals(View.VISIBLE, activity.bottomMenu.getVisibility());
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.bottomMenu.getTvDelete().performClick();
        activity.confirmDialog.deleteButton.performClick();
        // On this platform level, deleting media the app didn't make goes through a system
        // confirmation, which shows up here as an intent sender request.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());

        // the system's delete screen: the user agrees and the file goes
        assertTrue(new File(activity.presenter.dataManager.getSelectedThumbnails().get(0).getPath()).delete());
        // The activity is told the request succeeded. It must reload, leaving one row, and show
        // the Deleted toast.
        activity.onActivityResult(0x401, Activity.RESULT_OK, null);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Deleted", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
