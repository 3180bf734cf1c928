// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): a packet holds one
// value of the graph; here a plain Java object instead of a native handle.
package com.google.mediapipe.framework;

public class Packet {
    final Object value;

    Packet(Object value) {
        this.value = value;
    }
}
