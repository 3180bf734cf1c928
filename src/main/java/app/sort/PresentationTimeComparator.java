/*
 * Orders codec outputs by ascending buffer presentation time in microseconds, returning -1, 0 or 1
 * from explicit comparisons of the long values.
 */
package app.sort;

import media.codec.CodecOutput;

import java.util.Comparator;

public class PresentationTimeComparator implements Comparator<CodecOutput> {

    @Override
    public int compare(CodecOutput lhs, CodecOutput rhs) {
        return (lhs.getBufferInfo().presentationTimeUs > rhs.getBufferInfo().presentationTimeUs) ? 1 : (lhs.getBufferInfo().presentationTimeUs < rhs.getBufferInfo().presentationTimeUs) ? -1 : 0;
    }
}
