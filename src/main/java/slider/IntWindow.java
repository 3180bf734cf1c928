/*
 * Keeps a fixed-size window of the most recently pushed ints, oldest at index 0 and newest at the
 * end, pre-filled with -999.
 */
package slider;

public class IntWindow {
    public int[] values;

    public IntWindow() {
        this(2);
    }

    public IntWindow(int size) {
        values = new int[size];
        //init default value
        for (int i = 0; i < values.length; i++) {
            values[i] = -999;
        }
    }

    /**
     * Returns the newest value; a window of size 0 would throw ArrayIndexOutOfBoundsException.
     */
    public int getLast() {
        return values[(values.length - 1)];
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
     * Shifts each value one slot toward index 0, dropping the oldest, then writes the new value
     * last; e.g. [3, 7] with push(9) becomes [7, 9].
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
