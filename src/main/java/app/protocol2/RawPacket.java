/*
 * Wraps bytes that are already encoded as a raw type 1 packet whose encode returns that same
 * array.
 */
package app.protocol2;

public class RawPacket extends Packet2 {
    public static RawPacket createRaw(byte[] data) {
        RawPacket packet = new RawPacket();
        packet.type = 1;
        packet.data = data;
        packet.raw = true;
        return packet;
    }

    @Override
    public byte[] encode() {
        return this.data;
    }
}
