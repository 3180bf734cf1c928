// Stand-in for the legacy MediaPipe framework (com.google.mediapipe, unserved): the detection proto
// (handedness labels and palm scores) the hand graph outputs, with its generated builder.
package com.google.mediapipe.formats.proto;

import com.google.mediapipe.framework.PacketGetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DetectionProto {

    private DetectionProto() {
    }

    public static final class Detection {
        private final List<String> labels;
        private final List<Float> scores;

        private Detection(List<String> labels, List<Float> scores) {
            this.labels = Collections.unmodifiableList(new ArrayList<>(labels));
            this.scores = Collections.unmodifiableList(new ArrayList<>(scores));
        }

        public List<String> getLabelList() {
            return labels;
        }

        public int getLabelCount() {
            return labels.size();
        }

        public List<Float> getScoreList() {
            return scores;
        }

        public static PacketGetter.Parser<Detection> parser() {
            return new PacketGetter.Parser<>();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<String> labels = new ArrayList<>();
            private final List<Float> scores = new ArrayList<>();

            public Builder addLabel(String label) {
                labels.add(label);
                return this;
            }

            public Builder addScore(float score) {
                scores.add(score);
                return this;
            }

            public Detection build() {
                return new Detection(labels, scores);
            }
        }
    }
}
