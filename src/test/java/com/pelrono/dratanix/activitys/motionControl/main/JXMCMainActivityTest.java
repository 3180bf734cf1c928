/*
 * Checks that the motion-control main screen opens the control and parameter screens only when a
 * device is connected. With a gimbal connected, the battery read by the main presenter is passed
 * to the control screen, which then shows the full-battery and connected icons. Without a device,
 * neither button starts a screen and a connect toast appears.
 */
package com.pelrono.dratanix.activitys.motionControl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motionControl.MotionFixture;
import com.pelrono.dratanix.activitys.motionControl.control.JXMCControlActivity;
import com.pelrono.dratanix.activitys.motionControl.wbznParamSetting.JXWbznMCParamSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ble.BleManager;
import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
public class JXMCMainActivityTest {

    @After
    public void tearDown() {
        MotionFixture.closeAll();
    }

    @Test
    public void controlAndParametersOpenWithTheConnectedDevicesBatteryAndMode() {
        GimbalStandIn gimbal = MotionFixture.connect();
        JXMCMainActivity.start(MotionFixture.host());
        JXMCMainActivity main = MotionFixture.startedActivity(JXMCMainActivity.class);
        // Waits until the presenter has read the battery, because the control screen receives the
        // presenter's value when btnControl is clicked.
        MotionFixture.waitFor(() -> main.presenter.getBatteryLevel() == gimbal.battery);

        main.btnControl.performClick();
        JXMCControlActivity control = MotionFixture.startedActivity(JXMCControlActivity.class);
        assertEquals(gimbal.battery, control.electricity);
        // Icons are checked by the resource id they were created from; electricity_100 is the one
        // expected for the battery value the gimbal reports.
        assertEquals(R.drawable.electricity_100, shadowOf(control.electricityBtn.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bluetooth_icon_con, shadowOf(control.bleBtn.getDrawable()).getCreatedFromResId());

        main.btnParamSetting.performClick();
        // startedActivity asserts that the next started screen is the parameter screen and brings
        // it up in full.
        MotionFixture.startedActivity(JXWbznMCParamSettingActivity.class);
    }

    @Test
    public void withoutADeviceTheScreensStayClosed() {
        // With no BleManager carried over from an earlier test, no device is connected.
        BleManager.instance = null;
        JXMCMainActivity.start(MotionFixture.host());
        JXMCMainActivity main = MotionFixture.startedActivity(JXMCMainActivity.class);
        main.btnControl.performClick();
        main.btnParamSetting.performClick();
        // Neither click started an activity, and the latest toast asks the user to connect a
        // device.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(main.getString(R.string.toast_connect_pleaseConnectDevice), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
