package com.pelrono.dratanix.activitys.cameraPage.cloudSetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznParameterSetting.JXWbznParameterSettingActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.ygFirmwareUpgrade.JXYgFirmwareUpgradeActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.ygParameterSetting.JXYgParameterSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.device.OrientationManager;
import standin.CameraSensorStandIn;
import standin.GimbalStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;
import standin.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class, CameraSensorStandIn.class, CameraSensorStandIn.Frame.class})
public class JXCloudSettingActivityTest {

    @Test
    public void categoryOneParametersChangedWithTheCameraBehindAreReadBackOnReopening() throws Exception {
        GimbalStandIn gimbal = GimbalFixture.install("SMART_S1");
        JXCloudSettingActivity menu = GimbalFixture.menuFromLauncher(gimbal);
        ActivityController<JXWbznParameterSettingActivity> first = GimbalFixture.open(menu, 0, JXWbznParameterSettingActivity.class);
        JXWbznParameterSettingActivity screen = first.get();
        GimbalFixture.waitFor(() -> screen.recyclerView.getVisibility() == View.VISIBLE);

        // Follow speed, pitch 15 -> 16; joystick speed, heading 12 -> 11.
        row(screen, 1, 0).findViewById(R.id.ivAdd).performClick();
        row(screen, 2, 1).findViewById(R.id.ivMinus).performClick();
        GimbalFixture.waitFor(() -> gimbal.params.get(0x17)[6] == 16 && gimbal.params.get(0x1A)[5] == 11);
        assertArrayEquals(new byte[]{1, 0, 3, 0, 15, 0, 16, 0}, gimbal.params.get(0x17));
        first.pause().stop().destroy();

        JXWbznParameterSettingActivity reopened = GimbalFixture.open(menu, 0, JXWbznParameterSettingActivity.class).get();
        GimbalFixture.waitFor(() -> reopened.recyclerView.getVisibility() == View.VISIBLE
                && reopened.presenter.groups.get(1).getItems().get(0).getValue() == 16
                && reopened.presenter.groups.get(2).getItems().get(1).getValue() == 11);
        GimbalFixture.waitFor(() -> text(row(reopened, 1, 0)).equals("16°/s"));
    }

    @Test
    public void resettingTheJoystickReverseKeepsTheJoystickSpeedsSet() throws Exception {
        GimbalStandIn gimbal = GimbalFixture.install("SMART_S1");
        gimbal.params.put(0x1A, new byte[]{0, 0, 0, 15, 10, 14});
        JXCloudSettingActivity menu = GimbalFixture.menuFromLauncher(gimbal);
        JXWbznParameterSettingActivity screen = GimbalFixture.open(menu, 0, JXWbznParameterSettingActivity.class).get();
        GimbalFixture.waitFor(() -> screen.recyclerView.getVisibility() == View.VISIBLE
                && screen.presenter.groups.get(2).getItems().get(1).getValue() == 14);

        // Joystick speed, heading 14 -> 13; then the joystick reverse group's reset.
        row(screen, 2, 1).findViewById(R.id.ivMinus).performClick();
        GimbalFixture.waitFor(() -> gimbal.params.get(0x1A)[5] == 13);
        byte[] before = gimbal.params.get(0x1A);
        group(screen, 3).findViewById(R.id.tvReset).performClick();
        GimbalFixture.waitFor(() -> gimbal.params.get(0x1A) != before);
        assertArrayEquals(new byte[]{0, 0, 0, 15, 10, 13}, gimbal.params.get(0x1A));
        assertEquals(13, screen.presenter.groups.get(2).getItems().get(1).getValue());
    }

    @Test
    public void categoryOneScreenPausedAndResumedStillTakesTheGimbalsReports() {
        GimbalStandIn gimbal = GimbalFixture.connect("SMART_S1", 1);
        gimbal.params.put(0x1A, new byte[]{0, 0, 0, 15, 10, 14});
        JXCloudSettingActivity menu = Robolectric.buildActivity(JXCloudSettingActivity.class).setup().get();
        ActivityController<JXWbznParameterSettingActivity> screen = GimbalFixture.open(menu, 0, JXWbznParameterSettingActivity.class);
        GimbalFixture.waitFor(() -> screen.get().presenter.groups != null
                && screen.get().presenter.groups.get(2).getItems().get(1).getValue() == 14);

        // A dialog covers the screen for a moment, then the gimbal reports joystick heading 13.
        screen.pause().resume();
        gimbal.sendRaw(GimbalStandIn.frame55(2, 11, 0x1A, new byte[]{0, 0, 0, 15, 10, 13}));
        GimbalFixture.waitFor(() -> screen.get().presenter.groups.get(2).getItems().get(1).getValue() == 13);
    }

