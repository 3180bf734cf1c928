/*
 * Orders codec outputs by ascending getIndex(), returning -1, 0 or 1; equal indexes keep their
 * order under a stable sort.
 */
package app.sort;

import media.codec.CodecOutput;

import java.util.Comparator;

public class ValueComparator implements Comparator<CodecOutput> {

    @Override
    public int compare(CodecOutput lhs, CodecOutput rhs) {
        return (lhs.getIndex() > rhs.getIndex()) ? 1 : (lhs.getIndex() < rhs.getIndex()) ? -1 : 0;
    }
}
