// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): the landmark protos
// the hand graph outputs, as plain immutable values with their generated builders.
package com.google.mediapipe.formats.proto;

import com.google.mediapipe.framework.PacketGetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LandmarkProto {

    private LandmarkProto() {
    }

    public static final class NormalizedLandmark {
        private float x;
        private float y;
        private float z;
        private float visibility;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }

        public float getVisibility() {
            return visibility;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final NormalizedLandmark value = new NormalizedLandmark();

            public Builder setX(float x) {
                value.x = x;
                return this;
            }

            public Builder setY(float y) {
                value.y = y;
                return this;
            }

            public Builder setZ(float z) {
                value.z = z;
                return this;
            }

            public Builder setVisibility(float visibility) {
                value.visibility = visibility;
                return this;
            }

            public NormalizedLandmark build() {
                NormalizedLandmark out = new NormalizedLandmark();
                out.x = value.x;
                out.y = value.y;
                out.z = value.z;
                out.visibility = value.visibility;
                return out;
            }
        }
    }

    public static final class NormalizedLandmarkList {
        private final List<NormalizedLandmark> landmarks;

        private NormalizedLandmarkList(List<NormalizedLandmark> landmarks) {
            this.landmarks = Collections.unmodifiableList(new ArrayList<>(landmarks));
        }

        public List<NormalizedLandmark> getLandmarkList() {
            return landmarks;
        }

        public NormalizedLandmark getLandmark(int index) {
            return landmarks.get(index);
        }

        public int getLandmarkCount() {
            return landmarks.size();
        }

        public static PacketGetter.Parser<NormalizedLandmarkList> parser() {
            return new PacketGetter.Parser<>();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<NormalizedLandmark> landmarks = new ArrayList<>();

            public Builder addLandmark(NormalizedLandmark landmark) {
                landmarks.add(landmark);
                return this;
            }

            public NormalizedLandmarkList build() {
                return new NormalizedLandmarkList(landmarks);
            }
        }
    }
}
