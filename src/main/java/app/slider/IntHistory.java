/*
 * Keeps the last few ints in order, oldest at index 0 and newest last; every slot starts as -999
 * and the default size is two.
 */
package app.slider;

public class IntHistory {
    public int[] values;

    public IntHistory() {
        this(2);
    }

    public IntHistory(int size) {
        values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = -999;
        }
    }

    public int last() {
        return values[values.length - 1];
    }

    public boolean contains(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value)
                return true;
        }
        return false;
    }

    /**
     * Shifts every value one slot left, dropping the oldest: size 2, [-999,-999] push 5 gives
     * [-999,5], then push 7 gives [5,7].
     */
    public void push(int value) {
        for (int i = 0; i < values.length; i++) {
            if (i == values.length - 1)
                values[i] = value;
            else
                values[i] = values[i + 1];
        }
    }

    public void fill(int value) {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }
}
