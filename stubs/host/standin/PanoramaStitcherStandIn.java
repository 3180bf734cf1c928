/*
 * Stand-in for the native library "opencv-panorama" behind
 * module/panorama/other/JXPanoramaHelper, as a Robolectric shadow registered in
 * src/test/resources/robolectric.properties, so the class is instrumented and its System.loadLibrary
 * skipped. It stitches plainly, without feature matching: nativeComposePanoramaWithFiles reads the
 * shots' files and lays them side by side in the order given, in rows as long as the configured
 * layout's rows (normal types 3 and 4 shoot 3 rows; the other layouts one row), keeps the picture and
 * answers [0, width, height] ([1, 0, 0] for fewer than two shots, [2, 0, 0] when a file cannot be
 * read); nativeGetBitmap copies the picture into the app's bitmap, nativePanoramaRelease drops it.
 * images is the number of shots the last composition was given.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.pelrono.dratanix.module.panorama.model.JXPanoramaImageModel;
import com.pelrono.dratanix.module.panorama.other.JXPanoramaConfigure;
import com.pelrono.dratanix.module.panorama.other.JXPanoramaHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JXPanoramaHelper.class)
public class PanoramaStitcherStandIn {
    public static volatile int images;
    private static volatile Bitmap stitched;

    @Implementation
    protected static int[] nativeComposePanoramaWithFiles(ArrayList<JXPanoramaImageModel> shots, JXPanoramaConfigure configure) {
        images = shots.size();
        if (shots.size() < 2) {
            return new int[]{1, 0, 0};
        }
        List<Bitmap> pictures = new ArrayList<>();
        int cellWidth = 0;
        int cellHeight = 0;
        for (JXPanoramaImageModel shot : shots) {
            Bitmap picture = shot.imageFile == null ? null : BitmapFactory.decodeFile(shot.imageFile.getAbsolutePath());
            if (picture == null) {
                return new int[]{2, 0, 0};
            }
            pictures.add(picture);
            cellWidth = Math.max(cellWidth, picture.getWidth());
            cellHeight = Math.max(cellHeight, picture.getHeight());
        }
        boolean rowsOfThree = configure.judge_isThemeTypeNormal() && (configure.normalType == 3 || configure.normalType == 4);
        int columns = rowsOfThree ? JXPanoramaHelper.getPositionCount(configure.normalType) / 3 : pictures.size();
        // Pictures fill a grid cell by cell, each cell as large as the largest picture, so smaller
        // pictures leave transparent margins; with 3 columns and 4 shots, rows = (4 + 2) / 3 = 2
        // and the second row holds one picture beside two empty cells.
        int rows = (pictures.size() + columns - 1) / columns;
        Bitmap panorama = Bitmap.createBitmap(columns * cellWidth, rows * cellHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(panorama);
        for (int i = 0; i < pictures.size(); i++) {
            canvas.drawBitmap(pictures.get(i), (i % columns) * cellWidth, (i / columns) * cellHeight, null);
        }
        stitched = panorama;
        return new int[]{0, panorama.getWidth(), panorama.getHeight()};
    }

    /** 0 when the stitched picture was copied into bitmap, 1 when there is none of that size. */
    @Implementation
    protected static int nativeGetBitmap(Bitmap bitmap) {
        Bitmap panorama = stitched;
        if (panorama == null || panorama.getWidth() != bitmap.getWidth() || panorama.getHeight() != bitmap.getHeight()) {
            return 1;
        }
        new Canvas(bitmap).drawBitmap(panorama, 0, 0, null);
        return 0;
    }

    @Implementation
    protected static void nativePanoramaRelease() {
        stitched = null;
    }
}