    @Test
    public void categoryTwoOpensItsOwnScreenAndWritesA55AFrames() {
        GimbalStandIn gimbal = GimbalFixture.connect("SMART_S2", 2);
        gimbal.params.put(0x800D, new byte[]{0x10, 20, 24});
        JXYgParameterSettingActivity screen = GimbalFixture.openFromMenu(0, JXYgParameterSettingActivity.class);
        GimbalFixture.waitFor(() -> screen.settingList.getVisibility() == View.VISIBLE
                && screen.presenter.mGroups.get(1).getItems().get(0).getValue() == 20);
        screen.resetButton.performClick();
        GimbalFixture.waitFor(() -> gimbal.params.get(0x800D)[0] == 0 && gimbal.params.get(0x800D)[1] == 10);
        assertArrayEquals(new byte[]{0, 10, 10}, gimbal.params.get(0x800D));
    }

    @Test
    public void categoryTwoScreenPausedAndResumedStillTakesTheGimbalsReports() {
        GimbalStandIn gimbal = GimbalFixture.connect("SMART_S2", 2);
        gimbal.params.put(0x800D, new byte[]{0x10, 20, 24});
        JXCloudSettingActivity menu = Robolectric.buildActivity(JXCloudSettingActivity.class).setup().get();
        ActivityController<JXYgParameterSettingActivity> screen = GimbalFixture.open(menu, 0, JXYgParameterSettingActivity.class);
        GimbalFixture.waitFor(() -> screen.get().presenter.mGroups.get(1).getItems().get(0).getValue() == 20);

        // A dialog covers the screen for a moment, then the gimbal reports joystick speed 22.
        screen.pause().resume();
        gimbal.sendRaw(GimbalStandIn.frameA5(0x04, 0x03, 0x800D, new byte[]{0x10, 22, 24}));
        GimbalFixture.waitFor(() -> screen.get().presenter.mGroups.get(1).getItems().get(0).getValue() == 22);
    }

    @Test
    public void categoryTwoFirmwareScreenShowsKeyboardAndGimbalVersions() {
        GimbalFixture.connect("SMART_S2", 2);
        JXYgFirmwareUpgradeActivity screen = GimbalFixture.openFromMenu(1, JXYgFirmwareUpgradeActivity.class);
        GimbalFixture.waitFor(() -> screen.hardwareVersionView.getText().toString().endsWith("120")
                && screen.secondHardwareVersionView.getText().toString().endsWith("20"));
        assertEquals("Firmware version: 3", screen.firmwareVersionView.getText().toString());
        assertEquals("Frame version: 3", screen.rackVersionView.getText().toString());
        assertEquals("Firmware version: 1", screen.secondFirmwareVersionView.getText().toString());
    }

    @Test
    public void firmwareScreenLeftWithItsBackButtonNoLongerTurnsWithThePhone() throws Exception {
        CameraFixture.prepareLauncher();
        JXCloudSettingActivity menu = GimbalFixture.menuFromLauncher(GimbalStandIn.install("SMART_S2", 2));
        ActivityController<JXYgFirmwareUpgradeActivity> screen = GimbalFixture.open(menu, 1, JXYgFirmwareUpgradeActivity.class);
        screen.get().backButton.performClick();
        screen.pause().stop().destroy();
        int asLeft = screen.get().getRequestedOrientation();

        PhoneStandIn.hold(PhoneStandIn.Held.LANDSCAPE);
        GimbalFixture.waitFor(() -> OrientationManager.getInstance().isLandscape());
        assertFalse(OrientationManager.getInstance().listeners.contains(screen.get()));
        assertEquals(asLeft, screen.get().getRequestedOrientation());
    }

    /** The parameter group at position, scrolled into view. */
    private static View group(JXWbznParameterSettingActivity screen, int group) {
        screen.recyclerView.scrollToPosition(group);
        GimbalFixture.waitFor(() -> screen.recyclerView.findViewHolderForAdapterPosition(group) != null);
        return screen.recyclerView.findViewHolderForAdapterPosition(group).itemView;
    }

    /** The row of item in the parameter group at position, scrolled into view. */
    private static View row(JXWbznParameterSettingActivity screen, int group, int item) {
        screen.recyclerView.scrollToPosition(group);
        GimbalFixture.waitFor(() -> screen.recyclerView.findViewHolderForAdapterPosition(group) != null);
        RecyclerView items = screen.recyclerView.findViewHolderForAdapterPosition(group).itemView.findViewById(R.id.rcParameterSettingItem);
        return items.findViewHolderForAdapterPosition(item).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tvCurValue)).getText().toString();
    }
}
