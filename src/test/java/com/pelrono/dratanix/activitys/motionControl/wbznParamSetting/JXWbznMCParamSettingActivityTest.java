/*
 * Runs the parameter screen against a connected gimbal. The gimbal's params map holds what it
 * answers for each id and is updated by what the app writes. The first test checks the values read
 * into the views, that plus and minus steps reach both the gimbal and the views, and that a switch
 * writes its flag. The second checks that resetting the joystick speed leaves the heading reverse
 * flag set.
 */
package com.pelrono.dratanix.activitys.motionControl.wbznParamSetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrono.dratanix.activitys.motionControl.MotionFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
public class JXWbznMCParamSettingActivityTest {

    @After
    public void tearDown() {
        MotionFixture.closeAll();
    }

    @Test
    public void showsTheGimbalsParametersAndSendsEachStep() {
        GimbalStandIn gimbal = MotionFixture.connect();
        // These are set before the screen starts so that its first reads get them. The asserts
        // show 25 at bytes 6 to 7 as FS pitch, 20 at bytes 4 to 5 as FS heading, 5 at bytes 2 to 3
        // as FD pitch, and 2 at byte 0 as FD heading.
        gimbal.params.put(0x17, new byte[]{2, 0, 5, 0, 20, 0, 25, 0});
        gimbal.params.put(0x27, new byte[]{(byte) 0xE2, 0x04, 0, 0, (byte) 0x38, (byte) 0xFF});
        JXWbznMCParamSettingActivity.start(MotionFixture.host());
        JXWbznMCParamSettingActivity screen = MotionFixture.startedActivity(JXWbznMCParamSettingActivity.class);
        // The 0x17 and 0x27 values arrive separately, so each group gets its own wait.
        MotionFixture.waitFor(() -> screen.tvCurValueFSPitch.getText().toString().equals("25°/s"));
        assertEquals(20, screen.seekBarParameterFSHeading.getProgress());
        assertEquals("5°/s", screen.tvCurValueFDPitch.getText().toString());
        // The angles from the 0x27 data appear in whole degrees.
        MotionFixture.waitFor(() -> screen.tvCurValueAJRollStickPov.getText().toString().equals("13°"));
        assertEquals("-2°", screen.tvCurValueAJHeading.getText().toString());

        // One step up in FS pitch and two steps down in FD heading turn 25 into 26 and 2 into 0.
        // Waiting for byte 0 to reach 0 shows the last write has arrived, and the full array shows
        // that the other bytes are unchanged.
        screen.ivAddFSPitch.performClick();
        screen.ivMinusFDHeading.performClick();
        screen.ivMinusFDHeading.performClick();
        MotionFixture.waitFor(() -> gimbal.params.get(0x17)[0] == 0);
        assertArrayEquals(new byte[]{0, 0, 5, 0, 20, 0, 26, 0}, gimbal.params.get(0x17));
        // Lets the main looper apply the update to the text views before they are read.
        MotionFixture.idle();
        assertEquals("26°/s", screen.tvCurValueFSPitch.getText().toString());
        assertEquals("0°/s", screen.tvCurValueFDHeading.getText().toString());

        screen.btnSwitchJRHeading.performClick();
        // Toggling the heading switch writes 1 into byte 2 of the 0x1A data.
        MotionFixture.waitFor(() -> gimbal.params.get(0x1A)[2] == 1);
    }

    @Test
    public void resettingTheJoystickSpeedKeepsTheHeadingReverseOnTheGimbal() {
        GimbalStandIn gimbal = MotionFixture.connect();
        // Byte 2 set to 1 checks the heading switch, and byte 5 set to 11 becomes the JS heading
        // progress that the wait reads.
        gimbal.params.put(0x1A, new byte[]{0, 0, 1, 15, 10, 11});
        JXWbznMCParamSettingActivity.start(MotionFixture.host());
        JXWbznMCParamSettingActivity screen = MotionFixture.startedActivity(JXWbznMCParamSettingActivity.class);
        MotionFixture.waitFor(() -> screen.btnSwitchJRHeading.isChecked() && screen.seekBarParameterJSHeading.getProgress() == 11);

        screen.tvJoystickSpeedReset.performClick();
        // The reset writes 12 into byte 5 and leaves every other byte as it was, including the 1
        // at byte 2. 12 and the 10 at byte 4 match the JS heading and JS pitch defaults that
        // resetAll gives in ParamSettingPresenterTest.
        MotionFixture.waitFor(() -> gimbal.params.get(0x1A)[5] == 12);
        assertArrayEquals(new byte[]{0, 0, 1, 15, 10, 12}, gimbal.params.get(0x1A));
        MotionFixture.idle();
        // After the reply has been applied, the switch still shows as checked.
        assertTrue(screen.btnSwitchJRHeading.isChecked());
    }
}
