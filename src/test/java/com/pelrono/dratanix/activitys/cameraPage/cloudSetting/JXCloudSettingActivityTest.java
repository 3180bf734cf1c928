package com.pelrono.dratanix.activitys.cameraPage.cloudSetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznParameterSetting.JXWbznParameterSettingActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.ygFirmwareUpgrade.JXYgFirmwareUpgradeActivity;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.ygParameterSetting.JXYgParameterSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
public class JXCloudSettingActivityTest {

    @Test
    public void categoryOneParametersAreReadChangedAndWrittenBack() {
        GimbalStandIn gimbal = GimbalFixture.connect("SMART_S1", 1);
        gimbal.params.put(0x17, new byte[]{1, 0, 3, 0, 20, 0, 25, 0});
        JXWbznParameterSettingActivity screen = GimbalFixture.openFromMenu(0, JXWbznParameterSettingActivity.class);
        GimbalFixture.waitFor(() -> screen.recyclerView.getVisibility() == View.VISIBLE
                && screen.presenter.groups.get(1).getItems().get(0).getValue() == 25);
        assertEquals(20, screen.presenter.groups.get(1).getItems().get(1).getValue());

        screen.recyclerView.scrollToPosition(1);
        GimbalFixture.waitFor(() -> screen.recyclerView.findViewHolderForAdapterPosition(1) != null);
        RecyclerView follow = screen.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rcParameterSettingItem);
        View pitchRow = follow.findViewHolderForAdapterPosition(0).itemView;
        pitchRow.findViewById(R.id.ivAdd).performClick();
        GimbalFixture.waitFor(() -> gimbal.params.get(0x17)[6] == 26);
        assertArrayEquals(new byte[]{1, 0, 3, 0, 20, 0, 26, 0}, gimbal.params.get(0x17));
        GimbalFixture.waitFor(() -> ((TextView) follow.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCurValue)).getText().toString().equals("26°/s"));
    }

    @Test
    public void categoryTwoOpensItsOwnScreenAndWritesA55AFrames() {
        GimbalStandIn gimbal = GimbalFixture.connect("SMART_S2", 2);
        gimbal.params.put(0x800D, new byte[]{0x10, 20, 24});
        JXYgParameterSettingActivity screen = GimbalFixture.openFromMenu(0, JXYgParameterSettingActivity.class);
        GimbalFixture.waitFor(() -> screen.settingList.getVisibility() == View.VISIBLE
                && screen.presenter.mGroups.get(1).getItems().get(0).getValue() == 20);
        screen.resetButton.performClick();
        GimbalFixture.waitFor(() -> gimbal.params.get(0x800D)[1] == 10);
        assertArrayEquals(new byte[]{0, 10, 10}, gimbal.params.get(0x800D));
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
}
