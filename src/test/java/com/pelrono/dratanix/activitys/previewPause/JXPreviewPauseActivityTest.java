/*
 * Checks that the paused preview finishes on a touch and rotates its layout to follow
 * OrientationManager's state. tearDown puts orientationState back to ROTATION_0 because the
 * manager is a shared instance, and a landscape value would otherwise carry into later tests.
 */
package com.pelrono.dratanix.activitys.previewPause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.device.OrientationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JXPreviewPauseActivityTest {

    @After
    public void tearDown() {
        OrientationManager.getInstance().orientationState = OrientationManager.ROTATION_0;
    }

    @Test
    public void thePausedPreviewClosesOnAnyTouch() {
        ActivityController<JXPreviewPauseActivity> controller = Robolectric.buildActivity(JXPreviewPauseActivity.class).setup();
        JXPreviewPauseActivity pause = controller.get();
        // With the default orientation, the layout is not rotated.
        assertEquals(0f, pause.previewLayout.getRotation(), 0f);
        assertFalse(pause.isFinishing());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at any point is enough to finish the screen.
        pause.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(pause.isFinishing());
    }

    @Test
    public void inLandscapeThePageTurnsWithTheDevice() {
        // The state is set before the activity is built, so the screen reads it at creation. One
        // second of looper time lets any delayed rotation run, after which the layout sits at 90
        // degrees.
        OrientationManager.getInstance().orientationState = 2;
        JXPreviewPauseActivity pause = Robolectric.buildActivity(JXPreviewPauseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(90f, pause.previewLayout.getRotation(), 0f);
    }
}
