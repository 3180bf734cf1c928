/*
 * Bundles a label, an integer kind, a Channel and a StreamSession, which
 * BluetoothPacket.packetsFromCommand unpacks to build packets.
 */
package app.bluetooth;

import app.channel.Channel;
import net.dortavo.StreamSession;

public class BluetoothCommand {
    public String label;
    public int kind;
    public Channel payload;
    public StreamSession config;

    public BluetoothCommand(String label, int type, Channel command, StreamSession options) {
        this.label = label;
        this.kind = type;
        this.payload = command;
        this.config = options;
    }
}
