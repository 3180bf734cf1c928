/*
 * Exercises the gimbal firmware upgrade manager without a connected device. prepareUpgrade parses
 * a firmware byte array into segments and sets the first send state. onPacketReceived is fed reply
 * frames built by GimbalStandIn.frame55. Each outcome is read from the manager's fields and from
 * the messages its UI listener receives. initHandlers is always called first, and the main looper
 * is idled before messages or callbacks are checked.
 */
package com.pelrono.dratanix.managers.blueTooth.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ble.BleManager;
import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
public class JXOTAManagerTest {

    private final List<String> messages = new ArrayList<>();
    private final JXOTAManager ota = new JXOTAManager();

    private final JXOTAManager.OtaUiListener ui = new JXOTAManager.OtaUiListener() {
        @Override public void showMessage(String message) { messages.add(message); }
        @Override public void onUpgradeStart(int isAutoUpgrade, boolean supportHallSensor) {}
        @Override public void onProgress(int progress) {}
        @Override public void onUpgradeComplete() {}
    };

    /** A firmware file: 16-byte header with the three segment lengths (little-endian), the segments, extra bytes. */
    private static byte[] firmware(int roll, int pitch, int heading, int extra) {
        // Header bytes 0 to 3 stay zero, and the lengths sit at 4, 8 and 12. With extra 4, the
        // last four bytes hold 7; any other extra count leaves zero bytes. For example,
        // firmware(1000, 0, 500, 0) is 16 + 1500 = 1516 bytes.
        ByteBuffer file = ByteBuffer.allocate(16 + roll + pitch + heading + extra).order(ByteOrder.LITTLE_ENDIAN);
        file.putInt(4, roll).putInt(8, pitch).putInt(12, heading);
        if (extra == 4) {
            file.putInt(file.capacity() - 4, 7);
        }
        return file.array();
    }

    @Test
    public void headerGivesTheSegmentsAndTheFileLengthIsChecked() {
        ota.initHandlers();
        assertTrue(ota.prepareUpgrade(BleManager.getInstance(), new JXDeviceModel(), firmware(1000, 0, 500, 0), false, ui));
        // The empty pitch segment is left out. Only roll remains (type 3, right after the 16-byte
        // header) and heading (type 1, at 16 + 1000 = 1016, 500 bytes).
        assertEquals(2, ota.firmwareSegments.size());
        assertEquals(3, ota.firmwareSegments.get(0).getType());
        assertEquals(16, ota.firmwareSegments.get(0).getOffset());
        assertEquals(1, ota.firmwareSegments.get(1).getType());
        assertEquals(1016, ota.firmwareSegments.get(1).getOffset());
        assertEquals(500, ota.firmwareSegments.get(1).getSize());
        // The 1500 segment bytes are expected as 15 packets, and a file with roll data starts at
        // the roll upgrade step.
        assertEquals(15, ota.totalPacketCount);
        assertEquals(JXOTAManager.JXOTASendState.ROLL_WHEEL_UPGRADE_READY, ota.sendState);

        JXOTAManager withFrameNumber = new JXOTAManager();
        withFrameNumber.initHandlers();
        // Four extra bytes carrying 7 become the firmware frame version, and the upgrade then
        // starts by querying the gimbal's frame version.
        assertTrue(withFrameNumber.prepareUpgrade(BleManager.getInstance(), new JXDeviceModel(), firmware(0, 300, 0, 4), false, ui));
        assertEquals(7, withFrameNumber.firmwareFrameVersion);
        assertEquals(JXOTAManager.JXOTASendState.FRAME_VERSION_QUERY, withFrameNumber.sendState);

        // One extra byte, 1517 bytes in all, is rejected, and the listener shows the invalid-file
        // message.
        assertFalse(new JXOTAManager().prepareUpgrade(BleManager.getInstance(), new JXDeviceModel(), firmware(1000, 0, 500, 1), false, ui));
        assertEquals("The firmware file is not valid", messages.get(0));
    }

    @Test
    public void replyWithAWrongChecksumIsIgnored() {
        ota.initHandlers();
        ota.isUpgrading = true;
        // 3121 is 0x0C31, the payload's first two bytes taken low byte first.
        byte[] version = GimbalStandIn.frame55(11, 2, 0x50, new byte[]{0x31, 0x0C, 7, 0});
        // Raising the frame's last byte spoils its checksum, so deviceVersion must stay 0;
        // restoring the byte lets the same frame through.
        version[version.length - 1]++;
        ota.onPacketReceived(version);
        assertEquals(0, ota.deviceVersion);
        version[version.length - 1]--;
        ota.onPacketReceived(version);
        assertEquals(3121, ota.deviceVersion);
    }

    @Test
    public void refusedFrameStopsTheUpgradeWithItsReason() {
        ota.initHandlers();
        // prepareUpgrade is skipped, so the listener, send state and frame version are set by
        // hand, and the timer is started so its stopping can be seen.
        ota.uiListener = new WeakReference<>(ui);
        ota.isUpgrading = true;
        ota.firmwareFrameVersion = -1;
        ota.sendState = JXOTAManager.JXOTASendState.ROLL_WHEEL_UPGRADE_READY;
        ota.startSendTimer();
        ota.onPacketReceived(GimbalStandIn.frame55(0, 3, 0x01, new byte[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // toString wraps the list in brackets, so this also proves exactly one message arrived.
        assertEquals("[The roll motor refused to prepare the upgrade]", messages.toString());
        assertEquals(null, ota.sendTimer);
    }

    @Test
    public void aGimbalOfAnotherFrameVersionIsToldSoAndNotUpgraded() {
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        ota.initHandlers();
        ota.isUpgrading = true;
        assertTrue(ota.prepareUpgrade(BleManager.getInstance(), new JXDeviceModel(), firmware(0, 300, 0, 4), false, ui));
        shadowOf(Looper.getMainLooper()).idle();

        // The gimbal's reply carries 8, while the file's frame version is 7.
        ota.onPacketReceived(GimbalStandIn.frame55(0, 1, 0x76, new byte[]{8, 0}));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[This firmware is for another frame version of the gimbal]", messages.toString());
        // Nothing is awaited from the gimbal any more, so the send timer cannot start the upgrade.
        assertFalse(ota.isSending);
    }

    @Test
    public void aGimbalThatAnswersItsVersionIsNotReportedAsSilent() {
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        List<String> answers = new ArrayList<>();
        ota.initHandlers();
        ota.startVersionCheck(BleManager.getInstance(), new JXDeviceModel(), new JXOTAManager.OtaVersionCallback() {
            @Override public void onVersionReceived(int version) { answers.add("version " + version); }
            @Override public void onVersionQueryFailed() { answers.add("no answer"); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The same version frame as in the checksum test yields version 3121 and no failure
        // report.
        ota.onPacketReceived(GimbalStandIn.frame55(11, 2, 0x50, new byte[]{0x31, 0x0C, 7, 0}));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[version 3121]", answers.toString());
        // Nothing is awaited from the gimbal any more, so the send timer neither asks again nor
        // reports the query unanswered.
        assertFalse(ota.isSending);
    }
}
