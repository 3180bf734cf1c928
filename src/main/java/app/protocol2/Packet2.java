/*
 * Base packet with a type, a raw flag and cached bytes; encode returns null here.
 */
package app.protocol2;

public class Packet2 {
    public int type;
    public boolean raw;
    public byte[] data;

    public byte[] encode() {
        return null;
    }
}
