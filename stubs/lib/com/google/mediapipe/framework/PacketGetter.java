// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): reads values out of
// packets. Packets here carry Java objects, so a proto vector is the list the packet holds; Parser
// stands in for the protobuf parser the generated protos hand out.
package com.google.mediapipe.framework;

import java.util.List;

public final class PacketGetter {

    private PacketGetter() {
    }

    public static final class Parser<T> {
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getProtoVector(Packet packet, Parser<T> parser) {
        return (List<T>) packet.value;
    }
}
