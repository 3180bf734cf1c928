// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): receives the packets
// of one output stream.
package com.google.mediapipe.framework;

public interface PacketCallback {
    void process(Packet packet);
}
