/*
 * Checks the camera's settings screens with Robolectric. openCameraSettings taps through the
 * camera's slide-in menu and captures the Intent it starts. laidOutList builds that screen from
 * the Intent and forces a layout so its RecyclerView has a child view per row, and toggle or slide
 * change a row's Switch. Each test then polls the camera's AppConfigureManager until the change
 * arrives. It then clears AppConfigManager.instance, so getInstance builds a fresh manager whose
 * values show what was stored.
 */
package com.pelrono.dratanix.activitys.cameraPage.cameraSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Await.waitWithClock;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import app.config4.AppConfigManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.JXCloudSettingActivity;
import com.pelrono.dratanix.activitys.cameraPage.cameraSetting.view.JXCameraSettingRecyclerSwitchItem;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * Camera settings: the camera's setting menu opens the camera settings (and its device button the gimbal
 * settings); the switches (mirror, picture ratio, shutter sound, storage) are stored and read back
 * by the camera's configuration.

 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class JXCameraSettingActivityTest {

    @Test
    public void theCameraOpensItsSettingsWhoseSwitchesAreStoredAndReadBack() throws Exception {
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();
        Intent started = openCameraSettings(camera);
        // getNextStartedActivity hands out each started Intent once, so the call two lines below
        // sees only the device button's Intent.
        assertEquals(JXCameraSettingActivity.class.getName(), started.getComponent().getClassName());
        camera.previewComponent.getSettingMenuView().getSettingMainView().deviceSettingBtn.performClick();
        assertEquals(JXCloudSettingActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = laidOutList(started);
        // Six rows are laid out in the 1080 by 1920 area; toggle indexes into these children, so
        // every row must be on screen.
        assertEquals(6, list.getChildCount());
        toggle(list, 0);
        toggle(list, 1);
        toggle(list, 3);
        toggle(list, 5);

        // flagI is waited for before the other fields are read. The asserts then expect flagD,
        // flagG and flagI set, sortOrder at 2 and flagH clear.
        waitWithClock(() -> camera.cameraManager.getAppConfigureManager().toParam().flagI);
        JXAppConfigureParam seen = camera.cameraManager.getAppConfigureManager().toParam();
        assertTrue(seen.flagD);
        assertEquals(2, seen.sortOrder);
        assertTrue(seen.flagG);
        assertTrue(seen.flagI);
        assertFalse(seen.flagH);

        // Clearing the singleton makes getInstance build a new manager, so these asserts check
        // what that manager loads rather than the object the camera changed.
        AppConfigManager.instance = null;
        JXAppConfigureParam stored = AppConfigManager.getInstance().toParam();
        assertTrue(stored.flagD);
        assertEquals(2, stored.sortOrder);
        assertTrue(stored.flagG);
        assertTrue(stored.flagI);
    }

    @Test
    public void aSwitchSlidOverIsStoredLikeATappedOne() throws Exception {
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();
        Intent started = openCameraSettings(camera);

        RecyclerView list = laidOutList(started);
        // Read before the slide, so the wait passes on a flip from either starting state.
        boolean before = camera.cameraManager.getAppConfigureManager().toParam().flagD;
        slide(list, 0);

        waitWithClock(() -> camera.cameraManager.getAppConfigureManager().toParam().flagD != before);
        AppConfigManager.instance = null;
        assertEquals(!before, AppConfigManager.getInstance().toParam().flagD);
        // Cleared again, so a later getInstance in the same process builds a new manager.
        AppConfigManager.instance = null;
    }

    /** Taps the camera's menu and, once it has slid in and takes taps, its camera settings button. */
    private static Intent openCameraSettings(CameraActivity camera) {
        camera.previewComponent.getCameraTopView().menuBtn.performClick();
        waitWithClock(() -> camera.previewComponent.getSettingMenuView().getSettingMainView().clickEnabled);
        camera.previewComponent.getSettingMenuView().getSettingMainView().cameraSettingBtn.performClick();
        // Returns the Intent rather than launching it, so the caller builds the settings activity
        // itself.
        return shadowOf(camera).getNextStartedActivity();
    }

    /** Opens the settings screen and lays its list out, so each row's view is there. */
    private static RecyclerView laidOutList(Intent started) {
        // setup runs the activity through create, start and resume with the captured Intent, as a
        // system launch would.
        JXCameraSettingActivity settings = Robolectric.buildActivity(JXCameraSettingActivity.class, started).setup().get();
        RecyclerView list = findList(settings.findViewById(R.id.cameraSetting_root));
        // Exact 1080 by 1920 specs give the list a size. Without the measure and layout it would
        // have no child views, and getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Slides the thumb of the row's switch across, with no tap. */
    private static void slide(RecyclerView list, int row) {
        Switch knob = ((JXCameraSettingRecyclerSwitchItem) list.getChildAt(row)).switchView.switchView;
        // The drag is set by the switch's own geometry: the thumb's intrinsic width and the
        // track's right edge inside the padding.
        int thumb = knob.getThumbDrawable().getIntrinsicWidth();
        int right = knob.getWidth() - knob.getPaddingRight();
        // The drag starts at the thumb's centre in its current place: right - thumb/2 when
        // checked, right - 1.5 thumb when not. It then goes one thumb width the other way. With
        // thumb 60 and right 200, checked runs from 170 to 110 and unchecked from 110 to 170.
        float from = knob.isChecked() ? right - thumb / 2f : right - 2 * thumb + thumb / 2f;
        float to = knob.isChecked() ? from - thumb : from + thumb;
        float y = knob.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 20 ms apart, then the up at 220 ms, so the switch sees a drag spread over time
        // and not a tap at one point.
        for (int i = 1; i <= 10; i++) {
            knob.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void toggle(RecyclerView list, int row) {
        ((JXCameraSettingRecyclerSwitchItem) list.getChildAt(row)).switchView.switchView.performClick();
    }

    /**
     * Depth-first search from the given view; returns the first RecyclerView met, or null when the
     * tree holds none.
     */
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
