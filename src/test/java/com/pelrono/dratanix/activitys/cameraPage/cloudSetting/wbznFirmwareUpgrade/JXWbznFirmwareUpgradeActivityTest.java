package com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznFirmwareUpgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.GimbalFixture;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.JXCloudSettingActivity;
import com.pelrono.dratanix.common.SystemConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.OrientationManager;
import app.net.NetClient;
import standin.AppServer;
import standin.ContentRoutes;
import standin.CameraSensorStandIn;
import standin.GimbalStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class, CameraSensorStandIn.class, CameraSensorStandIn.Frame.class})
public class JXWbznFirmwareUpgradeActivityTest {

    @Before
    public void setUp() throws Exception {
        String url = ContentRoutes.register();
        System.setProperty("app.server.url", url);
        SystemConfig.apiUrl = url;
        NetClient.baseURLupdate = url;
        NetClient.updateApi = null;
    }

    @Test
    public void newerFirmwareRunsThroughEveryStepWithTheCameraBehindAndTheGimbalHoldsIt() throws Exception {
        GimbalStandIn gimbal = GimbalFixture.install("SMART_S1");
        JXWbznFirmwareUpgradeActivity screen = upgrade(gimbal);
        assertEquals("3120_GW10", screen.curVersionText.getText().toString());
        assertEquals("3121_GW10", screen.latestVersionText.getText().toString());

        GimbalFixture.waitFor(() -> !screen.isUpgrading && screen.errorMsgText.getText().toString().equals("Upgrade complete"));
        assertEquals(3121, gimbal.version);
        // The frame number check, then ready for both boards, and start, data and complete for each.
        assertEquals(Arrays.asList(0x76, 0x71, 0x71, 0x72, 0x73, 0x73, 0x74, 0x72, 0x73, 0x73, 0x74), steps(gimbal));
        byte[] file = Files.readAllBytes(new File(AppServer.dataDir, "firmware/s1.bin").toPath());
        assertArrayEquals(Arrays.copyOfRange(file, 16, 16 + 108), payloadOf(gimbal, 3, 0));
        assertArrayEquals(Arrays.copyOfRange(file, 16 + 200 + 108, 16 + 200 + 120), payloadOf(gimbal, 1, 108));
    }

    @Test
    public void aLinkLostMidwayEndsTheUpgradeAndTheScreenHandsBackToTheCamera() throws Exception {
        GimbalStandIn gimbal = GimbalFixture.install("SMART_S1");
        JXWbznFirmwareUpgradeActivity screen = upgrade(gimbal);
        GimbalFixture.waitFor(() -> steps(gimbal).contains(0x73));
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        gimbal.dropConnection();
        int sent = steps(gimbal).size();

        GimbalFixture.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(CameraActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        CameraFixture.run(1000);
        assertEquals(sent, steps(gimbal).size());
        assertEquals(3120, gimbal.version);
        assertNotEquals("Upgrade complete", screen.errorMsgText.getText().toString());
    }

    @Test
    public void firmwareThatIsNotNewerOffersNoUpgrade() {
        JXWbznFirmwareUpgradeActivity screen = openWithServerFirmware("3120_GW10");
        assertEquals("The firmware is up to date", screen.latestVersionText.getText().toString());
        assertEquals(View.INVISIBLE, screen.upgradeButton.getVisibility());
    }

    @Test
    public void aNewerFirmwareWithOneDigitMoreIsOffered() {
        JXWbznFirmwareUpgradeActivity screen = openWithServerFirmware("10000_GW10");
        assertEquals("3120_GW10", screen.curVersionText.getText().toString());
        assertEquals("10000_GW10", screen.latestVersionText.getText().toString());
        assertEquals(View.VISIBLE, screen.upgradeButton.getVisibility());
    }

    @Test
    public void aClosedScreenIsNoLongerToldOfTheOrientation() {
        GimbalFixture.connect("SMART_S1", 1);
        JXCloudSettingActivity menu = Robolectric.buildActivity(JXCloudSettingActivity.class).setup().get();
        ActivityController<JXWbznFirmwareUpgradeActivity> screen = GimbalFixture.open(menu, 1, JXWbznFirmwareUpgradeActivity.class);
        screen.pause().stop().destroy();
        assertFalse(OrientationManager.getInstance().listeners.contains(screen.get()));
    }

    /** The server offers this S1 firmware; a connected S1 at 3120 opens the upgrade screen from the menu. */
    private static JXWbznFirmwareUpgradeActivity openWithServerFirmware(String version) {
        AppServer.route("roms", f -> "{\"firmware_s1_switch\":\"1\",\"firmware_s1_version\":\"" + version + "\","
                + "\"firmware_s1_url\":\"x\",\"firmware_s1_minAppVersion\":{\"android\":\"1.0.0\"}}");
        GimbalFixture.connect("SMART_S1", 1);
        JXWbznFirmwareUpgradeActivity screen = GimbalFixture.openFromMenu(1, JXWbznFirmwareUpgradeActivity.class);
        GimbalFixture.waitFor(() -> screen.latestVersionText.getText().length() > 0);
        return screen;
    }

    /** Gimbal settings, Firmware upgrade from the camera, Upgrade and OK; the system binds the app's own update service. */
    private static JXWbznFirmwareUpgradeActivity upgrade(GimbalStandIn gimbal) throws Exception {
        JXCloudSettingActivity menu = GimbalFixture.menuFromLauncher(gimbal);
        JXWbznFirmwareUpgradeActivity screen = GimbalFixture.open(menu, 1, JXWbznFirmwareUpgradeActivity.class).get();
        GimbalFixture.waitFor(() -> screen.upgradeButton.getVisibility() == View.VISIBLE);
        screen.upgradeButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    /** The ids of the OTA frames (0x71..0x76) the app wrote, in order. */
    private static List<Integer> steps(GimbalStandIn gimbal) {
        List<Integer> ids = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if (f[0] == 0x55 && f[3] >= 0x71 && f[3] <= 0x76) {
                    ids.add((int) f[3]);
                }
            }
        }
        return ids;
    }

    /** The firmware bytes of the 0x73 data frame the app wrote to board address at offset. */
    private static byte[] payloadOf(GimbalStandIn gimbal, int address, int offset) {
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if (f[0] == 0x55 && f[1] == address && f[3] == 0x73 && f[6] == offset && f[9] == 0) {
                    return Arrays.copyOfRange(f, 10, f.length - 1);
                }
            }
        }
        return null;
    }
}
