/*
 * Fixed-size window of the most recent ints. Push shifts every value one slot toward index zero
 * and writes the new value at the end, so the oldest value drops off and getLast returns the
 * newest.
 */
package app.ui.textmenu;

public class IntRingBuffer {
    public int values[];

    public IntRingBuffer(int size) {
        values = new int[size];
        for (int i = 0; i < size; i++) {
            // Slots start at -999, so contains(-999) is true until every slot has been
            // overwritten.
            values[i] = -999;
        }
    }

    public IntRingBuffer() {
        this(2);
    }

    /**
     * With size 0, values.length - 1 is -1 and the access throws.
     */
    public int getLast() {
        return values[values.length -1];
    }

    public boolean contains(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example with size 2: [-999,-999] push 5 gives [-999,5], then push 7 gives [5,7].
     */
    public void push(int value) {
        for (int i = 0; i < values.length; i++) {
            if (i == values.length - 1) {
                values[i] = value;
            } else {
                values[i] = values[i + 1];
            }
        }
    }

    public void fill(int value) {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }
}
