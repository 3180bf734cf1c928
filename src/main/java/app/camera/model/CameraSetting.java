/*
 * Bundles a named camera setting: an integer mode plus a source packet and a target move request,
 * all public fields set by the constructor.
 */
package app.camera.model;

import app.camera.move.MoveRequest;
import app.protocol2.Packet2;

public class CameraSetting {

    public String name;
    public int mode;
    public Packet2 source;
    public MoveRequest target;

    public CameraSetting(String name, int mode, Packet2 packet, MoveRequest moveRequest) {
        this.name = name;
        this.mode = mode;
        this.source = packet;
        this.target = moveRequest;
    }
}
