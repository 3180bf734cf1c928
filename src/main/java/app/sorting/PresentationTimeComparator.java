/*
 * Orders BufferHolders by ascending presentationTimeUs, comparing with greater and less than
 * rather than subtraction, so large long values cannot overflow.
 */
package app.sorting;

import java.util.Comparator;

import media.BufferHolder;

public class PresentationTimeComparator implements Comparator<BufferHolder> {

    @Override
    public int compare(BufferHolder lhs, BufferHolder rhs) {
        if (lhs.getBufferInfo().presentationTimeUs > rhs.getBufferInfo().presentationTimeUs) {
            return 1;
        } else if (lhs.getBufferInfo().presentationTimeUs < rhs.getBufferInfo().presentationTimeUs) {
            return -1;
        } else {
            return 0;
        }
    }
}
