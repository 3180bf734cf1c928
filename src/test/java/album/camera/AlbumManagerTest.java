/*
 * Loads files made by AlbumFixture through AlbumManager2 and checks the lists it builds. The all,
 * photo and video lists each run newest first, with one date title per day. A video with no
 * readable duration is left out.
 */
package album.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelrono.dratanix.model.album.AlbumItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class AlbumManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AlbumFixture.reset();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Titles as [date], items as their file names. */
    public static String names(List<AlbumItemModel> items) {
        StringBuilder sb = new StringBuilder();
        for (AlbumItemModel item : items) {
            if (sb.length() > 0) sb.append(' ');
            // A row that has a title model is a header; every other row is named after the file
            // behind its thumbnail path.
            sb.append(item.getAlbumItemTitleModel() != null
                    ? "[" + item.getAlbumItemTitleModel().getSaveDate() + "]"
                    : new java.io.File(item.getAlbumItemThumbnailModel().getPath()).getName());
        }
        return sb.toString();
    }

    private AlbumManager2 load() {
        AlbumManager2 manager = AlbumManager2.getInstance();
        manager.setContext(context);
        manager.loadData();
        // Idling the main looper runs whatever loadData posted there, before refreshData(0) reads
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
        manager.refreshData(0);
        return manager;
    }

    @Test
    public void loadSortsNewestFirstAndGroupsEachDayUnderOneTitlePerList() throws Exception {
        // new.jpg (hour 11) and clip.mp4 (hour 9) share day 2, so new.jpg comes first under that
        // day's title, and old.jpg forms day 1 on its own.
        AlbumFixture.media(context, "old.jpg", 1, 10);
        AlbumFixture.media(context, "clip.mp4", 2, 9);
        AlbumFixture.media(context, "new.jpg", 2, 11);
        AlbumManager2 manager = load();
        assertEquals("[05/02/2024] new.jpg clip.mp4 [05/01/2024] old.jpg", names(manager.getAllItems()));
        assertEquals("[05/02/2024] new.jpg [05/01/2024] old.jpg", names(manager.getPhotoItems()));
        assertEquals("[05/02/2024] clip.mp4", names(manager.getVideoItems()));
        // Counts the three thumbnails; titles are not included.
        assertEquals(3, manager.getSelectedThumbnails().size());
    }

    @Test
    public void videoWithoutDurationIsLeftOut() throws Exception {
        // Four arbitrary bytes under an mp4 name are not a readable video, so only the picture is
        // listed.
        AlbumFixture.media(context, "clip.mp4", 2, 9, new byte[]{1, 2, 3, 4});
        AlbumFixture.media(context, "new.jpg", 2, 11);
        assertEquals("[05/02/2024] new.jpg", names(load().getAllItems()));
    }
}
