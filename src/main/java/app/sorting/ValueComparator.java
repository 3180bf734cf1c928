/*
 * Orders BufferHolders by ascending getIndex, and equal indices compare as 0.
 */
package app.sorting;

import java.util.Comparator;

import media.BufferHolder;

public class ValueComparator implements Comparator<BufferHolder> {

    @Override
    public int compare(BufferHolder lhs, BufferHolder rhs) {
        if (lhs.getIndex() > rhs.getIndex()) {
            return 1;
        } else if (lhs.getIndex() < rhs.getIndex()) {
            return -1;
        } else {
            return 0;
        }
    }
}
