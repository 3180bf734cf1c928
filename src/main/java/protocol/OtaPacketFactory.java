/*
 * Static wrappers that give each OTA step its own named call returning a ready Frame. All byte
 * building is left to FrameCodec and Frame.createType1, and nothing here keeps state, so the
 * caller decides the order in which the frames are sent.
 */
package protocol;

import app.protocol2.Frame;

/**
 * The OTA frames of the 0x55 protocol (command 0): 0x71 ready, 0x72 start, 0x73 data, 0x74
 * complete and 0x75 restart to the board at the given address (1 pan, 2 tilt, 3 roll), built by
 * FrameCodec; the version (0x50) and frame-number (0x76) queries use command 0x0B.
 */
public class OtaPacketFactory {

    public static Frame readyPacket(byte address) {
        return FrameCodec.createHexFrame1179(address);
    }

    public static Frame startPacket(byte address) {
        return FrameCodec.createHexFrame1189(address);
    }

    public static Frame dataPacket(byte address, int offset, byte[] payload) {
        return FrameCodec.createHexFrame11510(address, offset, payload);
    }

    public static Frame upgradeComplete(byte address) {
        return FrameCodec.buildUpgradeCompleteFrame(address);
    }

    /**
     * The restart frame always goes to address 2 with offset 0; only the payload changes between
     * calls.
     */
    public static Frame deviceRestart(byte[] payload) {
        return FrameCodec.createHexFrame11714((byte) 2, 0, payload);
    }

    public static Frame deviceVersion() {
        return FrameCodec.buildFrame80Two();
    }

    public static Frame frameVersionQuery(byte address) {
        // Built directly with command 11 and code 0x76, with no payload (null data, length 0).
        return Frame.createType1(address, (byte) 11, 0x76, null, 0);
    }
}
