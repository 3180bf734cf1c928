/*
 * Checks the gimbal moves the panorama helper encodes for a 3 by 3 grid under each program type.
 * It also checks that a late timer tick leaves a stopped capture stopped. Shots are numbered row
 * by row from the top left, so 1 is top left, 5 the centre and 9 bottom right.
 */
package com.pelrono.dratanix.module.panorama.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The panorama's point list: the gimbal move for each shot. The package is instrumented so the
 * stitching library's loadLibrary and natives become no-ops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelrono.dratanix.module.panorama.other")
public class JXPanoramaHelperTest {

    @Test
    public void aThreeByThreeGridWalksRowsFromTheTopLeft() {
        JXPanoramaConfigure c = new JXPanoramaConfigure();
        c.themeType = 1;
        c.normalType = 3;
        c.bleProgramType = 2;
        c.normal_landscape_horizontal_positionOffsetAngle = 30;
        c.normal_landscape_vertical_positionOffsetAngle = 20;
        // Shot 1: up 20 degrees and 30 to the left (negated for program type 2), tenths of a degree.
        assertArrayEquals(new byte[]{(byte) 0xC8, 0x00, (byte) 0xD4, (byte) 0xFE}, JXPanoramaHelper.buildMoveCommand(c, 1));
        // Shot 5 is the centre.
        assertArrayEquals(new byte[]{0, 0, 0, 0}, JXPanoramaHelper.buildMoveCommand(c, 5));
        // Program type 1 puts a zero short in front and uses hundredths.
        c.bleProgramType = 1;
        // The bytes are little-endian shorts: F830 is -2000, 20 degrees down, and F448 is -3000,
        // 30 degrees to the right. So type 1 gives right a negative value, where type 2 gives left
        // one.
        assertArrayEquals(new byte[]{0, 0, (byte) 0x30, (byte) 0xF8, (byte) 0x48, (byte) 0xF4}, JXPanoramaHelper.buildMoveCommand(c, 9));
        c.bleProgramType = 3;
        // Program type 3 has no encoding, so the builder yields null.
        assertNull(JXPanoramaHelper.buildMoveCommand(c, 1));
    }

    @Test
    public void aPollTickThatArrivesAfterStopDoesNothing() {
        JXPanoramaConfigure c = new JXPanoramaConfigure();
        c.themeType = 1;
        c.normalType = 3;
        c.bleProgramType = 2;
        // Null arguments are enough for starting and stopping a capture here.
        JXPanoramaHelper helper = new JXPanoramaHelper(RuntimeEnvironment.getApplication(), null, null);
        helper.startCapture(c);
        helper.stopCapture();
        // The Timer thread's tick may already be running when stop clears the configuration.
        JXPanoramaHelper.dispatchPollTick(helper, 1000);
        assertFalse(helper.isCapturing());
    }
}
