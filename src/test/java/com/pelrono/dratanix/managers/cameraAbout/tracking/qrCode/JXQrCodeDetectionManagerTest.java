/*
 * Drives the QR detection manager with synthetic camera frames and checks, by the order of
 * listener callbacks collected in events, when a session starts, reports codes and ends. Each test
 * calls startQrCodeDetection before the frames it means to count.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.other.JXQrCodeDetectionConfigure;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QR codes found in camera frames (luminance plane first) and the session rules around them. */
@RunWith(RobolectricTestRunner.class)
public class JXQrCodeDetectionManagerTest {

    /**
     * Filled by the listener in call order. JUnit makes a new test instance for each test, so the
     * list always starts empty.
     */
    private final List<String> events = new ArrayList<>();

    private static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] yuv = new byte[240 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // BitMatrix.get takes column, then row. A dark module becomes 0 and every other
                // module 255, written row after row into the first 57600 bytes.
                yuv[y * 240 + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return yuv;
    }

    /** Held here: the manager keeps its listener only weakly. */
    private final JXQrCodeDetectionManager.JXQrCodeDetectionManagerListener listener = new JXQrCodeDetectionManager.JXQrCodeDetectionManagerListener() {
        @Override public void qrCodeDetectionManagerListener_start(JXQrCodeDetectionConfigure c) { events.add("start"); }
        @Override public void qrCodeDetectionManagerListener_end(JXQrCodeDetectionConfigure c) { events.add("end"); }
        @Override public void qrCodeDetectionManagerListener_findQRCodeString(JXQrCodeDetectionConfigure c, ArrayList<String> found) {
            events.add("found " + found);
        }
    };

    private JXQrCodeDetectionManager manager() {
        JXQrCodeDetectionManager manager = new JXQrCodeDetectionManager();
        manager.updateWeakReference(listener);
        return manager;
    }

    @Test
    public void prefixedCodeIsFoundOnceAndEndsTheScan() throws Exception {
        JXQrCodeDetectionManager manager = manager();
        // This frame is sent before the session starts, and the expected events show it is
        // ignored.
        manager.handleDetectionObjects(frame("GW-1"), 240, 240);
        JXQrCodeDetectionConfigure configure = new JXQrCodeDetectionConfigure();
        // The prefix is lower case while the content is upper case. The expected "found [GW-1]"
        // below means the match ignores case.
        configure.prefix = "gw-";
        manager.startQrCodeDetection(configure);
        // Neither this all-zero frame nor "other", which lacks the prefix, yields an event.
        manager.handleDetectionObjects(new byte[240 * 240 * 3 / 2], 240, 240);
        manager.handleDetectionObjects(frame("other"), 240, 240);
        manager.handleDetectionObjects(frame("GW-1"), 240, 240);
        // The default configure ends the session at the first match. So this frame adds nothing,
        // and detecting is reported as off.
        manager.handleDetectionObjects(frame("GW-2"), 240, 240);
        assertFalse(manager.getIsQrCodeDetectingPresent());
        assertEquals(List.of("start", "found [GW-1]", "end"), events);
    }

    @Test
    public void withoutAutoHideEveryNewCodeAddsToTheList() throws Exception {
        JXQrCodeDetectionManager manager = manager();
        JXQrCodeDetectionConfigure configure = new JXQrCodeDetectionConfigure();
        configure.isAutoHiddenWhenFindOneContent = false;
        manager.startQrCodeDetection(configure);
        manager.handleDetectionObjects(frame("a"), 240, 240);
        // A code that was already found raises no second callback. A new code makes the callback
        // carry the whole list found so far.
        manager.handleDetectionObjects(frame("a"), 240, 240);
        manager.handleDetectionObjects(frame("b"), 240, 240);
        // With auto-hide off, only this call ends the session.
        manager.endQrCodeDetection();
        assertEquals(List.of("start", "found [a]", "found [a, b]", "end"), events);
    }
}
