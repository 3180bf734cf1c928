package com.pelrono.dratanix.activitys.cameraPage.cameraSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.config4.AppConfigManager;

import com.pelrono.dratanix.activitys.cameraPage.cameraSetting.view.JXCameraSettingRecyclerSwitchItem;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class JXCameraSettingActivityTest {

    @After
    public void tearDown() {
        AppConfigManager.instance = null;
    }

    @Test
    public void theSwitchesAreStoredAndReadBackByANewConfig() {
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        JXCameraSettingActivity.start(camera);
        Intent started = shadowOf(camera).getNextStartedActivity();
        JXCameraSettingActivity activity = Robolectric.buildActivity(JXCameraSettingActivity.class, started).setup().get();
        RecyclerView list = findList(activity.findViewById(com.aochuan.dratanix.R.id.cameraSetting_root));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(6, list.getChildCount());

        toggle(list, 0);
        toggle(list, 1);
        toggle(list, 3);
        toggle(list, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        AppConfigManager.instance = null;
        JXAppConfigureParam stored = AppConfigManager.getInstance().toParam();
        assertTrue(stored.flagD);
        assertEquals(2, stored.sortOrder);
        assertTrue(stored.flagG);
        assertTrue(stored.flagI);
        assertFalse(stored.flagH);

        toggle(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppConfigManager.instance = null;
        assertFalse(AppConfigManager.getInstance().toParam().flagD);
    }

    private static void toggle(RecyclerView list, int row) {
        ((JXCameraSettingRecyclerSwitchItem) list.getChildAt(row)).switchView.switchView.performClick();
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
