package com.pelrono.dratanix.activitys.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.activitys.support.specifications.JXSpecificationsActivity;
import com.pelrono.dratanix.activitys.support.specifications.specification.JXSpecificationActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    public void aManualFromTheServerListIsDownloadedAndCached() throws Exception {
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
}
