/*
 * Checks that the names StoragePaths.createMediaFile gives a new photo and a new video can be read
 * back by MediaFileUtils.parseFileNameParts, which the album depends on to date its items. Both
 * files come from the same call with only the type changed, so one loop checks both.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * The album dates its items by parsing the names that the capture modules get from
 * StoragePaths.createMediaFile.
 */
@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    @Test
    public void capturedPhotoAndVideoNamesParseBackToTheirDateAndTime() {
        File photo = StoragePaths.createMediaFile(RuntimeEnvironment.getApplication(), StoragePaths.TYPE_IMAGE, "", false);
        File video = StoragePaths.createMediaFile(RuntimeEnvironment.getApplication(), StoragePaths.TYPE_VIDEO, "", false);

        // Only the photo's folder is checked: createMediaFile must actually create the folder, not
        // just build a path inside it.
        assertTrue(photo.getParentFile().isDirectory());
        for (File file : new File[]{photo, video}) {
            ArrayList<String> parts = new ArrayList<>();
            // parseFileNameParts fills parts and returns false on a name it cannot read, and the
            // name becomes the failure message. A readable name gives an eight-character first
            // part and a six-character second part, which must appear in the name joined by an
            // underscore.
            assertTrue(file.getName(), MediaFileUtils.parseFileNameParts(file.getName(), parts));
            assertEquals(8, parts.get(0).length());
            assertEquals(6, parts.get(1).length());
            assertTrue(file.getName().contains(parts.get(0) + "_" + parts.get(1)));
        }
    }
}
