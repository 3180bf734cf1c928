package com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznFirmwareUpgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.GimbalFixture;
import com.pelrono.dratanix.common.SystemConfig;
import com.pelrono.dratanix.network.JXUpdateService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.net.NetClient;
import standin.AppServer;
import standin.ContentRoutes;
import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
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
    public void newerFirmwareIsDownloadedAndSentToTheGimbal() throws Exception {
        GimbalStandIn gimbal = GimbalFixture.connect("SMART_S1", 1);
        JXWbznFirmwareUpgradeActivity screen = GimbalFixture.openFromMenu(1, JXWbznFirmwareUpgradeActivity.class);
        GimbalFixture.waitFor(() -> screen.upgradeButton.getVisibility() == View.VISIBLE);
        assertEquals("3120_GW10", screen.curVersionText.getText().toString());
        assertEquals("3121_GW10", screen.latestVersionText.getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        JXUpdateService service = Robolectric.setupService(JXUpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, JXUpdateService.class),
                new ComponentName(app, JXUpdateService.class), service.onBind(null));
        screen.upgradeButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        GimbalFixture.waitFor(() -> !screen.isUpgrading && screen.errorMsgText.getText().toString().equals("Upgrade complete"));
        byte[] file = Files.readAllBytes(new File(AppServer.dataDir, "firmware/s1.bin").toPath());
        assertArrayEquals(Arrays.copyOfRange(file, 16, 16 + 108), payloadOf(gimbal, 3, 0));
        assertArrayEquals(Arrays.copyOfRange(file, 16 + 200 + 108, 16 + 200 + 120), payloadOf(gimbal, 1, 108));
    }

    @Test
    public void firmwareThatIsNotNewerOffersNoUpgrade() {
        AppServer.route("roms", f -> "{\"firmware_s1_switch\":\"1\",\"firmware_s1_version\":\"3120_GW10\","
                + "\"firmware_s1_url\":\"x\",\"firmware_s1_minAppVersion\":{\"android\":\"1.0.0\"}}");
        GimbalFixture.connect("SMART_S1", 1);
        JXWbznFirmwareUpgradeActivity screen = GimbalFixture.openFromMenu(1, JXWbznFirmwareUpgradeActivity.class);
        GimbalFixture.waitFor(() -> screen.latestVersionText.getText().length() > 0);
        assertEquals("The firmware is up to date", screen.latestVersionText.getText().toString());
        assertEquals(View.INVISIBLE, screen.upgradeButton.getVisibility());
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
