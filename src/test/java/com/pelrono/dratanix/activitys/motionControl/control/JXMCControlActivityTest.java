package com.pelrono.dratanix.activitys.motionControl.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.Await.waitWithClock;

import android.view.MotionEvent;
import android.widget.Button;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motionControl.MotionFixture;
import com.pelrono.dratanix.activitys.motionControl.control.views.addTouristAttractions.JXMCAddTouristAttractionsView;
import com.pelrono.dratanix.components.steeringWheelView.JXSteeringWheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
public class JXMCControlActivityTest {

    @After
    public void tearDown() {
        MotionFixture.closeAll();
    }

    @Test
    public void waypointsThenDurationThenShootingMoveTheGimbal() {
        GimbalStandIn gimbal = MotionFixture.connect();
        JXMCControlActivity.start(MotionFixture.host(), true, gimbal.battery, 0);
        JXMCControlActivity control = MotionFixture.startedActivity(JXMCControlActivity.class);

        control.btnDelayPhotography.performClick();
        JXMCAddTouristAttractionsView points = control.addTouristAttractionsView;
        addPoint(gimbal, points, 4500, -3000);
        addPoint(gimbal, points, 4700, -3100);
        addPoint(gimbal, points, -4500, 1500);
        assertEquals(8, points.presenter.getPointData().size());
        points.rvScenicSpots.measure(1000, 1000);
        points.rvScenicSpots.layout(0, 0, 1000, 1000);
        assertEquals(control.getString(R.string.find_a_view) + " B", ((Button) points.rvScenicSpots.getChildAt(1).findViewById(R.id.btnScenicSpots)).getText().toString());
        assertEquals("-4500 1500", ((Button) points.rvScenicSpots.getChildAt(1).findViewById(R.id.btnPosition)).getText().toString());

        points.btnNext.performClick();
        assertNotNull(control.durationView);
        control.durationView.regularSliderView.onItemClick(1);
        control.durationView.btnStart.performClick();
        assertNull(control.durationView);

        MotionFixture.waitFor(() -> MotionFixture.lastFrame(gimbal, 0x22) != null && MotionFixture.lastFrame(gimbal, 0x22).length > 8);
        byte[] move = MotionFixture.lastFrame(gimbal, 0x22);
        assertArrayEquals(new byte[]{2, 2, 60, 0, (byte) 0x94, 0x11, 0x48, (byte) 0xF4, 0x6C, (byte) 0xEE, (byte) 0xDC, 0x05},
                Arrays.copyOfRange(move, 6, 18));

        waitWithClock(() -> control.photographyView.seekBarInPhotography.getProgress() > 0);
        control.photographyView.btnCancel.performClick();
        assertNull(control.photographyView);
    }

    @Test
    public void joystickAndSweepsDriveTheGimbalUntilCancelled() {
        GimbalStandIn gimbal = MotionFixture.connect();
        JXMCControlActivity.start(MotionFixture.host(), true, gimbal.battery, 0);
        JXMCControlActivity control = MotionFixture.startedActivity(JXMCControlActivity.class);

        JXSteeringWheelView wheel = control.mSteeringWheel;
        float cx = wheel.getWidth() / 2f;
        float cy = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + wheel.getWidth(), cy, 0));
        MotionFixture.waitFor(() -> MotionFixture.lastFrame(gimbal, 0x61) != null && MotionFixture.lastFrame(gimbal, 0x61)[9] == 64);
        assertArrayEquals(new byte[]{0, (byte) 0x80, (byte) 0x80, 64, 0, 0}, Arrays.copyOfRange(MotionFixture.lastFrame(gimbal, 0x61), 6, 12));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx + wheel.getWidth(), cy, 0));
        MotionFixture.waitFor(() -> MotionFixture.lastFrame(gimbal, 0x61)[9] == 0);

        control.btnHorizontalRotation.performClick();
        assertEquals(2, control.currentView);
        assertFalse(control.btnVerticalRotation.isEnabled());
        MotionFixture.waitFor(() -> MotionFixture.lastFrame(gimbal, 0x22) != null && MotionFixture.lastFrame(gimbal, 0x22).length > 8);
        assertArrayEquals(new byte[]{2, 2, 30, 0, (byte) 0x94, 0x11, 0, 0, 0x6C, (byte) 0xEE, 0, 0},
                Arrays.copyOfRange(MotionFixture.lastFrame(gimbal, 0x22), 6, 18));
        // The gimbal reached the sweep's start and the shooting runs.
        waitWithClock(() -> control.photographyView.seekBarInPhotography.getProgress() > 0);

        control.photographyView.btnCancel.performClick();
        assertEquals(-1, control.currentView);
        assertNull(control.photographyView);
        assertTrue(control.btnVerticalRotation.isEnabled());
        MotionFixture.waitFor(() -> MotionFixture.lastFrame(gimbal, 0x22)[2] == 11);
    }

    @Test
    public void verticalRotationSendsThePositiveSweepFirstAsHorizontalRotationDoes() {
        GimbalStandIn gimbal = MotionFixture.connect();
        JXMCControlActivity.start(MotionFixture.host(), true, gimbal.battery, 0);
        JXMCControlActivity control = MotionFixture.startedActivity(JXMCControlActivity.class);

        control.btnVerticalRotation.performClick();
        MotionFixture.waitFor(() -> MotionFixture.lastFrame(gimbal, 0x22) != null && MotionFixture.lastFrame(gimbal, 0x22).length > 8);
        // 30 then -30, as startVerticalSweep lays them out.
        assertArrayEquals(new byte[]{2, 2, 30, 0, 0, 0, (byte) 0xB8, 0x0B, 0, 0, 0x48, (byte) 0xF4},
                Arrays.copyOfRange(MotionFixture.lastFrame(gimbal, 0x22), 6, 18));
    }

    private static void addPoint(GimbalStandIn gimbal, JXMCAddTouristAttractionsView points, int pan, int tilt) {
        int stored = points.presenter.getPointData().size();
        int toasts = ShadowToast.shownToastCount();
        gimbal.pan = pan;
        gimbal.tilt = tilt;
        points.ivAdd.performClick();
        MotionFixture.waitFor(() -> points.presenter.getPointData().size() > stored || ShadowToast.shownToastCount() > toasts);
    }
}
