package com.pelrono.dratanix.activitys.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.activitys.support.specifications.JXSpecificationsActivity;
import com.pelrono.dratanix.activitys.support.specifications.specification.JXSpecificationActivity;
import com.pelrono.dratanix.network.model.JXSpecificationModel;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class JXSupportActivityTest {

    @Before
    public void setUp() throws Exception {
        MainFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        MainFixture.restore();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aManualFromTheServerListIsDownloadedCachedAndShown() throws Exception {
        JXSupportActivity support = Robolectric.setupActivity(JXSupportActivity.class);
        support.manualButton.performClick();
        Intent next = MainFixture.nextScreen(support, JXSpecificationsActivity.class);

        JXSpecificationsActivity list = Robolectric.buildActivity(JXSpecificationsActivity.class, next).setup().get();
        MainFixture.waitFor(() -> list.listView.getVisibility() == View.VISIBLE && list.listView.getChildCount() == 1);
        TextView row = list.listView.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals("Gimbal quick start manual (Chinese)", row.getText().toString());
        row.performClick();
        Intent detail = MainFixture.nextScreen(list, JXSpecificationActivity.class);

        JXSpecificationActivity manual = Robolectric.buildActivity(JXSpecificationActivity.class, detail).setup().get();
        assertEquals("Gimbal quick start manual (Chinese)", manual.getThemeConfig().title);
        File cached = new File(manual.getExternalFilesDir(""), "quick_start.pdf");
        File served = new File(AppServer.dataDir, "manuals/quick_start.pdf");
        MainFixture.waitFor(() -> cached.length() == served.length());
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(cached.toPath()));

        // the viewer opens the downloaded manual: its one 300 x 200 pt page shows, drawn
        MainFixture.waitFor(() -> manual.pdfView.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, manual.loadingView.getVisibility());
        assertEquals(1, manual.pdfView.getPageCount());
        assertEquals(1.5f, manual.pdfView.getPageSize(0).getWidth() / manual.pdfView.getPageSize(0).getHeight(), 0.01f);
        assertTrue(manual.pdfView.isSwipeVertical());
        MainFixture.waitFor(() -> darkPixels(manual.pdfView) > 100);

        // a second visit shows the cached file
        JXSpecificationActivity again = Robolectric.buildActivity(JXSpecificationActivity.class, detail).setup().get();
        MainFixture.waitFor(() -> again.pdfView.getVisibility() == View.VISIBLE && again.pdfView.getPageCount() == 1);
    }

    /** Pixels of the view's drawing dark enough to be the page's text. */
    private static int darkPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int dark = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100 && Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    dark++;
                }
            }
        }
        return dark;
    }

    @Test
    public void aServerErrorShowsTheFailureAndAnEmptyListShowsNoRows() throws Exception {
        MainFixture.answer("specification", "{\"code\":2}");
        JXSpecificationsActivity failed = Robolectric.setupActivity(JXSpecificationsActivity.class);
        MainFixture.waitFor(() -> "Loading failed".equals(failed.loadingView.getText().toString()));
        assertEquals(View.GONE, failed.listView.getVisibility());

        MainFixture.answer("specification", "{\"code\":0,\"data\":[]}");
        JXSpecificationsActivity empty = Robolectric.setupActivity(JXSpecificationsActivity.class);
        MainFixture.waitFor(() -> empty.listView.getVisibility() == View.VISIBLE);
        assertEquals(0, empty.adapter.getItemCount());
        assertEquals(View.GONE, empty.loadingView.getVisibility());
    }

    @Test
    public void offlineTheManualListShowsTheFailure() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        JXSpecificationsActivity offline = Robolectric.setupActivity(JXSpecificationsActivity.class);
        MainFixture.waitFor(() -> "Loading failed".equals(offline.loadingView.getText().toString()));
        assertEquals(View.GONE, offline.listView.getVisibility());
    }

    @Test
    public void aManualThatCannotBeDownloadedShowsTheFailure() throws Exception {
        JXSpecificationModel missing = new JXSpecificationModel();
        missing.url = System.getProperty("app.server.url") + "manuals/missing.pdf";
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), JXSpecificationActivity.class).putExtra("specificationModel", missing);
        JXSpecificationActivity manual = Robolectric.buildActivity(JXSpecificationActivity.class, detail).setup().get();
        MainFixture.waitFor(() -> "Loading failed".equals(manual.loadingView.getText().toString()));
    }
}
