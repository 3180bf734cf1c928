/*
 * Drives AlbumViewModel over the fixture's three files. The test itself acts as picker callback
 * and album listener and records the calls it checks as strings in events. The all list is title
 * day 2, new.jpg, clip.mp4, title day 1, old.jpg, so indices 0 to 4 name those rows in the
 * assertions.
 */
package app.album2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import album.camera.AlbumFixture;
import album.camera.AlbumManager2;
import album.camera.AlbumManagerTest;
import app.picker.PickerCallback;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewModelTest implements PickerCallback, AlbumViewModel.AlbumListener {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private AlbumViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        AlbumFixture.reset();
        AlbumFixture.media(context, "old.jpg", 1, 10);
        AlbumFixture.media(context, "clip.mp4", 2, 9);
        AlbumFixture.media(context, "new.jpg", 2, 11);
        viewModel = new AlbumViewModel();
        viewModel.setContext(context);
        viewModel.attach(context, this);
        viewModel.setSelectorListener(this);
        viewModel.clearSelection();
        // Idling runs the load's posted work, so each test starts with the lists built and nothing
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Reads the same AlbumManager2 singleton the view model works on, so checks set here are seen
     * by the view model.
     */
    private List<AlbumItemModel> all() {
        return AlbumManager2.getInstance().getAllItems();
    }

    @Test
    public void choosingADateChecksThatDayOnlyAndLeavingSelectionClearsIt() {
        // setItemChecked(false, 0) enters selection mode: the date choose model is selected and
        // even old.jpg at index 4 shows a check box.
        viewModel.setItemChecked(false, 0);
        assertTrue(viewModel.getTitleChooseModel().isSelected());
        assertTrue(all().get(4).getAlbumItemThumbnailModel().isShowCheck());
        // the header button flips its date's choose state, then reports the click
        AlbumItemTitleChooseModel day2 = all().get(0).getAlbumItemTitleModel().getAlbumItemTitleChooseModel();
        day2.setSelected(true);
        viewModel.getChooseListener().onItemClick(all().get(0), null);
        // Only day 2's new.jpg and clip.mp4 are checked; old.jpg under day 1 stays unchecked.
        assertEquals(2, AlbumManager2.getInstance().collectCheckedThumbnails().size());
        assertFalse(all().get(4).getAlbumItemThumbnailModel().isChecked());

        // Leaving selection unchecks everything and hides the check boxes, so attaching the
        // selector afterwards reports onSelectionCleared.
        viewModel.setItemChecked(true, 0);
        assertEquals(0, AlbumManager2.getInstance().collectCheckedThumbnails().size());
        assertFalse(all().get(1).getAlbumItemThumbnailModel().isShowCheck());
        viewModel.attachSelector(0, this);
        assertTrue(events.contains("nothing selected"));
    }

    @Test
    public void deletingASelectionWhoseFileIsGoneAsksOnlyForTheOthersThenDropsBoth() {
        viewModel.setItemChecked(false, 0);
        // new.jpg and old.jpg are checked, and then old.jpg's file is removed from disk.
        all().get(1).getAlbumItemThumbnailModel().setChecked(true);
        all().get(4).getAlbumItemThumbnailModel().setChecked(true);
        assertTrue(new File(all().get(4).getAlbumItemThumbnailModel().getPath()).delete());

        viewModel.attachSelector(0, this);
        // Only new.jpg, whose file still exists, goes into the system delete request.
        assertEquals("[delete 1]", events.toString());
        // the user agrees in the system's delete screen
        viewModel.handleDeleteResult(0, this);
        // Both checked items leave the list, and day 1, now empty, loses its title.
        assertEquals("[05/02/2024] clip.mp4", AlbumManagerTest.names(all()));
        // The path reported after the delete is clip.mp4's, the only item left.
        assertTrue(events.get(1).endsWith("picked clip.mp4"));
    }

    @Override
    public void onImagesPicked(ArrayList<Uri> uris) {
        // Records only how many uris were handed over for deletion.
        events.add("delete " + uris.size());
    }

    @Override
    public void onPathPicked(String path) {
        // Keeps only the file name so that assertions do not depend on the album folder.
        events.add("picked " + new File(path).getName());
    }

    /**
     * These listener calls are not checked by these tests.
     */
    @Override public void onAlbumOpened() {}
    @Override public void onAlbumRefreshed() {}
    @Override public void onPathSelected(int index, String path) {}
    @Override public void onChooseModelChanged(AlbumItemTitleChooseModel chooseModel) {}
    @Override public void onTitleToggled(AlbumItemModel titleModel) {}

    @Override
    public void onSelectionCleared() {
        events.add("nothing selected");
    }
}
