/*
 * Keeps a fixed-length window of recent ints, oldest at index 0 and newest at the end; a new
 * history holds only the -999 placeholder and has a default length of 2.
 */
package app.camera.manual;

public class IntHistory {

    public int[] values;


    public IntHistory() {
        this(2);
    }

    public IntHistory(int size) {
        values = new int[size];
        // fill every slot with the -999 placeholder
        for (int i = 0; i < size; i++) {
            values[i] = -999;
        }
    }

    public int getLast() {
        // A length-0 history throws here.
        return values[values.length - 1];
    }

    public boolean contains(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public void push(int extra) {
        // Shifts every value left and writes the new one at the end: [a, b, c] followed by push(d)
        // gives [b, c, d].
        for (int i = 0; i < values.length; i++) {
            if (i == values.length-1) {
                values[i] = extra;
            }
            else {
                values[i] = values[i+1];
            }
        }
    }


    public void fill(int extra) {
        for (int i = 0; i < values.length; i++) {
            values[i] = extra;
        }
    }
}
