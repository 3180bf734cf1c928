// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): builds input packets.
package com.google.mediapipe.framework;

public class PacketCreator {

    public Packet createInt32(int value) {
        return new Packet(value);
    }
}
