/*
 * Mutable holder pairing a text label with an index and a count.
 */
package app.model2;

public class LabeledCounter {
    public String label;
    public int index;
    public int count;
}
